/*
 * Renders room users as chat-style rows. Enabled entries use the left-layout delegate and the rest
 * use the right one, so each content position matches one delegate. Both delegates put the email
 * in the content text and format the timestamp by how recent it is. Both also build a name line
 * that is shortened to fit the screen, carries role and account labels, and has part of it
 * coloured blue. The thresholds for today and this year are static and reset by every constructor
 * call, so all instances use those of the newest adapter.
 */
package com.galratra.android.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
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
import com.galratra.android.R;
import com.galratra.android.bean.UserInfoBase;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.view.OldColorCircleView;

import java.util.Calendar;
import java.util.List;

public class RoomChatRecyclerAdapter extends DelegateAdapter<UserInfoBase> {

    /**
     * The start of today and of 1 January this year in local time, as epoch milliseconds. Both are
     * 0 until an adapter is built.
     */
    private static long todayStartMillis = 0;
    private static long yearStartMillis = 0;

    public RoomChatRecyclerAdapter(List<UserInfoBase> items) {
        super(items);
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        todayStartMillis = calendar.getTimeInMillis();
        // Reuses the calendar that already holds today at 00:00:00 and changes only the month and
        // day to 1 January.
        calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        yearStartMillis = calendar.getTimeInMillis();
        addDelegate(new LeftChatItemDelegate(this));
        addDelegate(new RightChatItemDelegate(this));
    }

    /**
     * Keeps the first three quarters of the characters until the text fits avail: 20 characters
     * become 15, then 11, then 8. An avail of 0 or less returns the text unchanged. Empty text
     * always fits, so the recursion ends. The caller adds the ellipsis.
     */
    public static String ellipsizeText(CharSequence text, TextPaint paint,
                                       int avail) {
        if (Layout.getDesiredWidth(text, paint) > avail && avail > 0) {
            return ellipsizeText(text.subSequence(0, (text.length() * 3) / 4),
                    paint, avail);
        }
        return text.toString();
    }

    private static String wrapInParentheses(String str) {
        return "(" + str + ")";
    }


    public static class LeftChatItemDelegate extends ViewDelegate<List<UserInfoBase>> {
        private RoomChatRecyclerAdapter chatAdapter;

        public LeftChatItemDelegate(RoomChatRecyclerAdapter adapter) {
            super(adapter);
            this.chatAdapter = adapter;
        }

        @Override
        public boolean isForViewType(List<UserInfoBase> items, int position) {
            // Header and footer rows and an empty list never match. Otherwise an enabled entry
            // takes the left layout, the inverse of the right delegate's test.
            if (items.size() == 0 || adapter.isHeaderPosition(position) || adapter.isFooterPosition(position)) {
                return false;
            }
            return items.get(position - adapter.getHeaderCount()).isEnabled();
        }

        @Override
        public DelegateViewHolder createViewHolder(ViewGroup viewGroup) {

            ViewGroup viewGroup1 = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_imchat_left, viewGroup, false);

            DelegateViewHolder delegateViewHolder = new DelegateViewHolder(viewGroup1);

            return delegateViewHolder;
        }

        @Override
        public void bindViewHolder(List<UserInfoBase> userInfoBases, int viewType, DelegateViewHolder viewHolder) {
            // Here viewType carries the adapter position, so the header count is subtracted to
            // index the list.
            UserInfoBase userInfoBase = userInfoBases.get(viewType - adapter.getHeaderCount());

            TextView contentText = (TextView) viewHolder.getView(R.id.item_imchat_content_text);
            TextView txtName = (TextView) viewHolder.getView(R.id.item_imchat_name);

            TextView txtTime = (TextView) viewHolder.getView(R.id.item_imchat_time);

            ImageView imgSend = (ImageView) viewHolder.getView(R.id.item_imchat_send_result);

            OldColorCircleView colorCircleView = (OldColorCircleView) viewHolder.getView(R.id.item_imchat_icon);

            // hide send result
            imgSend.setVisibility(View.GONE);

            colorCircleView.setText(userInfoBase.getUserName());

            colorCircleView.setCircleBackgroundColor(userInfoBase.getUserName());

            viewHolder.addChildClickViewId(R.id.item_imchat_icon);


            WindowManager wm = (WindowManager) contentText.getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);

            int space = colorCircleView.getRadius();

            int spaceWid = 5;
            // Width left for text is the screen width minus five avatar radii: 1080 − 5 × 40 = 880
            // pixels.
            int maxWidth = point.x - space * spaceWid;
            contentText.setMaxWidth(maxWidth);
            txtName.setMaxWidth(maxWidth);

            String content;
            content = userInfoBase.getEmail();
            contentText.setText(content);


            String endStr;
            Context context = viewHolder.itemView.getContext();
            String name = userInfoBase.getUserName();
            String accountExtra = "";
            // The account label marks the local user's own row or a login id of 0. Other users get
            // an empty label.
            if (userInfoBase.getLoginId() == UserManager.native_getLocalUserId()) { //自己
                accountExtra = context.getString(R.string.EZ00153);
            } else if (userInfoBase.getLoginId() == 0) {
                accountExtra = context.getString(R.string.EZ00800);
            }
            endStr = context.getString(R.string.EZ00799, "", accountExtra);
            // The role in parentheses goes before the formatted suffix. The chair check runs
            // first, so it wins over main speaker when both apply.
            if (RoomUserInfo.native_isChairUser(userInfoBase.getUserId())) {
                endStr = wrapInParentheses(context.getString(R.string.EZ00182)) + endStr;
            } else if (RoomUserInfo.native_isMainSpeaker(userInfoBase.getUserId())) {
                endStr = wrapInParentheses(context.getString(R.string.EZ00181)) + endStr;
            }

            // The name gets the width left after the suffix and after room for "...". The "..." is
            // added only when ellipsizeText actually shortened the name.
            int avail = maxWidth - (int) Layout.getDesiredWidth(
                    endStr, txtName.getPaint());
            int ellWidth = (int) Layout.getDesiredWidth("...", txtName.getPaint());
            String name1 = ellipsizeText(name, txtName.getPaint(), avail - ellWidth);
            if (!name.equals(name1)) {
                name1 += "...";
            }
            name1 += endStr;
            // The label is searched from the end of the joined text, where the suffix sits. With
            // an empty label, lastIndexOf returns the length and the span is empty.
            int count = name1.lastIndexOf(accountExtra);
            SpannableString spanString = new SpannableString(name1);
            // Rows with login id 0 keep the label in the default colour.
            if (userInfoBase.getLoginId() != 0) {
                spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.bluetxt)), count, count + accountExtra.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            LogUtil.logDebug("RoomChatRecyclerAdapter", "name1 = " + name + ",endStr = " + endStr);
            txtName.setText(spanString);
            // Timestamps after today's start show a short time, those after the year's start the
            // default date-time, and older ones the medium date with a short time.
            txtTime.setText(userInfoBase.getTimestamp() > todayStartMillis ?
                    DateFormatManager.getInstance().getShortTime().format(userInfoBase.getTimestamp()) :
                    (userInfoBase.getTimestamp() > yearStartMillis ? DateFormatManager.getInstance().getDefaultDateTime().format(userInfoBase.getTimestamp()) :
                            DateFormatManager.getInstance().getMediumDateShortTime().format(userInfoBase.getTimestamp())));
            // The time shows only for selected entries, so changing isSelected and rebinding
            // reveals or hides it.
            if (userInfoBase.isSelected()) {
                txtTime.setVisibility(View.VISIBLE);
            } else {
                txtTime.setVisibility(View.GONE);
            }
        }
    }

    public static class RightChatItemDelegate extends ViewDelegate<List<UserInfoBase>> {
        public RightChatItemDelegate(RoomChatRecyclerAdapter adapter) {
            super(adapter);

        }

        @Override
        public boolean isForViewType(List<UserInfoBase> items, int position) {
            if (items.size() == 0 || adapter.isHeaderPosition(position) || adapter.isFooterPosition(position)) {
                return false;
            }
            // The inverse of the left delegate's test, so every content row matches exactly one of
            // the two delegates.
            return !items.get(position - adapter.getHeaderCount()).isEnabled();
        }

        @Override
        public DelegateViewHolder createViewHolder(ViewGroup viewGroup) {

            ViewGroup viewGroup1 = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_imchat_right, viewGroup, false);

            DelegateViewHolder delegateViewHolder = new DelegateViewHolder(viewGroup1);

            return delegateViewHolder;
        }

        @Override
        public void bindViewHolder(List<UserInfoBase> userInfoBases, int viewType, DelegateViewHolder viewHolder) {


            UserInfoBase userInfoBase = userInfoBases.get(viewType - adapter.getHeaderCount());

            TextView contentText = (TextView) viewHolder.getView(R.id.item_imchat_content_text);
            ImageView imgSend = (ImageView) viewHolder.getView(R.id.item_imchat_send_result);
            ProgressBar pbSend = (ProgressBar) viewHolder.getView(R.id.item_imchat_send_result_pb);
            TextView txtName = (TextView) viewHolder.getView(R.id.item_imchat_name);


            WindowManager wm = (WindowManager) contentText.getContext()
                    .getSystemService(Context.WINDOW_SERVICE);

            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            String content;

            OldColorCircleView colorCircleView = (OldColorCircleView) viewHolder.getView(R.id.item_imchat_icon);
            colorCircleView.setText(userInfoBase.getUserName());

            colorCircleView.setCircleBackgroundColor(userInfoBase.getUserName());

            int space = colorCircleView.getRadius();
            int spaceWid = 5;

            int maxWidth = point.x - space * spaceWid;
            contentText.setMaxWidth(maxWidth);
            txtName.setMaxWidth(maxWidth);

            content = userInfoBase.getEmail();
            contentText.setText(content);

            String name;
            String endStr;

            Context context = viewHolder.itemView.getContext();
            // Unlike the left row, this uses the display name and checks roles by login id.
            name = userInfoBase.getDisplayName();
            int type = 0;
            if (RoomUserInfo.native_isChairUser(userInfoBase.getLoginId())) {
                name += wrapInParentheses(context.getString(R.string.EZ00182));
                type = 1;
            } else if (RoomUserInfo.native_isMainSpeaker(userInfoBase.getLoginId())) {
                name = name + wrapInParentheses(context.getString(R.string.EZ00181));
                type = 1;
            }
            // endStr is the prefix, the display name, an optional role and the suffix. It is split
            // after the display name into head, which may be shortened, and end, which always
            // stays and has its width reserved.
            endStr = context.getString(R.string.EZ007990) + name + context.getString(R.string.EZ007991);
            int HEAD_len = (context.getString(R.string.EZ007990) + "").length();
            String end = endStr.substring(HEAD_len + userInfoBase.getDisplayName().length());
            int avail = maxWidth - (int) Layout.getDesiredWidth(end,
                    txtName.getPaint());
            int ellWidth = (int) Layout.getDesiredWidth("...", txtName.getPaint());
            String head = endStr.subSequence(0, HEAD_len + userInfoBase.getDisplayName().length()).toString();
            String name1 = ellipsizeText(head, txtName.getPaint(), avail - ellWidth);

            // type records where the coloured span must end: 1 for a role, 2 for a shortened name
            // without a role, 0 otherwise.
            if (!head.equals(name1)) {
                name1 += "...";
                if (type != 1) {
                    type = 2;
                }
            }
            name1 += end;

            SpannableString spanString = new SpannableString(name1);
            int count = HEAD_len;
            if (userInfoBase.getLoginId() != 0) {
                // The blue span starts after the prefix. It ends after the role's closing
                // parenthesis, after the last '.' of the ellipsis, or after the full display name.
                // With a 3-character prefix and "Ann" and no role, it colours indexes 3 to 6.
                int end_real = type == 1 ? (name1.lastIndexOf(")") + 1) :
                        (type == 2 ? name1.lastIndexOf(".") + 1 : HEAD_len + userInfoBase.getDisplayName().length());
                spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.bluetxt)), count, end_real, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            txtName.setText(spanString);
            TextView txtTime = (TextView) viewHolder.getView(R.id.item_imchat_time);

            // Same age-based time format as the left row.
            txtTime.setText(userInfoBase.getTimestamp() > todayStartMillis ?
                    DateFormatManager.getInstance().getShortTime().format(userInfoBase.getTimestamp()) :
                    (userInfoBase.getTimestamp() > yearStartMillis ? DateFormatManager.getInstance().getDefaultDateTime().format(userInfoBase.getTimestamp()) :
                            DateFormatManager.getInstance().getMediumDateShortTime().format(userInfoBase.getTimestamp())));

            if (userInfoBase.isSelected()) {
                txtTime.setVisibility(View.VISIBLE);
            } else {
                txtTime.setVisibility(View.GONE);
            }

            // The send progress and result views are always hidden for these rows.
            pbSend.setVisibility(View.GONE);
            imgSend.setVisibility(View.GONE);

            viewHolder.addChildClickViewId(R.id.item_imchat_icon);
            viewHolder.addChildClickViewId(R.id.item_imchat_send_result);

        }
    }

}
