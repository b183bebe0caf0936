/*
 * Hosts LoginBindFragment to bind or unbind the user's phone. The fragment gets the BIND and
 * ACTION extras plus the phone number stored in private preferences. The fragment reports through
 * onResult, which passes the outcome to LoginDispatcher.notifyCallback with a bind type taken from
 * the Request's operate. Leaving with an empty back stack reports a failure.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.FragmentHostActivity;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.internal.LoginDispatcher;
import com.dortefen.loginsdk.internal.ResultCallback;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;

/**
 * 描述 ：该页面用于提供用户的手机号绑定和解绑功能
 */
public class PhoneBindOrUnbindActivity extends FragmentHostActivity implements ResultCallback {

    Request request;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginsdk_account_fragment_group);
		
		// The request is read before the recreation check, so onResult and onBackPressed still
		// have it after the activity is recreated.
		this.request = LoginDispatcher.getRequest(getIntent());
		// On recreation the restored fragment is kept.
		if (savedInstanceState != null) { 
			return;
		}
		Intent texterIntent = getIntent();
		
		String isbind = texterIntent.getStringExtra("BIND");
		String publish_action = texterIntent.getStringExtra("ACTION");

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();  
		LoginBindFragment  loginBindFragment = new LoginBindFragment();
		Bundle bundle = new Bundle();
		bundle.putString("isbind", isbind);
		bundle.putString("PUBLISH_ACTION", publish_action);
		// The stored user phone goes under key "0", alongside the bind flag and the publish
		// action.
		bundle.putString("0",LoginPrivatePreferencesUtils.getUserPhone() );
		loginBindFragment.setArguments(bundle);
		transaction.add(R.id.container, loginBindFragment);  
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

	public static void start(Context context,String isbind){
		Intent intent = new Intent(context,PhoneBindOrUnbindActivity.class);
		intent.putExtra("BIND", isbind);
		// resolveBindType reads the request: bind reports as BIND_PHONE, unbind as UNBIND_PHONE.
		int operate = "bind".equals(isbind) ? Request.BIND_PHONE : Request.UNBIND_PHONE;
		// The Request is put under the "request" extra, next to the BIND flag the fragment reads.
		intent.putExtra("request", new Request.Builder().setOperate(operate).create());
		((Activity)context).startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Failure is reported only if no back stack entries remain after the default handling,
		// which may already have popped one.
		if(getSupportFragmentManager().getBackStackEntryCount() <= 0){
			LoginDispatcher.notifyCallback(resolveBindType(), false, "绑定失败");
		}
	}

    @Override
    public void onResult(int resultCode, String msg) {
    	int bindType = resolveBindType();
        // 0 reports success with the fragment's message. 1 and 2 both report failure, and any
        // other code is ignored without finishing.
        switch (resultCode) {
            case 0:
                LoginDispatcher.notifyCallback(bindType, true, msg);
                finish();
                break;
            case 1:
                LoginDispatcher.notifyCallback(bindType, false, msg);
                finish();
                break;
            case 2:
                LoginDispatcher.notifyCallback(bindType, false, msg);
                finish();
                break;
        }
    }

    private int resolveBindType() {
        // Operate 3 is reported as bind type 3, and every other operate as 4.
        return request.getOperate() == 3 ? 3 : 4;
    }
}
