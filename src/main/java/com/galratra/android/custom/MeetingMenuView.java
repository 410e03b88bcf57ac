/*
 * Shows a given anchor view in its own application-level window, placed just below another view.
 * The window is removed on Back, on a touch outside it, or on dismiss(). The constructor builds
 * the window parameters and wraps the anchor view in an OverlayLayout once. show() positions and
 * adds that container, and dismiss() removes it and notifies the DismissListener. The showing flag
 * keeps the two calls paired, so the container is added and removed at most once per cycle.
 */
package com.galratra.android.custom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * @ClassName: MeetingMenuView
 * @Description: Shows a view in its own window below an anchor view.
 */

public class MeetingMenuView {
    private Context context;
    private WindowManager windowManager;
    private View anchorView;
    private DismissListener dismissListener;
    private WindowManager.LayoutParams layoutParams;
    /**
     * True between show() and dismiss(); it stops the container from being added or removed twice.
     */
    private boolean showing;

    final OverlayLayout container;
    private int[] location = new int[2];

    public MeetingMenuView(Context context,View anchorView) {
        this.context = context;
        this.anchorView = anchorView;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // FLAG_NOT_FOCUSABLE is not set, so the window takes key focus and receives Back.
        // FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE for touches outside the window.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The anchor view must not have a parent yet, since it is added to the container here.
        container = createContainer(anchorView);
    }

    public void show(View view) {
        if(showing){
            return;
        }
        showing = true;
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        view.getLocationInWindow(location);
        layoutParams.x = location[0];
        // Places the window right under the view. For example, a view at y 300 in its window, with
        // a visible frame top of 60 and a height of 100, gives y = 340.
        layoutParams.y = location[1] - rect.top + view.getHeight();
        windowManager.addView(container, layoutParams);
    }

    public void dismiss() {
        if(!showing){
            return;
        }
        showing = false;
        windowManager.removeView(container);
        if(dismissListener != null){
            dismissListener.onDismiss();
        }
    }

    public boolean isShowing(){
        return showing;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private OverlayLayout createContainer(View view){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The container's height follows the anchor: WRAP_CONTENT only when the anchor asks for
        // it, otherwise MATCH_PARENT. The width is always MATCH_PARENT.
        int flag = params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        OverlayLayout container = new OverlayLayout(context);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, flag);
        // Clipping is turned off so the content may draw beyond the container's bounds.
        container.setClipChildren(false);
        container.setClipToPadding(false);
        return container;
    }

    private class OverlayLayout extends FrameLayout {

        public OverlayLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            boolean handled = true;
            // Back is tracked from an unrepeated ACTION_DOWN and dismisses on the matching
            // ACTION_UP if that event is not canceled. Without a dispatcher state, it goes to the
            // default handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (getKeyDispatcherState() == null) {
                    handled = super.dispatchKeyEvent(event);
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                } else {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        KeyEvent.DispatcherState state = getKeyDispatcherState();
                        if (state != null && state.isTracking(event) && !event.isCanceled()) {
                            dismiss();
                            // The Back release is consumed here and not passed on.
                            return handled;
                        }
                    }
                    handled = super.dispatchKeyEvent(event);
                }
            } else {
                handled = super.dispatchKeyEvent(event);
            }
            return handled;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean handled;
            int x = (int) event.getX();
            int y = (int) event.getY();


            // A down event outside the bounds dismisses the window: with a width of 200, a touch
            // at x = 200 or x = -5 counts as outside.
            if ((event.getAction() == MotionEvent.ACTION_DOWN)
                && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
                dismiss();
                handled = true;
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                dismiss();
                handled = true;
            } else {
                handled = super.onTouchEvent(event);
            }
            return handled;
        }
    }

    /**
     * Notified after the container has been removed from the window.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
