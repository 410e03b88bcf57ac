/*
 * Title bar that inflates a layout holding a back button, title, status text and an ok action
 * shown as text or icon, then sets them up from XML attributes. With no attributes, as from the
 * single-argument constructor, no attribute values are applied and the inflated views keep their
 * defaults. The title view is exposed so callers can change its text.
 */
package com.galratra.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import com.galratra.android.R;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBarView extends LinearLayout {

    private TextView titleView;
    private TextView statusView;
    private ImageView backButton;
    private TextView okTextView;
    private ImageView okIcon;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public TitleBarView(Context context) {
        this(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflated without a root, then added at full width and the title_bar_height dimension.
        View v = LayoutInflater.from(context).inflate(R.layout.item_title, null);
        float titleBarHeight = context.getResources().getDimension(R.dimen.title_bar_height);
        addView(v, ViewGroup.LayoutParams.MATCH_PARENT, (int) titleBarHeight);

        backButton = (ImageView) v.findViewById(R.id.iv_back);
        titleView = (TextView) v.findViewById(R.id.tv_title);
        okTextView = (TextView) v.findViewById(R.id.tv_ok);
        okIcon = (ImageView) v.findViewById(R.id.iv_ok);
        statusView = (TextView) v.findViewById(R.id.tv_status);

        // 如果有属性配置，将属性配置应用到控件中
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
            // Defaults: title shown in black text with the app name.
            boolean enableTitle = ta.getBoolean(R.styleable.TitleBarView_enableTitle, true);
            titleView.setTextColor(context.getResources().getColor(ta
                    .getResourceId(R.styleable.TitleBarView_titleColor, R.color.blacktxt)));
            titleView.setText(ta.getResourceId(R.styleable.TitleBarView_titleText, R.string.app_name));
            titleView.setVisibility(enableTitle ? VISIBLE : GONE);

            // 确认按钮显示逻辑
            boolean enableOk = ta.getBoolean(R.styleable.TitleBarView_enableOk, false);
            // The ok area appears when enableOk, okSrc or okText is set; okSrc shows the icon
            // instead of the text, and okText is still applied to the text view even when hidden.
            if (enableOk || ta.hasValue(R.styleable.TitleBarView_okSrc) || ta.hasValue(R.styleable.TitleBarView_okText)) {
                if (ta.hasValue(R.styleable.TitleBarView_okSrc)) {
                    okTextView.setVisibility(GONE);
                    okIcon.setVisibility(VISIBLE);
                    okIcon.setImageDrawable(ta.getDrawable(R.styleable.TitleBarView_okSrc));
                } else {
                    okTextView.setVisibility(VISIBLE);
                    okIcon.setVisibility(GONE);
                }
                if (ta.hasValue(R.styleable.TitleBarView_okText)) {
                    okTextView.setText(ta.getString(R.styleable.TitleBarView_okText));
                }
            } else {
                okTextView.setVisibility(GONE);
                okIcon.setVisibility(GONE);
            }

            // Status text and ok area are hidden unless enabled; the back icon defaults to
            // R.drawable.back.
            boolean enableStatus = ta.getBoolean(R.styleable.TitleBarView_enableStatus, false);
            statusView.setVisibility(enableStatus ? VISIBLE : GONE);

            backButton.setImageResource(ta.getResourceId(R.styleable.TitleBarView_backSrc, R.drawable.back));
        }
    }

    public TextView getTitleTextView() {
        return titleView;
    }
}
