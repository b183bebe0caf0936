/*
 * A phone-verification screen that clears a login warning with an SMS code. onCreateView reads the
 * arguments from newInstance; a passed-in 11-character mobile is shown masked and used directly,
 * otherwise the user types one. The get-code button validates the number and runs
 * PictureCodeLoginTask, whose verifyCallback supplies a login token and a checking flag. The login
 * button runs LoginRequestTask, which sends the mobile, code, warnKey and token to
 * PassportApi.removeWarn. Code 0 writes the uid and PPU cookies, saves the login and finishes the
 * activity; code 2 opens ResetPasswordFragment; needLogoutOnDestroy makes onDestroy report an
 * exception unless one of those two paths cleared it.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortefen.lego.clientlog.LegoClientLog;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.ActivityNavigator;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.model.task.AsyncTaskUtils;
import com.dortefen.loginsdk.utils.CookieUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.views.LoginAutoClearEditView;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TelVerifyFragment extends Fragment implements View.OnClickListener,
		UserAccountFragmentActivity.BackPressHandler {
	/** 手机号输入框 **/
	private LoginAutoClearEditView telephoneInput;
	/**  验证码输入框 **/
	private EditText verifyCodeInput;
	/**  请求动画 **/
	private RequestLoadingView loadingView;
	/**  获取验证码按钮 **/
	private Button getCodeButton;
	
	/**
	 * 登录按钮
	 */
	private Button loginButton;
	/**
	 * ppu and userId are filled from a successful login response and written to cookies; userId is
	 * also handed to ResetPasswordFragment when code 2 arrives.
	 */
	private String ppu;
	private String userId;
	private String clientId;
	private String headUrl;
	private String nickname;
	private String username;
	private String password;
	/** 输入的手机验证码 **/
	private String verifyNumber;
	/** 第三方登录类型 **/
	private String thirdLoginType;
	/** 传过来的warnkey **/
	private String warnKey;
	/** 请求验证码的任务 **/
	private PictureCodeLoginTask verifyTask;
	/** 登录的任务 **/
	private LoginRequestTask loginTask;
	/** 软键盘控制类 **/
	private InputMethodManager inputMethodManager;
	/** 传过来的token **/
	private String token;
	/** 传过来的mobile **/
	private String mobile;
	/** 获取验证码后回传的登录token **/
	private String verifyToken = "";
	/** 是否是第三方登录 **/
	private boolean isThirdLogin;
	/** 是否正在校验 **/
	private boolean isBindChecking;
	/** 销毁时是否通知登录异常 **/
	private boolean needLogoutOnDestroy = true;
	/**
	 * Packs the arguments into a Bundle under the lowercase keys that onCreateView reads back.
	 */
	public static TelVerifyFragment newInstance(String mobile, String token, String nickname, 
			String headurl, String password, boolean isthird, String warnKey, String thirdlogintype, String username) {
		TelVerifyFragment telVerifyFragment = new TelVerifyFragment();
		Bundle args = new Bundle();
		args.putString("mobile", mobile);
		args.putString("token", token);
		args.putString("nickname", nickname);
		args.putString("headurl", headurl);
		args.putString("password", password);
		args.putBoolean("isthird", isthird);
		args.putString("warnkey", warnKey);
		args.putString("thirdlogintype", thirdlogintype);
		args.putString("username", username);
		telVerifyFragment.setArguments(args);
		return telVerifyFragment;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(
				R.layout.loginsdk_account_login_telverify_safeguard,
				container, false);
		LegoClientLog.writeClientLog(getActivity(), "loginbackfill", "pageshow", LoginConstants.clientName);
		telephoneInput = (LoginAutoClearEditView) fragmentView
				.findViewById(R.id.telverify_telephone);
		verifyCodeInput = (EditText) fragmentView.findViewById(R.id.resure_telverify_vericode);
		getCodeButton = (Button) fragmentView.findViewById(R.id.telverify_get_affirm_button);
		loginButton = (Button) fragmentView.findViewById(R.id.telverify_login_button);
		getCodeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		// Both buttons start unclickable; the bound-mobile check and the text watchers below
		// enable them.
		loginButton.setClickable(false);
		getCodeButton.setClickable(false);
		TextView titleView = (TextView) fragmentView.findViewById(R.id.title);
		titleView.setVisibility(View.VISIBLE);
		Button back = (Button) fragmentView.findViewById(R.id.title_left_txt_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		titleView.setText("手机号验证");
		if (getArguments() != null) {
			mobile = getArguments().getString("mobile");
			token = getArguments().getString("token");
			nickname = getArguments().getString("nickname");
			headUrl = getArguments().getString("headurl");
			password = getArguments().getString("password");
			isThirdLogin = getArguments().getBoolean("isthird");
			warnKey =  getArguments().getString("warnkey");
			thirdLoginType =  getArguments().getString("thirdlogintype");
			username = getArguments().getString("username");
			
		}
		// Each of these string fields becomes "" when its argument was absent or null, so later
		// isEmpty checks and request arrays see an empty string.
		if (token == null) {
			token = "";
		}
		if (mobile == null) {
			mobile = "";
		}
		if (nickname == null) {
			nickname = "";
		}
		if (headUrl == null) {
			headUrl = "";
		}
		if (password == null) {
			password = "";
		}
		if (thirdLoginType == null) {
			thirdLoginType = "";
		}
		if (username == null) {
			username = "";
		}
		// When a valid 11-character mobile was passed in, the phone field is hidden (INVISIBLE
		// keeps its layout space) and the masked hint is shown instead; getting a code is enabled
		// at once because the number is already known.
		if(!TextUtils.isEmpty(getBoundMobileHint())) {
			telephoneInput.setVisibility(View.INVISIBLE);
			TextView hasbindMobileHint = (TextView) fragmentView.findViewById(R.id.telverify_hasbind_hint);
			hasbindMobileHint.setVisibility(View.VISIBLE);
			hasbindMobileHint.setText(getBoundMobileHint());
			getCodeButton.setClickable(true);
			int textcolor = getResources().getColor(R.color.dynamic_login_verify_color);
			getCodeButton.setTextColor(textcolor);
		}
		telephoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The code button is enabled at exactly 11 characters and only while no
				// picture-code check is running (isBindChecking, set through verifyCallback); any
				// other length disables it.
				if (telephoneInput.getText().length() == 11 && !isBindChecking) {
					LogFacade.logInfo("PassportSafeGuard", "mBindTelNum = " + telephoneInput.getText().toString());
					getCodeButton.setClickable(true);
					int textcolor = getResources().getColor(R.color.dynamic_login_verify_color);
					getCodeButton.setTextColor(textcolor);
				} else {
					getCodeButton.setClickable(false);
					int textcolor = getResources().getColor(R.color.dynamic_unlog_verify_color);
					getCodeButton.setTextColor(textcolor);
				}
				updateLoginButtonState();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		verifyCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				updateLoginButtonState();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Checks the length once after the listeners are attached, which covers text already in
		// the field when the view is built.
		if (telephoneInput.getText().length() == 11) {
			getCodeButton.setClickable(true);
			int textcolor = getResources().getColor(R.color.dynamic_login_verify_color);
			getCodeButton.setTextColor(textcolor);
		}
		loadingView = (RequestLoadingView) fragmentView
				.findViewById(R.id.telverify_request_loading);
		loadingView.setOnButClickListener(null);
		
		// Sets the login button's initial look from the current inputs.
		updateLoginButtonState();
		return fragmentView;
	}
	
	@Override
	public boolean onBackPressed() {
		LogFacade.logInfo("maolei","login back");
		// Back presses are consumed while the loading view is busy or showing an error: Loading
		// cancels both tasks and resets the view, and Error just resets it; otherwise returning
		// false lets the host activity handle back.
		RequestLoadingView.State state = loadingView.getState();
		if(state == RequestLoadingView.State.Loading) {
			cancelRunningTasks();
			loadingView.stateToNormal();
			return true;
		}else if(state == RequestLoadingView.State.Error) {
			loadingView.stateToNormal();
			return true;
		}
		return false;
	}

	/**
	 * 返回中间四位打码的手机号，手机号不是11位时返回null
	 */
	private String getBoundMobileHint() {
		if(!TextUtils.isEmpty(mobile)) {
			String boundMobile = mobile;
			StringBuffer boundMobileHint = new StringBuffer();
			if(boundMobile != null && boundMobile.length() == 11) {
				// Keeps the first three and last four digits, e.g. "13812345678" becomes
				// "138****5678"; any other length gives null, so callers treat the mobile as not
				// passed in.
				boundMobileHint.append(boundMobile.substring(0,3)).append("****").append(boundMobile.substring(7,11));
				return boundMobileHint.toString();
			}else
				return null;
		}
		return null;
	}
	
	private void cancelRunningTasks(){
		// Each task is cancelled only when present and not already cancelled, and its reference is
		// cleared so later checks see no running task.
		if (verifyTask != null && !verifyTask.isCancelled()) {
			AsyncTaskUtils.cancelTask(verifyTask);
			verifyTask = null;
		}
		if (loginTask != null && !loginTask.isCancelled()) {
			AsyncTaskUtils.cancelTask(loginTask);
			loginTask = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 恢复校验任务
		if(null != verifyTask)
			verifyTask.dismissPictureCodeDialog();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		clientId = LoginNavigator.getDeviceId(getActivity().getApplicationContext());
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);
		// Forces the soft keyboard visible and focuses the phone field so typing can start at
		// once.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		telephoneInput.setFocusable(true);
		inputMethodManager.showSoftInput(telephoneInput, 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.dortefen.loginsdk.R.id.title_left_txt_btn) {
			LegoClientLog.writeClientLog(getActivity(), "loginbackfill", "close", LoginConstants.clientName);
			getActivity().finish();
			// The close button logs the event, finishes the activity and then calls goHome with
			// that same activity.
			ActivityNavigator.goHome(getActivity());
		} else if (v.getId() == R.id.telverify_get_affirm_button) {
			LegoClientLog.writeClientLog(getActivity(), "loginbackfill", "getcode", LoginConstants.clientName);
			// A valid mobile passed in takes priority. Otherwise the typed input is read again on
			// every click.
			if(telephoneInput.getVisibility() == View.VISIBLE) {
				mobile = telephoneInput.getText().toString().trim();
			}
			LogFacade.logInfo("LIQING", "电话号码："+ mobile);
			// 只校验手机号
			if (!validateMobile(mobile)) {
				LogFacade.logInfo("LIQING", "accountValidate(mMobile)"+validateMobile(mobile));
				return;
			}
			
			// A previous code request is cancelled before the new task replaces it. The new task
			// gets verifyCallback for the token and check state, and the same "6" goes to the
			// constructor and as the third request parameter.
			AsyncTaskUtils.cancelTask(verifyTask);
			verifyTask = new PictureCodeLoginTask(getActivity(), loadingView, mobile, getCodeButton, "6", warnKey, verifyCallback);
			String[] param = new String[]{
					LoginConstants.clientName, mobile,"6","","", warnKey
			};
			verifyTask.execute(param);
		
		} else if (v.getId() == R.id.telverify_login_button) {
			LegoClientLog.writeClientLog(getActivity(), "loginbackfill", "enter", LoginConstants.clientName);
			if(inputMethodManager != null){
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			verifyNumber = verifyCodeInput.getText().toString().trim();
			if(TextUtils.isEmpty(verifyNumber)) {
				Toast.makeText(getActivity(), "手机验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// If the mobile is still empty here, the typed number is used as it is, without
			// validateMobile.
			if(TextUtils.isEmpty(mobile)) {
				mobile = telephoneInput.getText().toString().trim();
			}
			loginTask = new LoginRequestTask();
			// The array order is type name (empty), mobile, code, warnKey and the token from
			// verifyCallback, matching the removeWarn call; the token stays "" if no code request
			// returned one.
			String [] params = new String[]{
					"",mobile,verifyNumber, warnKey, verifyToken
			};
			loginTask.execute(params);
			
		}
	}
	
	private void updateLoginButtonState(){
		// Login is enabled only with a 6-character code and either an 11-character typed number or
		// a valid passed-in mobile; e.g. code "123456" with the field hidden and mobile
		// "13812345678" enables it.
		if(verifyCodeInput.getText().length() == 6 && (telephoneInput.getText().length() == 11 || !TextUtils.isEmpty(getBoundMobileHint()))) {
			loginButton.setTextColor(Color.WHITE);
			loginButton.setClickable(true);
			int loginBtnColor = getResources().getColor(R.color.dynamic_login_verify_color);
			loginButton.setBackgroundColor(loginBtnColor);
		
		}else{
			int loginTextColor = getResources().getColor(R.color.unlogin_text_grey);
			loginButton.setTextColor(loginTextColor);
			loginButton.setClickable(false);
			int loginBgColor = getResources().getColor(R.color.unlogin_bg_grey);
			loginButton.setBackgroundColor(loginBgColor);
		}
	}
	
	/**
	 * 登录帐号
	 */
	public class LoginRequestTask extends ConcurrentAsyncTask<String, Void, PassportCommonBean> {
		/**
		 * Records a failure from the background call so onPostExecute can tell a thrown request
		 * apart from a returned response.
		 */
		private Exception requestException;
		@Override
		protected void onPreExecute() {
			loadingView.stateToLoading(getString(R.string.login_wait_alert));
		}
		@Override
		protected PassportCommonBean doInBackground(String... params) {
			PassportCommonBean loginForLaosiOldBean = null;

			/**
			 * 通过登陆接口登陆
			 */

			try {
				// "typename" "mobile" "vcode" "warnkey" "logintoken"
				loginForLaosiOldBean = PassportApi.removeWarn(params[0],params[1] , params[2], params[3], params[4]);
			} catch (Exception e) {
				requestException = e;
				LogFacade.logInfo("AllLoginRequest", "exception = " + e);
			}
			return loginForLaosiOldBean;
		}
		@Override
		protected void onPostExecute(PassportCommonBean passportResBean) {
			// Results are dropped when the fragment has no activity or the activity is finishing,
			// since the views and getActivity() calls below need a live activity.
			if(getActivity() != null && !getActivity().isFinishing()){
				loadingView.stateToNormal();
				
				// A thrown request or a null response is only logged; the loading view has already
				// been reset.
				if (requestException == null && passportResBean != null) {
					if (0 == passportResBean.getCode()) {
						LegoClientLog.writeClientLog(getActivity(), "loginbackfill", "entersuc", LoginConstants.clientName);
						if(!TextUtils.isEmpty(thirdLoginType)) {
							LoginPrivatePreferencesUtils.saveLoginPlat(thirdLoginType);
						}
						// 获取userid
						userId = passportResBean.getUserId();
						ppu = passportResBean.getPpu();
						Map<String, String> cookiesMap = new HashMap<String, String>();
						cookiesMap.put("uid", userId);
						cookiesMap.put("PPU", ppu);
						CookieUtils.syncCookiesMap(getActivity(), cookiesMap);
						CookieUtils.writeDomainCookies(getActivity());
						CookieUtils.setLastLoginTime(System.currentTimeMillis());
						LoginPrivatePreferencesUtils.removeOauthId();
						// saveLoginResult runs at most once, and clearing needLogoutOnDestroy also
						// stops onDestroy from reporting an exception.
						if(needLogoutOnDestroy) {
							//完成登录
							UserLoginModel.getInstance(getActivity())
									.saveLoginResult(passportResBean);
							needLogoutOnDestroy = false;
						}
						getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
						getActivity().finish();
					} else if(2 == passportResBean.getCode()) {
						// Code 2 clears needLogoutOnDestroy and replaces this fragment with
						// ResetPasswordFragment, passing the mobile, userId, the warnkey from this
						// response, the entered code and the username.
						String mWarnkey = passportResBean.getWarnkey();
						needLogoutOnDestroy = false;
						LogFacade.logInfo("TelVerifyFragment","mMobile = " + mobile +",mUserId = " + userId 
								+ ",warnkey = " +mWarnkey);
						FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
						ResetPasswordFragment resetPasswordFragment = new ResetPasswordFragment();
						resetPasswordFragment = ResetPasswordFragment.newInstance(mobile,userId,mWarnkey,verifyNumber, username);
						fragmentTransaction.setCustomAnimations(R.anim.loginsdk_push_left_in, R.anim.loginsdk_push_left_out,
				                R.anim.loginsdk_push_right_in, R.anim.loginsdk_push_right_out);
						fragmentTransaction.replace(R.id.container, resetPasswordFragment);
						fragmentTransaction.commit();
					} else{
					    // Any other code shows the server's message as a short toast and leaves
					    // the screen open for another attempt.
					    String msg_fail = passportResBean.getMsg();
					    Toast.makeText(getActivity(), msg_fail, Toast.LENGTH_SHORT).show();
					}
				} else {
				    LogFacade.logDetail("AllLoginRequest", "Login failed", "passportResBean = null");
				}
				
			}

		}
		
	}
	
	private void sendClearDbBroadcast(Context context, String uid) {
		//账号与本地保存的不一致时，通知清除该账号的本地数据库
		if (!LoginPrivatePreferencesUtils.getUserId().equals(uid)) {
			String dbName = "wuba_" + uid + ".db";
			Intent intent = new Intent(LoginConfig.AccountConfig.CLEAR_DB_ACTION);
			intent.putExtra("name", dbName);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * The returned login token is kept for the login request, and the check state gates the code
	 * button in the phone watcher.
	 */
	PictureCodeLoginTask.PictureCodeCallback verifyCallback = new PictureCodeLoginTask.PictureCodeCallback() {
		
		@Override
		public void onTokenReceived(String logintoken) {
			verifyToken = logintoken;
			
		}
		
		@Override
		public void onLoginStateChanged(boolean isCheckState) {
			isBindChecking = isCheckState;
		}
	};
	
	/**
	 * 验证手机号合法性
	 * 
	 * @param mobilenum
	 *            手机号
	 * @return true合法 false不合法
	 */
	private boolean validateMobile(String mobilenum) {
		String errorMessage = null;
		// An empty input and a pattern mismatch give different messages; either one focuses the
		// phone field and shows a toast.
		if (TextUtils.isEmpty(mobilenum)) {
			errorMessage = "请输入手机号";
		} else if (!isValidPhone(mobilenum)) {
			errorMessage = "请输入正确的手机号";
		}

		if (errorMessage != null) {
			telephoneInput.requestFocus();
			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The code task is released when the fragment is destroyed.
		if(verifyTask != null){
			verifyTask.release();
		}
		if(loginTask != null){
			loginTask = null;
		}

		//未成功保存登录信息时通知登录异常
		if(needLogoutOnDestroy) {
			// needLogoutOnDestroy still being true means no login result was saved and no reset
			// screen was opened, so UserLoginModel is told of an exception.
			UserLoginModel.getInstance(getActivity()).notifyException(null);
		}
	}
	
	/**
	 * 验证手机号合法性
	 *
	 * @param mobile
	 *            手机号
	 * @return true合法 false不合法
	 */
	public boolean isValidPhone(String mobile) {
		// Accepts 11 digits starting 13, 15, 17 or 18: "17012345678" matches, while "16012345678"
		// and "1381234567" do not. The pattern is compiled on every call.
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(mobile);
		return matcher.matches();
	}

}
