/*
 * Shows a wave view from its layout and runs a WaveAnimator on it only while the activity is in
 * the foreground: a new animator is built and started on each resume, then stopped and dropped on
 * pause.
 */
package com.galratra.android.activities;

import android.app.Activity;
import android.os.Bundle;

import com.galratra.android.R;
import com.galratra.android.view.WaveAnimator;
import com.galratra.android.view.WaveView;

public class AAnWaveAnimatorActivity extends Activity {

	private WaveAnimator animator;
	
	private WaveView waveView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity_aan_wave_animator);
		waveView = (WaveView) findViewById(R.id.wave);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh animator is made on each resume, and onPause stops and releases the previous
		// one, so only one runs at a time.
		animator = new WaveAnimator(this, waveView);
		animator.startWave();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (animator != null){
			animator.stopWave();
			animator = null;
		}
	}

}
