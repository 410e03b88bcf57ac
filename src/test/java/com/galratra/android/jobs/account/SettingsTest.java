/*
 * Robolectric tests for the Me tab of the personal home and the settings screens it opens. They
 * check the intents each entry starts, what the screens store in shared preferences and what
 * reaches StandInServers. meTab selects the tab and waits for it to draw. checkVersion taps the
 * version entry and waits until a newly shown update dialog can be told apart from an earlier one.
 * Tests that set the store's latest version set it back to 0 at the end, so later tests see no
 * pending update.
 */
package com.galratra.android.jobs.account;

import static com.galratra.android.jobs.account.Account.PASSWORD;
import static com.galratra.android.jobs.account.Account.account;
import static com.galratra.android.jobs.account.Account.type;
import static com.galratra.android.testing.TestSupport.nextStarted;
import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.settle;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.AboutActivity;
import com.galratra.android.activities.DeviceListNewActivity;
import com.galratra.android.activities.FeedBackActivity;
import com.galratra.android.activities.PersonalAudioSetActivity;
import com.galratra.android.activities.PersonalDataActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.PersonalVideoSetActivity;
import com.galratra.android.activities.PushSettingsActivity;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.activities.SelectLanguageActivity;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.fragments.FeedbackSucessFragment;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.testing.TestSupport;
import com.galratra.android.utils.AppPreferences;
import com.galratra.standin.server.StandInServers;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The Me tab and the settings it opens (H1, H3-H5, H7, H8). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Selects the tab at index 4 and waits 300 ms for its content to appear, then returns the same
     * home so calls can be chained.
     */
    static PersonalHomeActivity meTab(PersonalHomeActivity home) {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(4).select();
        settle(300);
        return home;
    }

    @Test
    public void meTabShowsTheAccountAndOpensEachEntry() {
        PersonalHomeActivity home = meTab(Account.home("sue"));
        assertEquals("sue Tester", ((TextView) home.findViewById(R.id.pmore_name)).getText().toString());
        assertEquals(LoginParam.native_getCurrentLoginAccount(), ((TextView) home.findViewById(R.id.pmore_account)).getText().toString());
        // on a phone the box-only entries are hidden and the outside services are offered
        assertEquals(View.GONE, ((View) home.findViewById(R.id.btn_set_network).getParent()).getVisibility());
        assertTrue(home.findViewById(R.id.id_setting_feedback).isShown());

        // The entries and screens arrays are paired by index and must stay the same length, eight
        // each.
        int[] entries = {R.id.pmore_account_layout, R.id.btn_video, R.id.btn_audio, R.id.pmore_mydevices,
                R.id.id_setting_message, R.id.id_setting_language, R.id.id_setting_feedback, R.id.id_setting_about};
        Class<?>[] screens = {PersonalDataActivity.class, PersonalVideoSetActivity.class, PersonalAudioSetActivity.class,
                DeviceListNewActivity.class, PushSettingsActivity.class, SelectLanguageActivity.class, FeedBackActivity.class,
                AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            // Each click must start exactly its paired screen. nextStarted takes the next intent
            // started from home, so the order of the two arrays matters.
            assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
            settle(50); // ButterKnife takes one click per frame
        }
        home.findViewById(R.id.id_setting_twitter).performClick();
        // Only the prefix of the follow link is checked, not the full address.
        assertTrue(nextStarted(home).getDataString().startsWith("https://twitter.com/intent/follow"));
        settle(50);
        home.findViewById(R.id.id_setting_comment).performClick();
        // The rating entry opens the market page for this app's own package name.
        assertEquals("market://details?id=" + home.getPackageName(), nextStarted(home).getDataString());
    }

    @Test
    public void chosenLanguageRestartsHomeInItAndReachesTheServer() {
        PersonalHomeActivity first = Account.home("yu");
        SelectLanguageActivity languages = open(SelectLanguageActivity.class, null).get();
        View save = languages.findViewById(R.id.selectlanguage_btn_save);
        ListView list = languages.findViewById(R.id.selectlanguage_lv_list);
        // The first row is the language in use, so choosing it leaves save disabled.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(save.isEnabled()); // the language in use
        // The second row is the one the assertions below expect to be Locale.SIMPLIFIED_CHINESE
        // and "zh".
        list.performItemClick(list.getChildAt(1), 1, 1);
        save.performClick();

        Intent restart = nextStarted(languages);
        assertTrue(restart.getBooleanExtra("changeLanguage", false));
        // The restart clears the task, so the home screen that was already open does not stay
        // underneath the new one.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The locale is already changed on the resources of the home screen opened before the
        // restart.
        assertEquals(Locale.SIMPLIFIED_CHINESE, first.getResources().getConfiguration().locale);
        // The server's stored language for the account is updated asynchronously, so it is polled.
        waitFor("the server's language", () -> "zh".equals(Account.user(LoginParam.native_getCurrentLoginAccount()).language));

        // Opening home with the restart intent shows the EZ00772 toast and reopens on tab 4, the
        // Me tab.
        PersonalHomeActivity home = open(PersonalHomeActivity.class, restart).get();
        assertEquals(home.getString(R.string.EZ00772), ShadowToast.getTextOfLatestToast());
        assertEquals(4, ((TabLayout) home.findViewById(R.id.tabLayout)).getSelectedTabPosition());
    }

    @Test
    public void pushSettingsAreKeptAndTheDetailsSwitchReachesTheServer() {
        Account.home("noa");
        PushSettingsActivity push = open(PushSettingsActivity.class, null).get();
        Switch details = push.findViewById(R.id.switch_push_details);
        // The switch is flipped from whatever state it had, so the test doesn't depend on the
        // saved setting.
        boolean wanted = !details.isChecked();
        details.setChecked(wanted);
        // kept only once the IM server has taken it
        waitFor("the server's answer", () -> new AppPreferences(push).getShowDetailsStatus() == wanted);
        // The IM server keeps the details flag for the socket's userId under "switch0".
        assertEquals(wanted, StandInServers.im().pushSettingsOf(IMSocketHelper.getInstance().userId).get("switch0"));

        ((Switch) push.findViewById(R.id.switch_push)).setChecked(false);
        // Turning push off is stored locally at once, and the details switch's row is then hidden.
        assertFalse(new AppPreferences(push).getMessageSwitchStatus());
        assertEquals(View.GONE, ((View) details.getParent()).getVisibility());

        // the server can't be reached: the switch goes back and the app says so
        IMSocketHelper.getInstance().pause();
        ((Switch) push.findViewById(R.id.switch_push)).setChecked(true);
        details.setChecked(!wanted);
        // The details switch falls back to its last accepted value, and the EZ00379 toast is
        // shown.
        waitFor("the refusal", () -> details.isChecked() == wanted);
        assertEquals(push.getString(R.string.EZ00379), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackRefusesAnEmptyMessageAndSendsARealOne() {
        Account.home("fay");
        FeedBackActivity feedback = open(FeedBackActivity.class, null).get();
        View submit = feedback.findViewById(R.id.btn_feedback_submit);
        // A logged-in user sends feedback as the account, so the e-mail field is hidden.
        assertEquals(View.GONE, feedback.findViewById(R.id.et_feedback_email).getVisibility()); // sent as the account
        type(feedback, R.id.et_feedback_content, "    ");
        // A message made only of spaces ends up as empty text in the field.
        assertEquals("", ((TextView) feedback.findViewById(R.id.et_feedback_content)).getText().toString());
        assertFalse(submit.isEnabled());
        type(feedback, R.id.et_feedback_content, "too short");
        // A short non-blank message still leaves submit disabled.
        assertFalse(submit.isEnabled());

        // The trailing newline is dropped before sending, as the content assertion below shows.
        type(feedback, R.id.et_feedback_content, "The video froze twice today.\n");
        submit.performClick();
        waitFor("the thanks", () -> feedback.getSupportFragmentManager().findFragmentById(R.id.layout_feedback) instanceof FeedbackSucessFragment);
        String email = LoginParam.native_getCurrentLoginAccount();
        JsonObject sent = null;
        // The last feedback entry stored under the account's e-mail is kept. If none matches, sent
        // stays null and the next line throws.
        for (JsonObject f : StandInServers.store().feedback) if (email.equals(f.get("email").getAsString())) sent = f;
        assertEquals("The video froze twice today.", sent.get("content").getAsString());
    }

    @Test
    public void guestFeedbackNeedsAValidEmail() {
        // Only the servers are prepared, with no login, so the guest must type an e-mail address.
        Account.servers();
        FeedBackActivity feedback = open(FeedBackActivity.class, null).get();
        View submit = feedback.findViewById(R.id.btn_feedback_submit);
        type(feedback, R.id.et_feedback_content, "Joining by number works well.");
        // An incomplete address keeps submit disabled; the full one below enables it.
        type(feedback, R.id.et_feedback_email, "guest@");
        assertFalse(submit.isEnabled());
        type(feedback, R.id.et_feedback_email, "guest@example.com");
        assertTrue(submit.isEnabled());
    }

    /** Live support names the logged-in user to the support service; a guest is anonymous. */
    @Test
    public void liveSupportKnowsTheUserAndForgetsAnEarlierOneForAGuest() {
        Account.servers();
        // An earlier e-mail is stored under the "LastestEmali" key in "IntercomEmail", spelled as
        // the app reads it.
        Account.app().getSharedPreferences("IntercomEmail", 0).edit().putString("LastestEmali", "earlier@example.com").commit();
        SelectActivity hub = Account.hub();
        hub.findViewById(R.id.select_more).performClick();
        // The hub's more button opens a popup window, and the live-support entry sits inside its
        // content view.
        org.robolectric.Shadows.shadowOf(Account.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pageselect_more_livesupport).performClick();
        // Opening live support as a guest clears the earlier stored e-mail.
        assertEquals("", Account.app().getSharedPreferences("IntercomEmail", 0).getString("LastestEmali", ""));

        PersonalHomeActivity home = meTab(Account.home("liv"));
        home.findViewById(R.id.id_setting_livesupport).performClick();
        // For a logged-in user the stored e-mail becomes the current account, and it is polled
        // because it is written asynchronously.
        waitFor("the identified user", () -> LoginParam.native_getCurrentLoginAccount()
                .equals(home.getSharedPreferences("IntercomEmail", 0).getString("LastestEmali", "")));
    }

    @Test
    public void versionCheckOffersTheNewVersionAndForcesAMandatoryOne() {
        PersonalHomeActivity home = meTab(Account.home("ned"));
        home.findViewById(R.id.id_setting_version_layout).performClick();
        waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        // With no newer version on the store, the check answers with the EZ00830 toast.
        assertEquals(home.getString(R.string.EZ00830), ShadowToast.getTextOfLatestToast());

        // Version 2, not mandatory: the dialog shows its description and offers a negative button
        // to decline.
        StandInServers.store().setLatestVersion(2, false, "Faster meetings");
        AlertDialog offer = checkVersion(home);
        assertEquals("Faster meetings", ((TextView) offer.findViewById(R.id.update_tv_description)).getText().toString());
        assertTrue(offer.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        Account.press(DialogInterface.BUTTON_NEGATIVE);

        StandInServers.store().setLatestVersion(3, true, "Required update");
        AlertDialog forced = checkVersion(home);
        // A mandatory version hides the negative button, so the update can't be declined.
        assertFalse(forced.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        StandInServers.store().setLatestVersion(0, false, "");
    }

    @Test
    public void homeChecksForANewVersionOncePerRunAndKeepsItsHint() {
        // Clearing the static upgradeChecked flag makes the home screen run its version check
        // again, as in a new run.
        AppConstants.upgradeChecked = false; // a new run
        StandInServers.store().setLatestVersion(2, false, "Faster meetings");
        // The login goes directly through TestSupport rather than the hub before the home screen
        // is opened.
        TestSupport.login(account("pia"), PASSWORD);
        ActivityController<PersonalHomeActivity> home = TestSupport.open(PersonalHomeActivity.class, null);
        // The hint is a view inside the custom view of tab 4.
        View hint = ((TabLayout) home.get().findViewById(R.id.tabLayout)).getTabAt(4).getCustomView().findViewById(R.id.id_tabview_msg);
        waitFor("the new-version hint", hint::isShown);
        // Once the server reports no newer version, the hint would disappear if home checked again
        // on resume, so its staying visible shows no second check.
        StandInServers.store().setLatestVersion(0, false, "");
        home.pause().resume();
        settle(500);
        assertTrue("a return to home checks no more", hint.isShown());
    }

    /**
     * Keeps the current dialog's decor view from before the click and waits for an AlertDialog
     * with the update description whose decor view differs. This stops a dialog from an earlier
     * check, still returned by Account.dialog(), being taken for the new one. The 50 ms settle
     * before the click lets a second click on the same entry register.
     */
    private static AlertDialog checkVersion(PersonalHomeActivity home) {
        View before = Account.dialog() == null ? null : Account.dialog().getWindow().getDecorView();
        settle(50);
        home.findViewById(R.id.id_setting_version_layout).performClick();
        waitFor("the update dialog", () -> Account.dialog() instanceof AlertDialog && Account.dialog().isShowing()
                && Account.dialog().findViewById(R.id.update_tv_description) != null && Account.dialog().getWindow().getDecorView() != before);
        return (AlertDialog) Account.dialog();
    }
}
