/*
 * Drives the app's entry screen, which moves between a main panel and a menu panel that hosts one
 * of three fragments: meeting join, webinar join or login. onCreate binds the views, creates the
 * fragments and builds the "more" popup. OnClick then either swaps in a fragment with an enter
 * animation, goes back to the main panel with an exit animation, opens registration, or shows the
 * popup. isMenuShowing and currentFragment are the shared state: each animation runs only when
 * isMenuShowing actually changes, and the background and the bottom-button highlights are derived
 * from currentFragment. onResume acts on launch-intent flags and, unless it is skipped, runs an
 * upgrade check whose callback may show an update dialog.
 */
package com.galratra.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.ActivityStack;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.fragments.BaseFragment;
import com.galratra.android.fragments.LoginFragment;
import com.galratra.android.fragments.MeetingJoinFragment;
import com.galratra.android.fragments.WebinarJoinFragment;
import com.galratra.android.manager.LiveSupportManager;
import com.galratra.android.update.model.ClientVersionResponse;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LaunchHelper;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.TextUtil;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * APP的入口界面
 */
public class SelectActivity extends EZLoginUserBaseActivity {

    /**
     * Bound fields are package-private because the generated binder assigns them directly.
     */
    @BindView(R.id.layout_select_root)
    ViewGroup mSelectRootLayout;

    @BindView(R.id.tv_select_login)
    TextView mMainLoginTv;
    @BindView(R.id.tv_select_join_meeting)
    TextView mMainMeetingJoinTv;
    @BindView(R.id.tv_select_join_webinar)
    TextView mMainWebinarJoinTv;
    @BindView(R.id.select_signup)
    TextView select_signup;
    @BindView(R.id.select_more)
    TextView select_more;

    @BindView(R.id.btn_home)
    ImageButton mHomeBtn;
    @BindView(R.id.btn_login)
    ImageButton mLoginBtn;
    @BindView(R.id.btn_meeting)
    ImageButton mMeetingBtn;
    @BindView(R.id.btn_webinar)
    ImageButton mWebinarBtn;

    @BindView(R.id.layout_main_bg)
    ViewGroup mMainBgLayout;
    @BindView(R.id.layout_main)
    ViewGroup mMainLayout;
    @BindView(R.id.layout_main_opt)
    ViewGroup mMainOptLayout;

    @BindView(R.id.layout_menu)
    ViewGroup mMenuLayout;
    @BindView(R.id.layout_menu_fragment_container)
    ViewGroup mMenuFragmentContainerLayout;
    @BindView(R.id.layout_menu_opt)
    ViewGroup mMenuOptLayout;
    @BindView(R.id.layout_menu_bg)
    ViewGroup mMenuBgLayout;

    /**
     * True until the first upgrade response with a zero code in this activity instance. That
     * response shows the dialog unconditionally; later ones show it only when an upgrade is
     * flagged.
     */
    private boolean isFirstLaunch = true;

    /**
     * Set true by startEnterAnimation and false by startExitAnimation. Each method animates only
     * if this flag shows the other panel was active.
     */
    private boolean isMenuShowing;

    private FragmentManager fragmentManager;

    /**
     * Null while the main panel is showing. It is compared by identity against the three fragment
     * fields below.
     */
    private BaseFragment currentFragment;
    private BaseFragment webinarJoinFragment;
    private BaseFragment loginFragment;
    private BaseFragment meetingJoinFragment;

    /**
     * Built once in updateTimeZone and reused. stopRefresh shows it, and updateNetworkStatus
     * dismisses it.
     */
    protected PopupWindow morePopupWindow;

    /**
     * The three bottom buttons whose selected state selectStatusIcons clears.
     */
    private List<View> selectableViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace mark is recorded before super.onCreate, so the recorded time includes the base
        // activity's work.
        AppStartTrace.setLauncherActivityOnCreateTime(
                "com.galratra.android.activities.SelectActivity");

        super.onCreate(savedInstanceState);

        // On Lollipop and later, non-T2 devices lay the content out behind a transparent status
        // bar: the translucent flags are cleared, a stable fullscreen layout is requested, and the
        // status bar colour is made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!DeviceUtils.isT2Device()) {
                Window w = getWindow();
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager
                        .LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                w.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                w.addFlags(Integer.MIN_VALUE);
                w.setStatusBarColor(Color.TRANSPARENT);
            }
        }

        setContentView(R.layout.activity_select_operation);

        // Binding must follow setContentView, because the views are looked up in the content that
        // call inflates.
        ButterKnife.bind(this);

        if (DeviceUtils.isT2Device()) {
            setStatusTextColor(getResources().getColor(R.color.whitetxt));
        }

        // Must run after binding: initFragments stores the bound buttons in selectableViews, and
        // startRefresh uses mMainLayout.
        initFragments();

        startRefresh();
    }


    /**
     * 初始化界面以及"更多"弹出菜单
     */
    private void startRefresh() {
        // Starts on the main panel. The menu is INVISIBLE rather than GONE, so its option views
        // are still laid out and have screen positions when the enter animation reads them.
        mMainLayout.setVisibility(View.VISIBLE);
        mMenuLayout.setVisibility(View.INVISIBLE);
        updateTimeZone();
    }

    @OnClick({R.id.layout_meeting_join, R.id.layout_webinar_join, R.id.layout_login, R.id
            .btn_meeting, R.id.btn_webinar, R.id.btn_login, R.id.select_signup, R.id.select_more,
                     R.id.btn_home})
    public void OnClick(View view) {
        // The six panel and bottom-button ids all go through getSignalIcon. Any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.layout_meeting_join:
            case R.id.layout_webinar_join:
            case R.id.layout_login:
            case R.id.btn_meeting:
            case R.id.btn_webinar:
            case R.id.btn_login:
                getSignalIcon(view.getId());
                break;
            case R.id.select_signup:
                if (DeviceUtils.isT2Device()) {
                    AppUtils.startActivityWithTransition(this,T2RegisterActivity.class);
                } else {
                    AppUtils.startActivityWithTransition(this,RegisterActivity.class);
                }
                //登录界面注册按钮跳转至注册页面
                break;
            // stopRefresh opens the "more" popup above this view.
            case R.id.select_more:
                stopRefresh();
                break;
            case R.id.btn_home:
                returnToMain();
                break;
            default:
                break;
        }
    }

    private void stopRefresh() {
        // Does nothing if the popup was never built or is already open, so repeated taps do not
        // show it twice.
        if (null != morePopupWindow && !morePopupWindow.isShowing()) {
            // 第一次调用时measured width可能为0，需要先measure
            if (morePopupWindow.getContentView().getMeasuredWidth() == 0) {
                // Measuring with UNSPECIFIED specs gives the content its natural size, which the
                // offsets below need.
                morePopupWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View
                        .MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View
                        .MeasureSpec.UNSPECIFIED));
            }
            int[] location = new int[2];
            select_more.getLocationOnScreen(location);
            // Right-aligns the popup with select_more. For example, a button at x=900 that is 120
            // wide, with a popup 300 wide, gives x=720, so the popup spans 720 to 1020, the same
            // right edge as the button.
            final int x = location[0] - morePopupWindow.getContentView().getMeasuredWidth() +
                    select_more.getMeasuredWidth();
            // Puts the popup's bottom on the button's top. A button top at 1700 with a popup 400
            // high gives y=1300.
            final int y = location[1] - morePopupWindow.getContentView().getMeasuredHeight();
            // Anchored to the decor view with TOP|START gravity, so x and y are measured from the
            // window's top-left corner.
            morePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity
                    .TOP | Gravity.START, x, y);
            LogUtil.logDebug("SelectActivity", String.format(Locale.getDefault(), "11111 onClick: %d, %d, " +
                            "%d, " + "%d", select_more.getLeft(), select_more.getTop(),
                    morePopupWindow.getContentView().getMeasuredHeight(),
                    morePopupWindow.getContentView().getMeasuredWidth()));
        }
    }

    private void updateNetworkStatus() {
        // Dismisses the popup only if it is showing. Menu-item clicks and onDestroy both call
        // this.
        if (null != morePopupWindow && morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
    }


    /**
     * 刷新选中底部按钮
     */
    private void loadStatusIcons() {

        // Exactly one of the three buttons ends up selected. Any fragment other than login or
        // meeting join, including null, highlights the webinar button.
        if (currentFragment == loginFragment) {

            mLoginBtn.setSelected(true);
            mWebinarBtn.setSelected(false);
            mMeetingBtn.setSelected(false);

        } else if (currentFragment == meetingJoinFragment) {

            mLoginBtn.setSelected(false);
            mWebinarBtn.setSelected(false);
            mMeetingBtn.setSelected(true);

        } else {

            mLoginBtn.setSelected(false);
            mWebinarBtn.setSelected(true);
            mMeetingBtn.setSelected(false);
        }

    }

    private void selectStatusIcons() {
        // Null entries are skipped. After this loop none of the three bottom buttons is selected.
        for (View view : selectableViews) {
            if (view != null) {
                view.setSelected(false);
            }
        }
    }


    private void handleLaunchIntent(Intent intent) {

        LogUtil.logDebug("SelectActivity", intent.getBooleanExtra("showA2List"
                , false) + " 11111 " + intent.getBooleanExtra("addA2List", false));

        // showA2List is checked first, so if both flags are set only the device list opens.
        if (intent.getBooleanExtra("showA2List"
                , false)) {
            // The flag is reset after use because onResume reads getIntent() again on every
            // resume. Without the reset, the same screen would reopen each time.
            intent.putExtra("showA2List", false);
            AppUtils.startActivityWithTransition(this, DeviceListNewActivity.class);
        } else if (intent.getBooleanExtra("addA2List", false)) {
            intent.putExtra("addA2List", false);
            AppUtils.startActivityWithTransition(this, DeviceAddActivity.class);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.logDebug("SelectActivity", "onNewIntent");
        handleLaunchIntent(intent);
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(
                "com.galratra.android.activities.SelectActivity");

        super.onResume();
        // The activity registers with ActivityStack on every resume, not just on creation.
        ActivityStack.getInstance().addActivity(this);
        LogUtil.logDebug("SelectActivity", "onResume");
        handleLaunchIntent(getIntent());

        // When AppConstants.skipUpgradeCheck is set, no upgrade request is made at all.
        if (!AppConstants.skipUpgradeCheck) {
            // 检测更新
            ((AppEntry) getApplication()).checkAppUpgrade(this, new Handler(new Handler.Callback
                    () {
                @Override
                public boolean handleMessage(Message msg) {
                    // The callback expects msg.obj to be a ClientVersionResponse.
                    ClientVersionResponse response = (ClientVersionResponse) msg.obj;
                    // Only a response whose code parses to 0 is acted on. A code that is not
                    // numeric makes Integer.valueOf throw.
                    if (Integer.valueOf(response.code) == 0) {
                        if (isFirstLaunch) {
                            ((AppEntry) getApplication()).showAppUpdateDialog(SelectActivity.this,
                                    response);
                            isFirstLaunch = false;
                        } else {
                            // After the first dialog, a later response shows the dialog again only
                            // if its upgrade field equals "1".
                            if (response.upgrade.equals("1")) {
                                ((AppEntry) getApplication()).showAppUpdateDialog
                                        (SelectActivity.this,
                                                response);
                            }
                        }
                    }
                    // Returning false lets the Handler's own handleMessage run as well.
                    return false;
                }
            }));
        }

    }


    @Override
    protected void onDestroy() {
        // Dismisses the popup before the activity's window goes away.
        updateNetworkStatus();
        super.onDestroy();
    }


    /**
     * Builds the "more" popup from the T2 or the standard layout and attaches the item listener to
     * its buttons.
     */
    protected void updateTimeZone() {
        //创建一个PopupWindow对象
        View moreView;
        if (DeviceUtils.isT2Device()) {
            moreView = LayoutInflater.from(this).inflate(R.layout.layout_pageselect_more_t2, null);

        } else {
            moreView = LayoutInflater.from(this).inflate(R.layout.layout_pageselect_more, null);
        }
        // The final true makes the popup focusable, so it receives key events while open.
        morePopupWindow = new PopupWindow(moreView, -2, -2, true);

        // A background is set together with outside-touchable, so a touch outside the popup
        // dismisses it.
        morePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置允许在外点击消失
        morePopupWindow.setOutsideTouchable(true);

        // Only Buttons found under this item list get the click listener.
        ViewGroup itemRoot = (ViewGroup) moreView.findViewById(R.id.pageselect_more_itemlist);
        bindMoreItems(itemRoot);
    }


    /**
     * Walks the tree depth-first. Buttons get the listener, groups are searched recursively, and
     * all other views are ignored. A null root, such as an item list that was not found, binds
     * nothing.
     */
    private void bindMoreItems(View root) {
        if (root != null) {
            if (root instanceof Button) {
                bindClickListener(root);
            } else if (root instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) root;
                final int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = group.getChildAt(i);
                    bindMoreItems(child);
                }
            }
        }
    }

    /**
     * Protected so that a subclass can change how popup items receive clicks.
     */
    protected void bindClickListener(View view) {
        view.setOnClickListener(moreItemClickListener);
    }

    protected View.OnClickListener moreItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Items that navigate or open support also close the popup. Switch mode, network
            // settings and unknown ids leave it open.
            boolean needUpdateNetStatus = true;
            switch (view.getId()) {
                case R.id.pageselect_more_video:
                    AppUtils.startActivityWithTransition(SelectActivity.this, PersonalVideoSetActivity.class);
                    break;
                case R.id.pageselect_more_audio:
                    AppUtils.startActivityWithTransition(SelectActivity.this, PersonalAudioSetActivity.class);
                    break;
                case R.id.pageselect_more_devices:
                    AppUtils.startActivityWithTransition(SelectActivity.this, DeviceListNewActivity.class);
                    break;
                case R.id.pageselect_more_feedback:
                    AppUtils.startActivityWithTransition(SelectActivity.this, FeedBackActivity.class);
                    break;
                case R.id.pageselect_more_livesupport:
                    LiveSupportManager.getInstance().showConversations();
                    break;
                case R.id.pageselect_more_helpcenter:
                    LiveSupportManager.getInstance().showHelpCenter();
                    break;
                case R.id.pageselect_more_about:
                    AppUtils.startActivityWithTransition(SelectActivity.this, AboutActivity.class);
                    break;
                case R.id.pageselect_switch_mode:
                    showSwitchModeDialog();
                    needUpdateNetStatus = false;
                    break;
                case R.id.pageselect_set_network:
                    AppUtils.startActivityWithTransition(SelectActivity.this, T2NetworkSettingsActivity.class);
                    needUpdateNetStatus = false;
                    break;
                default:
                    needUpdateNetStatus = false;
                    break;
            }
            if (needUpdateNetStatus) {
                updateNetworkStatus();
            }
        }
    };

    private void initFragments() {
        // Each fragment is created once per activity instance and reused, which is what lets
        // switchFragment and loadStatusIcons compare them by identity.
        webinarJoinFragment = new WebinarJoinFragment();
        loginFragment = new LoginFragment();
        meetingJoinFragment = new MeetingJoinFragment();

        fragmentManager = getSupportFragmentManager();

        selectableViews = new ArrayList<>();
        selectableViews.add(mMeetingBtn);
        selectableViews.add(mWebinarBtn);
        selectableViews.add(mLoginBtn);
    }

    private void getSignalIcon(int viewId) {
        // Each fragment can be reached from both a main-panel layout and a bottom button.
        switch (viewId) {
            case R.id.layout_meeting_join:
            case R.id.btn_meeting:
                switchFragment(meetingJoinFragment);
                break;

            case R.id.layout_webinar_join:
            case R.id.btn_webinar:
                switchFragment(webinarJoinFragment);
                break;

            case R.id.layout_login:
            case R.id.btn_login:
                switchFragment(loginFragment);
                break;
            default:
                break;
        }
    }

    private void switchFragment(BaseFragment newFragment) {
        // Choosing the current fragment again does nothing: no transaction and no animation.
        if (newFragment != currentFragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null && newFragment != null) {
                // replace removes whatever fragment the container held before adding the new one.
                transaction.replace(R.id.layout_menu_fragment_container, newFragment);
                transaction.commit();
                // currentFragment changes only when a transaction was actually committed.
                currentFragment = newFragment;
            }
            // enterMenu must run first: it hides mMainLayout, and updateRootBackground picks a
            // fragment-specific background only when the main layout is not visible.
            enterMenu();
            updateRootBackground();
        }
    }

    private void updateRootBackground() {
        // The meeting-join background is the default, used while the main panel is visible or when
        // no other case matches.
        int bgResId = R.drawable.bg_meeting_join;
        if (mMainLayout.getVisibility() != View.VISIBLE) {
            if (currentFragment == loginFragment) {
                bgResId = R.drawable.bg_sign_in;
            } else if (currentFragment == webinarJoinFragment) {
                bgResId = R.drawable.bg_webinar_join;
            } else if (currentFragment == meetingJoinFragment) {

            }
        }

        mSelectRootLayout.setBackgroundResource(bgResId);
    }

    /**
     * 退出进入menu界面 设置底部按钮的transition动画
     */
    private void startExitAnimation(Animation.AnimationListener pListener) {

        // Animates only when the menu is showing. Otherwise the listener's onAnimationEnd is
        // called directly with null, so the caller's end step still runs.
        if (isMenuShowing) {

            int mainCount = mMainOptLayout.getChildCount();
            int menuCount = mMenuOptLayout.getChildCount();
            // Options are paired by index up to the smaller child count. With 3 main options and 4
            // menu options, 3 pairs animate.
            int countToWork = (mainCount > menuCount) ? menuCount : mainCount;

            // One alpha animation instance is shared by every set built below.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5F, 1F);
            View viewMainOpt;
            View viewMenuOpt;
            for (int i = 0; i < countToWork; i++) {
                viewMenuOpt = mMenuOptLayout.getChildAt(i);
                viewMainOpt = mMainOptLayout.getChildAt(i);
                if (viewMenuOpt != null && viewMainOpt != null) {
                    int[] menuLocations = new int[2];
                    viewMenuOpt.getLocationOnScreen(menuLocations);

                    int[] mainlocations = new int[2];
                    viewMainOpt.getLocationOnScreen(mainlocations);

                    // Each main option starts at its menu counterpart's position and slides back
                    // to its own place. A menu option at (100,1800) and a main option at
                    // (100,1500) give a starting offset of (0,300).
                    TranslateAnimation translationAnimation = new TranslateAnimation(menuLocations
                            [0] - mainlocations[0], 0, menuLocations[1] - mainlocations[1], 0);
                    final int menuOptHeight = viewMenuOpt.getMeasuredHeight();
                    final int mainOptHeight = viewMainOpt.getMeasuredHeight();

                    // The exit scale uses float division: heights 40 and 60 give about 0.67. A zero
                    // main height falls back to a fixed half-height start instead of dividing by
                    // zero.
                    ScaleAnimation scaleAnimation;
                    if (mainOptHeight == 0) {
                        scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.5f, 1.0f);
                    } else {
                        scaleAnimation = new ScaleAnimation(1.0f, 1.0f, (float) menuOptHeight /
                                mainOptHeight, 1.0f);
                    }
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    animationSet.setDuration(250);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(translationAnimation);
                    viewMainOpt.setAnimation(animationSet);
                    viewMainOpt.startAnimation(animationSet);
                }
            }

            // The main layout slides in from 100 px to the left while fading up from half opacity.
            TranslateAnimation animation = new TranslateAnimation(-100, 0, 0, 0);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animationSet.setDuration(250);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(animation);
            mMainLayout.setAnimation(animationSet);
            mMainLayout.startAnimation(animationSet);

            final int bgWidth = mMainBgLayout.getMeasuredWidth();

            // The main background slides left by its own measured width. This set carries the
            // caller's listener, so the end callback fires once the background has moved off.
            TranslateAnimation txAnimation = new TranslateAnimation(0, -bgWidth, 0, 0);
            txAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

            AnimationSet animationSetTx = new AnimationSet(true);
            animationSetTx.setInterpolator(new AccelerateDecelerateInterpolator());
            animationSetTx.setDuration(250);
            animationSetTx.setAnimationListener(pListener);
            animationSetTx.addAnimation(alphaAnimation);
            animationSetTx.addAnimation(txAnimation);

            mMainBgLayout.setAnimation(animationSetTx);
            mMainBgLayout.startAnimation(animationSetTx);
        } else {
            pListener.onAnimationEnd(null);
        }

        // Cleared whether or not an animation ran.
        isMenuShowing = false;
    }

    private void startEnterAnimation(Animation.AnimationListener pListener) {

        // Mirror of the exit path: runs only when the menu is not already showing, and otherwise
        // completes the listener at once.
        if (!isMenuShowing) {

            int mainCount = mMainOptLayout.getChildCount();
            int menuCount = mMenuOptLayout.getChildCount();
            int countToWork = (mainCount > menuCount) ? menuCount : mainCount;

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5F, 1.0f);

            View viewMainOpt;
            View viewMenuOpt;
            for (int i = 0; i < countToWork; i++) {
                viewMainOpt = mMainOptLayout.getChildAt(i);
                viewMenuOpt = mMenuOptLayout.getChildAt(i);
                if (viewMainOpt != null && viewMenuOpt != null) {
                    int[] menuLocations = new int[2];
                    viewMainOpt.getLocationOnScreen(menuLocations);
                    int paddingLeft = viewMainOpt.getPaddingLeft();

                    int[] mainlocations = new int[2];
                    viewMenuOpt.getLocationOnScreen(mainlocations);

                    // Each menu option starts at its main counterpart's position, shifted right by
                    // that main option's left padding, and slides to its own place.
                    TranslateAnimation animation = new TranslateAnimation(menuLocations[0] + paddingLeft -
                            mainlocations[0], 0, menuLocations[1] - mainlocations[1], 0);

                    final int menuOptHeight = viewMainOpt.getMeasuredHeight();
                    final int mainOptHeight = viewMenuOpt.getMeasuredHeight();

                    // The ratio uses float division, so 40/60 gives about 0.67. A menu option whose
                    // measured height is still 0 starts unscaled.
                    ScaleAnimation animation2 = new ScaleAnimation(1.0f, 1.0f, mainOptHeight == 0
                            ? 1.0f : (float) menuOptHeight / mainOptHeight, 1.0f);

                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.setDuration(250);
                    animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.addAnimation(animation2);
                    animationSet.addAnimation(animation);
                    viewMenuOpt.setAnimation(animationSet);
                    viewMenuOpt.startAnimation(animationSet);
                }
            }

            // The fragment container slides in from 100 px to the right.
            TranslateAnimation animation = new TranslateAnimation(100, 0, 0, 0);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setDuration(250);
            animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(animation);
            mMenuFragmentContainerLayout.setAnimation(animationSet);
            mMenuFragmentContainerLayout.startAnimation(animationSet);

            final int bgWidth = mMenuBgLayout.getMeasuredWidth();

            // The menu background slides in from its own width to the left. Its set carries the
            // caller's listener.
            TranslateAnimation txAnimation = new TranslateAnimation(-bgWidth, 0, 0, 0);

            AnimationSet animationSetTx = new AnimationSet(true);
            animationSetTx.setDuration(250);
            animationSetTx.setInterpolator(new AccelerateDecelerateInterpolator());
            animationSetTx.setAnimationListener(pListener);
            animationSetTx.addAnimation(alphaAnimation);
            animationSetTx.addAnimation(txAnimation);

            mMenuBgLayout.setAnimation(animationSetTx);
            mMenuBgLayout.startAnimation(animationSetTx);


        } else {
            pListener.onAnimationEnd(null);
        }

        // Set after the branch, so a second call without an exit in between takes the no-animation
        // path.
        isMenuShowing = true;
    }

    /**
     * 回到登录前界面 使用了动画
     */
    private void returnToMain() {

        // Hides the keyboard that a fragment's input may have opened.
        TextUtil.hideKeyboard(mMainBgLayout, this);

        // Visibility is switched before the animation starts, so the main views are visible while
        // they animate in. The background stays visible until the exit animation ends.
        mMainLayout.setVisibility(View.VISIBLE);
        mMenuLayout.setVisibility(View.INVISIBLE);
        mMainBgLayout.setVisibility(View.VISIBLE);

        selectStatusIcons();
        // Clearing currentFragment means that the next panel or button tap switches fragments
        // again, even if it picks the fragment shown before.
        currentFragment = null;
        // With the main layout visible, this always resets to the default background.
        updateRootBackground();

        startExitAnimation(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                LogUtil.logDebug("SelectActivity", "setExitAnimator onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.logDebug("SelectActivity", "setExitAnimator onAnimationEnd");
                // Hides the background only after it has slid away.
                mMainBgLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LogUtil.logDebug("SelectActivity", "setExitAnimator onAnimationRepeat");
            }
        });
    }

    private void enterMenu() {
        // The menu views are made visible first so the enter animation runs on visible views.
        mMainLayout.setVisibility(View.INVISIBLE);
        mMenuLayout.setVisibility(View.VISIBLE);
        mMenuFragmentContainerLayout.setVisibility(View.VISIBLE);
        mMenuOptLayout.setVisibility(View.VISIBLE);

        startEnterAnimation(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                LogUtil.logDebug("SelectActivity", "startEnterAnimator - onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.logDebug("SelectActivity", "startEnterAnimator - onAnimationEnd");
                // Highlights are applied when the animation ends, or at once if the menu was
                // already showing.
                loadStatusIcons();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LogUtil.logDebug("SelectActivity", "startEnterAnimator - onAnimationRepeat");
            }
        });
    }

    private void showSwitchModeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The negative button only closes the dialog. The positive button closes it and then calls
        // LaunchHelper.openMicMode with this activity.
        builder.setMessage(R.string.EZ01168);
        builder.setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LaunchHelper.openMicMode(SelectActivity.this);
            }
        });
        builder.show();
    }

    @Override
    protected void onStart() {
        // As in onCreate and onResume, the start time is marked before calling super.
        AppStartTrace.setLauncherActivityOnStartTime(
                "com.galratra.android.activities.SelectActivity");
        super.onStart();
    }
}
