/*
 * A two-state toggle view drawn from two bitmaps. The constructors decode both images, onMeasure
 * sizes the view to the closed image, and onDraw paints the image for the current checked flag. A
 * touch release flips that flag, then calls performClick and then the optional toggle listener.
 * setToggleSate changes the flag and redraws but notifies no one.
 */
package com.galratra.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import com.galratra.android.R;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * @ClassName: MySwitch
 * @Description: 用于选择开/关状态的自定义Switch按钮
 */

public class MySwitch extends View {
    private Bitmap openBitmap, closeBitmap;     // 第一步：准备好资源res/drawable下的两张图片
    private boolean checked = false;
    private OnToggleStateChangeListener toggleListener;

    public MySwitch(Context context) {
        super(context);
        loadBitmaps();
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps();
    }

    /* 这一步用以解码载入资源到Bitmap对象
     * decodeResource()方法仅适用于已经存在系统的二进制图片资源
     * decodeFile()方法适用于直接获取外部的路径 */
    private void loadBitmaps(){                         // 第二步：在View构造器中加载两张图片
        openBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_open);
        closeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_close);
    }

    @Override                                           // 第三步：在onMeasure中设置View控件的大小
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are not used, so the size is always the closed bitmap's pixel
        // size. The open bitmap is drawn unscaled from the top-left corner within that size.
        setMeasuredDimension(closeBitmap.getWidth(), closeBitmap.getHeight());
    }

    @Override                                           // 第四步：在onDraw中绘制Canvas图形
    protected void onDraw(Canvas canvas) {
        if(checked)
            canvas.drawBitmap(openBitmap, 0, 0, null);
        else
            canvas.drawBitmap(closeBitmap, 0, 0, null);
        super.onDraw(canvas);
    }

    @Override                                           // 第五步：在onTouchEvent中处理controller事件
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Only ACTION_UP toggles, so one tap flips the state exactly once; down and move
                // events fall through unchanged.
                checked = !checked;
                performClick();
                if (toggleListener != null)
                    toggleListener.onToggleStateChanged(this, checked);
                break;
        }
        // Runs for every event type, not only the release. Returning true keeps the rest of the
        // gesture coming to this view.
        invalidate(); // 触发onDraw()方法，刷新屏幕。
        return true;
    }

    @Override           // 由第五步可以知道，正常情况下会走super.performClick()方法，有注册按钮点击事件就会调用按钮点击回调函数onClick。
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Sets the flag directly, so the toggle listener is not called; only a touch release notifies
     * it.
     */
    public void setToggleSate(boolean state) {
        this.checked = state;
        invalidate();                                   // 手动调用invalidate()方法，刷新屏幕触发onDraw()方法自定义View的绘画。
    }

    public boolean getSwitchState() {
        return this.checked;
    }

    // 监听开/关状态变化
    public void setOnToggleStateChangeListener(OnToggleStateChangeListener listener) {
        this.toggleListener = listener;
    }
    public interface OnToggleStateChangeListener {
        void onToggleStateChanged(View toggleView, boolean opened);
    }

}
