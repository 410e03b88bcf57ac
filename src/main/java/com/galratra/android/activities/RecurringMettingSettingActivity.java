/*
 * Edits whether a meeting recurs and how, then returns the choice to the caller. onCreate restores
 * the switch, date and summary from the launch extras, and RecurringSettingView sends each new
 * summary and description back through onSummaryChanged. Pressing back returns summary, describe
 * and the switch state as the result. onDestroy passes the last summary to RecurrenceManager and
 * calls its setEnable with false.
 */
package com.galratra.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.manager.RecurrenceManager;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.view.RecurringSettingView;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.Date;

/**
 * 定期会议设置界面
 */

public class RecurringMettingSettingActivity extends EZLoginUserBaseActivity
		implements View.OnClickListener, RecurringSettingView.SummaryCallback {

	@BindView(R.id.btn_back)
	ImageButton mBackBtn;
	@BindView(R.id.sw_recurring)
	Switch mRecurringSw;
	@BindView(R.id.rsv_setting)
	RecurringSettingView mRsv;


	/**
	 * Initial values come from the launch extras; onSummaryChanged replaces them whenever the
	 * setting view reports a change.
	 */
	private String summary, describe;
	private Date curDate;
	/**
	 * Starts from the "switch" extra and follows the switch through its change listener.
	 */
	private boolean recurringEnabled;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.RecurringMettingSettingActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recurring_meeting_setting);

		ButterKnife.bind(this);

		// Registers this activity so every summary the view produces is delivered to
		// onSummaryChanged.
		mRsv.setRecurringSettingCallBack(this);

		summary = getIntent().getStringExtra("summary");
		describe = getIntent().getStringExtra("describe");
		recurringEnabled = getIntent().getBooleanExtra("switch", false);
		//日期进行回显
		curDate = (Date) getIntent().getSerializableExtra("date");
		mRsv.setCurDate(curDate);

		if (recurringEnabled) {
			mRecurringSw.setChecked(true);
			mRsv.setVisibility(View.VISIBLE);
			// The view's selection is restored only from a non-empty summary; with a missing or
			// empty one it is left as setCurDate set it.
			if (!TextUtils.isEmpty(summary)){
				mRsv.setCurStateBySummary(summary,curDate);
			}
		} else {
			mRecurringSw.setChecked(false);
			mRsv.setVisibility(View.GONE);
		}

		// Attached after the initial setChecked calls, so restoring the saved state does not
		// trigger it.
		mRecurringSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mRsv.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				// Turning the switch off only hides the view; summary and describe keep their last
				// values and are still returned.
				recurringEnabled = isChecked;
			}
		});

	}

	@Override
	public void onSummaryChanged(String summary, String describe) {
		LogUtil.logDebug("RecurringMettingSettingActivity", "summary =" + summary + " describe = " + describe);
		this.summary = summary;
		this.describe = describe;

	}

	@Override
	@OnClick({R.id.btn_back})
	public void onClick(View view) {
		// Only the back button is bound to this handler, and it goes through onBackPressed so that
		// both exit paths set the same result.
		switch (view.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {

		// The result uses the same keys as the launch extras, so the caller can read it the same
		// way it wrote them.
		Intent intentResult = new Intent();
		intentResult.putExtra("summary", summary);
		intentResult.putExtra("describe", describe);
		intentResult.putExtra("switch", recurringEnabled);

		// Must come before super.onBackPressed, which finishes the activity and delivers the
		// result.
		setResult(RESULT_OK, intentResult);

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Runs however the activity ends, not only after a back press.
		updateTimeZone();
		super.onDestroy();
	}


	private void updateTimeZone() {

		RecurrenceManager.getInstance().saveSummary(summary, describe);
		RecurrenceManager.getInstance().setEnable(false);
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.RecurringMettingSettingActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.RecurringMettingSettingActivity");
		super.onStart();
	}
}
