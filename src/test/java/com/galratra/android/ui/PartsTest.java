/*
 * Builds the app's fragments, pop-ups, dialogs and custom views on a started BaseActivity, lets
 * the main looper run, and uses Views.missing to check that every view field outside LATE was
 * found. Fragments are either added to the content frame or shown as dialogs. When a fragment's
 * view has btn_float, the test clicks it and requires a showing pop-up. Each built pop-up or
 * dialog must also be showing. As in the screen test, each problem becomes a line in a list, and
 * one assertion against "" reports them all.
 */
package com.galratra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.PopupWindow;

import com.galratra.android.R;
import com.galratra.android.activities.BaseActivity;
import com.galratra.android.activities.T2NetworkSettingsActivity;
import com.galratra.android.activities.T2VoiceTestActivity;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.custom.ChooseAttendeePopup;
import com.galratra.android.custom.ContactOperationPopup;
import com.galratra.android.custom.InviteDialog;
import com.galratra.android.custom.LocalVideoView;
import com.galratra.android.custom.MultiVideoView;
import com.galratra.android.custom.RemoteVideoView;
import com.galratra.android.custom.TabView;
import com.galratra.android.custom.UserOperatePopup;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.fragments.*;
import com.galratra.android.manager.MartTextManager;
import com.galratra.android.manager.MessageToastManager;
import com.galratra.android.utils.SessionController;
import com.galratra.android.utils.WifiUtil;
import com.galratra.android.view.FloatUserVideo;
import com.galratra.android.view.LoadingDialog;
import com.galratra.android.view.LoadingDialog2;
import com.galratra.android.view.RecurringSettingView;
import com.galratra.android.view.T2IpAddressInputEditText;
import com.galratra.android.view.TitleBarView;
import com.galratra.android.view.TwoNumberSettingView;
import com.galratra.android.view.VerificationEditTextLinearLayout;
import com.galratra.android.view.WhiteBoardToolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fragments, pop-up menus, dialogs and custom views inflate their layouts through the app's own classes, and every
 * view their code looks up is found (a wrong view class would already have thrown at the code's cast).
 * The in-meeting fragments (video, share, whiteboard, rooms controller, A2 guide) need MeetingHomeBaseActivity in a
 * running meeting: the meeting jobs start them.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /** Filled only once a remote video or the local camera shows. */
    private static final Set<String> LATE = new HashSet<>(Arrays.asList("FloatUserVideo.remoteVideoView", "MultiVideoView.localVideo"));

    /**
     * A new host is made before each test, but within a test every part shares it, so fragments
     * added in the loop stay on its content frame.
     */
    private BaseActivity host;

    @Before
    public void host() {
        Context context = RuntimeEnvironment.getApplication();
        // a phone with no Wi-Fi around answers an empty scan (Robolectric answers null)
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        // A plain BaseActivity started with no extras serves as context, window and fragment
        // manager for most parts.
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @Test
    public void fragmentsFindTheirViewsAndOpenTheirMenus() throws Exception {
        // The list is built before the try, so a fragment constructor or newInstance that throws
        // fails the whole test rather than joining the faults; the network fragments' helpers are
        // made on host even though those fragments are added to another activity.
        List<Fragment> fragments = Arrays.asList(new LoginFragment(), new MeetingJoinFragment(), new WebinarJoinFragment(),
                new FeedbackFragment(), new FeedbackSucessFragment(), new PersonalMeetingsFragment(),
                new PersonalComingMeetingsFragment(), new PersonalHistoryMeetingsFragment(), new PersonalRecurringMeetingsFragment(),
                new PersonalWebinarFragment(), new PersonalContactFragment(), new PersonalAllContactFragment(),
                new PersonalEzContactFragment(), new PersonalMessageFragment(), new PersonalSettingsFragment(),
                T2VoiceTestRecordFragment.newInstance("voice.pcm"), T2VoiceTestPlaybackFragment.newInstance("voice.pcm", 3, new ArrayList<>()),
                NetworkSettingsEthernetFragment.newInstance(new SessionController(host)), NetworkSettingsWifiFragment.newInstance(new WifiUtil(host)),
                new SelectRoomsDlgFragment(), new SelectRoomsNewDlgFragment(),
                VerificationDlgFragment.newInstance(0, 5, null));
        List<String> faults = new ArrayList<>();
        for (Fragment fragment : fragments) {
            String name = fragment.getClass().getSimpleName();
            try {
                // The playback fragment, matched by class, and both network-settings fragments,
                // matched by the "NetworkSettings" name prefix, each get a newly started activity
                // of that type; every other fragment goes on host.
                AppCompatActivity activity = fragment instanceof T2VoiceTestPlaybackFragment ? Robolectric.buildActivity(T2VoiceTestActivity.class).setup().get()
                        : name.startsWith("NetworkSettings") ? Robolectric.buildActivity(T2NetworkSettingsActivity.class).setup().get() : host;
                // A DialogFragment is shown through the manager with its simple name as tag; other
                // fragments are added with commitNow, which runs the transaction at once, so the
                // view exists before the checks.
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).show(activity.getSupportFragmentManager(), name);
                } else {
                    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
                }
                shadowOf(Looper.getMainLooper()).idle();
                // A fragment without a view, or whose view has no btn_float, skips the menu check;
                // findViewById searches only the fragment's own view tree.
                View menu = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.btn_float);
                if (menu != null) {
                    // the floating button opens the tab's menu, whose items the fragment looks up
                    menu.performClick();
                    // getLatestPopupWindow answers the application's most recent pop-up; if none
                    // was ever shown it is null, and the NullPointerException is caught and listed
                    // under this fragment's name.
                    if (!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()) faults.add(name + ": no menu");
                }
                faults.addAll(Views.missing(fragment, LATE));
            } catch (Throwable t) {
                faults.add(name + ": " + t);
            }
        }
        assertEquals("", String.join("\n", faults));
    }

    /**
     * Builds one part on the host and answers the object to inspect. That object's type decides
     * whether the shown check applies, and Views.missing reads its fields; build throws Exception,
     * so any lambda body may throw a checked exception.
     */
    private interface Part {
        Object build(BaseActivity host) throws Exception;
    }

    @Test
    public void popupsDialogsAndViewsFindTheirViews() throws Exception {
        // The invite menu is the only part that uses this meeting.
        MRMeeting meeting = new MRMeeting(11, 123456789, "Weekly", "Agenda", 0, 0, 0, 0, 0, "UTC", 7, "Ann", "Lee", "", 2, "Ann Lee", 0);
        // A LinkedHashMap builds the parts in the order listed and keeps faults in that order;
        // each key is the label that prefixes the part's fault lines.
        Map<String, Part> parts = new LinkedHashMap<>();
        parts.put("user menu", h -> show(new UserOperatePopup(h), h));
        parts.put("attendee chooser", h -> show(new ChooseAttendeePopup(h), h));
        parts.put("contact menu", h -> show(new ContactOperationPopup(h, new Contacts("bob@example.com", "Bob")), h));
        parts.put("invite menu", h -> show(new InviteDialog(h, meeting, false), h));
        parts.put("video more menu", h -> {
            MultiVideoView videos = new MultiVideoView(h);
            // The pop-up is anchored on the decor view, but the MultiVideoView is returned, so its
            // own fields are inspected and the not-shown check doesn't apply to it.
            videos.showMorePopup(h.getWindow().getDecorView(), new RemoteVideoView(h));
            return videos;
        });
        parts.put("loading dialog", h -> {
            LoadingDialog dialog = new LoadingDialog(h);
            dialog.show();
            return dialog;
        });
        // The object that LoadingDialog2.show answers is the one inspected; the shown check runs
        // only if it is a PopupWindow or a Dialog.
        parts.put("T2 loading popup", h -> LoadingDialog2.show(h, h.getWindow().getDecorView(), "Wait"));
        parts.put("message toasts", h -> {
            // The shared manager is attached to this host before it is asked to show a message;
            // the manager itself, not the toast, is what Views.missing inspects.
            MessageToastManager toasts = MessageToastManager.getInstance();
            toasts.attach(h);
            toasts.showMessage("Hello");
            return toasts;
        });
        // This lambda ignores the host and starts the nested MarkTextActivity on its own.
        parts.put("mark text", h -> Robolectric.buildActivity(MartTextManager.MarkTextActivity.class).setup().get());
        // Each constructor reference is called with the host as context and no attributes; these
        // views are never attached to a window, so only their constructors' look-ups are checked.
        parts.put("title bar", TitleBarView::new);
        parts.put("whiteboard toolbar", WhiteBoardToolbar::new);
        parts.put("floating video", FloatUserVideo::new);
        parts.put("recurrence setting", RecurringSettingView::new);
        parts.put("two-number picker", TwoNumberSettingView::new);
        parts.put("verification code", VerificationEditTextLinearLayout::new);
        parts.put("IP address input", T2IpAddressInputEditText::new);
        parts.put("tab", TabView::new);
        parts.put("local video", LocalVideoView::new);
        parts.put("remote video", RemoteVideoView::new);
        List<String> faults = new ArrayList<>();
        for (Map.Entry<String, Part> part : parts.entrySet()) {
            try {
                Object built = part.getValue().build(host);
                shadowOf(Looper.getMainLooper()).idle();
                // && binds tighter than ||, so the condition reads as a pop-up that isn't showing
                // or a dialog that isn't showing; any other type skips the check.
                if (built instanceof PopupWindow && !((PopupWindow) built).isShowing()
                        || built instanceof Dialog && !((Dialog) built).isShowing()) faults.add(part.getKey() + ": not shown");
                // Views.missing names only Class.field, so the part's label is put in front to
                // show which build produced it.
                for (String missing : Views.missing(built, LATE)) faults.add(part.getKey() + ": " + missing);
            } catch (Throwable t) {
                faults.add(part.getKey() + ": " + t);
            }
        }
        assertEquals("", String.join("\n", faults));
    }

    /**
     * Gravity 0 is Gravity.NO_GRAVITY, so the pop-up is placed at x 0, y 0 over the decor view;
     * returning it lets the loop check isShowing and its fields.
     */
    private static PopupWindow show(PopupWindow popup, Activity host) {
        popup.showAtLocation(host.getWindow().getDecorView(), 0, 0, 0);
        return popup;
    }
}
