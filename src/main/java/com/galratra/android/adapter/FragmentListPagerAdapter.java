/*
 * Pages through a caller-supplied fragment list, keeping each page's fragment in cachedFragments
 * while it is added and null after destroyItem. instantiateItem and destroyItem queue their add
 * and remove on one transaction opened on demand, which finishUpdate commits and executes at once.
 * setPrimaryItem moves menu visibility and the user-visible hint to the current page.
 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged makes ViewPager rebuild all
 * pages. saveState stores added fragments under keys made of f plus the index, while restoreState
 * reads nothing back.
 */
package com.galratra.android.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.galratra.android.utils.LogUtil;

import java.util.ArrayList;

/**
 * PagerAdapter that pages through a fixed list of fragments and caches
 * the ones already added to the container.
 */
public class FragmentListPagerAdapter extends PagerAdapter {
    private static final String TAG = "MyStateAdapter";
    private final FragmentManager fragmentManager;
    private ArrayList<? extends Fragment> fragments;
    /**
     * Shared by instantiateItem and destroyItem within one update, and cleared after the commit.
     */
    private FragmentTransaction fragmentTransaction = null;
    /**
     * Indexed by page position; a slot holds the fragment while it is added and null otherwise.
     */
    private ArrayList<Fragment> cachedFragments = new ArrayList<Fragment>();
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    private Fragment currentFragment = null;

    public FragmentListPagerAdapter(FragmentManager fm, ArrayList<? extends Fragment> fragments) {
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtil.logDebug(TAG, "MyStateAdapter instantiateItem");
        Fragment result;
        // A page that is already added is returned as is, with no transaction.
        if (cachedFragments.size() > position) {
            result = cachedFragments.get(position);
            if (result != null) {
                return result;
            }
        }

        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }

        // The same fragment instance from the list is added each time, not a new copy.
        result = getFragment(position);

        LogUtil.logVerbose(TAG, "Adding item #" + position + ": f=" + result);
        // Pads the list with nulls so set works; e.g. size 1 and position 3 adds three nulls.
        while (cachedFragments.size() <= position) {
            cachedFragments.add(null);
        }
        // New pages start hidden until setPrimaryItem marks one as current.
        result.setMenuVisibility(false);
        result.setUserVisibleHint(false);

        cachedFragments.set(position, result);
        fragmentTransaction.add(container.getId(), result);
        return result;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtil.logDebug(TAG, "MyStateAdapter destroyItem");

        Fragment fragment = (Fragment) object;
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }
        LogUtil.logVerbose(TAG, "Removing item #" + position + ": f=" + object
                + " v=" + ((Fragment) object).getView());
        // Clearing the slot makes the next instantiateItem for this page add the fragment again.
        cachedFragments.set(position, null);
        fragmentTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            if (fragmentTransaction != null) {
                // commitAllowingStateLoss lets the commit run after state has been saved, and
                // executing pending transactions right away gives the fragments their views before
                // ViewPager calls isViewFromObject; any exception is printed and swallowed.
                fragmentTransaction.commitAllowingStateLoss();
                fragmentTransaction = null;
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches on the fragment's root view, which exists only after the transaction has run.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        LogUtil.logDebug(TAG, "MyStateAdapter saveState");
        Bundle state = null;
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }

        for (int i = 0; i < cachedFragments.size(); i++) {
            Fragment f = cachedFragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                // For example, page 2 is stored under f2.
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        LogUtil.logDebug(TAG, "MyStateAdapter restoreState");
    }
}
