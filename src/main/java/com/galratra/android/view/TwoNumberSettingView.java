/*
 * Shows two labelled pickers side by side and reports the pair of current selections to one
 * listener. setValueData gives each picker its choices, starting value and label. onValueChanged
 * records whichever picker moved, then either calls the listener at once or, while delay mode is
 * on, reposts a 200 ms runnable so that a quick run of changes ends in one callback. The delayed
 * runnable reads value1 and value2 when it runs, so it reports the latest pair.
 * onDetachedFromWindow drops any callback still pending.
 */
package com.galratra.android.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratra.android.R;

public class TwoNumberSettingView extends LinearLayout implements PickValueView.OnValueChangedListener {

    private PickValueView picker1;
    private PickValueView picker2;
    /**
     * The choice arrays are kept so that setDefaultValue can reapply a selection without the
     * caller passing the choices again.
     */
    private Object[] data1, data2;
	private Object value1, value2;
	private ValueSelectedListener listener;
	private TextView label1, label2;
	private boolean delaySelect = true;
	private Handler handler;
	private Runnable delayRunnable;

    public TwoNumberSettingView(Context context) {
        super(context);
        initViews(context);
    }

    public TwoNumberSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context)
	{
        View view = View.inflate(context, R.layout.layout_twonumber_pick_, null);
        picker1 = (PickValueView) view.findViewById(R.id.np_picker1);
        picker2 = (PickValueView) view.findViewById(R.id.np_picker2);
        picker1.setOnSelectedChangeListener(this);
		picker2.setOnSelectedChangeListener(this);

		label1 = (TextView) view.findViewById(R.id.tv_pickerLabel1);
		label2 = (TextView) view.findViewById(R.id.tv_pickerLabel2);

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		delaySelect = true;
    }

	public void setValueData(Object[] data1, Object selectedValue1, String label1, Object[] data2, Object selectedValue2, String label2, ValueSelectedListener listener) {
        picker1.setValueData(data1, selectedValue1);
		picker2.setValueData(data2, selectedValue2);

		this.data1 = data1;
		this.data2 = data2;

		value1 = selectedValue1;
		value2 = selectedValue2;

		this.listener = listener;

		this.label1.setText(label1);
		this.label2.setText(label2);
    }

	/**
	 * Reuses the arrays stored by setValueData, so before that call it hands the pickers null
	 * data. It does not notify the listener.
	 */
	public void setDefaultValue(Object selectedValue1, Object selectedValue2){
		picker1.setValueData(data1, selectedValue1);
		picker2.setValueData(data2, selectedValue2);

		value1 = selectedValue1;
		value2 = selectedValue2;
	}

	public void setDelaySelect(boolean delaySelect){
		this.delaySelect = delaySelect;
	}

	@Override
	public void onValueChanged(PickValueView view, Object newVal, Object old, Object tag) {
		// Matches by view id; an event from a view with any other id updates neither value but
		// still goes on to notify.
		final int viewid = view.getId();
		switch (viewid){
			case R.id.np_picker1:
				value1 = newVal;
				break;
			case R.id.np_picker2:
				value2 = newVal;
				break;
		}
		if (delaySelect){
			// The handler and runnable are created on the first delayed change and created again
			// after detach has cleared them.
			if (handler == null){
				handler = new Handler();
				delayRunnable = new Runnable() {
					@Override
					public void run() {
						if (listener != null){
							listener.onValuesChanged(value1, value2);
						}
					}
				};
			}
			// Removing before posting restarts the window: changes at 0, 150 and 300 ms give one
			// callback, at about 500 ms.
			handler.removeCallbacks(delayRunnable);
			handler.postDelayed(delayRunnable, 200);
		}else {
			if (listener != null){
				listener.onValuesChanged(value1, value2);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears pending callbacks so the listener is not called after the view has left the
		// window.
		if (handler != null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
			delayRunnable = null;
		}
		super.onDetachedFromWindow();
	}

	public interface ValueSelectedListener {
		void onValuesChanged(Object o, Object t);
	}
}
