/*
 * About screen that shows the app version and holds hidden long-press gestures. Production builds
 * show the version in full; other builds drop its last dot-separated part. Tapping a text a
 * multiple of four times and then long-pressing either opens the system settings (developer mode
 * only) or opens a dialog to choose between the formal and the test server. Confirming a server
 * choice logs out, deletes the contact databases and restarts the app.
 */
package com.galratra.android.activities;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.utils.AppPreferences;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.google.firebase.perf.metrics.AppStartTrace;

public class AboutActivity extends EZLoginUserBaseActivity {
	private TextView versionText;
	private AlertDialog dialog;

	/**
	 * Tap counters for the hidden gestures; each long-press handler resets its counter whether or
	 * not the gesture fired.
	 */
	private int settingTapCount = 0;
	private int iconTapCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Firebase性能监控
		AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.AboutActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		versionText = (TextView) findViewById(R.id.about_version);
		String version = AppUtils.getVersionName(this);
		if (AppEntry.checkProductionFlag()) {
			versionText.setText(version);
		} else {
			versionText.setText(version.substring(0, version.lastIndexOf(".")));
		}

		// The settings gesture is wired only in developer mode; otherwise tv_setting gets no
		// listeners here.
		if (DeviceUtils.isDeveloperMode()) {
			TextView tv_url = (TextView) findViewById(R.id.tv_url);
			if (tv_url != null) {
				tv_url.setVisibility(View.GONE);
			}

			TextView tv_setting = (TextView) findViewById(R.id.tv_setting);
			tv_setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					settingTapCount++;
				}
			});
			tv_setting.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Fires for 4, 8, 12 and so on taps; 0 or 5 taps do nothing.
					if (settingTapCount % 4 == 0 && settingTapCount > 0) {
						try {
							// Starts the system Settings activity by running the am shell command;
							// any failure is only printed.
							Runtime.getRuntime().exec("am start -n com.android.settings/com.android.settings.Settings");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					settingTapCount = 0;
					return false;
				}
			});
		}

		updateTimeZone();
	}

	private void updateTimeZone() {
		// 切换服务器
		((RelativeLayout) findViewById(R.id.icons_layout)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (iconTapCount % 4 == 0 && iconTapCount > 0) {
					startRefresh();
				}
				iconTapCount = 0;
				return false;
			}
		});
		((TextView)findViewById(R.id.tv_protocol)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconTapCount++;
			}
		});
	}

	private void startRefresh() {

		AlertDialog.Builder select = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dlg_select_server, null);
		if (view != null) {
			RadioButton rbFormal = (RadioButton) view.findViewById(R.id.rb_formal);
			RadioButton rbTest = (RadioButton) view.findViewById(R.id.rb_test);
			Button btnOk = (Button) view.findViewById(R.id.btn_ok);
			// Preselects the radio button that matches the stored server choice.
			if (new AppPreferences(this).getUseTestServer()) {
				rbTest.setChecked(true);
				rbFormal.setChecked(false);
			} else {
				rbTest.setChecked(false);
				rbFormal.setChecked(true);
			}
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchServer(rbTest.isChecked());
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			AlertDialog show = select.setView(view).show();
			// Kept so the OK handler can dismiss it.
			dialog = show;
		}
	}

	private void switchServer(boolean checked) {
		// Pauses the IM socket and logs out natively, stores the choice, deletes only databases
		// whose names start with contacts_, clears the stored password and restarts. The
		// preference is written before the restart so the relaunched app reads the new server.
		IMSocketHelper.getInstance().pause();
		ConfDataContainer.getInstance().native_logout();
		AppPreferences appPrefs = new AppPreferences(this);
		appPrefs.setUseTestServer(checked);
		// 清空数据库
		String[] strings = databaseList();
		for (String str : strings) {
			LogUtil.logDebug(this.getClass().getSimpleName(), "           str =" + str);
			if (str.startsWith("contacts_")) {
				deleteDatabase(str);
			}
		}
		//退出登录重启
		UserAccountManager.getInstance().clearLastPassword();
		DeviceUtils.restartApplication(this);
	}

	public void back_onclick(View view) {
		AppUtils.finishWithTransition(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
	}

	@Override
	protected void onStart() {
		// Firebase性能监控
		AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.AboutActivity");
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Firebase性能监控
		AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.AboutActivity");
		super.onResume();
	}
}
