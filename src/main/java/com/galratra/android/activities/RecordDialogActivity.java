/*
 * Shows a cloud-recording notice as a non-cancelable alert. RecordBroadcastReceiver copies a
 * broadcast's extras into an intent that starts this activity in a new task. onCreate and
 * onNewIntent read the "record_status" extra, and updateTimeZone builds a dialog whose title,
 * message and buttons depend on that status. Every button finishes the activity, and some also
 * open the record storage page through WebinarManager. onDestroy calls startRefresh, which
 * dismisses the last dialog shown.
 */
package com.galratra.android.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.galratra.android.R;
import com.galratra.android.manager.WebinarManager;
import com.galratra.android.utils.DeviceUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

/**
 * 云录制对话框 事件通知.
 */
public class RecordDialogActivity extends BaseActivity {
	/**
	 * The dialog most recently shown by updateTimeZone, kept so startRefresh can dismiss it when
	 * the activity is destroyed; null until a status from 0 to 3 has been shown.
	 */
	private Dialog dialog;
	/**
	 * Holds -1 when the intent has no "record_status" extra, a value updateTimeZone treats as out
	 * of range.
	 */
	private int recordStatus;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.RecordDialogActivity");
		super.onCreate(savedInstanceState);
		// With no launching intent there is nothing to show, so the activity closes right away.
		if (getIntent() != null) {
			recordStatus = getIntent().getIntExtra("record_status", -1);

			updateTimeZone();
		} else {
			finish();
		}
	}

	private void updateTimeZone() {
		final AlertDialog.Builder builder
				= new AlertDialog.Builder(this)
				;
		// Only statuses 0 to 3 have a dialog. For any other value, such as the -1 default, the
		// method returns before show() and the dialog field keeps its earlier value.
		if (recordStatus < 0 || recordStatus > 3) {
			return;
		}
		switch (recordStatus) {
			case 0:
				builder.setTitle(getString(R.string.EZ01060));
				builder.setMessage(getString(R.string.EZ01061));
				builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						finish();
					}
				});
				break;
			case 1:
				builder.setTitle(getString(R.string.EZ01054));
				builder.setMessage(getString(R.string.EZ01055));
				// The storage-page button is added only when DeviceUtils does not hide the record
				// entry; otherwise the dialog has just the positive button that closes it.
				if (!DeviceUtils.isRecordEntryHidden()) {
					builder.setNegativeButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							finish();
							// Uses the application context because the activity has just been told
							// to finish.
							WebinarManager.getInstance().openRecordStoragePage(getApplicationContext());
						}
					});
				}
				builder.setPositiveButton(R.string.EZ00274, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						finish();
					}
				});
				break;
			case 2:
				builder.setMessage(R.string.EZ01092);
				builder.setMessage(getString(R.string.EZ01057));
				builder.setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						finish();
					}
				});
				if (!DeviceUtils.isRecordEntryHidden()) {
					builder.setPositiveButton(R.string.EZ00504, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							finish();
							WebinarManager.getInstance().openRecordStoragePage(getApplicationContext());
						}
					});
				}
				break;
			case 3:
				builder.setTitle(getString(R.string.EZ01058));
				builder.setMessage(getString(R.string.EZ01059));
				builder.setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						finish();
					}
				});
				if (!DeviceUtils.isRecordEntryHidden()) {
					builder.setPositiveButton(R.string.EZ00504, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							finish();
							WebinarManager.getInstance().openRecordStoragePage(getApplicationContext());
						}
					});
				}
				break;
			default:
				break;
		}
		// Back presses and outside touches cannot close the dialog, so the activity ends only
		// through one of the buttons.
		builder.setCancelable(false);
		// show() both creates and displays the dialog; the returned instance is what onDestroy
		// later dismisses.
		dialog = builder.show();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		if (intent != null) {
			// When a new intent reaches this existing instance instead of starting a new one, the
			// status is read again and another dialog is shown.
			recordStatus = intent.getIntExtra("record_status",
					-1);
			updateTimeZone();
		}

		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity it belongs to.
		startRefresh();
		super.onDestroy();
	}

	private void startRefresh() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.RecordDialogActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.RecordDialogActivity");
		super.onStart();
	}

	public static class RecordBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Starts the activity only when both the context and the broadcast intent are present.
			if (context != null && intent != null) {
				final Intent dialogIntent = new Intent(context,
						RecordDialogActivity.class);
				// All extras are copied, so "record_status" reaches the activity under the same
				// key.
				dialogIntent.putExtras(intent);
				// A receiver's context is not an activity, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(dialogIntent);
			}
		}
	}
}
