/*
 * A popup window with four buttons that act on one room user: switch the user's data state, switch
 * the speak state, kick the user, or refuse a request. Call setUserId before showing it, because
 * it reads both states from native code once and caches them. showAtLocation and
 * showAsDropDown(View) relabel the buttons from those cached states. onClick uses the same cached
 * values to choose the target state, makes one native call, then dismisses the popup.
 */
package com.galratra.android.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.galratra.android.R;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.RoomUserInfo;

public class UserOperatePopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private long userId;
    private int userState;
    private int speakState;

    private Button presentButton;
    private Button muteButton;
    private Button kickButton;
    private Button refuseButton;


    public UserOperatePopup(Context context) {
        // Content view is null here and set once the layout is inflated below; the last argument
        // makes the popup focusable.
        super(null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        ViewGroup container = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.layout_user_operate, null);
        presentButton = (Button) container.findViewById(R.id.id_useroperate_make_present);
        presentButton.setOnClickListener(this);
        muteButton = (Button) container.findViewById(R.id.id_useroperate_mute);
        muteButton.setOnClickListener(this);
        kickButton = (Button) container.findViewById(R.id.id_useroperate_kick);
        kickButton.setOnClickListener(this);
        refuseButton = (Button) container.findViewById(R.id.id_useroperate_refuse_request);
        refuseButton.setOnClickListener(this);
        // A fully transparent background, so only the inflated layout's own look shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setContentView(container);
    }

    public void setUserId(long userId) {
        this.userId = userId;
        // Both states are captured at this moment and not re-read. The labels and the switch
        // targets reflect this snapshot even if the user's state changes before a click.
        userState = RoomUserInfo.native_getUserDataState(userId);
        speakState = RoomUserInfo.native_getUserSpeakState(userId);
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_useroperate_make_present:
                // States 0 and 1 both request 2, and any other value requests 0. For example, a
                // cached 1 sends 2, and a cached 2 sends 0.
                if (userState == 0) {
                    RoomUserInfo.native_doSwitchDataState(userId, 2);
                } else if (userState == 1) {
                    RoomUserInfo.native_doSwitchDataState(userId, 2);
                } else {
                    RoomUserInfo.native_doSwitchDataState(userId, 0);
                }
                break;
            case R.id.id_useroperate_mute:
                // The same mapping as the data state: 0 or 1 requests speak state 2, and anything
                // else requests 0.
                if (speakState == 0) {
                    RoomUserInfo.native_doSwitchSpeakState(userId, 2);
                } else if (speakState == 1) {
                    RoomUserInfo.native_doSwitchSpeakState(userId, 2);
                } else {
                    RoomUserInfo.native_doSwitchSpeakState(userId, 0);
                }
                break;
            case R.id.id_useroperate_kick:
                ConfDataContainer.getInstance().native_kickUser(userId);
                break;
            case R.id.id_useroperate_refuse_request:
                RoomUserInfo.native_refuseRequest(userId);
                break;
            default:
                break;
        }
        // Reached on every click, including unknown ids, so the popup never stays open after a
        // tap.
        dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Labels are set before the window appears, so they match the state cached by the last
        // setUserId.
        updateButtons();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor) {
        updateButtons();
        super.showAsDropDown(anchor);
    }

    private void updateButtons() {
        // States 0 and 1 share one label; any other value shows the alternate one, mirroring the
        // switch targets in onClick.
        if (userState == 0) {
            presentButton.setText(R.string.EZ00187);
        } else if (userState == 1) {
            presentButton.setText(R.string.EZ00187);
        } else {
            presentButton.setText(R.string.EZ00188);
        }
        if (speakState == 0) {
            muteButton.setText(R.string.EZ00189);
        } else if (speakState == 1) {
            muteButton.setText(R.string.EZ00189);
        } else {
            muteButton.setText(R.string.EZ00190);
        }
        // The refuse button appears only when either cached state equals 1. It is removed from
        // layout (GONE) otherwise.
        if (speakState == 1 || userState == 1) {
            refuseButton.setVisibility(View.VISIBLE);
        } else {
            refuseButton.setVisibility(View.GONE);
        }
    }

}
