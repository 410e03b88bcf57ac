/*
 * Starts every activity that the package manager lists for the app, except the names in JOBS, each
 * with the extras withExtras gives for its simple name. After the main looper drains, the activity
 * must show content or a new dialog, and it is then handed to Views.missing with LATE. Problems
 * and thrown errors become lines in one list instead of stopping the run, so a single run reports
 * every broken screen at once.
 */
package com.galratra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.galratra.android.bean.MRMeeting;
import com.galratra.android.bean.Webinar;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.http.bean.RoomsDetailRsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every screen of the manifest whose start-up needs nothing beyond the app inflates its layout, binds it and
 * finds every view it keeps (a view field left null means the layout lacks the id the code looks up).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityScreensTest {

    /** Started by the jobs' tests, not here: they need a running meeting, a signed-in account's data or an A2 box. */
    private static final Set<String> JOBS = new HashSet<>(Arrays.asList(
            // a running meeting (engine room, MeetingHomeActivity initialised)
            "MeetingHomeActivity", "MeetingHomeBaseActivity", "WebinarHomeAcitivty",
            "MeetingAudioSetActivity", "MeetingChatActivity", "MeetingControlActivity", "WebinarControlActivity",
            "MeetingUserListActivity", "UserListActivity", "WebinarUserListActivity", "MeetingVideoSetActivity",
            "MeetingVoteActivity", "MeetingVoteDetailActivity", "MeetingVoteDialogActivity", "MeetingVoteListActivity",
            "MeetingTimeDialogActivity", "MeetingVideoRequestDialogActivity", "RotationControlActivity",
            "RotationDialogActivity",
            // zoom state that a meeting through an A2 box sets (AppState.resetProgress)
            "DisplayRangeSetActivity",
            // the signed-in account: its name, its groups and chats in the user database
            "PersonalDataActivity", "GroupDetailActivity", "GroupAllMemActivity", "GroupDelMemAcitvity",
            "IMChatActivity", "DirectMeetingDialogActivity",
            // base classes with no screen of their own
            "BaseActivity", "EZLoginUserBaseActivity", "MeetingBaseActivity"));

    /** View fields filled later than start-up (menus, dialogs, focus, a deep link's fade). */
    private static final Set<String> LATE = new HashSet<>(Arrays.asList(
            "DeviceListNewActivity.popupContent", "RoomsCalendarActivity.dialogView", "SplashActivity.rootLayout",
            "MeetingDetailsActivity.moreMenuView", "MeetingRecurringDetailsActivity.moreMenuView",
            "SetA2AudioSourceActivity.selectedSpeakerView", "SetA2AudioSourceActivity.selectedMicView"));

    /** The extras the app's own callers hand on. */
    private static Intent withExtras(String name, Intent i) {
        // One meeting and one room serve every screen that needs them; the test only checks that
        // those screens start with these values.
        MRMeeting meeting = new MRMeeting(11, 123456789, "Weekly", "Agenda", 0, 0, 0, 0, 0, "UTC", 7, "Ann", "Lee", "", 2, "Ann Lee", 0);
        RoomsDetailRsp room = new RoomsDetailRsp("Board room", 5, 1);
        // Cases match the simple class name, the same form JOBS uses; a name with no case falls to
        // default and gets the bare intent.
        switch (name) {
            case "AlertUserDialogActivity": return i.putExtra("AlertUsertype", 1).putExtra("AlertMessageBody", "Hello");
            case "ContactsInfoEditActivity": return i.putExtra("contact", new Contacts("bob@example.com", "Bob"));
            case "DeviceDetailNewActivity": return i.putExtra("rooms_info", room);
            case "RoomsCalendarActivity": return i.putExtra("rooms_info", room).putExtra("preview_mode", true);
            // The cast selects putExtra's Parcelable overload, so the bean travels as a
            // Parcelable.
            case "WebinarDetailActivity": return i.putExtra("webinar_info", (android.os.Parcelable) new Webinar(3));
            case "MeetingDetailsActivity":
            case "MeetingRecurringDetailsActivity":
            case "MeetingInviteAttendActivity": return i.putExtra("MeetingInfo", (android.os.Parcelable) meeting);
            case "RecordDialogActivity": return i.putExtra("record_status", 0);
            case "SearchSingleTypeActivity": return i.putExtra("key_search_key", "bo");
            default: return i;
        }
    }

    @Test
    public void everyScreenInflatesItsLayout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a phone with no Wi-Fi around answers an empty scan (Robolectric answers null)
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        List<String> faults = new ArrayList<>();
        for (ActivityInfo info : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // info.name is fully qualified, so the text after the last dot is the simple name:
            // "com.galratra.android.activities.SplashActivity" gives "SplashActivity"; a name with
            // no dot gives -1 + 1 = 0 and is kept whole.
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            if (JOBS.contains(name)) continue;
            // This line is outside the try, so a manifest name with no class on the test classpath
            // throws ClassNotFoundException out of the test instead of joining the list.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            // Dialogs shown by earlier screens stay in this count during the test, so the check
            // below compares against the count taken just before this screen starts.
            int dialogs = ShadowDialog.getShownDialogs().size();
            try {
                // setup() drives create, start, post-create, resume and visible, so an error in
                // any of those callbacks lands in the catch below.
                Activity activity = Robolectric.buildActivity(cls, withExtras(name, new Intent(context, cls))).setup().get();
                // Runs the work that the start-up posted to the main thread, so views set up in
                // those posts exist before the checks.
                shadowOf(Looper.getMainLooper()).idle();
                // android.R.id.content is the frame that setContentView fills, so zero children
                // means no layout was set; a screen that shows only a dialog passes when the
                // dialog count has grown.
                if (((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0
                        && ShadowDialog.getShownDialogs().size() == dialogs) faults.add(name + ": no layout, no dialog");
                faults.addAll(Views.missing(activity, LATE));
            } catch (Throwable t) {
                // Throwable also catches Errors such as ExceptionInInitializerError, so a screen
                // whose static set-up fails is still listed by name.
                faults.add(name + ": " + t);
            }
        }
        // An empty list joins to "", so the test passes only when nothing was recorded; otherwise
        // the failure message shows each fault on its own line.
        assertEquals("", String.join("\n", faults));
    }
}
