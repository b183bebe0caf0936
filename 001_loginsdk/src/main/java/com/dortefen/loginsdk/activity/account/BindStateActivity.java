/*
 * Hosts BindStateFragment and an SsoLoginController that carries out third-party binds. Activity
 * results go to the controller first. A result for REQUEST_WECHAT_BIND then reads the WeChat code
 * and received flag stored by LoginDataHelper, and a valid code starts a "bind" login. The
 * controller reports to serviceHandler, which marks success by setting RESULT_OK with the
 * launching intent. Back presses are offered to the fragment in the container before the default
 * handling runs.
 */
package com.dortefen.loginsdk.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.FragmentHostActivity;
import com.dortefen.loginsdk.service.BaseHandler;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginDataHelper;

public class BindStateActivity extends FragmentHostActivity {
	public final static String SOURCE_ACTIVITY_TAG = BindStateActivity.class.getSimpleName();
	private BindStateFragment bindStateFragment;
	private SsoLoginController bindHelper;
	private final static int REQUEST_WECHAT_BIND = 101;
	protected boolean shouldSetResult = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginsdk_account_fragment_group);
		
		Bundle arguments = getIntent().getExtras();
		// getExtras returns null when the intent has no extras, so the caller must start this
		// activity with at least one extra.
		arguments.putString("source_activity", SOURCE_ACTIVITY_TAG);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();  
		bindStateFragment = new BindStateFragment();
		bindStateFragment.setArguments(arguments);
		// On recreation the restored fragment is kept.
		if (savedInstanceState == null) {
			transaction.add(R.id.container, bindStateFragment);
		}
		transaction.commit();
		
		// serviceHandler is a field initializer, so it already exists when the controller receives
		// it here.
		bindHelper = new SsoLoginController(this, serviceHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(bindHelper != null) bindHelper.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_WECHAT_BIND){
			String code = LoginDataHelper.getWeixinCode(this);
			// The bind goes ahead only if the reply was flagged as received and a code is stored.
			// The flag is cleared first so a later result does not reuse the same reply.
			if(LoginDataHelper.isWeixinRev(this) && code != null){
				LoginDataHelper.saveWeixinRevState(this, false);
				if(bindHelper != null) bindHelper.loginWithWeixin(code, "bind");
			} else {
				ToastUtils.showToast(this, "微信绑定失败");
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bindHelper != null){
			// Pending bind work and its dialogs are stopped so they do not act on a destroyed
			// activity.
			bindHelper.cancelBindTask();
			bindHelper.dismissDialogs();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		if (isBackHandled()) {
			return;
		}
		super.onBackPressed();
	}

	interface BindStateBackHandler{
		boolean handleBack();
	}
	
	/**
	 * The fragment in the container must implement BindStateBackHandler, or the cast throws
	 * ClassCastException. A true result means the fragment consumed the back press.
	 */
	public boolean isBackHandled(){
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
		if(f == null) return false;
		return ((BindStateBackHandler)f).handleBack();
	}
	
	
	private BaseHandler serviceHandler = new BaseHandler() {
		
		@Override
		public void handleMessage2(Message msg) {
			if (BindStateActivity.this == null || BindStateActivity.this.isFinishing()) {
				return;
			}
			if(msg == null) return;
			switch (msg.what) {
			case 0:
				// what 0 is the only message handled. Clearing shouldSetResult suppresses the
				// result, and the activity stays open either way.
				if(BindStateActivity.this.shouldSetResult)
					BindStateActivity.this.setResult(RESULT_OK, BindStateActivity.this.getIntent());
				break;
			}			
		}

		@Override
		public boolean isFinished() {
			if (BindStateActivity.this == null) {
				return true;
			} else {
				return isFinishing();
			}
		}
	};
}
