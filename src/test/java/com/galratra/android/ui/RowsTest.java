/*
 * Builds each adapter with known data and maps it to texts that its rows must show. Each adapter
 * is laid out in a list on the host, the looper runs, and the text of every visible TextView is
 * gathered. Only containment is asserted: extra texts and their order don't matter.
 */
package com.galratra.android.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.BaseActivity;
import com.galratra.android.adapter.ChatListAdapter;
import com.galratra.android.adapter.ContactsAdapter;
import com.galratra.android.adapter.DeviceListAdapter;
import com.galratra.android.adapter.MsgListAdapter;
import com.galratra.android.adapter.WifiListAdapter;
import com.galratra.android.adapter.WifiResultAdapter;
import com.galratra.android.bean.ConfigBean;
import com.galratra.android.bean.IMChatMessage;
import com.galratra.android.bean.WifiNetwork;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.fragments.PersonalMessageFragment;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.bigkoo.quicksidebar.QuickSideBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The app's adapters bind real data into their rows (item_* layouts) and the rows show it. */
@RunWith(RobolectricTestRunner.class)
public class RowsTest {

    private BaseActivity host;

    @Before
    public void host() {
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @Test
    public void adaptersShowTheirDataInTheirRows() {
        // Adapters share no common type, so keys are Objects; insertion order decides the order of
        // layout and asserts.
        Map<Object, List<String>> lists = new LinkedHashMap<>();

        // The expected texts show the number 1234567 grouped in threes from the right, as "1 234
        // 567"; the room built from 42 alone shows "42" with EZ00290 instead of EZ00289.
        RoomsDetailRsp box = new RoomsDetailRsp("Board room", 1234567, 5);
        RoomsDetailRsp unknown = new RoomsDetailRsp(42);
        lists.put(new DeviceListAdapter(Arrays.asList(box, unknown)),
                Arrays.asList("Board room", "1 234 567", host.getString(R.string.EZ00289), "42", host.getString(R.string.EZ00290)));

        List<String> letters = Arrays.asList(host.getResources().getStringArray(R.array.myQuickSideBarLetters));
        // The ArrayList copy hands the adapter a resizable list, unlike the fixed-size list from
        // Arrays.asList.
        lists.put(new ContactsAdapter(new ArrayList<>(Arrays.asList(contact(7, "amy@example.com", "Amy"), contact(8, "carl@example.com", "Carl"))),
                letters, new QuickSideBarView(host)), Arrays.asList("Amy", "amy@example.com", "Carl", "carl@example.com"));

        PersonalMessageFragment chats = new PersonalMessageFragment();
        // add(fragment, tag) attaches the fragment to host without a container or view, which is
        // enough for it to own the adapter below.
        host.getSupportFragmentManager().beginTransaction().add(chats, "chats").commitNow();
        MsgListAdapter.ChatListItemInfo team = new MsgListAdapter.ChatListItemInfo();
        team.isGroup = true;
        team.chatTitle = "Team";
        team.contactName = "Ann";
        team.lastMessage = "See you";
        team.memberCount = 3;
        // With these values the row reads "Team", " (3)", "Ann: See you" and "99+", since 120
        // unread is shown as 99+.
        team.unReadCount = 120;
        // Seconds since the epoch: milliseconds divided by 1000.
        team.timestamp = System.currentTimeMillis() / 1000;
        RecyclerView chatList = new RecyclerView(host);
        MsgListAdapter chatAdapter = new MsgListAdapter(chats, chatList, new ArrayList<>(Arrays.asList(team)), new ArrayList<>());
        // The header and empty views are plain Views with no text, so they add nothing to the
        // gathered texts.
        chatAdapter.setHeaderView(new View(host));
        chatAdapter.setEmptyView(new View(host));
        lists.put(chatAdapter, Arrays.asList("Team", " (3)", "Ann: See you", "99+"));

        ChatListAdapter messages = new ChatListAdapter(host.getApplication(), false, 9, contact(5, "me@example.com", "Me"));
        messages.addMessage(new IMChatMessage(9, "Hello there", false, 5));
        messages.addMessage(new IMChatMessage(5, "Hi back", false, 9));
        lists.put(messages, Arrays.asList("Hello there", "Hi back"));

        ConfigBean office = new ConfigBean();
        office.label = "Office";
        office.sortIndex = 1;
        office.startIndex = 3;
        lists.put(new WifiListAdapter(host, Arrays.asList(office)), Arrays.asList("Office", "Open"));

        WifiNetwork guest = new WifiNetwork();
        guest.setSsid("Guest");
        guest.setLevel(-50);
        lists.put(new WifiResultAdapter(Arrays.asList(guest)), Arrays.asList("Guest"));

        for (Map.Entry<Object, List<String>> list : lists.entrySet()) {
            // Only the chat adapter gets its own RecyclerView back; every other adapter gets a new
            // list in shown().
            List<String> shown = shown(list.getKey(), list.getKey() == chatAdapter ? chatList : null);
            // The message lists what was actually shown, so a failure prints the real texts next
            // to the adapter's name.
            assertTrue(list.getKey().getClass().getSimpleName() + " shows " + shown, shown.containsAll(list.getValue()));
        }
    }

    /**
     * The id is set after construction because the (email, alias) constructor takes none.
     */
    private static Contacts contact(long id, String email, String alias) {
        Contacts contact = new Contacts(email, alias);
        contact.setId(id);
        return contact;
    }

    /** Lays the adapter's list out on the screen and answers the texts its rows show. */
    private List<String> shown(Object adapter, RecyclerView given) {
        View list;
        // A BaseAdapter goes in a ListView; anything else is cast to RecyclerView.Adapter, so an
        // object that is neither throws ClassCastException out of the test.
        if (adapter instanceof BaseAdapter) {
            list = new ListView(host);
            ((ListView) list).setAdapter((BaseAdapter) adapter);
        } else {
            RecyclerView recycler = given != null ? given : new RecyclerView(host);
            // A layout manager is set even on a given RecyclerView; without one a RecyclerView
            // lays out no rows.
            recycler.setLayoutManager(new LinearLayoutManager(host));
            recycler.setAdapter((RecyclerView.Adapter) adapter);
            list = recycler;
        }
        // Replaces the previous list, so only this adapter's rows are on screen when the texts are
        // gathered.
        host.setContentView(list);
        // Lets the layout pass run, so rows are created and bound before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as Button and EditText count too.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
