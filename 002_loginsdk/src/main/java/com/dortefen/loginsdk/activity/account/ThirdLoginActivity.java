/*
 * Hosts a third-party login. It reads login_type and call_back from the launching intent, and for
 * "wechat" either offers a download page when the app is not installed or launches
 * WXCallbackEntryActivity for a result. The authorization comes back as state kept by
 * LoginDataHelper, which both onActivityResult and onResume read. When the received flag is set
 * and a code exists, LoginThirdPartyController.loginOrBindWeixin runs and the flag is cleared. The
 * controller answers through loginHandler, whose message codes become LoginFlow success or failure
 * notifications carrying the request read from the intent.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.WrappedActivity;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.internal.LoginFlow;
import com.dortefen.loginsdk.model.LoginSDKBean;
import com.dortefen.loginsdk.service.BaseHandler;
import com.dortefen.loginsdk.utils.datamanager.LoginDataHelper;
import com.dortefen.loginsdk.views.base.LoginDialog;
import com.dortefen.loginsdk.wxapi.WXCallbackEntryActivity;

/**
 * 第三方登录
 */
public class ThirdLoginActivity extends WrappedActivity implements OnClickListener {

	private String loginType;
	private Button titleLeftButton;
	private String callBack;
	private LoginThirdPartyController loginHelper;
	/**
	 * Passed to WXCallbackEntryActivity.launch and matched in onActivityResult.
	 */
	private final int wechatRequestCode = 271;

	/**
	 * Returned by LoginFlow.dismissUi after a login with message code 0, and cancelled in
	 * onDestroy.
	 */
	CountDownTimer countDownTimer;
	private Request request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginsdk_account_login_third);
		
		request = LoginFlow.getRequestFromIntent(getIntent());
		
		readExtras();
		initViews();
		// Built before the login starts so that onActivityResult and onResume find it non-null.
		loginHelper = new LoginThirdPartyController(this, loginHandler);
		startWechatLogin();
	}

	private void initViews() {
		titleLeftButton = (Button) findViewById(R.id.title_left_txt_btn);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleLeftButton.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.login_user_title);
		titleText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_txt_btn) {
			setResult(RESULT_CANCELED, this.getIntent());
			finish();
		}
	}

	private void startWechatLogin() {
		// An empty or unrecognised login_type does nothing and leaves the screen open.
		if (TextUtils.isEmpty(loginType))
			return;
		if (loginType.equals("wechat")) {
			if (!isWechatInstalled()) {
				showWechatMissingDialog();
			} else {
				if (!WXCallbackEntryActivity
						.launch(this, wechatRequestCode)) {
					// When launch reports false, a failure is sent with the missing-entry message
					// and the screen closes.
					LoginFlow.notifyLoginFailed("缺少.wxapi.WXEntryActivity",request);
					finish();
				}
			}
		}
	}
	
	private void readExtras() {
		loginType = getIntent().getStringExtra("login_type");
		callBack = getIntent().getStringExtra("call_back");
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 处理登录成功
		String unionId = LoginDataHelper.getWeixinCode(this);
		// This also runs on the first resume after onCreate. Android delivers onActivityResult
		// before onResume, so a result already handled there has its flag cleared and is skipped
		// here; only a non-empty code proceeds.
		if (LoginDataHelper.isWeixinRev(this) && !TextUtils.isEmpty(unionId)) {
			if(loginHelper != null)
			loginHelper.loginOrBindWeixin(unionId, "login");
			// 重置状态
			LoginDataHelper.saveWeixinRevState(this, false);
		}
	}	

	/**
	 * 处理微信登录返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case wechatRequestCode:
			
			String unionId = LoginDataHelper.getWeixinCode(this);
			if (LoginDataHelper.isWeixinRev(this) && unionId != null) {
				LoginDataHelper.saveWeixinRevState(this, false);
				if(loginHelper != null)
					loginHelper.loginOrBindWeixin(unionId, "login");				
			} else {
				// Without a saved authorization, the launch counts as cancelled: RESULT_CANCELED
				// is set and a failure is reported.
				setResult(RESULT_CANCELED, this.getIntent());
				LoginFlow.notifyLoginFailed("取消操作",request);
				finish();
			}
			break;
		default:
			break;
		}
	}

	private boolean isWechatInstalled() {

		ApplicationInfo appInfo = null;
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data kept; a
			// lookup failure or a null result counts as not installed.
			appInfo = getPackageManager().getApplicationInfo(
					"com.tencent.mm",
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			// package name not found,treat as not installed
			return false;
		}
		if (appInfo == null) {
			return false;
		}
		return true;
	}

	private void showWechatMissingDialog() {
		LoginDialog.Builder builder = new LoginDialog.Builder(this);
		Dialog dialog = builder.setTitle("提示")
		.setMessage(R.string.wx_uninstall_remind)
		.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://weixin.qq.com/m");
				intent.setData(content_url);
				startActivity(intent);
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// super finishes the activity first; the controller cleanup then runs, and onDestroy
		// repeats it.
		super.onBackPressed();
		if (loginHelper != null) {
			loginHelper.cancelBindTask();
			loginHelper.dismissDialogs();
			loginHelper.unregisterListener(this);
		}
		LoginFlow.notifyLoginCancelled("取消操作",request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loginHelper != null) {
			loginHelper.cancelBindTask();
			loginHelper.dismissDialogs();
			loginHelper.unregisterListener(this);
		}
		
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
	}
	
	private BaseHandler loginHandler = new BaseHandler() {
		@Override
		public boolean isFinished() {
			// Messages are dropped once the activity is finishing.
			return ThirdLoginActivity.this.isFinishing();
		}
		
		@Override
		public void handleMessage2(Message msg) {
			if (isFinishing() || msg == null) {
				return;
			}
			
			switch (msg.what) {
			case 0: // 登录成功
				// msg.obj must be a non-null Boolean, since unboxing null throws. True stores
				// login_status 0 and false stores 1, both under RESULT_OK.
				if ((Boolean) msg.obj) {
					ThirdLoginActivity.this.setResult(RESULT_OK, getIntent().putExtra("login_status", 0));
				} else {
					ThirdLoginActivity.this.setResult(RESULT_OK, getIntent().putExtra("login_status", 1));
				}
				
				LoginSDKBean loginSDKBean = LoginFlow.onLoginSuccess(ThirdLoginActivity.this, "注册成功", request );
				// The screen is not finished here; the returned timer is kept so onDestroy can
				// cancel it.
				countDownTimer = LoginFlow.dismissUi(ThirdLoginActivity.this, loginSDKBean, request);
				
				
				break;
			case LoginThirdPartyController.CODE_SUCCESS:
				LoginFlow.onLoginSuccess(ThirdLoginActivity.this, "微信登录成功", request);
				ThirdLoginActivity.this.finish();
				break;
			// A controller failure is reported as a failed login, and the screen closes.
			case LoginThirdPartyController.CODE_FAILURE: // 微信返回错误
				LoginFlow.notifyLoginFailed("微信登录失败", request);
				ThirdLoginActivity.this.finish();
				break;
			default:
				break;
			}
		}
		
	};

}
