/*
 * Shows a non-cancelable popup holding a WebView page whose address and type come from a
 * DialogInfoRsp extra. MeetingTimeReceiver launches the activity for any broadcast outside guest
 * mode. The dialog is built hidden and shown only once the page reports full progress. A new
 * intent reloads the page in an open dialog. Closing, or missing data, dismisses the dialog,
 * destroys the WebView and finishes the activity, after recording the hide choice when the box is
 * ticked.
 */
package com.galratra.android.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.http.bean.DialogInfoRsp;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.google.firebase.perf.metrics.AppStartTrace;

public class MeetingTimeDialogActivity extends EZLoginUserBaseActivity {

	private DialogInfoRsp dialogInfo;

	private WebView webView;
	private ImageButton closeButton;
	private CheckBox checkBox;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingTimeDialogActivity");

		super.onCreate(savedInstanceState);

		showDialog(getIntent());

	}

	/**
	 * Also called from onNewIntent. If the dialog is already showing, only the page and checkbox
	 * visibility are updated; otherwise a new dialog is built but not shown yet.
	 */
	private void showDialog(Intent intent) {

		if (intent != null) {
			dialogInfo = intent.getParcelableExtra("MeetingTimeDialogInfo");
		} else {
			LogUtil.logDebug("MeetingTimeDialogActivity", "ERROR- intent = null");
			updateTimeZone();
			return;
		}

		if (dialogInfo != null) {
			if (dialog != null && dialog.isShowing()) {
				webView.loadUrl(dialogInfo.getPop_url());
				checkBox.setVisibility(dialogInfo.getPop_type() == 0 ? View.VISIBLE : View.GONE);
			} else {
				View dlgView = View.inflate(this, R.layout.dlg_meetingtime, null);

				closeButton = (ImageButton) dlgView.findViewById(R.id.btn_close);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						//标记为已读
						if (checkBox.isChecked()) {
							// Only with the box ticked is this dialog's time type reported as
							// hidden.
							MeetingManager.getInstance().hideTimeDialog(dialogInfo.timeType, null);
						}
						updateTimeZone();
					}
				});
				webView = (WebView) dlgView.findViewById(R.id.wv_content);

				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setDisplayZoomControls(false);

				webView.loadUrl(dialogInfo.getPop_url());
				webView.setWebChromeClient(new ProgressChromeClient());

				checkBox = (CheckBox) dlgView.findViewById(R.id.cb_check);
				// The checkbox is offered only when pop type is 0.
				checkBox.setVisibility(dialogInfo.getPop_type() == 0 ? View.VISIBLE : View.GONE);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(dlgView);
				// Back presses cannot close the dialog, so the close button is the only way out.
				builder.setCancelable(false);

				dialog = builder.create();
				dialog.getWindow().setWindowAnimations(0);

			}
		} else {
			LogUtil.logDebug("MeetingTimeDialogActivity", "ERROR- info = null");
			updateTimeZone();
		}

	}

	/**
	 * Shared exit path: dismiss the dialog if it is showing, destroy the WebView if one was
	 * created, and finish.
	 */
	private void updateTimeZone() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (webView != null) {
			webView.destroy();
		}
		finish();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		showDialog(intent);

	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.MeetingTimeDialogActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.MeetingTimeDialogActivity");
		super.onStart();
	}

	/**
	 * Forwards every extra of the broadcast to the activity. FLAG_ACTIVITY_NEW_TASK is needed
	 * because the start comes from a non-activity context.
	 */
	public static class MeetingTimeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (context != null && intent != null) {
				if (!DeviceUtils.isGuestMode()) {
					Intent tmpIntent = new Intent(context, MeetingTimeDialogActivity.class);
					tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					tmpIntent.putExtras(intent);
					context.startActivity(tmpIntent);
				}
			}

		}

	}

	public class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// The dialog is shown only after the page fully loads, and never on a finishing or
			// destroyed activity, whose window can no longer host it.
			if (newProgress == 100 && !isDestroyed() && !isFinishing()) {
				dialog.show();
			}
			super.onProgressChanged(view, newProgress);

		}

	}

}
