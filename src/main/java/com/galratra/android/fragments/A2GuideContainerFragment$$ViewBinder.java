/*
 * Binds the ten view fields of A2GuideContainerFragment and clears them again. bind finds each
 * required view by id in source, casts it to the field's type and assigns it directly, which is
 * why those fields are package-private in the fragment. The returned unbinder keeps the target and
 * nulls the same fields when unbind is called.
 */
package com.galratra.android.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class A2GuideContainerFragment$$ViewBinder<T extends A2GuideContainerFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // Created first so it holds the target whose fields are filled below.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string names the field in Finder's error when the view is absent or has the
    // wrong type.
    view = finder.findRequiredView(source, R.id.a2guide_backto_phone, "field 'a2guideBackToPhone'");
    target.a2guideBackToPhone = (TextView) finder.castView(view, R.id.a2guide_backto_phone, "field 'a2guideBackToPhone'");
    view = finder.findRequiredView(source, R.id.a2guide_ip, "field 'a2guideIp'");
    target.a2guideIp = (TextView) finder.castView(view, R.id.a2guide_ip, "field 'a2guideIp'");
    view = finder.findRequiredView(source, R.id.a2guide_name, "field 'a2guideName'");
    target.a2guideName = (TextView) finder.castView(view, R.id.a2guide_name, "field 'a2guideName'");
    view = finder.findRequiredView(source, R.id.a2guide_dot_layout, "field 'dotLayout'");
    target.dotLayout = (LinearLayout) finder.castView(view, R.id.a2guide_dot_layout, "field 'dotLayout'");
    view = finder.findRequiredView(source, R.id.a2guide_image_layout, "field 'imageLayout'");
    target.imageLayout = (ViewGroup) finder.castView(view, R.id.a2guide_image_layout, "field 'imageLayout'");
    view = finder.findRequiredView(source, R.id.meetingdefault_bottom_volume, "field 'a2VolumnLayout'");
    target.a2VolumnLayout = (RelativeLayout) finder.castView(view, R.id.meetingdefault_bottom_volume, "field 'a2VolumnLayout'");
    view = finder.findRequiredView(source, R.id.meetingdefault_a2volume_seekbar, "field 'a2VolumeSeekBar'");
    target.a2VolumeSeekBar = (SeekBar) finder.castView(view, R.id.meetingdefault_a2volume_seekbar, "field 'a2VolumeSeekBar'");
    view = finder.findRequiredView(source, R.id.meetingdefault_a2volume_dec, "field 'a2VolumeDec'");
    target.a2VolumeDec = (ImageView) finder.castView(view, R.id.meetingdefault_a2volume_dec, "field 'a2VolumeDec'");
    view = finder.findRequiredView(source, R.id.meetingdefault_a2volume_inc, "field 'a2VolumeInc'");
    target.a2VolumeInc = (ImageView) finder.castView(view, R.id.meetingdefault_a2volume_inc, "field 'a2VolumeInc'");
    view = finder.findRequiredView(source, R.id.a2guide_ip_pre, "field 'a2IpIndicate'");
    target.a2IpIndicate = (TextView) finder.castView(view, R.id.a2guide_ip_pre, "field 'a2IpIndicate'");
    return unbinder;
  }

  /**
   * Protected so that a binder for a subclass can return an unbinder that clears extra fields.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  /**
   * Holds the target until unbind. clearFields lists the same fields that bind assigns, so a field
   * added to one must be added to the other.
   */
  protected static class ViewUnbinder<T extends A2GuideContainerFragment> implements Unbinder {
    private T target;
    protected ViewUnbinder(T target) { this.target = target; }

    /**
     * A second call throws, since the target is dropped after the first.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    /**
     * Nulling these leaves the fragment holding no views after unbinding.
     */
    protected void clearFields(T target) {
      target.a2guideBackToPhone = null;
      target.a2guideIp = null;
      target.a2guideName = null;
      target.dotLayout = null;
      target.imageLayout = null;
      target.a2VolumnLayout = null;
      target.a2VolumeSeekBar = null;
      target.a2VolumeDec = null;
      target.a2VolumeInc = null;
      target.a2IpIndicate = null;
    }
  }
}
