/*
 * Draws a filled circle with one upper-case letter centred in it, as an initial avatar. The
 * constructor reads radius and text size from styled attributes and hands them to init, which
 * builds both paints and the text baseline. onMeasure and onDraw then rely on radius, text and
 * textBaseline. Setters that change radius or text size recompute textBaseline before
 * invalidating. The circle colour comes either from a caller's colour or from colorForText hashing
 * a string into a fixed seven-colour table.
 */
package com.galratra.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import com.galratra.android.R;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

/**
 * 绘制首字母头像。如需指定头像背景颜色，调用setCircleBackgroundColor(String usrName)传入一个String参数。
 */

public class OldColorCircleView extends View {
    private int radius;
    private Paint circlePaint;
    private Paint textPaint;
    private String text;
    private float textBaseline;
    private float circleRadius = 22;
    private float textSize = 24;

    public OldColorCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorCircleView);
        // getDimension converts the attribute to pixels, so the defaults are converted to pixels
        // as well and the results are used directly.
        circleRadius = ta.getDimension(R.styleable.ColorCircleView_circleRadius, dipToPx(circleRadius));// circleRadius与textSize的单位获取的虽然是dp但值是px
        textSize = ta.getDimension(R.styleable.ColorCircleView_textSize, spToPx(textSize));
        ta.recycle();
        // The fields are floats but are truncated to int; "A" is the initial letter until
        // setText is called.
        init((int) circleRadius, (int) textSize, "A");
    }

    private void init(int radius, int textSize, String text) {
        this.radius = radius;
        // Keeps only the first character, upper-cased in the default locale; text must be
        // non-empty, since charAt(0) is read without a check.
        this.text = String.valueOf(text.charAt(0)).toUpperCase(Locale.getDefault());

        circlePaint = new Paint();
        // The starting colour is hashed from the single letter, not from a user name, and setText
        // later does not recolour the circle.
        circlePaint.setColor(colorForText(this.text));
        circlePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Align.CENTER);

        // 计算文本的baseline， 保证文字始终居中
        FontMetrics fm = textPaint.getFontMetrics();
        // Places the baseline so the text's full top-to-bottom box is centred on the circle
        // centre. For radius 30, descent 6 and bottom minus top 28, the baseline is 30 - 6 + 14 =
        // 38.
        textBaseline = radius - fm.descent + (fm.bottom - fm.top) / 2;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the view is always a square twice the radius wide.
        setMeasuredDimension(radius * 2, radius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(radius, radius, radius, circlePaint);
        canvas.drawText(text, radius, textBaseline, textPaint);
    }

    int dipToPx(float val) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, getContext().getResources()
                .getDisplayMetrics());
    }

    int spToPx(float val) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, val, getContext().getResources()
                .getDisplayMetrics());
    }

    /**
     * 设置圆的背景色，使用RGB值
     */
    public void setCircleBackgroundColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    /**
     * 设置圆的背景色，使用预定义的颜色表，传入用户名自动选择头像颜色
     */
    public void setCircleBackgroundColor(String usrName) {
        circlePaint.setColor(colorForText(usrName));
        invalidate();
    }

    /**
     * 设置圆中间的文字，传入用户名，会自动将第一个字符转换为大写显示
     *
     * @param usrName 单个字符或者字符串
     */
    public void setText(String usrName) {
        // Null or empty names leave the current letter as it was.
        if (usrName ==null || usrName.equals("")) return;

        this.text = String.valueOf(usrName.charAt(0)).toUpperCase(Locale.getDefault());
        invalidate();
    }

    /**
     * 设置文本字体大小
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // The argument is treated as sp and converted here, unlike the constructor's value, which
        // getDimension already returns in pixels.
        textPaint.setTextSize(spToPx(this.textSize));
        // 重新计算baseline
        FontMetrics fm = textPaint.getFontMetrics();
        textBaseline = radius - fm.descent + (fm.bottom - fm.top) / 2;
        invalidate();
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
        invalidate();
    }

    /**
     * 设置圆的半径 (px)
     */
    public void setRadiusWithPX(int radius) {
        // 同时改变文件字体大小
        int textSize = (int) (textPaint.getTextSize() * ((float) radius / this.radius));
        // The scale factor has to be taken from the old radius before it is overwritten. Going
        // from 22 to 44 px turns a 24 px text into 48 px.
        this.radius = radius;
        textPaint.setTextSize(textSize);

        FontMetrics fm = textPaint.getFontMetrics();
        textBaseline = radius - fm.descent + (fm.bottom - fm.top) / 2;
        // Needed because onMeasure depends on radius; invalidate alone would redraw at the old
        // size.
        requestLayout();
        invalidate();
    }

    /**
     * 获取圆的半径 (px)
     */
    public int getRadius() {
        return radius;
    }

    /**
     * 设置控件宽度和高度(dp)
     */
    public void setRadius(int radius) {
        setRadiusWithPX(dipToPx(radius));
    }

    // 按文本的哈希值从颜色表中选取颜色
    int colorForText(String text) {
        String str = TextUtils.isEmpty(text) ? "" : text;
        int[] colors = {0xffb66fc0, 0xff9da9b3, 0xff88a5ed, 0xffeabe4b, 0xff699fd3, 0xff2b9f68, 0xffec6b61};
        // hashCode can be negative, so adding the length and taking the remainder again keeps the
        // index in 0..6. For "A" (hash 65) the index is 65 % 7 = 2.
        int position = ((str.hashCode() % colors.length) + colors.length) % colors.length;
        return colors[position];
    }
}
