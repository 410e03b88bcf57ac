/*
 * Covers the helpers the screens rely on. These include the config file copied into the app's
 * files dir at start and the values read from it, and the sign-up target chosen by screen width.
 * They also include the formatting of day labels, grouped numbers, contact names and time zones,
 * and NetworkUtils.ping against real local sockets. Each test stands alone; the name check logs an
 * account in through CoreDatabaseTest.loggedIn so that a contact cache exists.
 */
package com.galratra.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.activities.RegisterActivity;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.activities.T2RegisterActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.testing.TestSupport;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.NameUtils;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.utils.TextUtil;
import com.galratra.android.utils.TimezoneUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/** The helpers every screen leans on: server config, device kind, list formatting, reachability. */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    /**
     * Robolectric's application for the current test; its files dir is where the start-up copy
     * lands.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serverAddressesComeFromTheShippedConfigCopiedAtStart() throws Exception {
        // The file already exists when the test body runs, so the copy is made while the
        // application starts, before any helper reads it.
        assertTrue(new File(context.getFilesDir(), "client_config.xml").exists());
        assertEquals("http://127.0.0.1:18080/", AppEntry.getWebServiceUrl(context));
        assertEquals("3", AppEntry.getProductId(context));
        // readConfigValues answers every value of a key as a list, readConfigValue a single one,
        // and a key that is absent gives null rather than an empty string.
        assertEquals(Arrays.asList("127.0.0.1:18081"), AppUtils.readConfigValues(context, "ControlServer"));
        assertEquals("127.0.0.1:18082", AppUtils.readConfigValue(context, "ImServer"));
        assertNull(AppUtils.readConfigValue(context, "NoSuchKey"));
    }

    @Test
    public void phoneSignUpOpensThePhoneRegistration() {
        assertEquals(RegisterActivity.class.getName(), signUpTarget());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void t2BoxSignUpOpensTheT2Registration() {
        assertEquals(T2RegisterActivity.class.getName(), signUpTarget());
    }

    /**
     * Shared by both sign-up tests: opens the hub, clicks sign-up and answers the class name of
     * the screen started from it.
     */
    private String signUpTarget() {
        SelectActivity select = TestSupport.open(SelectActivity.class, null).get();
        TestSupport.click(select.findViewById(R.id.select_signup));
        return TestSupport.nextStarted(select).getComponent().getClassName();
    }

    @Test
    public void listsFormatDaysIdsNamesAndZones() {
        // A fixed zone keeps the labels from depending on the zone of the machine running the
        // tests.
        TimeZone zone = TimeZone.getTimeZone("Asia/Shanghai");
        // A day is 24 × 3600 × 1000 = 86,400,000 ms. Shifting now by one day either way must give
        // the neighbouring day's label.
        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
        assertEquals("Yesterday", TextUtil.formatTimeLabel(context, now - day, zone));
        assertEquals("Today", TextUtil.formatTimeLabel(context, now, zone));
        assertEquals("Tomorrow", TextUtil.formatTimeLabel(context, now + day, zone));

        // Digits are grouped by threes from the right with spaces: 1234 gives "1 234", and the
        // minus sign stays in front of the first group.
        assertEquals("123 456 789", StringUtils.formatGroupedNumber(123456789));
        assertEquals("1 234", StringUtils.formatGroupedNumber(1234));
        assertEquals("-1 234", StringUtils.formatGroupedNumber(-1234));

        DatabaseManager db = CoreDatabaseTest.loggedIn(TestSupport.account("Ann", "pw").id);
        db.getContactCache().save(new Contacts(42L, "zoe@example.com", "Zoe", "Lane", "zoe", 1, 1, 0,
                null, 0, 0L, false, "", "", "", "", "", "", ""));
        // The display name puts the two stored name parts in the order "Lane Zoe", and an id with
        // no stored contact, 43, gives an empty string, not null.
        assertEquals("Lane Zoe", NameUtils.getDisplayName(42));
        assertEquals("", NameUtils.getDisplayName(43));

        // The lookup ignores the case of the code ("asia/shanghai"), and its "formatted" entry
        // joins the city with the GMT offset; an unknown code answers null.
        assertEquals("Shanghai (GMT+08:00)",
                TimezoneUtils.findTimezoneByCode(context, "asia/shanghai", Locale.US).get("formatted"));
        assertNull(TimezoneUtils.findTimezoneByCode(context, "Mars/Base", Locale.US));
    }

    @Test
    public void pingReachesAnOpenPortOnlyWithinThisMachine() throws Exception {
        try (ServerSocket open = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            assertEquals(Boolean.TRUE, ping("127.0.0.1:" + open.getLocalPort()));
        }
        int closed;
        // A free port is taken and closed again, so nothing listens on it when the second ping
        // runs, which must then answer false.
        try (ServerSocket gone = new ServerSocket(0)) {
            closed = gone.getLocalPort();
        }
        assertEquals(Boolean.FALSE, ping("127.0.0.1:" + closed));
    }

    /**
     * NetworkUtils.ping answers through a callback posted to the main looper's handler. The
     * AtomicReference stays null until that callback sets it, which is what waitFor polls for.
     */
    private Boolean ping(String address) {
        AtomicReference<Boolean> result = new AtomicReference<>();
        NetworkUtils.ping(new Handler(Looper.getMainLooper()), address, result::set);
        TestSupport.waitFor("ping " + address, () -> result.get() != null);
        return result.get();
    }
}
