/*
 * Butter Knife binder for PersonalBaseContactFragment: bind looks up seven required views by id in
 * the inflated source, casts each one and stores it in the fragment's package-visible fields. It
 * returns an unbinder that holds the fragment and sets the same seven fields back to null.
 */
package com.galratra.android.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.galratra.android.R;

// Generated code from Butter Knife. Do not modify!
public class PersonalBaseContactFragment$$ViewBinder<T extends PersonalBaseContactFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fails with an error naming the field text given here when the id is missing
    // from the layout, and castView fails the same way when the view has a different type.
    target.mRefreshSrl = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.srl_refresh, "field 'mRefreshSrl'"), R.id.srl_refresh, "field 'mRefreshSrl'");
    target.mListRv = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.rv_list, "field 'mListRv'"), R.id.rv_list, "field 'mListRv'");
    target.mBarQsbv = (QuickSideBarView) finder.castView((View) finder.findRequiredView(source, R.id.qsbv_bar, "field 'mBarQsbv'"), R.id.qsbv_bar, "field 'mBarQsbv'");
    target.mTipQsbtv = (QuickSideBarTipsView) finder.castView((View) finder.findRequiredView(source, R.id.qsbtv_tip, "field 'mTipQsbtv'"), R.id.qsbtv_tip, "field 'mTipQsbtv'");
    target.noitemLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.id_contacts_noitem_layout, "field 'noitemLayout'"), R.id.id_contacts_noitem_layout, "field 'noitemLayout'");
    target.mNoContactsTipTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_nocontacts_text, "field 'mNoContactsTipTv'"), R.id.tv_nocontacts_text, "field 'mNoContactsTipTv'");
    target.progressBar = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.id_contacts_loading, "field 'progressBar'"), R.id.id_contacts_loading, "field 'progressBar'");
    return unbinder;
  }

  /**
   * Protected hook so a subclass binder can return its own unbinder that clears extra fields.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  /**
   * Keeps the target only until unbind runs; the null target is what marks the bindings as
   * cleared.
   */
  protected static class ViewUnbinder<T extends PersonalBaseContactFragment> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    /**
     * Unbinding works only once: a second call finds target null and throws.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    /**
     * Must list exactly the fields assigned in bind, or stale views stay referenced after
     * unbinding.
     */
    protected void clearFields(T target) {
      target.mRefreshSrl = null;
      target.mListRv = null;
      target.mBarQsbv = null;
      target.mTipQsbtv = null;
      target.noitemLayout = null;
      target.mNoContactsTipTv = null;
      target.progressBar = null;
    }
  }
}
