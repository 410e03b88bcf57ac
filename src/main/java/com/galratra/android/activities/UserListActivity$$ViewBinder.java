/*
 * Binds the user-list activity's views and click handlers and returns an object that undoes the
 * binding. bind looks up each required view by id in source, stores it in the matching field on
 * the target and, for the clickable ones, attaches a debounced listener that forwards to the
 * target's single onClick. The returned UserListUnbinder keeps the six click-bound views so that
 * unbind can detach their listeners and then null every bound field.
 */
package com.galratra.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

/**
 * T is bounded by UserListActivity so the binder can assign that class's package-private view
 * fields directly.
 */
public class UserListActivity$$ViewBinder<T extends UserListActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so each click-bound view can be recorded on it
    // right after its listener is attached.
    UserListUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with an error built from the quoted description if the id is not in
    // source, so a layout missing any of these ids stops binding at that step.
    view = finder.findRequiredView(source, R.id.userfragment_back, "field 'userlistBack' and method 'onClick'");
    // castView casts the found view to the field's declared type (ImageButton here) and reports
    // the quoted field name if the cast fails.
    target.userlistBack = finder.castView(view, R.id.userfragment_back, "field 'userlistBack'");
    unbinder.backView = view;
    // Every clickable view forwards to the same target.onClick, which tells the views apart by
    // their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.userlist_request_main_text, "field 'requestMainText' and method 'onClick'");
    target.requestMainText = finder.castView(view, R.id.userlist_request_main_text, "field 'requestMainText'");
    unbinder.requestMainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.userlist_invite_friend, "field 'inviteFriend' and method 'onClick'");
    target.inviteFriend = finder.castView(view, R.id.userlist_invite_friend, "field 'inviteFriend'");
    unbinder.inviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views bound only to a field get no listener and are not stored on the unbinder, since there
    // is nothing to detach from them.
    view = finder.findRequiredView(source, R.id.userlist_title, "field 'userlistTitle'");
    target.userlistTitle = finder.castView(view, R.id.userlist_title, "field 'userlistTitle'");
    view = finder.findRequiredView(source, R.id.userlist_bottom_mute, "field 'userlistMute' and method 'onClick'");
    target.userlistMute = finder.castView(view, R.id.userlist_bottom_mute, "field 'userlistMute'");
    unbinder.muteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.userlist_bottom_unmute, "field 'userlistUnmute' and method 'onClick'");
    target.userlistUnmute = finder.castView(view, R.id.userlist_bottom_unmute, "field 'userlistUnmute'");
    unbinder.unmuteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.userlist_bottom, "field 'userlistBottom'");
    target.userlistBottom = finder.castView(view, R.id.userlist_bottom, "field 'userlistBottom'");
    view = finder.findRequiredView(source, R.id.userfragment_userlist, "field 'userlist'");
    target.userlist = finder.castView(view, R.id.userfragment_userlist, "field 'userlist'");
    view = finder.findRequiredView(source, R.id.userlist_layout, "field 'layout'");
    target.layout = finder.castView(view, R.id.userlist_layout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.userfragment_title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.userfragment_title_text, "field 'titleText'");
    // The chat view has no field on the activity; it is looked up only to attach the shared click
    // handler, and the unbinder keeps it so that handler can be removed later.
    view = finder.findRequiredView(source, R.id.userlist_bottom_chat_tv, "method 'onClick'");
    unbinder.chatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected hook, so a subclass can return its own UserListUnbinder whose releaseViews does
   * extra cleanup.
   */
  protected UserListUnbinder<T> createUnbinder(T target) {
    return new UserListUnbinder<T>(target);
  }

  /**
   * Holds the target plus every view that received a listener; the view references are needed
   * because the target has no field for the chat view.
   */
  protected static class UserListUnbinder<T extends UserListActivity> implements Unbinder {
    /**
     * Doubles as the bound flag: it is cleared after the first unbind.
     */
    private T target;

    View backView;

    View requestMainView;

    View inviteView;

    View muteView;

    View unmuteView;

    View chatView;

    protected UserListUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds target null and throws instead of touching the views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Release runs before the target is cleared because releaseViews writes to the target's
      // fields.
      releaseViews(target);
      target = null;
    }

    /**
     * Assumes bind finished, so all six stored views are non-null; listeners are removed so the
     * views stop calling into the activity.
     */
    protected void releaseViews(T target) {
      backView.setOnClickListener(null);
      target.userlistBack = null;
      requestMainView.setOnClickListener(null);
      target.requestMainText = null;
      inviteView.setOnClickListener(null);
      target.inviteFriend = null;
      target.userlistTitle = null;
      muteView.setOnClickListener(null);
      target.userlistMute = null;
      unmuteView.setOnClickListener(null);
      target.userlistUnmute = null;
      target.userlistBottom = null;
      target.userlist = null;
      target.layout = null;
      target.titleText = null;
      chatView.setOnClickListener(null);
    }
  }
}
