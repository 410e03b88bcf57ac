/*
 * Shows one of up to six level images, picked in proportion to the current volume, and redraws
 * about every 30 ms. The images come from style attributes and are each rendered once into a
 * Bitmap when the attributes load. onDraw reads the volume from VolumeProvider when one is set,
 * then maps it to an image index.
 */
package com.galratra.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galratra.android.R;

import java.util.ArrayList;

public class VoiceVerticalView extends View {
	private int duration;
	private Paint paint;
	private int level=1;
	private int maxVolume;
	private int volume=1;
	/**
	 * Level images in attribute order; unset attributes are skipped, so the list holds anywhere
	 * from zero to six entries.
	 */
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private long timestamp=0;
	private VolumeProvider volumeCallback;

	public interface VolumeProvider {
		int getCurrentVolume();
	}

	public VoiceVerticalView(Context context) {
		super(context);
		duration=90;
        maxVolume=100;
	}

	public VoiceVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
        maxVolume=100;
        duration=90;
		loadAttributes(context, attrs);
	}

	public VoiceVerticalView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        maxVolume=100;
        duration=90;
		loadAttributes(context, attrs);
	}

	// Parse attributes
	private void loadAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.voiceVerialView);
		maxVolume = a.getInt(0, 100);
		duration = a.getInt(1, 90);
		long time = System.currentTimeMillis();
		Drawable level1 = a.getDrawable(2);
		if (level1 != null) bitmaps.add(drawableToBitmap(level1));
		Drawable level2 = a.getDrawable(3);
		if (level2 != null) bitmaps.add(drawableToBitmap(level2));
		Drawable level3 = a.getDrawable(4);
		if (level3 != null) bitmaps.add(drawableToBitmap(level3));
		Drawable level4 = a.getDrawable(5);
		if (level4 != null) bitmaps.add(drawableToBitmap(level4));
		Drawable level5 = a.getDrawable(6);
		if (level5 != null) bitmaps.add(drawableToBitmap(level5));
		Drawable level6 = a.getDrawable(7);
		if (level6 != null) bitmaps.add(drawableToBitmap(level6));
        Log.e("xxxx", "maxVolume = " + maxVolume);
		Log.e("xxxx", "time = " + (System.currentTimeMillis()-time) + ", bitmapList.size = " + bitmaps.size());
		a.recycle();
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		// Drawables without an intrinsic size report -1, so each side is raised to at least 1
		// pixel; opaque drawables use RGB_565 because they need no alpha.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());

		Bitmap bitmap = Bitmap
				.createBitmap(
						width,
						height,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}


	public void setOnGetVolumeCallback(VolumeProvider calllBack){
		this.volumeCallback = calllBack;
	}

	// Main drawing function
	@Override
	protected void onDraw(Canvas canvas) {
		if(volumeCallback!=null){
			this.setVolume(volumeCallback.getCurrentVolume());
		}
		drawFrame(canvas);
		scheduleRedraw();
	}

	private void drawFrame(Canvas canvas) {

		if(paint != null){
			paint = new Paint();
		}

        // With 6 images and maxVolume 100, volume 50 gives index 6*50/100 = 3. A volume equal to
        // maxVolume gives 6, which the next line cuts to 5.
        int targetIndex = bitmaps.size() * volume / maxVolume;
        if (targetIndex >= bitmaps.size()) targetIndex = bitmaps.size() - 1;

		// With an empty list the index above becomes -1, and nothing is drawn.
		if (targetIndex >= 0 && bitmaps.size() > 0) {
			canvas.drawBitmap(bitmaps.get(targetIndex), 0 ,0, paint);
		}
        Log.e("", "targetVolume = " + volume + ", index = " + targetIndex);
	}

	public void setVolume(int volume){
        if (volume > maxVolume) this.volume = maxVolume;
		this.volume = volume;
	}

	public void scheduleRedraw(){
		// Called from every onDraw, so the view keeps redrawing for as long as it is shown.
		postInvalidateDelayed(30);
	}

}
