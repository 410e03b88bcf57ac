/*
 * Wires the chat activity's views from a layout into the activity's fields and later clears them.
 * bind looks up each view ID in source through Finder, casts it to the field's type and assigns it
 * into target. It returns a ViewUnbinder, which nulls those same thirteen fields when unbind is
 * called. The unbinder holds the activity until then, and it can be used only once.
 */
package com.galratra.android.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class MeetingChatActivity$$ViewBinder<T extends MeetingChatActivity>
    implements ViewBinder<T> {
  /**
   * Each view is found with findRequiredView, then castView converts it to the field's type. The
   * quoted field description goes into the exception if the ID is absent from source or the view
   * has a different type. In that case the fields bound before the failure stay set.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup and keeps target until unbind, so the caller must
    // keep the returned object to clear the fields later.
    ViewUnbinder<T> viewBinding = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.id_activity_roomchat_toolbar_button, "field 'toolbarRightButton'");
    target.toolbarRightButton = (ImageButton) finder.castView(view, R.id.id_activity_roomchat_toolbar_button, "field 'toolbarRightButton'");
    view = finder.findRequiredView(source, R.id.id_activity_roomchat_toolbar_text, "field 'singleText'");
    target.singleText = (TextView) finder.castView(view, R.id.id_activity_roomchat_toolbar_text, "field 'singleText'");
    view = finder.findRequiredView(source, R.id.id_activity_roomchat_toolbar_status, "field 'singleStatus'");
    target.singleStatus = (TextView) finder.castView(view, R.id.id_activity_roomchat_toolbar_status, "field 'singleStatus'");
    view = finder.findRequiredView(source, R.id.id_activity_roomchat_title_singlechat, "field 'singleLayout'");
    target.singleLayout = (LinearLayout) finder.castView(view, R.id.id_activity_roomchat_title_singlechat, "field 'singleLayout'");
    view = finder.findRequiredView(source, R.id.id_activity_roomchat_toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.id_activity_roomchat_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.id_roomchat_bottom_send_text, "field 'sendEditText'");
    target.sendEditText = (EditText) finder.castView(view, R.id.id_roomchat_bottom_send_text, "field 'sendEditText'");
    view = finder.findRequiredView(source, R.id.id_roomchat_bottom_button_send, "field 'sendButton'");
    target.sendButton = (ImageButton) finder.castView(view, R.id.id_roomchat_bottom_button_send, "field 'sendButton'");
    view = finder.findRequiredView(source, R.id.id_activity_roomchat_send_layout, "field 'sendLayout'");
    target.sendLayout = (LinearLayout) finder.castView(view, R.id.id_activity_roomchat_send_layout, "field 'sendLayout'");
    view = finder.findRequiredView(source, R.id.chatmeeting_layout, "field 'activityLayout'");
    target.activityLayout = (LinearLayout) finder.castView(view, R.id.chatmeeting_layout, "field 'activityLayout'");
    view = finder.findRequiredView(source, R.id.id_activity_roomchat_recyclerview, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.id_activity_roomchat_recyclerview, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.id_activity_roomchat_swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.id_activity_roomchat_swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.id_activity_roomchat_select_tv, "field 'selectButton'");
    target.selectButton = (Button) finder.castView(view, R.id.id_activity_roomchat_select_tv, "field 'selectButton'");
    view = finder.findRequiredView(source, R.id.id_activity_roomchat_select_layout, "field 'selectLayout'");
    target.selectLayout = (LinearLayout) finder.castView(view, R.id.id_activity_roomchat_select_layout, "field 'selectLayout'");
    return viewBinding;
  }

  /**
   * Protected so a subclass binder can return its own ViewUnbinder subclass, for example one whose
   * clearViews also nulls extra fields.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  protected static class ViewUnbinder<T extends MeetingChatActivity> implements Unbinder {
    /**
     * Non-null until the first unbind; null marks the bindings as already cleared.
     */
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind throws instead of clearing again, so each unbinder is single-use.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      // Dropping the reference means the unbinder no longer holds the activity, even if it
      // outlives it.
      target = null;
    }

    /**
     * Must null exactly the fields bind assigns; a field bound in bind but not listed here would
     * keep its view referenced after unbind.
     */
    protected void clearViews(T view) {
      view.toolbarRightButton = null;
      view.singleText = null;
      view.singleStatus = null;
      view.singleLayout = null;
      view.toolbar = null;
      view.sendEditText = null;
      view.sendButton = null;
      view.sendLayout = null;
      view.activityLayout = null;
      view.recyclerView = null;
      view.swipeRefreshLayout = null;
      view.selectButton = null;
      view.selectLayout = null;
    }
  }
}
