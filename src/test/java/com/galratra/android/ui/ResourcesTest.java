/*
 * Checks that ErrorCodeUtils maps web-service and engine result codes to the right string
 * resources and formatted text, and that RecurrenceManager turns RRULE strings into English
 * descriptions read from the app's resources. The literal expectations assume the default English
 * strings.
 */
package com.galratra.android.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galratra.android.R;
import com.galratra.android.constants.MessageDef;
import com.galratra.android.constants.WebserviceMsgDef;
import com.galratra.android.manager.RecurrenceManager;
import com.galratra.android.utils.ErrorCodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own code reads its strings, formats and arrays: result codes become messages, rules become text. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * The Robolectric application, so getString and the managers read the app's merged resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void resultCodesBecomeTheirMessages() {
        // a listed web-service code shows its own text, found through StringResIds by the constant's name
        assertEquals(app.getString(R.string.EZ00019), ErrorCodeUtils.getErrorMessage(app, WebserviceMsgDef.EZ00019));
        // The literal ties this line to the exact English wording of the EZ00257 string, so a copy
        // change fails here.
        assertEquals("Please enter the email address.", ErrorCodeUtils.getErrorMessage(app, WebserviceMsgDef.EZ00257));
        // a code out of range is shown as 998 inside the generic text
        assertEquals("The operation failed (00998). Please try again later.", ErrorCodeUtils.getErrorMessage(app, 4321));
        // engine result codes: their own text, or the generic failure for a code without one
        assertEquals(R.string.EZ00242, ErrorCodeUtils.getMessageDefResId(MessageDef.EZ00242));
        assertEquals(R.string.EZ00216, ErrorCodeUtils.getMessageDefResId(0x7ABC));
        // The web-service lookup answers EZ00260 for 999, a different resource from the engine
        // lookup's fallback EZ00216.
        assertEquals(R.string.EZ00260, ErrorCodeUtils.getWebServiceResultResId(999));
    }

    @Test
    public void recurrenceRulesReadTheLocalisedNames() {
        RecurrenceManager manager = RecurrenceManager.getInstance();
        // The names are loaded from app before any rule is parsed here.
        manager.loadResources(app);
        // Each row holds a rule and its expected text, covering an interval, a list of weekdays, a
        // negative ordinal (-1TU as the last Tuesday), a day of the month, and a month with a day.
        String[][] rules = {
                {"FREQ=DAILY", "Daily"},
                {"FREQ=DAILY;INTERVAL=3", "Every 3 days"},
                {"FREQ=WEEKLY;BYDAY=MO,FR", "Weekly on Monday, Friday"},
                {"FREQ=MONTHLY;INTERVAL=2;BYDAY=-1TU", "Every 2 months on the last Tuesday"},
                {"FREQ=MONTHLY;BYMONTHDAY=15", "Monthly on day 15"},
                {"FREQ=YEARLY;BYMONTH=3;BYMONTHDAY=9", "Yearly on March 9"},
        };
        for (String[] rule : rules) {
            // The rule string is the assertion message, so a failure names the rule that produced
            // the wrong text.
            assertEquals(rule[0], rule[1], manager.parseRecurrence(rule[0]).describe(app));
        }
    }
}
