// Stand-in for QuickSideBar (com.bigkoo:quicksidebar 1.0.x), not on Maven Central.
package com.bigkoo.quicksidebar.listener;

public interface OnQuickSideBarTouchListener {
    void onLetterChanged(String letter, int position, float y);

    void onLetterTouching(boolean touching);
}
