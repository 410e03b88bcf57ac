/*
 * Keeps a scrollable column of user video tiles for a meeting screen, held in a MultiVideoView
 * inside a ScrollView. onCreateView seeds the tiles from the parent container's speaker list, with
 * the active user first, and registers with the activity, AudioEnergyManager and UserBindManager.
 * onDestroyView undoes each registration and clears the tiles. Later changes arrive as numbered
 * messages through handleMessage2 and through key, bind and audio callbacks, each of which adds,
 * removes or reselects tiles. The inherited selected flag is set in onShown and cleared in
 * onHidden and onDestroyView, and it is passed to each addVideo so new tiles match the page's
 * visibility.
 */
package com.galratra.android.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeBaseActivity;
import com.galratra.android.custom.MultiVideoView;
import com.galratra.android.custom.RemoteVideoView;
import com.galratra.android.e.KeyMessageCallback;
import com.galratra.android.manager.AudioEnergyManager;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.ScreenUtils;
import com.galratra.android.view.FloatUserVideo;

import java.util.ArrayList;
import java.util.Iterator;

public class MutiVideosFragment extends BaseMeetingFragment implements
        MeetingHomeBaseActivity.IntPairCallback, KeyMessageCallback,
        AudioEnergyManager.AudioEnergyListener, UserBindManager.UserBindListener {

    /**
     * Set in onAttach by casting the host, so a host that is not a MeetingHomeBaseActivity fails
     * there with a ClassCastException.
     */
    private MeetingHomeBaseActivity meetingActivity;
    private MultiVideoView multiVideoView;
    /**
     * Read once in onCreateView; the local user's tile is skipped when seeding and backfilling and
     * is only added through isKeyConsumed.
     */
    private long localUserId;
    private ScrollView scrollView;
    private BaseContainerFragment containerFragment;
    private RelativeLayout noVideoLayout;

    /**
     * Sliding window of the last two ACTION_DOWN uptimes, oldest first, used by isDoubleTap.
     */
    private long[] touchTimes = new long[2];
    /**
     * True after a one-finger down that was not a double tap; a second finger or a double tap
     * clears it, and on ACTION_UP it decides whether hideTask is posted.
     */
    private boolean pendingHide;
    private Handler handler = new Handler();
    /**
     * Runs one double-tap timeout after a lone tap, and a second tap inside that window removes
     * it, so only a single tap reaches exitMeeting.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            if (containerFragment != null)
                containerFragment.exitMeeting();
        }
    };
    /**
     * Built lazily once in onShown and reused, so onHidden and onDestroyView can cancel the same
     * posted instance.
     */
    private Runnable refreshTask;


    @Override
    public void onAttach(Activity activity) {
        if (activity != null) {
            meetingActivity = (MeetingHomeBaseActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtil.logInfo("MutiVideosFragment", "MutiVideosFragment onCreateView");

        localUserId = UserManager.native_getLocalUserId();

        // The parent container supplies the speaker list, the mobile icon user id and exitMeeting,
        // so this fragment must be nested in a BaseContainerFragment.
        containerFragment = (BaseContainerFragment) getParentFragment();

        ViewGroup viewGroup = (ViewGroup) View.inflate(getActivity(), R.layout.fragment_multivideo,
                null);

        noVideoLayout = (RelativeLayout) viewGroup.findViewById(R.id.novideo_layout);

        scrollView = (ScrollView) viewGroup.findViewById(R.id.multivideo_container);
        multiVideoView = new MultiVideoView(getActivity());
        // Registers for activity callbacks such as handleMessage2; onDestroyView removes the
        // registration.
        meetingActivity.addCallback(this);

        noVideoLayout.setVisibility(View.GONE);

        scrollView.addView(multiVideoView);
        // Both callbacks are empty, so noVideoLayout, hidden just above, does not follow the tile
        // count.
        multiVideoView.setOnNoChildListener(new MultiVideoView.NoChildListener() {
            @Override
            public void onNoChild() {
            }

            @Override
            public void onChildAdded() {
            }
        });

        TouchScrollListener listener = new TouchScrollListener();
        // The listener returns false, so the ScrollView still gets every event and scrolls
        // normally.
        scrollView.setOnTouchListener(listener);

        ArrayList<Long> opendingUsers = containerFragment.getSpeakerIds();

        // A null speaker list is treated as empty, which skips seeding.
        int opendingUserLen = 0;
        if (opendingUsers != null)
            opendingUserLen = opendingUsers.size();
        LogUtil.logDebug("MutiVideosFragment", "MutiVideosFragmentMutiVideosFragment openingUsers.size() = " + opendingUserLen);

        // The listeners are registered even with no speakers yet, so tiles of users who start
        // later are added; onDestroyView removes them.
        if (opendingUserLen != 0) {

            Iterator<Long> userItor = opendingUsers.iterator();
            while (userItor.hasNext()) {
                LogUtil.logDebug("MutiVideosFragment", "MutiVideosFragmentopeningUsers userId = " + userItor.next());
            }

            // The active user is added before the loop so its tile sits at index 0, and the loop
            // skips it and the local user to avoid duplicates; e.g. speakers [local, 7, 9] with
            // active user 7 (video on) give tiles 7, 9.
            long activeUser = UserBindManager.getInstance().getActiveUserId();

            if (RoomUserInfo.native_getUserVideoState(activeUser)) {
                multiVideoView.addVideo(activeUser, selected);
            }

            for (int i = 0; i < opendingUserLen; i++) {
                long openingUser = opendingUsers.get(i);
                if (openingUser != localUserId && openingUser != activeUser) {
                    multiVideoView.addVideo(openingUser, selected);
                }
            }
            // The first scroll check is delayed so the visible range is computed after the new
            // tiles are laid out.
            handler.postDelayed(scrollCheckTask, ViewConfiguration.getDoubleTapTimeout());
        }
        AudioEnergyManager.getInstance().addListener(this);
        UserBindManager.getInstance().addListener(this);
        return viewGroup;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces leaf views to lay out again when the page resumes.
        requestLayoutRecursive(multiVideoView);
        if(selected){
            scheduleScrollCheck();
        }
        // After audio energy tracking turns off, selection falls back to the container's mobile
        // icon user.
        if (AudioEnergyManager.getInstance().wasJustDisabled()) {
            setSelectedUser(containerFragment.getMobileIcon());
        }
    }

    /**
     * Removes any pending check before posting, so at most one check from this path is queued.
     */
    private void scheduleScrollCheck() {
        if(handler != null && scrollCheckTask != null){
            handler.removeCallbacks(scrollCheckTask);
            handler.postDelayed(scrollCheckTask, ViewConfiguration.getDoubleTapTimeout());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {

        LogUtil.logInfo("MutiVideosFragment", "MutiVideosFragment onDestroyView");
        // Tiles and registrations are torn down before super, while multiVideoView is still valid.
        multiVideoView.removeAllVideos();
        meetingActivity.removeCallback(this);
        if(scrollCheckTask != null && handler != null){
            handler.removeCallbacks(scrollCheckTask);
        }
        if(refreshTask != null && handler != null){
            handler.removeCallbacks(refreshTask);
        }
        // Tiles created after this point would not be built as previews.
        selected = false;
        AudioEnergyManager.getInstance().removeListener(this);
        UserBindManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    /**
     * Messages are ignored when the view does not exist, so tiles are never touched outside
     * onCreateView..onDestroyView; the method always returns false.
     */
    @Override
    public boolean handleMessage2(Message msg) {
        if (this.getView() != null) {
            switch (msg.what) {
                case 206:
                    // arg2 packs two bytes: the low byte is the state and the next byte is the
                    // video mode; e.g. arg2 0x0102 gives state 2, mode 1.
                    processVideoMessage(msg.arg1, msg.arg2 & 0xFF, (msg.arg2 >> 8) & 0xFF);
                    break;
                case 205: {

                    long userId = msg.arg1;
                    int action = (msg.arg2) & 0xFF;

                    // Only action 2 moves a user's tile; other actions fall through to break.
                    if (action == 2) {

                        long activeUser = UserBindManager.getInstance().getActiveUserId();

                        if (activeUser != userId && userId != localUserId) {

                            // the active user's video keeps the first slot
                            int insertIndex = activeUser > 0 ? 1 : 0;

                            // Removing an existing tile before re-adding it moves the tile to
                            // insertIndex; e.g. with active user 5, user 8 at position 3 moves to
                            // 1, and with no active user (0) it moves to 0.
                            if (RoomUserInfo.native_getUserVideoState(userId)) {

                                if (multiVideoView.hasVideoForUser(userId)) {
                                    multiVideoView.removeVideo(userId);
                                }
                                multiVideoView.addVideo(userId, insertIndex, selected);
                            }
                        }
                    }
                    break;
                }

                case 202:

                    // After a removal one more eligible speaker is added to refill the freed slot.
                    multiVideoView.removeVideo((long) msg.arg1);
                    addNextUserVideo();

                    break;

                case 212:
                    // Mode changes are applied only when they are reported for the local user.
                    if (msg.arg1 == localUserId) {
                        refreshVideosForMode(msg.arg2);
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Mode 1 removes every tile except the chair's and the main speaker's but does not add those
     * two if missing; any other mode adds a tile for every user who lacks one.
     */
    private void refreshVideosForMode(int mode) {

        ArrayList<Long> userIds = meetingActivity.getAllUserIds();

        if (mode == 1) {

            long chairId = UserManager.native_getChiarUserId();
            long ssUserId = UserManager.native_getMainSpeakerUserId();

            for (long userid : userIds) {
                if (userid != chairId && userid != ssUserId && multiVideoView.hasVideoForUser(userid)) {
                    multiVideoView.removeVideo(userid);
                }
            }
        } else {
            for (long userid : userIds) {
                if (!multiVideoView.hasVideoForUser(userid))
                    multiVideoView.addVideo(userid, selected);
            }
        }
    }

    @Override
    public boolean isKeyConsumed(int videoMode) {

        if (videoMode == 2) {
            multiVideoView.addVideo(localUserId, selected);
        } else {
            multiVideoView.removeVideo(localUserId);
            addNextUserVideo();
        }

        multiVideoView.setSelectedVideo(containerFragment.getMobileIcon());
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The floating video is hidden whenever this page starts while selected.
        if (selected && meetingActivity != null) {
            meetingActivity.getFloatingView().hide();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onShown() {
        // Set first, so any tile added during or after showing is created as a preview.
        selected = true;

        if (meetingActivity != null) {
            meetingActivity.getFloatingView().hide();
        }

        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    if (getView() != null && multiVideoView != null) {
                        multiVideoView.setIsInCurrentPage(true);
                        multiVideoView.resumePreview();
                        multiVideoView.setSelectedVideo(containerFragment.getMobileIcon());
                    }
                }
            };
        }

        // Preview resumes half a second after the page is shown, and onHidden cancels it if the
        // page leaves first.
        handler.postDelayed(refreshTask, 500);
        if (meetingActivity != null) {
            FloatUserVideo toolbar = meetingActivity.getToolbar();
            if (toolbar != null)
                toolbar.dismiss();
        }
        if (containerFragment != null) {
            containerFragment.setActiveMeetingFragment(this);
        }
        if (noVideoLayout != null) {

            // Posting to the view's queue dismisses the toolbar a second time, after UI work
            // already queued.
            noVideoLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (meetingActivity != null) {
                        FloatUserVideo toolbar = meetingActivity.getToolbar();
                        if (toolbar != null)
                            toolbar.dismiss();
                    }
                }
            });

        }
    }

    @Override
    public void onHidden() {
        // Cleared first so later additions are not previews, then the view is told it left the
        // current page.
        selected = false;

        if (multiVideoView != null) {
            multiVideoView.setIsInCurrentPage(false);
        }
        if (refreshTask != null)
            handler.removeCallbacks(refreshTask);

    }

    @Override
    public void reset() {
        multiVideoView.resumePreview();
    }

    /**
     * State 2 adds a tile and any other state removes it and backfills; in both cases selection
     * then returns to the mobile icon user.
     */
    private void processVideoMessage(long userId, int state, int videoMode) {

        LogUtil.logDebug("MutiVideosFragment", "MutiVideosFragment processVideoMessage,userId = " + userId + ",videoState = " + state);
        if (state == 2) {

            multiVideoView.addVideo(userId, selected);
            LogUtil.logDebug("MutiVideosFragment", "addVideo ,userId = " + userId);

        } else {
            LogUtil.logDebug("MutiVideosFragment", "removeVideo userId = " + userId);
            multiVideoView.removeVideo(userId);
            addNextUserVideo();
        }

        multiVideoView.setSelectedVideo(containerFragment.getMobileIcon());
    }

    /**
     * Adds at most one tile: the first speaker, in list order, who is not local, not chair, not
     * matched by isSpeakerUser and not already shown; e.g. speakers [local, 3 (chair), 4 (shown),
     * 6, 8] add only 6.
     */
    public void addNextUserVideo() {
        ArrayList<Long> speakerUsers = containerFragment.getSpeakerIds();
        LogUtil.logDebug("MutiVideosFragment", "MutiVideosFragmentMutiVideosFragment openingUsers.size() = " + speakerUsers.size());
        if (speakerUsers.size() != 0) {

            // This first pass only logs the ids and names; the second pass does the adding.
            Iterator<Long> userItor = speakerUsers.iterator();
            while (userItor.hasNext()) {
                long userId = userItor.next();
                LogUtil.logDebug("MutiVideosFragment", "MutiVideosFragment userId = " + userId + "," + UserManager.native_getUserNameById(userId));
            }

            userItor = speakerUsers.iterator();

            while (userItor.hasNext()) {
                long userId = userItor.next();
                if (userId != localUserId && !RoomUserInfo.native_isChairUser(userId) && !isSpeakerUser(userId)
                        && !multiVideoView.hasVideoForUser(userId)) {
                    //add one by one
                    LogUtil.logDebug("MutiVideosFragment", "MutiVideosFragmentisUserVideoAdded false userId = " + userId + "," + UserManager.native_getUserNameById(userId));
                    multiVideoView.addVideo(userId, selected);
                    break;
                }
            }
        }
    }

    public void setSelectedUser(long userId) {
        if (multiVideoView != null)
            multiVideoView.setSelectedVideo(userId);
    }

    /**
     * Shifts the window left, stores the current uptime and reports whether the previous down fell
     * within the timeout; e.g. with a 300 ms timeout, downs at 1000 and 1200 give 1000 >= 900, so
     * true. The zero-filled start makes the first tap return false unless uptime is within the
     * timeout.
     */
    private boolean isDoubleTap() {
        System.arraycopy(touchTimes, 1, touchTimes, 0, touchTimes.length - 1);
        touchTimes[touchTimes.length - 1] = SystemClock.uptimeMillis();

        boolean result = touchTimes[0] >= SystemClock.uptimeMillis()
                - ViewConfiguration.getDoubleTapTimeout();
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        LogUtil.logDebug("MutiVideosFragment", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if(multiVideoView != null)
        multiVideoView.refreshLayout();

    }

    @Override
    public void onSizeChanged(int actualWidth, int availableWidth) {
        // Guards against size callbacks arriving while the fragment is not attached.
        if (this.isAdded()) {
            multiVideoView.onTabBarMoved(actualWidth);
        }
    }

    /**
     * Walks the tree depth-first and calls requestLayout only on non-group leaves.
     */
    private void requestLayoutRecursive(View view) {

        if (view != null) {
            if (view instanceof ViewGroup) {

                ViewGroup viewGroup = (ViewGroup) view;
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = viewGroup.getChildAt(i);
                    requestLayoutRecursive(child);
                }

            } else {
                view.requestLayout();
            }
        }

    }

    @Override
    public void onUserBoundChanged(long userId, boolean isBond) {
        if (RoomUserInfo.native_getUserVideoState(userId))
            if (isBond){
                multiVideoView.removeVideo(userId);
            }
            else
                multiVideoView.addVideo(userId, selected);
    }


    @Override
    public void onActiveUserChanged(long userId) {
        // Ids of 0 or below are ignored, so no tile is made without a real active user.
        if (RoomUserInfo.native_getUserVideoState(userId) && userId > 0) {
            multiVideoView.addOrReplaceVideo(userId);
        }
    }

    /**
     * Each tile is taken to be a ViewGroup whose first child is the video; children that are not
     * RemoteVideoView are skipped.
     */
    private void setPreviewForUser(long userId) {

        int childCount = multiVideoView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewGroup viewGroup = (ViewGroup) multiVideoView.getChildAt(i);
            View view = viewGroup.getChildAt(0);
            if (view instanceof RemoteVideoView) {
                RemoteVideoView remoteVideoView = (RemoteVideoView) view;
                if (remoteVideoView.getVideoUserId() == userId) {
                    remoteVideoView.setPreview(selected);
                }
            }
        }

    }

    /**
     * Same walk as setPreviewForUser, but it applies the selected flag to every remote tile.
     */
    private void setAllPreview() {

        int childCount = multiVideoView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewGroup viewGroup = (ViewGroup) multiVideoView.getChildAt(i);
            View view = viewGroup.getChildAt(0);
            if (view instanceof RemoteVideoView) {
                RemoteVideoView remoteVideoView = (RemoteVideoView) view;
                    remoteVideoView.setPreview(selected);
                }
        }

    }

    @Override
    public void onSwitchToUserVideo(long userId) {
        setSelectedUser(userId);
    }

    @Override
    public void onSwitchToUserImage(long userId) {
        setSelectedUser(userId);
    }

    @Override
    public void onVideoStateChanged(long userId, boolean isEnabled) {
    }

    @Override
    public void onUserStateChanged(long userId, boolean state) {
        // Only a true state resets selection; false is ignored.
        if (state) {
            setSelectedUser(containerFragment.getMobileIcon());
        }
    }

    @Override
    public void onAudioEnergyUpdated() {
    }

    private class TouchScrollListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_MASK strips the pointer index so secondary-finger events match the POINTER
            // cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    if (isDoubleTap()) {
                        pendingHide = false;
                        handler.removeCallbacks(hideTask);
                    } else {
                        pendingHide = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (pendingHide) {
                        // Only a lone tap schedules the hide, so the exit waits long enough for a
                        // second tap to cancel it.
                        handler.postDelayed(hideTask, ViewConfiguration.getDoubleTapTimeout());
                    }
                    // A check is posted on every lift so a fling that continues after the finger
                    // is up is tracked until it stops.
                    handler.postDelayed(scrollCheckTask, ViewConfiguration.getDoubleTapTimeout());
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    handler.postDelayed(scrollCheckTask, ViewConfiguration.getDoubleTapTimeout());
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger means a gesture, not a tap, so no hide follows.
                    pendingHide = false;
                    break;
            }

            return false;
        }
    }

    // Re-checks until scrolling has stopped, then updates the visible range
    private Runnable scrollCheckTask = new Runnable() {

        // Scroll position seen on the previous run; starts at 0 and persists between runs.
        int lastScrollY;

        @Override
        public void run() {
            if(scrollView != null && getContext() != null){
                int scrollViewScrollY = scrollView.getScrollY();
                // Two equal readings one timeout apart mean scrolling stopped; e.g. first run
                // reads 400 against 0 and reposts, next run reads 400 again and sets the range 400
                // to 400 plus screen height.
                if (lastScrollY == scrollViewScrollY) {
                    LogUtil.logDebug("MutiVideosFragment", "ScrollView Stopped Scroll");
                    multiVideoView.setShowYRange(lastScrollY, lastScrollY + ScreenUtils.getScreenSize(getContext()).y);
                } else {
                    LogUtil.logDebug("MutiVideosFragment", "ScrollView is Scrolling after finger up ");
                    handler.removeCallbacks(scrollCheckTask);
                    handler.postDelayed(scrollCheckTask, ViewConfiguration.getDoubleTapTimeout());
                    lastScrollY = scrollView.getScrollY();
                }
            }
        }
    };

    /**
     * Preview state is reapplied to that user's tile only while the page is selected.
     */
    @Override
    public void onHideUserVideo(long userId) {
        if(selected){
            setPreviewForUser(userId);
        }
    }

    @Override
    public void onSwitchToClose() {
        setSelectedUser(containerFragment.getMobileIcon());
        if(selected)
        setAllPreview();
    }
}
