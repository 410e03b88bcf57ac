/*
 * Runs as a JUnit test: after StandInServers.start and granting every requested permission, it
 * picks the launch intent, the launch.activity property or else the package's launcher intent. It
 * then calls show at most four times; each call starts one activity, saves its picture and returns
 * the intent that activity started. The chain stops early when an activity starts nothing with a
 * component.
 */
package com.galratra.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galratra.standin.server.StandInServers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: starts the server stand-ins, launches the manifest's MAIN/LAUNCHER activity under
 * Robolectric with the app's real classes, follows the app from screen to screen as it routes itself,
 * and saves a PNG of each screen under target/screenshots. Not matched by Surefire's default includes;
 * run it with: mvn -Prun test   (another activity: add -Dlaunch.activity=com.galratra.android.activities.X)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launchAndScreenshot() throws Exception {
        StandInServers.start();
        Context context = RuntimeEnvironment.getApplication();
        // the user allows every permission the app asks for
        String[] permissions = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Granted before any activity is built, so permission checks made while screens start
        // already see them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        String wanted = System.getProperty("launch.activity");
        Intent launch = wanted != null && !wanted.isEmpty()
                ? new Intent().setClassName(context, wanted)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        // At most four screens, so an app that keeps redirecting cannot keep the run going
        // forever.
        for (int screen = 0; launch != null && screen < 4; screen++) {
            launch = show(launch);
        }
    }

    /** Shows one screen, saves its PNG and answers the next activity it starts, if any. */
    private Intent show(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("AppLauncher: launching " + cls.getName());
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup()) {
            // Lets three seconds of posted and delayed main-thread work run, so delayed routing
            // and loaded data land before the picture is taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            View root = controller.get().getWindow().getDecorView().getRootView();
            // Size is read from the decor view after setup; a zero size would make createBitmap
            // fail, hence the check first.
            assertTrue("root view not laid out", root.getWidth() > 0 && root.getHeight() > 0);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Folder from the screenshot.dir property, else target/screenshots; files are named
            // after the activity's simple name, so a screen shown twice overwrites its earlier
            // picture.
            File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
            dir.mkdirs();
            File png = new File(dir, cls.getSimpleName() + ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
            System.out.println("AppLauncher: screenshot saved to " + png.getAbsolutePath());
            // Only the first activity this screen started is followed; an intent without a
            // component, such as an implicit one, ends the chain.
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            return next != null && next.getComponent() != null ? next : null;
        }
    }
}
