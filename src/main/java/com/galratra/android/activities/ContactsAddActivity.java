/*
 * Lets a signed-in user add contacts to the chat service, either one at a time by typing an email
 * address or in bulk from a Google account (People API), an Outlook mailbox (Microsoft Graph) or
 * the device address book (ContactsSyncTask). The phone button itself opens
 * AddressBookPickActivity. Each bulk collector fills the shared contactList with Contacts built
 * from valid email addresses other than the user's own, and then calls sendImportRequests, which
 * sends that list over IMSocketHelper in pages of 100 with this activity as the reply callback.
 * onResult counts the page replies and, once every page has answered, shows one summary of
 * imported and failed counts and clears the counters. The googleSigningIn flag marks a bulk import
 * in progress, and updateTimeZone guards UI steps against a finishing or destroyed activity.
 */
package com.galratra.android.activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.gen.ContactsDao;
import com.galratra.android.database.tools.ChatDao;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.PermissionManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.EntityTools;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.utils.TextUtil;
import com.galratra.android.view.LoadingDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.people.v1.PeopleService;
import com.google.api.services.people.v1.model.Date;
import com.google.api.services.people.v1.model.ListConnectionsResponse;
import com.google.api.services.people.v1.model.Person;
import com.google.api.services.people.v1.model.PhoneNumber;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.microsoft.graph.authentication.MSAAuthAndroidAdapter;
import com.microsoft.graph.extensions.GraphServiceClient;
import com.microsoft.graph.extensions.IContactCollectionPage;
import com.microsoft.graph.extensions.IContactCollectionRequestBuilder;
import com.microsoft.graph.core.ClientException;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Serves as the click listener for every button, the reply callback for paged friend-import
 * requests, and the connection-failure listener that enableAutoManage needs for the Google client.
 */
public class ContactsAddActivity extends EZLoginUserBaseActivity implements
        View.OnClickListener,
        IMSocketHelper.ResultCallback<ImUser.FriendImportRsp>,
        GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = "ContactsAddActivity";

    /**
     * Used both to request a server auth code at sign-in and to identify the client when that code
     * is exchanged for tokens in createPeopleService.
     */
    private static final String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID";
    private static final String GOOGLE_CLIENT_CLIENT_SECRET = "YOUR_GOOGLE_CLIENT_SECRET";
    /**
     * Request code for the Google sign-in activity; onActivityResult only handles results that
     * carry this code.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Running total of contacts the server reports as imported; onResult adds each page's
     * successed count to it.
     */
    int importedCount = 0;
    /**
     * Number of contacts at the source (Google total people, Outlook contact count or device
     * contact count). The final summary uses it to derive the failed count, so it is not the size
     * of contactList.
     */
    int totalCount = 0;
    private Button btnAdd;
    private EditText emailEdit;
    private LinearLayout emailLayout;


    /**
     * Built in updateNetworkStatus when Play services are available, or lazily in
     * startGoogleSignIn. Once built it is reused, so the options from whichever call ran first
     * stay in force.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Set while a Google or Outlook import is running. startGoogleSignIn ignores a second request
     * while it is true, and onResume re-shows the loading dialog while it is true. Error paths and
     * empty results clear it.
     */
    private boolean googleSigningIn;
    /**
     * Destroyed flag for platforms below API 17, where isDestroyed is not available;
     * updateTimeZone reads it there.
     */
    private boolean destroyed3;


    /**
     * Contacts gathered by the current import. It is shared by the Google, Outlook and
     * address-book collectors and by sendImportRequests. resetImportState empties it before each
     * new collection.
     */
    private List<Contacts> contactList;
    /**
     * Shown while an import runs. Dismissing it cancels any running ContactsSyncTask.
     */
    private LoadingDialog loadingDialog;

    private ContactsSyncTask syncTask;
    /**
     * Number of page replies received so far; onResult compares it with maxPageCount to find the
     * last reply.
     */
    private int importReceiveCount;
    /**
     * Number of 100-contact pages sent by sendImportRequests for the current import.
     */
    private int maxPageCount;

    private InputMethodManager inputMethodManager2;

    /**
     * Redirect URI passed to the authorization-code token request in createPeopleService.
     */
    private String redirectUri = "";

    /**
     * startRefresh must run first because it binds the views and creates loadingDialog, which
     * later calls use. stopRefresh then clears destroyed3 and sets up the Google client.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.ContactsAddActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_add);

        contactList =new ArrayList<>();

        inputMethodManager2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        startRefresh();
        stopRefresh();

    }

    /**
     * Cancels any running address-book task and marks the activity destroyed so that late
     * callbacks skip UI work on older platforms through updateTimeZone. It then signs out of
     * Google so the next import starts a fresh sign-in.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelSyncTask();

        destroyed3 = true;
        signOutGoogle();
    }

    /**
     * Returning from the sign-in screen or any other activity while an import is still running
     * brings the loading dialog back.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.ContactsAddActivity");
        super.onResume();
        if (googleSigningIn) {
            loadStatusIcons();
        }
    }

    /**
     * Binds the views, wires the click listeners, and keeps the add button disabled until the
     * email field holds a value that passes the length check.
     */
    private void startRefresh() {

        btnAdd = (Button) findViewById(R.id.contactimport_btn_add);

        emailEdit = (EditText) findViewById(R.id.contactimport_et_emailaddr);

        emailLayout = (LinearLayout) findViewById(R.id.contactimport_emailaddr_layout);


        loadingDialog = new LoadingDialog(ContactsAddActivity.this);
        // Closing the loading dialog, including by the user, stops any address-book scan still
        // running.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelSyncTask();
            }
        });

        findViewById(R.id.contactimport_btn_phone).setOnClickListener(this);
        findViewById(R.id.contactimport_btn_google).setOnClickListener(this);
        findViewById(R.id.contactimport_btn_outlook).setOnClickListener(this);
        findViewById(R.id.contactimport_back).setOnClickListener(this);

        // On devices where DeviceUtils says so, the whole import section is hidden, leaving only
        // the typed-email path.
        if (DeviceUtils.shouldHideContactImport()) {
            findViewById(R.id.ll_import_contact).setVisibility(View.GONE);
        }

        btnAdd.setOnClickListener(this);

        // Starts disabled because the email field is empty at creation; the text watcher below
        // enables it.
        btnAdd.setEnabled(false);

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit, so the button tracks the current text; for example,
                // deleting characters until the check fails disables it again.
                if (isEmailInputValid(s)) {
                    btnAdd.setEnabled(true);
                } else {
                    btnAdd.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Consumes Enter key events so the keyboard's enter key does nothing. Other editor
        // actions, and calls with no key event, return false and keep their default handling.
        emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Resets destroyed3 to false and then builds the Google client when Play services are present.
     */
    private void stopRefresh() {
        destroyed3 = false;
        updateNetworkStatus();
    }


    /**
     * Builds the Google client only when Play services report SUCCESS. It asks for email, a server
     * auth code for GOOGLE_CLIENT_ID, and the contacts scopes. enableAutoManage ties the client's
     * connection to this activity's lifecycle and routes failures to onConnectionFailed. When
     * services are missing, googleApiClient stays null and startGoogleSignIn builds one later.
     */
    private void updateNetworkStatus() {

        int result = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);
        if (result == ConnectionResult.SUCCESS) {

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestServerAuthCode(GOOGLE_CLIENT_ID)
                    .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"),new Scope("https://www.googleapis.com/auth/contacts"))
                    .build();
            googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }

    }



    /**
     * On every finger lift anywhere on the screen, focus moves to the email container and the soft
     * keyboard is hidden. The event still goes on to its normal target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            /*获取焦点*/
            emailLayout.setFocusable(true);
            emailLayout.setFocusableInTouchMode(true);
            emailLayout.requestFocus();
            inputMethodManager2.hideSoftInputFromWindow(emailLayout.getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only the Google sign-in result is handled here. The result is parsed from the returned
     * intent and handed to handleSignInResult, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            handleSignInResult(result);
        }
    }


    /**
     * Shows the loading dialog with its import message, but only if the activity is still alive
     * and the dialog is not already showing. Repeated calls therefore do not stack dialogs.
     */
    private void loadStatusIcons() {
        if (!updateTimeZone()) {
            return;
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.setMessage(R.string.EZ00397);
            loadingDialog.show();
        }


    }

    /**
     * Dismisses the loading dialog if it is showing, but does nothing once the activity is
     * finishing or destroyed.
     */
    private void selectStatusIcons() {
        if (!updateTimeZone()) {
            return;
        }

        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    /**
     * 点击系统返回按钮时的回调
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Replaces the default exit animation with a fade-in and a left-to-right slide-out.
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    @Override
    public void onClick(View v) {
        // Every import button first refuses to run when DatabaseManager reports a large friend
        // list and shows a notice instead. The three bulk sources also check the network first and
        // stop at an error dialog when offline.
        switch (v.getId()) {
            case R.id.contactimport_back:
                AppUtils.finishWithTransition(ContactsAddActivity.this);
                break;
            // The typed-email add skips the network check here; a failed server query ends in the
            // network error dialog inside importByAccount.
            case R.id.contactimport_btn_add:
                if (DatabaseManager.getInstance().hasLargeFriendList()) {
                    showImportInProgressDialog();
                } else {
                    importByAccount();
                }

                break;
            case R.id.contactimport_btn_phone:
                if (!NetworkUtils.isNetworkAvailable(ContactsAddActivity.this)) {
                    showNetworkErrorDialog();
                    return;
                }

                if (DatabaseManager.getInstance().hasLargeFriendList()) {
                    showImportInProgressDialog();
                } else {
                    // Both permissions must be granted before the address-book picker opens. A
                    // denial leaves the user on this screen with no message.
                    String[] PERMISSIONS =  new String[]{Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.READ_CONTACTS};

                    PermissionManager.getInstance().requestPermissions(this, PERMISSIONS,
                            new PermissionManager.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    AppUtils.startActivityWithTransition(ContactsAddActivity.this, AddressBookPickActivity.class);
                                }

                                @Override
                                public void onDenied() {

                                }
                            });
                }


                break;
            // Google import goes through sign-in first; the contacts are fetched only after
            // handleSignInResult receives a server auth code.
            case R.id.contactimport_btn_google:
                if (!NetworkUtils.isNetworkAvailable(ContactsAddActivity.this)) {
                    showNetworkErrorDialog();
                    return;
                }

                if (DatabaseManager.getInstance().hasLargeFriendList()) {
                    showImportInProgressDialog();
                } else {
                    startGoogleImport();
                }

                break;
            case R.id.contactimport_btn_outlook:
                if (!NetworkUtils.isNetworkAvailable(ContactsAddActivity.this)) {
                    showNetworkErrorDialog();
                    return;
                }

                if (DatabaseManager.getInstance().hasLargeFriendList()) {
                    showImportInProgressDialog();
                } else {
                    startOutlookImport();
                }

                break;
        }
    }

    /**
     * Informs the user that an import cannot start; used whenever DatabaseManager reports a large
     * friend list.
     */
    private void showImportInProgressDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.EZ00400)
                .setPositiveButton(R.string.EZ00040, null)
                .show();
    }

    /**
     * Adds one user by email through a chain of asynchronous server calls. An invalid email or the
     * user's own account stops at a dialog, and an email already marked as a friend stops inside
     * isAlreadyFriend. Otherwise queryUserIds resolves the email to a user. An activated user then
     * goes through getFriendInfo and importFriendsArrays, is written to the contact cache and
     * opened in ContactsInfoNewActivity. A valid but not activated user is opened in
     * ContactsInfoEditActivity instead. Every callback checks updateTimeZone before touching UI,
     * because the replies can arrive after the activity has closed.
     */
    private void importByAccount() {
        final String inputEmail = emailEdit.getText().toString();

        LogUtil.logError(TAG,"LoginParam.native_getCurrentLoginAccount() = " + LoginParam.native_getCurrentLoginAccount());
        LogUtil.logError(TAG,"LoginParam.native_getLoggedUserName() = " + LoginParam.native_getLoggedUserName());
        if (!isValidEmail(inputEmail)) {

            new AlertDialog.Builder(this)
                    .setMessage(R.string.EZ00056)
                    .setPositiveButton(R.string.EZ00040, null)
                    .show();
        } else if (inputEmail.equals(LoginParam.native_getCurrentLoginAccount())) {

            new AlertDialog.Builder(this)
                    .setMessage(R.string.EZ00406)
                    .setPositiveButton(R.string.EZ00040, null)
                    .show();
        } else {
            // isAlreadyFriend shows its own dialog when it returns true, so nothing more happens
            // here in that case.
            if (!isAlreadyFriend(inputEmail)) {


                IMSocketHelper.getInstance().queryUserIds(TAG, new String[]{inputEmail},
                        new IMSocketHelper.ResultCallback<ImUser.UserQueryIdRsp>() {
                    @Override
                    public void onResult(int status, final ImUser.UserQueryIdRsp userQueryIdRsp) {
                        LogUtil.logDebug(TAG, "查询id返回: status = " + status + " ,userQueryIdRsp = " + (userQueryIdRsp == null));
                        // A status of 0 means the query succeeded. Any other status shows the
                        // network error dialog, if the activity is still alive.
                        if (status == 0) {
                            // Only the first info entry is used, because the request carried a
                            // single email.
                            if (userQueryIdRsp != null && userQueryIdRsp.getInfoCount() > 0) {
                                ImUser.UserQueryIdRspInfo info = userQueryIdRsp.getInfo(0);

                                LogUtil.logDebug(TAG, "getEmail = " + info.getEmail()
                                        +", getUserid = " + info.getUserid()
                                        +", getActived = " + info.getActived());

                                // A user that is not valid is reported with the same invalid-email
                                // toast as a failed lookup.
                                if (info.getValid()) {
                                    if (info.getActived()) {
                                        // Fetches the full friend record for the resolved user id;
                                        // the record supplies the email, timestamp and fields used
                                        // below.
                                        IMSocketHelper.getInstance().getFriendInfo(TAG,new long[]{info.getUserid()}, new IMSocketHelper.ResultCallback<ImUser.FriendGetInfoRsp>() {

                                            @Override
                                            public void onResult(int status, ImUser.FriendGetInfoRsp friendGetInfoRsp) {

                                                if (status == 0 && friendGetInfoRsp != null && friendGetInfoRsp.getInfoCount() > 0) {
                                                    // getInfo(0) is read only after the status and info
                                                    // count are checked.
                                                    final ImUser.FriendInfo friendInfo = friendGetInfoRsp.getInfo(0);

                                                    if (friendInfo != null) {


                                                        // Sends a one-entry import for the friend's email
                                                        // with an empty string paired to it and a 20,000 ms
                                                        // timeout.
                                                        IMSocketHelper.getInstance().importFriendsArrays(TAG, new String[]{friendInfo.getEmail()}, new String[]{""},
                                                                true, 20 * 1000, new IMSocketHelper.ResultCallback<ImUser.FriendImportRsp>() {
                                                                    @Override
                                                                    public void onResult(int status, ImUser.FriendImportRsp friendImportRsp) {
                                                                        if (friendImportRsp != null) {
                                                                            LogUtil.logDebug(TAG, "导入联系人 status = " + status
                                                                                    +",getSuccessed:" + friendImportRsp.getSuccessed());
                                                                        }

                                                                        // The contact cache is changed only on success. An
                                                                        // existing row for the user id is updated to friend
                                                                        // status FST_TRUE with the friend timestamp;
                                                                        // otherwise a new row is built from the friend
                                                                        // record. Only the first matching row is updated.
                                                                        if (status == 0) {
                                                                            List<Contacts> updateContacts = DatabaseManager.getInstance().getContactCache().queryByUserId(friendInfo.getUserid());

                                                                            if (updateContacts.size() >= 1) {
                                                                                Contacts contact = updateContacts.get(0);
                                                                                contact.setFriendStatus(ImBase.FriendStateType.FST_TRUE.getNumber());
                                                                                contact.setContactTime(friendInfo.getTimestamp());
                                                                                DatabaseManager.getInstance().getContactCache().update(contact);
                                                                            } else {
                                                                                Contacts contact = EntityTools.toContacts(friendInfo);


                                                                                DatabaseManager.getInstance().getContactCache().insert(contact);

                                                                            }
                                                                        }
                                                                        // The cache write above happens even if the activity
                                                                        // has closed; only the navigation and dialogs depend
                                                                        // on updateTimeZone.
                                                                        if (updateTimeZone()) {
                                                                            if (status == 0) {
                                                                                // Opens the contact page for the newly added friend,
                                                                                // passing the user id and email with flags that mark
                                                                                // it as coming from the add page and not in edit
                                                                                // mode.
                                                                                Intent intent = new Intent();
                                                                                intent.setClass(ContactsAddActivity.this, ContactsInfoNewActivity.class);
                                                                                intent.putExtra("userid", friendInfo.getUserid());
                                                                                intent.putExtra("email", friendInfo.getEmail());
                                                                                intent.putExtra("fromAddPage", true);
                                                                                intent.putExtra("edit", false);

                                                                                ContactsAddActivity.this.startActivity(intent);
                                                                            } else {
                                                                                showNetworkErrorDialog();
                                                                            }

                                                                        }

                                                                    }
                                                                });

                                                    } else {
                                                        if (updateTimeZone()) {
                                                            showNetworkErrorDialog();
                                                        }

                                                    }
                                                } else {
                                                    if (updateTimeZone()) {
                                                        showNetworkErrorDialog();
                                                    }
                                                }

                                            }
                                        });

                                    } else {

                                        // The user exists but has not activated the account, so
                                        // the edit screen opens with a Contacts that carries only
                                        // the server user id and the typed email. from_page passes
                                        // this class's name along.
                                        Intent intent = new Intent();
                                        intent.setClass(ContactsAddActivity.this, ContactsInfoEditActivity.class);
                                        Contacts contact = new Contacts();
                                        contact.setId(info.getUserid());
                                        contact.setEmail(inputEmail);
                                        intent.putExtra("contact", contact);
                                        intent.putExtra("from_page",getClass().getName());
                                        ContactsAddActivity.this.startActivity(intent);
                                    }
                                } else {
                                    Toast.makeText(ContactsAddActivity.this, R.string.EZ00056, Toast.LENGTH_SHORT).show();
                                }

                            } else {

                                Toast.makeText(ContactsAddActivity.this, R.string.EZ00056, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (updateTimeZone()) {
                                showNetworkErrorDialog();
                            }

                        }
                    }
                });
            }
        }
    }


    /**
     * Generic error dialog used for failed server calls and for the offline checks.
     */
    private void showNetworkErrorDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.EZ00399)
                .setPositiveButton(R.string.EZ00040, null)
                .show();
    }

    /**
     * Returns true, after showing a dialog, when the contact cache holds a row for this email
     * whose friend status is FST_TRUE or FST_SHIELD. Confirming that dialog opens the existing
     * contact page. A missing cache, no row, or any other status returns false, and the caller
     * then goes on to query the server. Only the first row for the email is checked.
     */
    private boolean isAlreadyFriend(final String inputEmail) {

        ChatDao dao = DatabaseManager.getInstance().getContactCache();
        if (dao != null) {

            List<Contacts> list = dao.query(ContactsDao.Properties.Email.eq(inputEmail));
            if (list.size() >= 1) {
                final Contacts contact = list.get(0);
                if (contact.getFriendStatus() == ImBase.FriendStateType.FST_TRUE.getNumber()
                        || contact.getFriendStatus() == ImBase.FriendStateType.FST_SHIELD.getNumber()) {

                    new AlertDialog.Builder(ContactsAddActivity.this)
                            .setMessage(R.string.EZ00407)
                            .setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setClass(ContactsAddActivity.this, ContactsInfoNewActivity.class);
                                    intent.putExtra("userid", contact.getId());
                                    intent.putExtra("email", contact.getEmail());
                                    intent.putExtra("fromAddPage", true);
                                    intent.putExtra("edit", false);

                                    ContactsAddActivity.this.startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.EZ00041, null)
                            .show();
                    // The dialog is shown without waiting, so the true result only tells the
                    // caller to stop.
                    return true;
                }
            }
        }
        return false;
    }

    private void startGoogleImport() {

        startGoogleSignIn();
    }

    private void startOutlookImport() {
        loadOutlookContacts();
    }

    /**
     * Signs out and disconnects only when the client is connected; a null or unconnected client is
     * left as it is.
     */
    private void signOutGoogle() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient);
            googleApiClient.disconnect();
        }
    }

    /**
     * When Play services are missing, shows the platform's error dialog and goes no further. When
     * a Google import is already running, does nothing. Otherwise it signs out first, which makes
     * the account chooser appear instead of silently reusing the last account. It then launches
     * the sign-in activity; the result comes back to onActivityResult under RC_SIGN_IN.
     */
    private void startGoogleSignIn() {
        int result = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {

            GoogleApiAvailability.getInstance()
                    .showErrorDialogFragment(this, result, 0);
            LogUtil.logDebug(TAG, "showGoogleSignInFailedDialog result = " + result);

        } else if (!googleSigningIn) {

            signOutGoogle();

            // A client built here asks for email only. A client already built in
            // updateNetworkStatus, with the server auth code and scopes, is reused as it is.
            if (googleApiClient == null) {

                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();
                googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }


            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);


        }
    }

    /**
     * On success, the loading dialog is shown, googleSigningIn is set, and a new background thread
     * exchanges the server auth code and fetches contacts, because those network calls block. On
     * failure, the flag is cleared and a failure dialog appears, except when the user cancelled. A
     * null result only clears the flag.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {
            if (result.isSuccess()) {
                loadStatusIcons();


                final GoogleSignInAccount account = result.getSignInAccount();
                assert account != null;

                LogUtil.logDebug(TAG, "getDisplayName = " + account.getDisplayName());
                googleSigningIn = true;
                new Thread(){
                    public void run(){
                        importGoogleContacts(account.getServerAuthCode());
                    }
                }.start();

            } else {
                googleSigningIn = false;


                LogUtil.logDebug(TAG, "handleSignInResult getStatusMessage = "
                        + result.getStatus().getStatusMessage()
                        + ",getStatusCode = " + result.getStatus().getStatusCode() );

                if (result.getStatus().getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    showSignInFailedDialog();
                }

            }
        } else {
            googleSigningIn = false;
            LogUtil.logDebug(TAG, "handleSignInResult GoogleSignInResult = null ");
        }
    }

    /**
     * Runs on the background thread started in handleSignInResult. Any exception from the token
     * exchange or the fetch, including ones importGoogleConnections does not catch itself, ends
     * with the loading dialog dismissed, the error dialog posted and the import flag cleared.
     */
    private void importGoogleContacts(String code){
        try {
            PeopleService peopleService = createPeopleService(code);

            importGoogleConnections(peopleService);
        } catch (Exception e) {
            e.printStackTrace();
            selectStatusIcons();
            showErrorDialog(getString(R.string.EZ00399));

            googleSigningIn = false;
        }
    }

    /** Where the token exchange and the People API are reached: the system property google.baseUrl. */
    private static final String GOOGLE_BASE_URL = System.getProperty("google.baseUrl", "http://127.0.0.1:18080/");

    /**
     * Exchanges the one-time server auth code for tokens at GOOGLE_BASE_URL plus "token". It
     * builds a credential from the token response and returns a People service whose root URL is
     * the same base. The token request throws if the exchange fails, and the caller handles that.
     */
    private PeopleService createPeopleService(String code) throws Exception {
        NetHttpTransport HTTP_TRANSPORT = new NetHttpTransport();

        JacksonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
        GoogleTokenResponse tokenResponse =
                new GoogleAuthorizationCodeTokenRequest(
                        HTTP_TRANSPORT,
                        JSON_FACTORY,
                        GOOGLE_CLIENT_ID,
                        GOOGLE_CLIENT_CLIENT_SECRET,
                        code,
                        redirectUri)
                        .setTokenServerUrl(new GenericUrl(GOOGLE_BASE_URL + "token"))
                        .execute();

        GoogleCredential credential = new GoogleCredential.Builder()
                .setTransport(HTTP_TRANSPORT)
                .setJsonFactory(JSON_FACTORY)
                .setClientSecrets(GOOGLE_CLIENT_ID, GOOGLE_CLIENT_CLIENT_SECRET)
                .build().setFromTokenResponse(tokenResponse);

        return new PeopleService.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
                .setRootUrl(GOOGLE_BASE_URL)
                .build();
    }

    /**
     * Resets the counters and contactList first, so results from an earlier import never mix in.
     * It then reads all pages of the user's connections, collecting each page, and sends the
     * collected contacts for import. An IOException from any page stops the whole import with the
     * error dialog, and nothing already collected is sent.
     */
    private void importGoogleConnections(PeopleService peopleService) {

        try {
            resetImportState();

            PeopleService.People.Connections.List list =
                    peopleService.people().connections()
                            .list("people/me");


            // Each page holds up to 500 people, and the request mask limits the response to the
            // fields that collectGoogleContacts reads.
            ListConnectionsResponse googleResponse = list
                    .setPageSize(500)

                    .setRequestMaskIncludeField("person.names,person.emailAddresses,person.phoneNumbers,person.organizations,person.birthdays")
                    .execute();

            /*获取联系人个数*/
            if (googleResponse.getTotalPeople() != null) {
                // totalCount comes from the server's count of people, so people without a usable
                // email are counted as failed in the final summary.
                totalCount = googleResponse.getTotalPeople();
            }

            List<Person> connections = googleResponse.getConnections();

            collectGoogleContacts(connections);

            String nextPageToken = googleResponse.getNextPageToken();

            // The same request object is reused with each next-page token until the server returns
            // an empty one. For example, 1,200 people arrive as pages of 500, 500 and 200.
            while (!TextUtils.isEmpty(nextPageToken)) {

                ListConnectionsResponse response = list
                        .setPageToken(nextPageToken)
                        .execute();

                nextPageToken = response.getNextPageToken();



                connections = response.getConnections();
                collectGoogleContacts(connections);
            }

            sendImportRequests();


        } catch (IOException e) {
            e.printStackTrace();
            selectStatusIcons();
            showErrorDialog(getString(R.string.EZ00399));

            googleSigningIn = false;
        }

    }

    /**
     * Turns each usable email of each person into its own Contacts, so a person with two valid
     * addresses yields two entries that share the same name, phones, organization and birthday.
     * The user's own login email and addresses that fail isValidEmail are skipped. A null or empty
     * page only logs a warning.
     */
    private void collectGoogleContacts(List<Person> connections) {
        if (connections != null && connections.size() > 0) {

            for (Person person : connections) {


                if (person.getEmailAddresses() != null &&
                        person.getEmailAddresses().size() > 0) {
                    /*all email*/
                    for (int j = 0; j < person.getEmailAddresses().size(); j++) {
                        LogUtil.logDebug(TAG, "get First EmailAddress: "
                                + person.getEmailAddresses().get(j).getValue());

                        String email = person.getEmailAddresses().get(j).getValue();

                        if (LoginParam.native_getCurrentLoginAccount().equals(email)) {
                            continue;
                        }

                        if (isValidEmail(email)) {
                            Contacts contact = new Contacts(person.getEmailAddresses().get(j).getValue());
                            // The first name's display name, with the characters listed in the
                            // class removed, becomes both the alias and the first name.
                            if (person.getNames() != null) {
                                contact.setAlias(person.getNames().get(0).getDisplayName().replaceAll("[@`~!$%^&*+=|{}';',\\[\\]\\r\\n<>/?~！￥%……&*（）——+|{}【】‘；”“’。，、？\\\\]",""));
                                contact.setFirstName(person.getNames().get(0).getDisplayName().replaceAll("[@`~!$%^&*+=|{}';',\\[\\]\\r\\n<>/?~！￥%……&*（）——+|{}【】‘；”“’。，、？\\\\]",""));
                            }
                            List<PhoneNumber> phoneNumbers = person.getPhoneNumbers();
                            if (phoneNumbers != null) {
                                for (PhoneNumber phoneNumber : phoneNumbers) {


                                    // Phone types map to extra fields: mobile to 1, work to 2,
                                    // home to 3 and main to 4. Other types are ignored, and a
                                    // later number of the same type overwrites an earlier one.
                                    if (phoneNumber != null && phoneNumber.getType() != null)
                                        switch (phoneNumber.getType()) {
                                            case "mobile":
                                                //手机
                                                contact.setExtraField1(phoneNumber.getValue());
                                                break;
                                            case "work":
                                                //工作
                                                contact.setExtraField2(phoneNumber.getValue());
                                                break;
                                            case "home":
                                                //家庭
                                                contact.setExtraField3(phoneNumber.getValue());
                                                break;
                                            case "main":
                                                contact.setExtraField4(phoneNumber.getValue());
                                                break;
                                            default:
                                                break;

                                        }
                                }
                            }

                            // The last organization entry supplies the company name in field 5,
                            // and the title in field 6 just below.
                            if (person.getOrganizations() != null && person.getOrganizations().size() > 0) {
                                contact.setExtraField5(person.getOrganizations().get(person.getOrganizations().size() - 1).getName());
                            }

                            if (person.getOrganizations() != null && person.getOrganizations().size() > 0) {
                                contact.setExtraField6(person.getOrganizations().get(person.getOrganizations().size() - 1).getTitle());
                            }

                            if (person.getBirthdays() != null && person.getBirthdays().size() > 0) {
                                if (person.getBirthdays().get(0).getDate() != null) {
                                    Date birthday = person.getBirthdays().get(0).getDate();
                                    // The birthday is stored as year-month-day without zero
                                    // padding; for example, year 1990, month 3 and day 7 become
                                    // "1990-3-7". Only the first birthday entry is read.
                                    contact.setExtraField7(birthday.getYear() + "-" + birthday.getMonth() + "-" + birthday.getDay());
                                }
                            }

                            contactList.add(contact);
                        }
                    }
                }
            }

        } else {
            LogUtil.logWarn(TAG, "No connections found.");
        }
    }



    /**
     * Returns true only while the activity is neither finishing nor destroyed. From API 17 the
     * platform's isDestroyed answers; on older platforms the destroyed3 flag set in onDestroy
     * stands in. Callbacks that can arrive late check this before showing any UI.
     */
    boolean updateTimeZone() {
        boolean result = false;

        if (!isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                result = !isDestroyed();
            } else {
                result = !destroyed3;
            }
        }

        return result;
    }

    /**
     * Can be called from the Google background thread and from Graph callbacks, so the dialog work
     * is posted to the UI thread. Alongside the dialog it dismisses the loading dialog and clears
     * googleSigningIn, which ends the import state on every path that reports an error or a
     * summary.
     */
    private void showErrorDialog(final String message) {
        if (!updateTimeZone()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectStatusIcons();

                googleSigningIn = false;

                AlertDialog.Builder builder = new AlertDialog.Builder(ContactsAddActivity.this);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.EZ00040,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The dialog cannot be dismissed by back or an outside tap; only its button closes
                // it.
                builder.setCancelable(false);
                builder.create().show();
            }
        });

    }

    /**
     * Reports a Google sign-in failure other than a user cancel, then dismisses the loading
     * dialog.
     */
    private void showSignInFailedDialog() {
        if (!updateTimeZone()) {
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.EZ00023)
                .setMessage(R.string.EZ00024)
                .setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

        selectStatusIcons();
    }

    /**
     * Called through enableAutoManage when the Google client cannot connect. It posts the
     * platform's error notification and stops the loading indicator.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtil.logDebug(TAG, "google onConnectionFailed ");
        GoogleApiAvailability.getInstance().showErrorNotification(this, connectionResult);
        selectStatusIcons();
    }

    /**
     * Cancels the address-book task with interruption if it exists and has not finished, then
     * drops the reference. A finished task is left referenced.
     */
    private void cancelSyncTask() {
        LogUtil.logInfo(TAG,"stopAsyncTask :");
        if (syncTask != null && syncTask.getStatus() != AsyncTask.Status.FINISHED) {
            syncTask.cancel(true);
            syncTask = null;
        }
    }


    /**
     * Scans the device address book on a background thread and fills the activity's contactList,
     * then hands the list to sendImportRequests in onPostExecute. It counts all contacts as
     * totalCount and keeps the ids of contacts with at least one email row. It then drops ids that
     * appear in group-membership rows with a group source id and IN_VISIBLE_GROUP equal to 0. For
     * each remaining id it reads phones, organization, birthday and emails, and makes one Contacts
     * per valid email. Cancellation is checked before each contact; onCancelled resets the import
     * state.
     */
    private class ContactsSyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * The activity whose resolver, counters and contactList the task reads and writes.
         */
        ContactsAddActivity activity;


        @Override
        protected Void doInBackground(Void... params) {

            ContentResolver contentResolver = activity.getContentResolver();

            String[] projectionEmail = {ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.ADDRESS} ;


            // Clears the previous results before scanning, so contactList holds only this scan's
            // contacts.
            activity.resetImportState();
            Cursor cursorContacts = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID}, null, null, null);

            if (cursorContacts != null && cursorContacts.getCount() > 0) {
                LogUtil.logDebug(TAG, "curContactsCount = " + cursorContacts.getCount());
                // All contacts are counted, including those without email, so contacts that
                // produce no entry end up in the summary's failed count.
                activity.totalCount = cursorContacts.getCount();

                cursorContacts.close();

                // A set, because one contact with several email rows would otherwise be queued,
                // and its emails read, more than once.
                HashSet<String> contact_ids = new HashSet<>();

                String[] projectionEmailFilter = {ContactsContract.CommonDataKinds.Email.CONTACT_ID};

                String selectionFilterEmail = ContactsContract.Data.MIMETYPE + " = ?";
                String EMAIL_MIME_TYPE = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
                String[] selectionArgsFilterEmail = { EMAIL_MIME_TYPE };

                Cursor cursorContactsWithEmail = contentResolver.query(ContactsContract.Data.CONTENT_URI, projectionEmailFilter, selectionFilterEmail, selectionArgsFilterEmail, null);
                if (cursorContactsWithEmail != null && cursorContactsWithEmail.getCount() > 0) {

                    LogUtil.logDebug(TAG, "cursorContactsWithEmail getCount = " + cursorContactsWithEmail.getCount());
                    while (cursorContactsWithEmail.moveToNext()) {
                        final int contactLocalIdColumn =cursorContactsWithEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
                        String contactLocalId = cursorContactsWithEmail.getString(contactLocalIdColumn);
                        LogUtil.logDebug(TAG, "cursorContactsWithEmail contactLocalId = " + contactLocalId);

                        contact_ids.add(contactLocalId);

                    }
                }
                if (cursorContactsWithEmail != null) {
                    cursorContactsWithEmail.close();
                }



                // Contacts that have membership rows in a group with a source id and
                // IN_VISIBLE_GROUP equal to 0 are removed from the candidate set.
                String selection = ContactsContract.CommonDataKinds.GroupMembership.GROUP_SOURCE_ID
                        + " is not null AND "
                        + ContactsContract.CommonDataKinds.GroupMembership.IN_VISIBLE_GROUP + "=0";
                Cursor cursorMyContacts = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID}, selection, null, null);
                if (cursorMyContacts != null && cursorMyContacts.getCount() > 0) {
                    while (cursorMyContacts.moveToNext()) {
                        final int contactIdColumn = cursorMyContacts.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
                        String contactId = cursorMyContacts.getString(contactIdColumn);
                        contact_ids.remove(contactId);
                    }
                }
                if (cursorMyContacts != null) {
                    cursorMyContacts.close();
                }


                for (String contact_id: contact_ids) {

                    // Checked once per contact, so cancelling stops the scan at the next contact
                    // boundary and skips onPostExecute.
                    if (isCancelled()) {
                        return null;
                    }

                    /*code id phone */
                    SparseArray<String> phones = new SparseArray<>();
                    String company = "";
                    String titleStr = "";
                    String birthdayStr = "";

                    /*query main phone*/
                    String selectionAdd = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contact_id;
                    // Phones are keyed by their type in a SparseArray, so a second number of the
                    // same type replaces the first. For example, two mobile numbers leave only the
                    // later one.
                    Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE }, selectionAdd, null, null);

                    if(phoneCursor != null && phoneCursor.moveToFirst()) {

                            do{
                                //Type
                                int type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                //phone
                                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                LogUtil.logDebug(TAG, "type = " + type + "number = " + phoneNumber);
                                phones.put(type, phoneNumber);
                            } while(phoneCursor.moveToNext());

                    }
                    if (phoneCursor != null) {
                        phoneCursor.close();
                    }


                    /*query company and title*/
                    String organizationWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                            ContactsContract.Data.MIMETYPE + " = ?";
                    String[] organizationWhereParams = new String[]{contact_id,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
                    // Only the first organization row is read: DATA1 gives the company name and
                    // DATA4 gives the title.
                    Cursor organizationCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                            null, organizationWhere, organizationWhereParams, null);
                    if (organizationCursor != null) {
                        if (organizationCursor.moveToFirst()) {
                            //公司名字
                            company = organizationCursor.getString(organizationCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA1));
                            //职位
                            titleStr = organizationCursor.getString(organizationCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA4));

                        }
                    }
                    if (organizationCursor != null) {
                        organizationCursor.close();
                    }


                    /*query birthday*/
                    String BirthDayWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                            ContactsContract.Data.MIMETYPE + " = ?";
                    String[] birthDayWhereParams = new String[]{contact_id,
                            ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
                    Cursor eventCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                            null, BirthDayWhere, birthDayWhereParams, null);
                    if (eventCursor != null) {
                        if (eventCursor.moveToFirst()) {
                            do {
                                int type = eventCursor.getInt(eventCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                                // Only birthday events are kept; when there are several, the last
                                // one read wins.
                                if (type == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                                    birthdayStr = eventCursor.getString(eventCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                                }

                            } while (eventCursor.moveToNext());
                        }
                    }
                    if (eventCursor != null) {
                        eventCursor.close();
                    }


                    // Each email row also carries the contact's display name, so name and address
                    // are read together here.
                    Cursor cursorMails = contentResolver
                            .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                    projectionEmail,
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID
                                            + " = ?", new String[]{contact_id}, null);

                    if (cursorMails != null && cursorMails.getCount() > 0) {

                        while (cursorMails.moveToNext()) {
                            final int displayNameIndex = cursorMails.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                            String displayName = cursorMails.getString(displayNameIndex);

                            final int addressIndex = cursorMails.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
                            String address = cursorMails.getString(addressIndex);

                            LogUtil.logDebug(TAG, "name = " + displayName + "email = " + address);

                            // The user's own login address is never imported.
                            if (LoginParam.native_getCurrentLoginAccount().equals(address)) {
                                continue;
                            }

                            if (activity.isValidEmail(address)) {
                                // The listed characters are removed from the name before it
                                // becomes the alias and first name.
                                displayName = displayName.replaceAll("[@`~!$%^&*+=|{}';',\\[\\]\\r\\n<>/?~！￥%……&*（）——+|{}【】‘；”“’。，、？\\\\]","");
                                Contacts contact = new Contacts(address,displayName);
                                contact.setFirstName(displayName);


                                // Fields use the same mapping as the Google import: home to 3,
                                // work to 2, main to 4 and mobile to 1. Company, title and
                                // birthday go to 5, 6 and 7 even when empty.
                                if (phones.get(ContactsContract.CommonDataKinds.Phone.TYPE_HOME) != null) {
                                    contact.setExtraField3(phones.get(ContactsContract.CommonDataKinds.Phone.TYPE_HOME));
                                    LogUtil.logDebug(TAG, "name = " + displayName + "setHomephone = " + phones.get(ContactsContract.CommonDataKinds.Phone.TYPE_HOME));
                                }
                                if (phones.get(ContactsContract.CommonDataKinds.Phone.TYPE_WORK) != null) {
                                    contact.setExtraField2(phones.get(ContactsContract.CommonDataKinds.Phone.TYPE_WORK));
                                    LogUtil.logDebug(TAG, "name = " + displayName + "setWorkphone = " + phones.get(ContactsContract.CommonDataKinds.Phone.TYPE_WORK));
                                }
                                if (phones.get(ContactsContract.CommonDataKinds.Phone.TYPE_MAIN) != null) {
                                    contact.setExtraField4(phones.get(ContactsContract.CommonDataKinds.Phone.TYPE_MAIN));
                                    LogUtil.logDebug(TAG, "name = " + displayName + "setMainphone = " + phones.get(ContactsContract.CommonDataKinds.Phone.TYPE_MAIN));
                                }
                                if (phones.get(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) != null) {
                                    contact.setExtraField1(phones.get(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
                                    LogUtil.logDebug(TAG, "name = " + displayName + "setMobilephone = " + phones.get(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
                                }
                                contact.setExtraField5(company);
                                LogUtil.logDebug(TAG, "name = " + displayName + "company = " + company);

                                contact.setExtraField6(titleStr);
                                LogUtil.logDebug(TAG, "name = " + displayName + "title = " + titleStr);

                                contact.setExtraField7(birthdayStr);
                                LogUtil.logDebug(TAG, "name = " + displayName + "birthday = " + birthdayStr);


                                LogUtil.logDebug(TAG, "curContactsCount contact = " + contact.toString());

                                activity.contactList.add(contact);
                            }
                        }
                    }

                    if (cursorMails != null)
                        cursorMails.close();
                }

                // The contacts cursor was already closed before the scan, so this branch returns
                // directly.
                return null;
            }

            // Reached when the contacts query returned no rows or null; the cursor is closed here
            // in the empty case.
            if (cursorContacts != null) {
                cursorContacts.close();
            }

            return null;
        }
        @Override
        protected void onCancelled(Void voidS) {
            super.onCancelled(voidS);
            // Clears the counters and partial list so a cancelled scan leaves nothing behind for
            // the next import.
            activity.resetImportState();
        }

        @Override
        protected void onPostExecute(Void voidS) {

            // Runs on the UI thread after a scan that was not cancelled and sends what was
            // collected.
            activity.sendImportRequests();
        }
    }


    /**
     * Both checks defer to TextUtil's length-based email test. This one serves imported addresses
     * and the typed email at submit time.
     */
    private boolean isValidEmail(String email) {
        return TextUtil.isValidEmailLength(email);
    }

    /**
     * Used by the text watcher on each edit of the email field.
     */
    private boolean isEmailInputValid(CharSequence s) {
        return TextUtil.isValidEmailLength(s.toString());
    }

    /**
     * Splits contactList into pages of 100 and sends each page with a 30,000 ms timeout. Every
     * page reply returns to this activity's onResult. When the list is empty, it ends the import
     * at once with the summary dialog, which then shows 0 imported and totalCount failed.
     */
    private void sendImportRequests() {
        // When there is no network, this clears the loading state and the googleSigningIn flag,
        // then returns.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showErrorDialog(getString(R.string.EZ00399));
            googleSigningIn = false;
            return;
        }

        if (contactList.size() > 0) {
            // The page count is the list size divided by 100, rounded up. For example, 250
            // contacts give ceil(2.5) = 3 pages, and onResult waits for 3 replies.
            maxPageCount = (int)Math.ceil(contactList.size() / 100.0);


            LogUtil.logInfo(TAG,"sendImportRequestToServer: maxPageCount = " + maxPageCount);

            for (int i = 0; i < maxPageCount; i++) {
                // Page i covers indexes from i*100 up to i*100+100, cut to the list size. With 250
                // contacts the pages are 0-100, 100-200 and 200-250.
                int firstIndex = (int)(i * 100.0);
                int lastIndex = (int)(firstIndex + 100.0);

                if (lastIndex > contactList.size()) {
                    lastIndex = contactList.size();
                }

                // subList is a view of contactList rather than a new list, so contactList should
                // not change while these pages are in use.
                IMSocketHelper.getInstance().importContacts(TAG, contactList.subList(firstIndex,lastIndex),
                        true, 30*1000, this);

                LogUtil.logDefault("pageIndex = " + i
                        + ",firstIndex = " + firstIndex + ",lastIndex = " + lastIndex);
            }
        } else {
            selectStatusIcons();
            showErrorDialog(getString(R.string.EZ00403,importedCount,totalCount - importedCount));

            googleSigningIn = false;
        }
    }


    /**
     * All Outlook contacts fetched across Graph pages, gathered before any are turned into
     * Contacts.
     */
    private List<com.microsoft.graph.extensions.Contact> outlookContacts;
    /**
     * Graph permission requested at login: read access to the user's contacts.
     */
    private String[] scopes = {"https://graph.microsoft.com/Contacts.Read"};
    /**
     * Held in a field so the page callback can hand itself to the next-page request.
     */
    private com.microsoft.graph.concurrency.ICallback<IContactCollectionPage> callback;


    /**
     * Imports the Outlook mailbox's contacts through Microsoft Graph. It resets the import state,
     * shows the loading dialog, logs in with the app's Azure client id, and then fetches the
     * contacts page by page with the same callback. After the last page, it builds a Contacts for
     * each valid email and sends the list for import. Login failures and fetch failures both end
     * in the error dialog with the import flag cleared.
     */
    private void loadOutlookContacts() {
        if (outlookContacts == null) {
            outlookContacts = new ArrayList<>();
        } else {
            outlookContacts.clear();
        }

        resetImportState();

        // The same flag as the Google import marks an Outlook import in progress, so onResume
        // restores the loading dialog.
        googleSigningIn = true;
        loadStatusIcons();



        // Birthdays are formatted with the shared medium date format, unlike the Google and
        // address-book imports.
        final DateFormat dateFormatter =  DateFormatManager.getInstance().getMediumDate();

        // Initialize the client manager.
        com.microsoft.graph.authentication.IAuthenticationAdapter msClientManager = new MSAAuthAndroidAdapter(getApplication()) {
            // The adapter takes its client id from resources and its scopes from the scopes field.
            @Override
            public String getClientId() {
                return ContactsAddActivity.this.getResources().getString(R.string.AADClientId);
            }

            @Override
            public String[] getScopes() {
                return scopes;
            }
        };

        msClientManager.login(this, new com.microsoft.graph.concurrency.ICallback<Void>() {
            @Override
            public void success(Void aVoid) {
                // Handles one page of contacts: it adds the page to outlookContacts, then asks for
                // the next page with this same callback, or processes everything once no next page
                // is left. For example, three pages lead to three calls, and only the third one
                // builds and sends the import.
                callback = new com.microsoft.graph.concurrency.ICallback<IContactCollectionPage>() {
                    @Override
                    public void success(IContactCollectionPage coll) {

                        if (coll != null) {
                            List<com.microsoft.graph.extensions.Contact> contacts = coll.getCurrentPage();
                            if (contacts != null && !contacts.isEmpty()) {
                                outlookContacts.addAll(contacts);
                            }
                        }

                        if (coll.getNextPage() != null) {
                            // Fetch the next page and give it the callback to run when it's done
                            ((IContactCollectionRequestBuilder) coll.getNextPage()).buildRequest().get(callback);
                        } else {



                            // totalCount is the number of Outlook contacts, not of emails, so one
                            // contact with two imported emails counts twice in importedCount but
                            // once here.
                            totalCount = outlookContacts.size();
                                for (com.microsoft.graph.extensions.Contact curContacts: outlookContacts) {
                                    if (curContacts == null || curContacts.emailAddresses == null) {
                                        continue;
                                    }

                                    // Each non-empty email address of a contact becomes its own
                                    // Contacts entry, except the user's own login address and
                                    // addresses that fail isValidEmail.
                                    for (com.microsoft.graph.extensions.EmailAddress mails : curContacts.emailAddresses) {
                                        if (mails != null && !StringUtils.isEmpty(mails.address)) {
                                            String email = mails.address;

                                            if (LoginParam.native_getCurrentLoginAccount().equals(email)) {
                                                continue;
                                            }

                                            if (isValidEmail(email)) {
                                                String alias = "";
                                                if (curContacts.displayName != null) {
                                                    // A contact without a display name gets an empty
                                                    // alias; otherwise the listed characters are removed
                                                    // first.
                                                    alias = curContacts.displayName.replaceAll("[@`~!$%^&*+=|{}';',\\[\\]\\r\\n<>/?~！￥%……&*（）——+|{}【】‘；”“’。，、？\\\\]","");
                                                }
                                                Contacts contact = new Contacts(email,alias);
                                                contact.setAlias(alias);
                                                contact.setFirstName(alias);


                                                if (curContacts.companyName != null) {
                                                    contact.setExtraField5(curContacts.companyName);
                                                }
                                                if (curContacts.mobilePhone != null) {
                                                    contact.setExtraField1(curContacts.mobilePhone);
                                                }
                                                if (curContacts.homePhones != null && curContacts.homePhones.size() > 0) {
                                                    contact.setExtraField3(curContacts.homePhones.get(0));
                                                }
                                                if (curContacts.jobTitle != null) {
                                                    contact.setExtraField6(curContacts.jobTitle);
                                                }
                                                if (curContacts.birthday != null) {
                                                    contact.setExtraField7(dateFormatter.format(curContacts.birthday.getTime()));
                                                }
                                                // Phones map as in the other imports: mobile to 1,
                                                // first business phone to 2 and first home phone to
                                                // 3. Company, title and formatted birthday go to 5,
                                                // 6 and 7 only when present.
                                                boolean hasWorkPhoneNumber = curContacts.businessPhones != null;
                                                if (hasWorkPhoneNumber && curContacts.businessPhones.size() > 0) {
                                                    contact.setExtraField2(curContacts.businessPhones.get(0));
                                                }

                                                contactList.add(contact);

                                            }
                                        }
                                    }
                                }

                                // Runs only after the last page, so every email of every contact
                                // goes out in the same paged import.
                                sendImportRequests();
                        }
                    }

                    // A failed page fetch drops everything gathered so far, reports the error and
                    // clears the import flag.
                    @Override
                    public void failure(ClientException t) {
                        showErrorDialog(getString(R.string.EZ00399));
                        selectStatusIcons();

                        googleSigningIn = false;
                        LogUtil.logDebug(TAG, "getOutlookContacts onFailure t = "
                                + t.getLocalizedMessage() +",getCause = " + t.getCause());
                    }
                };

                // Get every contact in the mailbox
                com.microsoft.graph.core.IClientConfig req = com.microsoft.graph.core.DefaultClientConfig.createWithAuthenticationProvider(msClientManager);
                // The first contacts request is sent only after login succeeds, with the config
                // built from the same authentication adapter.
                new GraphServiceClient.Builder()
                        .fromConfig(req)
                        .buildClient()
                        .getMe()
                        .getContacts()
                        .buildRequest()
                        .get(callback);
            }

            // Login failure ends the Outlook import before any contacts are requested.
            @Override
            public void failure(ClientException t) {
                showErrorDialog(getString(R.string.EZ00399));
                selectStatusIcons();

                googleSigningIn = false;
                LogUtil.logDebug(TAG, "getOutlookContacts onFailure t = "
                        + t.getLocalizedMessage() +",getCause = " + t.getCause());
            }
        });
    }



    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.ContactsAddActivity");
        super.onStart();
    }

    private final int timeoutMillis = 10000;
    /**
     * Zeroes all counters and empties contactList. It is called before each new collection, when
     * the address-book task is cancelled, and after the final summary, so each import counts from
     * zero.
     */
    private void resetImportState() {

        totalCount = 0;
        importedCount = 0;
        importReceiveCount = 0;
        contactList.clear();
        maxPageCount = 0;
    }

    /**
     * Receives the reply for one page sent by sendImportRequests. Replies can come in any order;
     * only their count matters. When the count reaches maxPageCount, the summary shows imported
     * and failed totals and the state is reset. For example, with totalCount 300 and three pages
     * reporting 100, 90 and 50 successes, the summary shows 240 imported and 60 failed.
     */
    @Override
    public void onResult(int status, ImUser.FriendImportRsp friendImportRsp) {
        importReceiveCount++;

        LogUtil.logDebug(TAG, "importMsgReceiveCount = " + importReceiveCount
                + ",toImportFriends status = " + status
                + ",getSuccessed = " + (friendImportRsp == null ? "null" : friendImportRsp.getSuccessed())
                + ",getFailed = " + (friendImportRsp == null ? "null" : friendImportRsp.getFailed()));

        // A page with no response body adds nothing to importedCount but still counts as a reply.
        if (friendImportRsp != null) {
            importedCount += friendImportRsp.getSuccessed();
        }

        if (maxPageCount == importReceiveCount) {
            selectStatusIcons();

            // Clamped at zero, because importedCount can exceed totalCount when one source contact
            // yields several imported emails. For example, 10 contacts and 12 imported give 0
            // failed instead of -2.
            int failedCount = totalCount - importedCount > 0 ? totalCount - importedCount : 0;
            showErrorDialog(getString(R.string.EZ00403,importedCount,failedCount));

            // Clears the counters so later replies or a new import start from zero.
            resetImportState();
        }
    }
}
