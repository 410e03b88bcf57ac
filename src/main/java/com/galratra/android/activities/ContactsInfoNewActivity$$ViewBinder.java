/*
 * Connects the contact details activity's layout to its fields and click handling. bind looks up
 * each required view id in source through Finder, casts it, and writes it into the matching target
 * field. It then attaches a DebouncingOnClickListener to seven views, each forwarding to
 * target.onClick. Those seven views are kept in a ViewUnbinder, which bind returns; calling unbind
 * on it once nulls the target's fields and removes the listeners.
 */
package com.galratra.android.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;
import com.galratra.android.view.OldColorCircleView;

public class ContactsInfoNewActivity$$ViewBinder<T extends ContactsInfoNewActivity> implements ViewBinder<T> {

  /**
   * findRequiredView fails with an error that quotes the description string when an id is absent
   * from source, so every view listed here must exist in the activity's layout.
   */
  @Override
  public Unbinder bind(final Finder finder,final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    target.mNameTv = (TextView) finder.castView(finder.findRequiredView(source, R.id.tv_name, "field 'mNameTv'"), R.id.tv_name, "field 'mNameTv'");
    target.mNameCcv = (OldColorCircleView) finder.castView(finder.findRequiredView(source, R.id.ccv_icon, "field 'mNameCcv'"), R.id.ccv_icon, "field 'mNameCcv'");
    target.mShieldIv = (ImageView) finder.castView(finder.findRequiredView(source, R.id.iv_shield, "field 'mShieldIv'"), R.id.iv_shield, "field 'mShieldIv'");
    target.mStateIv = (ImageView) finder.castView(finder.findRequiredView(source, R.id.iv_status, "field 'mStateIv'"), R.id.iv_status, "field 'mStateIv'");
    target.mStateTv = (TextView) finder.castView(finder.findRequiredView(source, R.id.tv_status, "field 'mStateTv'"), R.id.tv_status, "field 'mStateTv'");
    target.mRegisterTv = (ImageView) finder.castView(finder.findRequiredView(source, R.id.iv_register, "field 'mRegisterTv'"), R.id.iv_register, "field 'mRegisterTv'");
    target.mEmailTv = (TextView) finder.castView(finder.findRequiredView(source, R.id.tv_email, "field 'mEmailTv'"), R.id.tv_email, "field 'mEmailTv'");
    // tv_invite is both a field and a click target, so one lookup serves both, and the description
    // names both uses.
    view = finder.findRequiredView(source, R.id.tv_invite, "field 'mInviteTv' and method 'onClick'");
    target.mInviteTv = (TextView) finder.castView(view, R.id.tv_invite, "field 'mInviteTv'");
    // The view is kept on the unbinder because unbindViews must clear its listener after the
    // target field has been nulled.
    unbinder.inviteView = view;
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All seven listeners call the same target.onClick, which tells the buttons apart by view
        // id; the debouncing base class stops a rapid double tap from reaching it twice.
        target.onClick(v);
      }
    });
    target.mStatusLayout = (ViewGroup) finder.castView(finder.findRequiredView(source, R.id.layout_status, "field 'mStatusLayout'"), R.id.layout_status, "field 'mStatusLayout'");
    // btn_back, btn_edit and the four action views have no field on the target, so the unbinder's
    // fields are the only references kept to them.
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    unbinder.backView = view;
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_edit, "method 'onClick'");
    unbinder.editView = view;
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_message, "method 'onClick'");
    unbinder.messageView = view;
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_video_call, "method 'onClick'");
    unbinder.videoCallView = view;
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_voice_call, "method 'onClick'");
    unbinder.voiceCallView = view;
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_share_screen_call, "method 'onClick'");
    unbinder.shareScreenView = view;
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    return unbinder;
  }

  /**
   * Overridable hook, so a binder subclass can return a ViewUnbinder subclass whose unbindViews
   * clears more views.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  /**
   * Holds the target until unbind so the bound fields can be cleared later; a null target marks
   * bindings that are already cleared.
   */
  protected static class ViewUnbinder<T extends ContactsInfoNewActivity> implements Unbinder {
    private T target;

    View inviteView;
    View backView;
    View editView;
    View messageView;
    View videoCallView;
    View voiceCallView;
    View shareScreenView;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds target null and throws instead of clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      target = null;
    }

    /**
     * Fields are nulled on the target, while listeners are removed through the views saved during
     * bind, since most clickable views have no target field.
     */
    protected void unbindViews(T target) {
      target.mNameTv = null;
      target.mNameCcv = null;
      target.mShieldIv = null;
      target.mStateIv = null;
      target.mStateTv = null;
      target.mRegisterTv = null;
      target.mEmailTv = null;
      inviteView.setOnClickListener(null);
      target.mInviteTv = null;
      target.mStatusLayout = null;
      backView.setOnClickListener(null);
      editView.setOnClickListener(null);
      messageView.setOnClickListener(null);
      videoCallView.setOnClickListener(null);
      voiceCallView.setOnClickListener(null);
      shareScreenView.setOnClickListener(null);
    }
  }
}
