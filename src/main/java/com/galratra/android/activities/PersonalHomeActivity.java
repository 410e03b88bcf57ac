/*
 * Runs the signed-in home screen: five fragments share one container and a bottom TabLayout
 * switches between them by showing and hiding, not replacing. When no key code is held at
 * creation, the last user's database is opened and a background login runs with the stored account
 * and password. Success refreshes the fragments and starts the IM login. A failure whose upper 16
 * bits are zero shows a forced logout dialog; any other failure only marks the screen offline. Two
 * receivers, registered in onCreate and unregistered in onDestroy, react to IM login and to
 * connectivity changes, and intent extras choose the opening tab or launch device screens.
 */
package com.galratra.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.custom.TabView;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.Profile;
import com.galratra.android.database.gen.GroupDao;
import com.galratra.android.fragments.PersonalContactFragment;
import com.galratra.android.fragments.PersonalMeetingsFragment;
import com.galratra.android.fragments.PersonalMessageFragment;
import com.galratra.android.fragments.PersonalSettingsFragment;
import com.galratra.android.fragments.PersonalWebinarFragment;
import com.galratra.android.http.bean.UserOldLoginRsp;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.MessageNotifier;
import com.galratra.android.manager.RecurrenceManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.update.model.ClientVersionResponse;
import com.galratra.android.utils.AppPreferences;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.ExitUtils;
import com.galratra.android.utils.LanguageHelper;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.TwitterUtils;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PersonalHomeActivity extends EZLoginUserBaseActivity {
    private LoginIMReceiver loginIMReceiver;
    private IntentFilter loginIMFilter;
    private NetChangeReceiver netChangeReceiver;
    private IntentFilter netChangeFilter;

    /**
     * Starts true and is cleared after the first upgrade result or a language change; while it is
     * true, any available update opens the update dialog, and afterwards only a response whose
     * upgrade field is "1" does.
     */
    private boolean firstLogin = true;

    private TabLayout tabLayout;

    /**
     * Indexed in the same order as the tabs added in setupFragments, so tab position i maps to
     * fragments.get(i); adding or reordering a tab without the matching fragment breaks this
     * mapping.
     */
    ArrayList<Fragment> fragments;
    PersonalMeetingsFragment meetingsFragment;
    PersonalWebinarFragment webinarFragment;
    PersonalMessageFragment messageFragment;
    PersonalContactFragment contactFragment;
    PersonalSettingsFragment settingsFragment;

    /**
     * Kept as fields so badges can be toggled later: meTab carries the new-version hint and
     * chatTab the unread and typing hints.
     */
    private TabView meTab, chatTab, webinarTab;

    /**
     * Holds the activity through a WeakReference, so a queued message does not keep a destroyed
     * activity alive; once the reference is cleared, messages do nothing.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<PersonalHomeActivity> activityRef;

        public ActivityHandler(PersonalHomeActivity activity) {
            this.activityRef = new WeakReference<PersonalHomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message is skipped only when there is no key code and arg1 is zero, that is, a
            // success result without a session; failure results are handled either way.
            if (!UserAccountManager.getInstance().hasNoKeyCode() || msg.arg1 != 0) {
                PersonalHomeActivity activity = activityRef.get();
                if (activity != null) {
                    switch (msg.what) {
                        // Message 50 carries a login result: arg1 zero means success, and any
                        // other value is a packed failure code.
                        case 50:
                            if (msg.arg1 == 0) {
                                LogUtil.logDebug("PersonalHomeActivity ", "WEBSERVICE_RESULT  success ");
                                UserAccountManager.getInstance().saveLoginInfo();
                                activity.stopRefresh();
                                activity.updateTimeZone();
                            } else {
                                LogUtil.logDebug("PersonalHomeActivity ", "WEBSERVICE_RESULT  = " + msg.arg1);

                                LogUtil.logDebug("PersonalHomeActivity ", "WEBSERVICE_RESULT  failed msg.arg1 & 0xffff = " + (msg.arg1 & 0xffff));

                                // upper 16 bits: 0 means the login was rejected, otherwise it timed out
                                int failedReasonType = msg.arg1 >> 16;
                                LogUtil.logDebug("PersonalHomeActivity ", "WEBSERVICE_RESULT  failed msg.arg1 =" + msg.arg1 + "msg.arg1 & 0xffff = " + (msg.arg1 & 0xffff) + " msg.arg1 >> 16 = " + failedReasonType);

                                // Example: arg1 = 0x00010005 shifts to 1 and takes the offline
                                // path, while arg1 = 0x0000000C shifts to 0 and takes the logout
                                // dialog path. A negative arg1 keeps its sign under >> and also
                                // takes the offline path.
                                if (failedReasonType == 0) {
                                    activity.updateNetworkStatus();
                                } else {
                                    activity.loadStatusIcons();
                                }
                            }
                            break;
                        default:
                            LogUtil.logInfo("PersonalHomeActivity ", "-------------msg.what = " + String.valueOf(msg.what) + "---");
                            break;
                    }
                }
            }
        }
    }

    /**
     * Built while the activity is constructed, so it is bound to the main looper;
     * updateNetworkStatus clears its queue.
     */
    private ActivityHandler activityHandler = new ActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Records this lifecycle time for the performance SDK's app start trace; onStart and
        // onResume do the same for their own steps.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.PersonalHomeActivity");

        super.onCreate(savedInstanceState);
        LogUtil.logDebug("PersonalHomeActivity ", "savedInstanceState == null  : " + (savedInstanceState == null));
        LogUtil.logDebug("PersonalHomeActivity ", "TextUtils.isEmpty(LoginParam.native_getKeyCode())  : " + TextUtils.isEmpty(LoginParam.native_getKeyCode()));

        setContentView(R.layout.activity_personal_home);

        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalHomeActivity.this, SearchActivity.class);

                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });
        // An empty key code means no live session: the last user's database is reopened first,
        // because the login receiver reads contact, profile and group caches from it. If opening
        // fails, the activity finishes.
        if (TextUtils.isEmpty(LoginParam.native_getKeyCode())) {
            try {
                DatabaseManager.getInstance().openDatabase(UserAccountManager.getInstance().getLastLoginUserId());
                ((AppEntry) getApplication()).setForceLogin(false);
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here skips setupFragments and startRefresh, so no receivers are
                // registered; the null checks in onDestroy allow for this.
                finish();
                return;
            }
            // The login runs off the main thread, and its callback uses the fragment fields that
            // setupFragments assigns right after this call.
            new AccountLoginTask().execute();
        }

        setupFragments(savedInstanceState);

        startRefresh();
    }

    @Override
    protected void onResume() {

        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.PersonalHomeActivity");

        super.onResume();
        LogUtil.logDebug("PersonalHomeActivity ", "onResume");

        handleIntentExtras(getIntent());

        // When the changeLanguage extra is set, a toast is shown, the last tab (settings) is
        // selected, and recurrence resources are reloaded. The extra is then reset on the intent
        // so that the next resume does not repeat this.
        boolean isChangeAccount = getIntent().getBooleanExtra("changeLanguage", false);
        if (isChangeAccount) {

            Toast.makeText(this, R.string.EZ00772, Toast.LENGTH_SHORT).show();
            if (firstLogin)
                firstLogin = false;
            getIntent().putExtra("changeLanguage", false);

            tabLayout.getTabAt(tabLayout.getTabCount() - 1).select();
            RecurrenceManager.getInstance().loadResources(this);

        }

        // With a session already held and no language switch, each resume runs updateTimeZone,
        // which refreshes the new-version badge or starts an upgrade check.
        if (!TextUtils.isEmpty(LoginParam.native_getKeyCode()) && !isChangeAccount) {
            updateTimeZone();
        }

        // Reloading needs the fragment's view, so it is skipped until the message fragment has
        // been created and laid out.
        if (messageFragment != null && messageFragment.getView() != null) {
            messageFragment.reloadBothLists();
        }

        LanguageHelper.refreshLocale(this);
    }

    /**
     * Each extra is reset to false once acted on, so the same intent seen again in onResume does
     * not reopen a device screen; showA2List takes precedence when both extras are set.
     */
    private void handleIntentExtras(Intent intent) {
        LogUtil.logDebug("PersonalHomeActivity ", intent.getBooleanExtra("showA2List", false) + " 11111 " + intent.getBooleanExtra("addA2List", false));
        if (intent.getBooleanExtra("showA2List", false)) {
            intent.putExtra("showA2List", false);
            AppUtils.startActivityWithTransition(this, DeviceListNewActivity.class);
        } else if (intent.getBooleanExtra("addA2List", false)) {
            intent.putExtra("addA2List", false);
            AppUtils.startActivityWithTransition(this, DeviceAddActivity.class);
        }
    }

    /**
     * When a cached check result exists in AppConstants, only the tab badge and the settings hint
     * are updated; otherwise the application runs the check, and the callback decides on the
     * update dialog and the hints.
     */
    private void updateTimeZone() {
        if (AppConstants.upgradeChecked) {
            setMoreTabMessageHint(AppConstants.hasNewVersion);
            if (settingsFragment != null) {
                settingsFragment.setVersionHint(AppConstants.hasNewVersion);
            }
        } else {
            ((AppEntry) getApplication()).checkAppUpgrade(this, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {

                    ClientVersionResponse response = (ClientVersionResponse) msg.obj;
                    boolean show = false;

                    // The response code is parsed as an integer, and 0 turns the hint on. The
                    // first such result opens the dialog whatever the upgrade field holds; later
                    // results open it only when upgrade is "1".
                    if (Integer.valueOf(response.code) == 0) {
                        show = true;
                        if (firstLogin) {
                            ((AppEntry) getApplication()).showAppUpdateDialog(PersonalHomeActivity.this, response);
                            firstLogin = false;
                        } else {
                            if (response.upgrade.equals("1")) {
                                ((AppEntry) getApplication()).showAppUpdateDialog(PersonalHomeActivity.this, response);
                            }
                        }
                    }
                    setMoreTabMessageHint(show);
                    if (settingsFragment != null) {
                        settingsFragment.setVersionHint(show);
                    }

                    // Returning false lets the Handler go on to its own handleMessage, which does
                    // nothing for a plain Handler.
                    return false;
                }
            }));
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.logDebug("PersonalHomeActivity ", "PersonalHomeActivity onDestroy ");
        // The receivers are null if onCreate returned early, and unregistering a receiver that was
        // never registered throws, hence the checks before each call.
        if (loginIMReceiver != null)
            unregisterReceiver(loginIMReceiver);
        loginIMFilter = null;
        loginIMReceiver = null;

        if (netChangeReceiver != null)
            unregisterReceiver(netChangeReceiver);
        netChangeReceiver = null;
        netChangeFilter = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        ExitUtils.confirmExit(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.logDefault("PersonalHomeActivity  onNewIntent ");
        // Tab 2 is the messages tab, matching messageFragment's index in fragments.
        if (intent.getBooleanExtra("fromChat", false)) {
            tabLayout.getTabAt(2).select();
        }
        // fromWhere chooses the message list mode and defaults to 0, as in setupFragments.
        messageFragment.setListMode(intent.getIntExtra("fromWhere", 0));
        // relogin starts the same background login used at creation, but does not reopen the
        // database first.
        boolean needReLogin = intent.getBooleanExtra("relogin", false);
        if (needReLogin) {
            try {
                ((AppEntry) getApplication()).setForceLogin(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new AccountLoginTask().execute();
        }

        handleIntentExtras(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabLayout != null) {
            // Read back by setupFragments after recreation to restore the selected tab; the
            // fragments themselves are recovered by tag.
            outState.putInt("pageIndex", tabLayout.getSelectedTabPosition());
        }
    }

    public void setMoreTabMessageHint(boolean show) {
        LogUtil.logDebug("PersonalHomeActivity ", "showMsgHintForTabMore " + show);
        meTab.setShowMessage(show);
    }

    /**
     * Reads the last account and password from the private "config" preferences and calls the
     * old-login endpoint. The callback mirrors message 50 in ActivityHandler and decodes the upper
     * 16 bits of the status code the same way.
     */
    private class AccountLoginTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (meetingsFragment != null) {
                // Runs on the main thread before the login and passes EZ00062 to the meetings
                // fragment; the success, rejection and offline paths all switch it back to
                // EZ00108.
                meetingsFragment.onTabSwitched(R.string.EZ00062);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
            String username = sharedPreferences.getString("lastLoginAccount", "");
            String password = sharedPreferences.getString("lastLoginPwd", "");
            LogUtil.logDebug("PersonalHomeActivity ", "异步线程执行登录WebService " + "  " + "username = " + username);
            // Both values must be non-empty. Otherwise only an error is logged and no result path
            // runs, so the meetings fragment keeps the EZ00062 state.
            if (!TextUtils.isEmpty(username) && (!TextUtils.isEmpty(password))) {
                LoginParam.native_setLoginAccount(username);
                LoginParam.native_setPassword(password);
                UserAccountManager.getInstance().oldLogin("YOUR_APP_KEY", username, password, "1", new UserAccountManager.ResultCallback<UserOldLoginRsp>() {
                    @Override
                    public void onResult(int statusCode, UserOldLoginRsp result) {
                        // The result can arrive after the activity has gone inactive; returning
                        // early keeps every UI call below from running then.
                        if (!isActive()) {
                            return;
                        }
                        if (statusCode == UserAccountManager.resultOk) {
                            LogUtil.logDebug("PersonalHomeActivity ", "WEBSERVICE_RESULT  success ");
                            UserAccountManager.getInstance().saveLoginInfo();
                            stopRefresh();
                            updateTimeZone();
                        } else {
                            LogUtil.logDebug("PersonalHomeActivity ", "WEBSERVICE_RESULT  = " + statusCode);
                            int failedReasonType = statusCode >> 16;
                            if (failedReasonType == 0) {
                                updateNetworkStatus();
                            } else {
                                loadStatusIcons();
                            }
                        }
                    }
                });
            } else {
                LogUtil.logError("PersonalHomeActivity ", "后台登录失败，没有可用的账号和密码");
            }
            return null;
        }
    }

    /**
     * On each IM login broadcast, rebuilds the signed-in user's own contact row from the cached
     * profile, or from native login data when no profile exists. It then refreshes the lists that
     * have views, requests a group refresh from the newest cached timestamp and configures push.
     */
    private class LoginIMReceiver extends BroadcastReceiver {
        /**
         * Shared between onReceive and the group-refresh callback: handlerDone is set when the
         * refresh reports back, and the update broadcast is sent at that moment only if
         * pendingBroadcast is true.
         */
        private boolean pendingBroadcast = false;
        private boolean handlerDone = false;

        @Override
        public void onReceive(Context context, Intent intent) {

            if (!UserAccountManager.getInstance().hasNoKeyCode()) {

                List<Contacts> contactsList = DatabaseManager.getInstance().getContactCache().queryByUserId(UserManager.native_getAccountUserId());

                LogUtil.logInfo("PersonalHomeActivity ", "LoginIMReceiver onReceive" + LoginParam.native_getLoggedUserName());
                Contacts loginUserContact;
                // The first cached contact for the account's user id is reused so that the write
                // replaces that row; with none cached, a fresh Contacts is filled in.
                if (contactsList != null && contactsList.size() > 0) {
                    loginUserContact = contactsList.get(0);
                } else {
                    loginUserContact = new Contacts();
                }

                List<Profile> profileList = DatabaseManager.getInstance().getUserCache().loadAll();

                // The alias joins title and subtitle with one space when both are non-empty; for
                // example, "Ann" and "Lee" give "Ann Lee". With only one of them set, that one is
                // used; with neither, the alias is empty.
                if (profileList.size() > 0) {
                    loginUserContact.setId(profileList.get(0).getId());
                    boolean titleNull = TextUtils.isEmpty(profileList.get(0).getTitle());
                    boolean subTitleNull = TextUtils.isEmpty(profileList.get(0).getSubtitle());
                    if (!titleNull && !subTitleNull) {
                        loginUserContact.setAlias(profileList.get(0).getTitle() + " " + profileList.get(0).getSubtitle());
                    } else if (!titleNull) {
                        loginUserContact.setAlias(profileList.get(0).getTitle());
                    } else if (!subTitleNull) {
                        loginUserContact.setAlias(profileList.get(0).getSubtitle());
                    } else {
                        loginUserContact.setAlias("");
                    }

                    loginUserContact.setFirstName(profileList.get(0).getTitle());
                    loginUserContact.setLastName(profileList.get(0).getSubtitle());
                    // The email field takes the profile's image URL when it is non-null, otherwise
                    // the current login account.
                    loginUserContact.setEmail(profileList.get(0).getImageUrl() == null ? LoginParam.native_getCurrentLoginAccount()
                            : profileList.get(0).getImageUrl());
                } else {
                    // Without a profile, the id is the native user id converted with Long.valueOf,
                    // and slashes in the logged-in name become spaces; for example, "Ann/Lee"
                    // becomes "Ann Lee".
                    loginUserContact.setId(Long.valueOf(UserManager.native_getAccountUserId()));
                    loginUserContact.setAlias(LoginParam.native_getLoggedUserName().replace("/", " "));
                    loginUserContact.setFirstName(LoginParam.native_getLoggedUserName().replace("/", " "));
                    loginUserContact.setLastName(LoginParam.native_getLoggedUserLastName());
                    loginUserContact.setEmail(LoginParam.native_getCurrentLoginAccount());
                }

                loginUserContact.setFriendStatus(0);

                // Friend status 0 and the hidden flag are set before the write; insertOrReplace
                // overwrites any existing row with the same key.
                loginUserContact.setHidden(true);

                DatabaseManager.getInstance().getContactCache().insertOrReplace(loginUserContact);

                // The list refreshes touch views, so they run only for fragments whose views
                // exist.
                if (contactFragment.getView() != null) {
                    contactFragment.refreshData();
                }
                if (messageFragment.getView() != null) {
                    messageFragment.refreshChatList();
                    messageFragment.refreshNoticeList();
                }
                // queryLatest(1, Timestamp) returns the newest cached group; its timestamp, or 0
                // when the cache is empty, is passed to refreshGroups.
                List<Group> groups = DatabaseManager.getInstance().getGroupCache().queryLatest(1, GroupDao.Properties.Timestamp);
                long timeStamp = 0;
                if (groups != null && groups.size() > 0) {
                    timeStamp = groups.get(0).getTimestamp();
                }

                DatabaseManager.getInstance().refreshGroups(timeStamp, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        handlerDone = true;
                        if (pendingBroadcast) {
                            Intent broadCastIntent = new Intent();
                            broadCastIntent.setAction("Receiver.UpdatedGroupAndContactTable");
                            sendBroadcast(broadCastIntent);
                        }
                        return false;
                    }
                }));

                configurePush(context);
            }
        }
    }

    /**
     * All five fragments live in one container and are shown or hidden, never replaced, so each
     * keeps its state across tab switches. A fresh start creates and adds them. After recreation
     * the fragment manager has already restored them, so they are looked up by the same tags,
     * which must match the tags used in the add calls.
     */
    private void setupFragments(Bundle savedInstanceState) {

        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();

        int selectedTab;
        if (savedInstanceState == null) {

            meetingsFragment = PersonalMeetingsFragment.newInstance(null, null);
            webinarFragment = PersonalWebinarFragment.newInstance();
            messageFragment = PersonalMessageFragment.newInstance();
            contactFragment = PersonalContactFragment.newInstance(null, null);
            settingsFragment = PersonalSettingsFragment.newInstance(null, null);

            fm.add(R.id.pageContainer, meetingsFragment, PersonalMeetingsFragment.getLogTag());
            fm.add(R.id.pageContainer, webinarFragment, PersonalWebinarFragment.getFragmentName());
            fm.add(R.id.pageContainer, messageFragment, PersonalMessageFragment.getFragmentTag());
            fm.add(R.id.pageContainer, contactFragment, PersonalContactFragment.getLogTag());
            fm.add(R.id.pageContainer, settingsFragment, PersonalSettingsFragment.getLogTag());

            selectedTab = 0;
        } else {

            meetingsFragment = (PersonalMeetingsFragment) getSupportFragmentManager().findFragmentByTag(PersonalMeetingsFragment.getLogTag());
            webinarFragment = (PersonalWebinarFragment) getSupportFragmentManager().findFragmentByTag(PersonalWebinarFragment.getFragmentName());
            messageFragment = (PersonalMessageFragment) getSupportFragmentManager().findFragmentByTag(PersonalMessageFragment.getFragmentTag());
            contactFragment = (PersonalContactFragment) getSupportFragmentManager().findFragmentByTag(PersonalContactFragment.getLogTag());
            settingsFragment = (PersonalSettingsFragment) getSupportFragmentManager().findFragmentByTag(PersonalSettingsFragment.getLogTag());

            selectedTab = savedInstanceState.getInt("pageIndex", 0);
        }

        // fromChat overrides both the default tab and the saved tab.
        boolean fromNotice = getIntent().getBooleanExtra("fromChat", false);
        if (fromNotice) {
            selectedTab = 2;
        }

        messageFragment.setListMode(getIntent().getIntExtra("fromWhere", 0));

        // This order must match the tab order below: meetings, webinars, messages, contacts,
        // settings.
        fragments = new ArrayList<>();
        fragments.add(meetingsFragment);
        fragments.add(webinarFragment);
        fragments.add(messageFragment);
        fragments.add(contactFragment);
        fragments.add(settingsFragment);

        //TabRow
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        assert (tabLayout != null);

        tabLayout.addTab(tabLayout.newTab().setCustomView((new TabView(this)).setIcon(R.drawable.selector_tabview_meeting).setTitle(R.string.EZ00108)));
        webinarTab = (new TabView(this));
        webinarTab.setIcon(R.drawable.selector_tabview_webinar);
        webinarTab.setTitle(R.string.EZ00992);
        tabLayout.addTab(tabLayout.newTab().setCustomView(webinarTab));

        chatTab = (new TabView(this));
        chatTab.setIcon(R.drawable.selector_tabview_chat);
        chatTab.setTitle(R.string.EZ00384);
        tabLayout.addTab(tabLayout.newTab().setCustomView(chatTab));

        tabLayout.addTab(tabLayout.newTab().setCustomView(new TabView(this).setIcon(R.drawable.selector_tabview_contacts).setTitle(R.string.EZ00373)));


        meTab = (new TabView(this));
        meTab.setIcon(R.drawable.selector_tabview_me);
        meTab.setShowMessage(false);
        meTab.setTitle(R.string.EZ00080);
        tabLayout.addTab(tabLayout.newTab().setCustomView(meTab));


        // Unselecting hides the fragment whose tab matches by identity; selecting shows the
        // fragment at the newly selected position. Both also set the fragment's user-visible hint.
        tabLayout.addOnTabSelectedListener((new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    for (int i = 0; i < tabLayout.getTabCount(); ++i) {
                        if (tab == tabLayout.getTabAt(i)) {
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.hide(fragments.get(i));
                            fragments.get(i).setUserVisibleHint(false);
                            // commitAllowingStateLoss lets the hide go through even after state is
                            // saved; the show below uses commit, which throws in that case, and
                            // the try block catches it.
                            transaction.commitAllowingStateLoss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    Fragment fragment = fragments.get(tabLayout.getSelectedTabPosition());
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.show(fragment);
                    transaction.commit();
                    fragment.setUserVisibleHint(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab e) {

            }

        }));

        // Visibility is set in the same transaction that adds the fragments, so only the selected
        // fragment is shown when it commits.
        for (int i = 0; i < fragments.size(); ++i) {
            if (i == selectedTab) {
                fm.show(fragments.get(i));
                fragments.get(i).setUserVisibleHint(true);
            } else {
                fm.hide(fragments.get(i));
                fragments.get(i).setUserVisibleHint(false);
            }
        }
        fm.commit();

        // The first added tab is already selected and the listener was added afterwards, so for
        // tab 0 this only fires onTabReselected and the loop above does the work. For any other
        // tab, the unselect and select callbacks run.
        tabLayout.getTabAt(selectedTab).select();
    }

    /**
     * Both receivers are registered on the activity and unregistered in onDestroy, so they act
     * only while this activity exists.
     */
    private void startRefresh() {

        loginIMReceiver = new LoginIMReceiver();
        loginIMFilter = new IntentFilter("Receiver.LoginIMServerReceiver");
        registerReceiver(loginIMReceiver, loginIMFilter);

        netChangeReceiver = new NetChangeReceiver();
        netChangeFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netChangeReceiver, netChangeFilter);
    }

    /**
     * Public hook that sets the typing indicator text on the chat tab.
     */
    public void setChatTypeMessage( boolean isShow, String name) {
        chatTab.setShowTvTypeMessage(isShow , name);
    }

    public void setChatMessage(boolean show) {
        chatTab.setShowMessage(show);
    }

    /**
     * Runs after a successful web-service login: it saves login info, refreshes the meetings
     * lists, restores online markers, and installs an application login callback whose failure
     * path reuses the logout dialog. It then logs in to IM if the IM socket is connected, or
     * resumes the socket otherwise. Any exception finishes the activity.
     */
    private void stopRefresh() {
        LogUtil.logError("PersonalHomeActivity ", "----------------------成功登录WebService----------------------------");

        try {
            UserAccountManager.getInstance().saveLoginInfo();

            if (meetingsFragment.getView() != null) {
                meetingsFragment.refreshLists();
            }

            meetingsFragment.onTabSwitched(R.string.EZ00108);
            contactFragment.onUserVisibleChanged(true);
            meetingsFragment.setNoNetworkVisible(true);

            ((AppEntry) getApplication()).setLoginCallback(new AppEntry.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                }

                @Override
                public void onLoginFailure() {
                    LogUtil.logError("PersonalHomeActivity ", "----------------------登录IM失败----------------------------");
                    updateNetworkStatus();
                }

                @Override
                public void onLoginConflict() {
                }

            });
            if (IMSocketHelper.getInstance().isConnected()) {
                ((AppEntry) getApplication()).loginImServer();
            } else {
                IMSocketHelper.getInstance().resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Handles a rejected login. Queued ActivityHandler messages are dropped, and then, if the
     * activity is active, a dialog that cannot be cancelled or dismissed by touching outside makes
     * the user confirm before everything is logged out.
     */
    private void updateNetworkStatus() {
        meetingsFragment.onTabSwitched(R.string.EZ00108);
        activityHandler.removeCallbacksAndMessages(null);
        LogUtil.logError("PersonalHomeActivity ", "----------------------登录WebService失败----------------------------");
        if (!isActive()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.EZ00534)
                .setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        // Local broadcast plus social, IM and native logouts, then auto-login is
                        // disabled and notifications are cleared before returning to
                        // SelectActivity.
                        intent.setAction("com.galratra.customActionLogout");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        TwitterUtils.logOutTwitter();
                        // LoginManager needs an initialized SDK, so its logout is skipped when the
                        // SDK was never set up.
                        if (FacebookSdk.isInitialized()) {
                            LoginManager.getInstance().logOut();
                        }
                        IMSocketHelper.getInstance().pause();
                        ConfDataContainer.getInstance().native_logout();
                        UserAccountManager.getInstance().disableAutoLogin();
                        MessageNotifier.getInstance().clearAll(PersonalHomeActivity.this);
                        // finish only schedules destruction, so the start call below still
                        // launches SelectActivity from this activity.
                        finish();
                        AppUtils.startActivityWithTransition(PersonalHomeActivity.this, SelectActivity.class);
                    }
                }).setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Handles a failure whose upper bits are nonzero: the session is kept, and the meetings and
     * contacts fragments switch to their offline display.
     */
    private void loadStatusIcons() {
        LogUtil.logError("PersonalHomeActivity ", "----------------------登录WebService超时----------------------------");
        try {
            if (!isActive()) {
                return;
            }

            meetingsFragment.onTabSwitched(R.string.EZ00108);
            meetingsFragment.setNoNetworkVisible(false);
            contactFragment.onUserVisibleChanged(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void configurePush(Context context) {

        // Language code 1 is sent when the locale language ends with "zh", as "zh" from zh_CN
        // does; otherwise 0 is sent. getLanguage returns only the language part, without the
        // country.
        int language = getResources().getConfiguration().locale.getLanguage().endsWith("zh") ? 1 : 0;
        AppPreferences appPreferences = new AppPreferences(context);
        final boolean showDetails = appPreferences.getShowDetailsStatus();
        // Two independent requests: push state is set to 1, and the detail switch follows the
        // stored show-details preference. Both results are only logged.
        IMSocketHelper.getInstance().setPushState("PersonalHomeActivity ", 1, new IMSocketHelper.ResultCallback<Boolean>() {
            @Override
            public void onResult(int statusCode, Boolean result) {
                LogUtil.logDebug("PersonalHomeActivity ", "toSetPush status = " + statusCode
                        + ",pushStatus = 1,pushDetail = " + showDetails);

            }
        });


        IMSocketHelper.getInstance().setPushSwitch("PersonalHomeActivity ", showDetails, language, new IMSocketHelper.ResultCallback<Boolean>() {
            @Override
            public void onResult(int statusCode, Boolean result) {
                LogUtil.logDebug("PersonalHomeActivity ", "toSetPushDetails status = " + statusCode
                        + ",pushStatus = 1,pushDetail = " + showDetails);

            }
        });


    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.PersonalHomeActivity");
        super.onStart();
    }

    /**
     * On a connectivity change while connected and with auto-login configured, it runs the
     * background login if there is no key code. Otherwise it reopens a disconnected signaling
     * socket, then logs in to IM or resumes the IM socket.
     */
    private class NetChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean isNetConnected = NetworkUtils.isNetworkConnected(context);
            LogUtil.logInfo("PersonalHomeActivity ", "PersonalHomeActivity  isNetConnected " + isNetConnected);
            if (isNetConnected) {
                LogUtil.logInfo("PersonalHomeActivity ", "PersonalHomeActivity  NetChangeReceiver " + TextUtils.isEmpty(
                        LoginParam.native_getKeyCode()));
                // Without saved auto-login settings nothing is reconnected, but the offline
                // markers are still updated.
                if (!UserAccountManager.getInstance().hasAutoLoginConfig()) {
                    contactFragment.onUserVisibleChanged(isNetConnected);
                    meetingsFragment.setNoNetworkVisible(isNetConnected);
                    return;
                }

                // An empty key code means the session was never established or was lost, so a full
                // account login is needed rather than only a socket reconnect.
                if (TextUtils.isEmpty(LoginParam.native_getKeyCode())) {
                    new AccountLoginTask().execute();
                } else {
                    if (SocketHelper.getInstance().isDisconnected()) {
                        SocketHelper.getInstance().openConnection();
                    }

                    if (!TextUtils.isEmpty(LoginParam.native_getKeyCode())) {
                        if (IMSocketHelper.getInstance().isConnected()) {
                            ((AppEntry) getApplication()).loginImServer();
                        } else {
                            IMSocketHelper.getInstance().resume();
                        }
                    }
                }
            }
            // Reached on disconnect and after a reconnect attempt: both fragments' offline markers
            // follow the current connection state.
            contactFragment.onUserVisibleChanged(isNetConnected);
            meetingsFragment.setNoNetworkVisible(isNetConnected);

        }
    }
}
