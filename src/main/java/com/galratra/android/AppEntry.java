/*
 * Bootstraps the app process as its Application subclass. onCreate sets up logging, locale,
 * config, two long-lived sockets (the A2 socket through SocketHelper and the IM socket through
 * IMSocketHelper), broadcast receivers and a series of manager singletons; tablets also get daemon
 * services, an update check and time-zone sync. Both sockets reconnect and log in again after
 * five-second delays posted on mainHandler, and a connectivity receiver reopens them when the
 * network returns. A successful IM login opens the user's database, syncs the profile, registers
 * for push and sends a broadcast that loginReceiver turns into a room fetch. Incoming IM messages
 * arrive through save, are filtered by processMessageType, upserted by saveImMessage and passed on
 * to the registered ImMessageListeners.
 */
package com.galratra.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galratra.android.activities.MeetingTimeDialogActivity;
import com.galratra.android.activities.MeetingVideoRequestDialogActivity;
import com.galratra.android.activities.MeetingVoteDialogActivity;
import com.galratra.android.activities.RateUsDialogActivity;
import com.galratra.android.activities.RotationDialogActivity;
import com.galratra.android.activities.RecordDialogActivity;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.activities.T2UpgradeDialogActivity;
import com.galratra.android.e.ActionGate;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.bean.MRPerson;
import com.galratra.android.bean.UserInfoBase;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.ActivityStack;
import com.galratra.android.custom.CameraControl;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.bean.Profile;
import com.galratra.android.database.gen.MessageDao;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.http.bean.ZoneInfoRsp;
import com.galratra.android.http.client.RetrofitClient;
import com.galratra.android.manager.AudioEnergyManager;
import com.galratra.android.manager.BossNotifyManager;
import com.galratra.android.manager.ConfigManager;
import com.galratra.android.manager.ConversationListManager;
import com.galratra.android.manager.CrashReportManager;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.DeviceSoundManager;
import com.galratra.android.manager.LiveSupportManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.MessageNotifier;
import com.galratra.android.manager.RecurrenceManager;
import com.galratra.android.manager.ResolutionManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.SearchManager;
import com.galratra.android.manager.TimeManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.manager.VolumeManager;
import com.galratra.android.manager.WebinarManager;
import com.galratra.android.manager.ZoneInfoManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.receiver.AlertUserReceiver;
import com.galratra.android.receiver.BeenKickedOutReceiver;
import com.galratra.android.receiver.DirectMeetingReceiver;
import com.galratra.android.receiver.SystemNotificationMessageReceiver;
import com.galratra.android.receiver.TimeZoneChangedReceiver;
import com.galratra.android.service.KeepAliveService;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.span.LocalDebugHelper;
import com.galratra.android.update.ServiceClient;
import com.galratra.android.update.model.ClientVersionResponse;
import com.galratra.android.utils.AppInfoUtils;
import com.galratra.android.utils.AppPreferences;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.CalendarEventManager;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.EntityTools;
import com.galratra.android.utils.IncomingMessageUtil;
import com.galratra.android.utils.LanguageHelper;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.utils.TimezoneUtils;
import com.galratra.android.utils.TwitterUtils;
import com.galratra.android.utils.UpdateUtils;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Process-wide singleton. It observes MeetingManager so that meeting changes can prune calendar
 * events, and it acts as IMSocketHelper's persistence delegate, so every server message it
 * persists reaches save.
 */
public class AppEntry extends MultiDexApplication implements MeetingManager.MeetingObserver,
		IMSocketHelper.PersistenceDelegate {
	/**
	 * Besides logging, this tag is passed as the first argument of the IMSocketHelper login,
	 * getUserInfo and regPush requests below.
	 */
	private static final String TAG = "AppEntry ";

	/**
	 * Set at the very start of onCreate. It is read by checkProductionFlag and by any class that
	 * has no Context of its own, and it is null until onCreate runs.
	 */
	private static Context appContext;
	private static AppEntry instance;
	/**
	 * One-shot callback. loginImServer reports to it once and then sets it to null, so a caller
	 * must set it again before each login whose outcome it wants. A login conflict is the
	 * exception: it reports but leaves the field set.
	 */
	private LoginCallback loginCallback;
	/**
	 * Keeps a reference to the anonymous receiver that registerLoginReceiver registers for the
	 * lifetime of the process.
	 */
	private BroadcastReceiver loginReceiver;

	/**
	 * Passed to IMSocketHelper.login. showLoginConflictDialog sets it to true when the user
	 * chooses to log in again despite the conflict.
	 */
	private boolean forceLogin = false;

	/**
	 * Listeners that receive private and group messages from saveImMessage through
	 * IncomingMessageUtil. addImMessageListener refuses duplicates.
	 */
	private ArrayList<ImMessageListener> imMessageListeners = new ArrayList<>();

	/**
	 * These three public fields are reset to zero or empty in initManagers on every process start.
	 * Beyond that reset, they are read and written only by other classes.
	 */
	public int pendingCount = 0;

	public ArrayList<UserInfoBase> recentItems;
	public HashMap<Long, Integer> unreadCountByUser;
	/**
	 * Copy of the last configuration seen. It is used only to log the diff in
	 * onConfigurationChanged, and it stays null until initManagers copies the current
	 * configuration into it.
	 */
	private Configuration lastConfiguration = null;

	/**
	 * Created in initManagers during onCreate, so every delayed retry posted to it (socket
	 * reconnects, logins, time-zone sync) runs on the main thread.
	 */
	private Handler mainHandler;

	/**
	 * First entry of the WebServices config value. It is resolved once in initManagers and used as
	 * the endpoint for checkAppUpgrade.
	 */
	private String webServiceUrl;
	private NetworkChangeReceiver connectivityReceiver;
	private IntentFilter connectivityFilter;

	/**
	 * Order matters here. The static context comes first because the flag checks need it. The
	 * login receiver is registered before the sockets so the post-login broadcast is not missed.
	 * initManagers creates mainHandler before the socket listeners that post retries to it, and
	 * the managers are initialised after that.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Must run before the next lines, because checkProductionFlag builds AppPreferences from
		// getAppContext.
		appContext = getApplicationContext();
		instance = this;

		// Logging, Retrofit debug mode and the native JNI log all follow the same stored
		// preference, read through checkProductionFlag.
		LogUtil.setEnabled(isProductionBuild());
		RetrofitClient.getInstance().setDebugMode(isProductionBuild());

		ConfDataContainer.native_showJniLog(isProductionBuild());

		LogUtil.logDebug(TAG, "AppEntry onCreate");
		// load language resources and set currently local for app
		LanguageHelper.applyLocale(this, getResources(), LanguageHelper.loadSavedLocale(this), false);

		// Registered before any socket starts, so the action loginImServer broadcasts after a
		// successful login is always caught.
		registerLoginReceiver();


		// Copies the config asset and creates mainHandler. Both must exist before initA2Socket and
		// initImSocket, which read server lists from config and schedule retries on the handler.
		initManagers();

		initA2Socket();

		initImSocket();

		// Hands the files, lib and cache directories to the native ConfDataContainer and sets the
		// client version there.
		initPaths();

		TwitterUtils.initTwitter(this);

		registerReceivers();

		// MeetingManager gets the current time-zone code, and this class registers as its observer
		// so that onMeetingChanged can remove calendar events.
		MeetingManager.getInstance().init(this, TimezoneUtils.getCurrentTimezoneCode(this));
		MeetingManager.getInstance().addObserver(this);
		WebinarManager.getInstance().init(this, checkProductionFlag());
		RetrofitClient.getInstance().refreshServerUrls(this);
		LiveSupportManager.getInstance().init(this);
		MessageNotifier.getInstance().registerListeners();
		RecurrenceManager.getInstance().loadResources(this);
		CrashReportManager.getInstance().init(this, checkProductionFlag());
		ResolutionManager.getInstance().init(this, !DeviceUtils.isPhone(), R.xml.resolutions, R.xml.resolutions_a2);
		SearchManager.getInstance().init(this);
		ConfigManager.getInstance().init(this);
		// Opens the database for the last logged-in user id so cached data is available before any
		// new login completes. loginImServer reopens it for the same id after a successful login.
		DatabaseManager.getInstance().init(this, UserAccountManager.getInstance().getLastLoginUserId());
		DateFormatManager.setApplication(this);
		RoomManager.getInstance().init(this);

		AudioEnergyManager.getInstance().init(this, AppConstants.audioEnergyEnabled);
		BossNotifyManager.getInstance().init(this);
		TimeManager.getInstance().init(this);

		VolumeManager.getInstance().init(this);

		// Tablet-only setup: start the daemon services, check for updates, sync the system time
		// zone, initialise device sounds, and fix camera data rotation to 0 with landscape on.
		if (DeviceUtils.isTablet()) {
			startDaemonServices();
			UpdateUtils.checkForUpdate(true, 60000L);
			syncTimeZone();

			DeviceSoundManager.getInstance().init(this);

			CameraControl.getInstance().setDataRotation(0);
			CameraControl.getInstance().setCameraLandscape(true);
		}
	}

	/**
	 * Registers the app's dialog and event receivers on the application context, each on its own
	 * action. The action strings must match those the senders use; for example, onKicked and
	 * onMeetingInvite below broadcast the BeenKickedOutReceiver and DirectMeetingReceiver actions.
	 */
	private void registerReceivers() {
		RecordDialogActivity.RecordBroadcastReceiver recordBroadcastReceiver = new RecordDialogActivity.RecordBroadcastReceiver();
		IntentFilter intentFilter2 = new IntentFilter("action.receiver.galratra.ReocrdNotify");
		registerReceiver(recordBroadcastReceiver, intentFilter2);

		AlertUserReceiver alertUserReceiver = new AlertUserReceiver();
		IntentFilter intentFilter3 = new IntentFilter("action.receiver.galratra.AlertUser");
		registerReceiver(alertUserReceiver, intentFilter3);

		DirectMeetingReceiver directMeetingReceiver = new DirectMeetingReceiver();
		IntentFilter intentFilter4 = new IntentFilter("action.receiver.galratra.DirectMeetingReceiver");
		registerReceiver(directMeetingReceiver, intentFilter4);

		BeenKickedOutReceiver beenKickedOutReceiver = new BeenKickedOutReceiver();
		IntentFilter intentFilter5 = new IntentFilter("action.receiver.galratra.BeenKickedOutReceiver");
		registerReceiver(beenKickedOutReceiver, intentFilter5);

		TimeZoneChangedReceiver timeZoneChangedReceiver = new TimeZoneChangedReceiver();
		// The only filter here that uses a system action. It also fires when syncTimeZone changes
		// the zone through AlarmManager.
		IntentFilter intentFilter6 = new IntentFilter("android.intent.action.TIMEZONE_CHANGED");
		registerReceiver(timeZoneChangedReceiver, intentFilter6);

		SystemNotificationMessageReceiver systemNotificationMessageReceiver = new SystemNotificationMessageReceiver();
		IntentFilter intentFilter7 = new IntentFilter("action.receiver.galratra.SystemNotificationMessageReceiver");
		registerReceiver(systemNotificationMessageReceiver, intentFilter7);

		MeetingVoteDialogActivity.VoteBroadcastReceiver voteBroadcastReceiver = new MeetingVoteDialogActivity.VoteBroadcastReceiver();
		IntentFilter intentFilter8 = new IntentFilter("action.receiver.galratra.VoteNotify");
		registerReceiver(voteBroadcastReceiver, intentFilter8);

		MeetingVideoRequestDialogActivity.VideoRequestBroadcastReceiver videoRequestBroadcastReceiver = new MeetingVideoRequestDialogActivity.VideoRequestBroadcastReceiver();
		IntentFilter intentFilter9 = new IntentFilter("action.receiver.galratra.VideoRequest");
		registerReceiver(videoRequestBroadcastReceiver, intentFilter9);

		MeetingTimeDialogActivity.MeetingTimeReceiver meetingTimeReceiver = new MeetingTimeDialogActivity.MeetingTimeReceiver();
		IntentFilter intentFilter10 = new IntentFilter("action.receiver.galratra.MeetingTime");
		registerReceiver(meetingTimeReceiver, intentFilter10);

		RotationDialogActivity.RotationRequestBroadcastReceiver rotationRequestReceiver = new RotationDialogActivity.RotationRequestBroadcastReceiver();
		IntentFilter intentFilter12 = new IntentFilter("action.receiver.galratra.RotationRequest");
		registerReceiver(rotationRequestReceiver, intentFilter12);

		RateUsDialogActivity.RateUsBroadcastReceiver rateUsBroadcastReceiver = new RateUsDialogActivity.RateUsBroadcastReceiver();
		IntentFilter intentFilter11 = new IntentFilter("action.receiver.galratra.RateUsNotify");
		registerReceiver(rateUsBroadcastReceiver, intentFilter11);

		// The upgrade receiver exists only on tablets, which matches the tablet-only update check
		// in onCreate.
		if (DeviceUtils.isTablet()) {
			T2UpgradeDialogActivity.T2UpgradeBrocastReceiver upgradeBrocastReceiver = new T2UpgradeDialogActivity.T2UpgradeBrocastReceiver();
			IntentFilter upgradeBrocastReceiverFilter = new IntentFilter("action.receiver.galratra.UpgradeNotify");
			registerReceiver(upgradeBrocastReceiver, upgradeBrocastReceiverFilter);
		}
	}

	/**
	 * Listens for the uc login action and for the action loginImServer sends after a successful IM
	 * login. Each broadcast triggers a forced room fetch, but only while RetrofitClient holds a
	 * non-empty token. The fetch result is ignored.
	 */
	private void registerLoginReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_uc_login");
		filter.addAction("Receiver.LoginIMServerReceiver");

		loginReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (!TextUtils.isEmpty(RetrofitClient.getInstance().getToken())) {
					RoomManager.getInstance().fetchRooms(true, new ResultCallback<List<RoomsDetailRsp>>() {

						@Override
						public void onResult(int code, List<RoomsDetailRsp> result) {

						}
					});
				}
			}
		};
		this.registerReceiver(loginReceiver, filter);
	}

	/**
	 * Static access for code without a Context. It is valid only after onCreate has set it.
	 */
	public static Context getAppContext() {
		return appContext;
	}

	public static AppEntry getInstance() {
		return instance;
	}

	/**
	 * Prepares shared state before the sockets start: the config file, the network mode,
	 * mainHandler, the reset public fields, the configuration snapshot, the display size, activity
	 * tracking, the connectivity receiver, the web service URL and the installation UUID.
	 */
	private void initManagers() {
		// Copies the config file chosen by getConfigFileName before any readConfigValue call in
		// this class reads settings.
		AppUtils.copyAssetToFiles(this, getConfigFileName());
		RetrofitClient.getInstance().setTestEnv(checkProductionFlag());

		if (isLocalDebug()) {
			LocalDebugHelper.getInstance().init(this, true);
		}

		// Created with no Looper argument while onCreate runs on the main thread, so it is bound
		// to the main looper.
		mainHandler = new Handler();

		pendingCount = 0;
		recentItems = new ArrayList<UserInfoBase>();
		unreadCountByUser = new HashMap<Long, Integer>();

		// A copy rather than a reference to the live configuration, so later diffs compare against
		// the old values.
		lastConfiguration = new Configuration();
		lastConfiguration.setTo(getResources().getConfiguration());

		if (!DeviceUtils.isSmallScreen()) {
			AppConstants.testModeEnabled = false;
		} else {
			AppConstants.testModeEnabled = false;
		}

		AppConstants.enableLocalLog = true;
		AppConstants.enableNetworkLog = true;

		initDisplaySize();

		// From here on, ActivityStack receives every activity lifecycle event. getTopActivity and
		// finishAllActivities, used in the login-conflict handling, depend on this.
		ActivityStack.getInstance().setContext(getApplicationContext());
		registerActivityLifecycleCallbacks(ActivityStack.getInstance());

		// Registered at runtime so that the connectivity broadcast reaches NetworkChangeReceiver
		// whenever the process is alive.
		connectivityReceiver = new NetworkChangeReceiver();
		connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, connectivityFilter);

		webServiceUrl = getWebServiceUrl(this);

		ensureUuid();
	}

	/**
	 * Creates the installation identifier once. A random UUID is written to the "config"
	 * preferences only when none is stored, so every later launch keeps the same value. apply()
	 * updates the in-memory preferences at once, so getUuid sees the value immediately.
	 */
	private void ensureUuid() {
		SharedPreferences settings = this.getApplicationContext().getSharedPreferences("config", 0);
		SharedPreferences.Editor configer = settings.edit();
		String uuid = settings.getString("uuid", "");
		if (TextUtils.isEmpty(uuid)) {
			configer.putString("uuid", UUID.randomUUID().toString());
		}
		configer.apply();
	}

	/**
	 * Returns the identifier that ensureUuid stored. loginImServer sends it with every IM login.
	 */
	public String getUuid() {
		SharedPreferences settings = this.getApplicationContext().getSharedPreferences("config", 0);
		return settings.getString("uuid", "");
	}

	/**
	 * Logs what changed, tells local listeners about the change, and keeps the app locale pinned
	 * to AppState.locale even when the system locale changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtil.logDebug(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);

		if (lastConfiguration != null) {
			int configChanges = newConfig.diff(lastConfiguration);
			LogUtil.logDebug(TAG, "onConfigurationChanged, newConfig.diff(currConf) = " + configChanges);

			// Updates the snapshot so the next diff is measured from this configuration, not from
			// the startup one.
			lastConfiguration.setTo(newConfig);
		}

		// Sent on every configuration change, not only on locale changes, so local listeners must
		// check for themselves what changed.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.galratra.config.change"));
		Log.d(TAG, "onConfigurationChanged: " + newConfig.locale.getLanguage() + newConfig.locale.getCountry()
				+ (AppState.locale == null ? "null" : AppState.locale.getLanguage() + AppState.locale.getCountry()));
		// Example: if the system switches to fr-FR while AppState.locale is en-US, the language
		// differs, so the default locale and the resources are set back to en-US. Nothing is
		// changed while AppState.locale is null.
		if (AppState.locale != null
				&& (!newConfig.locale.getLanguage().equals(AppState.locale.getLanguage())
				|| !newConfig.locale.getCountry().equals(AppState.locale.getCountry())
		)) {
			LogUtil.logDebug(TAG, "onConfigurationChanged, newConfid = " + newConfig.locale
					+ ", GalraTraRuntimeData.appLocale = "
					+ AppState.locale);
			Locale.setDefault(AppState.locale);
			Configuration config = new Configuration(newConfig);
			// setLocale is only available from API 17; older versions assign the public locale
			// field instead.
			if (Build.VERSION.SDK_INT >= 17) {
				config.setLocale(AppState.locale);
			} else {
				config.locale = AppState.locale;
			}
			getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
		}
	}

	/**
	 * Stores the default display's width and height in AppConstants at startup.
	 * onConfigurationChanged does not call this method, so the values keep the orientation the app
	 * started in.
	 */
	void initDisplaySize() {
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		AppConstants.deviceWidth = size.x;
		AppConstants.deviceHeight = size.y;

		LogUtil.logDebug(TAG, "PublicValues.DEVICE_WIDTH width =" + AppConstants.deviceWidth);
		LogUtil.logDebug(TAG, "PublicValues.DEVICE_HEIGHT height" + AppConstants.deviceHeight);
	}

	/**
	 * Derives the native library path from the files directory, picks a cache directory, and hands
	 * all three paths to ConfDataContainer.
	 */
	void initPaths() {
		String filesPath = getFilesDir().getAbsolutePath();

		String libPath = filesPath;
		// Example: "/x/files" loses its 5 trailing characters and becomes "/x/", and "/x/files/"
		// loses 6 and also becomes "/x/". Both then get "lib/" appended, giving "/x/lib/".
		if (libPath.endsWith("/files")) {
			libPath = libPath.substring(0, libPath.length() - 5);
		} else if (libPath.endsWith("/files/")) {
			libPath = libPath.substring(0, libPath.length() - 6);
		}
		libPath += "lib/";

		// external storage may be unavailable; fall back to the files directory
		String cachePath = getExternalCacheDir() != null ? getExternalCacheDir().getAbsolutePath() : null;
		if (TextUtils.isEmpty(cachePath)) {
			cachePath = filesPath;
		}

		// The native layer receives the three directories. The version name is set separately and
		// falls back when getPackageInfo2 returns null.
		ConfDataContainer.getInstance().init(filesPath, libPath, cachePath, 0);
		ConfDataContainer.native_setClientVersion(
				AppUtils.getPackageInfo2(this) == null ? "" : AppUtils.getPackageInfo2(this).versionName);

		CameraControl.getInstance().setContext(AppEntry.this);
	}

	/**
	 * Returns exactly what checkProductionFlag returns, which is the stored use-test-server
	 * preference.
	 */
	public boolean isProductionBuild() {
		return checkProductionFlag();
	}

	/**
	 * Always false, so initManagers never initialises LocalDebugHelper.
	 */
	private boolean isLocalDebug() {
		return false;
	}

	/**
	 * Selects which bundled config asset initManagers copies, based on the same preference flag.
	 */
	private String getConfigFileName() {
		if (checkProductionFlag()) {
			return "client_config202.xml";
		} else {
			return "client_config.xml";
		}
	}

	/**
	 * Reads the preference on every call. Values already derived from it in onCreate (logging, the
	 * copied config file, the Retrofit and webinar modes) keep their startup value until the
	 * process restarts.
	 */
	public static boolean checkProductionFlag() {
		return new AppPreferences(getAppContext()).getUseTestServer();
	}

	public void setForceLogin(boolean force) {
		this.forceLogin = force;
	}

	public void setLoginCallback(LoginCallback loginCallback) {
		this.loginCallback = loginCallback;
	}

	/**
	 * Outcome of one loginImServer attempt. The callback is cleared after success or failure but
	 * left set after a conflict, so the retry started from the conflict dialog reports to the same
	 * callback.
	 */
	public interface LoginCallback {
		void onLoginSuccess();

		void onLoginFailure();

		void onLoginConflict();
	}

	/**
	 * Implemented by screens that show messages. saveImMessage passes the whole list to
	 * IncomingMessageUtil, which notifies the listeners.
	 */
	public interface ImMessageListener {
		public void onMessageReceived(Message2 message, boolean notify);

		public void onMessageTypeReceived(ImBase.MsgType type, Message2 message);
	}

	/**
	 * Asks the update service for the newest client version (phones only) and passes the response
	 * to the caller's handler. Tablets return at once because onCreate runs their own update
	 * check.
	 */
	public void checkAppUpgrade(final Activity activity, final Handler handler) {

		if (DeviceUtils.isTablet()) {
			return;
		}

		int currVerCode = AppUtils.getPackageInfo2(this).versionCode;
		String language = AppState.locale.getLanguage();
		// Example: "zh" is sent as is, and "ja" or "fr" is sent as "en".
		language = language.equals("zh") ? language : "en";
		LogUtil.logDebug(TAG, "checkAppUpgrade, language = " + AppState.locale.getLanguage() + " " + language);
		ServiceClient.getInstance().getClientVersion(webServiceUrl, "3", currVerCode, language,
				new ServiceClient.ResultCallback<ClientVersionResponse>() {
					@Override
					public void onResult(int resultCode, ClientVersionResponse obj) {
						if (resultCode == 0) {
							AppConstants.upgradeChecked = true;
							// A response code of 0 sets hasNewVersion. Any other code only records
							// that the check ran.
							if (Integer.valueOf(obj.code) == 0) {
								AppConstants.hasNewVersion = true;
							}

							LogUtil.logDebug(TAG, "checkAppUpgrade: " + obj.toString());

							// The response travels to the caller as Message.obj, so the caller
							// decides whether to call showAppUpdateDialog. Nothing is posted when
							// resultCode is nonzero or when handler is null.
							if (handler != null) {
								android.os.Message m = android.os.Message.obtain();
								m.obj = obj;
								handler.sendMessage(m);
							}
						}

					}
				});
	}

	/**
	 * Shows the update dialog with the server's release notes. An optional update can be
	 * dismissed; a mandatory one can only be installed, and the process ends after the install
	 * call.
	 */
	public void showAppUpdateDialog(final Activity activity, ClientVersionResponse response) {
		LogUtil.logError(TAG, "showAppUpdateDialog  " + activity.getClass().getName());

		// Only an activity that implements ActionGate and reports isActive gets the dialog. Any
		// other activity is skipped silently.
		if (activity instanceof ActionGate) {
			if (!((ActionGate) activity).isActive()) {
				return;
			}
		} else {
			return;
		}

		String description = response.explains;
		// An upgrade value of 1 makes the update mandatory; any other number makes it optional.
		boolean isImperative = Integer.parseInt(response.upgrade) == 1;

		final LayoutInflater inflater = LayoutInflater.from(activity);
		final View contentView = inflater.inflate(R.layout.dlg_appupdate, null);
		TextView tv_description = (TextView) contentView.findViewById(R.id.update_tv_description);
		// CRLF pairs are replaced before lone CRs. In the reverse order, "a\r\nb" would become
		// "a\n\nb". With this order, "a\r\nb\rc" becomes "a\nb\nc".
		if (description.contains("\r\n")) {
			description = description.replace("\r\n", "\n");
		}
		if (description.contains("\r")) {
			description = description.replace("\r", "\n");
		}
		tv_description.setText(description);

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(contentView);

		// A mandatory update gets no dismiss button.
		if (!isImperative) {
			builder.setNegativeButton(R.string.EZ00367, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}

		final boolean forceInstall = isImperative;
		builder.setPositiveButton(R.string.EZ00365, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For a mandatory update, the process is killed right after installUpdate, so the
				// user cannot return to the running old version.
				DeviceUtils.installUpdate(activity);
				if (forceInstall) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
		// A mandatory dialog cannot be cancelled. The key listener below also consumes the first
		// BACK press without a repeat, so the key never reaches the activity.
		builder.setCancelable(!isImperative);
		LogUtil.logDebug(TAG, "isImperative = " + isImperative);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		if (isImperative) {
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
					if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) { // 按下的如果是BACK，同时没有重复
						LogUtil.logError(TAG, "back press while require force upgrade");
						return true;
					}
					return false;
				}
			});
		}
		builder.show();
	}

	/**
	 * Reads the ControlServer addresses, connects the A2 socket, installs listeners that reopen
	 * the connection and log in, and finally opens the connection.
	 */
	private void initA2Socket() {
		List<String> serverAddrList;
		try {
			// If the config read fails, an empty list is used, so connect still runs and onCreate
			// does not abort.
			serverAddrList = AppUtils.readConfigValues(getApplicationContext(), "ControlServer");
		} catch (Exception e) {
			serverAddrList = new ArrayList<String>();
			LogUtil.logDebug(TAG, "serverAddrList = NULL");
			e.printStackTrace();
		}
		LogUtil.logDebug(TAG, "initA2SockerHelper - serverAddrList = " + serverAddrList.toString());
		SocketHelper.getInstance().connect(this, serverAddrList);

		// Event order: openConnection leads to onConnected, which calls loginA2Socket.
		// onDisconnected schedules another openConnection five seconds later, and it does so every
		// time the socket drops.
		SocketHelper.ConnectionListener connectionListener = new SocketHelper.ConnectionListener() {
			private long conTime = 1000;
			private int retryLimit = 3;

			@Override
			public void onSocketReady(SocketHelper socket) {
				SocketHelper.getInstance().openConnection();
			}

			@Override
			public void onDisconnected(SocketHelper socket) {
				LogUtil.logDebug(TAG, "SocketHelper onDisconnected conTime = " + conTime);
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						SocketHelper.getInstance().openConnection();
					}
				}, 1000 * 5);
			}

			@Override
			public void onConnected(SocketHelper socket) {
				conTime = 1000;
				loginA2Socket();
			}
		};
		SocketHelper.getInstance().addConnectionListener(connectionListener);

		// Notifications from the A2 socket are accepted here and ignored.
		SocketHelper.NotifyListener notifyListener = new SocketHelper.NotifyListener() {

			@Override
			public void onSyncA2State(A2Base.A2StateType stateType, long result) {

			}

			@Override
			public void onInviteControl(A2User.InviteA2ControlReq request) {

			}

			@Override
			public void onDeviceListSync(A2User.A2DeviceInfoList replay) {
			}

			@Override
			public void onControlResponse(A2User.GetA2ControlRsp response) {
			}

			@Override
			public void onA2Notify(long key) {
			}
		};
		SocketHelper.getInstance().addNotifyListener(notifyListener);
		// Called only after both listeners are attached, so they see the events of this first
		// connection attempt.
		SocketHelper.getInstance().openConnection();
	}

	/**
	 * Logs in to the A2 socket as an Android device, but only if the socket is connected at the
	 * time of the call.
	 */
	private void loginA2Socket() {
		SocketHelper socketHelper = SocketHelper.getInstance();
		if (socketHelper.isConnected()) {
			socketHelper.login(A2Base.DeviceType.DT_ANDROID, new SocketHelper.Callback2<Boolean>() {
				@Override
				public void onResult(int resultCode, Boolean aBoolean) {
					LogUtil.logError(TAG, "A2 \u767b\u5f55\u8fd4\u56de\u72b6\u6001 = " + resultCode + ", aBoolean = " + aBoolean);
					if (resultCode == 0) {
						// Success is announced with an app-wide broadcast and followed by a
						// non-forced room fetch whose result is ignored.
						Intent intent = new Intent("action.receiver.galratra.A2ServerLoginSuccess");
						sendBroadcast(intent);

						RoomManager.getInstance().fetchRooms(false, new ResultCallback<List<RoomsDetailRsp>>() {

							@Override
							public void onResult(int code, List<RoomsDetailRsp> result) {

							}
						});

					} else {
						// Any failure retries five seconds later. The retry does nothing if the
						// socket has disconnected by then; in that case onConnected starts a fresh
						// login after reconnection.
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loginA2Socket();
							}
						}, 1000 * 5);
					}
				}
			});
		}
	}

	/**
	 * Reads the ImServer addresses, connects the IM socket, and installs the reconnect and login
	 * listener, this class as persistence delegate, and the IM event listener.
	 */
	private void initImSocket() {
		List<String> serverAddrList;
		try {
			serverAddrList = AppUtils.readConfigValues(getApplicationContext(), "ImServer");
		} catch (Exception e) {
			serverAddrList = new ArrayList<String>();
			LogUtil.logDebug(TAG, "serverAddrList = NULL");
			e.printStackTrace();
		}
		LogUtil.logDebug(TAG, "initIMSockerHelper - serverAddrList = " + serverAddrList.toString());
		IMSocketHelper.getInstance().connect(getApplicationContext(), serverAddrList);

		IMSocketHelper.getInstance().addConnectionListener(new IMSocketHelper.ConnectionListener() {

			@Override
			public void onDisconnected(IMSocketHelper socket) {
				// Starts the reconnect cycle five seconds after the socket drops. A successful
				// reconnect comes back through onConnected, which calls loginImServer.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						IMSocketHelper.getInstance().startReconnect();
					}
				}, 1000 * 5);
			}

			@Override
			public void onConnected(IMSocketHelper socket) {
				loginImServer();
			}

			@Override
			public void onConnecting(final IMSocketHelper socket) {
				LogUtil.logError(TAG, "与IM服务器的当前连接失效");
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 重连
						socket.stopReconnect();
						socket.startReconnect();
					}
				}, 1000 * 5);
			}
		});
		// Every message the IM socket persists goes through save in this class.
		IMSocketHelper.getInstance().setPersistenceDelegate(this);

		IMSocketHelper.getInstance().addImListener(new IMSocketHelper.ImListener() {

			@Override
			public void onMeetingInviteRsp(final ImUser.IMMsgData imMsgData, final ImUser.MeetingInviteRsp meetingInviteRsp) {

			}

			@Override
			public void onKicked(int reason, int kickedDevice) {
				String msg = "o,no !! 你被踢了, reason = " + reason + ", device = " + kickedDevice;
				LogUtil.logError(TAG, msg);

				// Handled by the BeenKickedOutReceiver that registerReceivers registered.
				Intent intent = new Intent();
				intent.setAction("action.receiver.galratra.BeenKickedOutReceiver");
				sendBroadcast(intent);
			}

			// Updates the state only of contacts already in the contact cache, and only the first
			// row for each user id. Unknown users are skipped. The first loop only logs the ids.
			@Override
			public void onUserStateSync(ImUser.UserStateInfos replay) {
				LogUtil.logDebug(TAG, "好友状态变更");
				for (int i = 0; i < replay.getInfoCount(); i++) {
					LogUtil.logDebug(TAG, "info.getUserid " + replay.getInfo(i).getUserid());
				}
				for (int i = 0; i < replay.getInfoCount(); i++) {
					ImUser.UserStateInfo info = replay.getInfo(i);
					List<Contacts> list = (List<Contacts>) DatabaseManager.getInstance()
							.getContactCache().queryByUserId(info.getUserid());
					if (list.size() >= 1) {
						Contacts contact = list.get(0);
						contact.setUserState(info.getUstate());

						DatabaseManager.getInstance().getContactCache().update(contact);
					}
				}
			}

			// setPackage limits delivery to this app's own receivers. DirectMeetingReceiver reads
			// the two serialised extras under these keys.
			@Override
			public void onMeetingInvite(ImUser.IMMsgData imMsgData, ImUser.MeetingInviteReq meetingInviteReq) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("imMsgData", imMsgData);
				bundle.putSerializable("meetingInviteReq", meetingInviteReq);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setAction("action.receiver.galratra.DirectMeetingReceiver");
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}
		});
	}

	/**
	 * Returns the first ";"-separated entry of the WebServices config value. Example: "a;b" gives
	 * "a", and ";" splits into an empty array and gives null. A read that throws also returns
	 * null, because the exception is caught.
	 */
	public static String getWebServiceUrl(Context context) {
		String bossServerUrl = null;
		try {
			bossServerUrl = AppUtils.readConfigValue(context, "WebServices");
			LogUtil.logDebug(TAG, "bossServerUrl = " + bossServerUrl);
			String[] urls = bossServerUrl.split(";");
			if (urls.length >= 1) {
				bossServerUrl = urls[0];
			} else {
				bossServerUrl = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bossServerUrl;
	}

	/**
	 * Same rule as getWebServiceUrl, applied to the ProductID config value: first ";"-separated
	 * entry, or null when none remains or the read throws.
	 */
	public static String getProductId(Context context) {
		String productId = null;
		try {
			productId = AppUtils.readConfigValue(context, "ProductID");
			LogUtil.logDebug(TAG, "bossServerUrl = " + productId);
			String[] ids = productId.split(";");
			if (ids.length >= 1) {
				productId = ids[0];
			} else {
				productId = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productId;
	}

	/**
	 * Logs in to the IM server with the native account id, password, forceLogin and installation
	 * UUID. Called on every IM connect and retried every five seconds after a plain failure. The
	 * outcome goes to loginCallback, a conflict dialog, or the post-login steps.
	 */
	public void loginImServer() {
		RetrofitClient.getInstance().reset();
		LanguageHelper.applyCurrentLocale(this);
		// Without a key code there are no credentials, so the caller gets an immediate failure,
		// the callback is cleared, and no request is sent.
		if (TextUtils.isEmpty(LoginParam.native_getKeyCode())) {
			LogUtil.logError(TAG, "imsocketHelper onConnected ,but keyCode = null");
			if (loginCallback != null) {
				loginCallback.onLoginFailure();
				loginCallback = null;
			}
			return;
		}
		LogUtil.logDebug(TAG, "imsocketHelper onConnected ,force = " + forceLogin);
		IMSocketHelper.getInstance().login(TAG, UserManager.native_getAccountUserId(),
				LoginParam.native_getCurrentPassword(), forceLogin, getUuid(),
				new IMSocketHelper.ResultCallback<ImUser.UserLoginRsp>() {
					@Override
					public void onResult(int resultCode, ImUser.UserLoginRsp replay) {
						// Returns without touching loginCallback when the key code is gone by the
						// time the reply arrives, so a waiting caller is not notified by this
						// attempt.
						if (UserAccountManager.getInstance().hasNoKeyCode()) {
							return;
						}
						// Reply code 257 is handled as a login conflict. The dialog appears on the
						// current top activity, if there is one, and the caller is told through
						// onLoginConflict.
						if (replay != null && replay.getCode() == 257) {
							Activity activity = ActivityStack.getInstance().getTopActivity();
							if (activity == null) {
								LogUtil.logError(TAG, " getGalraTraTopActivity == null ");
							} else {
								showLoginConflictDialog(activity);
							}

							if (AppEntry.this.loginCallback != null) {
								AppEntry.this.loginCallback.onLoginConflict();
							}
							// Returns before the final block, so loginCallback is not cleared. The
							// attempt started from the conflict dialog reports to it later.
							return;

						} else if (resultCode == 0) {
							// After success, the database is opened for the last login user and
							// the profile is refreshed before other parts of the app are told
							// through the broadcast.
							DatabaseManager.getInstance().openDatabase(UserAccountManager.getInstance().getLastLoginUserId());
							AppEntry.this.syncUserInfo();

							Intent intent = new Intent();
							intent.setAction("Receiver.LoginIMServerReceiver");
							// Picked up by loginReceiver, which then fetches rooms.
							AppEntry.this.sendBroadcast(intent);

							int result = GoogleApiAvailability.getInstance()
									.isGooglePlayServicesAvailable(getApplicationContext());

							// Push registration happens only when Google Play services are
							// available and a Firebase token exists. Otherwise the missing token
							// is only logged.
							if (result != ConnectionResult.SUCCESS) {
								LogUtil.logDebug(TAG,
										"NO deviceToken, showGoogleSigninFailedDialog result = " + result);
							} else {
								String firebaseToken = FirebaseInstanceId.getInstance().getToken();
								LogUtil.logDebug(TAG,
										"Firebase Token available: " + (firebaseToken != null));
								if (firebaseToken != null) {
									boolean useChinese = AppEntry.this.getResources().getConfiguration().locale.
											getLanguage().endsWith("zh");
									// Push language flag: 1 when the app's language code ends in
									// "zh", otherwise 0.
									int language = useChinese ? 1 : 0;
									AppPreferences appPreference = new AppPreferences(AppEntry.this);
									IMSocketHelper.getInstance().regPush(TAG, firebaseToken, 1, appPreference.getShowDetailsStatus(),
											language, new IMSocketHelper.ResultCallback<Boolean>() {

												@Override
												public void onResult(int resultCode, Boolean replay) {
													LogUtil.logDebug(TAG, "toRegisterPushDevices status = " + resultCode);

												}
											});

								}
							}

						} else {
							// A plain failure retries after five seconds. The block below clears
							// loginCallback, so only this first failure is reported to the caller,
							// not the retries.
							mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									loginImServer();
								}
							}, 1000 * 5);
						}

						// Reached after success and after plain failure only; the conflict path
						// has already returned.
						if (AppEntry.this.loginCallback != null) {
							if (resultCode == 0) {
								AppEntry.this.loginCallback.onLoginSuccess();
							} else {
								AppEntry.this.loginCallback.onLoginFailure();
							}
							AppEntry.this.loginCallback = null;
						}
					}
				});
	}

	/**
	 * Fetches the account's profile from the IM server, when connected, and upserts it into the
	 * user cache. The reply's timezone goes to description, last name to subtitle, first name to
	 * title, and the login account to the image URL field.
	 */
	public void syncUserInfo() {
		if (IMSocketHelper.getInstance().isConnected()) {
			IMSocketHelper.getInstance().getUserInfo(TAG, new IMSocketHelper.ResultCallback<ImUser.UserGetInfoRsp>() {
				@Override
				public void onResult(int resultCode, ImUser.UserGetInfoRsp replay) {
					if (replay != null) {
						long userid = UserManager.native_getAccountUserId();
						Profile account = null;
						// Reuses the first cached row for this user id if there is one; otherwise
						// a new Profile is created with both trailing long fields set to 0. save
						// then stores either one.
						List<Profile> users = (List<Profile>) DatabaseManager.getInstance().getUserCache().queryById(userid);
						if (users.size() > 0) {
							account = users.get(0);
							account.setDescription(replay.getTimezone());
							account.setSubtitle(replay.getLastname());
							account.setTitle(replay.getFirstname());
							account.setImageUrl(LoginParam.native_getCurrentLoginAccount());
						} else {
							account = new Profile(userid, replay.getFirstname(),
									replay.getLastname(),
									LoginParam.native_getCurrentLoginAccount(), replay.getTimezone(),
									0L, 0L);
						}

						DatabaseManager.getInstance().getUserCache().save(account);
					}
				}

			});
		}
	}

	/**
	 * Non-cancelable dialog for a login conflict. One button retries with forceLogin set; the
	 * other logs the user out completely and returns to SelectActivity.
	 */
	public void showLoginConflictDialog(final Activity activity) {
		LogUtil.logInfo(TAG, " createLoginConfirmDialog activity == " + activity.toString());
		String info = getString(R.string.EZ00537);
		AlertDialog.Builder adb_builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom2);
		adb_builder.setMessage(info);
		// Sets forceLogin before calling loginImServer again, so the next login request is sent
		// with force enabled.
		adb_builder.setNegativeButton(R.string.EZ00538, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppEntry.this.setForceLogin(true);
				AppEntry.this.loginImServer();
				dialog.dismiss();
			}
		});
		// Full logout sequence: a local logout broadcast, social logouts, auto-login disabled, all
		// tracked activities finished, the IM socket paused, a native logout, and then
		// SelectActivity is started from the old activity's context.
		adb_builder.setPositiveButton(R.string.EZ00535, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("com.galratra.customActionLogout");
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

				TwitterUtils.logOutTwitter();

				if (FacebookSdk.isInitialized()) {
					LoginManager.getInstance().logOut();
				}

				UserAccountManager.getInstance().disableAutoLogin();

				ActivityStack.getInstance().finishAllActivities();
				IMSocketHelper.getInstance().pause();
				ConfDataContainer.getInstance().native_logout();

				Intent toSelectActivityIntent = new Intent(activity, SelectActivity.class);
				activity.startActivity(toSelectActivityIntent);
				activity.overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);

				dialog.dismiss();
			}
		});
		// Neither back nor a touch outside the dialog closes it, so the user must pick one of the
		// two buttons.
		AlertDialog dialog = adb_builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}


	/**
	 * Persistence callback from IMSocketHelper. Group-control types are processed first, and
	 * everything except the types processMessageType rejects is converted and saved with
	 * insertAtLast set to true.
	 */
	@Override
	public void save(ImUser.IMMsgData message) {
		if (message != null) {
			LogUtil.logError(TAG, "收到服务器消息，保存到数据库， content = " + message.getContent().toStringUtf8()
					+ ", message.id = " + message.getMsgid()
					+ ",getMsgtype :" + message.getMsgtype());
			if (!processMessageType(message, this)) {
				this.saveImMessage(EntityTools.toMessage(message), true);
			}
		}

	}

	/**
	 * Returns whether the message should still be stored. Types 0 and 5 are only logged and
	 * rejected. Types 128 to 132 go to the matching IncomingMessageUtil group handler and are
	 * still stored. Any other type is stored without extra handling.
	 */
	public static boolean processMessageType(ImUser.IMMsgData imMsgData, AppEntry application) {
		boolean needToSave = true;
		LogUtil.logDebug(TAG, "processMegType  " + imMsgData.getMsgtype());
		switch (imMsgData.getMsgtype()) {
			case 0:
			case 5:
				// The type name is looked up through ImBase.MsgType.valueOf before logging.
				LogUtil.logDebug(TAG, ImBase.MsgType.valueOf(imMsgData.getMsgtype()).name());
				needToSave = false;
				break;
			case 128:
				IncomingMessageUtil.handleGroupCreate(imMsgData, application);
				break;
			case 129:
				LogUtil.logDebug(TAG, "MT_GROUP_DELETE  " + "");
				IncomingMessageUtil.handleGroupDelete(imMsgData, application);
				break;
			case 130:
				IncomingMessageUtil.handleGroupUserMod(imMsgData, application);
				break;
			case 131:
				LogUtil.logDebug(TAG, "MT_GROUP_USER_DEL  " + "");
				IncomingMessageUtil.handleGroupUserDel(imMsgData, application);
				break;
			case 132:
				IncomingMessageUtil.handleGroupInfoMod(imMsgData, application);
				break;
			default:
				break;
		}
		return needToSave;
	}


	/**
	 * Upserts one message and then notifies listeners, the conversation list and the notifier.
	 * Private messages are matched on sender, receiver and message id, group messages on group id
	 * and message id, and both only among rows with message type 0.
	 */
	public void saveImMessage(Message2 message, final boolean insertAtLast) {
		LogUtil.logDebug(TAG, "0000 saveIMMessageFromServer : message =" + message.toString() + ", insertAtLast :" + insertAtLast);

		if (!message.isGroup()) {
			List<Message2> messageList = (List<Message2>) DatabaseManager.getInstance().getMessageCache().queryWhere(MessageDao.Properties.FromId.eq(message.getFromid()), MessageDao.Properties.ToId.eq(message.getToid()), MessageDao.Properties.MessageId.eq(message.getMessageid()), MessageDao.Properties.MsgType.eq(0));
			if (messageList.size() == 0) {
				DatabaseManager.getInstance().getMessageCache().insert(message);
			} else {
				Message2 realMessage = messageList.get(0);
				// Copying the existing row id makes update overwrite that row, so a message the
				// server delivers twice is stored only once.
				message.setId(realMessage.getId());
				DatabaseManager.getInstance().getMessageCache().update(message);
			}
			// insertAtLast is passed through, and the listener list itself is handed over, so
			// listeners added or removed later affect future deliveries.
			IncomingMessageUtil.handlePrivateMessage(getResources(), message, insertAtLast, imMessageListeners);
		} else {
			List<Message2> messageList = (List<Message2>) DatabaseManager.getInstance().getMessageCache().queryWhere(MessageDao.Properties.GroupId.eq(message.getGroupid()), MessageDao.Properties.MessageId.eq(message.getMessageid()), MessageDao.Properties.MsgType.eq(0));
			if (messageList.size() == 0) {
				DatabaseManager.getInstance().getMessageCache().insert(message);
			} else {
				Message2 realMessage = messageList.get(0);
				message.setId(realMessage.getId());
				DatabaseManager.getInstance().getMessageCache().update(message);
			}
			IncomingMessageUtil.handleGroupMessage(getResources(), message, insertAtLast, imMessageListeners);
		}
		// Runs in both branches after the database write, so the conversation list and the
		// notifications work from the stored message.
		ConversationListManager.getInstance().onContactChanged(message);
		MessageNotifier.getInstance().notifyFromMessage(this, message);
	}

	@Override
	public void onMeetingUpdated(MRMeeting meeting) {

	}

	@Override
	public void onInvitersUpdated(MRMeeting meeting, List<MRPerson> newInvaliteList) {
	}

	/**
	 * Removes the calendar events tagged with the meeting's room number whenever a meeting
	 * changes, unless it is a recurring meeting that MeetingManager still lists as scheduled.
	 */
	@Override
	public void onMeetingChanged(MRMeeting meeting) {
		final boolean isRecurringMeeting = meeting.isRecurringMeeting();
		// Equivalent to: not recurring, or recurring but no longer scheduled. Example: a recurring
		// meeting still in the schedule keeps its events, while a one-off meeting loses its events
		// on any change.
		if (!isRecurringMeeting || isRecurringMeeting && !MeetingManager.getInstance().containsScheduledMeeting(meeting)) {
			CalendarEventManager.getInstance(this).deleteEventsByTag(this, meeting.getRoomNumber());
		}
	}

	/**
	 * Returns the live list, not a copy, so callers that modify it change who receives messages.
	 */
	public ArrayList<ImMessageListener> getImMessageListeners() {
		return imMessageListeners;
	}

	/**
	 * contains uses equals, so adding the same listener twice registers it only once.
	 */
	public void addImMessageListener(ImMessageListener messageListener) {
		LogUtil.logError(TAG, "addReceviceImMsgListener " + messageListener.getClass().toString());
		if (!imMessageListeners.contains(messageListener)) {
			imMessageListeners.add(messageListener);
		}
	}

	public void removeImMessageListener(ImMessageListener messageListener) {
		LogUtil.logError(TAG, "removeReceviceImMsgListener " + messageListener.getClass().toString());
		if (imMessageListeners.contains(messageListener)) {
			imMessageListeners.remove(messageListener);
		}
	}

	/**
	 * Tablet-only. Starts the daemon service of a separate package by its explicit component name,
	 * then this app's KeepAliveService.
	 */
	private void startDaemonServices() {
		Intent t2daemon = new Intent();
		t2daemon.setComponent(new ComponentName(
				"com.galratra.android.t2.t2daemon",
				"com.galratra.android.t2.t2daemon.service.DaemonService"));
		startService(t2daemon);

		Intent intent = new Intent(this, KeepAliveService.class);
		startService(intent);
	}

	/**
	 * Runs on every connectivity broadcast while connected. It reopens the A2 socket if it is
	 * disconnected, restarts the IM reconnect only for a user who has logged in before, and on
	 * phones starts room polling when there is no usable current room.
	 */
	private static class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (NetworkUtils.isConnected(context)) {

				SocketHelper socketHelper = SocketHelper.getInstance();
				if (socketHelper.isDisconnected()) {
					socketHelper.openConnection();
				}

				IMSocketHelper im = IMSocketHelper.getInstance();
				if (!TextUtils.isEmpty(LoginParam.native_getKeyCode())
						&& im.isDisconnected()) { //保证之前已经登录过
					im.startReconnect();
				}

				if (DeviceUtils.isPhone()) {
					final RoomsDetailRsp currRoomInfo = RoomManager.getInstance().getCurrentRoom();
					// A null room or a system id of 0 or less counts as having no room, so polling
					// starts with the arguments 5 and the polling token.
					if (currRoomInfo == null || currRoomInfo.getSystemId() <= 0) {
						RoomManager.getInstance().startRoomPolling(5, AppInfoUtils.getPollingToken());
					}
				}
			}
		}
	}

	/**
	 * Sets the system time zone from the server's zone info when the network is available. Without
	 * network it retries every minute until a request can be made. A request that returns an error
	 * code is not retried.
	 */
	private void syncTimeZone() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			ZoneInfoManager.getInstance().fetchZoneInfo(new ResultCallback<ZoneInfoRsp>() {
				@Override
				public void onResult(int code, ZoneInfoRsp result) {
					if (code == 0) {
						AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						if (alarm == null) {
							return;
						}
						if (result != null) {
							String timeZone = result.getTime_zone_id();
							// Only a non-empty zone id that differs from the current default is
							// applied, ignoring case. Example: "Asia/Tokyo" while the default is
							// "UTC" is set, and "utc" while the default is "UTC" is skipped.
							if (!StringUtils.isEmpty(timeZone) && !timeZone.equalsIgnoreCase(TimeZone.getDefault().getID())) {
								alarm.setTimeZone(timeZone);
							}
						}
					}
				}
			});
		} else {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					syncTimeZone();
				}
			}, 1000 * 60);
		}
	}
}
