/*
 * Shows the user's personal settings and turns taps on its rows into other screens, a confirmation
 * dialog, an update check or socket status toasts. onCreateView inflates the layout, binds the
 * view fields, and then shows either the tablet or the phone section; onDestroy releases those
 * bindings. The shown name and account are refreshed on resume, when the fragment becomes visible
 * again, and after the profile edit screen returns. Tapping the version row asks the application
 * for an update and sets the new-version hint from the reply.
 */
package com.galratra.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.activities.AboutActivity;
import com.galratra.android.activities.BaseActivity;
import com.galratra.android.activities.DeviceListNewActivity;
import com.galratra.android.activities.FeedBackActivity;
import com.galratra.android.activities.PersonalAudioSetActivity;
import com.galratra.android.activities.PersonalDataActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.PersonalVideoSetActivity;
import com.galratra.android.activities.PushSettingsActivity;
import com.galratra.android.activities.SelectLanguageActivity;
import com.galratra.android.activities.T2NetworkSettingsActivity;
import com.galratra.android.database.bean.Profile;
import com.galratra.android.database.tools.ChatDao;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.LiveSupportManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.update.model.ClientVersionResponse;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LaunchHelper;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.utils.TwitterUtils;
import com.galratra.android.view.OldColorCircleView;
import com.galratra.android.view.LoadingDialog;

import java.net.Socket;
import java.util.List;

public class PersonalSettingsFragment extends BaseFragment {

	//////////////////////////////////////////////////////////////////////////////////////////////
	//Constant Part
	//////////////////////////////////////////////////////////////////////////////////////////////
	private final int editRequestCode = 10089;

	//////////////////////////////////////////////////////////////////////////////////////////////
	//Variables Part
	//////////////////////////////////////////////////////////////////////////////////////////////
	private Unbinder unbinder;

	//////////////////////////////////////////////////////////////////////////////////////////////
	//Bind event handler and view member part
	//////////////////////////////////////////////////////////////////////////////////////////////
	@BindView(R.id.pmore_account) TextView pmoreAccount;
	/**
	 * These fields are null before onCreateView binds them and again after unbind, so code that
	 * runs outside that window has to check them.
	 */
	@BindView(R.id.pmore_mydevices) Button pmoreMydevices;
	@BindView(R.id.id_setting_about) Button pmoreAbout;
	@BindView(R.id.pmore_name)TextView pmoreName;
	@BindView(R.id.pmore_icon)OldColorCircleView pmoreIcon;
	@BindView(R.id.id_setting_twitter)Button twitter;
	@BindView(R.id.id_setting_comment)Button comment;
	@BindView(R.id.id_setting_test_scket)Button testSocket;
	@BindView(R.id.id_setting_version) TextView version;
	@BindView(R.id.id_setting_new_version_hint) ImageView ivHint;
	@BindView(R.id.id_setting_new_version_text) TextView tvHint;
	@BindView(R.id.id_setting_new_version_arrow)ImageView newVersionArrow;
	/**
	 * Declared as a plain View so the layout may use any view type for the language row.
	 */
	@BindView(R.id.id_setting_language)View btnSelectLanguage;

	/**
	 * Exactly one of these two containers is visible: mOtherLayout on tablets, mExternalLayout on
	 * phones, as set in onCreateView.
	 */
	@BindView(R.id.layout_other) ViewGroup mOtherLayout;
	@BindView(R.id.layout_external) ViewGroup mExternalLayout;

	@BindView(R.id.id_setting_message)Button mMessage;

	/**
	 * Returns a fresh fragment with no arguments bundle; param1 and param2 do not affect it.
	 */
	public static PersonalSettingsFragment newInstance(String param1, String param2) {
		PersonalSettingsFragment fragment = new PersonalSettingsFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_settings, container, false);
		// Binding has to happen before the tablet check below, since mOtherLayout, mExternalLayout
		// and mMessage are null until now.
		unbinder = ButterKnife.bind(this, view);

		// The visibility of mMessage's parent group is switched, not just the button, so the whole
		// row the button sits in follows the device type.
		if (DeviceUtils.isTablet()) {
			mOtherLayout.setVisibility(View.VISIBLE);
			mExternalLayout.setVisibility(View.GONE);
			((ViewGroup)(mMessage.getParent())).setVisibility(View.GONE);
		} else {
			mOtherLayout.setVisibility(View.GONE);
			mExternalLayout.setVisibility(View.VISIBLE);
			((ViewGroup)(mMessage.getParent())).setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void onDestroy() {
		// unbinder stays null when no view was ever created, so the check avoids a
		// NullPointerException in that case.
		if (unbinder != null) {
			unbinder.unbind();
		}
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Nothing is refreshed when the fragment is being hidden; only becoming visible reloads
		// the name.
		if (hidden) return;

		// Slashes in the native name become spaces, so a name "Ann/Lee" is shown as "Ann Lee".
		String strName = LoginParam.native_getLoggedUserName().replace("/", " ");
		// A name that is blank after trimming falls back to the title of the first cached profile;
		// if the cache is missing or empty, the blank name is shown as it is.
		if (StringUtils.isEmpty(strName.trim())) {
			ChatDao userCache = DatabaseManager.getInstance().getUserCache();
			if (null != userCache) {
				List<Profile> profiles = userCache.getAll();
				if (profiles != null && profiles.size() > 0) {
					Profile profile = profiles.get(0);
					strName = profile.getTitle();
				}
			}
		}
		pmoreName.setText(strName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance survives configuration changes, so onCreate and onDestroy run once
		// while onCreateView can run again for each new view.
		setRetainInstance(true);
	}

	/**
	 * These ids match the listeners set by the view binder; every one lands here and the switch
	 * picks the action by the view's id.
	 */
	@OnClick({R.id.id_setting_about,
			R.id.pmore_mydevices,
			R.id.pmore_account_layout,
			R.id.btn_video,
			R.id.btn_audio,
			R.id.btn_set_network,
			R.id.id_setting_version_layout,
			R.id.id_setting_feedback,
			R.id.id_setting_helpcenter,
			R.id.id_setting_livesupport,
			R.id.id_setting_message,
			R.id.id_setting_twitter,
			R.id.id_setting_comment,
			R.id.id_setting_test_scket,
			R.id.id_setting_language,
			R.id.btn_switch_mode
			})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pmore_account_layout:
				// Started for a result with editRequestCode so that onActivityResult refreshes the
				// name and icon when the profile screen closes.
				startActivityForResult(new Intent(getActivity(), PersonalDataActivity.class), editRequestCode);
				// Replaces the default transition: the new screen uses tran_rl_in while this one
				// fades out.
				getActivity().overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);

				break;
			case R.id.btn_switch_mode:
				// The mode switch needs confirmation first; see showSwitchModeDialog.
				showSwitchModeDialog();
				break;
			case R.id.btn_set_network:
				AppUtils.startActivityWithTransition(getActivity(), T2NetworkSettingsActivity.class);
				break;
			case R.id.btn_video:
				AppUtils.startActivityWithTransition(getActivity(), PersonalVideoSetActivity.class);
				break;
			case R.id.btn_audio:
				AppUtils.startActivityWithTransition(getActivity(), PersonalAudioSetActivity.class);
				break;
			case R.id.pmore_mydevices:
				AppUtils.startActivityWithTransition(getActivity(), DeviceListNewActivity.class);
				break;
			case R.id.id_setting_message:
				AppUtils.startActivityWithTransition(getActivity(), PushSettingsActivity.class);
				break;
			case R.id.id_setting_language:
				AppUtils.startActivityWithTransition(getActivity(), SelectLanguageActivity.class);
				break;
			case R.id.id_setting_twitter:
				TwitterUtils.followOnTwitter(getContext());
				break;
			case R.id.id_setting_comment:
				DeviceUtils.rateApp(getActivity());
				break;
			case R.id.id_setting_feedback:
				AppUtils.startActivityWithTransition(getActivity(), FeedBackActivity.class);
				break;
			case R.id.id_setting_livesupport:
				LiveSupportManager.getInstance().showConversations();
				break;
			case R.id.id_setting_helpcenter:
				LiveSupportManager.getInstance().showHelpCenter();
				break;
			case R.id.id_setting_version_layout:
                // Offline, no check is attempted and the app's download page is opened instead.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    DeviceUtils.openAppDownloadPage(getContext());
                } else {
                    // The loading dialog stays up until the update callback dismisses it.
                    final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
                    loadingDialog.setMessage(R.string.EZ00061);
                    loadingDialog.show();

                    AppEntry appEntry = (AppEntry) getActivity().getApplication();
                    // The callback runs on the thread that creates this Handler, here the main
                    // thread, so it may touch views. It assumes msg.obj is a ClientVersionResponse
                    // whose code parses as an integer. Code 0 means an update is available and its
                    // dialog is shown. Any other code shows a toast instead. A reply that comes after
                    // the fragment has left its activity is dropped.
                    appEntry.checkAppUpgrade(getActivity(), new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (getActivity() == null) {
                                return false;
                            }
                            boolean newVersion = false;
                            ClientVersionResponse response = (ClientVersionResponse) msg.obj;
                            if ( Integer.valueOf(response.code) == 0) {
                                AppEntry appEntry = (AppEntry) getActivity().getApplication();
                                appEntry.showAppUpdateDialog(getActivity(), response);
                                newVersion = true;
                            } else {
                                Toast.makeText(getContext(), R.string.EZ00830, Toast.LENGTH_SHORT).show();
                            }
                            // The row hint and the host activity's tab hint take the same result,
                            // so both are cleared when no update is found; the cast requires the
                            // host to be PersonalHomeActivity.
                            setVersionHint(newVersion);
                            ((PersonalHomeActivity) getActivity()).setMoreTabMessageHint(newVersion);

                            // Checked before dismissing, since the user may already have closed
                            // the dialog.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            return false;
                        }
                    }));
                }
				break;
			case R.id.id_setting_about:
				AppUtils.startActivityWithTransition(getActivity(), AboutActivity.class);
				break;
			case R.id.id_setting_test_scket:
				// The first toast reports the helper's own connection flag at once; a second
				// toast, 2300 ms later, reports what checkSocket finds on the underlying socket.
				IMSocketHelper imSocketHelper = IMSocketHelper.getInstance();
				Toast.makeText(getActivity(), "imSocketHelper " + (imSocketHelper.isConnected() ? "isConnected" : "is not Connected !!!"), Toast.LENGTH_SHORT).show();
				// A Handler made without arguments uses the current thread's looper, here the main
				// thread, so the delayed Runnable may show a toast.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						IMSocketHelper imSocketHelper = IMSocketHelper.getInstance();
						Toast.makeText(getActivity(), "socket isConnectActivity" + (checkSocket(imSocketHelper.socketClient.getSocket()) ? " Yes " : " No !!!"), Toast.LENGTH_SHORT).show();
					}
				}, 2300);
				break;
		}
	}

	// Probes a connected socket with urgent data; any failure means it is not usable
	public boolean checkSocket(Socket socket){
		try {
			// A socket that is not connected skips the probe and still returns true; a null socket
			// throws inside the try and so returns false.
			if(socket.isConnected()) {
				// Sends one byte as TCP urgent data, which throws when the connection can no
				// longer be written to.
				socket.sendUrgentData(0xFF);
			}
			return true;
		}catch (Exception ex){
			return false;
		}
	}

	/**
	 * Tag used for this class's LogUtil messages.
	 */
	public static String getLogTag(){
		return "PersonalSettingsFragment";
	}
	
								
	//////////////////////////////////////////////////////////////////////////////////////////////
	//Self Implement Routing
	//////////////////////////////////////////////////////////////////////////////////////////////
	public void setVersionHint(boolean isShow) {
		// Returns without touching any view when isActive() is false.
		if (!isActive()) return;
		if (isShow) {
			ivHint.setVisibility(View.VISIBLE);
			tvHint.setText(R.string.EZ00368);
			newVersionArrow.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the hint icon's space in the row, while GONE removes the arrow's
			// space entirely.
			tvHint.setText("");
			ivHint.setVisibility(View.INVISIBLE);
			newVersionArrow.setVisibility(View.GONE);
		}
	}
					
	private void updateAccountInfo() {
		// Called from onResume; returns early while the views are not bound.
		if(pmoreAccount == null){ return;}
		if(!TextUtils.isEmpty(LoginParam.native_getCurrentLoginAccount()) && !pmoreAccount.getText().toString().equalsIgnoreCase(LoginParam.native_getCurrentLoginAccount())) {
			String strName = LoginParam.native_getLoggedUserName().replace("/", " ");
			if (StringUtils.isEmpty(strName.trim())) {
				ChatDao userCache = DatabaseManager.getInstance().getUserCache();
				if (null != userCache) {
					List<Profile> profiles = userCache.getAll();
					if (profiles != null && profiles.size() > 0) {
						Profile profile = profiles.get(0);
						strName = profile.getTitle();
					}
				}
			}
			pmoreName.setText(strName);
			pmoreAccount.setText(LoginParam.native_getCurrentLoginAccount());
				// The icon text is read back from pmoreName after it is set, so it matches the
				// name, including the cache fallback.
				pmoreIcon.setText(pmoreName.getText().toString());
				// The circle color is picked from the account string, so each account keeps its
				// own color.
				pmoreIcon.setCircleBackgroundColor(LoginParam.native_getCurrentLoginAccount());
		}
	}
	
	
	@Override   
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		LogUtil.logDebug(getLogTag(), "onActivityResult requestCode="+requestCode + " resultCode= "+Activity.RESULT_OK );
		super.onActivityResult(requestCode, resultCode, data);   
	    // Only the request code is checked and any result code is accepted. The name is updated
	    // only when it is non-blank, with no cache fallback, and pmoreAccount is left as it is.
	    if (requestCode == editRequestCode) {  
	    	if(LoginParam.native_getLoggedUserName().replace("/", " ").trim().length() > 0){
					pmoreName.setText(LoginParam.native_getLoggedUserName().replace("/", " "));
				pmoreIcon.setCircleBackgroundColor(LoginParam.native_getCurrentLoginAccount());
				pmoreIcon.setText(LoginParam.native_getLoggedUserName().replace("/", " "));
	    	}
	    }
	} 

	/**
	 * Builds a confirmation dialog: the negative button only dismisses it, and the positive one
	 * dismisses it and opens mic mode, which requires the host to be a BaseActivity.
	 */
	private void showSwitchModeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.EZ01168);
		builder.setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LaunchHelper.openMicMode((BaseActivity) getActivity());
			}
		});
		builder.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so an account change made on another screen shows up here; the
		// check inside updateAccountInfo skips the update when the account shown is unchanged.
		updateAccountInfo();
	}

}
