/*
 * Shows the details of one Webinar and lets the user start it, copy its room URL or open the
 * webinar list. The Webinar comes from saved state or from the launching intent under
 * "webinar_info", and without one the activity finishes before inflating its layout. updateView
 * renders the current webinar into the bound views. refreshWebinar fetches a fresh copy by meeting
 * id on each onResume and after most text notifications from BossNotifyManager, then re-renders
 * it. Tapping start sets login parameters, enters the meeting and loads rooms, and the room
 * callbacks either chain a room picker and a verification dialog or open WebinarHomeAcitivty
 * directly.
 */
package com.galratra.android.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.bean.Webinar;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.BossNotifyManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.WebinarManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.DeviceUtils;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class WebinarDetailActivity extends EZLoginUserBaseActivity implements RoomsCallback,
        SelectRoomsDlgFragment.OnRoomSelectedListener, VerificationDlgFragment.VerificationCallback, IMSocketHelper.TextListener {

    @BindView(R.id.btn_back)
    ImageButton mBackBtn;
    @BindView(R.id.iv_webinar_logo)
    ImageView mLogoIv;
    @BindView(R.id.tv_webinar_title)
    TextView mTitleTv;
    @BindView(R.id.tv_webinar_status)
    TextView mStatusTv;
    @BindView(R.id.tv_webinar_id)
    TextView mIdTv;
    @BindView(R.id.tv_webinar_time)
    TextView mTimeTv;
    @BindView(R.id.tv_webinar_live_participants)
    TextView mLiveParticipantsTv;
    @BindView(R.id.tv_webinar_total_participants)
    TextView mTotalParticipantsTv;
    @BindView(R.id.tv_webinar_start)
    TextView mStartTv;
    @BindView(R.id.tv_webinar_more)
    TextView mMoreTv;
    @BindView(R.id.tv_webinar_copy)
    TextView mCopyTv;
    @BindView(R.id.tv_webinar_type)
    TextView mTypeTv;

    /**
     * The webinar on screen, replaced by each successful refresh and saved for recreation; it is
     * non-null once onCreate passes its check, which updateView, refreshWebinar and the click
     * handlers rely on.
     */
    private Webinar webinar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's onCreate time to Firebase Performance's app-start trace; onStart
        // and onResume do the same for their own times.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.WebinarDetailActivity");
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the intent, so a recreated activity shows the last
        // refreshed webinar rather than the one it was launched with.
        if (savedInstanceState != null) {
            webinar = savedInstanceState.getParcelable("webinar_info");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                webinar = intent.getParcelableExtra("webinar_info");
            }
        }

        // Finishing here skips setContentView, binding and listener registration, and the return
        // keeps updateView from dereferencing a null webinar.
        if (webinar == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_webinar_detail);
        // Binding has to follow setContentView, because the binder looks up every view in the
        // inflated layout and fails on any missing id.
        ButterKnife.bind(this);
        // Registers this activity for text notifications handled in onText; onDestroy removes it
        // again.
        BossNotifyManager.getInstance().addListener(this);

        updateView();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.WebinarDetailActivity");
        super.onResume();
        // Every return to the foreground fetches fresh data, including the first onResume right
        // after onCreate has already rendered once.
        refreshWebinar();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        BossNotifyManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the latest webinar, which onCreate reads back ahead of the intent.
        savedInstanceState.putParcelable("webinar_info", webinar);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Re-renders all bound views from the current webinar. It runs on create and after each
     * successful refresh, so each status branch below sets its own visibilities.
     */
    private void updateView() {
        int status = webinar.getWebinar_room_status();

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();

        // ImageLoader is a process-wide singleton and is configured here only if it is not yet
        // initialised: 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, MD5-hashed cache file
        // names, and last-in-first-out loading so the newest request loads first.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
            config.threadPriority(Thread.NORM_PRIORITY - 2);
            config.denyCacheImageMultipleSizesInMemory();
            config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            config.diskCacheSize(50 * 1024 * 1024);
            config.tasksProcessingOrder(QueueProcessingType.LIFO);

            ImageLoader.getInstance().init(config.build());
        }

        String logoUrl = webinar.getBackgroup_pic_url();
        ImageLoader.getInstance().displayImage(logoUrl, mLogoIv, options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener());

        mTitleTv.setText(webinar.getTopic());
        // Status values 0 to 3 each pick a background, and any other value keeps whatever
        // background the view already had.
        switch (status) {
            case 0:
                mStatusTv.setBackgroundResource(R.drawable.shape_corner2_red);
                break;
            case 1:
                mStatusTv.setBackgroundResource(R.drawable.shape_corner2_darkgrey);
                break;
            case 2:
                mStatusTv.setBackgroundResource(R.drawable.shape_corner2_blue);
                break;
            case 3:
                mStatusTv.setBackgroundResource(R.drawable.shape_corner2_grey);
                break;
        }

        mStatusTv.setText(statusToText(status));
        mTimeTv.setText(DateFormatManager.getInstance().getMediumDateShortTime().format(webinar.getStart_time()));
        mIdTv.setText(getString(R.string.EZ00991) + ":" + webinar.getMeeting_id());
        mLiveParticipantsTv.setText(getString(R.string.EZ01034) + ": " + webinar.getWatching_now());
        mTotalParticipantsTv.setText(getString(R.string.EZ01035) + ": " + webinar.getTotal_views());

        // Status 0 shows start disabled, and status 2 shows it enabled, but both then hide it
        // unless the webinar is live. Status 1 hides start and both counts, and any other status
        // hides start and the live count but shows the total. Example: status 2 with
        // isLiveWebinar() false ends with start GONE and both counts visible.
        switch (status) {
            case 0:
                mStartTv.setVisibility(View.VISIBLE);
                mStartTv.setEnabled(false);
                mStartTv.setVisibility(webinar.isLiveWebinar() ? View.VISIBLE : View.GONE);
                mLiveParticipantsTv.setVisibility(View.VISIBLE);
                mTotalParticipantsTv.setVisibility(View.VISIBLE);
                break;
            case 1:
                mStartTv.setVisibility(View.GONE);
                mLiveParticipantsTv.setVisibility(View.GONE);
                mTotalParticipantsTv.setVisibility(View.GONE);
                break;
            case 2:
                mStartTv.setVisibility(View.VISIBLE);
                mStartTv.setEnabled(true);
                mStartTv.setVisibility(webinar.isLiveWebinar() ? View.VISIBLE : View.GONE);
                mLiveParticipantsTv.setVisibility(View.VISIBLE);
                mTotalParticipantsTv.setVisibility(View.VISIBLE);
                break;
            default:
                mStartTv.setVisibility(View.GONE);
                mLiveParticipantsTv.setVisibility(View.GONE);
                mTotalParticipantsTv.setVisibility(View.VISIBLE);
                break;
        }

        // The copy button's label depends on whether the webinar needs a code.
        if (webinar.isNeedCode()) {
            mCopyTv.setText(R.string.EZ01164);
        } else {
            mCopyTv.setText(R.string.EZ01165);
        }

        mTypeTv.setText(new StringBuilder()
                .append(getResources().getText(R.string.EZ00332))
                .append(": ")
                .append(webinar.isLiveWebinar() ? getResources().getText(R.string.EZ01260) : getResources().getText(R.string.EZ01261))
                .toString());

        // updateView never sets the more link back to visible, so on a pad it stays hidden across
        // refreshes.
        if (DeviceUtils.isPad()) {
            mMoreTv.setVisibility(View.GONE);
        }
    }

    /**
     * Maps statuses 0 to 3 to their strings; any other value falls back to the status 1 string,
     * which is also the initial value.
     */
    private String statusToText(int status) {
        String text = getString(R.string.EZ01037);

        switch (status) {
            case 0:
                text = getString(R.string.EZ01036);
                break;
            case 1:
                text = getString(R.string.EZ01037);
                break;
            case 2:
                text = getString(R.string.EZ00125);
                break;
            case 3:
                text = getString(R.string.EZ00997);
                break;
        }
        return text;
    }

    @OnClick({R.id.btn_back, R.id.tv_webinar_start, R.id.tv_webinar_copy, R.id.tv_webinar_more})
    public void onClick(View v) {
        // One handler serves the four bound clickable views, dispatched by view id.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.tv_webinar_start:
                // Native login parameters are set before entering: the room number is the meeting
                // id, the nickname is the logged-in user's name, and the email is the current
                // login account.
                LoginParam.native_setLoginRoomNumber(webinar.getMeeting_id());
                LoginParam.native_setUserNickName(LoginParam.native_getLoggedUserName());
                LoginParam.native_setUserEmailFromUC(LoginParam.native_getCurrentLoginAccount());

                WebinarManager.getInstance().enterMeeting(webinar);
                // The result of loading rooms arrives in onRoomsLoaded, which decides between the
                // room picker and opening the home screen directly.
                RoomManager.getInstance().loadRoomsDefault(this);
                break;
            case R.id.tv_webinar_copy:
                copyRoomUrl();
                Toast.makeText(this, R.string.EZ00214, Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_webinar_more:
                WebinarManager.getInstance().openWebinarListPage(this);
                break;
        }
    }

    private void copyRoomUrl() {
        ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        // The room URL goes to the clipboard as plain text with no label; the toast below follows
        // it.
        ClipData clipData = ClipData.newPlainText(null, webinar.getWebinar_room_url());
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Starts WebinarHomeAcitivty with an empty webinar password. a2Id is added only when positive,
     * so the -1 passed by the direct paths leaves that extra absent.
     */
    public void openWebinarHome(long a2Id) {
        Intent intent = new Intent(this, WebinarHomeAcitivty.class);
        intent.putExtra("webinar_password", "");
        if (a2Id > 0) {
            intent.putExtra("a2Id", a2Id);
        }
        startActivity(intent);

        // Replaces the default transition with tran_rl_in for the new screen and a fade-out for
        // this one.
        overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
    }

    @Override
    public void onFinished() {
        DeviceUtils.dismissLoadingDialog(this);
    }

    @Override
    public void onRoomsLoaded(List<RoomsDetailRsp> rooms, boolean needShowDailog) {
        // The loading dialog is hidden before either branch runs.
        DeviceUtils.hideLoadingDialog();
        if (needShowDailog) {
            FragmentManager fm = getSupportFragmentManager();
            // Any picker left from an earlier load is dismissed first so only one shows; the
            // lookup tag, trailing space included, must match the one passed to show below.
            Fragment fragment = fm.findFragmentByTag("SelectRoomsDlgFragment ");
            if (fragment != null) {
                DialogFragment df = (DialogFragment) fragment;
                df.dismiss();
            }

            SelectRoomsDlgFragment selectRoomsDlgFragment = SelectRoomsDlgFragment.newInstance(true, this);
            selectRoomsDlgFragment.show(getSupportFragmentManager(), "SelectRoomsDlgFragment ");
        }else {
            // Without a picker, the home screen opens with no a2Id.
            openWebinarHome(-1);
        }
    }

    @Override
    public void startRefresh() {

    }

    @Override
    public void onRoomSelected(RoomsDetailRsp room) {
        // A positive system id opens a verification dialog with that id and this activity as its
        // callback, and onVerified finishes the flow. A zero or negative id skips verification and
        // opens the home screen directly.
        long a2Id = room.getSystemId();
        if(a2Id > 0){
            FragmentManager fm = getSupportFragmentManager();
            // As with the picker, an earlier verification dialog is dismissed so only one is
            // shown, and its tag must match the one used in show.
            Fragment fragment = fm.findFragmentByTag("VerificationDlgFragment ");
            if (fragment != null) {
                DialogFragment df = (DialogFragment) fragment;
                df.dismiss();
            }
            VerificationDlgFragment.newInstance(2, a2Id , this).show(getSupportFragmentManager(), "VerificationDlgFragment ");
        }else {
            openWebinarHome(-1);
        }
    }

    @Override
    public void onVerified(boolean cancelled, long a2Id, String errDesc, A2Base.A2StateType state) {
        // Only the cancelled flag decides the outcome: any non-cancelled result opens the home
        // screen with the returned a2Id.
        if (!cancelled) {
            openWebinarHome(a2Id);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onText(ImUser.IMMsgData data, String notifyCode) {
        // Type 2 notifications carry room info, and a room status of 4 closes this screen. Any
        // other type, or a type 2 whose room info is null or has a different status, triggers a
        // refresh.
        int bossNotifyType = BossNotifyManager.getInstance().parseNotifyCode(notifyCode);
        if(bossNotifyType == 2){
            BossNotifyManager.RoomInfo roomInfo = BossNotifyManager.getInstance().parseRoomInfo(notifyCode);
            if(roomInfo != null && roomInfo.roomStatus == 4L){
                finish();
            }else {
                refreshWebinar();
            }
        }else {
            refreshWebinar();
        }
    }

    private void refreshWebinar(){
        // The fetched webinar is applied only when resultCode is 0, isActive() holds and the entry
        // is non-null, so a failed or empty response leaves the current webinar and views
        // unchanged.
        WebinarManager.getInstance().getWebinarDetail(webinar.getMeeting_id(), new ResultCallback<Webinar>() {
            @Override
            public void onResult(int resultCode, Webinar entry) {
                if(resultCode == 0 && isActive() && entry != null){
                    webinar = entry;
                    updateView();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // Records this activity's onStart time for the same app-start trace as onCreate and
        // onResume.
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.WebinarDetailActivity");
        super.onStart();
    }
}
