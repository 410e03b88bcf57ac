/*
 * Caches whether the Twitter app is installed, a flag that initTwitter must set before shareTweet
 * can target the app. Builds the share and follow intents from it.
 */
package com.galratra.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galratra.android.R;

/**
 * Twitter through intents: tweets go to the Twitter app when it is installed, otherwise to any app
 * that shares text; following opens the app's Twitter page.
 */
public class TwitterUtils {

    private static final String TWITTER_PACKAGE = "com.twitter.android";

    /**
     * Stays false until initTwitter runs, so earlier shares always go through the chooser.
     */
    private static boolean twitterInstalled;

    public static void initTwitter(Context context) {
        try {
            context.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
            twitterInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            twitterInstalled = false;
        }
    }

    public static void shareTweet(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (twitterInstalled) {
            // setPackage restricts the send to the Twitter app, so no chooser is shown.
            intent.setPackage(TWITTER_PACKAGE);
            context.startActivity(intent);
        } else {
            // No FLAG_ACTIVITY_NEW_TASK is added on either path, so context has to be an Activity.
            context.startActivity(Intent.createChooser(intent, null));
        }
    }

    public static void followOnTwitter(Context context) {
        // The screen name is the app's display name with spaces removed.
        String account = context.getString(R.string.app_name).replace(" ", "");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/follow?screen_name=" + account));
        // NEW_TASK lets this run from any context, not only an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Tweets are handed to other apps, so the app holds no Twitter session to sign out of.
     */
    public static void logOutTwitter() {
    }
}
