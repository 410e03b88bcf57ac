/*
 * Runs the email and password login screen and funnels three sign-in paths into one server login.
 * The email path sends either the restored password as it is or md5Lower of the typed one, passes
 * the credentials to LoginParam and calls performLogin. Facebook and Google first gather profile
 * data and sync the user through syncThirdPartyUser, then call performLogin with the email and md5
 * password the server returns. A successful login registers an AppEntry callback, starts the IM
 * server login and opens PersonalHomeActivity. Shared flags tie the text watchers, the login
 * button and the async callbacks together, and activity must be set by onAttach before
 * onCreateView runs initLoginSdks.
 */
package com.galratra.android.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.activities.BaseActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.RegisterActivity;
import com.galratra.android.activities.T2RegisterActivity;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.ClickableLinkHelper;
import com.galratra.android.http.bean.ThirdSyncRsp;
import com.galratra.android.http.bean.UserOldLoginRsp;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.ErrorCodeUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.utils.TextUtil;
import com.galratra.android.utils.TimezoneUtils;
import com.galratra.android.view.LoadingDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment also registers as a Google API connection-failure listener, which shows the same
 * sign-in failure dialog as the other Google error paths.
 */
public class LoginFragment extends BaseFragment
		implements GoogleApiClient.OnConnectionFailedListener {

	static final String TAG = "LoginFragment";

	/**
	 * Request code passed to startActivityForResult by signInWithGoogle and matched in
	 * onActivityResult to pick out the Google result.
	 */
	static final int RC_GOOGLE_SIGN_IN = 9001;

	@BindView(R.id.et_email)
	EditText mEmailEt;

	@BindView(R.id.et_password)
	EditText mPasswordEt;

	@BindView(R.id.tv_forget)
	TextView mForgetTv;

	@BindView(R.id.tv_login)
	TextView mLoginTv;

	@BindView(R.id.iv_facebook)
	ImageView mFacebookIv;

	@BindView(R.id.iv_google)
	ImageView mGoogleIv;

	@BindView(R.id.pb_loading)
	ProgressBar mProgressBar;

	@BindView(R.id.tv_signup)
	TextView mSignUpTv;

	@BindView(R.id.layout_third_login)
	ViewGroup mThirdLoginLayout;

	private Unbinder unbinder;

	private CallbackManager callbackManager;

	private GoogleSignInClient googleSignInClient;

	/**
	 * Read by onConnectionFailed; while false, every connection failure shows the sign-in failure
	 * dialog.
	 */
	private boolean connectionFailedHandled;

	/**
	 * updateLoginButton enables the login button only when this flag and passwordValid are both
	 * true.
	 */
	private boolean emailValid;

	private boolean passwordValid;

	/**
	 * initViews sets both patterns to ".*", which String.matches accepts for any text without line
	 * breaks.
	 */
	private String passwordPattern;

	private String emailPattern;

	/**
	 * initViews sets this to true after it restores the saved password. Any later edit of the
	 * password field sets it to false, and OnClick then hashes the field text instead of sending
	 * it as it is.
	 */
	private boolean passwordUnchanged;

	/**
	 * Throttles showToast to one toast per second.
	 */
	private boolean toastShowing;

	private LoadingDialog loadingDialog;

	/**
	 * Reset to false whenever a login starts; the success paths continue to the IM login only
	 * while it is still false.
	 */
	private boolean loginAborted;

	/**
	 * Receives the messages that syncThirdPartyUser's callback posts; see MessageHandler for how
	 * each what value is handled.
	 */
	private Handler handler = new MessageHandler();

	/**
	 * Set in onAttach; initLoginSdks, the dialogs and the handler use it instead of getActivity().
	 */
	private BaseActivity activity;

	/**
	 * Derived once from the current timezone in initLoginSdks and sent with every third-party
	 * sync.
	 */
	private String countryCode;

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_login, container, false);
		// Binding has to come before initLoginSdks and initViews, because initViews reads and
		// writes the bound fields straight away.
		unbinder = ButterKnife.bind(this, view);
		initLoginSdks();
		initViews();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Saved credentials are trimmed on every pause so the preferences match what is left in
		// the fields.
		TextUtil.hideKeyboard(mEmailEt, getContext());
		clearSavedCredentials();
		super.onPause();
	}

	private void clearSavedCredentials() {
		SharedPreferences sharedPreferences =
				getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (StringUtils.isEmpty(mEmailEt.getText().toString())) {
			editor.putBoolean("autoLogin", false);
			editor.remove("lastLoginAccount");
			editor.remove("lastLoginPwd");
			editor.apply();
		} else {
			if (StringUtils.isEmpty(mPasswordEt.getText().toString())) {
				editor.putBoolean("autoLogin",false);
				editor.remove("lastLoginPwd");
				editor.apply();
			}
		}
	}

	private void initLoginSdks() {

		// Facebook is set up only outside production builds, where initViews also leaves the
		// third-party login layout visible.
		if (!DeviceUtils.isProductionBuild()) {

			FacebookSdk.sdkInitialize(activity.getApplicationContext());

			callbackManager = CallbackManager.Factory.create();

			// A successful Facebook login does not use the LoginResult directly;
			// fetchFacebookProfile reads the current access token instead.
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					handleLoginResult(loginResult);
				}

				@Override
				public void onCancel() {
					LogUtil.logDebug(TAG, "onCancel");

				}

				@Override
				public void onError(FacebookException error) {
					LogUtil.logError(TAG, "onError :" + error.getMessage());
					AlertDialog alertDialog = new AlertDialog.Builder(activity)
							.setTitle(R.string.EZ00021)
							.setMessage(R.string.EZ00022)
							.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();

					alertDialog.show();
				}

				private void handleLoginResult(final LoginResult loginResult) {
					fetchFacebookProfile();
				}
			});
		}

		// The timezone lookup returns a map whose "code" entry is cast to String; a missing entry
		// leaves countryCode null.
		countryCode = (String) TimezoneUtils.findCurrentTimezone(activity, Locale.ENGLISH).get("code");

		IntentFilter intentFilter = new IntentFilter("com.galratra.customActionLogout");
		// This registration is paired with the unregister in onDestroyView, and both use the
		// activity field.
		LocalBroadcastManager.getInstance(activity).registerReceiver(logoutReceiver, intentFilter);

		loadingDialog = new LoadingDialog(activity);
		loadingDialog.setMessage("");
	}

	@Override
	public void onDestroyView() {
		// unbinder stays null if onCreateView never got as far as binding.
		if (unbinder != null) {
			unbinder.unbind();
		}
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(logoutReceiver);
		// Ends any Facebook session when the view goes away; the guard is needed because the SDK
		// is only initialized outside production builds.
		if (FacebookSdk.isInitialized()) {
			LoginManager.getInstance().logOut();
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a BaseActivity; any other activity throws
		// ClassCastException here.
		this.activity = (BaseActivity) activity;
	}

	@OnClick({R.id.tv_forget, R.id.tv_signup, R.id.tv_login, R.id.iv_facebook, R.id.iv_google,
			R.id.layout_root})
	public void OnClick(View v) {
		String email;
		String password;
		switch (v.getId()) {
			// A tap on empty space only hides the keyboard.
			case R.id.layout_root:
				TextUtil.hideKeyboard(mEmailEt, getActivity());
				break;
			case R.id.tv_signup:
				if (DeviceUtils.isProductionBuild()) {
					AppUtils.startActivityWithTransition(
							activity, T2RegisterActivity.class);
				} else {
					AppUtils.startActivityWithTransition(activity, RegisterActivity.class);
				}
				break;
			case R.id.iv_facebook:
				// The Facebook result comes back through onActivityResult, then callbackManager,
				// then the callback registered in initLoginSdks.
				LoginManager.getInstance()
						.logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
				break;
			case R.id.iv_google:
				signInWithGoogle();
				break;
			case R.id.tv_login:
				// Connectivity is checked before the UI is locked, so nothing is disabled when the
				// device is offline.
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					DeviceUtils.showNetworkError(getActivity());
					return;
				}

				// The button stays disabled and the spinner visible until a failure or completion
				// callback restores them.
				loginAborted = false;
				mLoginTv.setEnabled(false);
				mProgressBar.setVisibility(View.VISIBLE);

				((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(mEmailEt.getWindowToken(), 0);
				email = mEmailEt.getText().toString();
				LoginParam.native_setLoginAccount(mEmailEt.getText().toString());

				// For example, typing "abc" clears passwordUnchanged, so the lowercase md5 hex of
				// "abc" is sent; an untouched restored password is sent unchanged.
				if (passwordUnchanged) {
					password = mPasswordEt.getText().toString();
				} else {
					password = StringUtils.md5Lower(mPasswordEt.getText().toString());
				}

				LoginParam.native_setPassword(password);

				performLogin(email, password);

				break;
		}
	}

	private void initViews() {
		// The login label gets a trailing space and a right arrow.
		mLoginTv.setText(getString(R.string.EZ00007) + " \u2192");
		mForgetTv.setMovementMethod(ClickableLinkHelper.getInstance());

		emailPattern = ".*";
		passwordPattern = ".*";

		emailValid = false;
		passwordValid = false;

		// Restores the last saved account and password. No text watcher is attached yet, so these
		// setText calls do not clear passwordUnchanged.
		SharedPreferences sharedPreferences =
				getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		mEmailEt.setText(sharedPreferences.getString("lastLoginAccount", ""));
		mPasswordEt.setText(sharedPreferences.getString("lastLoginPwd", ""));

		if (TextUtil.isValidEmailLength(mEmailEt.getText().toString())) {
			emailValid = true;
		} else {
			emailValid = false;
		}

		// passwordValid is decided here by matching the email text against emailPattern; the
		// empty-password check below is what can turn it back to false.
		if (mEmailEt.getText().toString().matches(emailPattern)) {
			passwordValid = true;
		} else {
			passwordValid = false;
		}

		if (TextUtils.isEmpty(mEmailEt.getText().toString())) {
			emailValid = false;
		}

		if (TextUtils.isEmpty(mPasswordEt.getText().toString())) {
			passwordValid = false;
		}

		// Sets the button state from the restored values before the user types anything.
		updateLoginButton();

		mEmailEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtil.isValidEmailLength(s.toString())) {
					emailValid = true;
				} else {
					emailValid = false;
				}
				updateLoginButton();
				// Clearing the email field also clears the last login kept by UserAccountManager.
				if (TextUtils.isEmpty(s)) {
					UserAccountManager.getInstance().clearLastLogin();
				}
			}
		});

		mPasswordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, even deleting a single character, marks the password as typed so the
				// next login hashes it.
				passwordUnchanged = false;
				if (s.length() != 0) {
					passwordValid = true;
					if (s.length() < 1) {
						passwordValid = false;
					}
					updateLoginButton();
				} else {
					passwordValid = false;
					updateLoginButton();
				}
			}
		});

		// Moves the cursor to the end of the restored email.
		Editable etext = mEmailEt.getText();
		Selection.setSelection(etext, etext.length());
		// Set only after the watchers are attached and the fields restored, so the restored
		// password counts as unchanged until the user edits it.
		passwordUnchanged = true;


		// Production builds hide the third-party login, sign-up and forgot-password views.
		if (DeviceUtils.isProductionBuild()) {
			mThirdLoginLayout.setVisibility(View.GONE);
			mSignUpTv.setVisibility(View.GONE);
			mForgetTv.setVisibility(View.GONE);
		}
	}

	public void updateLoginButton() {
		if (emailValid && passwordValid) {
			mLoginTv.setEnabled(true);
		} else {
			mLoginTv.setEnabled(false);
		}
	}

	/**
	 * Shared by the email path and the third-party path. Inputs are disabled first. Results that
	 * arrive while isActive() is false are dropped without touching the views. On success the
	 * login info is saved and, unless the login was aborted, the IM login begins. On failure the
	 * error message is shown, the UI is restored and native_logout is called.
	 */
	private void performLogin(String email, String password) {
		setInputsEnabled(false);
		UserAccountManager.getInstance().oldLogin("YOUR_APP_KEY",
				email, password, "1",
				new UserAccountManager.ResultCallback<UserOldLoginRsp>() {
					@Override
					public void onResult(int ret, UserOldLoginRsp userOldLoginRsp) {
						if (!isActive()) {
							return;
						}
						if (ret == UserAccountManager.resultOk) {
							UserAccountManager.getInstance().saveLoginInfo();
							if (!loginAborted) {
								try {
									LogUtil.logDebug(TAG, "账号密码登录界面, 登录IM服务器");
									((AppEntry) (getActivity().getApplication())).setForceLogin(false);

									((AppEntry) (getActivity().getApplication())).setLoginCallback(new AppEntry.LoginCallback() {
										@Override
										public void onLoginSuccess() {
											if (!isActive()) {
												return;
											}

											setInputsEnabled(true);
											mProgressBar.setVisibility(View.INVISIBLE);
											mLoginTv.setEnabled(true);
											AppUtils.startActivityWithTransition(getActivity(), PersonalHomeActivity.class);
											// Finishing the host activity keeps Back from
											// returning to the login screen.
											getActivity().finish();
										}

										@Override
										public void onLoginFailure() {
											LogUtil.logError(TAG, "账号密码登录界面, 登录IM服务器 失败");

											// The UI is restored only when the fragment is active,
											// but stopReconnect always runs.
											if (isActive()) {
												setInputsEnabled(true);
												mProgressBar.setVisibility(View.INVISIBLE);
												mLoginTv.setEnabled(true);
												showToast(getString(R.string.EZ00078));
											}

											IMSocketHelper.getInstance().stopReconnect();
										}

										@Override
										public void onLoginConflict() {
											if (!isActive()) {
												return;
											}

											setInputsEnabled(true);
											mProgressBar.setVisibility(View.INVISIBLE);
											mLoginTv.setEnabled(true);
										}
									});

									// With the socket already connected the IM login starts at
									// once; otherwise the socket is resumed instead.
									if (IMSocketHelper.getInstance().isConnected()) {
										((AppEntry) getActivity().getApplication()).loginImServer();
									} else {
										IMSocketHelper.getInstance().resume();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							showToast(ErrorCodeUtils.getErrorMessage(
									getActivity().getApplicationContext()
									, ret));
							setInputsEnabled(true);
							mProgressBar.setVisibility(View.INVISIBLE);
							mLoginTv.setEnabled(true);
							ConfDataContainer.getInstance().native_logout();
						}
					}
				});
	}

	/**
	 * The null checks let this run after unbinding has cleared the fields.
	 */
	private void setInputsEnabled(boolean enabled) {
		if (mEmailEt != null) {
			mEmailEt.setEnabled(enabled);
		}
		if (mPasswordEt != null) {
			mPasswordEt.setEnabled(enabled);
		}
	}

	/**
	 * For example, a second call within 1000 ms of the first is dropped, and the message is not
	 * queued.
	 */
	public void showToast(String text) {
		if (!toastShowing) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
			toastShowing = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					toastShowing = false;
				}
			}, 1000L);
		}
	}

	private void signInWithGoogle() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		// When Play services are unavailable, the library's error dialog is shown with request
		// code 0 and sign-in stops.
		int result = googleAPI.isGooglePlayServicesAvailable(activity);
		if (result != ConnectionResult.SUCCESS) {
			googleAPI.showErrorDialogFragment(activity, result, 0);
			LogUtil.logDebug(TAG, "showGoogleSigninFailedDialog result = " + result);
			return;
		}
		// Clears any cached Google account before the sign-in intent is started.
		signOutGoogle();
		// The client is created once, asks for the email scope, and is reused on later taps.
		if (googleSignInClient == null) {
			GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestEmail().build();
			googleSignInClient = GoogleSignIn.getClient(activity, googleSignInOptions);
		}
		Intent signInIntent = googleSignInClient.getSignInIntent();
		startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
	}

	private void signOutGoogle() {
		if (googleSignInClient != null) {
			googleSignInClient.signOut();
		}
	}

	private void fetchFacebookProfile() {
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(
							JSONObject object,
							GraphResponse response) {
						LogUtil.logInfo(TAG, "facebookGetData onCompleted response.getError() = " + response.getError());
						if (!isActive()) {
							return;
						}
						loginAborted = false;
						mLoginTv.setEnabled(false);
						mProgressBar.setVisibility(View.VISIBLE);
						String email = null;
						String last_name = null;
						String first_name = null;
						String locale = null;

						// getString throws JSONException when a field is missing. Email is read
						// first, so a response without it leaves all four values null, and the
						// finally block then turns them into empty strings.
						try {
							JSONObject json = response.getJSONObject();
							if (json != null) {
								email = json.getString("email");
								first_name = json.getString("first_name");
								last_name = json.getString("last_name");
								locale = json.getString("locale");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs in finally, so the sync is attempted even after a parse error,
							// with empty strings for any missing values.
							if (TextUtils.isEmpty(email)) {
								email = "";
							}
							if (TextUtils.isEmpty(first_name)) {
								first_name = "";
							}
							if (TextUtils.isEmpty(last_name)) {
								last_name = "";
							}
							if (TextUtils.isEmpty(locale)) {
								locale = "";
							}
							LogUtil.logInfo(TAG, "email: " + email + ",familyName="
									+ first_name + ",giveName=" + last_name + ",location=" + locale);
							// login type 3: Facebook
							syncThirdPartyUser(email, String.valueOf(3), first_name, last_name,
									locale, countryCode);
						}
					}
				});

		Bundle parameters = new Bundle();
		// The requested fields have to include those read in the callback above.
		parameters.putString("fields", "id,name,locale,email,first_name,last_name");
		request.setParameters(parameters);
		request.executeAsync();
	}

	private void handleGoogleSignInTask(Task<GoogleSignInAccount> completedTask) {
		try {
			// getResult throws ApiException when the sign-in task failed, which leads to the
			// failure dialog.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			loginWithGoogleAccount(account);
			// The Google session is ended once its data has been handed on, because only the
			// server sync is used afterwards.
			signOutGoogle();
		} catch (ApiException e) {
			e.printStackTrace();
			showSignInFailedDialog();
		}
	}

	/**
	 * Location is always empty for Google, and null account values become empty strings before the
	 * sync.
	 */
	private void loginWithGoogleAccount(GoogleSignInAccount account) {
		try {
			String email = account.getEmail();
			String familyName = account.getFamilyName();
			String giveName = account.getGivenName();
			String location = "";
			loginAborted = false;
			mLoginTv.setEnabled(false);
			mProgressBar.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(email)) {
				email = "";
			}
			if (TextUtils.isEmpty(familyName)) {
				familyName = "";
			}
			if (TextUtils.isEmpty(giveName)) {
				giveName = "";
			}
			if (TextUtils.isEmpty(location)) {
				location = "";
			}
			LogUtil.logInfo(TAG, "email: " + email + ",familyName="
					+ familyName + ",giveName=" + giveName + ",location=" + location);

			// login type 2: Google
			syncThirdPartyUser(email, String.valueOf(2), familyName, giveName,
					location, countryCode);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logDebug(TAG, "showGoogleSigninFailedDialog failed exception");
			showSignInFailedDialog();
		}
	}

	private void showSignInFailedDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.EZ00023)
				.setMessage(R.string.EZ00024)
				.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * On success, stores the server's email and md5 password in LoginParam and passes the same
	 * values to performLogin. Both outcomes then post a message with what 54 and arg1 set to the
	 * result code, which MessageHandler handles.
	 */
	private void syncThirdPartyUser(String email, String loginType,
									String familyName, String giveName,
									String location, String countryCode) {
		UserAccountManager.getInstance().thirdUserLogin(
				email, loginType, familyName,
				giveName, location, countryCode,
				new UserAccountManager.ResultCallback<ThirdSyncRsp>() {
					@Override
					public void onResult(int ret, ThirdSyncRsp thirdSyncRsp) {
						if (!isActive()) {
							return;
						}
						if (ret == UserAccountManager.resultOk) {
							LoginParam.native_setLoginAccount(thirdSyncRsp.getEmail());
							LoginParam.native_setPassword(thirdSyncRsp.getMd5_password());
							performLogin(thirdSyncRsp.getEmail(), thirdSyncRsp.getMd5_password());
							Message msg = Message.obtain();
							msg.what = 54;
							msg.arg1 = ret;
							handler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = 54;
							msg.arg1 = ret;
							handler.sendMessage(msg);
						}
					}
				});
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to the Facebook callback manager first, whatever its request code.
		callbackManager.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed Google activity result is ignored without a dialog.
		if (requestCode == RC_GOOGLE_SIGN_IN && resultCode == Activity.RESULT_OK) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleGoogleSignInTask(task);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (!connectionFailedHandled) {
			LogUtil.logDebug(TAG, "showGoogleSigninFailedDialog onConnectionFailed");
			showSignInFailedDialog();
		}
	}

	/**
	 * Works on the message's what and arg1, with arg1 carrying a result code where 0 means
	 * success.
	 */
	private class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// When UserAccountManager reports no key code, a message with arg1 0 is dropped unless
			// its what is 54.
			if (UserAccountManager.getInstance().hasNoKeyCode() && msg.arg1 == 0
					&& msg.what != 54) {
				return;
			}

			switch (msg.what) {
				// Follows the same IM login flow as performLogin, but uses the activity field and
				// does not finish the activity on success.
				case 50:
					LogUtil.logDebug(TAG, "WEBSERVICE_RESULT  message");
					if (!loginAborted) {
						if (msg.arg1 == 0) {
							UserAccountManager.getInstance().saveLoginInfo();
							if (!loginAborted) {
								try {
									LogUtil.logDebug(TAG, "账号密码登录界面, 登录IM服务器");
									((AppEntry) (activity.getApplication())).setForceLogin(false);

									((AppEntry) (activity.getApplication())).setLoginCallback(new AppEntry.LoginCallback() {
										@Override
										public void onLoginSuccess() {
											if (!isActive()) {
												return;
											}

											mProgressBar.setVisibility(View.INVISIBLE);
											mLoginTv.setEnabled(true);
											AppUtils.startActivityWithTransition(activity, PersonalHomeActivity.class);
										}

										@Override
										public void onLoginFailure() {
											LogUtil.logError(TAG, "账号密码登录界面, 登录IM服务器 失败");

											if (isActive()) {
												mProgressBar.setVisibility(View.INVISIBLE);
												mLoginTv.setEnabled(true);
											}
											// This toast is shown whether or not the fragment is
											// active.
											showToast(getString(R.string.EZ00078));

											IMSocketHelper.getInstance().stopReconnect();
										}

										@Override
										public void onLoginConflict() {
											if (!isActive()) {
												return;
											}

											mProgressBar.setVisibility(View.INVISIBLE);
											mLoginTv.setEnabled(true);
										}
									});

									if (IMSocketHelper.getInstance().isConnected()) {
										((AppEntry) (activity.getApplication())).loginImServer();
									} else {
										IMSocketHelper.getInstance().resume();
									}
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}
							}
						} else {
							showToast(ErrorCodeUtils.getErrorMessage(
									activity.getApplicationContext()
									, msg.arg1));
							mProgressBar.setVisibility(View.INVISIBLE);
							mLoginTv.setEnabled(true);
							ConfDataContainer.getInstance().native_logout();
						}
					}
					break;
				case 54:
					LogUtil.logDebug(TAG, "MessageDef.GETTHIRDUSER message msg.arg1 = " + msg.arg1);
					// On success the login info is saved and the third-party flag is set;
					// performLogin has already been started by the sync callback.
					if (msg.arg1 == 0) {
						UserAccountManager.getInstance().saveLoginInfo();
						AppConstants.isThirdPartyLogin = true;
					} else {
						// Result code 9 gets its own message; every other failure shares one.
						if (msg.arg1 == 9) {
							Toast.makeText(activity,
									R.string.EZ00016,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity,
									R.string.EZ00015,
									Toast.LENGTH_SHORT).show();
						}

						if (FacebookSdk.isInitialized()) {
							LoginManager.getInstance().logOut();
						}
						mProgressBar.setVisibility(View.INVISIBLE);
						// The button state is recomputed from the validity flags instead of being
						// forced on.
						updateLoginButton();
					}
					break;
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Signs out of Facebook and Google when the local logout broadcast arrives, so the next
	 * third-party sign-in starts fresh.
	 */
	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.galratra.customActionLogout".equals(intent.getAction())) {
				LogUtil.logDebug(TAG, "PublicValues.CUSTOMACTIONLOGOUT");
				if (FacebookSdk.isInitialized()) {
					LoginManager.getInstance().logOut();
				}
				signOutGoogle();
			}
		}
	};
}
