/*
 * Opens a dialog that shows a remote user's video, with left and right arrows that send rotate
 * commands for that user while held down. The user id comes from the launching intent or from a
 * later new intent. updateTimeZone builds the dialog once, refreshes the video each time it runs,
 * and shows the dialog. While started, the activity sits in MeetingHomeBaseActivity.eventItems.
 * handleMessage2 refreshes the video on code 206 for this user and closes on 238. The OK button,
 * back and any dismissal all lead to stopRefresh, which dismisses the dialog and finishes.
 */
package com.galratra.android.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.custom.RemoteVideoView;
import com.galratra.android.e.MessageCallback;
import com.galratra.android.manager.RemoteControlManager;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.google.firebase.perf.metrics.AppStartTrace;

/**
 * Meeting 的具体页面。
 */
public class RotationControlActivity extends MeetingBaseActivity implements MessageCallback {


    private RemoteVideoView videoView;

    /**
     * -1 when the extra is missing. A negative id closes the activity in onCreate, and in
     * onNewIntent it skips refreshing the dialog.
     */
    private long userId;
    private Dialog rotationDialog;
    private TextView closeTip;

    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.RotationControlActivity");
        super.onCreate(savedInstanceState);

        userId = getIntent().getLongExtra("key_user_id",-1);

        if (userId<0){
            finish();
            return;
        }


        updateTimeZone();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        userId = intent.getLongExtra("key_user_id",-1);

        if (userId<0){
            return;
        }

        updateTimeZone();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.RotationControlActivity");
        super.onStart();
        // The activity is in the shared list only between onStart and onStop. The null checks
        // allow for the list being absent.
        if (MeetingHomeBaseActivity.eventItems!=null){
            MeetingHomeBaseActivity.eventItems.add(this);
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        if (MeetingHomeBaseActivity.eventItems!=null){
            MeetingHomeBaseActivity.eventItems.remove(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Preview is switched off before the reference is dropped.
        if (videoView!=null){
            videoView.setPreview(false);
            videoView = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void updateTimeZone() {

        // The dialog is built only while the field is null. updateNetworkStatus nulls the field,
        // so a later call builds a fresh dialog.
        if (rotationDialog==null){
            rotationDialog = new Dialog(this);

            rotationDialog.setContentView(R.layout.dlg_rotation_control);

            WindowManager wm = rotationDialog.getWindow().getWindowManager();
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);

            // lp is the activity window's attributes object. Its width becomes 90% of the shorter
            // screen side, for example 972 pixels on a 1080x1920 display, and its height wraps
            // content.
            WindowManager.LayoutParams lp = getWindow().getAttributes();

            int minLength = point.x>point.y?point.y:point.x;

            lp.width = (int)(minLength*0.9);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            rotationDialog.getWindow().setAttributes(lp);

            okButton = (TextView) rotationDialog.findViewById(R.id.tv_ok);

            leftArrow = (ImageView) rotationDialog.findViewById(R.id.iv_rotation_left);
            rightArrow = (ImageView) rotationDialog.findViewById(R.id.iv_rotation_right);
            videoView = (RemoteVideoView) rotationDialog.findViewById(R.id.rvv_user_video);
            closeTip = (TextView) rotationDialog.findViewById(R.id.tv_video_close_tip);

            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // A press starts rotation and a release or cancel stops it, so rotation lasts only
            // while the finger is down. Returning true keeps the rest of the gesture coming to
            // this listener.
            leftArrow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            RemoteControlManager.getInstance().startRotateLeft(userId);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            RemoteControlManager.getInstance().stopRotate(userId);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });

            rightArrow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            RemoteControlManager.getInstance().startRotateRight(userId);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            RemoteControlManager.getInstance().stopRotate(userId);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });

        }

        // Set on every call, so any dismissal of the dialog runs stopRefresh and finishes the
        // activity.
        rotationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopRefresh();
            }
        });

        // The video state is refreshed on every call, including when the dialog is already
        // showing.
        startRefresh();

        if (!rotationDialog.isShowing()) {
            rotationDialog.show();
        }
    }

    private void startRefresh() {

        // Reads the user's video state from native code. When it is on, the remote stream is
        // shown; when off, the view is hidden and a tip appears instead.
        boolean videoState = RoomUserInfo.native_getUserVideoState(userId);

        if (videoState) {

                // Places the video surface on top of its window.
                videoView.setZOrderOnTop(true);
                videoView.setVisibility(View.VISIBLE);

                // Any running preview is stopped before startVideo so the stream restarts with the
                // user's current media id.
                if (videoView.isPreviewing()) {
                    videoView.setPreview(false);
                }

                int mediaId = RoomUserInfo.native_getBroadcastingMediaId(userId);
                videoView.startVideo("RotationControlActivity", userId, mediaId);

                videoView.setPreview(true);

                closeTip.setVisibility(View.GONE);

        }else {
            videoView.setZOrderOnTop(false);
            videoView.setVisibility(View.GONE);
            videoView.setPreview(false);
            closeTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.RotationControlActivity");
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        stopRefresh();
    }

    private void stopRefresh() {
        updateNetworkStatus();
        finish();
    }

    private void updateNetworkStatus() {
        if (rotationDialog != null && rotationDialog.isShowing()) {
            rotationDialog.dismiss();
        }
        // Nulled even when the dialog was not showing, so the next updateTimeZone builds a new
        // one.
        rotationDialog = null;
    }

    @Override
    public boolean handleMessage2(Message msg) {

        switch (msg.what){
            case 206:
                // Code 206 refreshes only when arg1 matches this user and isActive is true. Code
                // 238 closes regardless of its arguments.
                if (msg.arg1 == userId && isActive()) {
                    startRefresh();
                }
                break;

            case 238:
                stopRefresh();
                break;
            default:
                break;
        }

        // Returns false for every code, including the ones it handles.
        return false;
    }

}
