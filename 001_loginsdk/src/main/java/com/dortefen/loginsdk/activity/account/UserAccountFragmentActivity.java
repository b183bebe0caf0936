/*
 * Hosts the login SDK's account screens in one container and turns their outcomes into
 * LoginDispatcher notifications before finishing. onCreate reads the Request from the launch
 * intent, prepares AccountManager, adds a register, Login58 or default login fragment chosen by
 * the "tag" extra on first creation only, and sets up the SsoLoginController and the flip
 * animation whose start callbacks swap the register and login fragments. Outcomes arrive through
 * onResult from fragments, the controller's message handler, onActivityResult and onLoginComplete.
 * A single DismissListener set through setCallback is told before most of these outcomes are
 * handled. The static launch methods build the intent with the caller's class name and the tag.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.FragmentHostActivity;
import com.dortefen.loginsdk.activity.ActivityNavigator;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.internal.ResultCallback;
import com.dortefen.loginsdk.internal.LoginDispatcher;
import com.dortefen.loginsdk.login.animation.FlipAnimationHelper;
import com.dortefen.loginsdk.login.animation.FlipCallback;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.model.AccountManager;
import com.dortefen.loginsdk.service.ActivityHandler;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;

public class UserAccountFragmentActivity extends FragmentHostActivity implements LoginCallbacks.LoginCompleteListener,
        ResultCallback {

    public static final String TAG = UserAccountFragmentActivity.class.getSimpleName();

    /**
     * Created in onCreate and released on back press and in onDestroy; the start methods and
     * onActivityResult delegate to it.
     */
    private SsoLoginController ssoLoginController;

    /**
     * Flips the container; its callback swaps fragments at the start of each flip.
     */
    private FlipAnimationHelper animationHelper;

    /**
     * Intent extra written by createIntent and read in onCreate to choose the first fragment.
     */
    public static final String TAG_KEY = "tag";

    public static final String LOGIN_TAG = "login";

    public static final String REGISTER_TAG = "register";

    public static final String LOGIN_58_TAG = "login_58";

    /**
     * Boolean extra; when true, onLoginComplete skips the phone-binding step and reports success
     * directly.
     */
    public static final String FROM_PUBLISH = "from_publish";

    /**
     * Simple class name of the launching context, stored by createIntent as "source_activity" and
     * passed to the controller's login calls.
     */
    private String sourceActivity;

    private DismissListener callback;

    /**
     * Read from the launch intent in onCreate and passed to every LoginDispatcher call; its params
     * become the arguments of login and register fragments built from it.
     */
    Request request;

    interface DismissListener {
        public void notifyDismiss();
    }

    /**
     * dispatchBackPressed casts the container's current fragment to this type, so every fragment
     * placed in R.id.container is expected to implement it.
     */
    interface BackPressHandler {
        public boolean consumeBackPress();
    }

    /**
     * Example: a fragment reporting (0, msg) triggers onLoginSuccess and finish, 1 triggers
     * notifyLoginError, 2 notifyLoginCancelled; any other code only notifies the DismissListener
     * and leaves the activity open.
     */
    @Override
    public void onResult(int resultCode, String msg) {
        notifyDismiss();
        switch (resultCode) {
            case 0:
                LoginDispatcher.onLoginSuccess(this, msg, request);
                finish();
                break;
            case 1:
                LoginDispatcher.notifyLoginError(msg, request);
                finish();
                break;
            case 2:
                LoginDispatcher.notifyLoginCancelled(msg, request);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginsdk_account_fragment_group);
        // Read before the fragment choice, since the default branch and replaceFragment use its
        // params.
        request = LoginDispatcher.getRequest(getIntent());

        AccountManager accountManager = AccountManager.getInstance(UserAccountFragmentActivity.this);
        accountManager.prepare();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        sourceActivity = getIntent().getStringExtra("source_activity");
        String tag = getIntent().getStringExtra(TAG_KEY);

        if (savedInstanceState != null) {
            // On recreation the restored fragment is kept.
        } else if (REGISTER_TAG.equals(tag)) {
            // The register and Login58 branches pass the raw intent extras as arguments, while the
            // default login branch passes request.getParams().
            RegisterFragment fragment = new RegisterFragment();
            fragment.setArguments(getIntent().getExtras());
            transaction.add(R.id.container, fragment);
        } else if (LOGIN_58_TAG.equals(tag)) {
            Login58Fragment fragment = new Login58Fragment();
            fragment.setArguments(getIntent().getExtras());
            transaction.add(R.id.container, fragment);
        } else {
            LoginFragment fragment = new LoginFragment();
            fragment.setArguments(request.getParams());
            transaction.add(R.id.container, fragment);
        }
        ActivityNavigator.overrideTransition(this, R.anim.loginsdk_push_left_in, R.anim.loginsdk_push_left_out);
        transaction.commit();
        // controllerCallback receives the controller's outcome messages.
        ssoLoginController = new SsoLoginController(this, controllerCallback);
        animationHelper = new FlipAnimationHelper((ViewGroup) findViewById(R.id.container), this);
        animationHelper.setCallback(new FlipCallback() {
            @Override
            public void onForwardStart() {
                // Swaps the fragment when the flip starts; a backward flip always restores
                // LoginFragment, including after switchPage with LOGIN_58_TAG.
                replaceFragment(REGISTER_TAG);
            }

            @Override
            public void onForwardEnd() {

            }

            @Override
            public void onBackwardStart() {
                replaceFragment(LOGIN_TAG);
            }

            @Override
            public void onBackwardEnd() {

            }
        });

        LoginLogger.log(TAG, "onCreate");
    }

    /**
     * SUCCESS_CODE reports success with the request and finishes; CANCEL_CODE only notifies the
     * DismissListener and stays on screen; other message codes and any message arriving while
     * finishing are ignored.
     */
    private ActivityHandler controllerCallback = new ActivityHandler() {

        @Override
        public void onHandleMessage(Message message) {
            if (this == null || isFinishing()) {
                return;
            }
            switch (message.what) {
                case SsoLoginController.SUCCESS_CODE:
                    LoginDispatcher.onLoginSuccess(UserAccountFragmentActivity.this, "\u767b\u5f55\u6210\u529f", request);
                    finish();
                    break;
                case SsoLoginController.CANCEL_CODE:
                    notifyDismiss();
                    break;
            }
        }

        // Notifies the DismissListener on every call, as a side effect, before returning
        // isFinishing().
        @Override
        public boolean isFinished() {
            if (this == null) {
                return true;
            }
            notifyDismiss();
            return isFinishing();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Keeps the keyboard hidden each time the screen resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Hides the keyboard from the focused view first, then starts a flip; LOGIN_TAG and
     * LOGIN_58_TAG use the same animation arguments, and an unknown tag does nothing.
     */
    public void switchPage(String tag) {
        // hide the soft input first
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (REGISTER_TAG.equals(tag)) {
            animationHelper.animateContainer(0, 0, -90);
        } else if (LOGIN_TAG.equals(tag)) {
            animationHelper.animateContainer(-1, 0, 90);
        } else if (LOGIN_58_TAG.equals(tag)) {
            animationHelper.animateContainer(-1, 0, 90);
        }

    }

    /**
     * commitAllowingStateLoss lets the swap go through even if the activity state has already been
     * saved; an unknown tag commits an empty transaction.
     */
    private void replaceFragment(String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (REGISTER_TAG.equals(tag)) {
            RegisterFragment fragment = new RegisterFragment();
            fragment.setArguments(request.getParams());
            transaction.replace(R.id.container, fragment);
        } else if (LOGIN_TAG.equals(tag)) {
            LoginFragment fragment = new LoginFragment();
            fragment.setArguments(request.getParams());
            transaction.replace(R.id.container, fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Tears down the controller's bind task, dialogs and resources before asking the container
     * fragment; with no fragment, back handling falls to the default path.
     */
    private boolean dispatchBackPressed() {
        if (ssoLoginController != null) {
            ssoLoginController.cancelBindTask();
            ssoLoginController.dismissDialogs();
            ssoLoginController.release(this);
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            return false;
        }
        return ((BackPressHandler) fragment).consumeBackPress();
    }

    @Override
    public void onBackPressed() {

        // The back stack count is read before super.onBackPressed pops an entry; if there was one,
        // such as the binding fragment from onLoginComplete, back only returns to the previous
        // fragment, otherwise the activity closes and a cancel is reported.
        if (!dispatchBackPressed()) {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            super.onBackPressed();
            if (backStackCount > 0) {
                return;
            }
            LoginDispatcher.notifyLoginCancelled("\u767b\u5f55\u53d6\u6d88", request);
        }
    }

    /**
     * The three start methods delegate to ssoLoginController, which is set in onCreate, so they
     * can only be used after it.
     */
    public void startAuthLogin() {
        ssoLoginController.loginWithQq(sourceActivity);
    }

    public void startOneKeyLogin() {
        ssoLoginController.loginWithSina(sourceActivity);
    }

    public void startLoginWithCode(String code) {
        ssoLoginController.loginWithWeixin(code, "login");
    }

    public SsoLoginController getSsoController() {
        return ssoLoginController;
    }

    public void setCallback(DismissListener callback) {
        this.callback = callback;
    }

    private void notifyDismiss() {
        if (callback != null) {
            callback.notifyDismiss();
        }
    }

    /**
     * The controller sees every result first, whatever the result code; after that only RESULT_OK
     * results are handled here, and request codes other than those listed are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        LoginLogger.log("UserAccountFragmentActivity", "resultcode" + resultCode);
        if (ssoLoginController != null) {
            LoginLogger.log("mSSOLoginController--UserAccountFragmentActivity", "resultcode" + resultCode);
            ssoLoginController.onActivityResult(requestCode, resultCode, intent);
        }

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                // Logs in with the stored code only when the received flag is set and the code is
                // non-null; the flag is then cleared so a later result without a fresh code does
                // not repeat the login.
                case 258:
                    String code = LoginPrivatePreferencesUtils.getWeixinCode();
                    ToastUtils.showToast(this, "code =******");
                    if (LoginPrivatePreferencesUtils.isRevWeinxin()) {
                        if (code != null) {
                            LoginLogger.log("uazzp", "LoginNewFragment:Weixin_code=******");
                            SsoLoginController sSOLoginController = getSsoController();
                            if (sSOLoginController != null) {
                                sSOLoginController.loginWithWeixin(code, "login");
                            }
                            LoginPrivatePreferencesUtils.saveIsRevWeixin(false);
                        }
                    }
                    break;
                // These request codes report success, return RESULT_OK with the launch intent to
                // the caller and finish.
                case 250:
                case 304:
                case 306:
                    LoginDispatcher.onLoginSuccess(this, "\u767b\u5f55\u6210\u529f", request);
                    setResult(RESULT_OK, getIntent());
                    finish();
                    break;
            }

        }

    }

    /**
     * Example: with is_first_third_login true, from_publish false and LoginNavigator.hasPpu true,
     * a PhoneDynamicLoginFragment replaces the container and is pushed onto the back stack, so
     * back returns to the previous fragment without a cancel; any other combination, or a null
     * intent, reports success and finishes with RESULT_OK.
     */
    @Override
    public void onLoginComplete() {

        Intent intent = getIntent();

        if (intent != null) {
            boolean fromPublish = intent.getBooleanExtra(FROM_PUBLISH, false);
            boolean isFirstThirdLogin = intent.getBooleanExtra("is_first_third_login", false);
            if (isFirstThirdLogin && !fromPublish && LoginNavigator.hasPpu(this)) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                PhoneDynamicLoginFragment dynamicLoginFragment = new PhoneDynamicLoginFragment();
                Bundle bundle = intent.getExtras();
                // Reuses the launch extras so the binding fragment sees them, or an empty Bundle
                // when there were none, then adds the binding flags.
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putBoolean("to_bind_tel", true);
                bundle.putString("from_login", TAG);
                bundle.putString("isbind", "bind");
                dynamicLoginFragment.setArguments(bundle);
                transaction.setCustomAnimations(R.anim.loginsdk_push_left_in, R.anim.loginsdk_push_left_out, R.anim.loginsdk_push_right_in, R.anim.loginsdk_push_right_out);
                transaction.replace(R.id.container, dynamicLoginFragment);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            } else {
                LoginDispatcher.onLoginSuccess(this, "\u767b\u5f55\u6210\u529f", request);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        } else {
            LoginDispatcher.onLoginSuccess(this, "\u767b\u5f55\u6210\u529f", request);
            setResult(RESULT_OK, getIntent());
            finish();
        }

    }

    /**
     * The context must be an Activity because of the cast; the result comes back under request
     * code 251.
     */
    public static void launchForResult(Context context, String loginTag) {
        Intent intent = createIntent(context, loginTag);
        ((Activity) context).startActivityForResult(intent, 251);
        ActivityNavigator.overrideTransition((Activity) context, R.anim.loginsdk_slide_in_bottom, R.anim.loginsdk_slide_out_top);
    }

    /**
     * Starting from the fragment routes the result to that fragment rather than to its activity.
     */
    public static void launchFromFragment(Fragment fragment, String loginTag) {
        FragmentActivity activity = fragment.getActivity();
        fragment.startActivityForResult(createIntent(activity, loginTag), 251);
        ActivityNavigator.overrideTransition(activity, R.anim.loginsdk_slide_in_bottom, R.anim.loginsdk_slide_out_top);
    }

    public static void launchRegisterWithPhone(Context context, String phone) {
        Intent intent = createIntent(context, REGISTER_TAG);
        // RegisterFragment receives this "phonenum" extra because the register branch in onCreate
        // passes the intent extras as its arguments.
        intent.putExtra("phonenum", phone);
        ((Activity) context).startActivityForResult(intent, 251);
        ActivityNavigator.overrideTransition((Activity) context, R.anim.loginsdk_slide_in_bottom, R.anim.loginsdk_slide_out_top);
    }

    public static void launchRegister(Context context) {
        Intent intent = createIntent(context, REGISTER_TAG);
        ((Activity) context).startActivity(intent);
        ActivityNavigator.overrideTransition((Activity) context, R.anim.loginsdk_slide_in_right, R.anim.loginsdk_slide_out_right);
    }

    public static Intent createIntent(Context context, String tag) {
        Intent intent = new Intent(context, UserAccountFragmentActivity.class);
        intent.putExtra("source_activity", context.getClass().getSimpleName());
        intent.putExtra(TAG_KEY, tag);
        return intent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginLogger.log(TAG, "onDestroy");
        // Releases the controller the same way as a back press.
        if (ssoLoginController != null) {
            ssoLoginController.cancelBindTask();
            ssoLoginController.dismissDialogs();
            ssoLoginController.release(this);
        }
    }
}
