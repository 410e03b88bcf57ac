/*
 * Shows a meeting's shared whiteboard: it builds a CWBView holding the CWBPage of the board chosen
 * by the native WhiteBoardImpl layer, lists open boards in a NiceSpinner for the speaker, and maps
 * floating toolbox choices onto per-page tool modes. Native events arrive as Message objects
 * through handleMessage2, and onCreateView replays the messages queued on the hosting activity
 * before the view existed. Board ids and names live in the activity's static maps: pendingParams
 * feeds the spinner and cachedParams feeds the title, both keyed by the decimal id string. The
 * remote speaker video float is shown through a runnable delayed by 500 ms, which bails out unless
 * the fragment is selected and started and the activity is active. isLive is set in onCreateView
 * and cleared in onDestroyView, and it gates all message handling.
 */
package com.galratra.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.MeetingHomeBaseActivity;
import com.galratra.android.e.KeyMessageCallback;
import com.galratra.android.manager.UserToastManager;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.nativeclass.WhiteBoardImpl;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.view.WhiteBoardToolbar;
import com.galratra.android.wb.CWBPage;
import com.galratra.android.wb.CWBView;
import com.galratra.android.wb.ToolType;

import org.angmarch.views.NiceSpinner;

/**
 * Acts as the click, key, user-binding and toolbox listener for itself; the host activity must be
 * a MeetingHomeBaseActivity, because onAttach casts it.
 */
public class WhiteBoardFragment extends BaseMeetingFragment implements View.OnClickListener,
                                                    KeyMessageCallback, UserBindManager.UserBindListener, WhiteBoardToolbar.ToolSelectListener {
    private static final String CLASSNAME          = "WhiteBoardFragment";
    private View rootView = null;
    private Dialog dialog = null;
    private RelativeLayout shareLayout;
    /**
     * Static, so it is shared by every instance: addWBFromServer increments it once per added
     * board and onDestroy sets it back to zero.
     */
    public static int wbAddCount   = 0;
    private CWBView wbView;
    private CWBPage currentPage;
    private TextView selectNameView;
    private ImageButton markButton;

    private long localUserId;
    protected MeetingHomeBaseActivity activity;
    /**
     * Counts edit notifications whose arg1 is 1; on the sixth, message 2021 switches the
     * container's pager to page 1, and a tap on the page resets the count.
     */
    private int editNotifyCount = 0;
    private WBContainerFragment containerFragment;
    /**
     * Carries the delayed video and page-select runnables, so removeCallbacks on this handler
     * cancels them.
     */
    private Handler handler = new Handler();
    private Runnable showVideoRunnable;
    private Runnable pageSelectRunnable;
    /**
     * Only the first float show passes an explicit position; later shows pass null.
     */
    private boolean firstRemoteVideo = true;
    /**
     * Becomes true only once handlePendingMessages has finished its replay.
     */
    private boolean listReady = false;
    private RelativeLayout mainLayout;
    private NiceSpinner wbSpinner;
    private ImageButton addButton;

    /**
     * The last active board id seen; message 2012 compares against it so that a repeated select of
     * the same board does nothing.
     */
    private long activeWbId;
    /**
     * Decimal id string of the board on screen, compared with spinner keys so that selecting the
     * current item does not call native select again; null once the last board closes.
     */
    private String selectedWbId;

    public WhiteBoardFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        if(activity != null) {
            // A null activity leaves the field as it was; any other activity type throws
            // ClassCastException here.
            this.activity = (MeetingHomeBaseActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        localUserId = UserManager.native_getLocalUserId();
        // The check on getView matters because the runnable runs 500 ms after it is posted, and by
        // then the view may already be destroyed.
        showVideoRunnable = new Runnable() {
            @Override
            public void run() {
                if(getView() != null) {
                    showRemoteVideo();
                }
            }
        };

        super.onCreate(savedInstanceState);

    }

    public static boolean isLive = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logDebug(CLASSNAME, "WhiteBoardFragment onCreateView");

        // Read again because onCreateView can run several times for one onCreate.
        localUserId = UserManager.native_getLocalUserId();
        // Registers for toolbox callbacks; onDestroyView unregisters by passing null.
        activity.getFloatingView().setToolSelectListener(this);
        containerFragment = (WBContainerFragment) getParentFragment();

        // Must be set before handlePendingMessages, because handleMessage2 returns at once while
        // isLive is false and the replayed messages would be lost.
        isLive = true;
        // The inflated root and the fields bound in inflateLayout are kept across view recreation,
        // so inflation happens only once per fragment instance.
        if (rootView == null) {
            rootView = inflateLayout(inflater, container);
        } else {
            // A reused root view may still be attached to its previous parent
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }

        if (RoomUserInfo.native_getUserVideoState(localUserId)) {
            activity.addLocalSurface();
        }
        handlePendingMessages();

        // A positive id means the native layer already has an active board; otherwise mainLayout
        // stays empty until a 2010 or 2012 message arrives.
        activeWbId = WhiteBoardImpl.native_getActiveWbId();
        if (activeWbId > 0) {
            selectWB2(activeWbId);
            // updateWbTitle takes an int, so the long id is narrowed here.
            updateWbTitle((int)activeWbId);
        }

        // Removed again in onDestroyView, so callbacks arrive only while a view exists.
        UserBindManager.getInstance().addListener(this);

        return rootView;
    }

    /**
     * This replays messages queued before the view existed, then clears them. listReady stays
     * false during the replay. A board added here is still recorded in wbTitles, wbNames and
     * the spinner.
     */
    private void handlePendingMessages() {
        for (Message msg : activity.pendingMessages) {
            handleMessage2(msg);
            LogUtil.logDebug ("2222", "msg.what = "+msg.what);
        }
        // Cleared after the loop so the same messages are not replayed the next time a view is
        // created.
        activity.pendingMessages.clear();
        listReady = true;
    }

    private View inflateLayout(final LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching; the caller returns the view and the framework adds it to the
        // container.
        final View view = inflater.inflate(R.layout.wb_frame, container, false);
        shareLayout = (RelativeLayout)view.findViewById(R.id.fragment_share_layout);
        mainLayout = (RelativeLayout)view.findViewById(R.id.mainWBLayout);
        bindViews(view);
        selectNameView = (TextView) view.findViewById(R.id.wb_select_name);
        markButton = (ImageButton) view.findViewById(R.id.wb_mark);
        markButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle flips the button's selected state and sends 0 to turn marking off or
                // 2 to turn it on; the toast then reports the new state. Message 221 later syncs
                // the button from the native state.
                if (markButton.isSelected()) {
                    markButton.setSelected(false);
                    WhiteBoardImpl.native_wbAllowAllWBMarkState(0);
                }else {
                    markButton.setSelected(true);
                    WhiteBoardImpl.native_wbAllowAllWBMarkState(2);
                }
                String toastMsg = markButton.isSelected() ? getString(R.string.EZ00168) : getString(R.string.EZ00170);
                showToast(toastMsg);
            }
        });
       updateMarkVisibility();
        return view;
    }

    private void bindViews(View view){
        wbSpinner = (NiceSpinner) view.findViewById(R.id.wblist_spinner);
        // The spinner is backed by the shared pendingParams map, with the id strings as keys and
        // the board names as labels.
        wbSpinner.attachDataSource(MeetingHomeActivity.pendingParams);
        wbSpinner.getAdapter().setOnItemCloseListener(new org.angmarch.views.NiceSpinnerBaseAdapter.OnItemCloseListener<String>() {
            @Override
            public void onItemClose(ViewGroup parent, View view, int position, String pp) {
                // The item key is parsed as a board id; a key that is not numeric throws
                // NumberFormatException.
                showCloseWbDialog(Long.valueOf(pp)); // pp = id
            }
        });
        wbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String pp = wbSpinner.getAdapter().getItemKey(position);
                // Skipping the current id keeps the setSelectedIndex call in showWB2 from looping
                // back into a native select.
                if (!pp.equals(selectedWbId)) {
                    WhiteBoardImpl.native_wbSelectWB(Long.valueOf(pp));
                    selectWB2(Long.valueOf(pp));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        addButton = (ImageButton) view.findViewById(R.id.wblist_spinner_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new board is requested only when the local user's data state is 2; it shows up
                // later through message 2010, not here.
                if (RoomUserInfo.native_getUserDataState(UserManager.native_getLocalUserId()) == 2) {
                    WhiteBoardImpl.native_wbOpenNew();
                }
            }
        });
        updateSpinnerVisibility();
        updateAddButtonVisibility();
    }

    /**
     * Only the speaker sees the board list.
     */
    private void updateSpinnerVisibility() {
        if (isSpeakerUser(localUserId)) {
            wbSpinner.setVisibility(View.VISIBLE);
        }else {
            wbSpinner.setVisibility(View.GONE);
        }
    }

    private void updateAddButtonVisibility() {
        if (isSpeakerUser(localUserId)) {
            // The add button is hidden once five or more boards are listed: at 5 entries it
            // becomes INVISIBLE, and after a close drops the count to 4, closeWBFromServer makes
            // it VISIBLE again. INVISIBLE keeps its layout space.
            if (MeetingHomeActivity.pendingParams != null && MeetingHomeActivity.pendingParams.size() >= 5) {
                addButton.setVisibility(View.INVISIBLE);
            }else {
                addButton.setVisibility(View.VISIBLE);
            }
        }else {
            addButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        // The floating toolbox stays up while a UserToastManager toast is showing.
        if (!UserToastManager.getInstance().isShowing()) {
            deactivateWbInput();
        }
        hideOverlay(shareLayout);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Clearing isStarted makes a pending showRemoteVideo run return early; stopRemoteVideo
        // also cancels it and dismisses the float.
        isStarted = false;
        stopRemoteVideo();
        super.onStop();
    }

    @Override
    public void onStart() {
        LogUtil.logDebug (CLASSNAME, "WhiteBoardFragment----- onStart-----");
        isStarted = true;
        // Video is shown 500 ms after start, through the same runnable that onStop cancels.
        handler.postDelayed(showVideoRunnable, 500);
        super.onStart();
    }


    @Override
    public void onResume(){
        LogUtil.logDebug (CLASSNAME, "WhiteBoardFragment----- onResume-----");
        // Input is reactivated only when this fragment is the visible page.
        if (selected) {
            activateWbInput();
        }
        showOverlay(shareLayout);
        super.onResume();
    }

    @Override
    public void onDestroy () {
        wbAddCount = 0;
        super.onDestroy ();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // isLive is cleared first so messages arriving during teardown are ignored; the listener
        // registrations made in onCreateView are undone here.
        isLive = false;
        activity.getFloatingView().setToolSelectListener(null);
        wbSpinner.dismissDropDown();
        UserBindManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onToolSelected(int toolIndex, boolean isSelected) {
        LogUtil.logDebug(CLASSNAME, "toolIndex = "+toolIndex+",isSelected = "+isSelected);
        if(toolIndex == 0) {
            setShapeMode(isSelected);
        }else if(toolIndex == 1) {
            setTextMode(isSelected);
        }else if(toolIndex == 2) {
            setEraserMode(isSelected);
        }else if(toolIndex == 3) {
            setMarkMode(isSelected);
        } else {
            resetToolMode();
        }
    }

    @Override
    public void onColorSelected(int colorRes) {
        int id = activity.getFloatingView().getSelectedTool();

        if (id == 0) {
            setShapeMode(true);
        }else if (id == 1) {
            setTextMode(true);
        } else if (id == 3) {
            setMarkMode(true);
        }
    }

    private boolean isStarted;
    public boolean isStarted() {
        return isStarted;
    }

    private void showRemoteVideo() {
        // Returns early unless the fragment is selected and started, the activity is active and
        // AppState is not 1, and then again if the speaker's video is off.
        LogUtil.logDebug(CLASSNAME, "createRemoteVideo "+selected + isStarted() + activity.isActive());
        if (!selected || !isStarted() || !activity.isActive() || AppState.getState() == 1) {
            return;
        }

        long userId = getSpeakerUserId();

        if (!RoomUserInfo.native_getUserVideoState(userId)) {
            return;
        }

        LogUtil.logDebug(CLASSNAME, "createRemoteVideo, show FloatUserVideo, userid  " + userId);

                if (selected) {
                    // The first show passes the point x = Integer.MAX_VALUE, y = title bar height
                    // + the mark button's measured height + 15; every later show, including those
                    // where the toolbar is already added, passes null.
                    if (!activity.getToolbar().isViewAdded()) {
                        Point position = null;
                        if(firstRemoteVideo){
                            position =new Point(Integer.MAX_VALUE, activity.getTitleBarHeight()+markButton.getMeasuredHeight()+15);
                        }
                        firstRemoteVideo = false;
                        activity.getToolbar().setKeepPosition(true).setAllowClick(false).show(userId, position);
                    }else {
                        activity.getToolbar().setKeepPosition(true).setAllowClick(false).show(userId, null);
                    }
                }

    }

    private void stopRemoteVideo(){
        // Removes the pending runnable first so a delayed show cannot bring the float back after
        // the dismiss.
        handler.removeCallbacks(showVideoRunnable);
        activity.getToolbar().dismiss();
    }

    public void invalidateCurrentPage() {
        if(currentPage != null) {
            currentPage.invalidate();
        }
    }

    /**
     * Records a board reported by the native layer and marks its id as selected before any view
     * exists for it; the board is only displayed after a 2012 select or selectWB2.
     */
    public synchronized void addWBFromServer(int wbId,String sWBName){
        LogUtil.logDebug(CLASSNAME, "------ addWBFromSrv wbId = "+wbId+",sWBName = "+sWBName+",WBsize : " + WhiteBoardImpl.native_getWBCount());
        selectedWbId = wbId+"";
        WhiteBoardFragment.wbAddCount++;
        // The spinner and wbNames are only touched for the speaker. wbTitles is always updated,
        // so title lookups work for every role.
        if (isSpeakerUser(UserManager.native_getLocalUserId())) {
            MeetingHomeActivity.pendingParams.put(String.valueOf(wbId), sWBName);
            wbSpinner.addItem(String.valueOf(wbId), sWBName);
            updateSpinnerVisibility();
            updateAddButtonVisibility();
            activity.getFloatingView().expandToolbox();
        }
        MeetingHomeActivity.cachedParams.put(String.valueOf(wbId), sWBName);
        // The switcher is tied to the spinner map, so it counts only boards the speaker has
        // listed.
        if (MeetingHomeActivity.pendingParams.size() > 1) {
            showWbSwitcher();
        }else {
            hideWbSwitcher();
        }
    }

    /**
     * Does nothing when the native layer has no boards; otherwise each call builds a new CWBView
     * that replaces the previous one, and showWB2 then puts it on screen.
     */
    public void selectWB2(long nWBID) {
        LogUtil.logDebug(CLASSNAME, "selectWB( ) :"+nWBID+",WBsize = "+WhiteBoardImpl.native_getWBCount());
        if(WhiteBoardImpl.native_getWBCount() == 0) {
            return;
        }
        boolean bFind = WhiteBoardImpl.native_findWb(nWBID);
        LogUtil.logDebug(CLASSNAME, "selectWB( ) nWBID = :"+nWBID+",bFind = "+bFind);
        LogUtil.logDebug(CLASSNAME, "selectWB( ) native_getActiveWbId = " + WhiteBoardImpl.native_getActiveWbId());
        // A provisional value; showWB2 overwrites it with the id the view actually loaded, which
        // differs when the fallback board is used.
        selectedWbId = nWBID+"";
            wbView = new CWBView(getContext());


            // If the id is unknown, the view is built for the native active board instead, and
            // that board is shown.
            if(bFind) {
                CWBPage page = new CWBPage(getActivity(), nWBID);
                wbView.setWBPage(page);
            }else {
                CWBPage page = new CWBPage(getActivity(),
                        WhiteBoardImpl.native_getActiveWbId());
                wbView.setWBPage(page);
            }


            LogUtil.logDebug(CLASSNAME, "wbContentView = hsvAdapter.getView(0, null, null);  bFind = "+bFind);
            if (wbView != null) {
                showWB2();
            }
    }

    /**
     * Empties mainLayout and attaches the current wbView. Each child of wbView is a RelativeLayout
     * whose first child is a CWBPage, so after the loop currentPage is the page of the last child.
     */
    private void showWB2() {
        LogUtil.logDebug(CLASSNAME,"--showWB()--- WBsize :" + WhiteBoardImpl.native_getWBCount());
        mainLayout.removeAllViews();
        for (int i=0; i<wbView.getChildCount(); i++) {
            CWBPage wbImageView = (CWBPage)((RelativeLayout)wbView.getChildAt(i)).getChildAt(0);
            wbImageView.setPenColor(getResources().getColor(activity.getFloatingView().getSelectedColor()));
            wbImageView.setMarkTextColor(getResources().getColor(activity.getFloatingView().getSelectedColor()));
            currentPage = wbImageView;
            currentPage.setOnSingleClick(new CWBPage.OnSingleClickListener() {
                @Override
                public void onSingleClick() {
                    // A single click on the page asks the container fragment to exit the meeting.
                    containerFragment.exitMeeting();
                }
            });
            currentPage.setCallback(new CWBPage.SwipeCallback() {
                @Override
                public void onSwipeRight() {

                }

                @Override
                public void onSwipeLeft() {

                }

                @Override
                public void onTap() {
                    LogUtil.logDebug(CLASSNAME, "FSMC_WB_MSG_WBEDITNOTIFY wbImageView.setCallback ");
                    // Any tap on the page restarts the edit-notification count used by message
                    // 2021.
                    editNotifyCount = 0;
                }
            });
        }
        LogUtil.logDebug(CLASSNAME, "WhiteBoardImpl.native_getLocalWBMarkState() "+ WhiteBoardImpl.getLocalWBMarkState());
        // Reapplies the tool mode to the new pages before the view is attached.
        updateMarkVisibility2();
        mainLayout.addView(wbView);
        if (MeetingHomeActivity.pendingParams.size() > 1) {
            showWbSwitcher();
        }else {
            hideWbSwitcher();
        }

        if(selected) {
            activateWbInput();
        }else {
            deactivateWbInput();
        }

        // Reading the id back from the view records the board that was really shown; indexOfKey
        // returns -1 when the spinner lacks that id, which happens for non-speakers, and then the
        // selection is left alone.
        selectedWbId = wbView.getWbID();
        int i = wbSpinner.getAdapter().indexOfKey(selectedWbId);
        if (i != -1) {
            wbSpinner.setSelectedIndex(i);
        }
    }

    protected void activateWbInput() {
        // The toolbox is shown only while local marking is permitted.
        if (isLocalWbMarkOn()) {
            activity.getFloatingView().show();
        }
    }
    protected void deactivateWbInput() {
        activity.getFloatingView().hide();
    }



    /**
     * With marking permitted and the toolbox open, reapplies the selected tool; with the toolbox
     * closed, resets to pan. Without permission it only enables moving and leaves each page's tool
     * index as it is.
     */
    protected void updateMarkVisibility2() {
        if (isLocalWbMarkOn()) {
            if(activity.getFloatingView().isToolboxOpen()) {
                int id = activity.getFloatingView().getSelectedTool();
                if (id == 0) {
                    setShapeMode(true);
                } else if (id == 1) {
                    setTextMode(true);
                } else if (id == 2) {
                    setEraserMode(true);
                } else if (id == 3) {
                    setMarkMode(true);
                } else {
                    resetToolMode();
                }
            }
            else {
                resetToolMode();
            }
        }
        else {
            if(wbView != null) {
                wbView.setMoveAble(true, wbView);
            }
        }
    }

    protected boolean isLocalWbMarkOn() {
        return WhiteBoardImpl.getLocalWBMarkState();
    }

    /**
     * Removes the board from the spinner map and the spinner; after closeWbLocally the same key
     * may be removed a second time. When the native count reaches zero on a live fragment, the
     * displayed board is cleared.
     */
    public void closeWBFromServer(int nWBID) {
        LogUtil.logDebug(CLASSNAME,"closeWBFromSvr WBsize :" + WhiteBoardImpl.native_getWBCount());
        MeetingHomeActivity.pendingParams.remove(String.valueOf(nWBID));
        wbSpinner.removeItem(String.valueOf(nWBID));
        updateAddButtonVisibility();

        if(WhiteBoardImpl.native_getWBCount() == 0 && isLive) {
            selectedWbId = null;
            if(mainLayout != null) {
                mainLayout.removeAllViews();
            }
        }

        if(isLive) {
            if (MeetingHomeActivity.pendingParams.size() > 1) {
                showWbSwitcher();
            } else {
                hideWbSwitcher();
            }
        }
    }

    @Override
    public boolean handleMessage2(Message msg) {
        LogUtil.logDebug(CLASSNAME, "WhiteBoardFragment processMessage " + msg.what+",ISLIVE = "+isLive);

        if (!isLive) return false;
        switch (msg.what) {
            case 205:
                int userId = msg.arg1;
                // A role change refreshes the spinner, the add button and the mark button, all of
                // which depend on being speaker or chair.
                updateSpinnerVisibility();
                updateAddButtonVisibility();
                updateMarkVisibility();
                break;
            case 202:
                int currentUserID = msg.arg1;
                break;
            case 206:
                userId = msg.arg1;
                // The low byte of arg2 is the video state that handleRemoteVideoState tests
                // against 2; for example, arg2 0x0102 gives isVideoOff 2 and type 1.
                int isVideoOff = msg.arg2 & 0xff;
                int type = msg.arg2 >> 8 & 0xff;

                handleRemoteVideoState(userId, isVideoOff);
                break;
            case 1:
                invalidateCurrentPage();
                break;

            case 211:
                // Applies only to local users who are neither speaker nor chair, and only when
                // arg1 is the local id; arg2 2 grants input (shown only if this page is selected),
                // and any other value hides the toolbox and shows a toast.
                if (!(isSpeakerUser(localUserId)) && !(RoomUserInfo.native_isChairUser(localUserId))) {
                    if (msg.arg1 == localUserId) {
                        if (msg.arg2 == 2) {
                            if(selected) {
                                activateWbInput();
                            }
                        } else {
                            deactivateWbInput();
                            showToast(getString(R.string.EZ00175));
                        }
                        updateMarkVisibility2();
                    }
                }
                break;
            case 270:
                // Dismisses the video float if it is showing the user named in arg1.
                if (msg.arg1 == activity.getToolbar().getUserId()) {
                    activity.getToolbar().dismiss();
                }
                break;
            case 2010:        //WB ADD;
                final int nWBID = msg.arg1;
                final int nWbDocType = msg.arg2;
                String sWBName = (String) msg.obj;
                // A board sent with no name gets a fallback string resource, so the maps and the
                // spinner never hold a null label.
                if(sWBName == null) {
                    sWBName = activity.getResources().getString(R.string.EZ00171);
                }
                LogUtil.logDebug(CLASSNAME, "addWBFromSrv AddWB:ID:" + nWBID + "DocType:" + nWbDocType + "Name:" + sWBName);
                addWBFromServer(nWBID, sWBName);
                updateWbTitle(nWBID);
                break;

            case 221:
                // arg1 2 marks the button as selected; any other value clears it.
                markButton.setSelected(msg.arg1 == 2);
                break;
            case 2011:
                final int nWBID2 = msg.arg1;
                LogUtil.logDebug(CLASSNAME, "closeWBFromSvr WB:ID:" + nWBID2);
                closeWBFromServer(nWBID2);
                break;

            case 2012:
                int nSelectWBID = msg.arg1;
                // Repeats of the active id are ignored; onCreateView also sets activeWbId, so a
                // board selected there is not rebuilt by a matching 2012.
                if(activeWbId != nSelectWBID) {
                    activeWbId = nSelectWBID;
                    selectWB2(nSelectWBID);
                    updateWbTitle(nSelectWBID);
                }
                break;

            case 2015:
                invalidateCurrentPage();
                break;
            case 2021:
                LogUtil.logDebug("2222", "FSMC_WB_MSG_WBEDITNOTIFY : "+msg.arg1);
                if (msg.arg1 == 1) {
                    editNotifyCount++;
                    // Counts 1 to 5 do nothing; the sixth notification posts the pager switch to
                    // the UI thread and resets the count to 0.
                    if (editNotifyCount > 5 && getView() != null) {
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                containerFragment.viewPager.setCurrentItem(1);
                            }
                        });
                        editNotifyCount = 0;
                    }
                }
                break;
        }

        return false;
    }

    /**
     * The title is visible only when the local user is the chair and not the speaker; it reads
     * cachedParams under the key of the id, for example "7" for id 7, and falls back to a default
     * string when the entry is missing or empty.
     */
    private void updateWbTitle(int id) {
        if ((UserManager.native_getChiarUserId() == localUserId) && !isSpeakerUser(localUserId)){
            selectNameView.setVisibility(View.VISIBLE);

            String key = String.valueOf(id);
            if (MeetingHomeActivity.cachedParams.get(key) != null&& !TextUtils.isEmpty(MeetingHomeActivity.cachedParams.get(key))){
                selectNameView.setText(MeetingHomeActivity.cachedParams.get(key));
            }else {
                selectNameView.setText(getString(R.string.EZ00171));
            }
        }else {
            selectNameView.setVisibility(View.GONE);
        }
    }

    private void updateMarkVisibility() {
        // The mark toggle is visible to the speaker and the chair; INVISIBLE keeps its layout
        // space for everyone else.
        if (isSpeakerUser(localUserId) || RoomUserInfo.native_isChairUser(localUserId)) {
            markButton.setVisibility(View.VISIBLE);
        }else {
            markButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void onShown() {
        selected = true;
        LogUtil.logDebug(CLASSNAME, "WhiteBoardFragment onPageSelected");
        if(pageSelectRunnable == null) {
            pageSelectRunnable = new Runnable() {
                @Override
                public void run() {
                    if(getView() != null) {
                        if (isLive ) {
                            handler.postDelayed(showVideoRunnable, 500);
                        }
                        if(activity != null && activity.getWindow().getDecorView() != null
                                && activity.getWindow().getDecorView().getWindowToken() != null ) {
                            activateWbInput();
                        }
                    }
                }
            };
        }
        handler.postDelayed(pageSelectRunnable, 500);
        showOverlay( shareLayout );
    }

    /**
     * Removing pageSelectRunnable keeps a quick show-then-hide from activating input after the
     * page has left.
     */
    @Override
    public void onHidden() {
        LogUtil.logDebug(CLASSNAME, "WhiteBoardFragment" + "onPageLeaved " + (activity != null));
        selected = false;
        if (activity != null) {
            stopRemoteVideo();
            deactivateWbInput();
        }
        if(pageSelectRunnable != null) {
            handler.removeCallbacks(pageSelectRunnable);
        }
        hideOverlay( shareLayout );
    }

    @Override
    public boolean isKeyConsumed(int key) {
        boolean consumed = isMainSpeaker(UserManager.native_getLocalUserId());

        if(consumed){
            if (key == 2) {
                showRemoteVideo();
            }else if(activity != null && activity.getToolbar() != null){
                activity.getToolbar().dismiss();
            }

        }else{
            if (key == 0) {
                hideOverlay( shareLayout );
            }else if(key == 2) {
                showOverlay( shareLayout );
            }
        }
        return consumed;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The name comes from pendingParams and is formatted into the message, so an id missing from
     * the map yields null. Only the positive button closes the board.
     */
    public void showCloseWbDialog(final long wbId) {
        LogUtil.logDebug(CLASSNAME,"--showCloseSelectedWbDialog()--- WBsize :" + WhiteBoardImpl.native_getWBCount() );
        String wbName = MeetingHomeActivity.pendingParams.get(String.valueOf(wbId));
        AlertDialog.Builder hintDialog = new AlertDialog.Builder (activity);
        hintDialog.setMessage (activity.getResources ().getString (R.string.EZ00172, wbName));
        hintDialog.setPositiveButton (R.string.EZ00040, new DialogInterface.OnClickListener () {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeWbLocally(wbId);
                dialog.dismiss ();
            }
        });
        hintDialog.setNegativeButton (R.string.EZ00041, new DialogInterface.OnClickListener () {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss ();
            }
        });
        hintDialog.create ().show ();
    }

    /**
     * Removes the board from the map and the spinner at once, then calls native close on a new
     * thread so the UI thread does not wait for it.
     */
    private synchronized void closeWbLocally(final long wbId) {
        LogUtil.logDebug(CLASSNAME,"---- closeWBFromLocal wbId = "+wbId+",WBsize : " + WhiteBoardImpl.native_getWBCount());
        MeetingHomeActivity.pendingParams.remove(String.valueOf(wbId));
        wbSpinner.removeItem(String.valueOf(wbId));
        new Thread(new Runnable() {
            @Override
            public void run() {
                WhiteBoardImpl.native_wbCloseWB(wbId);
            }
        }).start();
    }

    /**
     * No-op without a view. Enabling stops panning and gives each page the TEXT tool in the
     * current color; disabling restores panning and the NONE tool.
     */
    public void setTextMode(boolean enable) {
        if (wbView == null) {
            return;
        }
        CWBView wbContentView = wbView;
        if (enable) {
            wbContentView.setMoveAble(false, wbContentView);
            for (int i=0; i<wbContentView.getChildCount(); i++) {
                CWBPage wbImageView = (CWBPage)((RelativeLayout)wbContentView.getChildAt(i)).getChildAt(0);
                wbImageView.setPenColor(getResources().getColor(activity.getFloatingView().getSelectedColor()));
                wbImageView.setnToolIndex(ToolType.TEXT);
            }
        }
        else {
            wbContentView.setMoveAble(true, wbContentView);
            for (int i=0; i<wbContentView.getChildCount(); i++) {
                CWBPage wbImageView = (CWBPage)((RelativeLayout)wbContentView.getChildAt(i)).getChildAt(0);
                wbImageView.setPenColor(getResources().getColor(activity.getFloatingView().getSelectedColor()));
                wbImageView.setnToolIndex(ToolType.NONE);
            }
        }
    }

    /**
     * Same pattern as setTextMode, using the SHAPE tool.
     */
    public void setShapeMode(boolean enable) {
        if (wbView == null) {
            return;
        }
        CWBView wbContentView = wbView;
        if (enable) {
            wbContentView.setMoveAble(false, wbContentView);
            for (int i=0; i<wbContentView.getChildCount(); i++) {
                CWBPage wbImageView = (CWBPage)((RelativeLayout)wbContentView.getChildAt(i)).getChildAt(0);
                wbImageView.setPenColor(getResources().getColor(activity.getFloatingView().getSelectedColor()));
                wbImageView.setnToolIndex(ToolType.SHAPE);
            }
        }
        else {
            wbContentView.setMoveAble(true, wbContentView);
            for (int i=0; i<wbContentView.getChildCount(); i++) {
                CWBPage wbImageView = (CWBPage)((RelativeLayout)wbContentView.getChildAt(i)).getChildAt(0);
                wbImageView.setPenColor(getResources().getColor(activity.getFloatingView().getSelectedColor()));
                wbImageView.setnToolIndex(ToolType.NONE);
            }
        }
    }

    /**
     * Same pattern without setting a pen color, since the eraser needs none.
     */
    public void setEraserMode(boolean enable) {
        if (wbView == null) {
            return;
        }
        CWBView wbContentView = wbView;
        if (enable) {
            wbContentView.setMoveAble(false, wbContentView);
            for (int i=0; i<wbContentView.getChildCount(); i++) {
                CWBPage wbImageView = (CWBPage)((RelativeLayout)wbContentView.getChildAt(i)).getChildAt(0);
                wbImageView.setnToolIndex(ToolType.ERASER);
            }

        }
        else {
            wbContentView.setMoveAble(true, wbContentView);
            for (int i=0; i<wbContentView.getChildCount(); i++) {
                CWBPage wbImageView = (CWBPage)((RelativeLayout)wbContentView.getChildAt(i)).getChildAt(0);
                wbImageView.setnToolIndex(ToolType.NONE);
            }
        }
    }

    /**
     * Same pattern using MARK, with the mark text color set to the current selection in both
     * branches.
     */
    public void setMarkMode(boolean enable) {
        if (wbView == null) {
            return;
        }
        CWBView wbContentView = wbView;
        if (enable) {
            wbContentView.setMoveAble(false, wbContentView);
            for (int i=0; i<wbContentView.getChildCount(); i++) {
                CWBPage wbImageView = (CWBPage)((RelativeLayout)wbContentView.getChildAt(i)).getChildAt(0);
                wbImageView.setnToolIndex(ToolType.MARK);
                wbImageView.setMarkTextColor(getResources().getColor(activity.getFloatingView().getSelectedColor()));
            }

        }
        else {
            wbContentView.setMoveAble(true, wbContentView);
            for (int i=0; i<wbContentView.getChildCount(); i++) {
                CWBPage wbImageView = (CWBPage)((RelativeLayout)wbContentView.getChildAt(i)).getChildAt(0);
                wbImageView.setnToolIndex(ToolType.NONE);
                wbImageView.setMarkTextColor(getResources().getColor(activity.getFloatingView().getSelectedColor()));
            }
        }
    }


    /**
     * Restores panning and clears the tool on every page; without a view it does nothing.
     */
    public void resetToolMode() {
        if (wbView != null) {
            CWBView wbContentView = wbView;
            wbContentView.setMoveAble(true, wbContentView);
            for (int i=0; i<wbContentView.getChildCount(); i++) {
                CWBPage wbImageView = (CWBPage)((RelativeLayout)wbContentView.getChildAt(i)).getChildAt(0);
                wbImageView.setnToolIndex(ToolType.NONE);
            }
        }
    }

    private void showWbSwitcher() {
    }

    private void hideWbSwitcher() {
    }


    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void handleRemoteVideoState(long userId, int state) {
        // Only the main speaker's state matters: 2 schedules the float 500 ms later, and any other
        // value cancels and dismisses it.
        if (isMainSpeaker(userId)) {
            if(state == 2) {
                handler.postDelayed(showVideoRunnable, 500);
            }else {
                stopRemoteVideo();
            }
        }
    }

    @Override
    public void onUserBoundChanged(long userId, boolean isUnbind) {
        // Acts only while the user's video is on, mapping an unbind to state 0 (stop) and a bind
        // to state 2 (show).
        if (RoomUserInfo.native_getUserVideoState(userId)) {
            handleRemoteVideoState(userId, isUnbind ? 0 : 2);
        }
    }

    @Override
    public void onActiveUserChanged(long userId) {

    }
}
