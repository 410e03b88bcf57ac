/*
 * Lets the user type a device id, looks up that room and opens its detail screen.
 * PhoneNumberWatcher decides when the entry is complete, which enables the commit button. A tap
 * strips dashes, parses the id and calls RoomManager.fetchRoomDetail behind a loading dialog.
 * Status 0 opens DeviceDetailNewActivity with the room and saves it through RoomManager, and
 * status 3 goes to DeviceUtils.isAppInBackground. Any other status, or a parse failure, shows the
 * error dialog from updateTimeZone.
 */
package com.galratra.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.e.PhoneNumberWatcher;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.view.LoadingDialog;
import com.google.firebase.perf.metrics.AppStartTrace;

/**
 * 添加设备
 */

public class DeviceAddActivity extends EZLoginUserBaseActivity {
    @BindView(R.id.adddevices_deviceid)
    EditText adddevicesDeviceid;
    @BindView(R.id.adddevices_addcommit)
    Button adddevicesAddcommit;

    private LoadingDialog loadingDialog;
    private InputMethodManager inputManager;
    private boolean destroyed4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.DeviceAddActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_by_input);
        ButterKnife.bind(this);
        destroyed4 = false;
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Disabled until the watcher reports a full number; onFullNumberChanged then mirrors that
        // state on every change.
        adddevicesAddcommit.setEnabled(false);
        adddevicesDeviceid.addTextChangedListener(new PhoneNumberWatcher(adddevicesDeviceid) {
            @Override
            public void onFullNumberChanged(boolean isFullNumber) {
                adddevicesAddcommit.setEnabled(isFullNumber);
            }
        });
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("");
        // The keyboard request is posted 100 ms later on the decor view, so it runs after onCreate
        // returns and the field is in the window; the null check covers a missing input service.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != inputManager) {
                    inputManager.showSoftInput(adddevicesDeviceid, 0);
                }
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        destroyed4 = true;
        super.onDestroy();
    }

    public void back_onclick(View view) {
        AppUtils.finishWithTransition(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    @OnClick(R.id.adddevices_addcommit)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.adddevices_addcommit:
                // Dashes are removed before parsing; for example, "12-34" becomes "1234".
                final String text = adddevicesDeviceid.getText().toString().replace("-", "");
                submitDeviceId(text);
                break;
        }
    }

    private void submitDeviceId(String text) {
        LogUtil.logDebug("DeviceAddByInputActivity ", "final String text = " + text);
        try {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // Integer.valueOf throws on empty or non-numeric text, or on an id past the int range of
            // box ids. The catch then dismisses the loading dialog and shows the error dialog.
            final long deviceId = Integer.valueOf(text);
            // Writes the dash-free text back into the field once parsing has succeeded.
            adddevicesDeviceid.setText(text);
            // The id was parsed as an int, so narrowing it back to int loses nothing.
            RoomManager.getInstance().fetchRoomDetail((int) (deviceId), new ResultCallback<RoomsDetailRsp>() {
                @Override
                public void onResult(int status, final RoomsDetailRsp room) {
                    // The result arrives later. The UI is touched only while isActive() is true,
                    // and the loading dialog is dismissed before any branch runs.
                    if (isActive()) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (status == 0) {
                            // This screen finishes before the detail screen starts, so pressing
                            // back on the detail screen does not return here; the room is saved
                            // after the start.
                            AppUtils.finishWithTransition(DeviceAddActivity.this);
                            Intent intent = new Intent(DeviceAddActivity.this, DeviceDetailNewActivity.class);
                            intent.putExtra("rooms_info", room);
                            startActivity(intent);
                            overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                            saveRoomInfo(room);
                        } else if (status == 3) {
                            DeviceUtils.isAppInBackground(DeviceAddActivity.this);
                        } else {
                            updateTimeZone();
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            updateTimeZone();
        }
    }

    /**
     * A touch that no child view consumes reaches this method. When it ends, focus moves to the
     * commit button and the keyboard is hidden, which takes focus off the id field.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            adddevicesAddcommit.setFocusable(true);
            adddevicesAddcommit.setFocusableInTouchMode(true);
            adddevicesAddcommit.requestFocus();
            inputManager.hideSoftInputFromWindow(adddevicesAddcommit.getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows the shared failure dialog. It first dismisses any loading dialog, then shows an alert
     * whose one button only closes it. It is used for statuses other than 0 and 3, and for parse
     * failures.
     */
    void updateTimeZone() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceAddActivity.this);
        builder.setMessage(R.string.EZ00282);
        builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Adds the fetched room through RoomManager, passing whether UserAccountManager reports the
     * socket as currently connected.
     */
    void saveRoomInfo(RoomsDetailRsp room) {
        RoomManager.getInstance().addRoom(room, UserAccountManager.getInstance().isSocketConnected());
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.DeviceAddActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.DeviceAddActivity");
        super.onStart();
    }
}
