/*
 * Callback reporting a visibility change as one boolean, true when visible.
 */
package com.renriro.composer.callbacks;

public interface VisibilityListener {
    void onVisibilityChanged(boolean visible);
}
