/*
 * Hosts the login SDK's account pages in R.id.container and turns their outcomes into results for
 * the Request read from the launching intent. On a fresh start, onCreate picks the first fragment
 * from the "tag" extra. It also creates LoginThirdPartyController for QQ, Sina and Weixin, and
 * wires PageAnimator so rotations swap the register and login fragments. Outcomes arrive through
 * updateLoadingView from fragments, loginCallback and onActivityResult for third-party logins, and
 * onLoginFinished for cookie login. Success runs LoginFlow.onLoginSuccess and then dismissUi,
 * whose CountDownTimer is stored so onDestroy can cancel it. Static helpers build and start the
 * launch intent.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.ActivityNavigator;
import com.dortefen.loginsdk.activity.FragmentHostActivity;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.internal.LoadingController;
import com.dortefen.loginsdk.internal.LoginFlow;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.animation.AnimationListener;
import com.dortefen.loginsdk.login.animation.PageAnimator;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.model.LoginSDKBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.service.BaseHandler;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

public class UserAccountFragmentActivity extends FragmentHostActivity implements LoginCookieAsyncTask.OnLoginFinishedListener, LoadingController {

    public static final String TAG = UserAccountFragmentActivity.class.getSimpleName();

    /**
     * Intent extra name holding which page to open first; see the constants below.
     */
    public static final String TAG_KEY = "tag";
    public static final String REGISTER_TAG = "register";
    public static final String LOGIN_TAG = "login";
    public static final String LOGIN_58_TAG = "login_58";

    /**
     * When this extra is true, the phone-binding step after a first third-party login is skipped.
     */
    public static final String FROM_PUBLISH_EXTRA = "from_publish";

    /**
     * Simple class name of the launching context, taken from the intent and passed to QQ and Sina
     * authorization.
     */
    private String sourceActivity;

    private PageAnimator slideAnimator;

    private LoginThirdPartyController ssoController;
    /**
     * At most one listener; it is notified before the activity finishes on failure or cancel, and
     * when a third-party login is cancelled.
     */
    private FinishListener finishListener;

    @Override
    public void updateLoadingView(int loadingState, String msg, RequestLoadingView... loadingViews) {
        // 0: 成功, 1: 失败, 2: 取消
        switch (loadingState) {
            case 0:
                LoginSDKBean bean = LoginFlow.onLoginSuccess(this, msg, request);
                loginTimer = LoginFlow.dismissUi(this, bean, request, loadingViews);
                break;
            case 1:
                notifyFinish();
                LoginFlow.notifyLoginFailed(msg, request);
                finish();
                break;
            case 2:
                notifyFinish();
                LoginFlow.notifyLoginCancelled(msg, request);
                finish();
                break;
        }
    }

    CountDownTimer loginTimer;

    /**
     * Read in onCreate; every outcome path passes it to LoginFlow, so these paths rely on onCreate
     * having run.
     */
    Request request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginsdk_account_fragment_group);

        request = LoginFlow.getRequestFromIntent(getIntent());

        UserLoginModel.getInstance(this).sendRefreshCommand();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        final Intent intent = getIntent();
        sourceActivity = intent.getStringExtra("source_activity");
        String tag = intent.getStringExtra(TAG_KEY);
        // On recreation the fragment manager restores the previous fragment, so adding one here
        // would put a second fragment into the container.
        if (savedInstanceState != null) {
            // On recreation the restored fragment is kept.
        } else if (REGISTER_TAG.equals(tag)) {
            QuickRegisterFragment fragment = new QuickRegisterFragment();
            fragment.setArguments(intent.getExtras());
            ft.add(R.id.container, fragment);
        } else if (LOGIN_58_TAG.equals(tag)) {
            AccountLoginFragment fragment = new AccountLoginFragment();
            fragment.setArguments(intent.getExtras());
            ft.add(R.id.container, fragment);
        } else {
            AccountLoginFragment2 fragment2 = new AccountLoginFragment2();
            // Unlike the two branches above, the default login page gets the request parameters
            // rather than the raw intent extras.
            fragment2.setArguments(request.getParams());
            ft.add(R.id.container, fragment2);
        }
        ActivityNavigator.overrideTransition(this, R.anim.loginsdk_push_left_in, R.anim.loginsdk_push_left_out);
        ft.commit();

        // Created before the animator; loginCallback receives its success and cancel messages.
        ssoController = new LoginThirdPartyController(this, loginCallback);

        // 创建动画
        slideAnimator = new PageAnimator((ViewGroup) findViewById(R.id.container), this);
        // The animator only asks for swaps; the rotations themselves are started by switchPage.
        slideAnimator.setAnimationListener(new AnimationListener() {
            @Override
            public void onRotateToRegister() {
                replaceFragment(REGISTER_TAG);
            }

            @Override
            public void onRotateToLogin() {
                replaceFragment(LOGIN_TAG);
            }

            @Override
            public void onRotateEnd() {
            }

            @Override
            public void onRotateStart() {
            }
        });

        LogFacade.logInfo(TAG, "onCreate");

    }

    private BaseHandler loginCallback = new BaseHandler() {
        @Override
        public boolean isFinished() {
            if (this == null) {
                return true;
            }
            // Each query notifies the finish listener before reporting whether the activity is
            // finishing.
            notifyFinish();
            return isFinishing();
        }

        @Override
        public void handleMessage2(Message msg) {
            // Messages that arrive after the activity has started finishing are ignored.
            if (!isFinishing()) {
                switch (msg.what) {
                    case LoginThirdPartyController.CODE_SUCCESS: {
                        // 监听登录成功
                        LoginSDKBean bean = LoginFlow.onLoginSuccess(UserAccountFragmentActivity.this, "登录成功", request);
                        successTimer = LoginFlow.dismissUi(UserAccountFragmentActivity.this, bean, request);
                        break;
                    }
                    // A cancel only notifies the finish listener; the activity stays open.
                    case LoginThirdPartyController.CODE_LOGIN_CANCEL: {
                        notifyFinish();
                        break;
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Hides the keyboard from the focused view, then starts a rotation: register turns 0 to -90
     * degrees, while login and login_58 turn 0 to 90. The fragment swap happens later, in the
     * animator's callbacks. Unknown tags do nothing.
     */
    public void switchPage(String pageTag) {
        // 切换页面
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (null != focused) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
        if (REGISTER_TAG.equals(pageTag)) {
            // 切换到注册
            slideAnimator.startRotation(0, 0.0f, -90f);
        } else if (LOGIN_TAG.equals(pageTag)) {
            // 切换到登录
            slideAnimator.startRotation(-1, 0.0f, 90f);
        } else if (LOGIN_58_TAG.equals(pageTag)) {
            slideAnimator.startRotation(-1, 0.0f, 90f);
        }
    }

    /**
     * Replaces the container's fragment and passes it the request parameters. An unknown tag
     * commits an empty transaction.
     */
    private void replaceFragment(String fragmentTag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        if (REGISTER_TAG.equals(fragmentTag)) {
            fragment = new QuickRegisterFragment();
            fragment.setArguments(request.getParams());
            ft.replace(R.id.container, fragment);
        } else if (LOGIN_TAG.equals(fragmentTag)) {
            fragment = new AccountLoginFragment2();
            fragment.setArguments(request.getParams());
            ft.replace(R.id.container, fragment);
        }
        // commitAllowingStateLoss lets a swap triggered by an animation callback go through after
        // the state has been saved, instead of throwing.
        ft.commitAllowingStateLoss();
    }

    /**
     * Every back press first cancels the third-party bind task and dismisses its dialogs. Then it
     * asks the container's fragment, which must implement BackPressHandler because of the cast.
     * Returns false when the container is empty.
     */
    private boolean handleBackPressed() {
        if (null != ssoController) {
            ssoController.cancelBindTask();
            ssoController.dismissDialogs();
            ssoController.unregisterListener(this);
        }
        final Fragment targetFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (null == targetFragment) {
            return false;
        } else {
            return ((BackPressHandler) targetFragment).onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Login is reported as cancelled only when no fragment consumed the back press and the
        // default back handling closes the activity (not when it only pops the back stack).
        if (!handleBackPressed()) {
            super.onBackPressed();
            // Cancellation is reported only when the default handling closes the activity, not
            // when it merely pops the back stack.
            if (isFinishing()) {
                LoginFlow.notifyLoginCancelled("登录取消", request);
            }
        }
    }

    /**
     * Starts QQ authorization and passes along the launcher's name.
     */
    public void loadSourcePage() {
        ssoController.authorizeQq(sourceActivity);
    }

    /**
     * Starts Sina authorization and passes along the launcher's name.
     */
    public void showSourcePage() {
        ssoController.authorizeSina(sourceActivity);
    }

    public void loginWithTicket(String ticket) {
        // weixin登录
        ssoController.loginOrBindWeixin(ticket, "login");
    }

    public LoginThirdPartyController getSsoController() {
        return this.ssoController;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Safe to call when no listener is set.
     */
    private void notifyFinish() {
        if (null != finishListener) {
            finishListener.onFinish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogFacade.logInfo("UserAccountFragmentActivity", "resultcode" + resultCode);

        if (ssoController != null) {
            LogFacade.logInfo("mSSOLoginController--UserAccountFragmentActivity", "resultcode" + resultCode);

            ssoController.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 250:
                case 304:
                // These three request codes are treated the same way: success is recorded,
                // RESULT_OK is set on the launching intent, and the dismissal timer is kept.
                case 306: {
                    LoginSDKBean bean = LoginFlow.onLoginSuccess(this, "登录成功", request);
                    setResult(RESULT_OK, getIntent());
                    successTimer = LoginFlow.dismissUi(this, bean, request);
                    break;
                }
                case 258:

                    String mcode = LoginPrivatePreferencesUtils.getWeixinCode();
                    ToastUtils.showToast(this, "code =******");
                    boolean isRevWinxin = LoginPrivatePreferencesUtils.isRevWeinxin();
                    // The stored Weixin code is used only when the received flag is set. The flag
                    // is then cleared so the same code isn't used for a second login.
                    if (isRevWinxin && mcode != null) {
                        LogFacade.logInfo("uazzp", "LoginNewFragment:Weixin_code received");
                        LoginThirdPartyController mLoginController = getSsoController();
                        if (mLoginController != null) {
                            mLoginController.loginOrBindWeixin(mcode, "login");
                        }
                        LoginPrivatePreferencesUtils.saveIsRevWeixin(false);
                    }
                    break;
            }
        }
    }

    interface BackPressHandler {
        /**
         * 处理BACK事件
         *
         * @return true：表示已消费BACK事件，否则false
         */
        boolean onBackPressed();
    }

    @Override
    public void onLoginFinished() {
        Intent intent = getIntent();
        if (intent != null) {
            boolean fromPublish = intent.getBooleanExtra(FROM_PUBLISH_EXTRA, false);
            boolean isFirsThirdLogin = intent.getBooleanExtra("is_first_third_login", false);
            if (isFirsThirdLogin && !fromPublish) {
                if (LoginNavigator.hasPpu(this)) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    PhoneDynamicLoginFragment phoneDynamicLoginFragment = new PhoneDynamicLoginFragment();
                    Bundle toPhoneDyBind = intent.getExtras();
                    // getExtras may return null, so an empty Bundle is used to carry the bind
                    // flags.
                    if (toPhoneDyBind == null) {
                        toPhoneDyBind = new Bundle();
                    }
                    toPhoneDyBind.putBoolean("to_bind_tel", true);
                    toPhoneDyBind.putString("from_login", TAG);
                    toPhoneDyBind.putString("isbind", "bind");
                    phoneDynamicLoginFragment.setArguments(toPhoneDyBind);
                    ft.setCustomAnimations(R.anim.loginsdk_push_left_in, R.anim.loginsdk_push_left_out, R.anim.loginsdk_push_right_in, R.anim.loginsdk_push_right_out);
                    ft.replace(R.id.container, phoneDynamicLoginFragment);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                    return;
                }
            }
        }
        LoginSDKBean bean = LoginFlow.onLoginSuccess(this, "登录成功", request);
        successTimer = LoginFlow.dismissUi(this, bean, request);
    }

    /**
     * Timer from the most recent dismissUi on the third-party or cookie paths; onDestroy cancels
     * it.
     */
    CountDownTimer successTimer;

    interface FinishListener {
        void onFinish();
    }

    /**
     * The context must be an Activity because of the cast. The result comes back to it with
     * request code 251.
     */
    public static void launchForResult(Context context, String tag) {
        Intent intent = createLoginIntent(context, tag);
        ((Activity) context).startActivityForResult(intent, 251);
        ActivityNavigator.overrideTransition(((Activity) context), R.anim.loginsdk_slide_in_bottom, R.anim.loginsdk_slide_out_top);
    }

    /**
     * Unlike launchForResult, the result is delivered to the given fragment instead of its
     * activity.
     */
    public static void launchForResultFromFragment(Fragment fragment, String tag) {
        FragmentActivity activity = fragment.getActivity();
        Intent intent = createLoginIntent(activity, tag);
        fragment.startActivityForResult(intent, 251);
        ActivityNavigator.overrideTransition(activity, R.anim.loginsdk_slide_in_bottom, R.anim.loginsdk_slide_out_top);
    }

    public static void launchRegisterWithPhone(Context context, String phonenum) {
        Intent intent = createLoginIntent(context, REGISTER_TAG);
        // The register page receives the intent extras on a fresh start, so it can see this phone
        // number.
        intent.putExtra("phonenum", phonenum);
        ((Activity) context).startActivityForResult(intent, 251);
        ActivityNavigator.overrideTransition(((Activity) context), R.anim.loginsdk_slide_in_bottom, R.anim.loginsdk_slide_out_top);
    }

    /**
     * Starts the activity without asking for a result, so the caller gets nothing back.
     */
    public static void launchRegister(Context context) {
        Intent intent = createLoginIntent(context, REGISTER_TAG);
        ((Activity) context).startActivity(intent);
        ActivityNavigator.overrideTransition(((Activity) context), R.anim.loginsdk_slide_in_right, R.anim.loginsdk_slide_out_right);
    }

    /**
     * Stores the launcher's simple class name and the page tag, the two extras onCreate reads.
     */
    public static Intent createLoginIntent(Context context, String tag) {
        Intent intent = new Intent(context, UserAccountFragmentActivity.class);
        intent.putExtra("source_activity", context.getClass().getSimpleName());
        intent.putExtra(TAG_KEY, tag);
        return intent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogFacade.logInfo(TAG, "onDestroy");
        // Cancels any third-party work and both dismissal timers so nothing runs against the
        // destroyed activity.
        if (null != ssoController) {
            ssoController.cancelBindTask();
            ssoController.dismissDialogs();
            ssoController.unregisterListener(this);
        }
        if (loginTimer != null) {
            loginTimer.cancel();
        }
        if (successTimer != null) {
            successTimer.cancel();
        }
    }
}
