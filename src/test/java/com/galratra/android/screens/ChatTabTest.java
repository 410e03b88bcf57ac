/*
 * Covers the Chat tab of the home screen. A message handed to AppEntry.save() is stored once, even
 * when delivered twice. It then appears in PersonalMessageFragment's list with the sender's name,
 * and tapping its row starts IMChatActivity for that contact. The sender is unknown to the app at
 * first, so the test waits for the app to look the sender up on the server and store the contact
 * before the screen is checked.
 */
package com.galratra.android.screens;

import static com.galratra.android.testing.TestSupport.nextStarted;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.activities.IMChatActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.fragments.PersonalMeetingsFragment;
import com.galratra.android.fragments.PersonalMessageFragment;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.server.Store;
import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's Chat tab (PersonalMessageFragment): conversations kept in the local database. */
@RunWith(RobolectricTestRunner.class)
public class ChatTabTest {

    @Test
    public void aReceivedMessageIsKeptOnceListedAndOpensItsChat() {
        Store.User me = TestSupport.login(TestSupport.account("Cora", "secret1"), "secret1");
        Store.User bob = TestSupport.account("Bob", "secret1");
        AppEntry app = (AppEntry) RuntimeEnvironment.getApplication();
        // A plain text message with id 501, type 0 and the time in seconds. The same object is
        // saved twice to check that storing it is idempotent.
        ImUser.IMMsgData text = ImUser.IMMsgData.newBuilder().setMsgid(501).setMsgtype(0).setFromid(bob.id)
                .setToid(me.id).setClienttype(1).setTime(System.currentTimeMillis() / 1000)
                .setContent(ByteString.copyFromUtf8("Lunch at noon?")).build();
        // as the IM socket hands an incoming message to the app; the unknown sender is looked up on the server
        app.save(text);
        // Waits until the contact row exists and its e-mail differs from "##", which is how the
        // test knows the server lookup has finished.
        waitFor("sender looked up", () -> {
            Contacts c = DatabaseManager.getInstance().getContact(bob.id);
            return c != null && !"##".equals(c.getEmail());
        });
        // delivered again (after a reconnect): found by its ids and kept once
        app.save(text);
        // The second save finds the stored message by its ids, so the cache still holds one row.
        assertEquals(1, DatabaseManager.getInstance().getMessageCache().loadAll().size());

        PersonalHomeActivity home = TestSupport.open(PersonalHomeActivity.class, null).get();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();
        TestSupport.settle(200);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(PersonalMessageFragment.getFragmentTag()).isVisible());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(PersonalMeetingsFragment.getLogTag()).isHidden());
        RecyclerView list = home.findViewById(R.id.msg_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row is read from the layout manager at position 0, which works only because the list
        // has exactly one item.
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Lunch at noon?", ((TextView) row.findViewById(R.id.item_chatlist_tv_message)).getText().toString());
        // the app shows family name first
        assertEquals("Tester Bob", ((TextView) row.findViewById(R.id.item_chatlist_tv_chat_name)).getText().toString());

        row.findViewById(R.id.item_chatlist).performClick();
        Intent chat = nextStarted(home);
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        // The extras are read with the key strings exactly as written, trailing spaces included.
        // The chat targets Bob, the sender, as a one-to-one chat.
        assertEquals(bob.id, chat.getLongExtra("chatId ", 0));
        assertFalse(chat.getBooleanExtra("isGroupChat ", true));
    }
}
