/*
 * Voice level indicator with two drawing modes chosen by the mode attribute. Mode 1 scrolls a row
 * of rectangles over a dashed centre line, adding one roughly every dash interval. Any other mode
 * draws a solid centre bar and 20 layered sine curves whose envelope follows the volume. Each
 * onDraw reads the volume and the active flag from VolumeCallback when one is set, draws, then
 * requests the next frame. setVolume only raises targetAmplitude; advanceFrame or updatePhase
 * moves minAmplitude toward it and lets it decay back to its floor of 10.
 */
package com.galratra.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.galratra.android.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VoiceLineView extends View {
	private Paint linePaint;
	private Paint wavePaint;
	private final int startIndex = 0;
	private final int endIndex = 1;

	// Parameter
	private int mode;
	private int lineColor=Color.BLACK;
	private int waveColor=Color.BLACK;
	private float barWidth = 4;     // Static line thickness
	private float dashLength;       // Dotted line length
	private float dashGap;          // Dotted line interval
	private float lineWidth;        // Dotted line thickness
	private float phase;
	private float waveAmplitude;
	private float minAmplitude;
	private float targetAmplitude;
	private boolean volumeRising=false;
	/**
	 * Horizontal distance in pixels between wave sample points; a larger step means fewer lineTo
	 * calls per path.
	 */
	private int waveStep;
	private int segments=4;
	private int phaseInterval;
	/**
	 * Horizontal offset of the bar row in mode 1; it grows by 6 each frame and also decides when a
	 * new bar is appended.
	 */
	private long timeOffset;
	private List<Rect> bars;
	private float maxVolumeRange=100;
	private VolumeCallback volumeCallback;
	private boolean volumeActive;
	private long lastPhaseTime=0;


	/**
	 * Filled with 20 paths by loadAttributes when mode is not 1, or by drawWave on its first
	 * call when still null, as after the single-argument constructor.
	 */
	List<Path> paths = null;

	public interface VolumeCallback {
		boolean isActive();
		int getVolume();
	}

	public VoiceLineView(Context context) {
		super(context);
		waveAmplitude=1;
		minAmplitude=10;
		waveStep=1;
		targetAmplitude=1;
		timeOffset=50;
		dashLength=25;
		dashGap=5;
		lineWidth=4;
		phase = 0f;
		phaseInterval=90;
	}

	public VoiceLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		waveAmplitude=1;
		minAmplitude=10;
		waveStep=1;
		targetAmplitude=1;
		timeOffset=50;
		dashLength=25;
		dashGap=5;
		lineWidth=4;
		phase = 0f;
		phaseInterval=90;
		loadAttributes(context, attrs);
	}

	public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		waveAmplitude=1;
		minAmplitude=10;
		waveStep=1;
		targetAmplitude=1;
		timeOffset=50;
		dashLength=25;
		dashGap=5;
		lineWidth=4;
		phase = 0f;
		phaseInterval=90;
		loadAttributes(context, attrs);
	}

	// Parse attributes
	private void loadAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.voiceView);
		mode = a.getInt(8, 0);
		waveColor = a.getColor(2, Color.BLACK);
		maxVolumeRange = a.getFloat(7, 100);
		segments = a.getInt(9, 4);

		if(mode==1){
			dashLength = a.getDimension(4, 25);
			dashGap = a.getDimension(5, 5);
			lineWidth = a.getDimension(6, 4);
			// A width with a nonzero remainder by 2 loses 1, then anything under 4 becomes 4: 7
			// becomes 6, and 3 becomes 2 and then 4.
			if (lineWidth % 2 != 0) {
				lineWidth-=1;
			}
			if(lineWidth<4){
				lineWidth=4;
			}

		}else{
			lineColor = a.getColor(0, Color.BLACK);
			barWidth = a.getDimension(1, 4);
			phaseInterval = a.getInt(3, 90);
			waveStep = a.getInt(10, 1);
			paths = new ArrayList<>(20);
			for (int i = 0; i < 20; i++) {
				paths.add(new Path());
			}
		}

		a.recycle();
	}

	public void setOnGetVolumeCallback(VolumeCallback calllBack){
		this.volumeCallback = calllBack;
	}

	// Main drawing function
	@Override
	protected void onDraw(Canvas canvas) {
		if(volumeCallback!=null){
			this.setVolume(volumeCallback.getVolume());
			volumeActive = volumeCallback.isActive();
		}
		if(mode==1){
			drawBars(canvas);
		}else{
			drawStaticLine(canvas);
			drawWave(canvas);
		}
		// Requesting the next frame from inside onDraw keeps the animation running for as long as
		// the view is drawn.
		scheduleRedraw();
	}

	// Draw static lines
	private void drawStaticLine(Canvas canvas) {
		if(linePaint == null){
			linePaint = new Paint();
			linePaint.setColor(lineColor);
			linePaint.setAntiAlias(true);
		}
		canvas.save();
		canvas.drawRect(0, getHeight()/2-barWidth/2, getWidth(), getHeight()/2+barWidth/2, linePaint);
		canvas.restore();
	}

	// Draw waves
	private void drawWave(Canvas canvas) {
		updatePhase();

		if(paths == null){
			paths = new ArrayList<>(20);
			for (int i = 0; i < 20; i++) {
				paths.add(new Path());
			}
		}

		if(wavePaint == null){
			wavePaint = new Paint();
			wavePaint.setColor(waveColor);
			wavePaint.setAntiAlias(true);
			wavePaint.setStyle(Paint.Style.STROKE);
			wavePaint.setStrokeWidth(2);
		}

		canvas.save();
		int halfHeight = getHeight()/2;

		for (int j = 0; j < paths.size(); j++) {
			paths.get(j).reset();
			paths.get(j).moveTo(0, getHeight()/2);
		}

		for (float x = getWidth()-1; x >= 0; x -= waveStep) {
			// The envelope is a parabola that is 0 at both edges and peaks at minAmplitude in the
			// middle: with width 200 and minAmplitude 10, x = 100 gives 20 - 10 = 10.
			waveAmplitude = 4*minAmplitude*x/getWidth()-4*minAmplitude*x*x/getWidth()/getWidth();
			for (int i = 1; i <= paths.size(); i++) {
				// Each path i shifts the sine by 1.22^i degrees, and all paths share the phase. y3
				// scales the result by (2i - 15)/20, so paths 1 to 7 are inverted and path 20
				// reaches 25/20 of the wave.
				float y4 = (float) Math.sin((x - Math.pow(1.22, i)) * Math.PI / 180 - phase) * waveAmplitude;
				float y3 = 2*i*y4/paths.size()-y4*15/paths.size();
				paths.get(i -1).lineTo(x, y3+halfHeight);
			}
		}

		for (int i = 0; i < paths.size(); i++) {
			if(i==paths.size()-1){
				wavePaint.setAlpha(255);
			}else{
				// Alpha is i*130/20, so index 0 gets 0 and is skipped by the check below, and the
				// last path is forced to full opacity.
				wavePaint.setAlpha((i*130/paths.size()));
			}
			if (wavePaint.getAlpha() > 0) {
				canvas.drawPath(paths.get(i), wavePaint);
			}
		}

		canvas.restore();
	}

	// Draw dotted line
	private void drawBars(Canvas canvas) {
		if(wavePaint == null){
			wavePaint = new Paint();
			wavePaint.setColor(waveColor);
			wavePaint.setAntiAlias(true);
			wavePaint.setStyle(Paint.Style.FILL);
			wavePaint.setStrokeWidth(2);
		}

		if(bars==null){
			bars = new LinkedList<>();
		}

		int totalInterval = (int)(dashGap+dashLength);
		// This local shadows the segments field: it is the number of dash intervals across the
		// width plus 2, and it caps how many bars are stored.
		float segments = 2+getWidth()/(dashGap+dashLength);
		// With a 30-pixel interval, timeOffset 62 leaves remainder 2, so a bar is added with its
		// left edge at -25-10-62+2 = -95. After the translate by 62 that edge sits at -33, just
		// left of the view. Bars grow taller than lineWidth only once minAmplitude has left 10.
		if(timeOffset%totalInterval<6){
			Rect bar = new Rect((int)(-dashLength-10-timeOffset+timeOffset%totalInterval), (int)(getHeight()/2-lineWidth/2-(minAmplitude==10?0:minAmplitude/2)), (int)(-10-timeOffset+timeOffset%totalInterval), (int)(getHeight()/2+lineWidth/2+(minAmplitude==10?0:minAmplitude/2)));
			if(bars.size()>segments){
				bars.remove(0);
			}
			bars.add(bar);
		}

		boolean isVolumeFull = true;
		// Once the row is full, isVolumeFull stays true only if some bar's height differs from the
		// first. When all bars are equal and the callback is inactive, only the dashed line is
		// drawn.
		if(bars.size()>=getWidth()/(dashGap+dashLength)+2){
			isVolumeFull=false;
			int tt = bars.get(0).height();
			for(Rect b:bars){
				isVolumeFull = b.height()!=tt || isVolumeFull;
			}
		}

		if(volumeActive || isVolumeFull){
			canvas.translate(timeOffset, 0);
			for (int i = bars.size()-1; i >= 0; i--) {
				canvas.drawRect(bars.get(i),wavePaint);
			}
			drawDashedLine(canvas);
		}else{
			drawDashedLine(canvas);
		}
		advanceFrame();
	}

	// Draw dotted lines
	private void drawDashedLine(Canvas canvas) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(waveColor);
		p.setStrokeWidth(lineWidth);
		Path path = new Path();
		path.moveTo(0-(dashLength+dashGap)*4, getHeight() / 2);
		path.lineTo(getWidth(), getHeight() / 2);
		PathEffect effects = new DashPathEffect(new float[] {dashLength, dashGap }, 0);
		p.setPathEffect(effects);
		canvas.drawPath(path, p);
	}

	public void setVolume(int volume){
		// Volumes at or below maxVolumeRange*segments/25 are ignored, which is 16 with the
		// defaults. Above that, a volume of 50 on a 200-pixel view gives a target of 200*50/2/100
		// = 50.
		if (volume > maxVolumeRange*segments/25) {
			volumeRising = true;
			targetAmplitude = getHeight() * volume / 2 / maxVolumeRange;
		}
	}

	private void advanceFrame() {
		timeOffset+=6;
		// While rising, minAmplitude climbs by height/30 per frame until it passes the target.
		// After that it falls by height/30, or by height/60 when below height/30, and is clamped
		// at 10.
		if (minAmplitude < targetAmplitude && volumeRising) {
			minAmplitude +=getHeight()/30;
		} else {
			volumeRising = false;
			if (minAmplitude <= 10) {
				minAmplitude = 10;
			} else if (minAmplitude < getHeight()/30) {
				minAmplitude -=getHeight()/60;
			} else {
				minAmplitude -=getHeight()/30;
			}
		}
	}

	private void updatePhase() {
		// The phase advances by 1.5 radians at most once per phaseInterval milliseconds. A call
		// that comes within the interval returns before the amplitude step.
		if(lastPhaseTime==0){
			lastPhaseTime=System.currentTimeMillis();
			phase = (float) (phase+1.5);
		}else{
			long currentTime = System.currentTimeMillis();
			if(currentTime-lastPhaseTime>phaseInterval){
				lastPhaseTime=currentTime;
				phase = (float) (phase+1.5);
			}else{
				return;
			}
		}
		if (minAmplitude < targetAmplitude && volumeRising) {
			minAmplitude +=getHeight()/30;
		} else {
			volumeRising = false;
			if (minAmplitude <= 10) {
				minAmplitude = 10;
			} else if (minAmplitude < getHeight()/30) {
				minAmplitude -=getHeight()/60;
			} else {
				minAmplitude -=getHeight()/30;
			}
		}
	}

	public void scheduleRedraw(){
		if(mode==1){
			// Mode 1 paces itself at one frame per 30 ms, while the wave mode invalidates at once
			// and runs at the draw rate.
			postInvalidateDelayed(30);
		}else{
			invalidate();
		}
	}

}
