/*
 * Picks one fragment from the value of the extra named by FUNCTION_KEY and adds it to the
 * container, built from the intent's string extras. PassportSafeGuard, TelVerify and PhoneBind
 * each pick their own fragment, and any other non-empty value picks ResetPasswordFragment. On
 * recreation nothing is added, and the restored fragment stays.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.FragmentHostActivity;
import com.dortefen.loginsdk.log.LoginLogger;

/**
 * 描述 ：
 * 根据参数决定进入哪个Fragment
 */
public class JumpFunctionActivity extends FragmentHostActivity {
	private static final String JUMP_TAG = "jump_tag";
	private PassportSafeGuardFragment safeGuardFragment;
	private TelVerifyFragment telVerifyFragment;
	private ResetPasswordFragment userLoginFragment;
	private LoginBindFragment phoneBindFragment;
	// 标识需要进入的界面：PassportSafeGuard、TelVerify、PhoneBind，其他值进入ResetPasswordFragment
	private static String FUNCTION_KEY = "58_User";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginsdk_account_fragment_group);
		if (savedInstanceState != null) {
			// The restored fragment already sits in the container, so no new one is added.
			return;
		}
		Intent texterIntent = getIntent();

		 String mobile = texterIntent.getStringExtra("MOBILE");
		 String token = texterIntent.getStringExtra("TOKEN");
		 String warnKey = texterIntent.getStringExtra("WARNKEY");
		 String mobileCode = texterIntent.getStringExtra("MOBILECODE");
		 String thirdLoginType = texterIntent.getStringExtra("THIRDLOGINTYPE");
		 String userName=  texterIntent.getStringExtra("USERNAME");

		LoginLogger.log("Userlogin", "--mobile" + mobile);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		String funcKey = texterIntent.getStringExtra(FUNCTION_KEY);
		// With no selector the container stays empty and the transaction is never committed.
		if(TextUtils.isEmpty(funcKey)){
			return;
		}
		
		if(funcKey.equals("PassportSafeGuard")){
			// The empty strings and false fill parameters this screen does not supply.
			safeGuardFragment = PassportSafeGuardFragment.newInstance(mobile, token, "", "", false, warnKey, thirdLoginType, userName);
			transaction.add(R.id.container, safeGuardFragment);  
		}else if(funcKey.equals("TelVerify")){
			telVerifyFragment = TelVerifyFragment.newInstance(mobile, token, "", "", "", false, warnKey, thirdLoginType, userName);
			transaction.add(R.id.container, telVerifyFragment);
		}else if(funcKey.equals("PhoneBind")){
			phoneBindFragment = LoginBindFragment.newInstance(token, "bind", thirdLoginType);
			transaction.add(R.id.container, phoneBindFragment);
		}else{
			// Only this branch reads the USERID and MOBILECODE extras.
			userLoginFragment = ResetPasswordFragment.newInstance(token, texterIntent.getStringExtra("USERID"), warnKey, mobileCode, userName);
			transaction.add(R.id.container, userLoginFragment);  
		}
		transaction.commit(); 
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException. The intent carries
	 * no extras.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, JumpFunctionActivity.class);
		((Activity) context).startActivity(intent);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}
