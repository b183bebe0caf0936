/*
 * Runs a password-reset screen: the user enters a phone number, requests an SMS code, types a new
 * password and submits. Text watchers on the three fields keep the code button and the submit
 * button clickable only while the lengths fit. The token that PictureCodeLoginTask reports through
 * codeCallback is stored and later sent with the phone, code and new password to
 * UserLoginModel.resetPassword. retrieveCallback is added just before that request and removed in
 * each of its branches and in onDestroy. Outcomes are reported to LoginFlow under
 * TYPE_RESET_PASSWORD.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dortefen.lego.clientlog.LegoClientLog;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.ActivityNavigator;
import com.dortefen.loginsdk.activity.StringValidator;
import com.dortefen.loginsdk.activity.BaseTitleActivity;
import com.dortefen.loginsdk.internal.LoginFlow;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.task.AsyncTaskUtils;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.views.base.RequestLoadingDialog;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

/**
 * 手机号找回密码界面
 */
public class PhoneRetrievePasswordActivity extends BaseTitleActivity {
	private EditText phoneEdit;
	private EditText codeEdit;
	private Button getCodeButton, submitButton;
	private ImageButton backButton;
	private String phone;
	private String code;
	private String newPassword;
	/**
	 * Stays null until codeCallback receives one, and is passed to resetPassword as it stands.
	 */
	private String token;
	/**
	 * Passed as the first argument of loadingDialog.showResult when checkPasswords finds the two
	 * passwords differ.
	 */
	public static int errorCode = 1;
	/**
	 * The one SMS-code request tracked at a time: a new click cancels the previous task first, and
	 * onDestroy cancels it. The dialog listeners use it to stop the countdown.
	 */
	private PictureCodeLoginTask smsTask;
	/**
	 * 防止多次点击
	 */
	private boolean codeLocked = false;

	private RequestLoadingDialog loadingDialog;
	private CheckBox passwordToggle;
	private EditText passwordEdit;
	private CountdownTimer loadingListener;
	private Animation shakeAnimation;
	private InputMethodManager inputMethodManager;
	private RequestLoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LegoClientLog.writeClientLog(this, "loginretrieve", "pageshow",
				LoginConstants.clientName);

		inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(5);
		// One animation instance shared by every validation failure to shake the offending field.
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.loginsdk_shake);
	}	

	/**
	 * Called from bindClickListeners; the back arrow closes the screen and plays the dialog-close
	 * transition.
	 */
	public void initTitleBar() {
		backButton = getHeaderView().leftButton;
		backButton.setVisibility(View.VISIBLE);	
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				PhoneRetrievePasswordActivity.this.finish();
				ActivityNavigator.applyDialogCloseAnimation(PhoneRetrievePasswordActivity.this);
			}
		});
		getHeaderView().titleText.setVisibility(View.VISIBLE);

	}

	public void setTitleText() {
		getHeaderView().titleText.setText("找回密码");

	}

	@Override
	public void initLayout() {
		setContentView(R.layout.loginsdk_phone_retrieve_pwd_view);
	}

	@Override
	public void handleArguments(Bundle arguments) {
	}

	@Override
	public void initViews() {
		this.findViewById(R.id.phone_retrieve_password_button).setOnClickListener(this);
		getCodeButton = (Button) findViewById(R.id.get_affirm_button);

		passwordEdit = (EditText) findViewById(R.id.set_new_password);
		passwordEdit.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.retrieve_phone);
		codeEdit = (EditText) findViewById(R.id.affirm_retrieve_phone);
		getCodeButton.setOnClickListener(this);
		// Starts unclickable; only the phone watcher or the check after the watchers are attached
		// can enable it.
		getCodeButton.setClickable(false);
		phoneEdit.setOnClickListener(this);
		codeEdit.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.phone_retrieve_password_button);
		loadingDialog = new RequestLoadingDialog(PhoneRetrievePasswordActivity.this);
		loadingDialog.setStateListener(dialogStateListener);
		loadingDialog.setBackPressListener(dialogCancelListener);
		loadingView = (RequestLoadingView) findViewById(R.id.request_loading);
		// 输入变化监听
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Exactly 11 characters with codeLocked false makes the code button clickable and
				// coloured. For example, 10 or 12 characters, or a lock reported by the task, grey
				// it out. Each edit also re-evaluates the submit button.
				if (phoneEdit.getText().length() == 11 && !codeLocked) {
					getCodeButton.setClickable(true);
					int bg = getResources().getColor(
							R.color.dynamic_login_verify_color);
					getCodeButton.setTextColor(bg);
				} else {
					getCodeButton.setClickable(false);
					int bg = getResources().getColor(
							R.color.dynamic_unlog_verify_color);
					getCodeButton.setTextColor(bg);
				}
				updateSubmitButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateSubmitButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				updateSubmitButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwordToggle = (CheckBox) findViewById(R.id.findpass_toggle);
		// Set before the listener is attached, so this call fires no callback and the field keeps
		// its layout input type until the user toggles.
		passwordToggle.setChecked(true);
		passwordToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked shows plain text; unchecked adds the password variation so the
						// characters are masked.
						if (isChecked) {
							// 显示
							passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
						} else {
							// 掩码
							passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});

		// Watchers fire only on later edits, so the initial state is evaluated once here for any
		// text the fields already hold.
		updateSubmitButton();
		// Mirrors the watcher's enabling branch; codeLocked still holds its initial false at this
		// point.
		if (phoneEdit.getText().length() == 11) {
			getCodeButton.setClickable(true);
			int bg = getResources()
					.getColor(R.color.dynamic_login_verify_color);
			getCodeButton.setTextColor(bg);
		}
	}

	/**
	 * Lengths are raw, untrimmed text lengths. Example: code "123456", an 11-digit phone and
	 * password "abc123" give white text on the active colour; password "abc12" leaves it grey and
	 * unclickable.
	 */
	private void updateSubmitButton() {
		if (codeEdit.getText().length() == 6
				&& phoneEdit.getText().length() == 11
				&& passwordEdit.getText().length() >= 6) {
			submitButton.setTextColor(0xffffffff);
			submitButton.setClickable(true);
			int bg = getResources()
					.getColor(R.color.dynamic_login_verify_color);
			submitButton.setBackgroundColor(bg);
		} else {
			int c = getResources().getColor(R.color.unlogin_text_grey);
			submitButton.setTextColor(c);
			submitButton.setClickable(false);
			int bg = getResources().getColor(R.color.unlogin_bg_grey);
			submitButton.setBackgroundColor(bg);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The submit path hides the keyboard, reads trimmed values into fields that submitRetrieve
		// reads, and stops at the first failing check: phone and code first, then password format.
		if (v.getId() == R.id.phone_retrieve_password_button) {
			LegoClientLog.writeClientLog(this, "loginretrieve", "enter",
					LoginConstants.clientName);

			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			phone = phoneEdit.getText().toString().trim();
			code = codeEdit.getText().toString().trim();
			if (!checkPhoneAndCode(phone, code))
				return;

			newPassword = passwordEdit.getText().toString().trim();

			if (!checkPasswordFormat(newPassword))
				return;
			submitRetrieve();
		} else if (v.getId() == R.id.retrieve_phone) {
			phoneEdit.requestFocus();
			inputMethodManager.showSoftInput(phoneEdit, 0);
		} else if (v.getId() == R.id.affirm_retrieve_phone) {
			codeEdit.requestFocus();
			inputMethodManager.showSoftInput(codeEdit, 0);
		} else if (v.getId() == R.id.get_affirm_button) {
			LegoClientLog.writeClientLog(this, "loginretrieve", "getcode",
					LoginConstants.clientName);
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			phone = phoneEdit.getText().toString().trim();
			if (!checkPhone(phone)) {
				return;
			}
			// Cancelling before replacing keeps a superseded request from running on after smsTask
			// is reassigned.
			AsyncTaskUtils.cancelTask(smsTask);

			smsTask = new PictureCodeLoginTask(this, loadingView, phone,
					getCodeButton, loadingDialog, "4", codeCallback);
			// The task receives the phone and the same "4" value both in its constructor and in
			// its execute arguments.
			smsTask.execute(LoginConstants.clientName, phone, "4", "", "", "");

		} else if (v.getId() == R.id.set_new_password) {
			passwordEdit.requestFocus();
			inputMethodManager.showSoftInput(passwordEdit, 0);

		} else if (v.getId() == R.id.title_left_btn) {
			LegoClientLog.writeClientLog(this, "loginretrieve", "goback",
					LoginConstants.clientName);
			// Reports a cancelled reset to LoginFlow with a failure flag.
			LoginFlow.notifyCallback(LoginFlow.TYPE_RESET_PASSWORD, false, "取消操作");
		}

	}

	/**
	 * onTokenReceived stores the token for submitRetrieve; onLoginStateChanged only records the
	 * lock, which the phone watcher reads on the next edit.
	 */
	PictureCodeLoginTask.PictureCodeCallback codeCallback = new PictureCodeLoginTask.PictureCodeCallback() {

		@Override
		public void onTokenReceived(String s) {
			token = s;
		}

		@Override
		public void onLoginStateChanged(boolean flag) {
			codeLocked = flag;
		}
	};

	/**
	 * 提交找回密码
	 */
	private void submitRetrieve() {
		// The listener is added before the request is sent, and the loading view stays up until
		// one of the three callback branches returns it to normal.
		loadingView.stateToLoading("请求中...");
		UserLoginModel.getInstance(this).addListener(retrieveCallback);
		UserLoginModel.getInstance(this).resetPassword(phone, newPassword,
				code, token);
	}

	/**
	 * Each branch restores the loading view and unregisters this listener, so a later submit
	 * registers it afresh.
	 */
	UserLoginModel.UserLoginListener retrieveCallback = new UserLoginModel.UserLoginListener() {
		@Override
		public void doRequestSuccess(PassportCommonBean resultBean) {
			LegoClientLog.writeClientLog(PhoneRetrievePasswordActivity.this,
					"loginretrieve", "entersuc", LoginConstants.clientName);

			loadingView.stateToNormal();
			UserLoginModel.getInstance(PhoneRetrievePasswordActivity.this)
					.removeListener(retrieveCallback);
			// RESULT_OK reaches the caller that launched this screen through start, before the
			// screen finishes.
			setResult(Activity.RESULT_OK);
			LoginFlow.notifyCallback(LoginFlow.TYPE_RESET_PASSWORD, true, "找回密码成功");
			finish();
		}

		@Override
		public void doRequestWrong(PassportCommonBean resultBean) {

			loadingView.stateToNormal();
			UserLoginModel.getInstance(PhoneRetrievePasswordActivity.this)
					.removeListener(retrieveCallback);
			// The listener is removed even when the screen is finishing; only the toast and the
			// LoginFlow notification are skipped.
			if (isFinishing()) {
				return;
			}
			// A null result bean falls back to a generic failure message.
			String msg = resultBean == null ? "重置密码失败" : resultBean.getMsg();
			ToastUtils.showToast(PhoneRetrievePasswordActivity.this, msg);
			LoginFlow.notifyCallback(LoginFlow.TYPE_RESET_PASSWORD, false, msg);

		}

		@Override
		public void doRequestWithException(Exception e) {

			loadingView.stateToNormal();
			UserLoginModel.getInstance(PhoneRetrievePasswordActivity.this)
					.removeListener(retrieveCallback);
			// Only a toast from a string resource appears here; LoginFlow is not notified on this
			// path.
			if (e != null) {
				ToastUtils.showToast(getApplicationContext(),
						R.string.network_login_unuseable);
			}

		}
	};

	/**
	 * 检查手机号格式
	 */
	private boolean checkPhone(String phone) {
		// An empty value and a value rejected by StringValidator.isPhoneNumber get different
		// messages. Either failure focuses and shakes the phone field, shows a toast and returns
		// false.
		String alertMessage = null;
		if (TextUtils.isEmpty(phone)) {
			alertMessage = "请输入已注册的手机号";
		} else if (!StringValidator.isPhoneNumber(phone)) {
			alertMessage = "手机号码有误";
		}

		if (alertMessage != null) {
			phoneEdit.requestFocus();
			phoneEdit.startAnimation(shakeAnimation);
			Toast.makeText(this, alertMessage, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * 检查手机号格式和验证码
	 */
	private boolean checkPhoneAndCode(String phone, String code) {
		String alertMessage = null;
		// The phone is checked first, so a bad phone is reported even when the code is also
		// missing.
		if (TextUtils.isEmpty(phone)) {
			alertMessage = "请输入已注册的手机号";
		} else if (!StringValidator.isPhoneNumber(phone)) {
			alertMessage = "手机号码有误";
		}

		if (alertMessage != null) {
			phoneEdit.requestFocus();
			phoneEdit.startAnimation(shakeAnimation);
			Toast.makeText(this, alertMessage, Toast.LENGTH_SHORT).show();
			return false;
		}

		// 验证码
		if (TextUtils.isEmpty(code)) {
			alertMessage = "请输入验证码";
		}
		if (alertMessage != null) {
			codeEdit.requestFocus();
			codeEdit.startAnimation(shakeAnimation);
			Toast.makeText(this, alertMessage, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * 确认密码比较
	 */
	private boolean checkPasswords(String password, String confirm) {
		// A bad password is shown on the field itself, while a mismatched or empty confirmation
		// goes to loadingDialog.showResult. Any exception thrown inside yields false.
		try {
			String alertMessage = null;

			// 密码
			if (TextUtils.isEmpty(password)) {
				alertMessage = getString(R.string.reg_check_format_6);
			} else if (!password.matches("^(.){6,16}$")) {
				alertMessage = getString(R.string.login_check_4);
			}

			if (alertMessage != null) {
				passwordEdit.requestFocus();
				passwordEdit.startAnimation(shakeAnimation);
				Toast.makeText(this, alertMessage, Toast.LENGTH_SHORT).show();
				return false;
			}
			// 确认密码
			if (TextUtils.isEmpty(confirm) || !password.equals(confirm)) {
				alertMessage = "两次输入密码不一致，请重新输入！";
			}

			if (alertMessage != null) {
				loadingDialog.showResult(errorCode, alertMessage, "确定");
				return false;
			}

			return true;

		} catch (Exception ex) {
		}

		return false;
	}

	/**
	 * 错误提示框监听器
	 */
	private RequestLoadingDialog.BackPressListener dialogCancelListener = new RequestLoadingDialog.BackPressListener() {
		@Override
		public boolean interceptBackPress() {
			if (cancelPending) {
				smsTask.stopCountdown();
				cancelPending = false;
			}
			return false;
		}
	};

	/**
	 * The dialog is reset first, and a non-Integer extra stops there. Value 13 clears
	 * cancelPending and finishes; 11, 22 and 23 do nothing more; 12, 14 and any other value stop
	 * the countdown of smsTask.
	 */
	private RequestLoadingDialog.DialogActionListener dialogStateListener = new RequestLoadingDialog.DialogActionListener() {

		@Override
		public void onPositiveClick(RequestLoadingDialog.State state, Object extra) {
			loadingDialog.reset();
			if (!(extra instanceof Integer)) {
				return;
			}

			loadingDialog.reset();
			switch ((Integer) extra) {
			case 13:
				cancelPending = false;
				finish();
				break;

			case 11:
			case 22:
			case 23:
				break;
			default:
				smsTask.stopCountdown();
				break;
			case 12:
			case 14:
				smsTask.stopCountdown();
				break;
			}
		}

		@Override
		public void onNegativeClick(RequestLoadingDialog.State arg0, Object arg1) {

		}
	};

	/**
	 * Read and cleared by both dialog listeners.
	 */
	private boolean cancelPending;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 305 with RESULT_OK, this screen hands its own intent back as the result
		// and finishes; other codes are ignored.
		switch (requestCode) {
		case 305:
			if (resultCode == RESULT_OK) {
				setResult(resultCode, this.getIntent());
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void bindClickListeners() {
		super.bindClickListeners();
		// 标题栏最后初始化，返回键使用 initTitleBar 中设置的监听
		initTitleBar();
		setTitleText();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a showing dialog here keeps its window from outliving the activity.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// cancel(true) allows interruption of the running task.
		if (smsTask != null && (!smsTask.isCancelled())) {
			smsTask.cancel(true);
		}
		// Removing the listener keeps the shared model from calling back into this destroyed
		// activity after a request finishes late.
		UserLoginModel.getInstance(PhoneRetrievePasswordActivity.this)
				.removeListener(retrieveCallback);

	}

	/**
	 * The cast requires an Activity context, or it throws ClassCastException; key comes back as
	 * the request code in the caller's onActivityResult.
	 */
	public static void start(Context context, int key) {
		Intent intent = new Intent(context, PhoneRetrievePasswordActivity.class);
		((Activity) context).startActivityForResult(intent, key);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume closes the task's picture-code dialog when a task exists.
		if (smsTask != null) {
			smsTask.dismissPictureCodeDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The checks run in sequence and each match overwrites the message, so the last failing rule
	 * decides the toast. For example, any password for which isRepeatedChar holds ends with the
	 * same-character message unless isUnderscores also holds.
	 */
	private boolean checkPasswordFormat(String password) {
		String alertMessage = null;
		// The input is a trimmed string and never null, so equals("") is safe; lengths outside 6
		// to 16 set the first message.
		if (password.equals("") || !password.matches("^(.){6,16}$")) {
			alertMessage = "密码为空或长度错误，请输入正确的密码";
		}
		if (StringValidator.isNumeric(password)) {
			if (StringValidator.isRepeatedChar(password) || StringValidator.isAscendingSequence(password))
				alertMessage = "不能使用连续的密码";
		}
		if (StringValidator.isAlphabetic(password)) {
			if (StringValidator.isRepeatedChar(password) || StringValidator.isAscendingSequence(password))
				alertMessage = "不能使用连续的密码";
		}
		if (StringValidator.isRepeatedChar(password)) {
			alertMessage = "密码不能为相同的字符";
		}
		if (StringValidator.isUnderscores(password)){
		   alertMessage = "密码不能都是下划线";
		}
		if (alertMessage != null) {
			passwordEdit.requestFocus();
			passwordEdit.startAnimation(shakeAnimation);
			Toast.makeText(this, alertMessage, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
