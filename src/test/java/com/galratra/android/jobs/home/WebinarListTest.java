/*
 * Checks the Webinars tab of the personal home screen. With no webinars, the buy link is shown and
 * the schedule button is hidden. The buy link and the floating schedule item each open a browser
 * view intent whose URL ends in the account key. After a webinar is added on the server and the
 * tab is refreshed, its row appears, and clicking it opens the details screen carrying that
 * webinar.
 */
package com.galratra.android.jobs.home;

import static com.galratra.android.testing.TestSupport.nextStarted;
import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galratra.android.R;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.WebinarDetailActivity;
import com.galratra.android.bean.Webinar;
import com.galratra.android.fragments.PersonalWebinarFragment;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D1: the Webinars tab lists the account's webinars; its schedule and buy links open the browser with the account's key. */
@RunWith(RobolectricTestRunner.class)
public class WebinarListTest {

    @Test
    public void emptyListOffersTheLinksThenTheListOpensADetails() {
        Store.User ann = Home.login("Ann");
        PersonalHomeActivity home = open(PersonalHomeActivity.class, null).get();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        // The tab's custom view sits inside the clickable tab view, so the test clicks the parent;
        // index 1 is the Webinars tab.
        Home.click((View) tabs.getTabAt(1).getCustomView().getParent());
        View page = home.getSupportFragmentManager().findFragmentByTag(PersonalWebinarFragment.getFragmentName()).getView();
        View buy = page.findViewById(R.id.tv_webinar_more);
        // The buy link becomes visible only once the list has loaded empty.
        waitFor("no webinars", () -> buy.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.btn_webinar_shedule).getVisibility());
        Home.click(buy);
        assertBrowser(home, "/web/webinar/buy?key=");

        Home.click(page.findViewById(R.id.btn_float));
        Home.click(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_float_schedule));
        assertBrowser(home, "/web/webinar/schedule?key=");

        // Adding on the server does not update the tab; onRefresh makes it reload.
        TestSupport.servers().addWebinar(ann, "Product launch", System.currentTimeMillis() + 3600_000L, 0);
        Fragment webinars = home.getSupportFragmentManager().findFragmentByTag(PersonalWebinarFragment.getFragmentName());
        ((PersonalWebinarFragment) webinars).onRefresh();
        View row = waitForRow(page);
        Home.click(row);
        Intent details = nextStarted(home);
        assertEquals(WebinarDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Product launch", ((Webinar) details.getParcelableExtra("webinar_info")).getTopic());
    }

    private static void assertBrowser(PersonalHomeActivity home, String page) {
        Intent view = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected URL is the fixed server base, the page path, and the key from
        // LoginParam.native_getKeyCode.
        assertEquals("http://127.0.0.1:18080" + page + LoginParam.native_getKeyCode(), view.getDataString());
    }

    private static View waitForRow(View page) {
        android.support.v7.widget.RecyclerView list = page.findViewById(R.id.rv_webinar_list);
        // Waits for exactly one row showing the new topic, because the refresh loads
        // asynchronously.
        waitFor("webinar row", () -> list.getChildCount() == 1
                && "Product launch".contentEquals(((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_webinar_title)).getText()));
        return list.getChildAt(0);
    }
}
