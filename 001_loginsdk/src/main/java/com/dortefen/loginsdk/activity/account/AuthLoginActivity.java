/*
 * Hosts the login fragment for the flow named by the business_shield_params string in the Request
 * from the launching intent. It clears the shared auth state, then shows an AuthLoginFragment that
 * receives that string as "type". The fragment reports back through onResult, and each handled
 * code is passed to LoginDispatcher before the activity finishes.
 */
package com.dortefen.loginsdk.activity.account;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.FragmentHostActivity;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.internal.LoginDispatcher;
import com.dortefen.loginsdk.internal.ResultCallback;
import com.dortefen.loginsdk.model.UserLoginModel;

public class AuthLoginActivity extends FragmentHostActivity implements ResultCallback {

    Request loginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginRequest = LoginDispatcher.getRequest(getIntent());
        setContentView(R.layout.loginsdk_account_fragment_group);
        // This runs before the params check, so the auth state is cleared even when the activity
        // then finishes at once.
        UserLoginModel.getInstance(this).resetAuthState();
        // Without params there is no type to pass on, so the activity closes without adding a
        // fragment and without notifying LoginDispatcher.
        if (loginRequest.getParams() == null) {
            finish();
            return;
        }
        String type = loginRequest.getParams().getString("com.dortefen:loginsdk:business_shield_params");
        Bundle args = new Bundle();
        args.putString("type", type);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AuthLoginFragment loginFragment = new AuthLoginFragment();
        loginFragment.setArguments(args);
        transaction.replace(R.id.container, loginFragment);
        // If state was already saved, this commit does not throw; the transaction may simply be
        // lost on recreation.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onResult(int resultCode, String msg) {
        // 0 reports success, 1 reports an error and 2 reports a cancel. Any other code is ignored
        // and the activity stays open.
        switch (resultCode) {
            case 0:
                LoginDispatcher.onLoginSuccess(this, "商盾登录成功", loginRequest);
                finish();
                break;
            case 1:
                LoginDispatcher.notifyLoginError("商盾登录失败", loginRequest);
                finish();
                break;
            case 2:
                LoginDispatcher.notifyLoginCancelled("取消商盾登录", loginRequest);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancel is reported on every back press, after the default back handling has run.
        LoginDispatcher.notifyLoginCancelled("取消操作", loginRequest);
    }
}
