/*
 * Shows one modal alert whose buttons and follow-up screen depend on the integer "AlertUsertype"
 * extra it is started with. The outcomes are a home, join, meeting or webinar screen, or an
 * upgrade page in the browser. onCreate builds the dialog, and the positive button goes through
 * handleAlertPositive. For types 2 and 3 that calls loginAndRoute, which either routes at once
 * when the same account is already logged in, or starts a native login web service whose result
 * arrives in WebServiceHandler. The static currentAlertType and currentInstance are set on each
 * creation, so the receiver can read the type on screen and close it.
 */
package com.galratra.android.receiver;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Window;

import com.galratra.android.AppEntry;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.activities.BaseActivity;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.MeetingJoinActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.activities.WebinarHomeAcitivty;
import com.galratra.android.activities.WebinarJoinActivity;
import com.galratra.android.bean.Webinar;
import com.galratra.android.bean.WebCallManager;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.ActivityStack;
import com.galratra.android.custom.CameraControl;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.manager.WebinarManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.LoginWebServiceAction;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.utils.TwitterUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.lang.ref.WeakReference;

public class AlertUserDialogActivity extends BaseActivity
{
   
    /**
     * Extras of the launching intent. handleAlertPositive, loginAndRoute and the handler read the
     * type from it again, so it must be set in onCreate before any of them runs.
     */
    private Bundle extras;

    /**
     * Type of the most recently created alert, shared by all instances and not reset when the
     * activity finishes; -1000 until the first alert in the process is created.
     */
    public static int currentAlertType = -1000;

    /**
     * Latest created instance, used by finishCurrent; it is not cleared when that instance
     * finishes.
     */
    public static AlertUserDialogActivity currentInstance = null;

    /**
     * Receives the login web service result. It holds the activity only through a weak reference,
     * so a pending result does not keep a finished activity reachable.
     */
    private WebServiceHandler handler = new WebServiceHandler(this);

    /**
     * Created in loginWithCredentials; the handler's failure branch dismisses it if it is showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Kept so onBackPressed can dismiss it before routing away.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// Records start-trace timing first. The title feature must be requested before any content
    	// is set, so it comes ahead of super.onCreate.
    	AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.receiver.AlertUserDialogActivity");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        currentInstance = this;
        extras = getIntent().getExtras();
        // getInt returns 0 when the key is absent, so a missing type behaves as type 0.
        int alertType = extras.getInt("AlertUsertype");
        // Only the value 0 forces landscape. Absent gives -1000, and that or any other value
        // leaves the orientation alone.
        int orientation = extras.getInt("orientation", -1000);
        if (orientation == 0)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        currentAlertType = alertType;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Types 5 and 6 get a title, and their positive button reuses that title string; every
        // other type uses EZ00040 for the button.
        if (alertType == 5
                || alertType == 6)
        {
            builder.setTitle(R.string.EZ00500);
        }
        builder.setMessage(extras.getString("AlertMessageBody"));
        builder.setPositiveButton(alertType == 5
                || alertType == 6 ? R.string.EZ00500 : R.string.EZ00040,
                new DialogInterface.OnClickListener()
                {
                 
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                        // The dialog is dismissed first, then the type decides the action.
                        handleAlertPositive();
                    }
                });
        // Only types 2 to 6 get a negative button. For 2, 3, 4 and 6 it just closes this activity;
        // for 5 it also clears the stack and goes home.
        if (alertType == 2
                || alertType == 3
                        || alertType == 4)
        {
            builder.setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener()
            {
             
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                    finish();
                }
            });
        }
        else if (alertType == 5)
        {
            builder.setNegativeButton(R.string.EZ00041,
                    new DialogInterface.OnClickListener()
                    {
                     
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                            finish();
                            clearStack();
                            routeToHome();
                        }
                    });
        }
        else if (alertType == 6)
        {
            builder.setNegativeButton(R.string.EZ00274, new DialogInterface.OnClickListener()
            {
             
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                    finish();
                }
            });
        }
        else
        {
            // Types 0, 1 and any unknown value have only the positive button and a non-cancelable
            // dialog, so that button is the only way out.
            builder.setCancelable(false);
        }

        alertDialog = builder.create();
        // No type closes on an outside touch; types 2 to 6 stay cancelable by the back key.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    /**
     * Lets the receiver check which alert was shown last; returns -1000 if none has been created
     * in this process.
     */
    public static int getCurrentAlertType()
    {
        return currentAlertType;
    }

 
    /**
     * Whatever the alert type, back closes the dialog if shown, finishes all tracked activities
     * and goes to the home chosen by routeToHome.
     */
    @Override
    public void onBackPressed()
    {
        if (alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.dismiss();
        }
        clearStack();
        routeToHome();
    }

    /**
     * Runs the positive action for the type: 0 goes home, 1 only clears the stack, and 2 and 3 log
     * in and route. Type 4 re-enters the stored webinar or meeting, 5 and 6 open the upgrade page,
     * and any other value clears the stack and goes home.
     */
    private void handleAlertPositive()
    {
        if (extras.getInt("AlertUsertype") == 0)
        {
            // Unlike the default branch, type 0 goes home without clearing the stack.
            finish();
            routeToHome();
        }
        else if (extras.getInt("AlertUsertype") == 1)
        {
            finish();
            clearStack();
        }
        else if (extras.getInt("AlertUsertype") == 2)
        {
            finish();
            clearStack();
            // Uses the account and password stored in WebCallManager; with either one empty,
            // loginAndRoute only clears the stack.
            loginAndRoute(WebCallManager.getInstance().getAccount(),
                    WebCallManager.getInstance().getAccountPwd());
        }
        else if (extras.getInt("AlertUsertype") == 3)
        {
            finish();
            clearStack();
            loginAndRoute(WebCallManager.getInstance().getAccount(),
                    WebCallManager.getInstance().getAccountPwd());
        }
        else if (extras.getInt("AlertUsertype") == 4)
        {
            finish();
            clearStack();
            ActivityStack.getInstance().finishAllActivities();
            // WebCallManager type 2 takes the webinar path; any other type takes the meeting path.
            if (WebCallManager.getInstance().getType() == 2)
            {
                String meetingIdNumber = WebCallManager.getInstance().getRoomNum();
                final String name = WebCallManager.getInstance().getFirstName();
                final String lastName = WebCallManager.getInstance().getLastName();
                final String password = WebCallManager.getInstance().getInvitationCode();
                final String email = WebCallManager.getInstance().getEmail();
                // Stays -1 when the room number is null or not a valid long, and the check below
                // treats that like missing data. For example, "abc" throws, leaves -1 and opens
                // WebinarJoinActivity.
                long meetingIdLong = -1;
                try
                {
                    meetingIdLong = Long.valueOf(meetingIdNumber);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    LogUtil.logError("AlertUserDialogActivity", "webinar number Error");
                }
                // An empty room number, first name, last name or email, or a non-positive id,
                // sends the user to the manual webinar join screen.
                if (meetingIdLong <= 0 || TextUtils.isEmpty(meetingIdNumber) || TextUtils.isEmpty(name) || TextUtils.isEmpty(lastName) || TextUtils.isEmpty(email))
                {
                    Intent intent = new Intent(getApplication(), WebinarJoinActivity.class);
                    startActivity(intent);
                }
                else
                {
                    LoginParam.native_setLoginRoomNumber(meetingIdLong);
                    LoginParam.native_setLoggedUserFirstName(name);
                    LoginParam.native_setLoggedUserLastName(lastName);
                    // The nickname is first and last name joined by one space, e.g. "first" and
                    // "last" give "first last".
                    LoginParam.native_setUserNickName(name + " " + lastName);
                    LoginParam.native_setUserEmailFromUC(email);
                    // Result code 0 opens the webinar home with the stored invitation code passed
                    // as "webinar_password"; any other code opens the webinar join screen.
                    WebinarManager.getInstance().enterWebinarByMeetingId(Long.valueOf(meetingIdNumber), new ResultCallback<Webinar>()
                    {
                        @Override
                        public void onResult(int resultCode, Webinar webinar)
                        {
                            if (resultCode == 0)
                            {
                                Intent intent = new Intent(getApplicationContext(), WebinarHomeAcitivty.class);
                                intent.putExtra("webinar_password", password);
                                startActivity(intent);
                                overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                            }
                            else
                            {
                                Intent intent = new Intent(getApplication(), WebinarJoinActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
            else
            {
                // On the meeting path, a stored nickname sets the native login fields and the
                // current room, then opens the meeting home directly. The email is passed on only
                // when it is non-empty. Without a nickname, the join screen opens.
                if (!TextUtils.isEmpty(WebCallManager.getInstance().getNickname()))
                {
                    LoginParam.native_setLoginRoomNumber(Long.valueOf(WebCallManager.getInstance().getRoomNum()));
                    LoginParam.native_setUserNickName(WebCallManager.getInstance().getNickname());
                    if (!TextUtils.isEmpty(WebCallManager.getInstance().getEmail()))
                    {
                        LoginParam.native_setUserEmailFromUC(WebCallManager.getInstance().getEmail());
                    }
                    MeetingManager.getInstance().setCurrentRoomByNumber(Long.valueOf(WebCallManager.getInstance().getRoomNum()));
                    startActivity(new Intent(getApplicationContext(), MeetingHomeActivity.class));
                    overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                }
                else
                {
                    startActivity(new Intent(getApplicationContext(), MeetingJoinActivity.class));
                    overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                }

            }
        }
        else if (extras.getInt("AlertUsertype") == 5)
        {
            // Both upgrade types format the URL resource with the current key code. A true
            // production flag selects upgrade_plan_test_url, and false selects
            // upgrade_plan_formal_url.
            String url = null;
            if(AppEntry.checkProductionFlag())
            {
                url = getString(R.string.upgrade_plan_test_url,
                        LoginParam.native_getKeyCode());
            }else
            {
                url = getString(R.string.upgrade_plan_formal_url,
                        LoginParam.native_getKeyCode());
            }
            // The camera preview is stopped and the camera closed before leaving for the browser.
            // Type 5 also clears the stack; type 6 leaves the other activities in place.
            releaseCamera();
            finish();
            LogUtil.logDebug("AlertUserDialogActivity", "升级套餐， 跳去官网：");
            clearStack();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        else  if (extras.getInt("AlertUsertype") == 6)
        {
            String url = null;
            if(AppEntry.checkProductionFlag())
            {
                url = getString(R.string.upgrade_plan_test_url,
                        LoginParam.native_getKeyCode());
            }else
            {
                url = getString(R.string.upgrade_plan_formal_url,
                        LoginParam.native_getKeyCode());
            }
            releaseCamera();
            finish();
            LogUtil.logDebug("AlertUserDialogActivity", "升级套餐， 跳去官网：");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        else
        {
            finish();
            clearStack();
            routeToHome();
        }

    }

    /**
     * The home screen depends on the native key code: non-empty opens the personal home, empty
     * opens the meeting join screen.
     */
    private void routeToHome()
    {
        if (!TextUtils.isEmpty(LoginParam.native_getKeyCode()))
        {
            startActivity(new Intent(getApplicationContext(), PersonalHomeActivity.class));
        }
        else
        {
            startActivity(new Intent(getApplicationContext(), MeetingJoinActivity.class));
        }
        overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
    }

    /**
     * Clears the stack first, then returns if email or password is empty. With no key code it logs
     * in fresh. If the logged-in account differs, ignoring case, it logs out first and then logs
     * in. For the same account it skips login and routes straight away for types 2 and 3.
     */
    private void loginAndRoute(String email, String password)
    {
        ActivityStack.getInstance().finishAllActivities();
        if (TextUtils.isEmpty(email)
                || TextUtils.isEmpty(password))
        {
            return;
        }
        if(TextUtils.isEmpty(LoginParam.native_getKeyCode()))
        {
            loginWithCredentials(email, password);
        }
        else if(!email.equalsIgnoreCase(LoginParam.native_getCurrentLoginAccount()))
        {
            // The old session is ended in order: a local logout broadcast, then Twitter sign-out,
            // then the native logout, all before the new login starts.
            final Intent logout = new Intent();
            logout.setAction("com.galratra.customActionLogout");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(logout);
            TwitterUtils.logOutTwitter();
            ConfDataContainer.getInstance().native_logout();
            loginWithCredentials(email, password);
        }
        else
        {
            finish();
            if (extras.getInt("AlertUsertype") == 2)
            {
                // Type 2 opens the meeting home with no current room (-1) and START_MEETING false.
                // Trimmed invite emails, when non-empty, travel in an "inviteMsg" bundle along
                // with empty subject and information.
                MeetingManager.getInstance().setCurrentRoomByNumber(-1);
                Intent intent = new Intent(this, MeetingHomeActivity.class);
                String inviteEmails = null;
                if (WebCallManager.getInstance().getInviteEmail() != null)
                {
                    inviteEmails = WebCallManager.getInstance().getInviteEmail().trim();
                }
                if (!StringUtils.isEmpty(inviteEmails))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("meeting_send_to_emails", inviteEmails);
                    bundle.putString("meeting_information", "");
                    bundle.putString("meeting_subject", "");
                    bundle.putBoolean("need_query_user_id", true);
                    bundle.putInt("meeting_source", 0);
                    intent.putExtra("inviteMsg", bundle);
                }
                
                intent.putExtra("START_MEETING", false);
                startActivity(intent);
            }
            else if (extras.getInt("AlertUsertype") == 3)
            {
                // Type 3 opens the stored room with START_MEETING true if MeetingManager finds it,
                // and the join screen otherwise.
                String roomIdNumber = WebCallManager.getInstance().getRoomNum();
                if (MeetingManager.getInstance().findMeetingByNumber(
                        Long.valueOf(roomIdNumber)) == null)
                {
                    startActivity(new Intent(this, MeetingJoinActivity.class));
                }
                else
                {
                    MeetingManager.getInstance().setCurrentRoomByNumber(Long.valueOf(roomIdNumber));
                    Intent intent = new Intent(this, MeetingHomeActivity.class);
                    intent.putExtra("START_MEETING", true);
                    startActivity(intent);
                }
            }

        }
    }

    /**
     * Puts the credentials into the native login parameters and runs the login web service; the
     * outcome comes back to handler as a message whose what is 50.
     */
    private void loginWithCredentials(String email, String password)
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("-----Loading -----------");

        LoginParam.native_setLoginAccount(email);
        LoginParam.native_setPassword(password);
        LoginWebServiceAction action = new LoginWebServiceAction();
        // The handler is registered before native_execute so the result has somewhere to go.
        action.native_setNotify(handler);
        action.native_execute();
    }


    private void clearStack()
    {
        ActivityStack.getInstance().finishAllActivities();
    }

    /**
     * Created during the activity's field initialization, so its messages are handled on the
     * thread that built the activity.
     */
    private static class WebServiceHandler extends Handler
    {
        private final WeakReference<AlertUserDialogActivity> activityRef;

        public WebServiceHandler(AlertUserDialogActivity activity)
        {
            activityRef = new WeakReference<AlertUserDialogActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // A success (arg1 0) is dropped when the account manager reports no key code; failures
            // are still handled.
            if (UserAccountManager.getInstance().hasNoKeyCode() && msg.arg1 == 0)
            {
                return;
            }
            // If the activity has been collected, the message is ignored.
            final AlertUserDialogActivity activity = activityRef.get();

            if (activity == null)
            {
                return;
            }

            switch (msg.what)
            {
                // login web service result
                case 50:
                    // On success the login info is saved and forced login turned off. A callback
                    // is then installed, and the IM server login starts directly if the socket is
                    // connected; otherwise the socket is resumed.
                    if (msg.arg1 == 0)
                    {
                        LogUtil.logDebug("AlertUserDialogActivity", "WEBSERVICE_RESULT  success");
                        UserAccountManager.getInstance().saveLoginInfo();
                        try
                        {
                            ((AppEntry) activity.getApplication()).setForceLogin(false);
                            ((AppEntry) activity.getApplication())
                                    .setLoginCallback(new AppEntry.LoginCallback()
                                    {

                                        @Override
                                        public void onLoginSuccess()
                                        {
                                            // When launched from a call, the launch is marked
                                            // handled and the alert type picks the screen. Type 2
                                            // goes to the meeting home with no room, 3 and 4 go to
                                            // the stored room or the join screen, and others go to
                                            // SelectActivity. Older activities are then finished.
                                            if (AppConstants.launchedFromCall)
                                            {
                                                AppConstants.callLaunchHandled = true;
                                                if (activity.extras.getInt("AlertUsertype") == 2)
                                                {
                                                    MeetingManager.getInstance()
                                                            .setCurrentRoomByNumber(-1);

                                                    Intent intent = new Intent(activity,
                                                            MeetingHomeActivity.class);
                                                    intent.putExtra("START_MEETING", false);
                                                    activity.startActivity(intent);
                                                }
                                                else if (activity.extras.getInt("AlertUsertype") == 3
                                                        || activity.extras.getInt("AlertUsertype") == 4)
                                                {
                                                    String roomIdNumber = WebCallManager
                                                            .getInstance().getRoomNum();
                                                    MeetingManager.getInstance()
                                                            .setCurrentRoomByNumber(Long.valueOf(roomIdNumber));
                                                    if (MeetingManager
                                                            .getInstance()
                                                            .findMeetingByNumber(Long.valueOf(roomIdNumber)) == null)
                                                    {
                                                        Intent intent = new Intent(activity,
                                                                MeetingJoinActivity.class);
                                                        activity.startActivity(intent);
                                                    }
                                                    else
                                                    {
                                                        MeetingManager.getInstance()
                                                                .setCurrentRoomByNumber(Long.valueOf(roomIdNumber));
                                                        Intent intent = new Intent(activity,
                                                                MeetingHomeActivity.class);
                                                        intent.putExtra("START_MEETING", true);
                                                        activity.startActivity(intent);
                                                    }

                                                }
                                                else
                                                {
                                                    Intent intent = new Intent(activity,
                                                            SelectActivity.class);
                                                    activity.startActivity(intent);
                                                }

                                                activity.overridePendingTransition(
                                                        R.anim.tran_rl_in, android.R.anim.fade_out);
                                                ActivityStack.getInstance().finishOlderActivities();

                                            }
                                            else
                                            {
                                                // Not launched from a call: this activity finishes
                                                // and the personal home opens.
                                                activity.finish();
                                                Intent intent = new Intent(activity,
                                                        PersonalHomeActivity.class);
                                                activity.startActivity(intent);
                                                activity.overridePendingTransition(
                                                        R.anim.tran_rl_in, android.R.anim.fade_out);
                                            }

                                        }

                                        @Override
                                        public void onLoginFailure()
                                        {
                                            // Reconnect attempts stop and a non-cancelable dialog
                                            // appears; its only button closes this activity.
                                            IMSocketHelper.getInstance().stopReconnect();
                                            final Dialog dialog = new AlertDialog.Builder(activity)
                                                    .setMessage(R.string.EZ00534)
                                                    .setPositiveButton(R.string.EZ00040,
                                                            new DialogInterface.OnClickListener()
                                                            {
                                                             
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which)
                                                                {
                                                                    dialog.dismiss();
                                                                    activity.finish();
                                                                }
                                                            }).setCancelable(false).create();
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.show();

                                        }

                                        @Override
                                        public void onLoginConflict()
                                        {
                                        }
                                    });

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
                            // Any exception, including a failed cast of the application to
                            // AppEntry, is printed and otherwise ignored.
                            e.printStackTrace();
                        }

                    }
                    else
                    {
                        // On failure the progress dialog is dismissed if showing, and the native
                        // session is logged out. finishActivitiesBelow is then called with this
                        // activity, and the select screen is started.
                        if (activity.progressDialog != null && activity.progressDialog.isShowing())
                        {
                            activity.progressDialog.dismiss();
                        }
                        ConfDataContainer.getInstance().native_logout();
                        ActivityStack.getInstance().finishActivitiesBelow(activity);
                        activity.startActivity(new Intent(activity, SelectActivity.class));
                        
                    }
                    break;
            }
        }
    }

    /**
     * Finishes the latest instance. The receiver calls it to replace a type 6 alert with a type 5
     * one.
     */
    public static void finishCurrent()
    {
        currentInstance.finish();
    }

    /**
     * Stops the camera preview before closing the camera.
     */
    private void releaseCamera()
    {
        if (AppState.getState() == 0)
        {
        }
        CameraControl.getInstance().stopCameraPreview();
        CameraControl.getInstance().closeCamera();
    }
    
    @Override
	protected void onResume() {
    	// Records resume time for start tracing before the base class runs.
    	AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.receiver.AlertUserDialogActivity");
		super.onResume();
	}
 
    @Override
    protected void onStart() {
    	// Records start time for start tracing before the base class runs.
    	AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.receiver.AlertUserDialogActivity");
    	super.onStart();
    }
}
