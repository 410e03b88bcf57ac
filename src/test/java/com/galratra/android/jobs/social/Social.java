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
import com.galratra.android.socketclient.ExtPacketCodec;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;
import com.google.protobuf.ByteString;
import com.google.protobuf.Internal;

import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** What the social job tests share: logging in through the app's own login tab, and a second IM account. */
final class Social {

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
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) select.findViewById(R.id.et_email)).setText(me.email);
        ((EditText) select.findViewById(R.id.et_password)).setText(PASSWORD);
        TestSupport.click(select.findViewById(R.id.tv_login));
        TestSupport.waitFor("the home screen after login", () -> {
            Intent next = shadowOf(select).getNextStartedActivity();
            return next != null && PersonalHomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        while (shadowOf(select).getNextStartedActivity() != null) {
            // the screens started on the way are not the test's business
        }
        return me;
    }

    /** Makes the peers friends of me and waits until the app's database holds them, as a contact-list refresh leaves it. */
    static void friends(Store.User me, Peer... peers) {
        for (Peer p : peers) {
            StandInServers.im().makeFriends(me.id, p.user.id);
        }
        DatabaseManager.getInstance().loadFriends(true, null);
        TestSupport.waitFor("the friends in the database", () -> {
            for (Peer p : peers) {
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
        TestSupport.waitFor("the contacts to pick", () -> list.getAdapter() != null);
        ContactsAdapter2 adapter = (ContactsAdapter2) list.getAdapter();
        for (Store.User u : users) {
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
        TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Types an address into one of the app's four-box IP fields. */
    static void typeIp(View field, String ip) {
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
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** A second person on the IM server stand-in: a raw client speaking the app's IM frames. */
    static final class Peer implements AutoCloseable {
        final Store.User user;
        private final Socket socket;
        private final OutputStream out;
        private int seq;
        /** Messages the server pushed (1026), in order. */
        final List<ImUser.IMMsgData> received = new ArrayList<>();
        private final List<byte[]> replies = new ArrayList<>();

        Peer(String who) throws Exception {
            user = StandInServers.store().addUser(TestSupport.uniqueEmail(who), PASSWORD, who, "Peer");
            socket = new Socket("127.0.0.1", StandInServers.IM_PORT);
            out = socket.getOutputStream();
            Thread reader = new Thread(this::read);
            reader.setDaemon(true);
            reader.start();
            request(ImBase.UserCommandID.CID_USER_LOGIN_REQ, 0, ImUser.UserLoginReq.newBuilder()
                    .setSiteId(user.md5).setClienttype(1).setAutoLogin(true).setPassword("").build().toByteArray());
        }

        private void read() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[38];
                while (true) {
                    in.readFully(head);
                    ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                    byte[] body = new byte[h.getInt(8)];
                    in.readFully(body);
                    synchronized (this) {
                        if ((h.getShort(2) & 0xffff) == ImBase.UserCommandID.CID_MSG_USER_RECV_REQ_VALUE) {
                            received.add(ImUser.IMMsgData.parseFrom(body));
                        } else {
                            replies.add(body);
                        }
                        notifyAll();
                    }
                }
            } catch (Exception e) {
                // closed
            }
        }

        /** Sends a request and waits for its reply body. */
        synchronized byte[] request(Internal.EnumLite type, long target, byte[] body) throws Exception {
            int before = replies.size();
            out.write(ExtPacketCodec.encode(body, type, ++seq, user.id, target));
            out.flush();
            long end = System.currentTimeMillis() + 5000;
            while (replies.size() == before && System.currentTimeMillis() < end) {
                wait(100);
            }
            return replies.get(before);
        }

        /** Sends a text as the IM client does: to a user (chatType 0) or a group (chatType 1). */
        void sendText(long toId, long groupId, int chatType, String text) throws Exception {
            send(toId, ImUser.IMMsgData.newBuilder().setContent(ByteString.copyFromUtf8(text)).setMsgtype(0)
                    .setGroupid(groupId).setChattype(chatType));
        }

        /** Sends a message as the IM client does and answers it as the server stamped it. */
        ImUser.IMMsgData send(long toId, ImUser.IMMsgData.Builder m) throws Exception {
            return ImUser.IMMsgData.parseFrom(request(ImBase.UserCommandID.CID_MSG_USER_SEND_REQ, toId,
                    m.setToid(toId).setFromid(user.id).setClienttype(1).build().toByteArray()));
        }

        /** The texts pushed to this peer so far. */
        synchronized List<String> texts() {
            List<String> t = new ArrayList<>();
            for (ImUser.IMMsgData m : received) {
                if (m.getMsgtype() == 0) {
                    t.add(m.getContent().toStringUtf8());
                }
            }
            return t;
        }

        /** The members of a group this peer belongs to with their state (ImBase.GroupStateType). */
        java.util.Map<Long, Integer> members(long groupId) throws Exception {
            java.util.Map<Long, Integer> m = new java.util.HashMap<>();
            for (ImUser.GroupMemberInfo i : ImUser.GroupGetMemberRsp.parseFrom(request(ImBase.UserCommandID.CID_GROUP_GET_MEMBER_REQ,
                    0, ImUser.GroupGetMemberReq.newBuilder().setGroupid(groupId).build().toByteArray())).getInfoList()) {
                m.put(i.getMemberid(), i.getGstate());
            }
            return m;
        }

        /** Waits until the server pushed a message of this type. */
        ImUser.IMMsgData await(int msgType) {
            TestSupport.waitFor("IM message " + msgType + " at " + user.firstName, () -> last(msgType) != null);
            return last(msgType);
        }

        synchronized ImUser.IMMsgData last(int msgType) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).getMsgtype() == msgType) {
                    return received.get(i);
                }
            }
            return null;
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }
}
