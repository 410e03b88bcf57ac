/*
 * Tab item inflated from a layout into itself, pairing an icon and a title with two badge forms:
 * an image badge and a text badge.
 */
package com.galratra.android.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.android.R;

public class TabView extends RelativeLayout
{

	private ImageView msgIcon;
	private TextView msgText;
	private ImageView icon;
	private TextView text;

	public TabView(Context context)
	{
		super(context);
		initViews();
	}

	public TabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}

	/**
	 * Inflating with this as the root attaches the layout's children directly. The image badge
	 * starts hidden, while the text badge keeps the visibility set in its layout.
	 */
	private void initViews()
	{
		ViewGroup tabView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
				R.layout.layout_tabview, this);
		msgIcon = (ImageView) tabView.findViewById(R.id.id_tabview_msg);
		msgText = (TextView) tabView.findViewById(R.id.id_tabview_msg_tv);
		icon = (ImageView) tabView.findViewById(R.id.id_tabview_icon);
		text = (TextView) tabView.findViewById(R.id.id_tabview_text);

		setShowMessage(false);
	}

	/**
	 * Returns this so icon and title calls can be chained.
	 */
	public TabView setIcon(int resId)
	{
		icon.setImageResource(resId);
		return this;
	}

	public TabView setTitle(int strId)
	{
		text.setText(strId);
		return this;
	}

	public void setShowMessage(boolean showMsg)
	{
		if (showMsg)
			msgIcon.setVisibility(View.VISIBLE);
		else
			msgIcon.setVisibility(View.GONE);
	}
	
	/**
	 * Hiding leaves the old text in place; the next show replaces it.
	 */
	public void setShowTvTypeMessage(boolean showMsg, String msgString)
	{
		if (showMsg){
			msgText.setVisibility(VISIBLE);
			msgText.setText(msgString);
		}
		else{
			msgText.setVisibility(View.GONE);
		}
	}
}
