/*
 * Wires the views of IMChatActivity's chat layout into its fields, then clears them again. bind
 * looks up each required view by resource id on the given source, casts it and stores it in the
 * matching target field. It then returns an unbinder made by createUnbinder. That unbinder keeps
 * the target and, on its single allowed unbind, nulls every field that bind filled.
 */
package com.galratra.android.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

/**
 * Bound to IMChatActivity and its subclasses through T, so the assignments below compile against
 * the activity's package-visible view fields.
 */
public class IMChatActivity$$ViewBinder<T extends IMChatActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, but it reaches the caller only if every lookup
    // below succeeds.
    ViewBinderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent from source, and castView fails when the view
    // is not the field's type; the quoted string names the field in that error. The lookups run in
    // this fixed order, so the first missing view stops binding with the earlier fields already
    // set.
    view = finder.findRequiredView(source, R.id.id_activity_imchat_toolbar_button, "field 'toolbarButton'");
    target.toolbarButton = finder.castView(view, R.id.id_activity_imchat_toolbar_button, "field 'toolbarButton'");
    view = finder.findRequiredView(source, R.id.id_activity_imchat_toolbar, "field 'idActivityImchatToolbar'");
    target.idActivityImchatToolbar = finder.castView(view, R.id.id_activity_imchat_toolbar, "field 'idActivityImchatToolbar'");
    view = finder.findRequiredView(source, R.id.id_activity_imchat_meeting, "field 'meetingInvite'");
    target.meetingInvite = finder.castView(view, R.id.id_activity_imchat_meeting, "field 'meetingInvite'");
    view = finder.findRequiredView(source, R.id.id_imchat_bottom_send_text, "field 'imchatBottomSendText'");
    target.imchatBottomSendText = finder.castView(view, R.id.id_imchat_bottom_send_text, "field 'imchatBottomSendText'");
    view = finder.findRequiredView(source, R.id.id_imchat_bottom_button_send, "field 'imchatBottomButtonSend'");
    target.imchatBottomButtonSend = finder.castView(view, R.id.id_imchat_bottom_button_send, "field 'imchatBottomButtonSend'");
    view = finder.findRequiredView(source, R.id.id_activity_imchat_send_layout, "field 'idActivityImchatSendLayout'");
    target.idActivityImchatSendLayout = finder.castView(view, R.id.id_activity_imchat_send_layout, "field 'idActivityImchatSendLayout'");
    view = finder.findRequiredView(source, R.id.id_imchat_content_layout, "field 'contentLayout'");
    target.contentLayout = finder.castView(view, R.id.id_imchat_content_layout, "field 'contentLayout'");
    view = finder.findRequiredView(source, R.id.id_activity_imchat_recyclerview, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.id_activity_imchat_recyclerview, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.id_activity_imchat_toolbar_text, "field 'imchatToolbarText'");
    target.imchatToolbarText = finder.castView(view, R.id.id_activity_imchat_toolbar_text, "field 'imchatToolbarText'");
    view = finder.findRequiredView(source, R.id.id_activity_imchat_swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.id_activity_imchat_swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.id_activity_imchat_toolbar_status, "field 'toolbarStatus'");
    target.toolbarStatus = finder.castView(view, R.id.id_activity_imchat_toolbar_status, "field 'toolbarStatus'");
    view = finder.findRequiredView(source, R.id.id_activity_imchat_title_singlechat, "field 'layoutSingleChatTitle'");
    target.layoutSingleChatTitle = finder.castView(view, R.id.id_activity_imchat_title_singlechat, "field 'layoutSingleChatTitle'");
    view = finder.findRequiredView(source, R.id.id_activity_imchat_title_groupchat, "field 'layoutGroupChatTitle'");
    target.layoutGroupChatTitle = finder.castView(view, R.id.id_activity_imchat_title_groupchat, "field 'layoutGroupChatTitle'");
    view = finder.findRequiredView(source, R.id.id_activity_imchat_groupchat_text, "field 'groupChatTitleText'");
    target.groupChatTitleText = finder.castView(view, R.id.id_activity_imchat_groupchat_text, "field 'groupChatTitleText'");
    view = finder.findRequiredView(source, R.id.id_activity_imchat_groupchat_membercount, "field 'groupChatTitleMemberCount'");
    target.groupChatTitleMemberCount = finder.castView(view, R.id.id_activity_imchat_groupchat_membercount, "field 'groupChatTitleMemberCount'");
    view = finder.findRequiredView(source, R.id.id_activity_imchat_headerlayout, "field 'headerlayout'");
    target.headerlayout = finder.castView(view, R.id.id_activity_imchat_headerlayout, "field 'headerlayout'");
    view = finder.findRequiredView(source, R.id.id_imchat_button_new, "field 'imchatNewMessage'");
    target.imchatNewMessage = finder.castView(view, R.id.id_imchat_button_new, "field 'imchatNewMessage'");
    return unbinder;
  }
  
  /**
   * A subclass binder can override this protected factory to return its own ViewBinderUnbinder,
   * for example one whose clearBindings also nulls extra fields.
   */
  protected ViewBinderUnbinder<T> createUnbinder(T target) {
    return new ViewBinderUnbinder<>(target);
  }

  /**
   * Holds the bound activity until unbind; a null target marks bindings as already cleared.
   */
  protected static class ViewBinderUnbinder<T extends IMChatActivity> implements Unbinder {
    private T target;

    protected ViewBinderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws instead of doing nothing, because the first call set target to
      // null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearBindings(target);
      // Dropping the reference after clearing lets the activity be collected even if the unbinder
      // outlives it.
      target = null;
    }

    /**
     * Must null the same fields that bind assigns; a field bound above but missing here would keep
     * its view after unbind.
     */
    protected void clearBindings(T target) {
      target.toolbarButton = null;
      target.idActivityImchatToolbar = null;
      target.meetingInvite = null;
      target.imchatBottomSendText = null;
      target.imchatBottomButtonSend = null;
      target.idActivityImchatSendLayout = null;
      target.contentLayout = null;
      target.recyclerView = null;
      target.imchatToolbarText = null;
      target.swipeRefreshLayout = null;
      target.toolbarStatus = null;
      target.layoutSingleChatTitle = null;
      target.layoutGroupChatTitle = null;
      target.groupChatTitleText = null;
      target.groupChatTitleMemberCount = null;
      target.headerlayout = null;
      target.imchatNewMessage = null;
    }
  }
}
