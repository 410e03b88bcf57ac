package com.galratra.android.nativeclass;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class CommonUtils {
	/**
	 * 
	 * @param x
	 *            起点x坐标
	 * @param y
	 *            起点y坐标
	 * @param width
	 *            width 最大宽度
	 * @param textSize
	 *            text_size字体大小
	 * @param color
	 *            color字体颜色
	 * @param align
	 *            对齐方式 0、左对齐 1、居中对齐 2、右对齐
	 * @param text
	 *            text绘制文本
	 * @param canvas
	 *            画布信息
	 */
	public static void drawText(int x, int y, int width, int textSize,
			int color, int align, String text, Canvas canvas) {
		// A new paint is built on every call, so nothing carries over between draws.
		TextPaint textPaint = new TextPaint();

		textPaint.setColor(color);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSize);

		Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
		// Any align value other than 1 or 2, including 0, falls back to ALIGN_NORMAL.
		switch (align) {
		case 1:
			alignment = Layout.Alignment.ALIGN_CENTER;
			break;
		case 2:
			alignment = Layout.Alignment.ALIGN_OPPOSITE;
			break;
		}

		// StaticLayout wraps the text at width, with line spacing multiplier 1 and extra spacing
		// 0.
		@SuppressWarnings("deprecation")
		StaticLayout Layout = new StaticLayout(text, textPaint, width,
				alignment, 1f, 0.0f, false);
		// The layout draws at the origin, so the canvas is shifted to (x, y) first and shifted
		// back after, leaving the caller's canvas as it was.
		canvas.translate(x, y);
		Layout.draw(canvas);
		canvas.translate(-x, -y);
	}

}
