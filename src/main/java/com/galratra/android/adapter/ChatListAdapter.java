/*
 * Holds the message list for one chat window and renders each row through one of five view
 * delegates chosen per position: text from others on the left, own text on the right, group member
 * and group info changes in the center, and type-5 meeting share cards on either side by sender.
 * Messages enter through appendMessage, addMessage or prependMessage, which drop any type outside
 * the four accepted ones and decide on each insert whether the row shows its timestamp. A
 * timestamp is shown when the message lies more than three minutes from the last shown one,
 * tracked in lastShownTime. The constructor sets the static own id, own color and date boundaries
 * that the nested delegates read. Every delegate turns an adapter position into a list index by
 * subtracting the header count.
 */
package com.galratra.android.adapter;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galratra.adapter.delegate.DelegateAdapter;
import com.galratra.adapter.delegate.DelegateViewHolder;
import com.galratra.adapter.delegate.ViewDelegate;
import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.bean.IMChatMessage;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.EntityTools;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.TextUtil;
import com.galratra.android.view.OldColorCircleView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <br>类描述:聊天窗口的消息适配器，封装了显示的消息格式
 */

public class ChatListAdapter extends DelegateAdapter<IMChatMessage> {

    private boolean isGroupChat;
    private AppEntry app;
    private long conversationId;
    /**
     * Static, so every instance and every delegate sees the id and color set by the most recently
     * constructed adapter; the text and center delegates read these fields directly.
     */
    private static long ownUserId = 0;
    private static String ownColor = "";
    /**
     * Arrive time of the latest message whose timestamp is shown; updateTimeVisibility measures
     * against it and moves it forward whenever it shows a new timestamp.
     */
    private long lastShownTime = 0;

    /**
     * Local midnight today and January 1 this year, computed once in the constructor; the text
     * delegates compare arrive times against them to choose among three date formats.
     */
    private static long todayStart = 0;
    private static long yearStart = 0;

    public ChatListAdapter( Application application, boolean groupChat, long conversationid, Contacts mMyself) {
        super(null);
        // Both boundaries come from the current time when the adapter is built and are not
        // recomputed afterwards.
        Calendar ca = Calendar.getInstance();
        ca.set(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),ca.get(Calendar.DATE), 0, 0, 0);
        todayStart = ca.getTimeInMillis();
        ca.set(ca.get(Calendar.YEAR), 0, 1, 0, 0, 0);
        yearStart = ca.getTimeInMillis();
        ownUserId = mMyself.getId();
        // The own avatar color is read from the contact's email field, the same field the
        // delegates use to color other contacts' circles.
        ownColor = mMyself.getEmail();
        app = (AppEntry)application;
        this.isGroupChat = groupChat;
        this.conversationId = conversationid;
        // The list starts empty; rows only appear through the add methods.
        items.clear();
        // The two text delegates split text messages by comparing the sender with ownUserId; the
        // two meeting delegates split type-5 messages the same way, using the own id passed in
        // here.
        addDelegate(new LeftTextDelegate(this));
        addDelegate(new RightTextDelegate(this));
        addDelegate(new CenterMessageDelegate(this));
        addDelegate(new LeftMeetingDelegate(this, app, ownUserId, ownColor));
        addDelegate(new RightMeetingDelegate(this, app, ownUserId, ownColor));
    }

    /**
     * Adds the header count to the list index so the result is an adapter position; returns -1
     * when the message is absent, and with equal duplicates the first match wins.
     */
    public int getPosition(IMChatMessage msg){
        return items.indexOf(msg)!=-1?items.indexOf(msg)+getHeaderCount():-1;
    }


    /**
     * Scans forward from an adapter position, skipping header and footer rows, and returns the
     * first message with a positive id. Example: with one header and items [id 0, id 7],
     * getMessage(0) skips the header and the id-0 message and returns id 7. Returns null when the
     * list is empty or nothing qualifies.
     */
    public IMChatMessage getMessage(int position){
        if(items.size()>0){
            for (int i = position; i < getItemCount(); i++) {
                if (!isHeaderPosition(i) && !isFooterPosition(i)){
                    IMChatMessage message  = items.get(i - getHeaderCount());
                    if(message.getMessageId()>0){
                        return message;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds the message at the end of the list and notifies the view. Nothing is added or signalled
     * when the message is not displayable.
     */
    public void appendMessage(IMChatMessage chatMessage){
        if(isDisplayable(chatMessage)){
            addMessage(chatMessage);
            // Notifies at the row just before the footer rows, which is where the newly added last
            // item sits.
            notifyItemInserted(getItemCount()-getFooterCount()-1);
        }
    }

    /**
     * Adds without notifying the view, so callers that use it directly must notify themselves;
     * appendMessage wraps it with a notification.
     */
    public void addMessage(IMChatMessage chatMessage){
        if(isDisplayable(chatMessage)){
            items.add(chatMessage);
            if(items.size()>1){
                // Walks back from the newest item, starting with the one just added, to find the
                // latest message still showing its time and use its arrive time as the reference.
                for (int i = items.size()-1; i >= 0; i--) {
                    if(items.get(i).isShowTime()){
                        lastShownTime = items.get(i).getMessageArriveTime();
                        break;
                    }
                }
                // The new message shows its time only if it lies more than three minutes from that
                // reference.
                updateTimeVisibility(items.size()-1);
            }else{
                // The first message in the list always shows its time.
                chatMessage.setShowTime(true);
            }
        }
    }

    /**
     * Accepts text, group member change, group info change and meeting share types; the add
     * methods silently ignore everything else.
     */
    private boolean isDisplayable(IMChatMessage chatMessage){
        return chatMessage.getMessageType() == ImBase.MsgType.MT_TEXT.getNumber() ||
                chatMessage.getMessageType() == ImBase.MsgType.MT_GROUP_USER_MOD.getNumber() ||
                chatMessage.getMessageType() == ImBase.MsgType.MT_GROUP_INFO_MOD.getNumber() ||
                chatMessage.getMessageType() == ImBase.MsgType.MT_MEETING2_SHARE.getNumber();
    }

    public void prependMessage(IMChatMessage chatMessage){
        if(isDisplayable(chatMessage)){
            // The new head always shows its time and becomes the reference, then the former head,
            // now at index 1, is rechecked so it hides its time when it is within three minutes of
            // the new head. No view notification is sent here.
            chatMessage.setShowTime(true);
            items.add(0,chatMessage);
            if(items.size()>1){
                lastShownTime = items.get(0).getMessageArriveTime();
                updateTimeVisibility(1);
            }
        }
    }

    /**
     * Example: reference 10:00:00 and a message at 10:02:30 differ by 150000 ms, not over 180000,
     * so its time is hidden; a message at 10:03:01 is shown and becomes the new reference. The
     * absolute value lets the rule work for messages older than the reference, as when prepending.
     */
    private void updateTimeVisibility(int position){
        if(position==0){
            items.get(position).setShowTime(true);
        }
        else{
            if (Math.abs(lastShownTime - items.get(position).getMessageArriveTime()) > (3 * 60 * 1000)) {
                items.get(position).setShowTime(true);
                lastShownTime = items.get(position).getMessageArriveTime();
            } else {
                items.get(position).setShowTime(false);
            }
        }
    }

    /**
     * Neither resets lastShownTime nor notifies the view.
     */
    public void clearMessages(){
        items.clear();
    }

    /**
     * Takes an adapter position; the list index is that position minus the header count.
     * Neighbouring messages keep their time flags.
     */
    public void removeMessageAt(int position){
        if (!isHeaderPosition(position) && !isFooterPosition(position)){
            items.remove(position - getHeaderCount());
        }
        notifyItemRemoved(position);
    }

    /**
     * <br>功能简述:设置每条文本信息View的最底层是否填充空白
     */
    private static void updateEmptyView(List<IMChatMessage> data, int position, DelegateViewHolder holder) {
        View itemEmptyView = holder.getView(R.id.item_empty_view);
        if (itemEmptyView != null) {
            // Compares the adapter position, not the header-adjusted index, with the last list
            // index to decide whether the filler under the row is visible.
            if (position == data.size()-1) {
                itemEmptyView.setVisibility(View.VISIBLE);
            }else{
                itemEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Common binding for meeting share cards: parses the message text into meeting info, fills the
     * title and a multi-line details block, registers clickable children and sets the timestamp;
     * subclasses supply the layout, the side test and the sender row.
     */
    private abstract static class MeetingRecordDelegate extends ViewDelegate<List<IMChatMessage>> {

        /**
         * Holds the id passed at construction, which the adapter sets to its own user id;
         * subclasses compare the sender against it to choose left or right.
         */
        final long peerId;
        final String colorValue;
        AppEntry app;
        /**
         * Per-delegate copies of the format and date boundaries, computed when the delegate is
         * built rather than read from the adapter.
         */
        private final DateFormat dateFormat;
        private final long todayStart;
        private final long yearStart;

        MeetingRecordDelegate(DelegateAdapter adapter, AppEntry application, long userId, String color) {
            super(adapter);
            peerId = userId;
            colorValue = color;
            app = application;

            Calendar ca = Calendar.getInstance();
            ca.set(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),ca.get(Calendar.DATE), 0, 0, 0);
            todayStart = ca.getTimeInMillis();
            ca.set(ca.get(Calendar.YEAR), 0, 1, 0, 0, 0);
            yearStart = ca.getTimeInMillis();
            dateFormat = DateFormatManager.getInstance().getMediumDateShortTime();
        }

        @Override
        public void bindViewHolder(List<IMChatMessage> data, int position, DelegateViewHolder holder) {
            // Converts the adapter position to a list index by removing the headers.
            IMChatMessage message = data.get(position - adapter.getHeaderCount());
            ImUser.Meeting2Info meetingInfo = EntityTools.parseMeeting2Info(message.getTextContent());

            // When parsing yields null, none of the card views are set, so a recycled holder keeps
            // its earlier contents.
            if(meetingInfo!=null){
                ((TextView) holder.getView(R.id.item_imchat_meetingrec_title)).setText(meetingInfo.getSubject());
                ((TextView) holder.getView(R.id.item_imchat_meetingrec_content)).setText(buildMeetingInfo(meetingInfo.getDisplayname(), meetingInfo.getMeetingid(), meetingInfo.getStarttime(), meetingInfo.getEndtime(), meetingInfo.getContent()));

                // Registers the avatar, send result icon and details block as click targets for
                // the adapter's child click handling.
                holder.addChildClickViewId(R.id.item_imchat_icon);
                holder.addChildClickViewId(R.id.item_imchat_send_result);
                holder.addChildClickViewId(R.id.item_imchat_meetingrec_content);

                TextView textView = (TextView) holder.getView(R.id.item_imchat_time);
                if(message.isShowTime()) {
                    // After today's midnight only a short time is shown, earlier this year the
                    // default date-time, and anything older the medium date with short time.
                    textView.setText(message.getMessageArriveTime() > todayStart ? DateFormatManager.getInstance().getShortTime().format(message.getMessageArriveTime()) : message.getMessageArriveTime() > yearStart ? DateFormatManager.getInstance().getDefaultDateTime().format(message.getMessageArriveTime()) : DateFormatManager.getInstance().getMediumDateShortTime().format(message.getMessageArriveTime()));
                    textView.setVisibility(View.VISIBLE);
                }else{
                    textView.setVisibility(View.GONE);
                }

                updateEmptyView(data, position, holder);
            }
        }

        private String buildMeetingInfo(String meetingInitiator, long meetingNumber, long startTime, long endTime, String meetingContent) {
            // Times are in milliseconds; the duration in seconds is split into whole hours and
            // remaining minutes, so start 0 and end 5700000 give 5700 s, 1 hour and 35 minutes.
            // Leftover seconds are dropped.
            long duration = (endTime - startTime) / 1000;
            long durationHour = duration / (60 * 60);
            long durationMin = (duration / 60) % 60;

            StringBuilder sb = new StringBuilder();
            // Each line is a resource label, a colon and the value, joined by newlines with no
            // newline after the last line.
            sb.append(app.getString(R.string.EZ00612)).append(": ").append(meetingInitiator).append("\n");
            sb.append(app.getString(R.string.EZ00126)).append(": ").append(meetingNumber).append("\n");
            sb.append(app.getString(R.string.EZ00114)).append(": ").append(dateFormat.format(startTime)).append("\n");
            sb.append(app.getString(R.string.EZ00846)).append(": ").append(TextUtil.formatDurationText(app, durationMin, durationHour)).append("\n");
            sb.append(app.getString(R.string.EZ00806)).append(": ").append(meetingContent);

            return sb.toString();
        }
    }

    /**
     * Left-side meeting card for type-5 messages whose sender differs from the id given at
     * construction.
     */
    private static class LeftMeetingDelegate extends MeetingRecordDelegate {
        LeftMeetingDelegate(DelegateAdapter adapter, AppEntry app, long peerId, String color) {
            super(adapter, app, peerId, color);
        }

        @Override
        public boolean isForViewType(List<IMChatMessage> data, int position) {
            boolean result = false;
            if(data.size()==0){
                return result;
            }
            if(adapter.isHeaderPosition(position))
                return result;
            if(adapter.isFooterPosition(position))
                return result;

            IMChatMessage message = data.get(position - adapter.getHeaderCount());
            // Type 5 from anyone but the construction id goes left; RightMeetingDelegate takes the
            // same type when the ids match.
            return message.getMessageType() == 5 && message.getFromId() != peerId;
        }

        @Override
        public DelegateViewHolder createViewHolder(ViewGroup parent) {
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imchat_meetingrec_left, parent, false);
            return new DelegateViewHolder(itemView);
        }

        @Override
        public void bindViewHolder(List<IMChatMessage> data, int position, DelegateViewHolder holder) {
            super.bindViewHolder(data, position, holder);

            IMChatMessage message = data.get(position-adapter.getHeaderCount());

            bindSender(message, holder);
        }

        private void bindSender(IMChatMessage message, DelegateViewHolder holder){
            // Looks up the sender in the database; the alias fills both the name and the circle
            // text, and the email field colors the circle.
            Contacts contact = DatabaseManager.getInstance().getContact(message.getFromId());
            ((TextView) holder.getView(R.id.item_imchat_name)).setText(contact.getAlias());

            OldColorCircleView colorCircleView = (OldColorCircleView) holder.getView(R.id.item_imchat_icon);
            colorCircleView.setCircleBackgroundColor(contact.getEmail());
            colorCircleView.setText(contact.getAlias());
        }
    }

    /**
     * Right-side meeting card for type-5 messages sent by the construction id, showing the
     * logged-in name and send status.
     */
    private static class RightMeetingDelegate extends MeetingRecordDelegate {
        RightMeetingDelegate(DelegateAdapter adapter, AppEntry app, long peerId, String color) {
            super(adapter, app, peerId, color);
        }

        @Override
        public boolean isForViewType(List<IMChatMessage> data, int position) {
            boolean result = false;
            if(data.size()==0){
                return result;
            }
            if(adapter.isHeaderPosition(position))
                return result;
            if(adapter.isFooterPosition(position))
                return result;

            IMChatMessage message = data.get(position - adapter.getHeaderCount());
            return message.getMessageType() == 5 && message.getFromId() == peerId;
        }

        @Override
        public DelegateViewHolder createViewHolder(ViewGroup parent) {
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imchat_meetingrec_right, parent, false);
            return new DelegateViewHolder(itemView);
        }

        @Override
        public void bindViewHolder(List<IMChatMessage> data, int position, DelegateViewHolder holder) {
            super.bindViewHolder(data, position, holder);

            IMChatMessage message = data.get(position-adapter.getHeaderCount());

            bindSelf(message, holder);
        }

        private void bindSelf(IMChatMessage message, DelegateViewHolder holder){
            ((TextView) holder.getView(R.id.item_imchat_name)).setText(LoginParam.native_getLoggedUserName().replace("/", " "));

            // The circle uses the color passed at construction and the logged-in name with slashes
            // replaced by spaces.
            OldColorCircleView colorCircleView = (OldColorCircleView) holder.getView(R.id.item_imchat_icon);
            colorCircleView.setCircleBackgroundColor(colorValue);
            colorCircleView.setText(LoginParam.native_getLoggedUserName().replace("/", " "));


            ImageView icon = (ImageView) holder.getView(R.id.item_imchat_send_result);
            ProgressBar progressBar = (ProgressBar) holder.getView(R.id.item_imchat_send_result_pb);
            // Send result 0 hides both indicators, 1 shows the result icon, and any other value
            // shows the progress bar.
            if (message.getSendResult() == 0) {
                progressBar.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
            } else if (message.getSendResult() == 1) {
                progressBar.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders group member and group info change messages as a single centered line built from
     * string templates.
     */
    public static class CenterMessageDelegate extends ViewDelegate<List<IMChatMessage>> {
        private ChatListAdapter owner;

        public CenterMessageDelegate(ChatListAdapter owner){
            super(owner);
            this.owner = owner;
        }

        @Override
        public boolean isForViewType(List<IMChatMessage> data, int position) {
            boolean result = false;
            if(data.size()==0){
                return result;
            }
            if(adapter.isHeaderPosition(position))
                return result;
            if(adapter.isFooterPosition(position))
                return result;
            IMChatMessage imChatMessage = data.get(position - adapter.getHeaderCount());
            if (imChatMessage.getMessageType() == ImBase.MsgType.MT_GROUP_USER_MOD.getNumber() ||
                    imChatMessage.getMessageType() == ImBase.MsgType.MT_GROUP_INFO_MOD.getNumber())
                result = true;
            return result;
        }

        @Override
        public DelegateViewHolder createViewHolder(ViewGroup parent) {
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imchat_center, parent, false);
            return new DelegateViewHolder(itemView);
        }

        @Override
        public void bindViewHolder(List<IMChatMessage> data, int position, DelegateViewHolder holder) {

            IMChatMessage message = data.get(position - adapter.getHeaderCount());
            TextView messageView = (TextView) holder.getView(R.id.item_imchat_center_message);

            if (message.getMessageType() == ImBase.MsgType.MT_GROUP_USER_MOD.getNumber()) {
                // content is TYPE##[userId1,userId2,...]
                String text = "";
                try {
                    String type = message.getTextContent().split("##")[0];
                    JSONArray ids = new JSONArray(message.getTextContent().split("##")[1]);
                    // Builds a comma-separated list from the ids, using the alias of the first
                    // cached contact or the raw id when none is cached; ids [12, 34] with only 34
                    // cached under alias A give "12,A".
                    for (int i=0; i<ids.length(); i++) {
                        long userId = ids.getLong(i);
                        LogUtil.logDefault("i = " + i + ",userId = " + userId);
                        Contacts contact = null;
                        List<Contacts> contacts = DatabaseManager.getInstance().getContactCache().findByUserId(userId);
                        if(contacts!=null && contacts.size()>0){
                            contact = contacts.get(0);
                        }
                        if (i==ids.length()-1) {
                            if(contact==null)
                                text = text + userId;
                            else
                                text = text + contact.getAlias();
                        } else {
                            if(contact==null)
                                text = text + userId + ",";
                            else
                                text = text + contact.getAlias() + ",";
                        }
                    }

                    // Type code 0 uses one template; code 1 uses one template when the sender is
                    // the first listed id, otherwise a singular or plural template by id count;
                    // other codes show the raw content.
                    if (type.equals(String.valueOf(0))) {
                        text = String.format(owner.app.getResources().getString(R.string.EZ00528), text);
                        messageView.setText(text);
                    }else if (type.equals(String.valueOf(1))) {
                        if (message.getFromId() == ids.getLong(0)) {
                            text = String.format(owner.app.getResources().getString(R.string.EZ00450), text);
                            messageView.setText(text);
                        }else {
                            text = String.format(ids.length()==1?owner.app.getResources().getString(R.string.EZ00531):owner.app.getResources().getString(R.string.EZ00530), text);
                            messageView.setText(text);
                        }
                    }else {
                        messageView.setText(message.getTextContent());
                    }
                } catch (JSONException e) {
                    // On malformed JSON the text view keeps whatever it held before.
                    e.printStackTrace();
                }
            } else if (message.getMessageType() == ImBase.MsgType.MT_GROUP_INFO_MOD.getNumber()){
                String updateGroupInfo = owner.app.getResources().getString(R.string.EZ00454);
                String updateGroupInfoAdd = owner.app.getResources().getString(R.string.EZ00455);
                // Own changes use the template without a name. For anyone else, the cached alias
                // is used, or the raw id when the contact is not cached.
                if (message.getFromId() == ownUserId) {
                    messageView.setText(String.format(updateGroupInfo, message.getTextContent()));
                }else {
                    // The id-based text is set first so the row has text even without a cache
                    // match, then replaced by the alias version when a contact is found.
                    messageView.setText(String.format(updateGroupInfoAdd, String.valueOf(message.getFromId()), message.getTextContent()));
                    List<Contacts> contacts = DatabaseManager.getInstance().getContactCache().findByUserId(message.getFromId());
                    if(contacts!=null && !contacts.isEmpty()){
                        Contacts contact = contacts.get(0);
                        if(contact!=null){
                            messageView.setText(String.format(updateGroupInfoAdd, contact.getAlias(), message.getTextContent()));
                        }
                    }

                }
            }
        }
    }

    /**
     * Renders text messages from other users on the left with their name, colored avatar, bounded
     * bubble width and timestamp.
     */
    public static class LeftTextDelegate extends ViewDelegate<List<IMChatMessage>> {
        private ChatListAdapter owner;

        public LeftTextDelegate(ChatListAdapter owner){
            super(owner);
            this.owner = owner;
        }

        @Override
        public boolean isForViewType(List<IMChatMessage> data, int position) {
            boolean result = false;
            if(data.size()==0){
                return result;
            }
            if(adapter.isHeaderPosition(position))
                return result;
            if(adapter.isFooterPosition(position))
                return result;
            IMChatMessage message = data.get(position - adapter.getHeaderCount());
            if (message.getMessageType() == ImBase.MsgType.MT_TEXT.getNumber() && message.getFromId() != ownUserId) {
                result = true;
            }
            return result;
        }

        @Override
        public DelegateViewHolder createViewHolder(ViewGroup parent) {
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imchat_left, parent, false);
            return new DelegateViewHolder(itemView);
        }

        @Override
        public void bindViewHolder(List<IMChatMessage> data, int position, DelegateViewHolder holder) {

            IMChatMessage message = data.get(position - adapter.getHeaderCount());
            TextView contentView = (TextView) holder.getView(R.id.item_imchat_content_text);
            TextView nameView = (TextView) holder.getView(R.id.item_imchat_name);
            TextView timeView = (TextView) holder.getView(R.id.item_imchat_time);
            ImageView icon = (ImageView) holder.getView(R.id.item_imchat_send_result);
            OldColorCircleView colorCircleView = (OldColorCircleView) holder.getView(R.id.item_imchat_icon);

            icon.setVisibility(View.GONE);
            // Without a contact the name falls back to the sender id and the avatar is left
            // unchanged; the avatar is registered as clickable only when a contact exists.
            Contacts contact = DatabaseManager.getInstance().getContact(message.getFromId());
            if(contact==null){
                nameView.setText(String.valueOf(message.getFromId()));
            }else{
                //默认设置为昵称名字
                String name = contact.getAlias();
                // An empty alias also falls back to the id, and then the circle text and color are
                // not updated.
                if (TextUtils.isEmpty(name)) {
                    nameView.setText(String.valueOf(message.getFromId()));
                } else {
                    nameView.setText(name);
                    colorCircleView.setText(name);
                    String color = contact.getEmail();
                    colorCircleView.setCircleBackgroundColor(color);
                }
                holder.addChildClickViewId(R.id.item_imchat_icon);
            }
            // Caps the bubble at the screen width minus five avatar radii; a 1080 px screen with
            // radius 40 leaves 880 px.
            WindowManager wm = (WindowManager) contentView.getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            contentView.setMaxWidth(size.x-colorCircleView.getRadius()*5);
            contentView.setText(message.getTextContent());
            // The time text is always set, and visibility alone follows the message's show-time
            // flag.
            timeView.setText(message.getMessageArriveTime() > todayStart ? DateFormatManager.getInstance().getShortTime().format(message.getMessageArriveTime()) : message.getMessageArriveTime() > yearStart ? DateFormatManager.getInstance().getDefaultDateTime().format(message.getMessageArriveTime()) : DateFormatManager.getInstance().getMediumDateShortTime().format(message.getMessageArriveTime()));
            if(message.isShowTime()){
                timeView.setVisibility(View.VISIBLE);
            }else{
                timeView.setVisibility(View.GONE);
            }

            updateEmptyView(data, position, holder);
        }
    }

    /**
     * Renders the logged-in user's own text messages on the right with send status, own color and
     * timestamp.
     */
    public static class RightTextDelegate extends ViewDelegate<List<IMChatMessage>> {
        private ChatListAdapter owner;

        public RightTextDelegate(ChatListAdapter owner){
            super(owner);
            this.owner = owner;
        }

        @Override
        public boolean isForViewType(List<IMChatMessage> data, int position) {
            boolean result = false;
            if(data.size()==0){
                return result;
            }
            if(adapter.isHeaderPosition(position))
                return result;
            if(adapter.isFooterPosition(position))
                return result;
            IMChatMessage message = data.get(position - adapter.getHeaderCount());
            if (message.getMessageType() == ImBase.MsgType.MT_TEXT.getNumber() && message.getFromId() == ownUserId) {
                result = true;
            }
            return result;
        }

        @Override
        public DelegateViewHolder createViewHolder(ViewGroup parent) {
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imchat_right, parent, false);
            return new DelegateViewHolder(itemView);
        }

        @Override
        public void bindViewHolder(List<IMChatMessage> data, int position, DelegateViewHolder holder) {

            IMChatMessage message = data.get(position - adapter.getHeaderCount());
            TextView contentView = (TextView) holder.getView(R.id.item_imchat_content_text);
            ImageView icon = (ImageView) holder.getView(R.id.item_imchat_send_result);
            ProgressBar progressBar = (ProgressBar) holder.getView(R.id.item_imchat_send_result_pb);
            TextView nameView = (TextView) holder.getView(R.id.item_imchat_name);

            // The displayed name comes from the native login parameters with each slash replaced
            // by a space.
            nameView.setText(LoginParam.native_getLoggedUserName().replace("/", " "));

            TextView timeView = (TextView) holder.getView(R.id.item_imchat_time);
            timeView.setText(message.getMessageArriveTime() > todayStart ? DateFormatManager.getInstance().getShortTime().format(message.getMessageArriveTime()) : message.getMessageArriveTime() > yearStart ? DateFormatManager.getInstance().getDefaultDateTime().format(message.getMessageArriveTime()) : DateFormatManager.getInstance().getMediumDateShortTime().format(message.getMessageArriveTime()));
            if(message.isShowTime()){
                timeView.setVisibility(View.VISIBLE);
            }else{
                timeView.setVisibility(View.GONE);
            }

            if (message.getSendResult() == 0) {
                progressBar.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
            } else if (message.getSendResult() == 1) {
                progressBar.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
            }

            OldColorCircleView colorCircleView = (OldColorCircleView) holder.getView(R.id.item_imchat_icon);
            // Uses the static own color set by the most recent adapter constructor.
            colorCircleView.setCircleBackgroundColor(ownColor);
            colorCircleView.setText(LoginParam.native_getLoggedUserName().replace("/", " "));

            holder.addChildClickViewId(R.id.item_imchat_icon);
            holder.addChildClickViewId(R.id.item_imchat_send_result);
            WindowManager wm = (WindowManager) contentView.getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            contentView.setMaxWidth(size.x-colorCircleView.getRadius()*5);
            contentView.setText(message.getTextContent());

            // Shows the filler under the row when its adapter position equals the last list index.
            updateEmptyView(data, position, holder);
        }
    }
}
