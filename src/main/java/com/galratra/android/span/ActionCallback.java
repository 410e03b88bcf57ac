/*
 * A callback for an action that takes no arguments and returns nothing.
 */
package com.galratra.android.span;

public interface ActionCallback {
    void onAction();
}
