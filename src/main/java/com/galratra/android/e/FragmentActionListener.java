/*
 * Callbacks a host supplies for page clicks, back-to-phone clicks and the multi-view check.
 */
package com.galratra.android.e;

public interface FragmentActionListener {

    void onPageClicked();

    void onBackToPhoneClicked();

    boolean isMultiView();
}
