/*
 * Drives a WaveView as an animated background. The constructor makes the view square with a
 * zero-width transparent border and builds one repeating wave-shift animation into a shared
 * AnimatorSet. startWave turns the wave on, starts that set and fades the view in. stopWave ends
 * the repeating set.
 */
package com.galratra.android.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WaveAnimator {
    private WaveView waveView;
    private Handler handler = new Handler();
    private AnimatorSet animatorSet;

    public WaveAnimator(Context context, WaveView waveView) {
        this.waveView = waveView;
        this.waveView.setShapeType(WaveView.ShapeType.SQUARE);
        this.waveView.setBorder(0, Color.parseColor("#00FFFFFF"));
        buildAnimator();
    }

    public void startWave() {
        waveView.setShowWave(true);
        if (animatorSet != null) {
            animatorSet.start();
        }
        // A new fade is built on each call, so every start takes alpha from 0 to 1 over 500 ms.
        createFadeIn(waveView).start();
    }

    private void buildAnimator() {
        List<Animator> animatorList = new ArrayList<Animator>();
        // ObjectAnimator finds the setWaveShiftRatio setter on WaveView by reflection, so renaming
        // that setter stops the animation.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        // With 800 ms, linear timing and infinite repeat, the ratio climbs from 0 to 1 every 800
        // ms at a constant rate, with no easing at the loop point.
        waveShiftAnim.setRepeatCount(ObjectAnimator.INFINITE);
        waveShiftAnim.setDuration(800);
        waveShiftAnim.setInterpolator(new LinearInterpolator());

        animatorList.add(waveShiftAnim);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
    }

    private ObjectAnimator createFadeIn(View view) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeIn.setDuration(500);
        fadeIn.setInterpolator(new LinearInterpolator());
        return fadeIn;
    }

    public void stopWave() {
        if (animatorSet != null) {
            // end jumps the set to its final values and stops it; the fade-in started by startWave
            // is not touched here.
            animatorSet.end();
        }
    }
}
