/*
 * Finds the fragment currently on top by scanning the manager's fragment list from newest to
 * oldest.
 */
package com.galratra.android.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Fragment manager helpers.
 */
public class FragmentUtils {

    /**
     * The last added fragment that is still added and visible, or null.
     */
    public static Fragment getTopFragment(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        // Walks backwards so that later-added fragments win; null slots and hidden or detached
        // fragments are skipped.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
