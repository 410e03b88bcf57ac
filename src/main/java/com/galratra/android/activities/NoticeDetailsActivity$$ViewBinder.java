/*
 * Binds and clears the view fields of a NoticeDetailsActivity. bind looks up nine views by layout
 * id in the given source, casts each one to its field type and stores it on the target, then
 * returns an unbinder that holds that target. Calling unbind nulls the same nine fields and drops
 * the target, so the fields hold views only between bind and unbind.
 */
package com.galratra.android.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class NoticeDetailsActivity$$ViewBinder<T extends NoticeDetailsActivity> implements ViewBinder<T> {

    /**
     * Holds the bound activity until unbind runs; a null target marks the bindings as already
     * cleared.
     */
    protected static class NoticeDetailsUnbinder<T extends NoticeDetailsActivity> implements Unbinder {
        private T target;

        protected NoticeDetailsUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind finds target already null and throws instead of clearing twice.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            clearViews(this.target);
            this.target = null;
        }

        /**
         * Must null exactly the fields that bind sets; a field set in bind but missing here would
         * still reference its view after unbind.
         */
        protected void clearViews(T target) {
            target.btnNavBack = null;
            target.tvHostname = null;
            target.tvRoomNum = null;
            target.tvSubject = null;
            target.tvMeetingStatus = null;
            target.tvStarttime = null;
            target.tvEndtime = null;
            target.btnJoinMeeting = null;
            target.endtimeRow = null;
        }
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created first but returned only after every required view has been
        // found; each description string names the field in any error the finder reports for a
        // missing or mistyped view.
        NoticeDetailsUnbinder<T> unbinder = createUnbinder(target);
        target.btnNavBack = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.newfriends_back, "field 'btnNavBack'"), R.id.newfriends_back, "field 'btnNavBack'");
        target.tvHostname = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.noticedetail_hostname, "field 'tvHostname'"), R.id.noticedetail_hostname, "field 'tvHostname'");
        target.tvRoomNum = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.noticedetail_id, "field 'tvRoomNum'"), R.id.noticedetail_id, "field 'tvRoomNum'");
        target.tvSubject = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.noticedetail_subject, "field 'tvSubject'"), R.id.noticedetail_subject, "field 'tvSubject'");
        target.tvMeetingStatus = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.noticedetail_meetingstatus, "field 'tvMeetingStatus'"), R.id.noticedetail_meetingstatus, "field 'tvMeetingStatus'");
        target.tvStarttime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.noticedetail_starttime, "field 'tvStarttime'"), R.id.noticedetail_starttime, "field 'tvStarttime'");
        target.tvEndtime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.noticedetail_endtime, "field 'tvEndtime'"), R.id.noticedetail_endtime, "field 'tvEndtime'");
        target.btnJoinMeeting = (Button) finder.castView((View) finder.findRequiredView(source, R.id.noticedetail_joinmeeting, "field 'btnJoinMeeting'"), R.id.noticedetail_joinmeeting, "field 'btnJoinMeeting'");
        target.endtimeRow = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.noticedetail_row_endtime, "field 'endtimeRow'"), R.id.noticedetail_row_endtime, "field 'endtimeRow'");
        return unbinder;
    }

    /**
     * Factory hook for the unbinder; a subclass of this binder can override it to return an
     * unbinder that clears extra fields.
     */
    protected NoticeDetailsUnbinder<T> createUnbinder(T target) {
        return new NoticeDetailsUnbinder(target);
    }
}
