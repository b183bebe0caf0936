/*
 * Binds a WeChat or QQ account for the Request carried by the launching intent. Operate 12 shows a
 * picker, and its bind mode can hide one button and start that service at once. Other operates use
 * a translucent window and start a bind immediately. WeChat is launched through
 * WXCallbackEntryActivity, and its code comes back through LoginDataHelper in onActivityResult. QQ
 * and the server-side bind run in SsoLoginController, which reports to bindHandler. Failures and
 * cancels are passed to LoginDispatcher, and then the activity finishes.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.WrappedActivity;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.internal.LoginDispatcher;
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.login.client.LoginArguments;
import com.dortefen.loginsdk.service.BaseHandler;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginDataHelper;
import com.dortefen.loginsdk.views.base.LoginDialog;
import com.dortefen.loginsdk.wxapi.WXCallbackEntryActivity;

/**
 * 描述 ：该登录页面主要提供qq和微信第三方登录的按钮
 */
public class BindWXActivity extends WrappedActivity implements View.OnClickListener{

	private ImageButton backButton;
	/**
	 * Only the WeChat launch uses this request code. Results with any other code take the else
	 * branch of onActivityResult.
	 */
	private final int REQUEST_WX_BIND = 99;
	/**
	 * readIntentExtras overwrites this with LoginArguments.isAutoBack for the bind bundle.
	 */
	protected boolean isTransparent = true;	
	private SsoLoginController bindHelper;
	/**
	 * bindSource becomes publishAction when the intent carries a bind_data_bean bundle; otherwise
	 * it is empty.
	 */
	private String bindSource,bindFlow, callbackUrl;
	private final String publishAction = "publish";
	/**
	 * 50 hides the WeChat button and starts QQ, and 51 hides the QQ button and starts WeChat. 55,
	 * the default, shows both buttons and starts nothing.
	 */
	private int bindMode;//qq or weixin
	
	public static final String KEY_TRANSPARENT = "key_transparent";
	
	private Request request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		request = LoginDispatcher.getRequest(getIntent());
		// The request and controller are set before super.onCreate because the operate decides
		// which theme to apply.
		bindHelper = new SsoLoginController(this, bindHandler);
		// Operate 12 shows the picker layout. 10 starts WeChat at once, as does 11 (WeChat login
		// while logged in, routed here by LoginIntents), and 9 starts QQ at once.
		if(request.getOperate() == 12){
			super.onCreate(savedInstanceState);
			setContentView(R.layout.loginsdk_account_login_bind_type);
			readIntentExtras();
			initViews();
		} else {
			//直接绑定微信或qq，不需要再给用户看布局，设置一个透明的theme。
			setTheme(R.style.Theme_Translucent);
			// super.onCreate runs after setTheme so the translucent theme applies to the window.
			// Any operate other than 9, 10 or 11 starts no bind on this path.
			super.onCreate(savedInstanceState);
			
			if(request.getOperate() == 10 || request.getOperate() == 11){
				startWeixinBind();
			} else if(request.getOperate() == 9){
				startQqBind();
			}
		}
	}
	
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.title_left_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		TextView titleBar = (TextView)findViewById(R.id.title);
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setText(R.string.login_bind_type);
		findViewById(R.id.wx_login_btn).setOnClickListener(this);
		findViewById(R.id.qq_login_btn).setOnClickListener(this);

		// readIntentExtras must run before this switch. For example, type "WEIXIN" gives mode 51,
		// so the QQ button is hidden and WeChat starts at once; "QQ,WEIXIN" gives 55, so both
		// buttons stay and nothing starts.
		switch (bindMode) {
		case 51:
			findViewById(R.id.qq_login_btn).setVisibility(View.GONE);
			startWeixinBind();
			break;
		case 50:
			findViewById(R.id.wx_login_btn).setVisibility(View.GONE);
			startQqBind();
			break;
		default:
			break;
		}
	}
	
	private void onBindFailed(){
		// The caller gets RESULT_CANCELED with the original intent, and LoginDispatcher gets an
		// error before the activity closes.
		setResult(RESULT_CANCELED,getIntent());
		LoginDispatcher.notifyLoginError("绑定失败",request);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LoginLogger.log("LOGIN_SDK", "BindWXActivity onActivityResult ");
		if (bindHelper != null)
			bindHelper.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_WX_BIND) {
			String code = LoginDataHelper.getWeixinCode(this);
			// A code counts only if the received flag is set. The flag is cleared before binding
			// so the same reply is not used twice, and a missing reply is treated as a failed
			// bind.
			if (LoginDataHelper.isWeixinRev(this) && code != null) {
				LoginDataHelper.saveWeixinRevState(this, false);
				if (bindHelper != null)
					bindHelper.loginWithWeixin(code, "bind");
			} else {
				ToastUtils.showToast(this, "微信绑定失败");
				onBindFailed();
			}
		} else {
			// For any other request code, RESULT_OK ends the activity through onBindFailed. Other
			// result codes are left to the controller, which has already seen the result above.
			if (resultCode == RESULT_OK) {
				onBindFailed();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The cancel is reported after the default back handling, on every back press.
		LoginDispatcher.notifyLoginCancelled("绑定失败",request); 
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bindHelper != null){
			// Pending bind work and dialogs are stopped so they do not touch a destroyed activity.
			bindHelper.cancelBindTask();
			bindHelper.dismissDialogs();
		}
	}

	/**
	 * Returns true only when the package manager finds the WeChat package. NameNotFoundException
	 * means it is not installed.
	 */
	private boolean isWeixinInstalled() {
		ApplicationInfo appinfo = null;
		try {
			appinfo = getPackageManager().getApplicationInfo("com.tencent.mm", 8192);
			if (appinfo == null) {
				return false;
			} else {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private void showUninstallDialog(){
		
		LoginDialog.Builder builder = new LoginDialog.Builder(this);
		
		builder.setTitle("提示")
				.setMessage(R.string.wx_uninstall_remind)
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.dismiss();
						// In mode 55 declining reports no failure, but the dismiss listener below
						// still finishes the activity.
						if(bindMode != 55){
							onBindFailed();
						}
					}
				}).setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.dismiss();

						final Intent intent = new Intent(
								Intent.ACTION_VIEW);
						// Opens the web page with ACTION_VIEW in whatever app handles it, then
						// closes this screen.
						intent.setData(Uri
								.parse("http://weixin.qq.com/m"));
						startActivity(intent);
						finish();
					}
				});
		
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		// Any dismissal, whether by a button or a touch outside, finishes the activity, so it
		// never stays open after the prompt.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
		
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.qq_login_btn) {
			startQqBind();
		} else if (id == R.id.wx_login_btn) {
			startWeixinBind();
		} else if (id == R.id.title_left_btn) {
			LoginDispatcher.notifyLoginCancelled("绑定取消",request);
			finish();
		} 
	}

	private void startWeixinBind() {
		if(!this.isWeixinInstalled()){
			//弹出提示用户安装
			showUninstallDialog();
		} else {
			// launch returning false means the WeChat entry activity could not be started. That is
			// reported as an error, and the activity finishes.
			if(!WXCallbackEntryActivity.launch(this, REQUEST_WX_BIND)){
				LoginDispatcher.notifyLoginError("缺少.wxapi.WXEntryActivity",request);
				finish();
			}
		}
	}
	
	private void startQqBind() {
		// The QQ flow runs entirely in the controller; its outcome comes back through
		// onActivityResult and bindHandler.
		bindHelper.bindQq();
	}

	private void readIntentExtras() {
		// Without a "flag" extra the mode is 55. A type from the bind bundle can still override it
		// below.
		bindMode = getIntent().getIntExtra("flag", 55);
		
		Bundle bundle = getIntent().getBundleExtra("bind_data_bean");
		if(null != bundle){
			bindSource = publishAction;
		} else {
			bindSource = "";
		}
		isTransparent = LoginArguments.isAutoBack(bundle);
		String type = LoginArguments.getType(bundle);
		if(!TextUtils.isEmpty(type)){
			// A single type picks mode 50 or 51, and an unrecognised single type leaves the flag
			// value unchanged. Two or more comma-separated types force 55.
			if(type.split(",").length == 1){
				if("QQ".equals(type)){
					bindMode = 50;
				} else if("WEIXIN".equals(type)){
					bindMode = 51;
				}
			} else {
				bindMode = 55;
			}
		}
	}
	
	private BaseHandler bindHandler = new BaseHandler() {
		
		@Override
		public void handleMessage2(Message msg) {
			if(BindWXActivity.this == null || BindWXActivity.this.isFinishing()){
				return;
			}
			if(msg == null) return;
			switch (msg.what) {
			case SsoLoginController.FAILURE_CODE:
				// The failure goes to the SOCIAL_BOUND callback, and the activity finishes.
				LoginDispatcher.notifyCallback(LoginDispatcher.SOCIAL_BOUND, false, "绑定失败");
				finish();
				break;
				
			case 0:
			    // This acts only in the third_web_bind flow; otherwise the message is ignored.
			    // msg.obj must be a Boolean: true sets login_status 0 and false sets 1, and both
			    // results carry callbackUrl.
			    if(!TextUtils.isEmpty(bindFlow) && bindFlow.equals("third_web_bind")){
                    if ((Boolean)msg.obj)
                    {
                        setResult(RESULT_OK, getIntent().putExtra("login_status", 0).putExtra("call_back", callbackUrl));
                    } else
                    {
                        setResult(RESULT_OK, getIntent().putExtra("login_status", 1).putExtra("call_back", callbackUrl));
                    }  
                    LoginDispatcher.notifyCallback(LoginDispatcher.SOCIAL_BOUND, true, "绑定成功");
                    finish();
			    }
				break;
			case SsoLoginController.SUCCESS_CODE:
				// Success goes to the SOCIAL_BOUND callback, and the activity finishes.
				LoginDispatcher.notifyCallback(LoginDispatcher.SOCIAL_BOUND, true, "绑定成功");
				finish();
				break;
			}			
		}

		@Override
		public boolean isFinished() {
			if (BindWXActivity.this == null) {
				return true;
			} else {
				return BindWXActivity.this.isFinishing();
			}
		}
	};
}
