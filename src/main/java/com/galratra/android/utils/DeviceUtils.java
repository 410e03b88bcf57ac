/*
 * Almost every device-kind, screen and feature check reduces to one of three tests on the current
 * configuration: isT2Device, the orientation, or the camera feature. The many aliases name each
 * call site's intent while sharing that single source. The loading dialog lives in one static
 * field, so showing a new one always closes the old, and every hide alias ends in hideLoading.
 * Tips and alerts only wrap Toast and AlertDialog with string resources, and the startActivity
 * helper reports a missing handler with a toast instead of crashing.
 */
package com.galratra.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.galratra.android.AppEntry;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.view.LoadingDialog;

/**
 * Answers questions about the device from Android's configuration and package manager, and shows
 * the shared loading dialog and the common tips.
 *
 * The app runs on phones and on the T2 meeting box. The T2 box is the app's tablet: it is
 * recognised by a smallest screen width of at least 600 dp (the "sw600dp" resource qualifier), and
 * every T2/tablet-only behaviour below follows from that one fact.
 */
public class DeviceUtils {

    /**
     * Only the most recently shown dialog is tracked, and it holds the Context it was built with
     * until it is hidden.
     */
    private static LoadingDialog loadingDialog;

    private static Configuration config() {
        // Read anew on each call, so results follow rotation and other configuration changes.
        return AppEntry.getAppContext().getResources().getConfiguration();
    }

    // ---- device kind ----

    public static boolean isT2Device() {
        // smallestScreenWidthDp is the shorter screen side in dp and does not change with
        // rotation, so a 1280x800 dp screen counts (800), while a 411x731 dp phone does not (411).
        return config().smallestScreenWidthDp >= 600;
    }

    public static boolean isTablet() {
        return isT2Device();
    }

    public static boolean isPad() {
        return isT2Device();
    }

    public static boolean isPhone() {
        return !isT2Device();
    }

    public static boolean isThemeT2() {
        return isT2Device();
    }

    /**
     * The T2 box is itself a room system: it joins meetings under its system id, reports its A2
     * state, has its own sound card and manages its own volume.
     */
    public static boolean isRoomSystem() {
        return isT2Device();
    }

    public static boolean useSystemId() {
        return isT2Device();
    }

    public static boolean isA2Supported() {
        return isT2Device();
    }

    public static boolean isHardwareTerminal() {
        return isT2Device();
    }

    public static boolean needsSoundModeCheck() {
        return isT2Device();
    }

    public static boolean isVolumeManaged() {
        return isT2Device();
    }

    public static boolean shouldKeepVolume() {
        return isT2Device();
    }

    // ---- screen ----

    public static boolean isSmallScreen() {
        // Matches only the small size bucket; normal, large and xlarge all give false.
        return (config().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static boolean isLargeScreen() {
        // The >= also covers xlarge, because the size constants increase with screen size.
        return (config().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscapeDevice() {
        // Changes with rotation, unlike isT2Device; a square or undefined orientation gives false.
        return config().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The T2 box has no system status bar of its own, so screens draw the app's bar (time zone,
     * clock, network) and keep a solid, light-text status area.
     */
    public static boolean shouldShowStatusBar() {
        return isT2Device();
    }

    public static boolean useSolidStatusBar() {
        return isT2Device();
    }

    public static boolean usesLightStatusBar() {
        return isT2Device();
    }

    public static boolean hasStatusBarFlagIssue() {
        return isT2Device();
    }

    public static boolean hasStatusTextIssue() {
        // Follows the current orientation rather than the device kind, so a phone held sideways
        // also reports true.
        return isLandscapeDevice();
    }

    // ---- features the T2 box does not offer ----

    public static boolean isCompactLayout() {
        return isT2Device();
    }

    public static boolean isVideoDisabled() {
        return isT2Device();
    }

    public static boolean isCalendarSyncUnsupported() {
        return isT2Device();
    }

    public static boolean isRecordEntryHidden() {
        return isT2Device();
    }

    public static boolean isScheduleDisabled() {
        return isT2Device();
    }

    public static boolean isShareUnavailable() {
        return isT2Device();
    }

    public static boolean shouldHideContactImport() {
        return isT2Device();
    }

    /**
     * Sharing the screen needs MediaProjection (API 21).
     */
    public static boolean isScreenShareDisabled() {
        // An API 19 device gets true; API 21 and above get false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    // ---- camera ----

    public static boolean hasCamera() {
        // FEATURE_CAMERA_ANY matches a front, back or external camera, so a device with only a
        // front camera counts.
        return AppEntry.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isCameraAvailable() {
        return hasCamera();
    }

    public static boolean isCameraSupported() {
        return hasCamera();
    }

    public static boolean isMediaCapable() {
        return hasCamera();
    }

    public static boolean isVideoSupported() {
        return hasCamera();
    }

    // ---- region, account and build ----

    /**
     * The device region (not the app language) is mainland China.
     */
    public static boolean isChinaRegion() {
        // Resources.getSystem reads the system locale, which no in-app language choice affects; a
        // device set to zh-TW reports "TW" and is not counted.
        return "CN".equals(Resources.getSystem().getConfiguration().locale.getCountry());
    }

    /**
     * In China the default language becomes Chinese instead of English.
     */
    public static boolean useAlternateDefaultLanguage() {
        return isChinaRegion();
    }

    /**
     * Live support is not offered in China.
     */
    public static boolean shouldHideLiveSupport() {
        return isChinaRegion();
    }

    public static boolean isGuestMode() {
        // True when UserAccountManager reports that the account holds no key code.
        return UserAccountManager.getInstance().hasNoKeyCode();
    }

    public static boolean isDeveloperMode() {
        // Reads the system's developer-options switch; an unset value counts as off.
        return Settings.Global.getInt(AppEntry.getAppContext().getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public static boolean isProductionBuild() {
        return AppEntry.checkProductionFlag();
    }

    public static boolean isAppInBackground(Context context) {
        return AppUtils.isAppInBackground(context);
    }

    public static void saveA2Info(A2User.GetA2InfoRsp info) {
        AppState.setA2Info(info);
    }

    // ---- loading dialog ----

    public static void showLoading(Context context) {
        showProgressDialog(context, null);
    }

    public static void showProgress(Context context) {
        showLoading(context);
    }

    public static void showWaiting(Context context) {
        showLoading(context);
    }

    /**
     * Replaces any dialog still showing. A null message keeps the dialog's default text.
     */
    public static void showProgressDialog(Context context, String message) {
        // Closing the previous dialog first prevents two overlapping dialogs and the loss of the
        // only reference to the first one.
        hideLoading();
        loadingDialog = new LoadingDialog(context);
        if (message != null) {
            loadingDialog.setMessage(message);
        }
        loadingDialog.show();
    }

    public static boolean isLoading() {
        // False both when no dialog was made and when the dialog has already been dismissed by
        // other means.
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public static void hideLoading() {
        if (isLoading()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was no longer showing, so the stale dialog and its Context
        // are let go.
        loadingDialog = null;
    }

    public static void dismissLoading() {
        hideLoading();
    }

    public static void dismissLoadingDialog() {
        hideLoading();
    }

    public static void dismissLoadingDialog(Context context) {
        hideLoading();
    }

    public static void hideLoadingDialog() {
        hideLoading();
    }

    public static void dismissProgress() {
        hideLoading();
    }

    public static void dismissProgressDialog() {
        hideLoading();
    }

    public static void hideWaiting() {
        hideLoading();
    }

    // ---- tips ----

    public static void showToast(Context context, String text) {
        // Uses LENGTH_SHORT; toasts shown in quick succession queue up rather than replace each
        // other.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text);
    }

    public static void showNetworkError(Context context) {
        showToast(context, R.string.EZ00078);
    }

    public static void showNetworkErrorTip(Context context) {
        showToast(context, R.string.EZ00822);
    }

    public static void showNoNetworkTip(Context context) {
        showToast(context, R.string.EZ00822);
    }

    public static void showRequestError(Context context) {
        showToast(context, R.string.EZ00216);
    }

    public static void notifyRequestFailed(Context context) {
        showToast(context, R.string.EZ00216);
    }

    public static void showRequestFailed(Context context) {
        showToast(context, R.string.EZ00216);
    }

    /**
     * Shown when the room list brought no room to choose from.
     */
    public static void showRoomsTip(Context context) {
        showToast(context, R.string.EZ00288);
    }

    public static void showNetworkErrorDialog(Context context) {
        showAlert(context, R.string.EZ00822);
    }

    public static void showLoadErrorDialog(Context context) {
        showAlert(context, R.string.EZ00079);
    }

    private static void showAlert(Context context, int messageId) {
        // A null listener on the positive button just closes the dialog.
        new AlertDialog.Builder(context).setMessage(messageId).setPositiveButton(R.string.EZ00040, null).show();
    }

    /**
     * The device named name is busy; the only button runs listener.
     */
    public static void showA2BusyDialog(Context context, String name, DialogInterface.OnClickListener listener) {
        // setCancelable(false) blocks the back key and taps outside the dialog, so the single
        // button is the only way out.
        new AlertDialog.Builder(context).setTitle(name).setMessage(R.string.EZ00621)
                .setCancelable(false).setPositiveButton(R.string.EZ00040, listener).show();
    }

    // ---- system screens and keyboard ----

    public static void openNetworkSettings(Context context) {
        startActivity(context, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public static void showNetworkSettings(Context context) {
        openNetworkSettings(context);
    }

    /**
     * Opens the app's page in the app store.
     */
    public static void openAppDownloadPage(Context context) {
        // The market scheme is served by the store app; where none is installed, the helper below
        // shows a toast.
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void rateApp(Context context) {
        openAppDownloadPage(context);
    }

    public static void installUpdate(Context context) {
        openAppDownloadPage(context);
    }

    private static void startActivity(Context context, Intent intent) {
        // A non-Activity context needs NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // When no installed app handles the intent, for example a market link, a toast
            // replaces the crash.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, R.string.EZ00400);
        }
    }

    /**
     * Starts the app again from its launcher screen in a fresh process, so that settings read at
     * start-up (such as the server config) take effect.
     */
    public static void restartApplication(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TASK together with NEW_TASK removes the old task's activities, so the launcher
        // screen starts alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        // The intent is handed to the system before the kill, so the launch still happens; killing
        // the process discards all static state, and the launcher screen then starts in a new
        // process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Turns the screen on and shows the activity over the lock screen.
     */
    public static void wakeScreen(Activity activity) {
        // KEEP_SCREEN_ON holds the screen on only while this window is visible, and the flags stay
        // set on the window after this call.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window; flag 0 hides the
        // keyboard however it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        hideSoftInput(context, view);
    }
}
