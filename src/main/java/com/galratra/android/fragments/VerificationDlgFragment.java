/*
 * newInstance puts the type and device id in arguments and the callback in a field, and
 * onCreateDialog reads the arguments back while building the code field and buttons. A completed
 * code or the positive button calls verify, which sends at most one control request at a time. Its
 * answer either goes to onDeviceVerified followed by a dismiss, or shows a toast that leaves the
 * dialog open. onDismiss gives a callback onCancel for any close that came before a verified code.
 */
package com.galratra.android.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.utils.AppPreferences;
import com.galratra.android.view.VerificationEditTextLinearLayout;

/**
 * Asks for the verification code that a room device (A2) shows on its screen and requests control
 * of the device with it. On success type 0 starts an instant meeting through the device, type 1
 * enters the current meeting through it, and type 2 only reports to the callback; a callback, when
 * given, always gets the result instead. An empty code is refused and a wrong one lets the user try
 * again.
 */
public class VerificationDlgFragment extends DialogFragment {

    public interface VerificationCallback {
        /**
         * cancelled is false once the device accepted the code; state is the device state it
         * reported.
         */
        void onVerified(boolean cancelled, long a2Id, String password, A2Base.A2StateType state);

        /**
         * The dialog was closed without a verified device.
         */
        void onCancel();
    }

    private int type;
    private long a2Id;
    private VerificationCallback callback;
    private VerificationEditTextLinearLayout input;
    /**
     * True from sending a request until its answer arrives, so another tap or completed input
     * cannot send a second one.
     */
    private boolean requesting;
    /**
     * Set before the dismiss so that onDismiss knows the close was a success and skips onCancel.
     */
    private boolean verified;

    /**
     * The callback is kept in a field, not in arguments, so a dialog rebuilt by the system has none
     * and acts by its type.
     */
    public static VerificationDlgFragment newInstance(int type, long a2Id, VerificationCallback callback) {
        VerificationDlgFragment f = new VerificationDlgFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putLong("a2Id", a2Id);
        f.setArguments(args);
        f.callback = callback;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read here rather than kept from newInstance, so a dialog rebuilt from saved arguments
        // still knows its type and device.
        type = getArguments().getInt("type");
        a2Id = getArguments().getLong("a2Id");
        input = new VerificationEditTextLinearLayout(getActivity());
        input.setCallback(new VerificationEditTextLinearLayout.VerificationInputListener() {
            @Override
            public void onInputComplete(String verification) {
                verify(verification);
            }

            @Override
            public void onVerificationChanged(String verification) {
            }
        });
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(input)
                .setPositiveButton(R.string.EZ00040, null)
                .setNegativeButton(R.string.EZ00041, null)
                .create();
        // The positive button is wired after show so that a refused code keeps the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton has no button to return before the dialog is shown. This listener
                // replaces the default one, which would close the dialog on every tap.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        verify(input.getVerification());
                    }
                });
                input.showKeyboard(null);
            }
        });
        return dialog;
    }

    /**
     * An empty code is refused; otherwise one control request at a time goes to the device.
     */
    void verify(final String code) {
        // A null or empty code sends nothing and brings the input up again.
        if (TextUtils.isEmpty(code)) {
            input.showKeyboard(null);
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        SocketHelper.getInstance().requestControlSimple(a2Id,
                new AppPreferences(getActivity()).getDeviceIdentifier(), code,
                new SocketHelper.Callback2<A2User.GetA2ControlRsp>() {
                    @Override
                    public void onResult(int status, A2User.GetA2ControlRsp rsp) {
                        // Cleared first, even when the fragment is gone, so after a failed answer
                        // another try can be sent.
                        requesting = false;
                        // An answer arriving after the dialog was removed is dropped, since
                        // getActivity would give null then.
                        if (!isAdded()) {
                            return;
                        }
                        if (status == 0) {
                            verified = true;
                            // A null response still counts as success and passes a null state.
                            onDeviceVerified(code, rsp == null ? null : rsp.getState());
                            // The answer may arrive after the activity saved its state, where a
                            // plain dismiss would throw.
                            dismissAllowingStateLoss();
                        } else {
                            // Any non-zero status keeps the dialog and the typed code for another
                            // try, and -1 gets its own message.
                            Toast.makeText(getActivity(), status == -1 ? R.string.EZ00252 : R.string.EZ00242,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void onDeviceVerified(String code, A2Base.A2StateType state) {
        if (callback != null) {
            callback.onVerified(false, a2Id, code, state);
        } else if (type == 0 || type == 1) {
            Intent intent = new Intent(getActivity(), MeetingHomeActivity.class);
            intent.putExtra("a2Id", a2Id);
            // Type 0 has no meeting yet, so an instant one is created; type 1 enters the current
            // meeting.
            intent.putExtra("START_MEETING", type == 1);
            startActivity(intent);
            // Called right after startActivity, which is when overridePendingTransition takes
            // effect, to slide the new activity in.
            getActivity().overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // verified is never reset, so a callback that got onVerified never also gets onCancel from
        // the same dialog.
        if (!verified && callback != null) {
            callback.onCancel();
        }
    }
}
