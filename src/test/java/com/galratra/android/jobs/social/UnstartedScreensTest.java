/*
 * Robolectric tests that open screens straight from the manifest and check that each does what its
 * controls show: a wave that moves only while its screen is resumed, a zoom test screen that
 * commands a box the app controls, a display-range preview edited by pinch and drag, room default
 * switches, and a time-line picker. The touch helper builds multi-pointer MotionEvents so pinches
 * can be sent to views. Results are read from shared static state such as AppState, AppConstants
 * and ConfigManager, or from the device record the store keeps.
 */
package com.galratra.android.jobs.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.activities.AAnWaveAnimatorActivity;
import com.galratra.android.activities.AanTestZoomActivity;
import com.galratra.android.activities.CameraSetActivity;
import com.galratra.android.activities.DisplayRangeSetActivity;
import com.galratra.android.activities.PersonalRoomSetActivity;
import com.galratra.android.activities.TestActivity;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.manager.ConfigManager;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.testing.TestSupport;
import com.galratra.android.view.WaveView;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

/** The screens nothing starts in the code, opened from the manifest: they do what their controls say. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    /** A touch event with the given pointers (x, y pairs). */
    private static MotionEvent touch(int action, float... xy) {
        // Pointers come as x, y pairs, so an odd trailing value is dropped; pointer i gets id i,
        // so index and id agree.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The full overload is used because it is the one that takes several pointers.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void waveAnimatesOnlyWhileInFront() {
        ShadowChoreographer.setPaused(true); // frames come with the clock, as on a device
        ActivityController<AAnWaveAnimatorActivity> screen = TestSupport.open(AAnWaveAnimatorActivity.class, null);
        WaveView wave = screen.get().findViewById(R.id.wave);
        // While the screen is in front, 200 ms of clock must move the wave's shift ratio.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        float shift = wave.getWaveShiftRatio();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotEquals(shift, wave.getWaveShiftRatio(), 0f);
        // After pause, the same 200 ms must leave the ratio exactly where it was.
        screen.pause();
        shift = wave.getWaveShiftRatio();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(shift, wave.getWaveShiftRatio(), 0f);
    }

    @Test
    public void zoomTestDrivesTheControlledBox() {
        TestSupport.servers();
        Store.Device box = DeviceJobsTest.box("Test bench");
        TestSupport.waitFor("the control server", () -> SocketHelper.getInstance().isConnected());
        AtomicInteger granted = new AtomicInteger(-1);
        // Control is requested for a box the store knows; the answer code 0 means granted, and the
        // start value of -1 keeps the wait from passing early.
        SocketHelper.getInstance().requestControlSimple(box.systemId, "", "", (code, rsp) -> granted.set(code));
        TestSupport.waitFor("control of the box", () -> granted.get() == 0);

        AanTestZoomActivity zoom = TestSupport.open(AanTestZoomActivity.class, null).get();
        // Gives the screen time to finish its start-up before any click.
        TestSupport.settle(500);
        TestSupport.click(zoom.findViewById(R.id.zoom_up));
        // One zoom_up step must show 110.00 X.
        assertEquals("110.00 X", Social.texts(zoom.findViewById(R.id.zoom_text_view)).get(0));
        TestSupport.click(zoom.findViewById(R.id.volumeup));
        // volumeup goes to the controlled box, whose store record must reach volume 60.
        TestSupport.waitFor("the box's new volume", () -> box.getVolume() == 60);
    }

    @Test
    public void displayRangeIsZoomedAndMovedAndKept() {
        TestSupport.servers();
        DisplayRangeSetActivity range = TestSupport.open(DisplayRangeSetActivity.class, null).get();
        View area = range.findViewById(R.id.displayrangeset_preview_container);
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger goes down at index 1, which the action carries in its pointer-index
        // bits; the fingers at (100,100) and (400,400) then move to (150,150) and (350,350), so
        // their gap shrinks from 300 to 200 px on each axis.
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 400, 400));
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 150, 350, 350));
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 150, 350, 350));
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 150));
        // With both fingers lifted, a single-finger drag of 60 px right and down moves the range.
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200));
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 220, 220));
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 260, 260));
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 260, 260));
        // Back must leave the zoom in AppState.maxProgress and the x and y position in progress
        // and minProgress, as the failure messages label them.
        TestSupport.click(range.findViewById(R.id.displayrangeset_back));
        assertTrue("zoom " + AppState.maxProgress, AppState.maxProgress > 100);
        assertTrue("x " + AppState.progress, AppState.progress > 0);
        assertTrue("y " + AppState.minProgress, AppState.minProgress > 0);
    }

    @Test
    public void roomDefaultsFollowTheirSwitches() {
        TestSupport.servers();
        PersonalRoomSetActivity set = TestSupport.open(PersonalRoomSetActivity.class, null).get();
        boolean mic = AppConstants.micEnabled;
        TestSupport.click(set.findViewById(R.id.set_switch_mic));
        assertEquals(!mic, AppConstants.micEnabled);
        CompoundButton bubble = set.findViewById(R.id.sw_bubble);
        TestSupport.click(bubble);
        // The bubble setting is stored as 1 or 0 to match the switch; the default of -1 shows up
        // if nothing was written.
        assertEquals(bubble.isChecked() ? 1 : 0, ConfigManager.getInstance().getIntWithDefault("TYPE_BUBBLE_SWTICH", -1));
        // The camera switch opens CameraSetActivity for a result.
        TestSupport.click(set.findViewById(R.id.mc_switch_camera));
        assertEquals(CameraSetActivity.class.getName(),
                shadowOf(set).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void timeLinePickerShowsTheRangeDragged() {
        TestActivity test = TestSupport.open(TestActivity.class, null).get();
        View picker = test.findViewById(R.id.tlp_time);
        // Draws once into a bitmap at least 1 × 1 px, because the view may not have a size yet, so
        // the picker completes a drawing pass before it is touched.
        picker.draw(new Canvas(Bitmap.createBitmap(Math.max(1, picker.getWidth()), Math.max(1, picker.getHeight()), Bitmap.Config.ARGB_8888)));
        float density = test.getResources().getDisplayMetrics().density;
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Now plus two minutes, cut to the minute, so the start lies in the future: 10:03:30 gives
        // 10:05:00.
        long start = (System.currentTimeMillis() + 120000) / 60000 * 60000;
        float hour = 44 * density;
        // The test takes the picker to begin 20 dp from the top with 44 dp per hour, plus 5 px to
        // land inside the slot: at density 1, 10:05 is 20 + 10.083 × 44 + 5 ≈ 469 px.
        float y = 20 * density + (start - midnight.getTimeInMillis()) * hour / 3600000f + 5;
        picker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, picker.getWidth() / 3f, y));
        // Drags half an hour downward.
        picker.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, picker.getWidth() / 3f, y + hour / 2));
        picker.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, picker.getWidth() / 3f, y + hour / 2));
        shadowOf(Looper.getMainLooper()).idle();
        String label = Social.texts(test.findViewById(R.id.tv_time)).get(0);
        // The label must show a range, text on both sides of a hyphen.
        assertTrue(label, label.matches(".+-.+"));
    }
}
