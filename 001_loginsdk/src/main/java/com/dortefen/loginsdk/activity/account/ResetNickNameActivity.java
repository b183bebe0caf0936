/*
 * Hosts the nickname editor: on first creation it inflates the fragment-group layout and adds a
 * NicknameFragment to its container, handing it the launching intent's extras.
 */
package com.dortefen.loginsdk.activity.account;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.FragmentHostActivity;

/**
 * 修改昵称页面，承载NicknameFragment；保存成功时返回RESULT_OK
 */
public class ResetNickNameActivity extends FragmentHostActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginsdk_account_fragment_group);

		// On recreation the restored fragment is kept.
		if (savedInstanceState != null) {
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		NicknameFragment nicknameFragment = new NicknameFragment();
		// The fragment reads its inputs from these arguments; getExtras returns null when the
		// intent carries none.
		nicknameFragment.setArguments(getIntent().getExtras());
		transaction.add(R.id.container, nicknameFragment);
		transaction.commit();
	}
}
