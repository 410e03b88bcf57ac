/*
 * A grid of video tiles for a meeting screen. Each direct child is a RelativeLayout cell wrapping
 * one RemoteVideoView or the single LocalVideoView. Adding or removing a video calls
 * refreshLayout, which works out the tile size from the screen size, the video count and the
 * orientation. It then sizes each cell's video view and requests a layout, so onMeasure and
 * onLayout place the cells row by row. After each layout, and whenever the visible Y range
 * changes, remote previews are switched on only for cells inside that range while the view is on
 * the current page. A 500 ms debounced task pushes the current video count to every video view,
 * and a shared popup offers per-user actions on a remote tile.
 */
package com.galratra.android.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.manager.RemoteControlManager;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.ScreenUtils;

import java.util.Locale;

/**
 * Code below casts each direct child to RelativeLayout and reads its video view at index 0, so
 * every child must be added through createVideoItemLayout with the video view first.
 */
@SuppressWarnings("unused")
public class MultiVideoView extends ViewGroup implements RemoteVideoView.MoreClickListener {

    private static final String TAG = "MultiVideoView";

    private NoChildListener noChildListener;

    /**
     * True while a local camera cell is in the grid; addLocalVideo, removeVideoForUser and
     * closeLocalVideo keep it in step with that cell.
     */
    private boolean hasLocalVideo; //本地是否显示视频
    private long localUserId; //本地用户id
    /**
     * Set only through setSelectedVideo, and never directly to the local id; the local id can only
     * become selected as the bound active user.
     */
    private long selectedUserId; //选中的用户id，选中的视频边框高亮

    /**
     * Holds the status bar height and is subtracted from the screen height before tile heights are
     * computed.
     */
    private int titleBarHeight; //titleBar  高度

    /**
     * paddingTop, paddingLeft, childSpacing, childWidth and childHeight are all rewritten by
     * computeChildSize and read by onMeasure and onLayout.
     */
    private int paddingTop;
    private int paddingLeft;
    private int childSpacing;
    private int childWidth;
    private int childHeight;

    /**
     * Visible vertical range in this view's coordinates, stored by setShowYRange and reapplied on
     * every layout pass.
     */
    private int startY;
    private int endY;

    private int row;
    private int column;
    /**
     * row, column and rowPerScreen cache the latest results of computeRows, computeColumns and
     * computeRowsPerScreen.
     */
    private int rowPerScreen;

    /**
     * Created once in init; cancelRefresh nulls it, and from then on scheduleRefresh and
     * refreshVideoInfoMargin do nothing.
     */
    private Runnable refreshTask;

    /**
     * Whether this grid is the page being shown; previews are only turned on while it is true.
     */
    private boolean inCurrentPage;

    public MultiVideoView(Context context) {
        super(context);
        init();
    }

    public MultiVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Children get MarginLayoutParams so createVideoItemLayout can cast the default params and set
     * margins on them.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each cell is measured with AT_MOST limits of the current tile size. The measured height is
     * then replaced by the full grid height, so a scrolling parent can show rows beyond one
     * screen. Example: portrait with 5 videos gives 3 rows, and with spacing 0 the height is
     * 2*paddingTop + 3*childHeight. With no children the height from the spec is kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            int childWidthMeasure = MeasureSpec.makeMeasureSpec(childWidth,
                    MeasureSpec.AT_MOST);
            int childHeightMeasure = MeasureSpec.makeMeasureSpec(childHeight,
                    MeasureSpec.AT_MOST);

            child.measure(childWidthMeasure, childHeightMeasure);
        }

        if (getChildCount() > 0) {
            boolean portrait = getContext().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT;

            heightSize = paddingTop * 2
                    + (childHeight + childSpacing) * computeRows(portrait) - childSpacing;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Notifies the listener on every layout pass, not only when the count changes. It then places
     * cell i*columns+j at column j and row i. The last row may be short: 5 videos in portrait give
     * 2 columns and 3 rows, and index 5 returns null and is skipped.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtil.logDebug(TAG,"onLayout  getChildCount()  = " + getChildCount());

        if (getChildCount() == 0) {
            if(noChildListener != null) {
                noChildListener.onNoChild();
            }
        } else {
            if(noChildListener != null) {
                noChildListener.onChildAdded();
            }
        }
        boolean portrait = getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        int columns = computeColumns(portrait);
        int rows = computeRows(portrait);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                int index = i * columns + j;
                View child = getChildAt(index);
                if (child != null) {
                    int left = paddingLeft + (childWidth + childSpacing) * j;
                    int right = left + childWidth;
                    int top = paddingTop + (childHeight + childSpacing) * i;
                    int bottom = top + childHeight;

                    child.layout(left, top, right, bottom);
                }
            }
        }

        // Runs after the cells have new positions, so the visibility test in updatePreviewInRange
        // uses current tops and bottoms.
        if (inCurrentPage) {
            updatePreviewInRange(startY, endY);
        }
    }

    private int getMaxChildCountPerRow() {
        int maxChildCount = 1;
        boolean isPortrait = getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            switch (getChildCount()) {
                case 0:
                case 1:
                case 2:
                case 3:
                    maxChildCount = 1;
                    break;
                default:
                    maxChildCount = 2;
                    break;
            }
        } else {
            switch (getChildCount()) {
                case 0:
                case 1:
                    maxChildCount = 1;
                    break;
                case 2:
                    maxChildCount = 2;
                    break;
                case 3:
                    maxChildCount = 3;
                    break;
                case 4:
                    maxChildCount = 2;
                    break;
                default:
                    maxChildCount = 3;
                    break;
            }
        }

        return maxChildCount;
    }

    private void init() {
        // The local id is read once at construction and used as the local user id in every later
        // check.
        localUserId = UserManager.native_getLocalUserId();
        titleBarHeight = AppUtils.getStatusBarHeight(getContext());
        // The task walks this whole view tree, so every video view gets the cell count current at
        // run time.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                refreshVideoInfoMargin(MultiVideoView.this);
            }
        };
    }

    /**
     * Inserts the video at childIndex. The local user only shows the local camera cell, which does
     * nothing if it is already shown. A remote user who already has a tile returns early, so the
     * selection and refresh are skipped as well.
     */
    public void addVideo(long userId, int childIndex, boolean currentPage) {
        LogUtil.logDebug(TAG, "addVideo  user = " + UserManager.native_getUserNameById(userId) + " ,isCurrent = " + currentPage);
        if (userId == localUserId) {
            showLocalVideo();
        } else {
            if(hasVideoForUser(userId)) {
                return;
            }
            addVideoIfAbsent(userId, childIndex, currentPage);
        }
        setSelectedVideo(userId);
        scheduleRefresh();
    }

    private void addVideoIfAbsent(long userId, int childIndex, boolean currentPage) {
        if (!hasVideoForUser(userId)) {
            addRemoteVideoAt(childIndex, userId, currentPage);
        }
    }

    /**
     * Same as the indexed variant but appends the new remote tile after the existing cells.
     */
    public void addVideo(long userId, boolean currentPage) {
        LogUtil.logDebug(TAG, "addVideo  user = " + UserManager.native_getUserNameById(userId) + " ,isCurrent = " + currentPage);
        if (userId == localUserId) {
            showLocalVideo();
        } else {
            if(this.hasVideoForUser(userId)) {
                return;
            }
            addVideoAtEnd(userId, currentPage);
        }
        setSelectedVideo(userId);
        scheduleRefresh();
    }

    /**
     * Removes any pending refresh and drops the task for good. Nothing happens when getHandler()
     * returns null.
     */
    private void cancelRefresh() {
        if(refreshTask != null && getHandler() != null) {
            getHandler().removeCallbacks(refreshTask);
            refreshTask = null;
        }
    }

    /**
     * Debounce: each call removes the pending run and posts a new one 500 ms later. Several adds
     * or removes in quick succession therefore lead to a single refresh.
     */
    private void scheduleRefresh() {
        if(refreshTask != null && getHandler() != null) {
            getHandler().removeCallbacks(refreshTask);
            getHandler().postDelayed(refreshTask, 500);
        }
    }

    /**
     * Recurses depth first from this view. It stops at the first LocalVideoView or RemoteVideoView
     * found on each branch and hands it the total cell count. The type checks come before the
     * ViewGroup check, so a video view is never descended into.
     */
    private void refreshVideoInfoMargin(View view) {
        if(view == null || getHandler() == null || refreshTask == null) {
            return;
        }

        if(view instanceof LocalVideoView) {
            ((LocalVideoView) view).setVideInfoMarginByVideoCount(getChildCount());
        } else if(view instanceof RemoteVideoView) {
            ((RemoteVideoView) view).setVideInfoMarginByVideoCount(getChildCount());
        } else if(view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for(int i = 0; i < parent.getChildCount(); i++) {
                refreshVideoInfoMargin(parent.getChildAt(i));
            }
        }
    }

    /**
     * getChildCount() is the past-the-end index, so addRemoteVideoAt appends.
     */
    private void addVideoAtEnd(long userId, boolean currentPage) {
        addRemoteVideoAt(getChildCount(), userId, currentPage);
    }

    /**
     * Unlike addVideo, this does not change the selection; only the info-margin refresh is
     * scheduled.
     */
    public void removeVideo(long userId) {
        removeVideoForUser(userId);
        scheduleRefresh();
    }


    /**
     * Brings the local tile in line with the native video state of the local user. State off with
     * a tile removes it and closes the camera. State on without a tile adds one. State on with a
     * tile only reapplies the page's preview flag.
     */
    public void refreshState() {
        boolean userVideoState = RoomUserInfo.native_getUserVideoState(localUserId);
        if (!userVideoState) {
            if (hasLocalVideo) {
                stopLocalVideo();
            }
        } else {
            if (!hasLocalVideo) {
                showLocalVideo();
            } else {
                if(localVideo != null) {
                    localVideo.setPreview(inCurrentPage);
                }
            }
        }
    }

    private void showLocalVideo() {
        addLocalVideo();
    }

    private void stopLocalVideo() {
        closeLocalVideo();
    }

    /**
     * Out-of-range indices fall back to appending: with 3 cells, both -1 and 7 become 3. If this
     * user is the selected one, every existing cell is reset to black and the new cell is
     * highlighted.
     */
    private void addRemoteVideoAt(int index, long userId, boolean currentPage) {
        LogUtil.logDebug(TAG, "addRemoteVideoInternal index = " + index + " user = " +
                UserManager.native_getUserNameById(userId));

        if(index < 0 || index > getChildCount()) {
            index = getChildCount();
        }

        RelativeLayout layout = createVideoItemLayout();

        LogUtil.logDebug(TAG, "addRemoteVideoInternal selectedUser = " + selectedUserId + ",userId = " + userId);
        if (selectedUserId == userId) {
            for (int i = 0; i < getChildCount(); i++) {
                RelativeLayout child = (RelativeLayout) getChildAt(i);
                child.setBackgroundResource(R.color.black);
            }
            layout.setBackgroundResource(R.color.blue_feedback);
        } else {
            layout.setBackgroundResource(R.color.black);
        }

        RemoteVideoView videoView = new RemoteVideoView(getContext());

        // The stream is started with this class's tag and the user's current broadcasting media
        // id, and preview then follows the currentPage argument.
        videoView.startVideo(TAG, userId, RoomUserInfo.native_getBroadcastingMediaId(userId));
        videoView.setPreview(currentPage);
        videoView.setVideoInfoLayoutType(0);
        videoView.setMoreClickListenerAndShow(this);
        layout.addView(videoView);
        videoView.setId(R.id.generateid11);
        // refreshLayout runs after addView because the tile size depends on the new child count.
        addView(layout, index);
        refreshLayout();
    }

    //创建一个grid item
    private RelativeLayout createVideoItemLayout() {
        // Builds one grid cell with 1 dp padding and 5 dp margins. Its default highlight
        // background is overwritten by each caller.
        RelativeLayout layout = new RelativeLayout(getContext());
        int padding = AppUtils.dipToPx(getContext(), 1.0F);
        layout.setPadding(padding, padding, padding, padding);
        MarginLayoutParams params = (MarginLayoutParams) generateDefaultLayoutParams();
        int margin = AppUtils.dipToPx(getContext(), 5.0F);

        params.setMargins(margin, margin, margin, margin);

        layout.setLayoutParams(params);
        layout.setBackgroundResource(R.color.blue_feedback);

        return layout;
    }

    /**
     * Scans the first child of every cell. A remote tile matches by its user id; a LocalVideoView
     * cell matches only when userId is the local id.
     */
    public boolean hasVideoForUser(long userId) {
        int count = getChildCount();
        for(int i = 0; i < count; i++) {
            RelativeLayout layout = (RelativeLayout) getChildAt(i);
            View child = layout.getChildAt(0);
            if (child instanceof RemoteVideoView) {
                RemoteVideoView videoView = (RemoteVideoView) child;
                if (videoView != null && videoView.getVideoUserId() == userId) {
                    return true;
                }
            } else if (child instanceof LocalVideoView) {
                if (userId == localUserId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Stops remote previews and empties each cell before removing it. The camera and hasLocalVideo
     * are left as they are; only closeLocalVideo and removeVideoForUser reset those.
     */
    public void removeAllVideos() {
        // 从后往前删除，避免删除后下标移位而漏掉子view
        for (int i = getChildCount() - 1; i >= 0; i--) {
            RelativeLayout layout = (RelativeLayout) getChildAt(i);
            View child = layout.getChildAt(0);
            if(child instanceof RemoteVideoView) {
                RemoteVideoView videoView = (RemoteVideoView) child;
                if(videoView != null) {
                    videoView.setPreview(false);
                }
            }
            layout.removeAllViews();
            removeViewAt(i);
        }
    }

    /**
     * Does nothing unless this grid is the current page. Remote tiles get preview back on, and
     * refreshState handles the local tile from the native video state.
     */
    public void resumePreview() {
        if(inCurrentPage) {
            for(int i = 0; i < getChildCount(); i++) {
                RelativeLayout layout = (RelativeLayout) getChildAt(i);
                View child = layout.getChildAt(0);
                if(child instanceof RemoteVideoView) {
                    RemoteVideoView videoView = (RemoteVideoView) child;
                    if(videoView != null) {
                        videoView.setPreview(inCurrentPage);
                    }
                }
            }

            refreshState();
        }
    }

    /**
     * Stores the page flag that onLayout and setShowYRange read, and pushes it to every video view
     * at once.
     */
    public void setIsInCurrentPage(boolean isCurrentPage) {
        inCurrentPage = isCurrentPage;
        for(int i = 0; i < getChildCount(); i++) {
            RelativeLayout layout = (RelativeLayout) getChildAt(i);
            View child = layout.getChildAt(0);
            if(child instanceof RemoteVideoView) {
                RemoteVideoView remoteVideoView = (RemoteVideoView) child;
                if(remoteVideoView != null) {
                    remoteVideoView.setPreview(isCurrentPage);
                }
            } else if(child instanceof LocalVideoView) {
                LocalVideoView localVideoView = (LocalVideoView) child;
                if(localVideoView != null) {
                    localVideoView.setPreview(isCurrentPage);
                }
            }
        }
    }

    /**
     * Guarded by hasLocalVideo, so at most one local cell exists. The cell is appended at the end
     * of the grid. Its MATCH_PARENT size is later replaced by the tile size in applyChildSizes.
     */
    private void addLocalVideo() {
        if (!hasLocalVideo) {
            RelativeLayout layout = createVideoItemLayout();

            layout.setBackgroundResource(R.color.black);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT,
                     ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            localVideo = new LocalVideoView(getContext());
            localVideo.setPreview(inCurrentPage);
            localVideo.setLayoutParams(params);
            localVideo.setVideoInfoLayoutType(0);

            layout.addView(localVideo);

            addView(layout);

            // The count already includes the new cell because addView has run.
            localVideo.setVideInfoMarginByVideoCount(getChildCount());

            hasLocalVideo = true;
            // Publishes the current local view through a static field on the activity.
            MeetingHomeActivity.localVideoView = localVideo;
            // The switch button is added after the video, so the video stays at index 0 of the
            // cell. It appears only when exactly two cameras are reported.
            if (CameraControl.getInstance().getCameraCount() == 2) {
                layout.addView(createSwitchCameraButton());
            }
            refreshLayout();
        }
    }
    private LocalVideoView localVideo;

    //创建切换摄像头按钮
    private ImageButton createSwitchCameraButton() {
        // A borderless image button placed 5 dp from the cell's top-left corner. Each click
        // switches camera and then restarts writing camera data to native code.
        ImageButton switchCameraButton = new ImageButton(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                             LayoutParams.WRAP_CONTENT);
        int margin = AppUtils.dipToPx(getContext(), 5.0F);
        params.setMargins(margin, margin, 0, 0);
        switchCameraButton.setLayoutParams(params);
        switchCameraButton.setPadding(0, 0, 0, 0);
        switchCameraButton.setBackgroundResource(0);
        switchCameraButton.setImageResource(R.drawable.btn_selector_switch_camera_large);
        switchCameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraControl.getInstance().switchCamera();
                CameraControl.getInstance().startWriteDataToNative();
            }
        });

        return switchCameraButton;
    }

    /**
     * Stops preview and closes the camera, then removes the local cell through removeVideoForUser
     * and recomputes the tile sizes.
     */
    private void closeLocalVideo() {
        if (hasLocalVideo) {
            CameraControl.getInstance().stopCameraPreview();
            CameraControl.getInstance().closeCamera();
            removeVideoForUser(localUserId);
            hasLocalVideo = false;
            refreshLayout();
        }
    }

    /**
     * The loop breaks with index on the matching cell. If no cell matches, index ends equal to the
     * child count and nothing is removed. A remote match has its preview stopped first; a local
     * match stops and closes the camera and clears hasLocalVideo.
     */
    private void removeVideoForUser(long userId) {
        int index = 0;
        for(; index < getChildCount(); index++) {
            RelativeLayout layout = (RelativeLayout) getChildAt(index);
            View child = layout.getChildAt(0);
            if (child instanceof RemoteVideoView) {
                RemoteVideoView videoView = (RemoteVideoView) child;
                if (videoView.getVideoUserId() == userId) {
                    videoView.setPreview(false);
                    break;
                }
            } else if (child instanceof LocalVideoView) {
                if (userId == localUserId) {
                    CameraControl.getInstance().stopCameraPreview();
                    CameraControl.getInstance().closeCamera();
                    hasLocalVideo = false;
                    break;
                }
            }
        }
        if (index < getChildCount()) {
            removeViewAt(index);
            refreshLayout();
        }
    }

    /**
     * Ignores the local id. An active bound user with video on takes priority over the requested
     * user. Example: request 12 while bound user 30 has video, and the cell of 30 is highlighted;
     * when no user is bound, the cell of 12 is highlighted. Every other cell is set to black.
     */
    public void setSelectedVideo(long userId) {
        LogUtil.logDebug(TAG, " setSelectedVideo " + userId);
        if (userId != localUserId) {
            this.selectedUserId = userId;
            long boundUserId = UserBindManager.getInstance().getActiveUserId();
            if (boundUserId > 0 && RoomUserInfo.native_getUserVideoState(boundUserId)) {
                this.selectedUserId = boundUserId;
            }
            for (int i = 0; i < this.getChildCount(); i++) {
                RelativeLayout layout = (RelativeLayout) getChildAt(i);
                View child = layout.getChildAt(0);
                if (child instanceof RemoteVideoView) {
                    RemoteVideoView videoView = (RemoteVideoView) child;
                    if (videoView != null) {
                        if (videoView.getVideoUserId() == selectedUserId) {
                            layout.setBackgroundResource(R.color.blue_feedback);
                        } else {
                            layout.setBackgroundResource(R.color.black);
                        }
                    }
                } else if (child instanceof LocalVideoView) {
                    if (localUserId == selectedUserId) {
                        layout.setBackgroundResource(R.color.blue_feedback);
                    } else {
                        layout.setBackgroundResource(R.color.black);
                    }
                }
            }
        }
    }

    /**
     * Sizes must be computed before they are applied, since applyChildSizes reads childWidth and
     * childHeight.
     */
    public void refreshLayout() {
        updateChildSize();
        applyChildSizes();
    }

    /**
     * Sets the tile size on each cell's video view, not on the cell itself, then requests a layout
     * so onMeasure and onLayout run with the new values.
     */
    private void applyChildSizes() {
        for (int i = 0; i < getChildCount(); i++) {
            RelativeLayout layout = (RelativeLayout) getChildAt(i);
            View child = layout.getChildAt(0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
            params.width = childWidth;
            params.height = childHeight;
            child.setLayoutParams(params);
        }

        requestLayout();
    }


    private int getColumnPerScreen() {
        return getColumn();
    }

    private int getRowPerScreen() {
        return rowPerScreen;
    }

    private int getColumn() {
        return column;
    }

    private int getRow() {
        return row;
    }

    /**
     * 根据视频数和屏幕方向计算列数
     */
    private int computeColumns(boolean portrait) {
        // Portrait uses 1 column up to 3 videos and 2 after that. Landscape uses one column per
        // video up to 3, so 0 videos give 0 columns, and 2 columns after that.
        int count = getChildCount();
        column = 1;
        if(portrait) {
            if(count > 3) {
                column = 2;
            } else {
                column = 1;
            }
        } else {
            if(count <= 3) {
                column = count;
            } else {
                column = 2;
            }
        }
        return column;
    }

    private int computeColumnCount(boolean portrait) {
        return computeColumns(portrait);
    }
    /**
     * 根据视频数和屏幕方向计算每屏行数
     */
    private int computeRowsPerScreen(boolean portrait) {
        // Rows that fit on one screen: portrait shows up to 3 stacked videos, landscape keeps them
        // in one row, and more than 3 videos show 2 rows per screen.
        int count = getChildCount();
        rowPerScreen = 1;
        if(portrait) {
            if(count <= 3) {
                rowPerScreen = count;
            } else {
                rowPerScreen = 2;
            }
        } else {
            if(count <= 3) {
                rowPerScreen = 1;
            } else {
                rowPerScreen = 2;
            }
        }

        return rowPerScreen;
    }

    /**
     * Total rows in the grid. Past 3 videos it is count/2 rounded up, so 5 or 6 videos give 3
     * rows. A landscape grid with 0 videos still reports 1 row.
     */
    private int computeRows(boolean portrait) {
        int count = getChildCount();
        row = 1;
        if(portrait) {
            if(count <= 3) {
                row = count;
            } else {
                row = (count + 1) / 2;
            }
        } else {
            if(count <= 3) {
                row = 1;
            } else {
                row = (count + 1) / 2;
            }
        }
        return row;
    }

    /**
     * Splits the screen (minus status bar) evenly into columns and per-screen rows. Spacing and
     * padding are reset to 0 each time. With no videos it returns early and the previous sizes
     * stay.
     */
    private void computeChildSize(boolean portrait) {
        int columnCount = computeColumnCount(portrait);
        int rowCount = computeRowsPerScreen(portrait);

        if(rowCount == 0 || columnCount == 0) {
            return;
        }
        Point point = ScreenUtils.getScreenSize(getContext());

        point.y -= titleBarHeight;

        this.paddingLeft = 0;
        this.paddingTop = 0;
        this.childSpacing = 0;
        this.childWidth = (point.x - (columnCount - 1) * childSpacing + 2 * paddingLeft) / columnCount;
        this.childHeight = (point.y - (rowCount - 1) * childSpacing + 2 * paddingTop) / rowCount;

        int count = getChildCount();
        // Past 3 videos each tile is trimmed to a 16:9 shape, tall in portrait and wide in
        // landscape. Half the trimmed total becomes padding, which centers the grid. Example: a
        // 1080x1920 screen with a 60 px status bar and 4 videos gives 540x930 tiles. The ratio
        // 930/540 is under 16/9, so the width becomes 523 and paddingLeft is 2*(540-523)/2 = 17.
        if(count > 3) {
            if(this.childWidth < this.childHeight) {
                if((float) this.childHeight / this.childWidth > 16.0f / 9) {
                    int childHeight9 = (int) (this.childWidth * 1.7777778F);
                    this.paddingTop += rowCount * (this.childHeight - childHeight9) / 2;
                    this.childHeight = childHeight9;
                } else {
                    int childWidth9 = (int) (this.childHeight / 1.7777778F);
                    this.paddingLeft += columnCount * (this.childWidth - childWidth9) / 2;
                    this.childWidth = childWidth9;
                }
            } else {
                // Landscape example: a 1920x1080 screen with a 60 px status bar and 4 videos gives
                // 960x510 tiles. The ratio 960/510 is over 16/9, so the width becomes 906 and
                // paddingLeft is 2*(960-906)/2 = 54.
                if((float) this.childWidth / this.childHeight > 16.0f / 9) {
                    int childWidth9 = (int) (this.childHeight * 1.7777778F);
                    this.paddingLeft += columnCount * (this.childWidth - childWidth9) / 2;
                    this.childWidth = childWidth9;
                } else {
                    int childHeight16 = (int) (this.childWidth / 1.7777778F);
                    this.paddingTop += rowCount * (this.childHeight - childHeight16) / 2;
                    this.childHeight = childHeight16;
                }
            }

        }
    }

    private void updateChildSize() {
        LogUtil.logDebug(TAG, "dpi = " + getContext().getResources().getDisplayMetrics().density);
        // Orientation is read fresh on each call, so a rotation takes effect on the next
        // refreshLayout.
        boolean portrait = getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        computeChildSize(portrait);
    }

    public void setOnNoChildListener(NoChildListener listener) {
        noChildListener = listener;
    }

    /**
     * Stores the range that onLayout reuses, and applies it at once only when this is the current
     * page.
     */
    public void setShowYRange(int startY, int endY) {
        LogUtil.logDebug(TAG, "startY = " + startY + ",endY = " + endY);
        this.startY = startY;
        this.endY = endY;
        if (inCurrentPage) {
            updatePreviewInRange(startY, endY);
        }
    }


    /**
     * onNoChild fires on any layout pass with zero cells, and onChildAdded on any pass with at
     * least one, so both can repeat.
     */
    public interface NoChildListener {
        void onNoChild();

        void onChildAdded();
    }

    /**
     * A cell counts as visible when it overlaps the inclusive range [startY, endY]. Example: a
     * cell spanning 930..1860 with range 0..900 is off screen, so its preview stops. Only the
     * first RemoteVideoView in each cell is touched; local tiles are left as they are.
     */
    private void updatePreviewInRange(int startY, int endY) {
        for (int i = 0; i < getChildCount(); i++) {
            boolean showInScreen = false;
            RelativeLayout layout = (RelativeLayout) getChildAt(i);
            if (layout.getBottom() >= startY && layout.getTop() <= endY) {
                showInScreen = true;
            }


            for (int j = 0; j < layout.getChildCount(); j++) {
                View child = layout.getChildAt(j);
                if (child instanceof RemoteVideoView) {
                    LogUtil.logInfo(TAG, "暂停显示 ,  i = " + i + ",userid =" + ((RemoteVideoView) child).getVideoUserId());
                    if (showInScreen) {
                        ((RemoteVideoView) child).setPreview(inCurrentPage);
                    } else {
                        ((RemoteVideoView) child).setPreview(false);
                    }
                    // Each cell holds one video view, so the search stops once it is found.
                    break;
                }
            }
        }
    }

    /**
     * TAB栏移动时，调整第一个格子中第二个子view的上边距
     *
     * @param delta
     */
    public void onTabBarMoved(int delta) {
        // Acts only when a local tile exists and the first cell's first child is a LinearLayout.
        // It then sets the top margin of that cell's second child to delta minus the cell's top,
        // floored at 0. Example: delta 120 with top 40 gives 80, and delta 30 gives 0.
        LogUtil.logDebug(TAG, "onTABStateChanged hasLocalVideo = " + hasLocalVideo + ",delta = " + delta);
        if (hasLocalVideo) {
            RelativeLayout layout = (RelativeLayout) this.getChildAt(0);
            View child = layout.getChildAt(0);
            if (child instanceof LinearLayout) {
                View labelChild = layout.getChildAt(1);
                RelativeLayout.LayoutParams oldparam = (RelativeLayout.LayoutParams) labelChild.getLayoutParams();
                if (oldparam == null) {
                    oldparam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
                int newMargin = delta - layout.getTop();
                LogUtil.logDebug(TAG, "onTABStateChanged margin = " + newMargin);
                oldparam.topMargin = newMargin <= 0 ? 0 : newMargin;
                labelChild.setLayoutParams(oldparam);
            }
        }
    }

    /**
     * Debounced refresh of the video info margins once the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        scheduleRefresh();
        super.onAttachedToWindow();
    }

    /**
     * Cancels the pending refresh and drops the task, so a later reattach schedules nothing.
     */
    @Override
    protected void onDetachedFromWindow() {
        cancelRefresh();
        super.onDetachedFromWindow();
    }

    @Override
    public void onMoreClick(View v, RemoteVideoView videoView) {
        showMorePopup(v, videoView);
    }

    /**
     * The popup and its three buttons are created once and reused. moreUserId records whose tile
     * opened the menu so the button handlers act on that user.
     */
    private PopupWindow morePopup;
    private Button showVideoButton;
    private Button mainVideoButton;
    private Button rotationButton;
    private long moreUserId;

    /**
     * Builds the popup on first use and dismisses it if already shown, so a second tap reopens it
     * for the new tile. videoView must be non-null whenever v is.
     */
    public void showMorePopup(View v, RemoteVideoView videoView) {
        if(v != null) {
            if(morePopup == null) {
                createMorePopup();
            }

            if(morePopup != null && morePopup.isShowing()) {
                morePopup.dismiss();
            }

            if(morePopup != null && !morePopup.isShowing()) {
                // The content is measured once with no limits so its width is known before the
                // first show.
                if(morePopup.getContentView().getMeasuredWidth() == 0) {
                    morePopup.getContentView()
                            .measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                                     MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                }

                moreUserId = videoView.getVideoUserId();

                boolean active = UserBindManager.getInstance().isActiveUser(moreUserId);
                // The label toggles between making the user the active one and clearing that,
                // matching what the click handler does.
                mainVideoButton.setText(active ? R.string.EZ00986 : R.string.EZ00985);

                showVideoButton.setText(R.string.EZ00983);

                if(rotationButton != null) {
                    rotationButton.setVisibility(moreUserId > 0
                            && RemoteControlManager.getInstance().isControlSupported(moreUserId)
                            ? View.VISIBLE : View.GONE);
                }

                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // Right-aligns the popup with the anchor and places it just below it. Example: an
                // anchor at screen (900, 200) that is 60x60, with a 300 px wide popup, gives x =
                // 660 and y = 260.
                int x = location[0] + v.getMeasuredWidth() - morePopup.getContentView().getMeasuredWidth();
                int y = location[1] + v.getMeasuredHeight();

                morePopup.showAtLocation(v, Gravity.TOP | Gravity.START, x, y);

                LogUtil.logDebug(TAG, String.format(Locale.getDefault(),
                        "11111 onMoreClick: %d, %d, %d, %d",
                        v.getLeft(), v.getTop(),
                        morePopup.getContentView().getMeasuredHeight(),
                        morePopup.getContentView().getMeasuredWidth()));
            }
        }
    }

    private void createMorePopup() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.layout_video_more, null);
        // Focusable popup; the background drawable together with outside-touchable lets a touch
        // outside dismiss it.
        morePopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.setOutsideTouchable(true);

        showVideoButton = (Button) contentView.findViewById(R.id.btn_show_video);
        mainVideoButton = (Button) contentView.findViewById(R.id.btn_main_video);
        rotationButton = (Button) contentView.findViewById(R.id.btn_rotation);
        showVideoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();

                // Non-positive ids mean no valid user, so the action is skipped.
                if(moreUserId > 0) {
                    UserBindManager.getInstance().setUserBound(moreUserId, true);
                }
            }
        });
        mainVideoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();

                if(moreUserId > 0) {
                    long id = moreUserId;
                    // A second press on the active user clears the choice by passing -1.
                    if(UserBindManager.getInstance().isActiveUser(moreUserId)) {
                        id = -1;
                    }
                    UserBindManager.getInstance().setActiveUserId(id);
                }
            }
        });
        rotationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();

                if(moreUserId > 0) {
                    boolean controlling = RemoteControlManager.getInstance().isControlling(moreUserId);
                    boolean requested = RemoteControlManager.getInstance().isControlRequested(moreUserId);
                    // Once control is held or already asked for, the control screen opens, which
                    // needs the view's context to be an Activity. Otherwise a request is sent and
                    // a short toast is shown.
                    if(controlling || requested) {
                        RemoteControlManager.getInstance().openControl((Activity)getContext(), moreUserId);
                    } else {
                        RemoteControlManager.getInstance().requestControl(moreUserId);
                        Toast.makeText(getContext(), R.string.EZ01244, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Puts the user's tile at the front of the grid, removing an existing remote tile first so it
     * moves rather than duplicates. The local id never matches a remote tile and only goes through
     * showLocalVideo. Exceptions are printed, not rethrown.
     */
    public void addOrReplaceVideo(long userId) {
        try {
            if(findRemoteVideo(userId) == null) {
                addVideo(userId, 0, inCurrentPage);
            } else {
                removeVideo(userId);

                addVideo(userId, 0, inCurrentPage);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the remote tile for the user, or null when the user has no tile or only the local
     * tile matches.
     */
    private RemoteVideoView findRemoteVideo(long userId) {
        if (hasVideoForUser(userId)) {
            try {
                for (int i = 0; i < getChildCount(); i++) {
                    ViewGroup group = (ViewGroup) getChildAt(i);
                    View child = group.getChildAt(0);
                    if(child instanceof RemoteVideoView) {
                        RemoteVideoView videoView = (RemoteVideoView) child;
                        if(videoView.getVideoUserId() == userId) {
                            return videoView;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
