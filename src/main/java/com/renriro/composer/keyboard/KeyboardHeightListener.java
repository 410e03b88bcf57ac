package com.renriro.composer.keyboard;

/**
 * Called with the keyboard's visibility and the measured height in pixels.
 */
interface KeyboardHeightListener {
    void onKeyboardVisibilityChanged(boolean visible, int keyboardHeight);
}
