/*
 * Shows a floating editor for placing text on screen and reports the typed text with its screen
 * rectangle to a callback. The singleton holds the position, size, colour, bounds and callback;
 * open starts MarkTextActivity, which reads those values while it builds its views. The activity
 * links itself to the manager in onCreate and unlinks in onDestroy, which lets close dismiss it.
 * Dragging inside the edit box moves it and writes the new position back to the manager. Releasing
 * a touch outside the box hides the keyboard if it is up; otherwise it sends the text to the
 * callback and closes the editor.
 */
package com.galratra.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.ScreenUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

public class MartTextManager {
    private static final String    TAG = "MartTextManager";
    private static MartTextManager sInstance;
    private TextMarkCallback       mCallback;
    private MarkTextActivity       mActivity;
    /**
     * Default drawing area in screen pixels; only its right and bottom edges are used, to limit
     * how far the edit box may grow from its top-left corner.
     */
    private Rect                   mBounds   = new Rect(0, 0, 1000, 1000);
    private int                    mTextSize = 40;
    private int                    mTextColor = Color.BLACK;
    /**
     * Screen point where the text starts; the box is placed 20 pixels up and left of it to leave
     * room for its 20-pixel padding, and dragging updates it.
     */
    private Point mPosition = new Point(300, 300);

    public static MartTextManager getInstance() {
        if (sInstance == null) {
            synchronized (MartTextManager.class) {
                if (sInstance == null) {
                    sInstance = new MartTextManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * 设置绘画监听
     *
     * @param callback
     */
    public void setCallback(TextMarkCallback callback) {
        this.mCallback = callback;
    }

    /**
     * 设置水印文本显示位置
     *
     * @param position
     */
    public void setPosition(Point position) {
        // The Point is stored as given, so dragging in the editor later changes this same object's
        // x and y.
        mPosition = position;
    }

    /**
     * 设置水印文本颜色
     *
     * @param textColor
     */
    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
    }

    /**
     * 设置水印文本字体大小
     *
     * @param textSize
     */
    public void setTextSize(int textSize) {
        this.mTextSize = textSize;
    }

    /**
     * 设置绘画区域的外接矩形
     *
     * @param bounds
     */
    public void setBounds(Rect bounds) {
        mBounds = bounds;
    }

    /**
     * 打开水印编辑器
     *
     * @param context
     */
    public void open(Context context) {
        // The no-animation flag pairs with the empty transition used in dismiss, so the editor
        // appears and disappears without animation.
        Intent intent = new Intent(context, MarkTextActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * 关闭水印编辑器
     */
    public void close() {
        // mActivity is set only between the activity's onCreate and onDestroy, so close does
        // nothing when no editor is open.
        if (mActivity != null) {
            mActivity.dismiss();
            mActivity = null;
        }
    }

    public interface TextMarkCallback {
        void onTextMarked(String textContent, Rect textRect);
    }

    public static class MarkTextActivity extends Activity {
        private EditText                     mEditText;
        private MartTextManager              mManager;
        private InputMethodManager           mImm;
        private int                          mWidth;
        private int                          mHeight;
        private int                          mMaxWidth;
        private int                          mMaxHeight;
        private int                          mLeft;
        private int                          mTop;
        private RelativeLayout               mContainerLay;
        private int                          mStatusBarHeight;
        private Handler                      mHandler;
        /**
         * Edit box bounds in screen coordinates, used to hit-test raw touch points; layout
         * rebuilds it from mLeft and mTop, and computeTextRect rebuilds it from the view's actual
         * screen location.
         */
        private android.graphics.Rect        mEditRect = new android.graphics.Rect();
        private RelativeLayout.LayoutParams  mLp;
        private android.graphics.Rect        mTextRect = new android.graphics.Rect();
        private MarkTouchListener            mMarkTouchListener;
        private boolean                      bFinishing;
        private boolean                      mCanDrag  = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.manager.MartTextManager$MarkTextActivity");
            super.onCreate(savedInstanceState);

            setContentView(com.galratra.android.R.layout.mark_text_view);

            mManager = MartTextManager.getInstance();
            mManager.mActivity = this;

            initViews();
        }

        @Override
        protected void onDestroy() {
            mManager.mActivity = null;
            super.onDestroy();
        }

        @Override
        protected void onResume() {
            AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.manager.MartTextManager$MarkTextActivity");
            super.onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // Any configuration change, such as a rotation, closes the editor instead of laying it
            // out again.
            dismiss();
        }

        private void initViews() {
            mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mHandler = new Handler();

            mStatusBarHeight = ScreenUtils.getStatusBarHeight(this);
            // Example: with the default position (300,300) the box corner is (280,280), and the
            // 20-pixel padding puts the text at (300,300).
            mLeft = mManager.mPosition.x - 20;
            mTop = mManager.mPosition.y - 20;
            mContainerLay = findViewById(com.galratra.android.R.id.layout_container);
            mContainerLay.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    LogUtil.logDebug(TAG,
                            "mContainerLay-addOnLayoutChangeListener - right = " + right
                                    + " bottom = " + bottom);
                }

            });

            mLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            mMarkTouchListener = new MarkTouchListener();
            mEditText = findViewById(com.galratra.android.R.id.et_markText);
            mEditText.setTextColor(mManager.mTextColor);
            mEditText.setTextSize(mManager.mTextSize);
            mEditText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Size comes from the laid-out view but the origin comes from mLeft and mTop,
                    // so the hit-test rectangle follows moves made through updateLayoutMargins.
                    mWidth = right - left;
                    mHeight = bottom - top;
                    mEditRect.set(mLeft, mTop, mLeft + mWidth, mTop + mHeight);

                    LogUtil.logDebug(TAG, "mEditText-addOnLayoutChangeListener - RECT: "
                            + mEditRect.toString());
                }
            });
            mEditText.setOnTouchListener(mMarkTouchListener);
            mEditText.setPadding(20, 20, 20, 20);

            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                        int dstart, int dend) {
                    // Reject new input once the text box has reached its maximum height
                    if (end - start > 0) {
                        // setMaxHeight caps the view at mMaxHeight, so a measured height equal to
                        // it means the box is full; deletions have an empty source range and
                        // always pass.
                        if (mHeight >= mMaxHeight) {
                            return "";
                        }
                    }

                    return source;
                }
            };
            mEditText.setFilters(filters);

            // The keyboard request is posted with a 100 ms delay, so it runs after onCreate has
            // returned instead of during view setup.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mImm.showSoftInput(mEditText, 0);
                }
            }, 100);

            // Available room runs from the box corner to the bounds' right and bottom; with the
            // default bounds of 1000 and a left of 280, mMaxWidth is 720.
            mMaxWidth = mManager.mBounds.right - mLeft;
            mMaxHeight = mManager.mBounds.bottom - mTop;

            mEditText.setMaxWidth(mMaxWidth);
            mEditText.setMaxHeight(mMaxHeight);
            // Minimum size is 160 by 40 unless the available room is smaller, in which case the
            // minimum equals the maximum and never exceeds it.
            if (mMaxWidth < 160) {
                mEditText.setMinWidth(mMaxWidth);
            } else {
                mEditText.setMinWidth(160);
            }

            if (mMaxHeight < 40) {
                mEditText.setMinHeight(mMaxHeight);
            } else {
                mEditText.setMinHeight(40);
            }

            updateLayoutMargins();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mMarkTouchListener != null) {
                // Touches that reach the activity go to the same handler as those on the EditText,
                // with a null view, which onTouch does not read.
                return mMarkTouchListener.onTouch(null, event);
            }

            return super.onTouchEvent(event);
        }

        public boolean isDragEnabled() {
            return mCanDrag;
        }

        public void dismiss() {
            bFinishing = false;
            finish();
            overridePendingTransition(com.galratra.android.R.anim.empty, com.galratra.android.R.anim.empty);
        }

        private void updateLayoutMargins() {
            // The top margin subtracts the status bar height to turn the screen-based mTop into a
            // position inside the content container.
            mLp.setMargins(mLeft, mTop - mStatusBarHeight, 0, 0);
            mEditText.setLayoutParams(mLp);
        }

        private boolean isTouchInside(Point point) {
            return mEditRect.contains(point.x, point.y);
        }

        private android.graphics.Rect computeTextRect() {
            int[] location = new int[2];
            mEditText.getLocationOnScreen(location);
            mEditRect.set(location[0], location[1], location[0] + mWidth, location[1] + mHeight);

            // The 20-pixel inset removes the padding set in initViews; for example, a box at
            // (280,280) sized 200 by 80 gives a text rectangle of (300,300) to (460,340).
            mTextRect.set(mEditRect.left + 20, mEditRect.top + 20, mEditRect.right - 20,
                    mEditRect.bottom - 20);
            return mTextRect;
        }

        public boolean switchKeyboard(View view) {
            // hideSoftInputFromWindow returns true only when the keyboard was showing; it is then
            // shown again and the caller hides it, so true means the keyboard was up and false
            // means it was already hidden.
            if (mImm.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
                mImm.showSoftInput(view, 0);
                return true;
            }

            return false;
        }

        @Override
        protected void onStart() {
            AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.manager.MartTextManager$MarkTextActivity");
            super.onStart();
        }

        private class MarkTouchListener implements View.OnTouchListener {
            int mDownX;
            int mDownY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Raw coordinates are screen-based like mEditRect, so the same test works whether
                // the event came from the EditText or from the activity.
                Point pDown = new Point((int) event.getRawX(), (int) event.getRawY());
                if (isTouchInside(pDown)) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mDownX = (int) event.getRawX();
                            mDownY = (int) event.getRawY();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (isDragEnabled()) {
                                int curX = (int) event.getRawX();
                                int curY = (int) event.getRawY();

                                // Deltas are measured from the previous event, because the down
                                // point is reset after each move; a drag from 400 to 410 to 415
                                // shifts the box by 10 and then by 5.
                                int dx = curX - mDownX;
                                int dy = curY - mDownY;

                                mLeft = dx + mLeft;
                                mTop = dy + mTop;
                                // The stored position is the text origin, which is the box corner
                                // plus the padding.
                                mManager.mPosition.x = mLeft + 20;
                                mManager.mPosition.y = mTop + 20;
                                updateLayoutMargins();
                                mDownX = (int) event.getRawX();
                                mDownY = (int) event.getRawY();
                            }
                            break;

                        default:
                            break;
                    }
                } else {
                    // A release outside the box first only hides the keyboard and keeps editing; a
                    // second release, with the keyboard hidden, commits the text and closes.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (switchKeyboard(mEditText)) {
                            mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                        } else {
                            if (mManager.mCallback != null) {
                                android.graphics.Rect textRect = computeTextRect();
                                mManager.mCallback.onTextMarked(mEditText.getText().toString(),
                                        textRect);
                            }

                            // The editor closes even when no callback is set, and the typed text
                            // is then discarded.
                            dismiss();
                        }
                    }
                }
                // Returning false lets the EditText go on to handle the touch itself, such as
                // moving the cursor.
                return false;
            }
        }
    }
}
