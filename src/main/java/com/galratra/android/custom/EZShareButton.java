/*
 * The button draws only an icon and builds its popup anew each time it opens. showPopup fills a
 * vertical list of text actions for the current state, measures it and places it directly above
 * the button. The button is the click listener of every action, so onClick maps view ids back to
 * ShareStateListener calls and uses the state to choose between starting and stopping the
 * whiteboard. Callers drive the state through setShareState, which redraws the icon, rebuilds an
 * open popup and notifies the ShareButtonListener.
 */
package com.galratra.android.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galratra.android.R;

/**
 * The share button of the meeting's bottom bar. Its state is 0 nothing shared, 1 whiteboard open,
 * 2 screen shared, 3 screen share paused. performShare opens a popup with the actions that fit the
 * state; each action (or an outside onClick with the same view id) goes to the ShareStateListener,
 * and every state change goes to the ShareButtonListener.
 */
public class EZShareButton extends FrameLayout implements View.OnClickListener {

    public interface PopupListener {
        void onPopupShown();

        void onPopupHidden();
    }

    public interface ShareButtonListener {
        void onShareStateChanged(int shareStatus);
    }

    /**
     * Share means screen sharing, HShare pausing (stop) and resuming (start) it.
     */
    public interface ShareStateListener {
        void onStartShareClicked();

        void onStopShareClicked();

        void onStartWhiteboardClicked();

        void onStopWhiteboardClicked();

        void onStartHShareClicked();

        void onStopHShareClicked();
    }

    private final ImageView icon;
    /**
     * Any value outside 0 to 2 gets the sharing icon and the popup of state 3.
     */
    private int state;
    /**
     * The last popup built. It stays set after dismissal, so every check also tests isShowing.
     */
    private PopupWindow popup;
    private ShareStateListener listener;
    private ShareButtonListener stateListener;
    private PopupListener popupListener;

    public EZShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Sets the icon for the initial state 0; popup is still null here, so nothing else
        // happens.
        refreshState();
    }

    public void setOnShareButtonsClickedListener(ShareStateListener listener) {
        this.listener = listener;
    }

    public void setOnShareStateListener(ShareButtonListener listener) {
        this.stateListener = listener;
    }

    public void setOnPopupListener(PopupListener listener) {
        this.popupListener = listener;
    }

    public int getState() {
        return state;
    }

    public void setShareState(int state) {
        // There is no check for an unchanged value, so setting the same state again still rebuilds
        // an open popup and notifies the listener.
        this.state = state;
        refreshState();
        if (stateListener != null) {
            stateListener.onShareStateChanged(state);
        }
    }

    /**
     * Shows the icon of the state; an open popup is rebuilt for it.
     */
    public void refreshState() {
        // Only state 0 has the stop icon; every other state shares the sharing icon.
        icon.setImageResource(state == 0 ? R.drawable.androidshare_bg_stop : R.drawable.androidshare_bg_sharing);
        if (popup != null && popup.isShowing()) {
            // Dismissing fires onPopupHidden, and showPopup then fires onPopupShown, so a
            // PopupListener sees a hide and a show for each rebuild.
            popup.dismiss();
            showPopup();
        }
    }

    /**
     * Back to nothing shared, with the popup closed.
     */
    public void reset() {
        dismissPopup();
        // This also notifies the ShareButtonListener, even when the state was already 0.
        setShareState(0);
    }

    /**
     * Opens the action popup, or closes it when it is open.
     */
    public void performShare() {
        if (popup != null && popup.isShowing()) {
            dismissPopup();
        } else {
            showPopup();
        }
    }

    /**
     * Places an open popup again, for example after the screen rotated.
     */
    public void updateLayout() {
        if (popup != null && popup.isShowing()) {
            // Showing again reads the current state and calls getLocationInWindow anew, so the
            // popup follows the button's new position.
            popup.dismiss();
            showPopup();
        }
    }

    private void showPopup() {
        LinearLayout actions = new LinearLayout(getContext());
        actions.setOrientation(LinearLayout.VERTICAL);
        actions.setBackgroundColor(getResources().getColor(R.color.bg_dark));
        switch (state) {
            case 0:
                // Nothing shared: start screen sharing, or open the whiteboard.
                addAction(actions, R.id.btn_android_share_start, R.string.EZ00784);
                addAction(actions, R.id.btn_android_share_wb, R.string.EZ01181);
                break;
            case 1:
                // The whiteboard id again, now labelled to close it; onClick chooses stop because
                // the state is 1.
                addAction(actions, R.id.btn_android_share_wb, R.string.EZ00188);
                break;
            case 2:
                // Sharing: pause or stop.
                addAction(actions, R.id.btn_android_share_pause, R.string.EZ00786);
                addAction(actions, R.id.btn_android_share_stop, R.string.EZ00788);
                break;
            default:
                // Paused, or any unknown state: resume or stop.
                addAction(actions, R.id.btn_android_share_resume, R.string.EZ00787);
                addAction(actions, R.id.btn_android_share_stop, R.string.EZ00788);
                break;
        }
        // Measuring with UNSPECIFIED gives the list's natural height before it is shown, which the
        // placement below needs.
        actions.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        popup = new PopupWindow(actions, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set so outside touches can dismiss the popup, and color 0 keeps it
        // transparent.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupListener != null) {
                    popupListener.onPopupHidden();
                }
            }
        });
        // The popup opens just above the button.
        int[] location = new int[2];
        getLocationInWindow(location);
        popup.showAtLocation(this, Gravity.NO_GRAVITY, location[0],
                location[1] - actions.getMeasuredHeight());
        if (popupListener != null) {
            popupListener.onPopupShown();
        }
    }

    private void addAction(LinearLayout actions, int id, int textId) {
        TextView action = new TextView(getContext());
        action.setId(id);
        action.setText(textId);
        action.setTextColor(getResources().getColor(R.color.white));
        // 12 dp in pixels: density 2.0 gives 24, and density 2.625 gives 31.5, which the cast cuts
        // to 31.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        action.setPadding(padding, padding, padding, padding);
        // Every action reports to this button's onClick, which tells the actions apart by the id
        // set above.
        action.setOnClickListener(this);
        actions.addView(action);
    }

    private void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Runs the action of the tapped view's id.
     */
    @Override
    public void onClick(View v) {
        // The popup closes first, even when no ShareStateListener is set.
        dismissPopup();
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_android_share_start) {
            listener.onStartShareClicked();
        } else if (id == R.id.btn_android_share_stop) {
            listener.onStopShareClicked();
        } else if (id == R.id.btn_android_share_pause) {
            listener.onStopHShareClicked();
        } else if (id == R.id.btn_android_share_resume) {
            listener.onStartHShareClicked();
        } else if (id == R.id.btn_android_share_wb) {
            // One id serves both whiteboard actions. Only state 1 means the whiteboard is open, so
            // any other state starts it.
            if (state == 1) {
                listener.onStopWhiteboardClicked();
            } else {
                listener.onStartWhiteboardClicked();
            }
        }
    }
}
