/*
 * Draws an EditText's content as a row of maxLength equal cells, spaced interval pixels apart,
 * each backed by a nine-patch image and holding one centred character. The XML constructor reads
 * the cell count, gap and background resource from styled attributes. The one-argument constructor
 * leaves maxLength at 0, so onDraw draws nothing for such views. super.onDraw is never called, so
 * only these cells and characters appear.
 */
package com.galratra.android.view;

import com.galratra.android.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class VerificationEditText extends EditText
{
    private Paint paint = new Paint();

    private int maxLength;
    private int interval;
    private int backgroundResId;
    public VerificationEditText(Context context)
    {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public VerificationEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        setBackgroundColor(Color.TRANSPARENT);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerificationEditText);
        // When the attributes are absent, the cell count falls back to 100, the gap to 0 and the
        // background id to -1.
        maxLength = typedArray.getInteger(R.styleable.VerificationEditText_EditTextMaxLength, 100);
        interval = typedArray.getLayoutDimension(R.styleable.VerificationEditText_EditTextInterval, 0);
        backgroundResId = typedArray.getResourceId(R.styleable.VerificationEditText_EditTextBackground, -1);
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        int w = getWidth();
        int h = getHeight();
        String text = getText().toString();
        paint.setTextSize(getTextSize());
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setColor(getCurrentTextColor());
        Rect textBond = new Rect();
        if (maxLength <= 0) {
            return;
        }
        // The width left after maxLength-1 gaps is shared equally: w=400, maxLength=4 and
        // interval=20 give (400-60)/4 = 85.
        int cutW = (w-(maxLength*interval-interval))/maxLength;

        for(int i = 0 ; i < maxLength ; i++)
        {
            // Each cell starts after i cells and i gaps; with the numbers above, cell 2 starts at
            // 2*85+2*20 = 210.
            int offsetX = i * cutW + interval * i;
            int offsetY = 0;
            Rect rect = new Rect(offsetX, offsetY, offsetX + cutW, offsetY + h);
            drawBackgroundPatch(canvas, backgroundResId, rect);

            if(i<text.length())
            {
                // The bounds of each single character are measured so that centring uses that
                // glyph's own width and height.
                paint.getTextBounds(text, i, i + 1, textBond);

                int tw = Math.abs(textBond.right - textBond.left);
                int th = Math.abs(textBond.bottom - textBond.top);

                /* drawText方法的x，y参数指绘制文字的起点坐标，说得更具体点就是字符串中文
                字底部的最左端的坐标 */
                canvas.drawText(text.charAt(i) + "",
                        offsetX + (cutW - tw) / 2,
                        offsetY + (h - th) / 2 + th,
                        paint);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after)
    {
        super.onTextChanged(text, start, before, after);
    }

    public void drawBackgroundPatch(Canvas canvas, int backgroundResId, Rect rect) {
        // The bitmap is decoded again for every cell on every draw; when no bitmap results, the
        // cell is left without a background.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), backgroundResId);
        if (bitmap == null) {
            return;
        }
        NinePatch ninePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        ninePatch.draw(canvas, rect);
    }
}
