/*
 * Mutable static fields that other classes read and write directly, with no synchronization. They
 * take these initial values when the class loads in a new process. The screen sizes are computed
 * once from the system display metrics at class load.
 */
package com.galratra.android.constants;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Process-wide settings and flags shared by the screens. Media defaults are on; start-up and
 * meeting flags start cleared.
 */
public class AppConstants {

    /**
     * Read once at class load from Resources.getSystem(), the system-level resources rather than
     * the app's own.
     */
    private static final DisplayMetrics METRICS = Resources.getSystem().getDisplayMetrics();

    // start-up and launch routing
    public static boolean splashStarted;
    public static boolean normalIn;
    public static boolean launchedFromWebCall;
    public static boolean webCallLoginDone;
    public static boolean launchedFromCall;
    public static boolean callLaunchHandled;
    public static boolean isThirdPartyLogin;
    public static boolean backgroundAllowed;

    // version check
    public static boolean skipUpgradeCheck;
    public static boolean upgradeChecked;
    public static boolean hasNewVersion;

    // logging and test mode
    public static boolean testModeEnabled;
    public static boolean enableLocalLog;
    public static boolean enableNetworkLog;

    // screen size in pixels
    public static int deviceWidth = METRICS.widthPixels;
    public static int deviceHeight = METRICS.heightPixels;
    public static int longSide = Math.max(METRICS.widthPixels, METRICS.heightPixels);
    public static int shortSide = Math.min(METRICS.widthPixels, METRICS.heightPixels);
    /**
     * Starts equal to deviceWidth.
     */
    public static int maxWidth = METRICS.widthPixels;

    // personal audio and video settings
    public static boolean micEnabled = true;
    public static boolean speakerEnabled = true;
    public static boolean cameraEnabled = true;
    /**
     * defaultMute and defaultUnmuted are separate fields, and nothing here keeps them opposite.
     */
    public static boolean defaultMute;
    public static boolean defaultUnmuted = true;
    public static boolean speakPermission;
    public static boolean speakPermissionDisabled;
    public static boolean audioEnergyEnabled = true;
    public static boolean voiceEnergy = true;

    // meeting defaults and state
    public static boolean defaultCameraOn = true;
    public static boolean defaultBroSelfAudio = true;
    public static boolean defaultBindToggled;
    public static boolean enterAutoBroAudio;
    public static boolean enableAutoBroAudio;
    public static boolean enableBrdAudio = true;
    public static boolean autoAgreeSpeak;
    public static boolean showVideoInfo;
    public static boolean showVideoParamInfo;
    public static boolean isInstantMeeting;
    public static boolean meetingListRequested;
    public static boolean meetingActive;
    public static boolean exitedMeeting;
    public static boolean subjectChanged;
    public static boolean meetingInfoChanged;
}
