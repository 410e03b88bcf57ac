package com.galratra.android.jobs.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.adapter.ContactsAdapter2;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.testing.ImPeer;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the social job tests share: logging in through the app's own login tab, and a second IM account. */
final class Social {

    /**
     * Used both to create accounts and to type at login, so loginAs works only for accounts made
     * with this password.
     */
    static final String PASSWORD = "secret1";

    private Social() {
    }

    /** A new account logged in as the user does it: SelectActivity, login tab, e-mail, password, log in. */
    static Store.User login(String who) {
        return loginAs(TestSupport.account(who, PASSWORD));
    }

    /** Logs in an account made with PASSWORD. */
    static Store.User loginAs(Store.User me) {
        TestSupport.servers();
        Activity select = TestSupport.open(SelectActivity.class, null).get();
        TestSupport.click(select.findViewById(R.id.btn_login));
        // Runs the queued main-thread work so the login tab is showing before its fields are
        // filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) select.findViewById(R.id.et_email)).setText(me.email);
        ((EditText) select.findViewById(R.id.et_password)).setText(PASSWORD);
        TestSupport.click(select.findViewById(R.id.tv_login));
        // Each check takes one started intent off the queue and passes only when
        // PersonalHomeActivity is among them.
        TestSupport.waitFor("the home screen after login", () -> {
            Intent next = shadowOf(select).getNextStartedActivity();
            return next != null && PersonalHomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Drains any intents left over, so later getNextStartedActivity calls on this activity
        // start from an empty queue.
        while (shadowOf(select).getNextStartedActivity() != null) {
            // the screens started on the way are not the test's business
        }
        return me;
    }

    /** Makes the peers friends of me and waits until the app's database holds them, as a contact-list refresh leaves it. */
    static void friends(Store.User me, ImPeer... peers) {
        for (ImPeer p : peers) {
            StandInServers.im().makeFriends(me.id, p.user.id);
        }
        DatabaseManager.getInstance().loadFriends(true, null);
        TestSupport.waitFor("the friends in the database", () -> {
            for (ImPeer p : peers) {
                // getContact is dereferenced directly, so a contact the app has not loaded yet
                // shows up as a null e-mail rather than a null contact.
                if (DatabaseManager.getInstance().getContact(p.user.id).getEmail() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Ticks the contacts with these e-mail addresses in a contact picker (select_friend_recyclerview). */
    static void tick(Activity picker, Store.User... users) {
        RecyclerView list = picker.findViewById(R.id.select_friend_recyclerview);
        // The adapter is set asynchronously, so the test waits for it before casting.
        TestSupport.waitFor("the contacts to pick", () -> list.getAdapter() != null);
        ContactsAdapter2 adapter = (ContactsAdapter2) list.getAdapter();
        for (Store.User u : users) {
            // Data positions start after the header rows. Every matching row is toggled, so a user
            // passed twice ends up unticked.
            for (int i = adapter.getHeaderCount(); i < adapter.getHeaderCount() + adapter.getDataCount(); i++) {
                if (u.email.equals(adapter.getContact(i).getEmail())) {
                    adapter.toggleSelection(i);
                }
            }
        }
    }

    /** The message of the dialog shown last (framework or support AlertDialog), or null. */
    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists, when the latest one is no longer showing, or when it
        // has no message view.
        TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Types an address into one of the app's four-box IP fields. */
    static void typeIp(View field, String ip) {
        // The address is split on literal dots and must have four parts; with fewer, the loop
        // throws ArrayIndexOutOfBoundsException.
        String[] parts = ip.split("\\.");
        int[] boxes = {R.id.ipinput_et0, R.id.ipinput_et1, R.id.ipinput_et2, R.id.ipinput_et3};
        for (int i = 0; i < 4; i++) {
            ((EditText) field.findViewById(boxes[i])).setText(parts[i]);
        }
    }

    /** Clicks a button of the dialog shown last. */
    static void clickDialogButton(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of a list as its adapter builds and binds it (click listeners included), laid out or not. */
    static View row(RecyclerView list, int i) {
        RecyclerView.Adapter a = list.getAdapter();
        // Creates a fresh holder on every call instead of using the list's on-screen views, so
        // rows can be read before any layout.
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    /** The texts of every row of a list, a row's texts joined by '|'. */
    static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(String.join("|", texts(row(list, i))));
        }
        return out;
    }

    /** The first view of a type under a view, depth first, or null. */
    static <T extends View> T viewOf(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        // The instanceof test in the loop condition skips non-group views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = viewOf(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Texts of the TextViews under a view, depth first. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only visible TextViews, EditTexts among them, contribute text. A hidden TextView adds
        // nothing, but children of a hidden ViewGroup are still walked.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
