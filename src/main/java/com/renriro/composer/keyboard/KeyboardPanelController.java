/*
 * Switches between the soft keyboard and a panel view placed behind it, giving the panel the
 * keyboard's height. The panel's layout height alone records its state: 0 is hidden, anything else
 * is shown. On keyboard changes reported by SoftKeyboardMonitor, the panel collapses when the
 * keyboard appears. The window uses ADJUST_PAN while the panel is up and ADJUST_RESIZE otherwise.
 * release() detaches the monitor's layout listener.
 */
package com.renriro.composer.keyboard;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class KeyboardPanelController implements KeyboardHeightListener {

    private final OrientationProvider orientationProvider;
    private final SoftKeyboardMonitor keyboardMonitor;
    private final Window window;
    private final View behindKeyboardView;
    private final View editText;

    public KeyboardPanelController(Activity activity, OrientationProvider orientationProvider, View editText, View behindKeyboardView) {
        this(new SoftKeyboardMonitor(activity, orientationProvider), orientationProvider, activity.getWindow(), editText, behindKeyboardView);
    }

    KeyboardPanelController(SoftKeyboardMonitor keyboardMonitor, OrientationProvider orientationProvider, Window window, View editText, View behindKeyboardView) {
        // Both views are checked before any field is set or the window's input mode is changed.
        if (behindKeyboardView == null) {
            throw new IllegalArgumentException("behindKeyboardView can not be null!");
        }

        if (editText == null) {
            throw new IllegalArgumentException("editText can not be null!");
        }

        this.editText = editText;
        this.behindKeyboardView = behindKeyboardView;
        this.window = window;

        // Keeps the keyboard hidden when the window opens and makes the window resize its content
        // for the keyboard.
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.orientationProvider = orientationProvider;
        this.keyboardMonitor = keyboardMonitor;
        // From here on, every visibility or orientation change the monitor detects reaches
        // onKeyboardVisibilityChanged.
        this.keyboardMonitor.setKeyboardListener(this);
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible, int keyboardHeight) {
        if (visible) {
            // keyboard shown
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // When the keyboard appears over a shown panel, the panel collapses to height 0 so the
            // two never take space at once.
            if (isBehindViewShown()) {
                behindKeyboardView.getLayoutParams().height = 0;
                behindKeyboardView.requestLayout();
            }
        } else {
            // keyboard hidden
            if (isBehindViewShown()) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    private boolean isBehindViewShown() {
        return behindKeyboardView.getLayoutParams().height != 0;
    }

    public void showBehindView() {
        int orientation = orientationProvider.getOrientation();
        // With the keyboard up, the panel is sized to the stored height for this orientation, the
        // window switches to pan, and then the keyboard is hidden. The panel stays open when the
        // hide callback arrives, because that branch only changes the input mode.
        if (keyboardMonitor.isKeyboardShown()) {
            behindKeyboardView.getLayoutParams().height = keyboardMonitor.getKeyboardHeight(orientation);
            behindKeyboardView.requestLayout();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            if (keyboardMonitor.isKeyboardShown()) {
                keyboardMonitor.hideKeyboard(editText);
            }
        } else if (!isBehindViewShown()) {
            behindKeyboardView.getLayoutParams().height = keyboardMonitor.getKeyboardHeight(orientation);
            behindKeyboardView.requestLayout();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Returns true only when an open panel was collapsed, so callers can tell whether the call did
     * anything.
     */
    public boolean hideBehindView() {
        if (isBehindViewShown()) {
            behindKeyboardView.getLayoutParams().height = 0;
            behindKeyboardView.requestLayout();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            return true;
        }

        return false;
    }

    public void release(){
        keyboardMonitor.unregisterLayoutListener();
    }
}
