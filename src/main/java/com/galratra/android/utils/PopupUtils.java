/*
 * Shows full-screen popup windows at the bottom of an anchor view's window, and estimates a list's
 * height from its adapter. Both show methods build the same MATCH_PARENT window that resizes for
 * the soft keyboard and use the caller's focus flag. They differ only in whether the app's popup
 * animation style is set.
 */
package com.galratra.android.utils;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galratra.android.R;

public class PopupUtils {

    public static PopupWindow showPopupWindow(View atView, View contentView, boolean focusable) {
        // The constructor's focusable argument is overridden just below by setFocusable, so the
        // caller's flag decides focus.
        PopupWindow popup = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popup.setTouchable(true);
        popup.setFocusable(focusable);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popup.setAnimationStyle(R.style.PopupWindowAnimation);
        popup.showAtLocation(atView, Gravity.BOTTOM, 0, 0);
        // update() is skipped only on API level N; every other level refreshes the window after it
        // is shown.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popup.update();
        }
        return popup;
    }

    /**
     * Shows the popup without animation and without focus.
     */
    public static PopupWindow showPopupWindowDefault(View atView, View contentView) {

        return showPopupWindowNoAnimation(atView, contentView, false);
    }

    public static PopupWindow showPopupWindowNoAnimation(View atView, View contentView, boolean focusable) {
        PopupWindow popup = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popup.setTouchable(true);

        popup.setFocusable(focusable);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        popup.showAtLocation(atView, Gravity.BOTTOM, 0, 0);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popup.update();
        }
        return popup;
    }


    public static int measureListViewHeight(ListView listView, int column) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null || listAdapter.getCount() == 0) {
            return 0;
        }

        int totalHeight = 0;
        // Only the first min(count, column) items are measured, while the divider term below uses
        // the full item count. E.g. 5 items, column 3, items 40 px tall and dividers 2 px give
        // 3*40 + 4*2 = 128.
        int startIndexLimit = listAdapter.getCount() > column ? column : listAdapter.getCount();
        for (int i = 0; i < startIndexLimit; i++) {
            // Passing null builds a fresh view for each item; measure(0, 0) passes UNSPECIFIED
            // specs, so each item reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            // calculate the child item view width and height
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // add the height occupied by the dividers between all items
        totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);

        return totalHeight;
    }
}
