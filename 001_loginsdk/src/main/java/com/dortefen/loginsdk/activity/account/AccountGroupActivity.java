/*
 * Hosts the login and register screens in one container, picking the first one from a
 * "finance_login_bean" bundle in the launch extras and swapping between them with a flip
 * animation. onCreate adds the first fragment, stores any default phone in preferences, and wires
 * PageAnimator callbacks to replaceFragment, which builds a fresh fragment from the launch extras
 * each time. switchPage hides the keyboard and starts the rotation, and the animator's callbacks
 * then do the swap. A back press first attaches the finance bundle to the result and then goes to
 * the current fragment, which must implement FragmentBackHandler.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.FragmentHostActivity;
import com.dortefen.loginsdk.activity.StringValidator;
import com.dortefen.loginsdk.login.client.LoginArguments;
import com.dortefen.loginsdk.login.animation.AnimationListener;
import com.dortefen.loginsdk.login.animation.PageAnimator;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;

/**
 * 登录界面的入口
 */
public class AccountGroupActivity extends FragmentHostActivity {

    public final static String TYPE_LOGIN = "login";
    public final static String TYPE_REGISTER = "register";
    public final static String TYPE_LOGIN_58 = "login_58";
    private FinanceLoginFragment loginFragment;
    private QuickFinanceRegisterFragment registerFragment;
    /**
     * Bundle nested under "finance_login_bean" in the launch extras; it supplies the screen type
     * and default phone and is handed back to the caller on back.
     */
    private Bundle financeBean;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginsdk_account_fragment_group);
        Intent intent = getIntent();
        // The launch intent must carry extras, because getBundle is called on them without a null
        // check.
        Bundle bundle = intent.getExtras();
        /**
         * 获取金融界面传过来的参数
         */
        financeBean = bundle.getBundle("finance_login_bean");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Only login and register add a fragment, and only on first creation; any other type leaves the container empty.
        String type = LoginArguments.getType(financeBean);
        // Checking savedInstanceState keeps a second fragment from being added after recreation,
        // when the fragment manager restores the one already in the container. type must be
        // non-null here, since equals is called on it.
        if (savedInstanceState == null && type.equals(TYPE_LOGIN)) {
            // 登录
            loginFragment = new FinanceLoginFragment();
            // The fragment receives the whole launch extras as its arguments, not only
            // financeBean.
            loginFragment.setArguments(bundle); //转給登录Fragment
            fragmentTransaction.add(R.id.container, loginFragment);
        } else if (savedInstanceState == null && type.equals(TYPE_REGISTER)) {
            // 注册
            registerFragment = new QuickFinanceRegisterFragment();
            registerFragment.setArguments(bundle); //转給注册Fragment
            fragmentTransaction.add(R.id.container, registerFragment);
        }

        // An invalid default phone is stored as an empty string, replacing any phone saved
        // earlier; an empty one leaves the stored value alone.
        String phone = LoginArguments.getDefVal(financeBean);
        if (!TextUtils.isEmpty(phone)) {
            savePhoneIfValid(phone);
        }
        fragmentTransaction.commit();
        // Flip animation callbacks swap the fragment at the flip midpoint: forward shows register,
        // backward shows login.
        flipAnimator = new PageAnimator((ViewGroup) findViewById(R.id.container), this);
        flipAnimator.setAnimationListener(new AnimationListener() {
            @Override
            public void onRotateToRegister() {
                replaceFragment(TYPE_REGISTER);
            }

            @Override
            public void onRotateToLogin() {
                replaceFragment(TYPE_LOGIN);
            }

            @Override
            public void onRotateStart() {
            }

            @Override
            public void onRotateEnd() {
            }
        });
    }

    /**
     * Always builds a new fragment and hands it the launch extras again, so nothing from the
     * fragment it replaces is carried over; any other type commits an empty transaction.
     */
    private void replaceFragment(String type) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (TYPE_REGISTER.equals(type)) {
            QuickFinanceRegisterFragment registerFragment = new QuickFinanceRegisterFragment();
            registerFragment.setArguments(getIntent().getExtras());
            fragmentTransaction.replace(R.id.container, registerFragment);
        } else if (TYPE_LOGIN.equals(type)) {
            FinanceLoginFragment loginFragment = new FinanceLoginFragment();
            loginFragment.setArguments(getIntent().getExtras());
            fragmentTransaction.replace(R.id.container, loginFragment);
        }
        // commitAllowingStateLoss lets the swap run from an animation callback even after the
        // activity state has been saved, where commit would throw IllegalStateException.
        fragmentTransaction.commitAllowingStateLoss();
    }


    private PageAnimator flipAnimator;


    /**
     * Hides the soft keyboard first, then picks the rotation: register uses 0 and 0 to -90
     * degrees, while login and login_58 both use -1 and 0 to 90 degrees. Any other type only hides
     * the keyboard.
     */
    public void switchPage(String type) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        if (TYPE_REGISTER.equals(type)) {
            flipAnimator.startRotation(0, 0.0f, -90.0f);
        } else if (TYPE_LOGIN.equals(type)) {
            flipAnimator.startRotation(-1, 0.0f, 90.0f);
        } else if (TYPE_LOGIN_58.equals(type)) {
            flipAnimator.startRotation(-1, 0.0f, 90.0f);
        }
    }


    private void savePhoneIfValid(String phone) {
        if (StringValidator.isPhoneNumber(phone)) {
            LoginPrivatePreferencesUtils.saveFinancePhone(phone);
        } else {
            LoginPrivatePreferencesUtils.saveFinancePhone("");
        }
    }

    @Override
    public void onBackPressed() {
        // 界面返回，把bean再返回给调用方。
        if (financeBean != null) {
            // The result is set before the fragment sees the press, so it is delivered whenever
            // the activity later finishes, even if the fragment consumes this press.
            getIntent().putExtra("FINANCE_BEAN", financeBean);
            getIntent().putExtra("FINANCE_STATUS", "FINANCE_BACK");
            setResult(Activity.RESULT_OK, getIntent());
        }

        if (!dispatchBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns false when the container is empty, so the default back handling finishes the
     * activity. Otherwise the fragment must implement FragmentBackHandler or the cast throws
     * ClassCastException.
     */
    public boolean dispatchBackPressed() {
        Fragment rootFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (rootFragment == null) {
            return false;
        }
        return ((FragmentBackHandler) rootFragment).handleBack();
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
     * Contract for fragments placed in the container; returning true stops the activity from
     * handling back itself.
     */
    interface FragmentBackHandler {
        /**
         * Handles back button presses.
         *
         * @return whether the event was consumed
         */
        public boolean handleBack();
    }

}
