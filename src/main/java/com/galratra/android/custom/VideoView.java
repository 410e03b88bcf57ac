/*
 * Provides a RelativeLayout base for video views with an audio-level icon and layout params sized
 * to a 16:9 frame from the screen size. Subclasses supply audioLevelView. setShowEnergy gates
 * whether setAudioLevel shows it.
 */
package com.galratra.android.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galratra.android.R;
import com.galratra.android.utils.ScreenUtils;

/**
 * 视频基类，主要用来提供音频指示图标功能
 * 
 */
public class VideoView extends RelativeLayout {

	/**
	 * While this is false, setAudioLevel hides the icon whatever the level.
	 */
	protected boolean showEnergy = false;

	protected ImageView audioLevelView;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 获取16:9的布局参数，布局居中
	 */
	public ViewGroup.LayoutParams getNormalLanscapeLayoutParam() {
		Point size = ScreenUtils.getScreenSize(getContext());
		int width = size.x;
		int height = size.y;
		// The height is the width divided by 16/9; for example, a 1080 px wide screen gives a 607
		// px high, centered frame.
		int newHeight = (int) (width / 1.7777778f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, newHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}

	/**
	 * 获取16:9的布局参数，布局靠下，上边距为去掉状态栏后的屏幕高度减去视图高度
	 */
	public ViewGroup.LayoutParams getNormalRotioLayoutParam() {
		Point size = ScreenUtils.getScreenSize(getContext());
		int topMargin = 0;
		int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
		// The status bar height is taken off the usable height before fitting the frame.
		size.y -= statusBarHeight;
		int width = size.x;
		int height = size.y;
		int newWidth, newHeight;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if ((16f / 9) > ((float) height / width)) {
				newWidth = width;
				newHeight = (int) (newWidth * (16f / 9));
			} else {
				newHeight = height;
				newWidth = (int) (newHeight / (16f / 9));
			}
		} else {
			// In landscape, for example 1600 × 1000 px: 1.6 is below 16/9, so the height stays
			// 1000 and the width becomes 1777.
			if ((16f / 9) > ((float) width / height)) {
				newHeight = height;
				newWidth = (int) (newHeight * (16f / 9));
			} else {
				newWidth = width;
				newHeight = (int) (newWidth / (16f / 9));
			}
		}
		// The top margin pushes the frame to the bottom of the usable area.
		topMargin = size.y - newHeight;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidth, newHeight);
		params.setMargins(0, topMargin, 0, 0);
		return params;
	}

	/**
	 * 设置音频指示水平
	 */
	public void setAudioLevel(int energy) {

		if (!showEnergy) {
			audioLevelView.setVisibility(View.GONE);
			return;
		}

		int audioLevelResId = 0;
		// A negative level hides the icon.
		if (energy < 0) {
			if (audioLevelView != null) {
				audioLevelView.setVisibility(View.GONE);
			}
			return;
		}

		// Levels 0 to 4 pick matching drawables; a level above 4 leaves the id at 0 before
		// setImageResource.
		switch (energy) {
		case 0:
			audioLevelResId = R.drawable.audio_level0;
			break;
		case 1:
			audioLevelResId = R.drawable.audio_level1;
			break;
		case 2:
			audioLevelResId = R.drawable.audio_level2;
			break;
		case 3:
			audioLevelResId = R.drawable.audio_level3;
			break;
		case 4:
			audioLevelResId = R.drawable.audio_level4;
			break;
		default:
			break;
		}

		if (audioLevelView != null) {
			audioLevelView.setImageResource(audioLevelResId);
			audioLevelView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置是否显示音频指示状态
	 */
	public void setShowEnergy(boolean showAudioLevel) {
		this.showEnergy = showAudioLevel;
	}
}
