/*
 * Hosts PhoneDynamicLoginFragment for phone login with a dynamic password. The fragment gets the
 * intent extras tagged with this activity's name and isbind set to "bind". Back presses go first
 * to the fragment in the container through PhoneDynamicBackHandler.
 */
package com.dortefen.loginsdk.activity.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.FragmentHostActivity;

/**
 * 描述 ： 该登录页面主要提供手机号动态密码登录功能
 */
public class PhoneDynamicLoginActivity extends FragmentHostActivity {


	private PhoneDynamicLoginFragment phoneLoginFragment;
	public final static String SOURCE_ACTIVITY_TAG = PhoneDynamicLoginActivity.class.getSimpleName();
	private String fromLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginsdk_account_fragment_group);

		Bundle arguments = getIntent().getExtras();
		// getExtras returns null when there are no extras, so the caller must start this activity
		// with at least one extra.
		arguments.putString("source_activity", SOURCE_ACTIVITY_TAG);
		arguments.putString("isbind", "bind");
		// Reads from_login, which the caller may have put in the extras.
		fromLogin = arguments.getString("from_login");

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		PhoneDynamicLoginFragment loginFragment = new PhoneDynamicLoginFragment();
		loginFragment.setArguments(arguments);
		// On recreation the restored fragment is kept.
		if (savedInstanceState == null) {
			transaction.add(R.id.container, loginFragment);
		}
		transaction.commit();

	}

	@Override
	public void onBackPressed() {
		if (isBackHandled()) {
			return;
		}
		super.onBackPressed();
	}

	interface PhoneDynamicBackHandler {
		boolean handleBack();
	}

	/**
	 * The fragment in the container must implement PhoneDynamicBackHandler, or the cast throws
	 * ClassCastException. A true result stops the default back handling.
	 */
	public boolean isBackHandled() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
		if (f == null) return false;
		return ((PhoneDynamicBackHandler) f).handleBack();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
