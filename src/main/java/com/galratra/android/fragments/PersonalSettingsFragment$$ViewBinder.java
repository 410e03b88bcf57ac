/*
 * Binds the views of the personal settings layout into a PersonalSettingsFragment's fields and
 * sends the clicks of sixteen views to its single onClick method. bind finds each view by id in
 * source, casts it to the field's type, and records in the unbinder every view that gets a click
 * listener. The returned FragmentUnbinder later removes those listeners and nulls the fragment's
 * view fields. It can run only once after bind, because a second unbind throws.
 */
package com.galratra.android.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;
import com.galratra.android.view.OldColorCircleView;

/**
 * The type parameter lets any subclass of the fragment reuse these bindings; the target fields
 * have no access modifier, so this class in the same package can assign them directly.
 */
public class PersonalSettingsFragment$$ViewBinder<T extends PersonalSettingsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any view is bound so that each clickable view can be recorded
    // in it as soon as it is found; createUnbinder is the hook a subclass can override.
    PersonalSettingsFragment$$ViewBinder.FragmentUnbinder<T> unbinder =
        createUnbinder(target);
    // findRequiredView fails with this description when the id is absent from source, and castView
    // fails when the view is not a TextView; either failure stops bind before any later field is
    // set.
    target.pmoreAccount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.pmore_account, "field 'pmoreAccount'"), R.id.pmore_account, "field 'pmoreAccount'");
    // One local is reused for every view that needs both a field and a listener, because the same
    // instance must reach the target field, the unbinder and setOnClickListener.
    View view;
    view = (View) finder.findRequiredView(source, R.id.pmore_mydevices, "field 'pmoreMydevices' and method 'onClick'");
    target.pmoreMydevices = (Button) finder.castView(view, R.id.pmore_mydevices, "field 'pmoreMydevices'");
    // Kept in the unbinder because the target field is nulled on unbind while the listener on this
    // same view still has to be removed.
    unbinder.myDevicesView = view;

    // Each listener forwards the clicked view to target.onClick, which tells the buttons apart by
    // id; DebouncingOnClickListener drops a click that follows another too quickly before doClick
    // runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is captured by the listener, so the view keeps the fragment reachable until
        // unbindViews removes this listener.
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.id_setting_about, "field 'pmoreAbout' and method 'onClick'");
    target.pmoreAbout = (Button) finder.castView(view, R.id.id_setting_about, "field 'pmoreAbout'");
    unbinder.aboutView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.pmoreName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.pmore_name, "field 'pmoreName'"), R.id.pmore_name, "field 'pmoreName'");
    // OldColorCircleView is the app's own view class; castView fails if the layout puts another
    // type at this id.
    target.pmoreIcon = (OldColorCircleView) finder.castView((View) finder.findRequiredView(source, R.id.pmore_icon, "field 'pmoreIcon'"), R.id.pmore_icon, "field 'pmoreIcon'");
    view = (View) finder.findRequiredView(source, R.id.id_setting_twitter, "field 'twitter' and method 'onClick'");
    target.twitter = (Button) finder.castView(view, R.id.id_setting_twitter, "field 'twitter'");
    unbinder.twitterView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.id_setting_comment, "field 'comment' and method 'onClick'");
    target.comment = (Button) finder.castView(view, R.id.id_setting_comment, "field 'comment'");
    unbinder.commentView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.id_setting_test_scket, "field 'testSocket' and method 'onClick'");
    target.testSocket = (Button) finder.castView(view, R.id.id_setting_test_scket, "field 'testSocket'");
    unbinder.testSocketView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.version = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.id_setting_version, "field 'version'"), R.id.id_setting_version, "field 'version'");
    target.ivHint = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.id_setting_new_version_hint, "field 'ivHint'"), R.id.id_setting_new_version_hint, "field 'ivHint'");
    target.tvHint = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.id_setting_new_version_text, "field 'tvHint'"), R.id.id_setting_new_version_text, "field 'tvHint'");
    target.newVersionArrow = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.id_setting_new_version_arrow, "field 'newVersionArrow'"), R.id.id_setting_new_version_arrow, "field 'newVersionArrow'");
    view = (View) finder.findRequiredView(source, R.id.id_setting_language, "field 'btnSelectLanguage' and method 'onClick'");
    // btnSelectLanguage is declared as a plain View, so no castView is needed and any view type at
    // this id is accepted.
    target.btnSelectLanguage = view;
    unbinder.languageView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Both containers are only cast to ViewGroup, so any layout class at these ids works.
    target.mOtherLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_other, "field 'mOtherLayout'"), R.id.layout_other, "field 'mOtherLayout'");
    target.mExternalLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_external, "field 'mExternalLayout'"), R.id.layout_external, "field 'mExternalLayout'");
    view = (View) finder.findRequiredView(source, R.id.id_setting_message, "field 'mMessage' and method 'onClick'");
    target.mMessage = (Button) finder.castView(view, R.id.id_setting_message, "field 'mMessage'");
    unbinder.messageView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // From here on the views get only a click handler and no fragment field, so the unbinder's
    // reference is the only way to detach their listeners later.
    view = (View) finder.findRequiredView(source, R.id.pmore_account_layout, "method 'onClick'");
    unbinder.accountLayoutView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.id_setting_feedback, "method 'onClick'");
    unbinder.feedbackView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.id_setting_livesupport, "method 'onClick'");
    unbinder.liveSupportView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.id_setting_helpcenter, "method 'onClick'");
    unbinder.helpCenterView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.id_setting_version_layout, "method 'onClick'");
    unbinder.versionLayoutView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_video, "method 'onClick'");
    unbinder.videoView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_audio, "method 'onClick'");
    unbinder.audioView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_switch_mode, "method 'onClick'");
    unbinder.switchModeView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_set_network, "method 'onClick'");
    unbinder.setNetworkView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The caller has to keep this object to release the bindings; nothing else holds it.
    return unbinder;
  }

  protected PersonalSettingsFragment$$ViewBinder.FragmentUnbinder<T> createUnbinder(T target) {
    return new PersonalSettingsFragment$$ViewBinder.FragmentUnbinder<T>(target);
  }

  /**
   * Holds the fragment and the sixteen clickable views between bind and unbind.
   */
  protected static class FragmentUnbinder<T extends PersonalSettingsFragment> implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as already released.
     */
    private T target;

    View myDevicesView;

    View aboutView;

    View twitterView;

    View commentView;

    View testSocketView;

    View languageView;

    View messageView;

    View accountLayoutView;

    View feedbackView;

    View liveSupportView;

    View helpCenterView;

    View versionLayoutView;

    View videoView;

    View audioView;

    View switchModeView;

    View setNetworkView;

    protected FragmentUnbinder(T target) {
      this.target = target;
    }

    /**
     * Declared final so subclasses can change only unbindViews; the null check turns a second call
     * into an IllegalStateException instead of a repeated cleanup.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      // Clearing target after cleanup both drops the reference to the fragment and arms the
      // double-unbind check above.
      target = null;
    }

    /**
     * Nulls the sixteen view fields bind set on the target and removes the listener from each of
     * the sixteen recorded views; it relies on bind having filled every recorded view, otherwise
     * setOnClickListener is called on null.
     */
    protected void unbindViews(T target) {
      target.pmoreAccount = null;
      myDevicesView.setOnClickListener(null);
      target.pmoreMydevices = null;
      aboutView.setOnClickListener(null);
      target.pmoreAbout = null;
      target.pmoreName = null;
      target.pmoreIcon = null;
      twitterView.setOnClickListener(null);
      target.twitter = null;
      commentView.setOnClickListener(null);
      target.comment = null;
      testSocketView.setOnClickListener(null);
      target.testSocket = null;
      target.version = null;
      target.ivHint = null;
      target.tvHint = null;
      target.newVersionArrow = null;
      languageView.setOnClickListener(null);
      target.btnSelectLanguage = null;
      target.mOtherLayout = null;
      target.mExternalLayout = null;
      messageView.setOnClickListener(null);
      target.mMessage = null;
      accountLayoutView.setOnClickListener(null);
      feedbackView.setOnClickListener(null);
      liveSupportView.setOnClickListener(null);
      helpCenterView.setOnClickListener(null);
      versionLayoutView.setOnClickListener(null);
      videoView.setOnClickListener(null);
      audioView.setOnClickListener(null);
      switchModeView.setOnClickListener(null);
      setNetworkView.setOnClickListener(null);
    }
  }
}
