/*
 * Draws a wave in a circle or square by painting the shape with a repeating bitmap shader.
 * createShader runs on each size change and each colour change. It renders one sine period, in the
 * middle colour, into a bitmap the size of the view, plus two copies shifted by a sixth and a
 * third of the width in the front and back colours. onDraw never redraws that bitmap; it only
 * scales and moves it through shaderMatrix, so animating the ratio setters needs no new bitmap.
 * Nothing is drawn until setShowWave(true) has been called and the shader exists.
 */
package com.galratra.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.galratra.android.utils.LogUtil;

/**
 * A water wave view.
 */
public class WaveView extends View {
	public static final int TRANSLUCENT_WAVE_COLOR = Color.parseColor("#994cc2ec");
	public static final int OPAQUE_WAVE_COLOR = Color.parseColor("#ff4cc2ec");
	public static final int FAINT_WAVE_COLOR = Color.parseColor("#3c4cc2ec");
	public static final ShapeType DEFAULT_SHAPE_TYPE = ShapeType.CIRCLE;
	/**
	 * The defaults 0.12 and 1.0 match the values built into the bitmap, so at defaults the shader
	 * scale is 1.
	 */
	private float amplitudeRatio = 0.12f;
	private float waveLengthRatio = 1.0f;
	private float waterLevelRatio = 0.5f;
	private float waveShiftRatio = 0.0f;
	private int frontWaveColor = TRANSLUCENT_WAVE_COLOR;
	private int middleWaveColor = OPAQUE_WAVE_COLOR;
	private int backWaveColor = FAINT_WAVE_COLOR;
	private ShapeType shapeType = DEFAULT_SHAPE_TYPE;

	private BitmapShader waveShader;

	private Paint wavePaint;
	private Matrix shaderMatrix;

	private boolean showWave;

	private Paint borderPaint;

	/**
	 * Filled by createShader from the size at that time: one sine period per view width, amplitude
	 * 12% of the height, centre line at half the height.
	 */
	private double angularFrequency;
	private float amplitude;
	private float centerY;
	private float viewWidth;

	public float getWaveShiftRatio() {
		return waveShiftRatio;
	}

	public void setWaveShiftRatio(float waveShiftRatio) {
		// An equal value skips the redraw.
		if (this.waveShiftRatio != waveShiftRatio) {
			this.waveShiftRatio = waveShiftRatio;
			invalidate();
		}
	}

	public float getWaterLevelRatio() {
		return waterLevelRatio;
	}

	public void setWaterLevelRatio(float waterLevelRatio) {
		if (this.waterLevelRatio != waterLevelRatio) {
			this.waterLevelRatio = waterLevelRatio;
			invalidate();
		}
	}

	public float getAmplitudeRatio() {
		return amplitudeRatio;
	}

	public void setAmplitudeRatio(float amplitudeRatio) {
		if (this.amplitudeRatio != amplitudeRatio) {
			this.amplitudeRatio = amplitudeRatio;
			invalidate();
		}
	}

	public float getWaveLengthRatio() {
		return waveLengthRatio;
	}

	public void setWaveLengthRatio(float waveLengthRatio) {
		// Unlike the other ratio setters this one does not invalidate, so the change shows at the
		// next redraw.
		this.waveLengthRatio = waveLengthRatio;
	}

	public void setShowWave(boolean showWave) {
		this.showWave = showWave;
	}

	public void setBorder(int width, int color) {
		if (borderPaint == null) {
			borderPaint = new Paint();
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Paint.Style.STROKE);
		}
		borderPaint.setColor(color);
		borderPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setWaveColor(int bc, int fc, int mc) {
		frontWaveColor = fc;
		middleWaveColor = mc;
		backWaveColor = bc;
		// If the view has no size yet, createShader does nothing and onDraw draws nothing until
		// onSizeChanged builds the shader.
		this.waveShader = null;
		createShader();
		invalidate();
	}

	public void setShapeType(ShapeType shapeType) {
		this.shapeType = shapeType;
		invalidate();
	}

	public WaveView(Context context) {
		super(context);
		init();
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		shaderMatrix = new Matrix();
		wavePaint = new Paint();
		wavePaint.setAntiAlias(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		createShader();
	}

	@SuppressWarnings("unused")
	private void createShader() {
		if (getWidth() > 0 && getHeight() > 0) {
			LogUtil.logError("WaveView", "createShader");
			// With width 360, x 90 gives sin(π/2) = 1, a point amplitude pixels below the centre
			// line.
			angularFrequency = 2f * Math.PI / getWidth();
			amplitude = getHeight() * 0.12f;
			centerY = getHeight() * 0.5f;
			viewWidth = getWidth();
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint wavePaint = new Paint();
			wavePaint.setStrokeWidth(1.5f);
			wavePaint.setAntiAlias(true);
			// The extra column lets the last sample, at x = width, close the period.
			final int endX = getWidth() + 1;
			final int endY = getHeight() + 1;
			LogUtil.logError("WaveView", "getWidth = " + endX);
			float[] waveY = new float[endX];
			wavePaint.setColor(middleWaveColor);
			for (int beginX = 0; beginX < endX; beginX++) {
				double wx = beginX * angularFrequency;
				float beginY = (float) (centerY + amplitude * Math.sin(wx));

				canvas.drawLine(beginX, beginY, beginX, beginY - 1, wavePaint);
				waveY[beginX] = (float) beginY;
			}
			wavePaint.setColor(frontWaveColor);
			int wave2Shift = (int) (viewWidth / 6f);
			for (int beginX = 0; beginX < endX; beginX++) {
				// The front curve reuses the middle curve's heights a sixth of the width ahead,
				// wrapping with modulo. With width 360, endX is 361 and the shift is 60, so x 320
				// reads waveY[19].
				int wave3X = (beginX + wave2Shift) % endX;
				float beginY = waveY[wave3X];

				canvas.drawLine(beginX, beginY, beginX, beginY - 1, wavePaint);
			}
			wavePaint.setColor(backWaveColor);
			int wave3Shift = (int) (viewWidth / 6f) * 2;
			for (int beginX = 0; beginX < endX; beginX++) {
				int wave3X = (beginX + wave3Shift) % endX;
				float beginY = waveY[wave3X];

				canvas.drawLine(beginX, beginY, beginX, beginY - 1, wavePaint);
			}
			// REPEAT tiles the period sideways, so any horizontal shift stays continuous.
			waveShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
					Shader.TileMode.CLAMP);
			this.wavePaint.setShader(waveShader);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!showWave || waveShader == null) {
			wavePaint.setShader(null);
			return;
		}
		if (wavePaint.getShader() == null) wavePaint.setShader(waveShader);
		// Scaling pivots on the centre line relative to the built-in 1.0 and 0.12, so an
		// amplitudeRatio of 0.24 doubles the wave height. The translate lifts the wave by (0.5 -
		// waterLevelRatio) heights: a level of 0.7 on a 200-pixel view raises it 40 pixels.
		shaderMatrix.setScale(waveLengthRatio/1.0f, 
				amplitudeRatio/0.12f, 0, centerY);
		shaderMatrix.postTranslate(waveShiftRatio * getWidth(),
				(0.5f - waterLevelRatio) * getHeight());
		waveShader.setLocalMatrix(shaderMatrix);

		float paintExtend = 0;
		if (borderPaint == null) {
			paintExtend = 0;
		} else {
			paintExtend = borderPaint.getStrokeWidth();
		}
		switch (shapeType) {
		case CIRCLE:
			// The border is drawn first and the wave shape is inset by its stroke width; with no
			// border both insets are 0.
			if (paintExtend > 0) {
				canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
						(getWidth() - paintExtend) / 2f - 1f, borderPaint);
			}

			float radius = getWidth() / 2f - paintExtend;
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius,
					wavePaint);
			break;
		case SQUARE:
			if (paintExtend > 0) {
				canvas.drawRect(
						paintExtend / 2f,
						paintExtend / 2f,
						getWidth() - paintExtend / 2f - 0.5f,
						getHeight() - paintExtend / 2f - 0.5f,
						borderPaint);
			}
			canvas.drawRect(paintExtend, paintExtend,
					getWidth() - paintExtend, getHeight() - paintExtend,
					wavePaint);
			break;
		default:
			break;
		}
	}

	public enum ShapeType {
		CIRCLE, SQUARE
	}
}
