/*
 * Runs a phone-number bind or unbind form in which the user requests an SMS code and then submits
 * it with the number; the "isbind" argument picks the mode, and only the exact value "bind" means
 * binding. A PictureCodeLoginTask sends the code and reports back through getCodeCallback, storing
 * the SMS token in a static field and a sending flag that keeps the get-code button disabled.
 * Submitting runs BindTask, which calls PassportApi.updateMobileBinding off the main thread. On
 * success it updates the private preferences, reports to the host through ResultCallback and to
 * UserLoginModel once, then finishes the activity. If no success was reported, onDestroy reports
 * an exception to UserLoginModel instead.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dortefen.lego.clientlog.LegoClientLog;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.ActivityNavigator;
import com.dortefen.loginsdk.activity.StringValidator;
import com.dortefen.loginsdk.internal.ResultCallback;
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.model.task.AsyncTaskUtils;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.views.base.RequestLoadingDialog;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

/**
 * 绑定与解绑手机页面
 * 
 */
public class LoginBindFragment extends Fragment implements View.OnClickListener,BindStateActivity.BindStateBackHandler {
	/**
	 * Assigned in onCreate only when the host activity implements ResultCallback; the close click
	 * and BindTask call onResult on it directly, so the host is expected to implement it.
	 */
	private ResultCallback resultCallback;
	private Button submitButton;
	private Button getCodeButton;
	private EditText phoneEdit;
	private TextView hintPhone;
	private EditText codeEdit;
	/**
	 * Both loadingView and requestLoading are looked up from R.id.request_loading; the code drives
	 * only requestLoading.
	 */
	private RequestLoadingView loadingView;
	private RequestLoadingView requestLoading;
	private RequestLoadingDialog loadingDialog; 	
	/**
	 * Static, so shared by every instance of this fragment; getCodeCallback writes it and
	 * startBind passes it to BindTask as the third parameter.
	 */
	private static String smsToken = "";
	/**
	 * Static as well; filled from the "token" argument each time a view is created.
	 */
	private static String loginToken = "";
	private BindTask bindTask;
	private Animation shakeAnimation;
	private PictureCodeLoginTask getCodeTask;
	private String bindType;
	private Bundle arguments;
	private String phoneNumber;
	private String smsCode;
	private InputMethodManager inputMethodManager;
	/**
	 * Written by getCodeCallback; while true, the phone watcher keeps the get-code button disabled
	 * even when the number has 11 characters.
	 */
	private boolean isSending;// 是否正在获取验证码
	private String thirdLoginType;
	private String publishAction;
	private String logPage;
	private String extraData;

	/**
	 * 是否尚未向AccountManager提交结果
	 * 
	 * */
	private boolean firstResult = true;

	/**
	 * 绑定与解绑手机页面传递参数构造
	 * 
	 * @param token token
	 * @param isBind 绑定与解绑标示
	 * @param thirdlogintype 三方登录类型
	 * */
	public static LoginBindFragment newInstance(String token, String isBind, String thirdlogintype) {
		// Packs the three values under the keys "token", "isbind" and "thirdlogintype", which
		// onCreateView reads back; any isBind value other than "bind" puts the page in unbind
		// mode.
		final LoginBindFragment f = new LoginBindFragment();
		final Bundle args = new Bundle();
		args.putString("token", token);
		args.putString("isbind", isBind);
		args.putString("thirdlogintype", thirdlogintype);
		f.setArguments(args);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Falls back to leaving resultCallback null when the host does not implement the
		// interface.
		if (getActivity() instanceof ResultCallback) {
			this.resultCallback = (ResultCallback) getActivity();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.loginsdk_phone_dynamic_login_view,container, false);

		shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loginsdk_shake);
		 // The bind form lives in a ViewStub, so the form controls are looked up in the inflated
		 // stub, while the title bar and loading view come from the outer layout.
		 ViewStub viewStub = (ViewStub)view.findViewById(R.id.phone_bind_stub);
		 View bingView = viewStub.inflate();

		arguments = this.getArguments();

		if (arguments != null) {
			bindType = arguments.getString("isbind");
			// The current phone number is read from the argument key "0"; it is only displayed, in
			// masked form, in unbind mode.
			phoneNumber = arguments.getString("0");
			loginToken = arguments.getString("token");
			thirdLoginType = arguments.getString("thirdlogintype");
			publishAction = arguments.getString("PUBLISH_ACTION");
		}

		// Defaulting to an empty string lets the success path skip saving the login platform
		// through TextUtils.isEmpty.
		if (thirdLoginType == null)
			thirdLoginType = "";

		submitButton = (Button)bingView.findViewById(R.id.phone_dynamic_password_button);
		submitButton.setOnClickListener(this);
		getCodeButton = (Button) bingView.findViewById(R.id.get_affirm_button);
		codeEdit = (EditText) bingView.findViewById(R.id.affirm_dynamic_phone);
		getCodeButton.setOnClickListener(this);
		phoneEdit = (EditText) bingView.findViewById(R.id.dynamic_phone);
		phoneEdit.setOnClickListener(this);
		hintPhone= (TextView)bingView.findViewById(R.id.dynamic_hint_phone);
		codeEdit.setOnClickListener(this);
		// Both buttons start disabled; the text watchers and updateSubmitState enable them once
		// the input lengths match.
		getCodeButton.setClickable(false);// 初始化获取验证码按钮为不可点
		int unVerifyColor = getResources().getColor(R.color.dynamic_unlog_verify_color);
		getCodeButton.setTextColor(unVerifyColor);

		submitButton.setClickable(false);


		ImageButton actionBackButton = (ImageButton)view.findViewById(R.id.title_left_btn);
		TextView titleTextView=(TextView)view.findViewById(R.id.title);
		titleTextView.setVisibility(View.VISIBLE);
		loadingDialog = new RequestLoadingDialog(getActivity());
		loadingDialog.setStateListener(loadingStateListener);
		loadingDialog.setBackPressListener(loadingCancelListener);
		loadingView = (RequestLoadingView)view.findViewById(R.id.request_loading);
		actionBackButton.setVisibility(View.VISIBLE);
		actionBackButton.setOnClickListener(this);
		View textviewRight = view.findViewById(R.id.title_right_btn);		
		textviewRight.setVisibility(View.GONE);


		// Only in unbind mode is the phone field hidden and prefilled with the masked number, for
		// example "13812345678" shown as "138****5678". That masked value still has 11 characters,
		// which enables the get-code button below, and its "*" makes the validators load the
		// stored phone instead.
		if (bindType.equals("bind")) {// 绑定
			logPage="loginbind";
			titleTextView.setText(R.string.login_phone_bind);
			submitButton.setText(R.string.ensure_phone_bind);
			hintPhone.setVisibility(View.GONE);
		} else {// 解绑
			logPage="loginunbind";
			titleTextView.setText(R.string.login_phone_unbind);
			submitButton.setText(R.string.ensure_phone_unbind);
			phoneEdit.setText(maskPhone(phoneNumber));
			hintPhone.setText(maskPhone(phoneNumber));
			hintPhone.setVisibility(View.VISIBLE);
			phoneEdit.setVisibility(View.GONE);
		}

		// This watcher is attached after the unbind setText, so that prefill does not trigger it.
		// The explicit length check after the watchers covers that case.
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// An exact length of 11 is required; 10 or 12 characters disable the button and
				// grey its text.
				if (phoneEdit.getText().length() == 11 && !isSending) {// 手机号码为11位且未在获取验证码，获取验证按钮为可点
					getCodeButton.setClickable(true);
					int verifyColor = getResources().getColor(R.color.dynamic_login_verify_color);
					getCodeButton.setTextColor(verifyColor);

				} else {// 否则获取验证按钮为不可点击
					getCodeButton.setClickable(false);
					int unVerifyColor = getResources().getColor(R.color.dynamic_unlog_verify_color);
					getCodeButton.setTextColor(unVerifyColor);
				}

				// The submit state depends on both fields, so it is rechecked on every phone edit
				// as well.
				updateSubmitState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				updateSubmitState();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 初始号码已为11位时启用获取验证码按钮
		if (phoneEdit.getText().length() == 11) {

			// Covers text set before the watcher existed, which happens in unbind mode with the
			// masked number.
			getCodeButton.setClickable(true);
			int verifyColor = getResources().getColor(R.color.dynamic_login_verify_color);
			getCodeButton.setTextColor(verifyColor);

		}
		
		requestLoading = (RequestLoadingView) view.findViewById(R.id.request_loading);
		requestLoading.setOnButClickListener(null);

		// Records a page-show event under "loginbind" or "loginunbind", chosen by the mode above.
		LegoClientLog.writeClientLog(getActivity(),logPage, "pageshow", LoginConfig.clientName);
		return view;
	}

	/**
	 *
	 * 绑定页面提交按钮状态
	 *
	 */
	private void updateSubmitState() {
		// Submit is enabled only when the code has exactly 6 characters and the phone has exactly
		// 11. For example, a 5-character code leaves the button grey and unclickable.
		if (codeEdit.getText().length() == 6 && phoneEdit.getText().length() == 11) {

			submitButton.setTextColor(Color.WHITE);
			submitButton.setClickable(true);
			int verifyColor = getResources().getColor(R.color.dynamic_login_verify_color);
			submitButton.setBackgroundColor(verifyColor);

		} else {

			int unVerifyColor = getResources().getColor(R.color.unlogin_text_grey);
			submitButton.setTextColor(unVerifyColor);
			submitButton.setClickable(false);
			int unVerifyBgColor = getResources().getColor(R.color.unlogin_bg_grey);
			submitButton.setBackgroundColor(unVerifyBgColor);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		shakeAnimation =AnimationUtils.loadAnimation(getActivity(), R.anim.loginsdk_shake);

		// The input manager is first obtained here; onClick uses it for every branch that shows or
		// hides the keyboard.
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		
		// Unbind mode focuses the code field because the phone field is hidden there.
		if (bindType.equals("bind")) {
			phoneEdit.requestFocus();
			inputMethodManager.showSoftInput(phoneEdit, 0);
		} else {
			codeEdit.requestFocus();
			inputMethodManager.showSoftInput(codeEdit, 0);
		}

	}


	@Override
	public void onResume() {
		super.onResume();

		// On return to the page, closes any picture-code dialog still held by the pending code
		// request.
		if (getCodeTask != null) {
			getCodeTask.dismissPictureCodeDialog();
		}

	}

	public void onClick(View v) {
		if (v.getId() == R.id.phone_dynamic_password_button) {
			LegoClientLog.writeClientLog(getActivity(),logPage, "enter", LoginConfig.clientName);

			// Disabled before validation; if validation fails, it stays disabled until an edit to
			// either field runs updateSubmitState again.
			submitButton.setClickable(false);

			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

			phoneNumber = phoneEdit.getText().toString().trim();
			smsCode = codeEdit.getText().toString().trim();
			// validateInputs may replace the phoneNumber field with the stored phone when the
			// input is masked, so startBind reads the field after this call.
			if (!validateInputs(phoneNumber, smsCode)) {
				return;
			}
			startBind();
		}else if (v.getId() == R.id.dynamic_phone) {
			//重新获取焦点
			phoneEdit.requestFocus();
			inputMethodManager.showSoftInput(phoneEdit, 0);

		}else if (v.getId() == R.id.affirm_dynamic_phone) {
			//重新获取焦点
			codeEdit.requestFocus();
			inputMethodManager.showSoftInput(codeEdit, 0);
		} else if (v.getId() == R.id.get_affirm_button) {

			LegoClientLog.writeClientLog(getActivity(),logPage,"getcode", LoginConfig.clientName);

			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);


			phoneNumber = phoneEdit.getText().toString().trim();

			// As with submit, a masked number passes and phoneNumber is swapped for the stored
			// phone before the task below is built.
			if (!validatePhone(phoneNumber)) {
				return;
			}

			String mseeage = "";
			String flag = "";
			// The code request uses flag "2" for bind and "3" for unbind. BindTask instead
			// receives the raw bindType string.
			if(bindType.equals("bind")){	
				flag = "2";
			}else{
				flag = "3";
			}
		
			
			// Cancels any earlier code request before the reference is replaced, so handleBack,
			// onResume and onDestroy always act on the latest one.
			AsyncTaskUtils.cancelTask(getCodeTask);
			getCodeTask = new PictureCodeLoginTask(getActivity(), requestLoading, phoneNumber, getCodeButton, new RequestLoadingDialog(
					getActivity()),flag,getCodeCallback);
			// Parameters are the client name, the phone, the flag and three empty strings.
			getCodeTask.execute(LoginConfig.clientName,phoneNumber,flag,"","","");
		} else if (v.getId() == R.id.title_left_txt_btn) {			
			LegoClientLog.writeClientLog(getActivity(),logPage, "close", LoginConfig.clientName);
			// Result code 2 carries the cancel message to the host before navigating home.
			resultCallback.onResult(2, "取消操作");//通知UI调用方
			ActivityNavigator.goHome(getActivity());		
		} else if (v.getId() == R.id.title_left_btn) {
			LegoClientLog.writeClientLog(getActivity(),logPage, "goback", LoginConfig.clientName);
			/** 销毁当前页面*/
			getActivity().onBackPressed();
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Connects the code request to this fragment: the received token feeds the next BindTask, and
	 * the sending state gates the get-code button.
	 */
	PictureCodeLoginTask.PictureCodeCallback getCodeCallback = new PictureCodeLoginTask.PictureCodeCallback() {
		@Override
		public void onTokenReceived(String token) {
			smsToken = token;
		}
		@Override
		public void onLoginStateChanged(boolean sending) {
			isSending = sending;
		}
	};

	/**
	 * Uses the fields set in onClick (phoneNumber, smsCode), the static smsToken, and bindType as
	 * the flag argument.
	 */
	private void startBind() {// 开始绑定操作
		
		requestLoading.stateToLoading(getString(R.string.bind_wait_alert));
		if (bindType.equals("bind")) {// 绑定
			requestLoading.stateToLoading(getString(R.string.bind_wait_alert));
		} else {// 解绑
			requestLoading.stateToLoading(getString(R.string.unbind_wait_alert));
		}
		
		bindTask = new BindTask();
		bindTask.execute(phoneNumber, smsCode, smsToken, bindType);
	}

	public class BindTask extends ConcurrentAsyncTask<String, Void, PassportCommonBean> {
		/**
		 * Set on the worker thread and read in onPostExecute to tell a network failure apart from
		 * a server-side rejection.
		 */
		Exception exception;

		@Override
		protected void onPreExecute() {
			requestLoading.stateToLoading(getString(R.string.bind_wait_alert));
		};

		@Override
		protected PassportCommonBean doInBackground(String... params) {
			PassportCommonBean commonBean = null;
			try {
				String phoneNumber = params[0];
				String smsCode = params[1];
				String smsToken = params[2];
				String flag = params[3];
				// Any exception leaves commonBean null and is kept in the field instead of being
				// thrown.
				commonBean =PassportApi.updateMobileBinding(LoginConfig.clientName, phoneNumber, smsCode, smsToken, flag);
			} catch (Exception e) {
				exception = e;

			}
			return commonBean;
		}

		@Override
		protected void onPostExecute(PassportCommonBean commonBean) {

			// The task can finish after the fragment has detached or the host was destroyed; these
			// checks return before any view or callback is touched.
			if (getActivity() == null)
				return;

			// 增加生命周期的检查
			if (getActivity() instanceof PhoneBindOrUnbindActivity) {
				PhoneBindOrUnbindActivity lastActivity = (PhoneBindOrUnbindActivity) getActivity();
				if (lastActivity.isDestroyed()) {
					return;
				}
			}
			if (getActivity() instanceof JumpFunctionActivity) {
				JumpFunctionActivity lastActivity = (JumpFunctionActivity) getActivity();
				if (lastActivity.isDestroyed()) {
					return;
				}
			}
			
			requestLoading.stateToNormal();
			// Success needs three things: no exception, a non-null bean and code 0. A non-zero
			// code shows the server message and re-enables submit. An exception shows the network
			// toast. A null bean without an exception only re-enables submit.
			if (exception == null && commonBean != null) {
				if (0 == commonBean.getCode()) {
					submitButton.setClickable(false);
					if (bindType.equals("bind")) {// 绑定
						LegoClientLog.writeClientLog(getActivity(),logPage, "entersuc", LoginConfig.clientName);

						// Bind persists the bound state and the new phone; unbind clears both,
						// writing false and an empty phone.
						LoginPrivatePreferencesUtils.saveTelBindState(true);
						LoginPrivatePreferencesUtils.saveUserPhone(phoneNumber);
						if (!TextUtils.isEmpty(thirdLoginType)) {
							LoginPrivatePreferencesUtils.saveLoginPlat(thirdLoginType);
						}
						resultCallback.onResult(0, "绑定成功");

					} else {// 解绑				
						LegoClientLog.writeClientLog(getActivity(),logPage, "entersuc", LoginConfig.clientName);

						/**调用成功之后的Logic处理逻辑*/
						LoginPrivatePreferencesUtils.saveTelBindState(false);
						LoginPrivatePreferencesUtils.saveUserPhone("");
						resultCallback.onResult(0, "解绑成功");

					}
					
					// firstResult makes sure UserLoginModel is told of success only once. Clearing
					// it also stops onDestroy from reporting an exception.
					if (firstResult) {
						UserLoginModel.getInstance(getActivity()).notifySuccess(commonBean);
						firstResult = false;
					}
					// When a publish action was supplied, the host gets a second onResult with
					// code 0.
					if (!TextUtils.isEmpty(publishAction)) {
						resultCallback.onResult(0, "操作成功");
					}
					getActivity().finish();
					ActivityNavigator.goHome(getActivity());
				} else {					
					submitButton.setClickable(true);
					ToastUtils.showToast(getActivity(), commonBean.getMsg());
				}
			} else {				
				submitButton.setClickable(true);
				if (exception != null) {
					ToastUtils.showToast(getActivity(), R.string.network_login_unuseable);
				}
			}
		}
	}

	/*
	 * 处理返回键，加载中或出错时消费该事件
	 * 
	 */
	@Override
	public boolean handleBack() {
		// Always stops the code countdown, then consumes the back press only when the loading view
		// shows Loading or Error, returning it to Normal. Otherwise it returns false so normal
		// back handling proceeds.
		RequestLoadingView.State loadingState = requestLoading
				.getState();
		if (getCodeTask != null) {
			getCodeTask.stopCountdown();
		}
		if (loadingState == RequestLoadingView.State.Loading) {
			requestLoading.stateToNormal();
			return true;
		} else if (loadingState == RequestLoadingView.State.Error) {
			requestLoading.stateToNormal();
			return true;
		} else {
			return false;
		}

	}

	private boolean validatePhone(String phone) {
		String message = null;
		// A "*" means the masked unbind number; the real number comes from preferences and is
		// written to the phoneNumber field, not to the parameter.
		if (phone.contains("*")) {
			phoneNumber = LoginPrivatePreferencesUtils.getUserPhone();
		} else {
			if (TextUtils.isEmpty(phone)) {
				message = "请输入手机号";
			} else if (!StringValidator.isPhoneNumber(phone)) {
				message = "请输入正确的手机号";
			}
		}

		if (message != null) {
			phoneEdit.requestFocus();
			phoneEdit.startAnimation(shakeAnimation);
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Checks the phone first and the code second, so only one message is shown at a time. The code
	 * is checked only for emptiness; its 6-character length is enforced by updateSubmitState.
	 */
	private boolean validateInputs(String phone, String code) {
		String message = null;
		if (phone.contains("*")) {
			phoneNumber = LoginPrivatePreferencesUtils.getUserPhone();
		} else {
			if (TextUtils.isEmpty(phone)) {
				message = "请输入手机号";
			} else if (!StringValidator.isPhoneNumber(phone)) {
				message = "请输入11位手机号";
			}
		}

		if (message != null) {
			phoneEdit.requestFocus();
			phoneEdit.startAnimation(shakeAnimation);
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (TextUtils.isEmpty(code)) {
			message = "请输入验证码";

		}
		if (message != null) {
			codeEdit.requestFocus();
			codeEdit.startAnimation(shakeAnimation);
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 加载对话框状态监听
	 * */
	private RequestLoadingDialog.DialogActionListener loadingStateListener = new RequestLoadingDialog.DialogActionListener() {

		@Override
		public void onPositiveClick(RequestLoadingDialog.State newState, Object data) {
			// Any positive click resets the dialog; the Integer check does not change that
			// outcome.
			loadingDialog.reset();
			if (!(data instanceof Integer))
				return;
			loadingDialog.reset();

		}

		@Override
		public void onNegativeClick(RequestLoadingDialog.State newState, Object data) {

		}

	};

	/**
	 * 
	 * 加载对话框返回键回调
	 * */
	private RequestLoadingDialog.BackPressListener loadingCancelListener = new RequestLoadingDialog.BackPressListener() {

		@Override
		public boolean interceptBackPress() {
			// Returning false lets the dialog handle back presses itself.
			return false;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the pending code request. If no success was ever reported, UserLoginModel gets
		// notifyException with a null exception so its listeners still receive an outcome.
		if (getCodeTask != null) {
			getCodeTask.release();
		}

		if (bindTask != null) {
			bindTask = null;
		}
		if (firstResult) {
			UserLoginModel.getInstance(getActivity()).notifyException((Exception) null);
		}
		
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * 手机号脱敏显示
	 * */
	private String maskPhone(String phone){
		//对手机进行脱敏处理
		StringBuffer sb=new StringBuffer();
		// Only exact 11-character numbers are masked, keeping the first 3 and last 4 characters:
		// "13812345678" becomes "138****5678". Other lengths are returned unchanged, and a null
		// phone yields the text "null" through StringBuffer.append.
		if (phone != null && phone.length() == 11) {
			sb.append(phone.substring(0, 3)).append("****").append(phone.substring(7, 11));
			return  sb.toString();
		}
		sb.append(phone);
		return sb.toString();

	}
}
