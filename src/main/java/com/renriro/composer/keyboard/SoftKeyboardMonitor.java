/*
 * Detects the soft keyboard on every global layout by comparing the root view height with the
 * visible display frame. A change in shown state or orientation goes first to its own handler,
 * which saves the portrait height in the "keyboard" preferences, and then to the registered
 * listener. getKeyboardHeight() returns that saved portrait height or a resource default, and a
 * fixed dimension for landscape. unregisterLayoutListener() removes the listener added in the
 * constructor.
 */
package com.renriro.composer.keyboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.renriro.composer.R;

class SoftKeyboardMonitor implements ViewTreeObserver.OnGlobalLayoutListener, KeyboardHeightListener {
    private final Window window;
    private final WindowManager windowManager;
    private final InputMethodManager inputMethodManager;
    private final SharedPreferences sharedPreferences;
    private final OrientationProvider orientationProvider;
    /**
     * Holds the last reported state. keyboardShown starts false and lastOrientation starts at 0,
     * which differs from ORIENTATION_PORTRAIT (1) and ORIENTATION_LANDSCAPE (2), so the first
     * layout in either orientation always reports.
     */
    boolean keyboardShown;
    int lastOrientation;
    private KeyboardHeightListener keyboardListener;

    SoftKeyboardMonitor(Activity activity, OrientationProvider orientationProvider){
        this(activity.getWindow(), (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE), (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE), activity.getSharedPreferences("keyboard", Context.MODE_PRIVATE), orientationProvider);
    }

    SoftKeyboardMonitor(Window window, WindowManager windowManager, InputMethodManager inputMethodManager, SharedPreferences sharedPreferences, OrientationProvider orientationProvider){
        this.window = window;
        this.windowManager = windowManager;
        this.inputMethodManager = inputMethodManager;
        this.sharedPreferences = sharedPreferences;
        this.orientationProvider = orientationProvider;

        // Attached at construction, so layout passes can arrive before setKeyboardListener is
        // called; those only update internal state and preferences.
        this.window.getDecorView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    void hideKeyboard(View view) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    int getKeyboardHeight(int orientation) {
        int keyboardHeight;
        Resources resources = window.getContext().getResources();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int defaultHeight = resources.getDimensionPixelSize(R.dimen.intercom_composer_keyboard_portrait_height);
            // The portrait height saved from the last shown keyboard wins over the resource
            // default; landscape never uses a stored value.
            keyboardHeight = sharedPreferences.getInt("keyboard_height_portrait", defaultHeight);
        } else {
            keyboardHeight = resources.getDimensionPixelSize(R.dimen.intercom_composer_keyboard_landscape_height);
        }
        return keyboardHeight;
    }

    private int getVisibleKeyboardHeight() {
        View view = window.getDecorView();
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        // This is the space below the visible frame. For example, a root height of 1920 with a
        // frame bottom of 1080 gives 840, and subtracting a 96-pixel navigation bar leaves 744.
        int difference = view.getRootView().getHeight() - rect.bottom;

        // the navigation bar is not part of the keyboard
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            difference -= getNavigationBarHeight();
        }

        return difference;
    }

    boolean isKeyboardShown() {
        return getVisibleKeyboardHeight() > 0;
    }

    void unregisterLayoutListener() {
        if (window != null) {
            ViewTreeObserver observer = window.getDecorView().getRootView().getViewTreeObserver();
            // removeOnGlobalLayoutListener exists from API 16; older releases only have
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                observer.removeOnGlobalLayoutListener(this);
            } else {
                observer.removeGlobalOnLayoutListener(this);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private int getNavigationBarHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        // getMetrics excludes system decorations while getRealMetrics covers the full display, so
        // their difference is the navigation bar. For example, 2016 minus 1920 gives 96, and equal
        // values give 0.
        int usableHeight = displayMetrics.heightPixels;
        display.getRealMetrics(displayMetrics);
        int realHeight = displayMetrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    void setKeyboardListener(KeyboardHeightListener listener) {
        keyboardListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        int keyboardHeight = getVisibleKeyboardHeight();
        boolean keyboardShown = keyboardHeight > 0;
        int orientation = orientationProvider.getOrientation();

        // Only changes of shown state or orientation are reported; layout passes with the same
        // state are ignored, even when the height differs.
        if (keyboardShown != this.keyboardShown || orientation != lastOrientation) {
            this.keyboardShown = keyboardShown;
            lastOrientation = orientation;
            // The internal handler runs first, so the portrait height is saved before the listener
            // is told.
            onKeyboardVisibilityChanged(keyboardShown, keyboardHeight);
            if (keyboardListener != null) {
                keyboardListener.onKeyboardVisibilityChanged(keyboardShown, keyboardHeight);
            }
        }

    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible, int keyboardHeight) {
        if (visible && orientationProvider.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // apply() writes to disk asynchronously but updates the in-memory value at once, so
            // getKeyboardHeight sees it right away.
            sharedPreferences.edit().putInt("keyboard_height_portrait", keyboardHeight).apply();
        }
    }
}
