/*
 * Drives real dialog instances under Robolectric and records what their listeners receive. find
 * walks a dialog's view tree depth first to reach its widgets, and press clicks and then runs the
 * main looper so listener calls and dismissals posted by the click happen before the asserts. Each
 * test builds the dialog directly or opens it from a screen, works its controls and checks the
 * callbacks, texts and visibility that result.
 */
package com.galratra.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.RoomsCalendarActivity;
import com.galratra.android.bean.ConfigBean;
import com.galratra.android.bean.Webinar;
import com.galratra.android.dialog.ConfirmDialog;
import com.galratra.android.dialog.WebinarInfoDialog;
import com.galratra.android.fragments.WifiSettingsDialog;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.testing.TestSupport;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The app's own dialogs: what their buttons hand back to the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class CoreDialogsTest {

    /** The first view of the type (with the id, unless 0) in root's tree. */
    static <T extends View> T find(View root, Class<T> type, int id) {
        // The root itself counts, so a matching root is returned at once; children are searched in
        // index order, depth first, and an id of 0 accepts any id.
        if (type.isInstance(root) && (id == 0 || root.getId() == id)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, 0);
    }

    private static void press(View button) {
        button.performClick();
        // Without this idle, work the click posts to the main thread would not yet have run when
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void datePickedInTheRoomCalendarBecomesItsDay() {
        TestSupport.servers();
        Intent intent = new Intent().putExtra("rooms_info", new RoomsDetailRsp("Board room", 1001, 1))
                .putExtra("time_zone_id", "Asia/Shanghai");
        // The intent carries the room and the time zone the calendar formats its day in.
        RoomsCalendarActivity calendar = TestSupport.open(RoomsCalendarActivity.class, intent).get();
        TestSupport.click(calendar.findViewById(R.id.tv_date));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);
        // the calendar books from today on
        assertTrue(picker.getMinDate() > System.currentTimeMillis() - 24 * 3600 * 1000L);
        // A day in the next year lies after the minimum date whatever today is, so updateDate is
        // not clamped.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        picker.updateDate(year, Calendar.MAY, 17);
        press(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        // Only the date fields are set; the time of day stays at now, which the medium date format
        // does not show.
        Calendar picked = Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        picked.set(year, Calendar.MAY, 17);
        String shown = ((TextView) calendar.findViewById(R.id.tv_date)).getText().toString();
        // The shared formatter is cloned before its zone is changed, so the manager's own instance
        // stays as it was for other code.
        java.text.DateFormat format = (java.text.DateFormat) DateFormatManager.getInstance().getMediumDate().clone();
        format.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        assertEquals(format.format(picked.getTime()), shown);
    }

    @Test
    public void confirmDialogHandsBothAnswersBackAndStaysUntilTheScreenDecides() {
        // A bare Activity is enough as the dialog's owner.
        Activity screen = Robolectric.setupActivity(Activity.class);
        List<String> answers = new ArrayList<>();
        ConfirmDialog confirm = new ConfirmDialog(screen, true);
        confirm.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                answers.add("confirm");
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        });
        confirm.show();
        View root = confirm.getWindow().getDecorView();
        // The first TextView of the dialog holds the EZ01026 string.
        assertEquals(screen.getString(R.string.EZ01026), find(root, TextView.class).getText().toString());
        Button cancel = find(root, Button.class);
        // The first Button found is cancel; the confirm button is the second child of the same
        // parent.
        ViewGroup buttons = (ViewGroup) cancel.getParent();
        press(buttons.getChildAt(1));
        press(cancel);
        // The order shows each press reached its own callback exactly once.
        assertEquals(Arrays.asList("confirm", "cancel"), answers);
        // Neither press closes the dialog, and since it is not cancelable back or outside touches
        // cannot close it either.
        assertTrue(confirm.isShowing());
        assertFalse(shadowOf(confirm).isCancelable());
    }

    @Test
    public void webinarInfoDialogNamesTheWebinarAndItsStart() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        long start = System.currentTimeMillis() + 3600000L;
        // Built through Gson, so the fields are filled by their JSON names topic and start_time,
        // the latter in milliseconds.
        Webinar webinar = new Gson().fromJson("{\"topic\":\"Launch day\",\"start_time\":" + start + "}", Webinar.class);
        WebinarInfoDialog info = new WebinarInfoDialog(screen, R.style.DialogTheme, webinar);
        // A one-element array lets the lambda set the flag.
        boolean[] dismissed = {false};
        info.setOnDismissListener(d -> dismissed[0] = true);
        info.show();
        assertEquals("Launch day", shadowOf(info).getTitle().toString());
        // The message is the EZ01069 string, a newline, then the start in the medium date-time
        // format.
        assertEquals(screen.getString(R.string.EZ01069) + "\n"
                + DateFormatManager.getInstance().getMediumDateTime().format(start), shadowOf(info).getMessage().toString());
        press(info.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(dismissed[0]);
    }

    @Test
    public void wifiDialogConnectsWithThePasswordAndForgetsSavedNetworks() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        List<String> calls = new ArrayList<>();
        WifiSettingsDialog.WifiDialogListener listener = new WifiSettingsDialog.WifiDialogListener() {
            @Override
            public void onConnect(ConfigBean wifi, String password) {
                calls.add("connect " + wifi.label + " " + password);
            }

            @Override
            public void onForget(ConfigBean wifi) {
                calls.add("forget " + wifi.label);
            }
        };
        ConfigBean office = new ConfigBean();
        office.label = "Office";
        office.detail = "WPA2";
        office.errorCode = 4;
        // For Office the password field starts with the password passed in, here old, and is then
        // replaced before connecting.
        WifiSettingsDialog dialog = new WifiSettingsDialog(screen, null, "old", office, listener);
        EditText password = find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("old", password.getText().toString());
        password.setText("s3cret");
        press(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // A fresh dialog for the same network; its neutral button reports forget, with no password
        // involved.
        press(new WifiSettingsDialog(screen, null, "", office, listener).getButton(AlertDialog.BUTTON_NEUTRAL));

        ConfigBean cafe = new ConfigBean();
        cafe.label = "Cafe";
        // Cafe has no detail or error code set; for it the password field and the neutral button
        // are gone and the stale password is not used.
        Dialog open = new WifiSettingsDialog(screen, null, "stale", cafe, listener);
        assertEquals(View.GONE, find(open.getWindow().getDecorView(), EditText.class).getVisibility());
        assertEquals(View.GONE, ((AlertDialog) open).getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        press(((AlertDialog) open).getButton(AlertDialog.BUTTON_POSITIVE));
        // connect Cafe ends in a space because the password handed over is empty.
        assertEquals(Arrays.asList("connect Office s3cret", "forget Office", "connect Cafe "), calls);
    }
}
