/*
 * Adapts the shared user list to use inside a meeting. Nobody is shown as having a pending
 * request, and the request text is hidden. The operate dialog loses the container that holds the
 * main-speaker button. Each row gets a bracketed label built from a chair string, a local-user
 * string, or both. The lifecycle overrides record start-trace times before handing off to the
 * superclass.
 */
package com.galratra.android.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galratra.android.R;
import com.galratra.android.utils.StringUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

/**
 * <p>
 * 会议中用户列表页面
 * </p>
 */

public class MeetingUserListActivity extends UserListActivity {

    @Override
    protected void updateTimeZone() {
        requestMainText.setVisibility(View.GONE);
    }

    @Override
    protected boolean isRequestPending(long userId) {
        return false;
    }

    @Override
    protected void showOperateDialog(final long userId) {
        super.showOperateDialog(userId);
        // The lookup comes after the superclass call because that call is what sets up
        // operateDialog.
        Button btnMainSpeaker = (Button) operateDialog.findViewById(R.id.btn_mainspeaker);
        if (btnMainSpeaker != null) {
            // 隐藏主讲人按钮
            ((ViewGroup) btnMainSpeaker.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateUserHint(UserListActivity.ViewHolder holder, long userId, int type) {
        String levelText = "";
        if (isChairUser(userId)) {
            levelText = getString(R.string.EZ00612);
        }
        // When both labels apply, the chair string comes first, then ", " and the local-user
        // string. When neither applies, the label view is hidden below.
        if (userId == localUserId) {
            if (StringUtils.isEmpty(levelText)) {
                levelText = getString(R.string.EZ00153);
            } else {
                levelText += ", " + getString(R.string.EZ00153);
            }
        }
        if (!StringUtils.isEmpty(levelText)) {
            holder.levelText.setText(wrapInParentheses(levelText));
            holder.levelText.setVisibility(View.VISIBLE);
        } else {
            holder.levelText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingUserListActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.MeetingUserListActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.MeetingUserListActivity");
        super.onStart();
    }
}
