/*
 * Adapts the shared user list to webinars: the invite entry is hidden, the title shows the room
 * user count, the per-user operation dialog drops rows by the selected user's right and lets a
 * chair switch that user's webinar role, and each row's level label is built from rights. A
 * role-change message for the local user with new value 1 closes the screen.
 */
package com.galratra.android.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galratra.android.R;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.WebinarManager;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.StringUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

public class WebinarUserListActivity extends UserListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.WebinarUserListActivity");
        super.onCreate(savedInstanceState);

        if (inviteFriend != null) {
            inviteFriend.setVisibility(View.GONE);
        }
    }

    @Override
    protected void startRefresh() {
        super.startRefresh();
    }

    @Override
    protected void stopRefresh() {
        // Replaces the base method without calling super; with 12 room users the title is the
        // EZ01034 text followed by "(12)".
        String title = getString(R.string.EZ01034) + "(" + UserManager.native_getRoomUserList().size()
                + ")";
        titleText.setText(title);
    }

    @Override
    protected void showOperateDialog(final long userId) {
        // The base dialog is built first, since every lookup below reads from operateDialog.
        super.showOperateDialog(userId);
        // myRole is the right of the user the dialog is for, not of the local user.
        int myRole = UserManager.native_getUserRightById(userId);
        if (myRole == 1) {
            Button btnMainSpeaker = (Button) operateDialog.findViewById(R.id.btn_mainspeaker);
            Button btnChat = (Button) operateDialog.findViewById(R.id.btn_chat);
            Button btnPermitSpeaker = (Button) operateDialog
                    .findViewById(R.id.btn_permit_speaker);
            Button btnOpenVideo = (Button) operateDialog.findViewById(R.id.btn_open_video);
            ((ViewGroup) btnMainSpeaker.getParent()).setVisibility(View.GONE);
            ((ViewGroup) btnPermitSpeaker.getParent()).setVisibility(View.GONE);
            ((ViewGroup) btnChat.getParent()).setVisibility(View.GONE);
            ((ViewGroup) btnOpenVideo.getParent()).setVisibility(View.GONE);
        } else {
            Button btnChat = (Button) operateDialog.findViewById(R.id.btn_chat);
            ((ViewGroup) btnChat.getParent()).setVisibility(View.GONE);
        }

        // Only when isChairUser is true for the local user is the role row shown. Its label and
        // the value sent depend on whether the selected user's right is 1 (sends 1, else 0), along
        // with the room id, that user's email and a fixed 1; the dialog closes first and the
        // callback ignores the result.
        final Button btnWebinarRole = (Button) operateDialog.findViewById(R.id.btn_webinar_role);
        if (isChairUser(UserManager.native_getLocalUserId())) {
            ((ViewGroup) btnWebinarRole.getParent()).setVisibility(View.VISIBLE);
            btnWebinarRole.setText((myRole == 1) ? R.string.EZ01194 : R.string.EZ01193);
            btnWebinarRole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operateDialog.dismiss();

                    WebinarManager.getInstance().updateWebinarRegister(null,
                            MeetingManager.getInstance().getCurrentRoomId(),
                            UserManager.native_getUserEmailById(userId),
                            1,
                            (myRole == 1) ? 1 : 0,
                            new ResultCallback<Integer>() {

                                @Override
                                public void onResult(int errorCode, Integer t) {
                                }
                            });
                }
            });
        } else {
            ((ViewGroup) btnWebinarRole.getParent()).setVisibility(View.GONE);
        }

        // The rotation row is hidden whenever the layout has one.
        final Button btnRotation = (Button) operateDialog.findViewById(R.id.btn_rotation);
        if (btnRotation != null) {
            ((ViewGroup) btnRotation.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Right 3 gives EZ00990; right 2 gives EZ00181 when the myRole argument is also 2, else
     * EZ00994; other rights give nothing. The local user's own row adds EZ00153, after ", " if a
     * label exists, so a local user with right 3 reads EZ00990, EZ00153 before wrapInParentheses.
     * An empty result hides the label.
     */
    @Override
    protected void updateUserHint(ViewHolder holder, long userId, int myRole) {
        String level = "";
        int chairRole = UserManager.native_getUserRightById(userId);
        if (chairRole == 3) {
            level = getString(R.string.EZ00990);
        } else if (chairRole == 2) {
            if (myRole == 2) {
                level = getString(R.string.EZ00181);
            } else {
                level = getString(R.string.EZ00994);
            }
        }

        if (userId == localUserId) {
            if (StringUtils.isEmpty(level)) {
                level = getString(R.string.EZ00153);
            } else {
                level += ", " + getString(R.string.EZ00153);
            }
        }

        if (!StringUtils.isEmpty(level)) {
            holder.levelText.setText(wrapInParentheses(level));
            holder.levelText.setVisibility(View.VISIBLE);
        } else {
            holder.levelText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleMessage2(Message msg) {
        switch (msg.what) {
            case 212:
                int oldRole = msg.arg1;
                int newRole = msg.arg2;

                // When arg1 equals localUserId and arg2 is 1 the screen finishes; every message,
                // including this one, still reaches the base handler, whose result is returned.
                if (oldRole == localUserId && newRole == 1) {
                    finish();
                }
        }

        return super.handleMessage2(msg);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.WebinarUserListActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.WebinarUserListActivity");
        super.onStart();
    }
}
