/*
 * Launcher screen that first requests any manifest permissions still missing, except a fixed
 * optional set, and then decides where the user goes. A plain launch fades the layout in and,
 * after one second, opens PersonalHomeActivity when the saved auto-login record is complete and
 * the server URL is unchanged, or SelectActivity otherwise. A launch by an ACTION_VIEW intent
 * hands its URI to the WebCallManager singleton, and the parsed cmd value picks a route: meeting
 * home, meeting or webinar join, or the device list or add screens, with a web login first when no
 * one is logged in or a different account is. Several routes read the native app step and treat 6
 * as the main screen being up; there they send an AlertUser broadcast instead of navigating. All
 * delayed work goes through one Handler, whose queue onDestroy clears.
 */
package com.galratra.android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.bean.Webinar;
import com.galratra.android.bean.WebCallManager;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.custom.ActivityStack;
import com.galratra.android.http.bean.UserOldLoginRsp;
import com.galratra.android.manager.PermissionManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.WebinarManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.ErrorCodeUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.utils.TwitterUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Routing state is shared through static AppConstants flags (splashStarted, launchedFromWebCall,
 * webCallLoginDone) and the WebCallManager singleton. Later login callbacks read the parsed URI
 * fields from that singleton again instead of capturing them, so the singleton must keep its
 * values until routing ends.
 */
public class SplashActivity extends BaseActivity
{

    /**
     * Assigned only on the plain-launch path, where it receives the fade-in; it stays null when
     * the splash was opened by a view intent.
     */
    private RelativeLayout rootLayout;
    /**
     * Created with this activity but holds it only weakly. Every delayed Runnable in this class is
     * posted here, so onDestroy can drop all of them with one removeCallbacksAndMessages(null)
     * call.
     */
    private MainHandler handler = new MainHandler(this);


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Collects the requested manifest permissions that are not yet granted, strips the optional
     * ones, and then either requests the rest or goes straight to startRefresh. Routing only ever
     * begins from this method or from its permission callback. When READ_PHONE_STATE is denied,
     * the callback shows a rationale and does not call startRefresh, so the splash stays on
     * screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // Records the launcher onCreate time for the Firebase Performance app start trace. It is
        // called before super.onCreate, in the same way the onStart and onResume hooks below
        // record their times before calling super.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.SplashActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        try
        {
            // GET_PERMISSIONS fills requestedPermissions with the permissions declared in the
            // manifest. A NameNotFoundException for the app's own package goes to the catch below,
            // which skips the permission step entirely.
            PackageInfo pack = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] strings = pack.requestedPermissions;
            List<String> permissions = new ArrayList<>();
            // Only permissions that PermissionManager reports as ungranted are collected; granted
            // ones never reach the request.
            for (String permission : strings) {
                if (!PermissionManager.getInstance().isPermissionGranted(this, permission)) {
                    permissions.add(permission);
                }
            }

            // When every declared permission is already granted, no dialog is shown and routing
            // starts at once.
            if (!permissions.isEmpty()) {
                // Optional permissions. The removeAll call below strips them from the request, so
                // a device where only, say, CAMERA and READ_CONTACTS are missing goes straight to
                // startRefresh without any prompt.
                List<String> recordPermission = new ArrayList<>();
                recordPermission.add(Manifest.permission.RECORD_AUDIO);
                recordPermission.add(Manifest.permission.READ_CALENDAR);
                recordPermission.add(Manifest.permission.WRITE_CALENDAR);
                recordPermission.add(Manifest.permission.CAMERA);
                recordPermission.add(Manifest.permission.READ_CONTACTS);
                recordPermission.add(Manifest.permission.GET_ACCOUNTS);
                recordPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                recordPermission.add(Manifest.permission.ACCESS_WIFI_STATE);
                // This listener is registered only when a request is actually made. It removes
                // itself after the first multi-permission result, so a later permission request
                // through the shared PermissionManager does not run the splash routing a second
                // time.
                PermissionManager.PermissionCallback callbackPermission = new PermissionManager.PermissionCallback()
                {
                    // Results for a single permission are ignored; routing waits for the combined
                    // result below.
                    @Override
                    public void onPermissionResult(String permission, int result)
                    {
                    }

                    @Override
                    public void onPermissionsResult(final String[] permissions, final int[] grantResults)
                    {
                        // i is declared outside the loop so the check after the loop can tell
                        // whether it ran to the end. The break leaves i below permissions.length
                        // only when READ_PHONE_STATE was denied.
                        int i = 0;
                        for (i = 0; i < permissions.length; i++) {
                            if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                    // Shows the rationale with the application context and four
                                    // string resources. Routing does not continue from this
                                    // branch.
                                    PermissionManager.getInstance().showPermissionRationale(
                                            getApplication(),
                                            getString(R.string.EZ01133),
                                            getString(R.string.EZ01134),
                                            getString(R.string.EZ00040),
                                            getString(R.string.EZ00041));
                                    break;
                                }
                            }
                        }
                        // Only READ_PHONE_STATE blocks routing; any other denial still lets i
                        // reach the length. For example, with results for READ_PHONE_STATE
                        // (granted) and a second permission (denied), i ends at 2, which equals
                        // the length, and startRefresh runs.
                        if (i == permissions.length) {
                            startRefresh();
                        }
                        // this is the anonymous callback, not the activity, so only this listener
                        // is unregistered.
                        PermissionManager.getInstance().removeListener(this);
                    }
                };
                // permissions in this list are not required to get past the splash screen
                permissions.removeAll(recordPermission);
                // Checked again after the optional permissions are removed. If only optional ones
                // were missing, the list is now empty and the user sees no dialog.
                if (!permissions.isEmpty()) {
                    // The listener is added before requestPermissions, so no result can arrive
                    // before it is registered.
                    PermissionManager.getInstance().addListener(callbackPermission);
                    String[] requestPermissionItem = new String[permissions.size()];
                    permissions.toArray(requestPermissionItem);
                    PermissionManager.getInstance().requestPermissions(this, requestPermissionItem);
                } else {
                    startRefresh();
                }
            } else {
                startRefresh();
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The package lookup failed, so no permissions are checked and routing continues as if
            // all of them were granted.
            e.printStackTrace();
            startRefresh();
        }

    }

    /**
     * Routing entry, reached once permissions are settled. A re-fronted task with no view URI just
     * closes. A plain launch goes to startNextActivity. A view URI is parsed and dispatched on
     * cmd: 2 goes to routeAppStepMain, 1 to the meeting or webinar join, 3 to routeByAppStep, and
     * 5 and 6 to the device screens. An unparsable URI or an unknown cmd leads to SelectActivity
     * after one second.
     */
    private void startRefresh()
    {
        // Raised before any branch, so it is set even on the paths below that finish at once.
        AppConstants.splashStarted = true;

        // FLAG_ACTIVITY_BROUGHT_TO_FRONT marks an existing task that was moved forward rather than
        // newly started. In that case a view URI is still routed normally, and only a launch
        // without one ends here.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            LogUtil.logDebug("SplashActivity ",
                    "SplashActivity FLAG_ACTIVITY_BROUGHT_TO_FRONT = true ,"
                            + toString() + ",getFlags = " + getIntent().getFlags());

            if (getViewUri(getIntent()) == null)
            {
                finish();
                return;
            }
        }
        else
        {
            LogUtil.logDebug("SplashActivity ",
                    "SplashActivity FLAG_ACTIVITY_BROUGHT_TO_FRONT = false ,"
                            + toString() + ",getFlags = " + getIntent().getFlags());
        }


        // getViewUri returns data only for ACTION_VIEW intents, so an ordinary launcher tap yields
        // null here.
        Uri webUri = getViewUri(getIntent());

        /**
         * 非webcall
         */
        if (webUri == null)
        {
            AppConstants.launchedFromWebCall = false;
            // Fades the root layout from half to full opacity over 1000 ms, which is the same
            // length as the one-second delay runAutoLoginOrElse waits before routing.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
            alphaAnimation.setDuration(1000);
            rootLayout = (RelativeLayout) findViewById(R.id.rl_splash_root);
            rootLayout.startAnimation(alphaAnimation);

            startNextActivity();
        }
        else
        {
            /**
             * 从webcall唤起
             */
            Boolean dataReady = WebCallManager.getInstance().parseUri(webUri);

            // A URI that parseUri cannot use sends the user to SelectActivity after the same
            // one-second delay as a plain launch.
            if (dataReady == false)
            {
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        getMobileIcon();
                    }
                }, 1000);
            }
            else
            {
                // Set only after the URI parsed and before the network check, so the login
                // callbacks later follow the web-call route instead of opening the personal home
                // screen.
                AppConstants.launchedFromWebCall = true;
                // With no network, the only action is a type 0 alert; the splash is neither
                // finished nor routed any further on this path.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext()))
                {
                    // Every alert in this class is a Bundle with AlertUsertype and
                    // AlertMessageBody, broadcast under action.receiver.galratra.AlertUser; only
                    // the type number and the message resource differ.
                    Bundle bundle = new Bundle();
                    bundle.putInt("AlertUsertype", 0);
                    bundle.putString("AlertMessageBody",
                            getApplicationContext().getResources().getString(R.string.EZ00078));

                    AppUtils.sendBroadcastWithExtras(getApplicationContext(), bundle,
                            "action.receiver.galratra.AlertUser");
                }
                else
                {

                    // All of these values come from the WebCallManager singleton that parseUri has
                    // just filled. Only cmd chooses the branch; the other values are handed to the
                    // route it selects.
                    int cmd = WebCallManager.getInstance().getCmd();
                    int type = WebCallManager.getInstance().getType();
                    String account = WebCallManager.getInstance().getAccount();
                    String password = WebCallManager.getInstance().getAccountPwd();
                    String roomNumber = WebCallManager.getInstance().getRoomNum();
                    String nickName = WebCallManager.getInstance().getNickname();

                    if (cmd == 2)
                    {
                        routeAppStepMain(account, password);
                    }
                    else if (cmd == 1)
                    {
                        // For cmd 1, type 2 means a webinar, which also needs first name, last
                        // name, invitation code and email. Any other type joins a meeting using
                        // only the room number and nickname.
                        if (type == 2)
                        {
                            String firstName = WebCallManager.getInstance().getFirstName();
                            String lastName = WebCallManager.getInstance().getLastName();
                            String invitationCode = WebCallManager.getInstance().getInvitationCode();
                            String email = WebCallManager.getInstance().getEmail();
                            routeToWebinar(roomNumber, firstName,lastName, email, invitationCode);
                        }
                        else
                        {
                            routeToMeeting(roomNumber, nickName);
                        }
                    }
                    else if (cmd == 3)
                    {
                        routeByAppStep(account, password, roomNumber);
                    }
                    else if (cmd == 5)
                    {
                        processListOnionFromWeb();
                    }
                    else if (cmd == 6)
                    {
                        processAddOnionFromWeb();
                    }
                    else
                    {
                        // Any cmd value other than 1, 2, 3, 5 or 6 falls back to SelectActivity
                        // after one second.
                        handler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                getMobileIcon();
                            }
                        }, 1000);
                    }
                }

            }
        }

    }

    /**
     * Plain-launch continuation. It only delegates to loadStatusIcons, which chooses between the
     * personal home screen and SelectActivity.
     */
    protected void startNextActivity()
    {
        loadStatusIcons();
    }

    /**
     * A new intent delivered to a running splash is only logged. It is not passed to setIntent or
     * routed, so getIntent keeps returning the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        LogUtil.logDebug("SplashActivity ", "onNewIntent");
    }

    /**
     * Handles cmd 6. At app step 6 the splash simply closes. Otherwise both runnables open
     * DeviceAddActivity and finish, so the saved-login check only decides which runnable runs, not
     * where the user ends up; either one fires after one second.
     */
    private void processAddOnionFromWeb()
    {
        LogUtil.logDebug("SplashActivity ", "processAddOnionFromWeb");
        if (ConfDataContainer.getInstance().native_getAppStep() == 6)
        {
            finish();
        }
        else
        {
            runAutoLoginOrElse(new Runnable()
            {
                @Override
                public void run()
                {
                    AppUtils.startActivityWithTransition(SplashActivity.this, DeviceAddActivity.class);
                    finish();
                }
            }, new Runnable()
            {
                @Override
                public void run()
                {
                    AppUtils.startActivityWithTransition(SplashActivity.this, DeviceAddActivity.class);
                    finish();
                }
            });
        }
    }

    /**
     * Handles cmd 5. It follows the same pattern as processAddOnionFromWeb, but opens
     * DeviceListNewActivity: app step 6 closes the splash, and any other step opens the list after
     * one second whether or not auto-login applies.
     */
    private void processListOnionFromWeb()
    {
        LogUtil.logDebug("SplashActivity ", "processListOnionFromWeb");
        if (ConfDataContainer.getInstance().native_getAppStep() == 6)
        {
            finish();
        }
        else
        {
            runAutoLoginOrElse(new Runnable()
            {
                @Override
                public void run()
                {
                    AppUtils.startActivityWithTransition(SplashActivity.this, DeviceListNewActivity.class);
                    finish();
                }
            }, new Runnable()
            {
                @Override
                public void run()
                {
                    AppUtils.startActivityWithTransition(SplashActivity.this, DeviceListNewActivity.class);
                    finish();
                }
            });
        }
    }

    /**
     * Handles cmd 3. At app step 6 it finishes the splash and then either relaunches the task
     * through a launcher intent, when the room matches the current meeting, or sends an alert:
     * type 3 for a well-formed room number and type 0 otherwise. At any other step it goes through
     * routeLoggedIn.
     */
    private void routeByAppStep(String account, String password, String roomNumber)
    {
        if (ConfDataContainer.getInstance().native_getAppStep() == 6)
        {
            // finish only schedules the close. The relaunch or the broadcast below still runs from
            // this instance.
            finish();
            // The comparison is on text: the current meeting's numeric room number is turned into
            // a string. A URI value with a leading zero, such as 01234567, therefore never matches
            // the room 1234567.
            if (roomNumber.equals(
                    String.valueOf(MeetingManager.getInstance().getCurrentMeeting().getRoomNumber())))
            {
                // A MAIN/LAUNCHER intent with NEW_TASK and RESET_TASK_IF_NEEDED aimed at this
                // class. Because it carries no ACTION_VIEW, getViewUri returns null for it, and it
                // is never treated as another web call.
                Intent showMeeting = new Intent(Intent.ACTION_MAIN);
                showMeeting.addCategory(Intent.CATEGORY_LAUNCHER);
                showMeeting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                showMeeting.setClass(getApplicationContext(), SplashActivity.class);
                startActivity(showMeeting);
            }
            else if (isValidRoomNumber(roomNumber))
            {
                Bundle bundle = new Bundle();
                bundle.putInt("AlertUsertype", 3);
                bundle.putString("AlertMessageBody",
                        getApplicationContext().getResources().getString(R.string.EZ00027));

                AppUtils.sendBroadcastWithExtras(getApplicationContext(), bundle,
                        "action.receiver.galratra.AlertUser");
            }
            else
            {
                Bundle bundle = new Bundle();
                bundle.putInt("AlertUsertype", 0);
                bundle.putString("AlertMessageBody",
                        getApplicationContext().getResources().getString(R.string.EZ00025));
                AppUtils.sendBroadcastWithExtras(getApplicationContext(), bundle,
                        "action.receiver.galratra.AlertUser");
            }

        }
        else
        {
            routeLoggedIn(account, password);
        }
    }

    /**
     * Handles cmd 1 for meetings. At app step 6 (logged as AppStep.MAIN) it closes and sends an
     * alert: type 4 for a valid room and type 0 otherwise. At other steps it clears the
     * ActivityStack. A valid room with a nickname is then written to LoginParam and opens
     * MeetingHomeActivity directly, while an empty nickname opens MeetingJoinActivity for the user
     * to complete.
     */
    private void routeToMeeting(String roomNumber, String nickName)
    {
        if (ConfDataContainer.getInstance().native_getAppStep() == 6)
        {
            LogUtil.logDebug("SplashActivity ", "AppStep.MAIN");
            finish();
            if (isValidRoomNumber(roomNumber))
            {
                Bundle bundle = new Bundle();
                bundle.putInt("AlertUsertype", 4);
                bundle.putString("AlertMessageBody",
                        getApplicationContext().getResources().getString(R.string.EZ00027));

                AppUtils.sendBroadcastWithExtras(
                        getApplicationContext(),
                        bundle,
                        "action.receiver.galratra.AlertUser");
            }
            else
            {
                Bundle bundle = new Bundle();
                bundle.putInt("AlertUsertype", 0);
                bundle.putString("AlertMessageBody",
                        getApplicationContext().getResources().getString(R.string.EZ00025));
                AppUtils.sendBroadcastWithExtras(getApplicationContext(), bundle,
                        "action.receiver.galratra.AlertUser");
            }
        }
        else
        {
            LogUtil.logDebug("SplashActivity ", "not AppStep.MAIN");
            ActivityStack.getInstance().finishAllActivities();
            if (isValidRoomNumber(roomNumber))
            {
                if (!TextUtils.isEmpty(nickName))
                {
                    // Long.valueOf cannot throw here, because isValidRoomNumber has already parsed
                    // the same string successfully.
                    LoginParam.native_setLoginRoomNumber(Long.valueOf(roomNumber));
                    LoginParam.native_setUserNickName(nickName);

                    // The email is passed to LoginParam only when the URI carried one; otherwise
                    // the native value is left as it was.
                    if (!TextUtils.isEmpty(WebCallManager.getInstance().getEmail()))
                    {
                        LoginParam.native_setUserEmailFromUC(WebCallManager.getInstance().getEmail());
                    }

                    // The room is selected in MeetingManager before MeetingHomeActivity starts,
                    // because the intent below carries no room extra.
                    MeetingManager.getInstance().setCurrentRoomByNumber(Long.valueOf(roomNumber));
                    Intent intent = new Intent(getApplicationContext(), MeetingHomeActivity.class);
                    startActivity(intent);
                    SplashActivity.this.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                }
                else
                {
                    Intent in = new Intent(getApplicationContext(), MeetingJoinActivity.class);
                    startActivity(in);
                    SplashActivity.this.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                }
            }
            else
            {
                Bundle bundle = new Bundle();
                bundle.putInt("AlertUsertype", 0);
                bundle.putString("AlertMessageBody", getApplicationContext().getResources().getString(R.string.EZ00025));
                AppUtils.sendBroadcastWithExtras(getApplicationContext(), bundle, "action.receiver.galratra.AlertUser");
            }
        }
    }

    /**
     * Handles cmd 1 with type 2. At app step 6 it always sends a type 4 alert and closes, without
     * checking the number. Otherwise it needs room, first name, last name and email all non-empty
     * and a positive numeric webinar id. It then stores the identity in LoginParam and asks
     * WebinarManager to enter the webinar. A missing field or a bad number opens
     * MeetingJoinActivity instead.
     */
    private void routeToWebinar(String roomNumber, String firstname, String lastname, String email, String invistation)
    {
        if (ConfDataContainer.getInstance().native_getAppStep() == 6)
        {
            LogUtil.logDebug("SplashActivity ", "AppStep.MAIN");
            finish();
            Bundle bundle = new Bundle();
            bundle.putInt("AlertUsertype", 4);
            bundle.putString("AlertMessageBody",
                    getApplicationContext().getResources().getString(R.string.EZ00027));

            AppUtils.sendBroadcastWithExtras(
                    getApplicationContext(),
                    bundle,
                    "action.receiver.galratra.AlertUser");
        }
        else
        {
            LogUtil.logDebug("SplashActivity ", "not AppStep.MAIN");
            ActivityStack.getInstance().finishAllActivities();
            if (!TextUtils.isEmpty(roomNumber) && !TextUtils.isEmpty(firstname) && !TextUtils.isEmpty(lastname) && !TextUtils.isEmpty(email))
            {
                // webinarId stays -1 when parsing fails, and the check below also rejects 0 and
                // negative values. For example, both "abc" and "0" end in MeetingJoinActivity.
                long webinarId = -1;
                try {
                    webinarId = Long.valueOf(roomNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logError("SplashActivity ", "webinar number Error");
                }
                if (webinarId > 0) {
                    LoginParam.native_setLoginRoomNumber(webinarId);
                    LoginParam.native_setLoggedUserFirstName(firstname);
                    LoginParam.native_setLoggedUserLastName(lastname);
                    // The nickname is first name, a space, then last name, so first "x" and last
                    // "y" give "x y".
                    LoginParam.native_setUserNickName(firstname + " " + lastname);
                    LoginParam.native_setUserEmailFromUC(email);
                    // Only result 0 counts as entered. On success the invitation code travels as
                    // the webinar_password extra to WebinarHomeAcitivty; on failure
                    // WebinarJoinActivity opens without it.
                    WebinarManager.getInstance().enterWebinarByMeetingId(Long.valueOf(roomNumber), new ResultCallback<Webinar>() {
                        @Override
                        public void onResult(int resultCode, Webinar webinar) {
                            if (resultCode == 0) {
                                Intent intent = new Intent(getApplicationContext(), WebinarHomeAcitivty.class);
                                intent.putExtra("webinar_password", invistation);
                                startActivity(intent);
                                SplashActivity.this.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                            } else {
                                Intent intent = new Intent(getApplication(), WebinarJoinActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    Intent in = new Intent(getApplicationContext(), MeetingJoinActivity.class);
                    startActivity(in);
                    SplashActivity.this.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                }
            }
            else
            {
                Intent in = new Intent(getApplicationContext(), MeetingJoinActivity.class);
                startActivity(in);
                SplashActivity.this.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
            }
        }
    }

    /**
     * Handles cmd 2. At app step 6 it sends a type 2 alert and closes. Otherwise it passes the URI
     * credentials to routeLoggedIn, which either logs in first or opens the meeting home at once.
     */
    private void routeAppStepMain(String account, String password)
    {
        if (ConfDataContainer.getInstance().native_getAppStep() == 6)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("AlertUsertype", 2);
            bundle.putString("AlertMessageBody",
                    getApplicationContext().getResources().getString(R.string.EZ00027));

            AppUtils.sendBroadcastWithExtras(
                    getApplicationContext(),
                    bundle,
                    "action.receiver.galratra.AlertUser");
            finish();
        }
        else
        {
            routeLoggedIn(account, password);
        }
    }

    /**
     * Needs both account and password from the URI; if either is missing it falls back to
     * SelectActivity. With an empty native key code it logs in. With a different logged-in
     * account, compared ignoring case, it logs the old session out and then logs in. With the same
     * account it finishes and routes straight by cmd.
     */
    private void routeLoggedIn(String account, String password)
    {
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password))
        {
            if (TextUtils.isEmpty(LoginParam.native_getKeyCode()))
            {
                // 未登录
                loginAndRoute(account, password);
            }
            else
            {
                if (!account.equalsIgnoreCase(LoginParam.native_getCurrentLoginAccount()))
                {
                    // 更改帐号
                    Intent intent = new Intent();
                    // The order is: a local logout broadcast, then the Twitter sign-out, then the
                    // native session logout, and only then the new login. LocalBroadcastManager
                    // delivers the broadcast only to receivers in this process.
                    intent.setAction("com.galratra.customActionLogout");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                    TwitterUtils.logOutTwitter();
                    ConfDataContainer.getInstance().native_logout();
                    loginAndRoute(account, password);
                }
                else
                {
                    // The same account is already logged in, so no login request is made. The
                    // splash finishes first, and then the screen for the cmd opens directly.
                    finish();
                    if (WebCallManager.getInstance().getCmd() == 2)
                    {
                        // cmd 2 carries no room, so the current room is set to -1, and
                        // START_MEETING false opens the home screen without starting a meeting.
                        MeetingManager.getInstance().setCurrentRoomByNumber(-1);
                        Intent i = new Intent(SplashActivity.this, MeetingHomeActivity.class);
                        // Invite emails are trimmed, and the inviteMsg bundle is attached only for
                        // a non-empty result. The bundle gives empty subject and information,
                        // need_query_user_id true and meeting_source 0.
                        String emails = null;
                        if (null != WebCallManager.getInstance().getInviteEmail()) {
                            emails = WebCallManager.getInstance().getInviteEmail().trim();
                        }
                        if (!StringUtils.isEmpty((CharSequence) emails)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("meeting_send_to_emails",
                                    emails);
                            bundle.putString("meeting_information", "");
                            bundle.putString("meeting_subject", "");
                            bundle.putBoolean("need_query_user_id", true);
                            bundle.putInt("meeting_source", 0);
                            i.putExtra("inviteMsg", bundle);
                        }
                        i.putExtra("START_MEETING", false);
                        startActivity(i);
                    }
                    else if (WebCallManager.getInstance().getCmd() == 3)
                    {
                        String roomNumber = WebCallManager.getInstance().getRoomNum();
                        int type = WebCallManager.getInstance().getType();
                        if (type == 2) {
                            // Webinar rooms (type 2) are entered through WebinarManager, landing
                            // on WebinarHomeAcitivty on result 0 and on WebinarJoinActivity
                            // otherwise. Unlike routeToWebinar, no invitation code is passed on
                            // this path.
                            WebinarManager.getInstance().enterWebinarByMeetingId(Long.valueOf(roomNumber), new ResultCallback<Webinar>() {
                                @Override
                                public void onResult(int resultCode, Webinar webinar) {
                                    if (resultCode == 0) {
                                        Intent intent = new Intent(getApplication(), WebinarHomeAcitivty.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getApplication(), WebinarJoinActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            // A meeting room is accepted here only if MeetingManager already knows
                            // the number; the login path below looks it up from the server
                            // instead.
                            if (MeetingManager.getInstance().findMeetingByNumber(Long.valueOf(roomNumber)) == null)
                            {
                                // webcall输入的会议号无效
                                Intent in = new Intent(SplashActivity.this,
                                        MeetingJoinActivity.class);
                                startActivity(in);
                            } else {
                                // webcall输入的会议号有效
                                MeetingManager.getInstance().setCurrentRoomByNumber(Long.valueOf(roomNumber));
                                Intent i = new Intent(SplashActivity.this, MeetingHomeActivity.class);
                                i.putExtra("START_MEETING", true);
                                startActivity(i);
                            }
                        }
                    }
                    else if (WebCallManager.getInstance().getCmd() == 5)
                    {
                        openDeviceList(SplashActivity.this);
                    }

                    else if (WebCallManager.getInstance().getCmd() == 6)
                    {
                        openDeviceAdd(SplashActivity.this);
                    }
                }
            }
        }
        else
        {
            getMobileIcon();
        }
    }

    /**
     * Takes the activity as a parameter, so callers that hold only a captured Activity, such as
     * the login callbacks and the static MainHandler, can use it.
     */
    private static void openDeviceList(Activity activity)
    {
        activity.startActivity(new Intent(activity, DeviceListNewActivity.class));
    }

    private static void openDeviceAdd(Activity activity)
    {
        activity.startActivity(new Intent(activity, DeviceAddActivity.class));
    }

    /**
     * Stores the credentials in LoginParam and calls oldLogin with the app key constant and "1".
     * On resultOk it registers an AppEntry login callback and starts the IM login, either directly
     * when the socket is connected or by resuming the socket; screen routing then waits for that
     * callback. Any other result shows the mapped error toast and falls back to SelectActivity.
     */
    private void loginAndRoute(String account, String password)
    {
        LoginParam.native_setLoginAccount(account);
        LoginParam.native_setPassword(password);
        UserAccountManager.getInstance().oldLogin("APP_KEY_PLACEHOLDER",
                account, password, "1", new UserAccountManager.ResultCallback<UserOldLoginRsp>()
                {
                    @Override
                    public void onResult(final int resultCode, UserOldLoginRsp rsp)
                    {
                        // resultOk only covers the web login. Choosing a screen waits until
                        // AppEntry reports the IM login through the callback registered below.
                        if (resultCode == UserAccountManager.resultOk)
                        {
                            LogUtil.logDebug("SplashActivity ",
                                    "GETROOMLIST success");
                            // Captured so the nested callbacks refer to the splash explicitly and
                            // not to their own anonymous this.
                            final Activity activity = SplashActivity.this;
                            try
                            {
                                ((AppEntry) getApplication()).setForceLogin(false);
                                ((AppEntry) getApplication()).setLoginCallback(new AppEntry.LoginCallback()
                                {
                                    @Override
                                    public void onLoginSuccess()
                                    {
                                        // launchedFromWebCall is the static flag set in
                                        // startRefresh. When it is false, the splash finishes and
                                        // opens PersonalHomeActivity.
                                        if (AppConstants.launchedFromWebCall == true)
                                        {
                                            // Marks the web-call login as complete in
                                            // AppConstants, then clears the tracked activities
                                            // before choosing a screen by cmd.
                                            AppConstants.webCallLoginDone = true;
                                            ActivityStack.getInstance().finishAllActivities();
                                            if (WebCallManager.getInstance().getCmd() == 2)
                                            {
                                                MeetingManager.getInstance().setCurrentRoomByNumber(-1);
                                                Intent i = new Intent(activity, MeetingHomeActivity.class);
                                                String emails = null;
                                                if (null != WebCallManager.getInstance().getInviteEmail()) {
                                                    emails = WebCallManager.getInstance().getInviteEmail().trim();
                                                }
                                                if (!StringUtils.isEmpty((CharSequence) emails)) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("meeting_send_to_emails",
                                                            emails);
                                                    bundle.putString("meeting_information", "");
                                                    bundle.putString("meeting_subject", "");
                                                    bundle.putBoolean("need_query_user_id", true);
                                                    bundle.putInt("meeting_source", 0);
                                                    i.putExtra("inviteMsg", bundle);
                                                }
                                                i.putExtra("START_MEETING", false);
                                                activity.startActivity(i);
                                            }
                                            else if (WebCallManager.getInstance().getCmd() == 3)
                                            {
                                                // The room number is parsed once here and captured
                                                // by the nested callbacks as an effectively final
                                                // long.
                                                long roomNumber = Long.valueOf(WebCallManager.getInstance().getRoomNum());
                                                if (WebCallManager.getInstance().getType() == 2) {
                                                    WebinarManager.getInstance().enterWebinarByMeetingId(roomNumber, new ResultCallback<Webinar>() {
                                                        @Override
                                                        public void onResult(int resultCode, Webinar webinar) {
                                                            if (resultCode == 0) {
                                                                Intent i = new Intent(activity, WebinarHomeAcitivty.class);
                                                                activity.startActivity(i);
                                                            } else {
                                                                LogUtil.logDebug("SplashActivity ", "GET WEBINAR  failed");
                                                                Toast.makeText(activity, R.string.EZ00010, Toast.LENGTH_SHORT)
                                                                        .show();
                                                                getMobileIcon();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // The meeting lookup has two steps: loadRecords for
                                                    // this number first, and if it returns nothing, the
                                                    // list of ongoing meetings is searched. At both
                                                    // steps, result codes 0 and -1 count as usable; any
                                                    // other code shows a toast and falls back to
                                                    // SelectActivity.
                                                    MeetingManager.getInstance().loadRecords(roomNumber, new ResultCallback<List<MRMeeting>>() {
                                                        @Override
                                                        public void onResult(int resultCode, List<MRMeeting> list) {
                                                            if (resultCode == 0 || resultCode == -1) {
                                                                if (list == null || list.isEmpty()) {
                                                                    MeetingManager.getInstance().loadOngoingMeetings(new ResultCallback<List<MRMeeting>>() {
                                                                        @Override
                                                                        public void onResult(int resultCode, List<MRMeeting> mrMeetings) {
                                                                            if (resultCode == 0 || resultCode == -1) {
                                                                                if (mrMeetings != null && !mrMeetings.isEmpty()) {
                                                                                    // Found among the ongoing meetings: the room is
                                                                                    // selected and opened with START_MEETING true;
                                                                                    // otherwise the join screen opens.
                                                                                    if (MeetingManager.getInstance().containsMeetingNumber(mrMeetings, roomNumber)) {
                                                                                        // webcall输入的会议号有效
                                                                                        MeetingManager.getInstance().setCurrentRoomByNumber(Long.valueOf(roomNumber));
                                                                                        Intent i = new Intent(activity, MeetingHomeActivity.class);
                                                                                        i.putExtra("START_MEETING", true);
                                                                                        activity.startActivity(i);
                                                                                    } else {
                                                                                        // webcall输入的会议号无效
                                                                                        Intent in = new Intent(activity,
                                                                                                MeetingJoinActivity.class);
                                                                                        activity.startActivity(in);
                                                                                    }
                                                                                } else {
                                                                                    // webcall输入的会议号无效
                                                                                    Intent in = new Intent(activity,
                                                                                            MeetingJoinActivity.class);
                                                                                    activity.startActivity(in);
                                                                                }
                                                                            } else {
                                                                                LogUtil.logDebug("SplashActivity ", "GETROOMLIST  failed");
                                                                                Toast.makeText(activity, R.string.EZ00010, Toast.LENGTH_SHORT)
                                                                                        .show();
                                                                                getMobileIcon();
                                                                            }
                                                                        }
                                                                    });
                                                                } else {
                                                                    // When records exist, only the first one is checked.
                                                                    // The room opens with START_MEETING true only if
                                                                    // that record's owner equals the native account user
                                                                    // id; for any other owner, the join screen opens.
                                                                    if (list.get(0).getOwner() == UserManager.native_getAccountUserId()) {
                                                                        MeetingManager.getInstance().setCurrentRoomByNumber(Long.valueOf(roomNumber));
                                                                        Intent i = new Intent(activity, MeetingHomeActivity.class);
                                                                        i.putExtra("START_MEETING", true);
                                                                        activity.startActivity(i);
                                                                    } else {
                                                                        // webcall输入的会议号无效
                                                                        Intent in = new Intent(activity,
                                                                                MeetingJoinActivity.class);
                                                                        activity.startActivity(in);
                                                                    }
                                                                }
                                                            } else {
                                                                LogUtil.logDebug("SplashActivity ", "GETROOMLIST  failed");
                                                                Toast.makeText(activity, R.string.EZ00010, Toast.LENGTH_SHORT)
                                                                        .show();
                                                                getMobileIcon();
                                                            }
                                                        }
                                                    }, false);
                                                }
                                            }
                                            else if (WebCallManager.getInstance().getCmd() == 5)
                                            {
                                                openDeviceList(activity);
                                            }
                                            else if (WebCallManager.getInstance().getCmd() == 6)
                                            {
                                                openDeviceAdd(activity);
                                            }
                                            else
                                            {
                                                // 成功登录， 跳转至主页面
                                                Intent in = new Intent(activity,
                                                        PersonalHomeActivity.class);
                                                activity.startActivity(in);
                                            }
                                            activity.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);

                                        }
                                        else
                                        {
                                            // This is not a web-call login, so the splash closes
                                            // and the personal home screen opens with the slide-in
                                            // transition.
                                            activity.finish();
                                            LogUtil.logDebug("SplashActivity ", "获取会议室列表成功, 跳转到主界面");
                                            Intent in = new Intent(activity, PersonalHomeActivity.class);
                                            activity.startActivity(in);
                                            activity.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                                        }
                                    }

                                    @Override
                                    public void onLoginFailure()
                                    {
                                        // A login failure shows a dialog that neither the back
                                        // button nor a touch outside can dismiss. Its only button
                                        // closes it and falls back to SelectActivity.
                                        Dialog dialog = new AlertDialog.Builder(activity)
                                                .setMessage(R.string.EZ00534)
                                                .setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                        getMobileIcon();
                                                    }
                                                })
                                                .setCancelable(false)
                                                .create();
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                    }

                                    // Conflicts are ignored, leaving the splash as it is.
                                    @Override
                                    public void onLoginConflict()
                                    {
                                    }
                                });

                                // The LoginCallback is registered before the IM login starts or
                                // the socket resumes, so even a result that arrives at once finds
                                // it in place.
                                if (IMSocketHelper.getInstance().isConnected())
                                {
                                    ((AppEntry) getApplication()).loginImServer();
                                }
                                else
                                {
                                    IMSocketHelper.getInstance().resume();
                                }
                            }
                            catch (Exception e)
                            {
                                // Any exception, including a failed cast of getApplication to
                                // AppEntry, is only printed; the splash then stays open with no
                                // route taken.
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            LogUtil.logDebug("SplashActivity ", "WEBSERVICE_RESULT  failed");
                            // ErrorCodeUtils turns the numeric result code into a user message
                            // before the fallback to SelectActivity.
                            Toast.makeText(SplashActivity.this, ErrorCodeUtils.getErrorMessage(SplashActivity.this, resultCode), Toast.LENGTH_SHORT).show();
                            getMobileIcon();
                        }
                    }
                });

    }

    /**
     * A room number is valid only if Long.valueOf accepts it and it is exactly eight characters
     * long. For example, "12345678" passes, "1234567" fails on length, "1234567a" fails parsing,
     * and null fails through the caught exception. A leading sign counts toward the eight
     * characters, so "-1234567" passes.
     */
    private boolean isValidRoomNumber(String roomNumber)
    {
        boolean result = false;

        try
        {
            Long.valueOf(roomNumber);
            if (roomNumber.length() == 8)
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            result = false;
        }

        return result;
    }

    /**
     * Returns the intent's data only for ACTION_VIEW; any other action, including a null one,
     * gives null.
     */
    private Uri getViewUri(Intent intent)
    {
        String action = intent.getAction();
        return Intent.ACTION_VIEW.equals(action) ? intent.getData() : null;
    }

    /**
     * Runs on the looper of the thread that built the activity and keeps only a weak reference to
     * it. handleMessage handles message what 50, with arg1 as the result code, through the same
     * IM-login routing that loginAndRoute sets up.
     */
    private static class MainHandler extends Handler
    {
        private final WeakReference<SplashActivity> activityRef;

        public MainHandler(SplashActivity activity)
        {
            activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            // When the account socket is connected and arg1 is 0, the message is ignored; in every
            // other case the activity is looked up and the message handled.
            if (UserAccountManager.getInstance().isSocketConnected() && (msg.arg1 == 0)) {

            } else {
                final SplashActivity activity = activityRef.get();
                // A null reference means the activity has already been collected, so the message
                // is dropped.
                if (activity == null) {
                    return;
                }
                switch (msg.what)
                {
                    case 50:
                        // arg1 0 is success. Any other value is shown as an error message through
                        // ErrorCodeUtils, followed by the fallback to SelectActivity.
                        if (msg.arg1 == 0)
                        {
                            LogUtil.logDebug("SplashActivity ",
                                    "GETROOMLIST success");
                            try
                            {
                                ((AppEntry) activity.getApplication()).setForceLogin(false);
                                ((AppEntry) activity.getApplication()).setLoginCallback(new AppEntry.LoginCallback()
                                {
                                    @Override
                                    public void onLoginSuccess()
                                    {
                                        if (AppConstants.launchedFromWebCall == true)
                                        {
                                            AppConstants.webCallLoginDone = true;
                                            ActivityStack.getInstance().finishAllActivities();
                                            if (WebCallManager.getInstance().getCmd() == 2)
                                            {
                                                MeetingManager.getInstance().setCurrentRoomByNumber(-1);
                                                Intent i = new Intent(activity, MeetingHomeActivity.class);
                                                String emails = null;
                                                if (null != WebCallManager.getInstance().getInviteEmail()) {
                                                    emails = WebCallManager.getInstance().getInviteEmail().trim();
                                                }
                                                if (!StringUtils.isEmpty((CharSequence) emails)) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("meeting_send_to_emails",
                                                            emails);
                                                    bundle.putString("meeting_information", "");
                                                    bundle.putString("meeting_subject", "");
                                                    bundle.putBoolean("need_query_user_id", true);
                                                    bundle.putInt("meeting_source", 0);
                                                    i.putExtra("inviteMsg", bundle);
                                                }
                                                i.putExtra("START_MEETING", false);
                                                activity.startActivity(i);
                                            }
                                            else if (WebCallManager.getInstance().getCmd() == 3)
                                            {
                                                // Unlike the same step in loginAndRoute, this path
                                                // has no webinar branch: cmd 3 always looks the room
                                                // up as a meeting, using the same
                                                // records-then-ongoing lookup.
                                                long roomNumber = Long.valueOf(WebCallManager.getInstance().getRoomNum());
                                                MeetingManager.getInstance().loadRecords(roomNumber, new ResultCallback<List<MRMeeting>>() {
                                                    @Override
                                                    public void onResult(int resultCode, List<MRMeeting> list) {
                                                        if (resultCode == 0 || resultCode == -1) {
                                                            if (list == null || list.isEmpty()) {
                                                                MeetingManager.getInstance().loadOngoingMeetings(new ResultCallback<List<MRMeeting>>() {
                                                                    @Override
                                                                    public void onResult(int resultCode, List<MRMeeting> mrMeetings) {
                                                                        if (resultCode == 0 || resultCode == -1) {
                                                                            if (mrMeetings != null && !mrMeetings.isEmpty()) {
                                                                                if (MeetingManager.getInstance().containsMeetingNumber(mrMeetings, roomNumber)) {
                                                                                    // webcall输入的会议号有效
                                                                                    MeetingManager.getInstance().setCurrentRoomByNumber(Long.valueOf(roomNumber));
                                                                                    Intent i = new Intent(activity, MeetingHomeActivity.class);
                                                                                    i.putExtra("START_MEETING", true);
                                                                                    activity.startActivity(i);
                                                                                } else {
                                                                                    // webcall输入的会议号无效
                                                                                    Intent in = new Intent(activity,
                                                                                            MeetingJoinActivity.class);
                                                                                    activity.startActivity(in);
                                                                                }
                                                                            } else {
                                                                                // webcall输入的会议号无效
                                                                                Intent in = new Intent(activity,
                                                                                        MeetingJoinActivity.class);
                                                                                activity.startActivity(in);
                                                                            }
                                                                        } else {
                                                                            LogUtil.logDebug("SplashActivity ", "GETROOMLIST  failed");
                                                                            Toast.makeText(activity, R.string.EZ00010, Toast.LENGTH_SHORT)
                                                                                    .show();
                                                                            activity.getMobileIcon();
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                if (list.get(0).getOwner() == UserManager.native_getAccountUserId()) {
                                                                    MeetingManager.getInstance().setCurrentRoomByNumber(Long.valueOf(roomNumber));
                                                                    Intent i = new Intent(activity, MeetingHomeActivity.class);
                                                                    i.putExtra("START_MEETING", true);
                                                                    activity.startActivity(i);
                                                                } else {
                                                                    // webcall输入的会议号无效
                                                                    Intent in = new Intent(activity,
                                                                            MeetingJoinActivity.class);
                                                                    activity.startActivity(in);
                                                                }
                                                            }
                                                        } else {
                                                            LogUtil.logDebug("SplashActivity ", "GETROOMLIST  failed");
                                                            Toast.makeText(activity, R.string.EZ00010, Toast.LENGTH_SHORT)
                                                                    .show();
                                                            activity.getMobileIcon();
                                                        }
                                                    }
                                                }, false);
                                            }
                                            else if (WebCallManager.getInstance().getCmd() == 5)
                                            {
                                                openDeviceList(activity);
                                            }

                                            else if (WebCallManager.getInstance().getCmd() == 6)
                                            {
                                                openDeviceAdd(activity);
                                            }

                                            else
                                            {
                                                // 成功登录， 跳转至主页面
                                                Intent in = new Intent(activity,
                                                        PersonalHomeActivity.class);
                                                activity.startActivity(in);
                                            }
                                            activity.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);

                                        }
                                        else
                                        {
                                            // This is not a web-call login: the splash closes and
                                            // the personal home screen opens.
                                            activity.finish();
                                            LogUtil.logDebug("SplashActivity ", "获取会议室列表成功, 跳转到主界面");
                                            Intent in = new Intent(activity, PersonalHomeActivity.class);
                                            activity.startActivity(in);
                                            activity.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                                        }
                                    }

                                    @Override
                                    public void onLoginFailure()
                                    {
                                        // Same blocking failure dialog as in loginAndRoute; its
                                        // button falls back to SelectActivity through the weakly
                                        // held activity.
                                        Dialog dialog = new AlertDialog.Builder(activity)
                                                .setMessage(R.string.EZ00534)
                                                .setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i)
                                                    {
                                                        dialogInterface.dismiss();
                                                        activity.getMobileIcon();
                                                    }
                                                })
                                                .setCancelable(false)
                                                .create();
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                    }

                                    @Override
                                    public void onLoginConflict()
                                    {

                                    }
                                });

                                // As in loginAndRoute, the callback is set before the IM login
                                // starts or the socket resumes.
                                if (IMSocketHelper.getInstance().isConnected())
                                {
                                    ((AppEntry) activity.getApplication()).loginImServer();
                                }
                                else
                                {
                                    IMSocketHelper.getInstance().resume();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                        else
                        {
                            LogUtil.logDebug("SplashActivity ", "WEBSERVICE_RESULT  failed");
                            // arg1 carries the error code here, so the toast shows its mapped
                            // message.
                            Toast.makeText(activity, ErrorCodeUtils.getErrorMessage(activity, msg.arg1), Toast.LENGTH_SHORT).show();
                            activity.getMobileIcon();
                        }
                        break;
                        default:
                            // Any other what value is only logged.
                            LogUtil.logInfo("SplashActivity ", "-------------msg.what = " + String.valueOf(msg.what) + "---");
                            break;
                }
            }
        }
    };

    /**
     * Common fallback for failures and unknown cases: it opens SelectActivity and finishes the
     * splash.
     */
    private void getMobileIcon()
    {
        Intent intent = new Intent(SplashActivity.this, SelectActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reads the last-login record from the private config preferences. After one second it runs
     * autoLoginCallback only if auto-login is on, account and password are non-empty, the stored
     * user id is positive and the server is unchanged; otherwise it runs nextStep. For example,
     * autoLogin true with a stored id of 0 still takes nextStep. Neither runs if onDestroy clears
     * the handler first.
     */
    private void runAutoLoginOrElse(Runnable autoLoginCallback, Runnable nextStep)
    {
        SharedPreferences share = getSharedPreferences("config", MODE_PRIVATE);
        boolean autoLogin = share.getBoolean("autoLogin", false);
        String username = share.getString("lastLoginAccount", "");
        String password = share.getString("lastLoginPwd", "");
        // When the key is absent the default 0 is returned, which fails the userId > 0 test.
        Long userId = share.getLong("lastLoginUserId", 0);
        String lastServerUrl = share.getString("lastLoginBossUrl", "");

        boolean serverUnChanged = isServerUnchanged(lastServerUrl);

        LogUtil.logDebug("SplashActivity ",
                "lastBossUrl = " + lastServerUrl
                        + ",BOSSServerUr = " + AppEntry.getWebServiceUrl(this));
        // The password is logged only as *** or as an empty string, never in clear.
        LogUtil.logDebug("SplashActivity ", "autoLogin = "
                + autoLogin + ",username = " + username + ",password = "
                + (TextUtils.isEmpty(password) ? "" : "***") +
                ",serverUnChanged = " + serverUnChanged);

        if (autoLogin && !TextUtils.isEmpty(username)
                && !TextUtils.isEmpty(password) && userId > 0 && serverUnChanged)
        {
            handler.postDelayed(autoLoginCallback, 1000);
        }
        else
        {
            handler.postDelayed(nextStep,
                    1000);
        }
    }

    /**
     * 判断服务器是否未改变
     */
    private boolean isServerUnchanged(String lastServerUrl)
    {
        // Otherwise both URLs are trimmed and stripped of newlines before a case-insensitive
        // comparison, so a stored value that differs only in case, surrounding spaces or embedded
        // newlines counts as the same server.
        boolean isServerUnchanged = true;
        if (TextUtils.isEmpty(lastServerUrl))
        {// 如果上一个登录的服务器为空，则认为服务器没有被改变
            return isServerUnchanged;
        }

        try
        {
            lastServerUrl = lastServerUrl.trim().replace("\n", "");
            String currentServerUrl = AppEntry.getWebServiceUrl(this).trim().replace("\n", "");
            if (currentServerUrl.equalsIgnoreCase(lastServerUrl))
            {
                return isServerUnchanged;
            }
        }
        catch (Exception e)
        {
            // Any exception while reading or normalising the current URL is printed, and the
            // server then counts as changed.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Plain-launch routing. A usable saved login opens PersonalHomeActivity and finishes the
     * splash; otherwise getMobileIcon opens SelectActivity. No login request is made here, and the
     * saved values alone decide.
     */
    private void loadStatusIcons()
    {
        runAutoLoginOrElse(new Runnable()
                           {
                               @Override
                               public void run()
                               {
                                   Intent intent = new Intent(SplashActivity.this,
                                           PersonalHomeActivity.class);
                                   startActivity(intent);
                                   finish();
                               }
                           }, new Runnable()
                           {
                               @Override
                               public void run()
                               {
                                   getMobileIcon();
                               }
                           }
        );
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.logDebug("SplashActivity ", "onDestroy");
        // Drops every pending Runnable and message, so the one-second routes posted above never
        // fire after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Records the launcher onResume time for the start trace before calling super, as onCreate
        // does.
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.SplashActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the launcher onStart time for the start trace before calling super.
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.SplashActivity");
        super.onStart();
    }
}
