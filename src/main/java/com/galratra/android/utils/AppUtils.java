/*
 * Keeps two pieces of static state. One is the name of the active config file, set by
 * copyAssetToFiles and read by readConfigValues. The other is the single local preview view shared
 * by addVideoSurface and removeVideoSurface. Reads prefer the files-directory copy of the config
 * and fall back to the asset of the same name, so one of the two must exist before any read. The
 * remaining helpers are stateless wrappers over Android's intent, resource, package and
 * activity-manager APIs.
 */
package com.galratra.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;

import com.galratra.android.R;
import com.galratra.android.custom.LocalVideoView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide helpers: the server config file, screen transitions, unit conversion, package info and
 * the small local preview that keeps the camera running while another meeting screen is shown.
 */
public class AppUtils {

    /**
     * Characters a meeting name or description may not contain.
     */
    private static final String PUNCTUATION = "<>&\"'\\/";

    /**
     * The config file last copied into the files directory; read by readConfigValue(s).
     */
    private static String configFile = "client_config.xml";

    /**
     * At most one preview exists app-wide; each addVideoSurface call detaches and releases the
     * previous one before creating its own.
     */
    private static LocalVideoView videoSurface;

    /**
     * Copies an asset into the app's files directory, replacing an older copy, and makes it the
     * config file that readConfigValue(s) read.
     */
    public static void copyAssetToFiles(Context context, String name) {
        // Set before copying, so later reads look for this name even when the copy fails; they
        // fall back to the asset while no file of that name exists.
        configFile = name;
        try {
            InputStream in = context.getAssets().open(name);
            // FileOutputStream truncates an existing file, so a shorter asset leaves no stale tail
            // from the older copy.
            OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name));
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at the end of the stream, which ends the loop. A 10000-byte asset is
            // written in chunks of 4096, 4096 and 1808 bytes.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The text of the first element named key in the config file, or null when there is none.
     * A ";" may separate several values inside one element.
     */
    public static String readConfigValue(Context context, String key) throws IOException, XmlPullParserException {
        List<String> values = readConfigValues(context, key);
        // An element that is present but empty yields "" here, which differs from the null
        // returned for a missing element.
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * The texts of every element named key, in file order (e.g. one "host:port" per server).
     */
    public static List<String> readConfigValues(Context context, String key) throws IOException, XmlPullParserException {
        File file = new File(context.getFilesDir(), configFile);
        // The files-directory copy wins when it exists; otherwise the packaged asset of the same
        // name is read.
        InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(configFile);
        List<String> values = new ArrayList<String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Scans the whole document, so every matching element is collected at any nesting
            // depth.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && key.equals(parser.getName())) {
                    // nextText requires the element to hold only text; an element with child
                    // elements throws XmlPullParserException. Surrounding spaces and newlines are
                    // trimmed away.
                    values.add(parser.nextText().trim());
                }
            }
        } finally {
            // Closed in finally so the stream is released when parsing throws.
            in.close();
        }
        return values;
    }

    public static void startActivityWithTransition(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // An Activity can start another in its own task, and overridePendingTransition must follow
        // startActivity to apply to that start.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
        } else {
            // Starting an activity from a non-Activity context without NEW_TASK throws, so the
            // flag is required here, and no transition can be set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void finishWithTransition(Activity activity) {
        // finish comes first so that the following transition applies to this closing screen.
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    public static void sendBroadcastWithExtras(Context context, Bundle extras, String action) {
        Intent intent = new Intent(action);
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    public static int dipToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px, while 3 dp at density 1.33 gives 3.99 + 0.5,
        // truncated to 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float spToPx(Context context, float sp) {
        // Unlike dipToPx this returns an unrounded float, and it also scales with the user's
        // font-size setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getStatusBarHeight(context);
    }

    public static PackageInfo getPackageInfo2(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo2(context);
        // Yields "" when the package info is missing; otherwise versionName is returned as stored.
        return info == null ? "" : info.versionName;
    }

    /**
     * True unless this process is the foreground process.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Lists only the processes visible to the caller, which on recent Android versions means
        // this app's own processes.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the entry for this process id decides. Any importance other than
                // foreground, such as visible or service, counts as background.
                if (process.pid == Process.myPid()) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Also reached when the list is null or lacks this process, so an unknown state is
        // reported as background.
        return true;
    }

    public static boolean isPunctuationChar(char c) {
        // indexOf returns -1 for absent characters, so '<' or '/' gives true and '-' gives false.
        return PUNCTUATION.indexOf(c) >= 0;
    }

    public static boolean containsPunctuation(String text) {
        // Stops at the first forbidden character; an empty string returns false.
        for (int i = 0; i < text.length(); i++) {
            if (isPunctuationChar(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests a code point against XML's Char production and is true when it lies outside it
     * (control characters, lone surrogates, U+FFFE/U+FFFF); callers strip those.
     */
    public static boolean isInvalidXmlChar(int codePoint) {
        // Tab 0x9 and 'A' 0x41 are valid and give false; 0x1F and a lone surrogate 0xD800 are
        // invalid and give true.
        return !(codePoint == 0x9 || codePoint == 0xA || codePoint == 0xD
                || (codePoint >= 0x20 && codePoint <= 0xD7FF)
                || (codePoint >= 0xE000 && codePoint <= 0xFFFD)
                || (codePoint >= 0x10000 && codePoint <= 0x10FFFF));
    }

    /**
     * Caps the left and right margins of the view and all views inside it at 4 dp, so the date
     * and time pickers fit side by side where possible.
     */
    public static void clampLayoutMargins(View view) {
        // Computed from each view's own context. At density 2 the cap is 8 px, so a 16 px margin
        // becomes 8 px and a 5 px margin stays 5 px.
        int max = dipToPx(view.getContext(), 4);
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.leftMargin = Math.min(params.leftMargin, max);
            params.rightMargin = Math.min(params.rightMargin, max);
            // Setting the params again requests a new layout, so the changed margins take effect.
            view.setLayoutParams(params);
        }
        // Recurses depth first through every descendant, not just the direct children.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clampLayoutMargins(group.getChildAt(i));
            }
        }
    }

    /**
     * Adds a one-pixel local preview to the layout so the camera keeps sending video while this
     * screen covers the meeting. In A2 mode (the room device has the camera) nothing is added.
     */
    public static void addVideoSurface(Context context, ViewGroup parent, boolean a2Mode) {
        if (a2Mode) {
            return;
        }
        // Detaches the earlier preview from whatever parent holds it, even another screen's
        // layout, and releases it, so only one preview drives the camera.
        if (videoSurface != null) {
            if (videoSurface.getParent() instanceof ViewGroup) {
                ((ViewGroup) videoSurface.getParent()).removeView(videoSurface);
            }
            videoSurface.releaseVideoSurface();
            videoSurface = null;
        }
        videoSurface = new LocalVideoView(context);
        videoSurface.setPreview(true);
        // The 1 by 1 layout params are pixel sizes, which keep the view attached and rendering
        // while it is practically invisible.
        parent.addView(videoSurface, new ViewGroup.LayoutParams(1, 1));
    }

    public static void removeVideoSurface(ViewGroup parent, boolean a2Mode) {
        // Acts only when the preview sits in this parent, so a screen whose preview was taken over
        // by a later addVideoSurface call leaves the newer preview alone.
        if (videoSurface != null && videoSurface.getParent() == parent) {
            parent.removeView(videoSurface);
            videoSurface.releaseVideoSurface();
            videoSurface = null;
        }
    }

    public static void setLayoutVisible(View layout, boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden layout takes up no space.
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
