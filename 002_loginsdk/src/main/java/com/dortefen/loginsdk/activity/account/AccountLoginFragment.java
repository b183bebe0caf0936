/*
 * Runs an account-and-password login screen. It enables the login button only when both fields are
 * long enough, fills the fields from a remembered username and decrypted password, and sends the
 * credentials through the shared UserLoginModel. Results arrive in requestCallback, which is
 * registered before each login call and removed again on success, on most failures, on back press
 * and on destroy. On success the credentials are saved encrypted and LoginFlow takes over. Code
 * 785 opens a captcha dialog whose image CaptchaLoadTask fetches, 786 reloads that image, and 9 or
 * 11 hand off to a cookie task. The captcha bitmap, task and dialog are shared fields that back
 * press and onDestroy release.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortefen.lego.clientlog.LegoClientLog;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.ActivityNavigator;
import com.dortefen.loginsdk.activity.StringValidator;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.internal.LoginFlow;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.model.LoginAuthenticationBean;
import com.dortefen.loginsdk.model.LoginSDKBean;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.task.AsyncTaskUtils;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginDataHelper;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.utils.security.AesCipher;
import com.dortefen.loginsdk.utils.security.Base64Codec;
import com.dortefen.loginsdk.views.AuthenticationDialog;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

import java.io.UnsupportedEncodingException;

/**
 * Also serves as the single click listener for the title buttons, the login button and the row
 * layouts, telling them apart by view id in onClick, and as the host activity's back-press
 * handler.
 */
public class AccountLoginFragment extends Fragment implements
		View.OnClickListener, UserAccountFragmentActivity.BackPressHandler {

	/**
	 * 登录按钮
	 */
	private Button loginButton;
	/**
	 * 用户名
	 */
	private EditText usernameEditText;
	/**
	 * 密码
	 */
	private EditText passwordEditText;
	/**
	 * 帐号错误提示动画
	 */
	private Animation shakeAnimation;
	/**
	 * 输入法管理
	 */
	private InputMethodManager inputMethodManager;

	/**
	 * Hold the trimmed input captured at the last login attempt. They are reused by the captcha
	 * resubmit, the risk-account cookie task and saveAccount, so they must be set before any of
	 * those run.
	 */
	private String password;
	private String username;
	/**
	 * rememberedPassword first holds the stored encrypted value and is replaced in place by its
	 * decryption when that succeeds.
	 */
	private String rememberedUserName;
	private String rememberedPassword;

	private RequestLoadingView loadingView;

	/**
	 * Static, so one value is shared by every instance of this fragment. It is set from a 785
	 * response and sent with every captcha image fetch and captcha resubmit, and it starts as an
	 * empty string.
	 */
	private static String vcodeKey = "";

	private AuthenticationDialog captchaDialog;
	private CaptchaLoadTask captchaTask;
	/**
	 * The captcha image currently shown. It is recycled before being replaced and again on back
	 * press and destroy.
	 */
	private Bitmap captchaBitmap;

	// 来源Activity
	private String sourceActivity;
	// 来源跳转目标
	private String sourceJumpTo;
	// 是否显示绑定对话框
	private boolean showBindDialog;

	private boolean showBangbangDialog;
	/**
	 * Read from the host intent each time the view is created and passed to LoginFlow when login
	 * succeeds.
	 */
	private Request request;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		request = LoginFlow
				.getRequestFromIntent(getActivity().getIntent());

		View view = inflater.inflate(R.layout.loginsdk_account_login_view,
				container, false);
		LegoClientLog.writeClientLog(getActivity(), "loginaccount", "pageshow", LoginConstants.clientName);
		view.findViewById(R.id.title_left_btn).setVisibility(View.GONE);
		Button navLeftButton = (Button) view.findViewById(R.id.title_left_txt_btn);
		navLeftButton.setVisibility(View.VISIBLE);
		navLeftButton.setOnClickListener(this);

		TextView loginTitleText = (TextView) view.findViewById(R.id.title);
		loginTitleText.setVisibility(View.VISIBLE);
		loginTitleText.setText(R.string.login_user_title);

		Button navRightButton = (Button) view.findViewById(R.id.title_right_btn);
		navRightButton.setText(R.string.register_text);
		navRightButton.setVisibility(View.VISIBLE);
		navRightButton.setOnClickListener(this);

		usernameEditText = (EditText) view.findViewById(R.id.login_username);
		passwordEditText = (EditText) view.findViewById(R.id.login_password);

		loginButton = (Button) view.findViewById(R.id.login_login_button);
		loginButton.setOnClickListener(this);
		// Starts unclickable. updateLoginButton below then sets the real state from whatever text
		// the fields already hold.
		loginButton.setClickable(false);

		view.findViewById(R.id.username_layout).setOnClickListener(this);

		view.findViewById(R.id.password_layout).setOnClickListener(this);

		view.findViewById(R.id.forget_password).setOnClickListener(this);
		view.findViewById(R.id.dynamic_login).setOnClickListener(this);

		updateLoginButton();

		// Both watchers re-evaluate the button on every edit, including the setText calls in
		// restoreRememberedAccount, so restored credentials enable the button without typing.
		usernameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				updateLoginButton();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		passwordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				updateLoginButton();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		loadingView = (RequestLoadingView) view
				.findViewById(R.id.request_loading);
		loadingView.setOnButClickListener(null);

		// Must run after the watchers are attached so that the restored text also updates the
		// login button.
		restoreRememberedAccount();

		return view;
	}

	/**
	 * A cheap length gate counted in characters, not in bytes: at least 2 for the username and 6
	 * for the password. For example "ab" with "12345" leaves the button grey, and typing a sixth
	 * password character turns it clickable. The stricter checks happen later in validateInput.
	 */
	private void updateLoginButton() {
		if (usernameEditText.getText().length() < 2
				|| passwordEditText.getText().length() < 6) {
			int loginTextColor = getResources().getColor(
					R.color.unlogin_text_grey);
			loginButton.setTextColor(loginTextColor);
			loginButton.setClickable(false);
			int btnBgColor = getResources().getColor(R.color.unlogin_bg_grey);
			loginButton.setBackgroundColor(btnBgColor);
		} else {
			loginButton.setTextColor(Color.WHITE);
			loginButton.setClickable(true);
			int loginButtonColor = getResources().getColor(
					R.color.dynamic_login_verify_color);
			loginButton.setBackgroundColor(loginButtonColor);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Brings the keyboard back for the captcha field if the dialog survived a pause.
		if (captchaDialog != null && captchaDialog.isShowing()) {
			captchaDialog.showKeyboard();
		}
	}

	private void restoreRememberedAccount() {
		// Turns the remember-password preference on every time the view is built, before the saved
		// name is read.
		LoginPrivatePreferencesUtils.saveIsRememberPassword(true);
		rememberedUserName = LoginPrivatePreferencesUtils.getRememberUserName();
		if (!TextUtils.isEmpty(rememberedUserName)) {
			rememberedPassword = LoginDataHelper
					.getRememberedPassword(getActivity());
			// Decrypts only a non-empty stored value. The key is a Base64 string decoded and then
			// handed to AesCipher, the same key saveAccount encrypts with. If decryption throws,
			// the message is logged and the value is left as it was.
			if (rememberedPassword != null && !"".equals(rememberedPassword)) {
				try {
					String ENLEY_KEY_SOURCE = "Mm1oc2ktMXNzM0A9c21AI3NqPTQ4KnNqdzAyamg=";
					rememberedPassword = new AesCipher().decrypt(
							new String(Base64Codec
									.decode(ENLEY_KEY_SOURCE.toCharArray())),
							rememberedPassword);
				} catch (Exception e) {
					LogFacade.logInfo4("LOGIN_SDK",
							"登录密码解析失败" + e.getMessage());
				}
			}
			if (!TextUtils.isEmpty(rememberedUserName)) {
				usernameEditText.setText(rememberedUserName);
			}
			if (!TextUtils.isEmpty(rememberedPassword)) {
				passwordEditText.setText(rememberedPassword);
			}

		} else {
			// No remembered username means both fields are cleared, and the stored password is not
			// read.
			usernameEditText.setText("");
			passwordEditText.setText("");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		shakeAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.loginsdk_shake);

		// 接收参数
		Bundle args = getArguments();
		// Arguments can be absent. The source and dialog fields then keep their defaults of null
		// and false.
		if (args != null) {
			sourceActivity = args.getString("source_activity");
			sourceJumpTo = args.getString("source_jump_to");
            showBindDialog = args.getBoolean("show_bind_dialog");
			showBangbangDialog = args
					.getBoolean("show_bangbang_dialog");
		}

		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard visible and puts focus on the username field, so typing can
		// start as soon as the screen opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		usernameEditText.requestFocus();
		inputMethodManager.showSoftInput(usernameEditText, 0);
	}

	@Override
	public void onClick(View view) {

		// 切换到注册界面
		if (view.getId() == R.id.title_right_btn) {
			LegoClientLog.writeClientLog(getActivity(), "loginaccount", "register", LoginConstants.clientName);
			((UserAccountFragmentActivity) getActivity())
					.switchPage("register");
		} else if (view.getId() == R.id.login_login_button) {// 登录
			LegoClientLog.writeClientLog(getActivity(), "loginaccount", "enter", LoginConstants.clientName);
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			attemptLogin();
		} else if (view.getId() == R.id.username_layout) {
			usernameEditText.requestFocus();
			if (inputMethodManager != null) {
				inputMethodManager.showSoftInput(usernameEditText, 0);
			}
		} else if (view.getId() == R.id.password_layout) {
			passwordEditText.requestFocus();
			if (inputMethodManager != null) {
				inputMethodManager.showSoftInput(passwordEditText, 0);
			}
		} else if (view.getId() == R.id.title_left_txt_btn) {
			LegoClientLog.writeClientLog(getActivity(), "loginaccount", "close", LoginConstants.clientName);
			getActivity().finish();
			ActivityNavigator.applyDialogCloseAnimation(getActivity());
		} else if (view.getId() == R.id.forget_password) {
			LegoClientLog.writeClientLog(getActivity(), "loginaccount", "forget", LoginConstants.clientName);
			// Opens password recovery with request code 304.
			PhoneRetrievePasswordActivity.start(getActivity(), 304);
		} else if (view.getId() == R.id.dynamic_login) {
			LegoClientLog.writeClientLog(getActivity(), "loginaccount", "mobile", LoginConstants.clientName);
			openDynamicLogin();
		}
	}

	/**
	 * Validates the login form and, if it is valid, starts the account login.
	 */
	private void attemptLogin() {
		// Skips the attempt when the fragment is detached or its activity is closing.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		// Store values at the time of the login attempt.
		username = usernameEditText.getText().toString().trim();
		password = passwordEditText.getText().toString().trim();

		if (validateInput(username, password)) {
			// The listener is added before the request is sent, so the model has it in place when
			// the response comes back.
			UserLoginModel.getInstance(getActivity()).addListener(requestCallback);
			UserLoginModel.getInstance(getActivity()).loginWithAccount(username,password,"","");
			loadingView.stateToLoading(getString(R.string.login_wait_alert));
		}
	}

	/**
	 * Saves only when an attempt has captured both values. The password is AES-encrypted with the
	 * same key that restoreRememberedAccount decrypts with. If the password is empty or encryption
	 * throws, post_password stays null and the username is saved with a null password.
	 */
	private void saveAccount() {
		if (username != null && password != null) {

			String mPassword = this.password;
			String post_password = null;
			try {
				if (mPassword != null && !"".equals(mPassword)) {
					String key = "Mm1oc2ktMXNzM0A9c21AI3NqPTQ4KnNqdzAyamg=";
					post_password = new AesCipher().encrypt(new String(
							Base64Codec.decode(key.toCharArray())), mPassword);
				}
			} catch (Exception e) {

			}
			LoginDataHelper.saveRememberedCredentials(
					getActivity(), username, post_password);
		}

	}

	/**
	 * 校验输入信息
	 */
	public boolean validateInput(String userName, String password) {
		try {
			String result = null;
			if (TextUtils.isEmpty(userName)) {
				result = getString(R.string.login_check_format_5);
			} else if (userName.getBytes("GBK").length > 50) {
				result = getString(R.string.login_check_1);
			} else if (userName.getBytes("GBK").length < 2) {
				result = getString(R.string.login_check_2);
			} else if (StringValidator.containsSpecialChars(userName)) {
				result = getString(R.string.login_check_3);
			}

			if (result != null) {
				usernameEditText.requestFocus();
				usernameEditText.startAnimation(shakeAnimation);
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
						.show();
				return false;
			}

			if (TextUtils.isEmpty(password)) {
				result = getString(R.string.reg_check_format_6);
			} else if (!password.matches("^(.){6,16}$")) {
				result = getString(R.string.login_check_4);
			}

			if (result != null) {
				passwordEditText.requestFocus();
				passwordEditText.startAnimation(shakeAnimation);
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
						.show();
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		return true;
	}

	/**
	 * 登录回调，更新信息
	 */
	UserLoginModel.LoginListener requestCallback = new UserLoginModel.LoginListener() {

		// Logs the success and then, if still attached, unregisters itself, closes any open
		// captcha dialog and saves the credentials before handing off to LoginFlow.
		@Override
		public void doRequestSuccess(PassportCommonBean ppbean) {

			LegoClientLog.writeClientLog(getActivity(), "loginaccount", "entersuc", LoginConstants.clientName);
			if (getActivity() == null) {
				return;
			}
			UserLoginModel.getInstance(getActivity()).removeListener(requestCallback);
			if (captchaDialog != null && captchaDialog.isShowing()) {
				captchaDialog.dismiss();
			}
			saveAccount();

			LoginSDKBean loginSDKBean = LoginFlow.onLoginSuccess(getActivity(), "登录成功", request);
			// The timer returned by LoginFlow.dismissUi is kept so that onDestroy can cancel it.
			AccountLoginFragment.this.countDownTimer = LoginFlow.dismissUi
					(getActivity(), loginSDKBean, request, loadingView);

		}

		@Override
		public void doRequestWrong(PassportCommonBean requestResult) {
			// The loading view is hidden first, so it goes away even when the fragment is already
			// detached and the method returns early.
			loadingView.hideLoading();

			if (getActivity() == null) {
				return;
			}

			if (requestResult == null) {
				ToastUtils.showToast(getActivity(), getString(R.string.login_check_fail));
				LoginFlow.notifyLoginFailed(getString(R.string.login_check_fail),
						LoginFlow.getRequestFromIntent(getActivity().getIntent()));
				return;
			}
			// 风险账号(9/11)：换取登录Cookie，按结果进入安全验证页；验证页登录成功后仍回调此监听
			if (requestResult.getCode() == 9 || requestResult.getCode() == 11) {
				// Passes the current attempt's username and password plus the response token. The
				// early return skips both the listener removal and the failure notification below.
				LoginCookieAsyncTask cookieTask = new LoginCookieAsyncTask(getActivity(), loadingView, username, password, "");
				cookieTask.setFragmentManager(getFragmentManager());
				cookieTask.execute("http://passport.example/app/confirmPsw", requestResult.getToken());
				return;
			}
			UserLoginModel.getInstance(getActivity()).removeListener(requestCallback);
			int code = requestResult.getCode();
			// 785 means the server wants a picture code. The key from the response is stored
			// first, because showCaptchaDialog immediately fetches an image using it.
			if (code == 785) {
				vcodeKey = requestResult.getVcodekey();
				showCaptchaDialog();
			} else if (code == 786) {
				// 786 means the entered code was wrong. A fresh image is fetched with the same
				// stored key and an error tip is set. The listener was removed above, and
				// onPositive adds it back on the next submit.
				AsyncTaskUtils.cancelTask(captchaTask);
				captchaTask = new CaptchaLoadTask();
				captchaTask.execute(LoginConstants.clientName, vcodeKey);
				if (null != captchaDialog)
					captchaDialog.setVerifyTip(true, "验证码填写错误");
				LegoClientLog.writeClientLog(getActivity(), "picturecode", "error", LoginConstants.clientName);
			} else {
				if (captchaDialog != null && captchaDialog.isShowing()) {
					captchaDialog.dismiss();
				}
				ToastUtils.showToast(getActivity(), requestResult.getMsg());
			}

			// Every failure that reaches this point, including the captcha codes 785 and 786, is
			// reported to LoginFlow as a failed login.
			LoginFlow.notifyLoginFailed(requestResult,
					LoginFlow.getRequestFromIntent(getActivity().getIntent()));

		}

		@Override
		public void doRequestWithException(Exception e) {
			loadingView.hideLoading();

			if (getActivity() == null) {
				return;
			}
			UserLoginModel.getInstance(getActivity()).removeListener(requestCallback);
			if (captchaDialog != null && captchaDialog.isShowing()) {
				captchaDialog.dismiss();
			}
			// The network toast appears only when an exception object is actually supplied.
			if (e != null) {
				ToastUtils.showToast(getActivity(), R.string.network_login_unuseable);
			}
		}
	};

	/**
	 * The dialog is created once and reused. Any running image fetch is cancelled before a new one
	 * starts, so only the latest image arrives, and the listener is replaced on every call.
	 */
	private void showCaptchaDialog() {
		if (captchaDialog == null) {
			captchaDialog = new AuthenticationDialog(getActivity());
		}
		AsyncTaskUtils.cancelTask(captchaTask);
		captchaTask = new CaptchaLoadTask();
		captchaTask.execute(LoginConstants.clientName, vcodeKey);

		captchaDialog
				.setListener(new AuthenticationDialog.ActionListener() {
					@Override
					public void onNegative(Object result) {
						AsyncTaskUtils.cancelTask(captchaTask);
						UserLoginModel.getInstance(getActivity()).removeListener(requestCallback);
						if (captchaDialog != null && captchaDialog.isShowing()) {
							captchaDialog.dismiss();
						}
						LegoClientLog.writeClientLog(getActivity(), "picturecode", "cancel", LoginConstants.clientName);
					}

					@Override
					public void onPositive(Object result) {
						LegoClientLog.writeClientLog(getActivity(), "picturecode", "enter", LoginConstants.clientName);
						UserLoginModel.getInstance(getActivity()).removeListener(requestCallback);
						// getPhone returns the text typed into the dialog, which here is the
						// picture code.
						String vcodeValue = captchaDialog.getPhone();
						if (TextUtils.isEmpty(vcodeValue)) {
							if (null != captchaDialog)
								captchaDialog.setVerifyTip(true,
										"请输入图片验证码");
						}
						// Re-registers the callback and resubmits the saved username and password
						// together with the entered code and the stored vcodeKey.
						UserLoginModel.getInstance(getActivity()).addListener(requestCallback);
						UserLoginModel.getInstance(getActivity()).loginWithAccount(username, password, vcodeValue, vcodeKey);
					}

					@Override
					public void onAffirm(Object result) {
						// The refresh control and the unable area both just cancel and refetch the
						// image with the same key.
						AsyncTaskUtils.cancelTask(captchaTask);
						captchaTask = new CaptchaLoadTask();
						captchaTask.execute(LoginConstants.clientName, vcodeKey);
					}

					@Override
					public void onUnableClick(Object result) {
						AsyncTaskUtils.cancelTask(captchaTask);
						captchaTask = new CaptchaLoadTask();
						captchaTask.execute(LoginConstants.clientName, vcodeKey);
					}

				});
		captchaDialog.setDialogTitle(R.string.login_phone_verify_title);

		LegoClientLog.writeClientLog(getActivity(), "picturecode", "pageshow", LoginConstants.clientName);

		// Clears and shows the dialog only when it is hidden. A repeated 785 while it is open
		// refreshes the image without resetting what the user typed.
		if (!captchaDialog.isShowing()) {
			captchaDialog.clearPhone();
			captchaDialog.show();
		}

	}

	/**
	 * Shared between a task's onPreExecute, which starts the spinner, and its onPostExecute, which
	 * stops it.
	 */
	private Animation refreshAnimation;

	/**
	 * Fetches the captcha image off the main thread and puts it into captchaDialog. A failure
	 * leaves the previous image in place, and a null result shows the unable area.
	 */
	private class CaptchaLoadTask extends
			ConcurrentAsyncTask<String, Void, LoginAuthenticationBean> {

		private Exception loadException;
		private UserAccountFragmentActivity activity;

		@Override
		protected void onPreExecute() {
			refreshAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.loginsdk_area_refresh_rotate);
			if (captchaDialog != null) {
				captchaDialog.setRefreshAnimation(refreshAnimation,
						true);
			}
		}

		@Override
		protected LoginAuthenticationBean doInBackground(String... params) {
			// Callers pass LoginConstants.clientName as params[0] and vcodeKey as params[1]. Any
			// exception is kept in loadException and the method returns null.
			String username = params[0];
			String uid = params[1];
			LoginAuthenticationBean result = null;
			try {
				result = PassportApi.getImageAuthentication(username, uid);
			} catch (Exception e) {

				loadException = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(LoginAuthenticationBean loadResult) {
			// The spinner is stopped before the early returns, so it stops even on error or
			// detach.
			captchaDialog.setRefreshAnimation(refreshAnimation, false);
			if (loadException != null || getActivity() == null) {
				return;
			} else {
				if (getActivity() instanceof UserAccountFragmentActivity) {
					activity = (UserAccountFragmentActivity) getActivity();
				}
				if (activity.isDestroyed()) {
					return;
				}
			}

			// A null result shows the unable area and a network toast. The old bitmap is recycled
			// only when a new result arrives to replace it.
			if (loadResult != null) {
				if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
					captchaBitmap.recycle();
				}

				captchaBitmap = loadResult.getBitmap();

				// The image is shown only if it is usable, and a shown image hides the unable
				// area.
				if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
					captchaDialog.setAffirmImage(captchaBitmap);
					captchaDialog.setUnableVisible(false);
				}

			} else {
				captchaDialog.setUnableVisible(true);
				ToastUtils.showToast(getActivity(), R.string.network_login_unuseable);
			}
		}
	}
	/**
	 * Opens the phone dynamic-login screen with this fragment's own arguments and slide
	 * animations. Adding to the back stack lets Back return here.
	 */
	private void openDynamicLogin() {
		FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
		PhoneDynamicLoginFragment dynamicLoginFragment = new PhoneDynamicLoginFragment();
		dynamicLoginFragment.setArguments(getArguments());
		mFragmentTransaction.setCustomAnimations(R.anim.loginsdk_push_left_in, R.anim.loginsdk_push_left_out, R.anim.loginsdk_push_right_in, R.anim.loginsdk_push_right_out);
		mFragmentTransaction.replace(R.id.container, dynamicLoginFragment);
		mFragmentTransaction.addToBackStack(null);
		mFragmentTransaction.commit();
	}

	@Override
	public boolean onBackPressed() {
		LogFacade.logInfo("zhangsan", "login back");
		RequestLoadingView.State currentState = loadingView.getState();

		if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
			captchaBitmap.recycle();
		}

		if (captchaTask != null) {
			AsyncTaskUtils.cancelTask(captchaTask);
		}
		if (captchaDialog != null && captchaDialog.isShowing()) {
			captchaDialog.dismiss();
		}

		UserLoginModel.getInstance(getActivity()).removeListener(requestCallback);

		if (currentState == RequestLoadingView.State.Loading) {

			// 加载中按返回键时，只隐藏加载视图并消费该事件
			loadingView.hideLoading();
			return true;
		} else if (currentState == RequestLoadingView.State.Error) {
			loadingView.hideLoading();
			return true;

		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Assigned from requestCallback on success and cancelled in onDestroy.
	 */
	CountDownTimer countDownTimer;
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
			captchaBitmap.recycle();
		}

		if (captchaTask != null) {
			AsyncTaskUtils.cancelTask(captchaTask);
		}
		if (captchaDialog != null && captchaDialog.isShowing()) {
			captchaDialog.dismiss();
		}
		if(countDownTimer != null) {
			countDownTimer.cancel();
		}
		UserLoginModel.getInstance(getActivity()).removeListener(requestCallback);

	}

}
