/*
 * Logs an account in, opens PersonalHomeActivity and walks its five tabs in order. For each tab it
 * checks the label against its string resource and its one-line limit, clicks the tab, and
 * confirms that only that tab's fragment is visible, finding each fragment by the tag its class
 * reports. It then checks which pages show a float button with an image, and that the search bar
 * starts SearchActivity.
 */
package com.galratra.android.jobs.home;

import static com.galratra.android.testing.TestSupport.nextStarted;
import static com.galratra.android.testing.TestSupport.open;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.SearchActivity;
import com.galratra.android.fragments.PersonalContactFragment;
import com.galratra.android.fragments.PersonalMeetingsFragment;
import com.galratra.android.fragments.PersonalMessageFragment;
import com.galratra.android.fragments.PersonalSettingsFragment;
import com.galratra.android.fragments.PersonalWebinarFragment;
import com.galratra.android.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B1: the home screen's five tabs and its search bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void eachTabShowsItsOwnPageAndTheSearchBarOpensSearch() {
        Home.login("Ann");
        PersonalHomeActivity home = open(PersonalHomeActivity.class, null).get();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        // titles and tags are parallel arrays: index i holds tab i's label and the tag of its
        // page's fragment.
        int[] titles = {R.string.EZ00108, R.string.EZ00992, R.string.EZ00384, R.string.EZ00373, R.string.EZ00080};
        String[] tags = {PersonalMeetingsFragment.getLogTag(), PersonalWebinarFragment.getFragmentName(),
                PersonalMessageFragment.getFragmentTag(), PersonalContactFragment.getLogTag(), PersonalSettingsFragment.getLogTag()};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            TextView label = tab.findViewById(R.id.id_tabview_text);
            assertEquals(home.getString(titles[i]), label.getText().toString());
            assertEquals(1, label.getMaxLines());
            ((View) tab.getParent()).performClick();
            TestSupport.settle(100);
            for (int j = 0; j < 5; j++) {
                Fragment page = home.getSupportFragmentManager().findFragmentByTag(tags[j]);
                // Only page j == i may be visible; after clicking tab 2, for example, pages 0, 1,
                // 3 and 4 must all be hidden.
                assertEquals("tab " + i + ", page " + j, i == j, page.isVisible());
            }
            View fab = home.getSupportFragmentManager().findFragmentByTag(tags[i]).getView().findViewById(R.id.btn_float);
            // Only pages 0, 1 and 3 must show a float button with an image; on pages 2 and 4,
            // btn_float is missing or has no drawable.
            assertEquals(i == 0 || i == 1 || i == 3, fab != null && ((ImageButton) fab).getDrawable() != null);
        }
        home.findViewById(R.id.layout_search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }
}
