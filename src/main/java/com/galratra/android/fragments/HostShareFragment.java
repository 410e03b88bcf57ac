/*
 * Shows the local sharing status as an image and text, and turns a lone tap into exitMeeting on
 * the parent container. A tap schedules that call after the double-tap timeout, while a second
 * touch-down within the timeout, a second finger or a drag cancels it. While the page is selected
 * and the camera is on, updateShareRunnable shows the floating toolbar video 500 ms later if
 * isMainSpeaker accepts the local user. Hiding the page or destroying its view cancels that
 * runnable and dismisses the toolbar.
 */
package com.galratra.android.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.MeetingHomeBaseActivity;
import com.galratra.android.e.KeyMessageCallback;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.view.FloatUserVideo;

/**
 * Local sharing page
 */
public class HostShareFragment extends BaseMeetingFragment implements KeyMessageCallback {

    /**
     * Holds the two most recent touch-down times, oldest first; isDoubleTap shifts in each new
     * one.
     */
    private long[] doubleTapTime = new long[2];
    /**
     * True from a single-finger touch-down until a second finger, movement past the touch slop or
     * a double tap cancels it; ACTION_UP only schedules the exit when it is still set.
     */
    private boolean pendingTap;
    private float downX;
    private float downY;
    private Handler tapHandler = new Handler();
    private BaseContainerFragment containerFragment;
    /**
     * Posted on ACTION_UP and removed by a second touch-down within the double-tap timeout.
     */
    private Runnable delayedSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            if (containerFragment != null) {
                containerFragment.exitMeeting();
            }
        }
    };
    private long localUserId;

    private ImageView statusImage;
    private TextView statusText;

    private MeetingHomeBaseActivity activity;

    private Handler handler = new Handler();
    private Runnable updateShareRunnable;

    /**
     * Only the first toolbar show passes an explicit position; later shows pass null.
     */
    private boolean firstShow = true;

    @Override
    public void onAttach(Activity activity) {
        if (activity != null) {
            // The host activity must be a MeetingHomeBaseActivity, or this cast throws.
            this.activity = (MeetingHomeBaseActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent must be a BaseContainerFragment; onViewCreated further casts it to
        // HShareContainerFragment.
        containerFragment = (BaseContainerFragment) getParentFragment();
        localUserId = UserManager.native_getLocalUserId();

        View view = inflater.inflate(R.layout.fragment_hostshare, container, false);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();

                        // Example with a 300 ms timeout: the first tap's up at about 100 ms posts
                        // the exit for 400 ms. A second down at 200 ms is within 300 ms of the
                        // first down, so the exit is removed and the second up posts nothing.
                        if (isDoubleTap()) {
                            pendingTap = false;
                            tapHandler.removeCallbacks(delayedSwitchRunnable);
                        } else {
                            pendingTap = true;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:

                        pendingTap = false;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Movement beyond the touch slop makes this a drag, not a tap.
                        int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                        if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                            pendingTap = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        if (pendingTap) {
                            tapHandler.postDelayed(delayedSwitchRunnable, ViewConfiguration.getDoubleTapTimeout());
                        }
                        break;
                }

                // Consuming every event keeps the rest of the gesture coming to this view.
                return true;
            }
        });

        statusText = (TextView) view.findViewById(R.id.androidshare_status_textview);
        statusImage = (ImageView) view.findViewById(R.id.androidshare_status_bg);



        updateShareRunnable = new Runnable() {
            @Override
            public void run() {

                // Does nothing if the view is gone or the page was deselected during the 500 ms
                // delay.
                if (getView() == null || !selected) {
                    return;
                }

                long mainSpeakerId = UserManager.native_getLocalUserId();

                // Passes the local user id, so in a subclass the toolbar appears only when that id
                // is the share user.
                if (isMainSpeaker(mainSpeakerId)) {

                    if (!isResumed()) {
                        return;
                    }
                    Point viewPoint = null;
                    if (firstShow) {
                        // The first show requests x = Integer.MAX_VALUE with y at the title bar's
                        // height.
                        viewPoint = new Point(Integer.MAX_VALUE, activity.getTitleBarHeight());
                    }
                    firstShow = false;

                    FloatUserVideo toolbar = activity.getToolbar();

                    if (toolbar != null && !toolbar.isViewAdded()) {

                        // Avoid showing the toolbar twice
                        toolbar
                                .setKeepPosition(true)
                                .setAllowClick(false)
                                .show(mainSpeakerId, viewPoint);
                    }
                }
            }
        };

        if (MeetingHomeActivity.cameraOn) {
            // Delayed 500 ms, and the runnable re-checks the view, selection and resume state when
            // it runs.
            handler.postDelayed(updateShareRunnable, 500);
        }


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        int hostShareState = ((HShareContainerFragment) containerFragment).replaceScroller().getState();

        LogUtil.logDebug("HostShareFragment", "hostShareState = " + hostShareState);

        // State 0 shows "sharing" and 1 shows "stopped"; any other value leaves the layout's
        // default status.
        if (hostShareState == 0) {
            showSharingStatus();
        } else if (hostShareState == 1) {
            showStoppedStatus();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        LogUtil.logDebug("HostShareFragment", "HostShareFragment onStart");
    }

    @Override
    public boolean handleMessage2(Message msg) {
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onShown() {

        LogUtil.logDebug("HostShareFragment", "onPageSelected " + RoomUserInfo.native_getUserVideoState(localUserId));

        // The update runnable checks this flag, so it must be set before posting.
        selected = true;

        if (MeetingHomeActivity.cameraOn) {
            handler.postDelayed(updateShareRunnable, 500);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


        if (updateShareRunnable != null) {
            // Cancels a pending toolbar show so it cannot run against a destroyed view.
            handler.removeCallbacks(updateShareRunnable);
        }

        if (activity != null) {
            activity.getToolbar().dismiss();
        }
    }

    @Override
    public void onHidden() {

        LogUtil.logDebug("HostShareFragment", "onPageLeaved " + RoomUserInfo.native_getUserVideoState(localUserId));

        selected = false;

        if (activity != null) {
            activity.getToolbar().dismiss();
        }

        if (updateShareRunnable != null) {
            handler.removeCallbacks(updateShareRunnable);
        }
    }


    @Override
    public boolean isKeyConsumed(int meetingHomeMsg) {
        boolean consumed = false;

        LogUtil.logDebug("HostShareFragment", "processLocalVideoMessage videoState " + meetingHomeMsg);

        long localUserId = UserManager.native_getLocalUserId();

        // Messages are not consumed unless the local user passes isMainSpeaker.
        if (!isMainSpeaker(localUserId)) {
            return false;
        }

        // Message 2 schedules the toolbar show, without the cameraOn check that onShown uses. Any
        // other value cancels it and dismisses the toolbar, and both paths consume the message.
        if (meetingHomeMsg == 2) {
            handler.postDelayed(updateShareRunnable, 500);
            consumed = true;
        } else {
            handler.removeCallbacks(updateShareRunnable);

            activity.getToolbar().dismiss();

            consumed = true;
        }
        return consumed;
    }


    private boolean isDoubleTap() {

        System.arraycopy(doubleTapTime, 1, doubleTapTime, 0, doubleTapTime.length - 1);
        doubleTapTime[doubleTapTime.length - 1] = SystemClock.uptimeMillis();

        // True when the older of the two downs falls within the double-tap timeout of now, for
        // example downs at 1000 and 1200 with a 300 ms timeout give 1000 >= 900.
        if (doubleTapTime[0] >= SystemClock.uptimeMillis() - ViewConfiguration.getDoubleTapTimeout()) {
            return true;
        }

        return false;
    }


    public void showSharingStatus() {
        if (getView() != null) {
            statusText.setText(R.string.EZ00790);
            statusImage.setImageResource(R.drawable.androidshare_bg_sharing);
        }
    }

    public void showStoppedStatus() {
        if (getView() != null) {
            statusText.setText(R.string.EZ00792);
            statusImage.setImageResource(R.drawable.androidshare_bg_stop);
        }
    }

    /**
     * Applies the same text and image as showSharingStatus.
     */
    public void refreshSharingStatus() {
        if (getView() != null) {
            statusText.setText(R.string.EZ00790);
            statusImage.setImageResource(R.drawable.androidshare_bg_sharing);
        }
    }

    /**
     * Has no body here, so resetShareView leaves this page unchanged.
     */
    public void onShareStopped() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        LogUtil.logInfo("HostShareFragment", "onConfigurationChanged: ");
        if (statusImage != null) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape fixes the image at 170 dp square and portrait restores wrap-content;
                // both install new LinearLayout params, replacing whatever the layout file set.
                int smallSize = AppUtils.dipToPx(getContext(), 170.0F);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(smallSize, smallSize);
                statusImage.setLayoutParams(params);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                statusImage.setLayoutParams(params);
            }
        }
    }

}
