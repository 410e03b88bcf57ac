package com.galratra.android.jobs.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.bigkoo.quicksidebar.QuickSideBarView;
import com.galratra.android.R;
import com.galratra.android.activities.AddressBookPickActivity;
import com.galratra.android.activities.ContactsAddActivity;
import com.galratra.android.activities.ContactsInfoEditActivity;
import com.galratra.android.activities.ContactsInfoNewActivity;
import com.galratra.android.activities.DeleteFriendsActicity;
import com.galratra.android.activities.IMChatActivity;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.NewFriendsActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.adapter.ContactListAdapter;
import com.galratra.android.adapter.ContactPickAdapter;
import com.galratra.android.fragments.PersonalContactFragment;
import com.galratra.android.fragments.PersonalEzContactFragment;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.testing.ImPeer;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Jobs E1-E4: the contact list, adding contacts, friend requests and a contact's details. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    /**
     * Creates a user with a unique e-mail and makes them friends with `me` on the IM server, so
     * they appear in `me`'s contact list.
     */
    private static Store.User friendOf(Store.User me, String name) {
        Store.User u = StandInServers.store().addUser(TestSupport.uniqueEmail(name), "x", name, "Tester");
        StandInServers.im().makeFriends(me.id, u.id);
        return u;
    }


    private static String text(int id, Object... args) {
        // Formats a string resource the way the app does, for example EZ00403 with the counts 1
        // and 1.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    @Test
    public void contactListShowsFriendsByLetterWithSideBar() {
        Store.User me = Social.login("Mia");
        // The names cover lower case, capitals and a leading digit, so the list shows how each is
        // sorted.
        for (String name : new String[]{"zed", "Ann", "7even", "bob"}) {
            friendOf(me, name);
        }
        PersonalHomeActivity home = TestSupport.open(PersonalHomeActivity.class, null).get();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select();
        View page = home.findViewById(R.id.vp_contact);
        TestSupport.waitFor("the contact pages", () -> page.findViewById(R.id.rv_list) != null);
        RecyclerView list = page.findViewById(R.id.rv_list);
        ContactListAdapter adapter = (ContactListAdapter) list.getAdapter();
        // The adapter holds six items, with the four friends at positions 1 to 4.
        TestSupport.waitFor("the friends", () -> adapter.getItemCount() == 6);
        StringBuilder sections = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            // Header ids are the section letters' character codes. Lower-case names sort under
            // their capital, and a name starting with a digit goes last under "#". The sections
            // read Ann A, bob B, zed Z, 7even #.
            sections.append((char) adapter.getHeaderId(i));
        }
        assertEquals("ABZ#", sections.toString());
        assertTrue(adapter.getContact(1).getAlias().startsWith("Ann"));

        QuickSideBarView bar = page.findViewById(R.id.qsbv_bar);
        // Each of the four side-bar letters is 16dp high, or a quarter of the bar if that is
        // smaller. The letters are centred in the bar, so 2.5 items down is the middle of the
        // third letter. At density 1 and a 200px bar: item 16, top (200-64)/2=68, y=108, inside
        // Z's slot from 100 to 116.
        float item = Math.min(16 * home.getResources().getDisplayMetrics().density, bar.getHeight() / 4f);
        float y = (bar.getHeight() - item * 4) / 2 + item * 2.5f;
        // The down event has times 0, x 1 and no meta state. Touching the third letter shows "Z"
        // as the tip.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        assertEquals("Z", Social.texts(page.findViewById(R.id.qsbtv_tip)).get(0));

        RecyclerView friends = null;
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalContactFragment) {
                // Clicking the history row on the contact page moves the pager to page 1.
                TestSupport.click(f.getView().findViewById(R.id.layout_history));
            }
            // The friend list is taken from the PersonalEzContactFragment, in whatever order the
            // fragments come.
            friends = f instanceof PersonalEzContactFragment ? (RecyclerView) f.getView().findViewById(R.id.rv_list) : friends;
        }
        assertEquals(1, ((ViewPager) page).getCurrentItem());
        // The lambda needs a final copy of the loop result.
        RecyclerView friendList = friends;
        TestSupport.waitFor("the friends page", () -> friendList.getAdapter().getItemCount() == 6);
    }

    @Test
    public void addContactByEmailSendsFriendRequestAndUnknownEmailIsRefused() {
        Store.User me = Social.login("Mia");
        Store.User bob = StandInServers.store().addUser(TestSupport.uniqueEmail("bob"), "x", "Bob", "Tester");
        ContactsAddActivity add = TestSupport.open(ContactsAddActivity.class, null).get();
        EditText email = add.findViewById(R.id.contactimport_et_emailaddr);

        // No user owns this e-mail, so the server refuses it and a toast (EZ00056) is shown.
        email.setText("nobody." + bob.email);
        TestSupport.click(add.findViewById(R.id.contactimport_btn_add));
        TestSupport.waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals(text(R.string.EZ00056), ShadowToast.getTextOfLatestToast());

        email.setText(bob.email);
        TestSupport.click(add.findViewById(R.id.contactimport_btn_add));
        TestSupport.waitFor("the new contact's page", () -> shadowOf(add).peekNextStartedActivity() != null);
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(ContactsInfoNewActivity.class.getName(), next.getComponent().getClassName());
        // A known e-mail opens the new contact's page for that user and leaves a new friend
        // request on the server.
        assertEquals(bob.id, next.getLongExtra("userid", 0));
        assertEquals(ImBase.FriendStateType.FST_NEW_VALUE, StandInServers.im().friendState(bob.id, me.id));
    }

    /** The phone's address book as the contacts provider holds it: one data row per e-mail, phone, organization. */
    public static class AddressBook extends ContentProvider {
        /**
         * Shared by the provider and the static `add`, so `add` works only after `onCreate` has
         * run, that is after the provider has been registered.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Passing null opens an in-memory database.
            db = SQLiteDatabase.create(null);
            // The table mirrors the provider's data rows. `in_visible_group` is never set by
            // `add`, so every row gets the default 1.
            db.execSQL("create table data (contact_id text, mimetype text, data1 text, data2 integer, data4 text,"
                    + " display_name text, group_sourceid text, in_visible_group integer default 1)");
            return true;
        }

        static void add(int id, String name, String email, String mobile, String company) {
            // Each contact becomes three rows with the same `contact_id` and display name. The
            // e-mail row carries the name in `data4`. The phone row is typed as mobile in `data2`.
            // The organization row holds the company, with "Engineer" in `data4`.
            row(id, name, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email, 0, name);
            row(id, name, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, mobile,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null);
            row(id, name, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, company, 0, "Engineer");
        }

        private static void row(int id, String name, String mime, String data1, int data2, String data4) {
            ContentValues v = new ContentValues();
            v.put("contact_id", String.valueOf(id));
            v.put("display_name", name);
            v.put("mimetype", mime);
            v.put("data1", data1);
            // `data2` is stored as an integer, with 0 where the kind needs no type.
            v.put("data2", data2);
            v.put("data4", data4);
            db.insert("data", null, v);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Paths ending in "/phones" or "/emails" are limited to that kind of row; any other
            // path reads all rows.
            String kind = uri.getPath().endsWith("/phones") ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    : uri.getPath().endsWith("/emails") ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE : null;
            if (kind != null) {
                // The caller's selection goes in parentheses, so an OR inside it cannot lift the
                // kind filter. "x" becomes "mimetype = '<kind>' AND (x)".
                selection = "mimetype = '" + kind + "'" + (selection == null ? "" : " AND (" + selection + ")");
            }
            // Projection, arguments and sort order pass through unchanged, with no grouping.
            return db.query("data", projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void importFromPhoneAddressBookAsksTheChosenToBeFriends() {
        Store.User me = Social.login("Mia");
        Store.User carl = StandInServers.store().addUser(TestSupport.uniqueEmail("carl"), "x", "Carl", "Tester");
        // The provider has to be registered before `add`, because registering runs `onCreate`,
        // which creates the table.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        AddressBook.add(1, "Carl Tester", carl.email, "+1 555 0101", "Acme");
        AddressBook.add(2, "Ann Nobody", "ann.nobody@example.com", "+1 555 0102", "Acme");

        ContactsAddActivity add = TestSupport.open(ContactsAddActivity.class, null).get();
        TestSupport.click(add.findViewById(R.id.contactimport_btn_phone));
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(AddressBookPickActivity.class.getName(), next.getComponent().getClassName());

        AddressBookPickActivity pick = TestSupport.open(AddressBookPickActivity.class, next).get();
        RecyclerView list = pick.findViewById(R.id.select_friend_recyclerview);
        TestSupport.waitFor("the address book", () -> list.getAdapter() != null);
        ContactPickAdapter adapter = (ContactPickAdapter) list.getAdapter();
        assertEquals("Ann Nobody", adapter.getContact(1).getAlias());
        // The list is sorted by name, so Ann comes before Carl, and Carl's entry carries his
        // mobile number.
        assertEquals("+1 555 0101", adapter.getContact(2).getExtraField1());
        // Both contacts are chosen, but only Carl, who is known to the server, can get a friend
        // request.
        adapter.selectAll(true, -1);
        TestSupport.click(pick.findViewById(R.id.select_friend_toolbar_button));
        TestSupport.waitFor("the import summary", () -> Social.dialogMessage() != null);
        // The summary is formatted with the counts 1 and 1.
        assertEquals(text(R.string.EZ00403, 1, 1), Social.dialogMessage());
        assertEquals(ImBase.FriendStateType.FST_NEW_VALUE, StandInServers.im().friendState(carl.id, me.id));
    }

    @Test
    public void importFromGoogleAndOutlookThroughTheirSignIns() {
        Store.User me = Social.login("Mia");
        Store store = StandInServers.store();
        Store.User dora = store.addUser(TestSupport.uniqueEmail("dora"), "x", "Dora", "Tester");
        Store.User emil = store.addUser(TestSupport.uniqueEmail("emil"), "x", "Emil", "Tester");
        // Cloud contacts are filed under "google" or "outlook". The Google set also holds an
        // address that no user owns.
        store.addCloudContact("google", "Dora Tester", dora.email, "+1 555 0103", "Acme", "Boss");
        store.addCloudContact("google", "Gone Person", "gone.person@example.com", "", "", "");
        store.addCloudContact("outlook", "Emil Tester", emil.email, "+1 555 0104", "Acme", "Clerk");

        ContactsAddActivity add = TestSupport.open(ContactsAddActivity.class, null).get();
        TestSupport.click(add.findViewById(R.id.contactimport_btn_google));
        Intent signIn = shadowOf(add).getNextStartedActivityForResult().intent;
        // The Google import waits for its sign-in screen, so the test returns RESULT_OK with an
        // empty intent to let it go on.
        shadowOf(add).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        TestSupport.waitFor("the Google import summary", () -> Social.dialogMessage() != null);
        assertEquals(text(R.string.EZ00403, 1, 1), Social.dialogMessage());
        assertEquals(ImBase.FriendStateType.FST_NEW_VALUE, StandInServers.im().friendState(dora.id, me.id));

        // The Google summary is closed before the Outlook import starts.
        Social.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.click(add.findViewById(R.id.contactimport_btn_outlook));
        // The Outlook import runs right after the click, with no result fed back, and its summary
        // has the counts 1 and 0.
        TestSupport.waitFor("the Outlook import summary", () -> Social.dialogMessage() != null);
        assertEquals(text(R.string.EZ00403, 1, 0), Social.dialogMessage());
        assertEquals(ImBase.FriendStateType.FST_NEW_VALUE, StandInServers.im().friendState(emil.id, me.id));
    }

    @Test
    public void friendRequestIsSeenAndAccepted() throws Exception {
        Store.User me = Social.login("Mia");
        // Bob is a separate IM peer. The try block closes him when the test ends.
        try (ImPeer bob = new ImPeer("bob")) {
            // Bob asks to make Mia a friend (FST_TRUE), which puts one entry in Mia's request
            // list.
            bob.request(ImBase.UserCommandID.CID_FRIEND_MOD_RELATION_REQ, 0, ImUser.FriendModRelationReq.newBuilder()
                    .addUserId(me.id).setRelationType(ImBase.FriendStateType.FST_TRUE_VALUE).build().toByteArray());
            NewFriendsActivity requests = TestSupport.open(NewFriendsActivity.class, null).get();
            RecyclerView list = requests.findViewById(R.id.id_newfriends_swipe_target);
            TestSupport.waitFor("the request", () -> list.getAdapter().getItemCount() == 1);
            // The list is measured and laid out so it has a child view that can be clicked.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            list.getChildAt(0).performClick();
            Intent details = shadowOf(requests).getNextStartedActivity();
            // Clicking the request opens Bob's details.
            assertEquals(bob.user.id, details.getLongExtra("userid", 0));

            ContactsInfoNewActivity info = TestSupport.open(ContactsInfoNewActivity.class, details).get();
            TestSupport.click(info.findViewById(R.id.btn_edit));
            ContactsInfoEditActivity edit = TestSupport.open(ContactsInfoEditActivity.class,
                    shadowOf(info).getNextStartedActivityForResult().intent).get();
            // Saving the edit screen opened from the request accepts it.
            TestSupport.click(edit.findViewById(R.id.btn_save));
            TestSupport.waitFor("the acceptance", () -> edit.isFinishing());
            // After saving, both directions on the server are friends, and so is the local
            // database.
            assertEquals(ImBase.FriendStateType.FST_TRUE_VALUE, StandInServers.im().friendState(me.id, bob.user.id));
            assertEquals(ImBase.FriendStateType.FST_TRUE_VALUE, StandInServers.im().friendState(bob.user.id, me.id));
            assertEquals(ImBase.FriendStateType.FST_TRUE_VALUE,
                    DatabaseManager.getInstance().getContact(bob.user.id).getFriendStatus());
        }
    }

    private static ContactsInfoNewActivity details(Store.User friend) {
        // The details screen reads the contact from the local database, so the friends are loaded
        // there first and the test waits until this one has an e-mail.
        DatabaseManager.getInstance().loadFriends(true, null);
        TestSupport.waitFor("the friend in the database",
                () -> DatabaseManager.getInstance().getContact(friend.id).getEmail() != null);
        // The id is put as a long, because `getLongExtra` gives its default for an int extra.
        Intent i = new Intent().putExtra("userid", (long) friend.id).putExtra("email", friend.email);
        return TestSupport.open(ContactsInfoNewActivity.class, i).get();
    }

    @Test
    public void contactDetailsMessageCallRenameInviteAndDelete() {
        Store.User me = Social.login("Mia");
        Store.User bob = friendOf(me, "bob");
        Store.User carl = friendOf(me, "carl");

        ContactsInfoNewActivity info = details(bob);
        TestSupport.click(info.findViewById(R.id.tv_message));
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        // A message opens a chat keyed by the friend's id.
        assertEquals((long) bob.id, chat.getLongExtra("chatId ", 0));

        // A fresh details screen is opened for the call.
        info = details(bob);
        TestSupport.click(info.findViewById(R.id.tv_voice_call));
        ContactsInfoNewActivity calling = info;
        TestSupport.waitFor("the call", () -> shadowOf(calling).peekNextStartedActivity() != null);
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(MeetingHomeActivity.class.getName(), call.getComponent().getClassName());
        // A voice call starts a meeting of type 1 that invites the friend by e-mail.
        assertEquals(1, call.getIntExtra("start_meeting_type", -1));
        assertEquals(bob.email, call.getBundleExtra("inviteMsg").getString("meeting_send_to_emails"));

        // Renaming goes through the edit screen, opened for a result from the call's details
        // screen.
        TestSupport.click(info.findViewById(R.id.btn_edit));
        ContactsInfoEditActivity edit = TestSupport.open(ContactsInfoEditActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).get();
        ((EditText) edit.findViewById(R.id.et_remark_name)).setText("Bobby");
        TestSupport.click(edit.findViewById(R.id.btn_save));
        TestSupport.waitFor("the new name", () -> edit.isFinishing());
        // The new name is stored as the contact's alias in the local database.
        assertEquals("Bobby", DatabaseManager.getInstance().getContact(bob.id).getAlias());

        // Id -1 with an e-mail opens the details of someone who is not a user, which offers an
        // invitation.
        Intent stranger = new Intent().putExtra("userid", -1L).putExtra("email", "new.person@example.com");
        ContactsInfoNewActivity invite = TestSupport.open(ContactsInfoNewActivity.class, stranger).get();
        TestSupport.click(invite.findViewById(R.id.tv_invite));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.contests_invite_by_galratra).performClick();
        TestSupport.waitFor("the invitation mail", () -> !StandInServers.store().mails.isEmpty());
        assertEquals("new.person@example.com", StandInServers.store().mails.get(0).get("email").getAsString());

        DeleteFriendsActicity delete = TestSupport.open(DeleteFriendsActicity.class, null).get();
        // Only Carl is ticked for deletion, and the test waits for the screen to close once it is
        // done.
        Social.tick(delete, carl);
        TestSupport.click(delete.findViewById(R.id.select_friend_toolbar_button));
        TestSupport.waitFor("the deletion", () -> delete.isFinishing());
        assertEquals(text(R.string.EZ01048), ShadowToast.getTextOfLatestToast());
        // After the deletion Carl is no longer a friend, both on the server and in the local
        // database.
        assertEquals(ImBase.FriendStateType.FST_FALSE_VALUE, StandInServers.im().friendState(me.id, carl.id));
        assertEquals(ImBase.FriendStateType.FST_FALSE_VALUE, DatabaseManager.getInstance().getContact(carl.id).getFriendStatus());
    }
}
