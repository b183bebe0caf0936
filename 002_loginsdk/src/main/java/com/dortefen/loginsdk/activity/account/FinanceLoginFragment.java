/*
 * Runs a password login screen inside AccountGroupActivity. It fills the form from stored data and
 * enables the login button only once the inputs are long enough. A click posts a delayed message
 * to messageHandler, which checks the phone and the credentials, registers passportCallback with
 * UserLoginModel and calls loginWithAccount. On success, passportCallback writes the activity
 * result, saves the phone and the AES-encrypted password, and finishes. Code 785 opens a captcha
 * dialog whose image comes from CaptchaLoadTask, and code 786 reloads that image. The static
 * captchaKey, captchaTask, captchaBitmap and captchaDialog are shared by the callback, the dialog
 * and the lifecycle methods, which cancel, recycle and dismiss them.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.dortefen.lego.clientlog.LegoClientLog;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.ActivityNavigator;
import com.dortefen.loginsdk.activity.StringValidator;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.login.client.RemoteViewHolder;
import com.dortefen.loginsdk.model.LoginAuthenticationBean;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.task.AsyncTaskUtils;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.service.BaseHandler;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginDataHelper;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.utils.security.AesCipher;
import com.dortefen.loginsdk.utils.security.Base64Codec;
import com.dortefen.loginsdk.views.base.RequestLoadingView;
import com.dortefen.loginsdk.views.AuthenticationDialog;

import java.io.UnsupportedEncodingException;

/**
 * Implements FragmentBackHandler so the host activity can ask handleBack whether this fragment
 * consumes a back press.
 */
public class FinanceLoginFragment extends Fragment implements View.OnClickListener, AccountGroupActivity.FragmentBackHandler {

    private Animation shakeAnimation;// 摇动效果代码

    private InputMethodManager inputMethodManager;

    private EditText usernameEditText; // 电话号码输入框

    private EditText passwordEditText; // 密码输入框

    private RequestLoadingView loadingView;

    private String username, password; // 用户名密码

    private String sourceActivity;

    private String sourceJumpTo;

    private Button loginButton;

    /**
     * Wraps the RemoteViews passed in the arguments. It is created in onCreateView, receives the
     * "login_pic" image, and is released in onDestroy.
     */
    private com.dortefen.loginsdk.login.client.RemoteViewHolder financeLayoutHelper;

    /**
     * Taken from the "finance_login_bean" argument. When non-null, it is copied into the
     * activity's result intent, both on close (FINANCE_BACK) and on a successful login
     * (FINANCE_LOGIN).
     */
    private Bundle financeLoginBean;

    /**
     * Static, so every instance shares it. It is set from the response that opens the captcha
     * dialog, then sent with each image fetch and with each captcha login retry.
     */
    private static String captchaKey = "";

    /**
     * Created lazily by showCaptchaDialog and reused afterwards. onPause sets it to null if it was
     * showing, so the next call builds a new dialog.
     */
    private AuthenticationDialog captchaDialog;

    /**
     * At most one fetch is kept: every place that starts a new CaptchaLoadTask first cancels the
     * previous one.
     */
    private CaptchaLoadTask captchaTask;

    /**
     * Loaded anew in each task's onPreExecute and stopped in its onPostExecute.
     */
    private Animation refreshAnimation;

    /**
     * The captcha image currently shown. It is recycled before being replaced, and again in
     * onPause, handleBack and onDestroy.
     */
    private Bitmap captchaBitmap;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.loginsdk_account_finlogin_view, container, false);
        // Logs the page view under the "loginmoney" category, as do all the other user actions on
        // this screen.
        LegoClientLog.writeClientLog(getActivity(), "loginmoney", "pageshow", LoginConstants.clientName);
        view.findViewById(R.id.title_left_btn).setVisibility(View.GONE);

        Button btn_back = (Button) view.findViewById(R.id.title_left_txt_btn);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.login_user_title);

        Button btn_register = (Button) view.findViewById(R.id.title_right_btn);
        btn_register.setText(R.string.register_text);
        btn_register.setVisibility(View.VISIBLE);
        btn_register.setOnClickListener(this);

        usernameEditText = (EditText) view.findViewById(R.id.login_username);
        usernameEditText.requestFocus();
        passwordEditText = (EditText) view.findViewById(R.id.login_password);

        // Assumes arguments are set and contain "login_remote_view". onActivityCreated null-checks
        // the arguments, but this line does not.
        RemoteViews view1 = (RemoteViews) getArguments().getParcelable("login_remote_view");

        financeLayoutHelper = new RemoteViewHolder().attachRemoteView(view.findViewById(R.id.dynamic_finance_layout), view1);

        loginButton = (Button) view.findViewById(R.id.login_login_button);
        loginButton.setOnClickListener(this);
        // Starts disabled. updateLoginButtonState below recomputes the state once the username
        // field has been prefilled.
        loginButton.setClickable(false);

        view.findViewById(R.id.username_layout).setOnClickListener(this);
        view.findViewById(R.id.password_layout).setOnClickListener(this);

        view.findViewById(R.id.forget_password).setOnClickListener(this);
        view.findViewById(R.id.dynamic_login).setOnClickListener(this);

        loadingView = (RequestLoadingView) view.findViewById(R.id.request_loading);
        loadingView.setOnButClickListener(null);

        // Prefills the stored finance phone. restoreRememberedLogin at the end may overwrite this
        // value, or clear it when no remembered phone exists.
        String name = LoginPrivatePreferencesUtils.getFinanceUserPhone();
        if (name == null || "".equals(name)) {
            name = "";
        }
        usernameEditText.setText(name);

        // Called directly because the text watchers are attached only below, so the setText above
        // did not trigger them.
        updateLoginButtonState();
        loadFinancePicture();

        usernameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs after the watchers are attached, so its setText calls re-evaluate the login button
        // through updateLoginButtonState.
        restoreRememberedLogin();

        return view;
    }

    /**
     * 根据输入长度设置登录按钮是否可点击及其颜色
     */
    private void updateLoginButtonState() {
        // Uses the raw, untrimmed lengths. For example, "13" with "abcdef" enables the button, but
        // a 5-character password keeps it grey. Trimming and the stricter checks happen later, in
        // messageHandler.
        if (usernameEditText.getText().length() >= 2 && passwordEditText.getText().length() >= 6) {
            loginButton.setTextColor(Color.WHITE);
            loginButton.setClickable(true);
            int color = getResources().getColor(R.color.dynamic_login_verify_color);
            loginButton.setBackgroundColor(color);
        } else {
            int color = getResources().getColor(R.color.unlogin_text_grey);
            loginButton.setTextColor(color);
            loginButton.setClickable(false);
            int bgColor = getResources().getColor(R.color.unlogin_bg_grey);
            loginButton.setBackgroundColor(bgColor);
        }
    }

    private void loadFinancePicture() {
        // Reads the image URL from the "login_pic" argument and hands it to the remote layout for
        // loading.
        String url = getArguments().getString("login_pic");
        financeLayoutHelper.loadImage(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (captchaDialog != null && captchaDialog.isShowing()) {
            // Brings back the captcha dialog's soft keyboard when the fragment resumes with the
            // dialog still showing.
            captchaDialog.showKeyboard();
        }
    }

    private void clearLoginData() {
        // Overwrites the stored credentials with empty username and password strings.
        LoginDataHelper.saveRememberedCredentials(this.getActivity(), "", "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The animation and input manager only exist from this point on, which is why the click
        // handlers check inputMethodManager for null before using it.
        shakeAnimation = AnimationUtils.loadAnimation(this.getActivity(),
                R.anim.loginsdk_shake);
        inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        this.getActivity().getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        usernameEditText.setFocusable(true);
        inputMethodManager.showSoftInput(usernameEditText, 0);
        // Source extras and the finance bean are read here, after onCreateView has already run.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            sourceActivity = bundle.getString("source_activity");
            sourceJumpTo = bundle.getString("source_jump_to");
            financeLoginBean = bundle.getBundle("finance_login_bean");
        }

    }

    @Override
    public void onClick(View view) {

        // This check is separate from the else-if chain below, but ids are distinct, so at most
        // one branch runs per click.
        if (view.getId() == R.id.title_right_btn) {
            LegoClientLog.writeClientLog(this.getActivity(), "loginmoney", "register", LoginConstants.clientName);
            ((AccountGroupActivity) this.getActivity()).switchPage("register");
        }
        if (view.getId() == R.id.login_login_button) {
            LegoClientLog.writeClientLog(this.getActivity(), "loginmoney", "enter", LoginConstants.clientName);
            // 关闭输入法
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // The login is deferred by LOGIN_DELAY_MILLIS (300 ms) through messageHandler, which
            // drops the message if the activity has gone or is finishing by then.
            messageHandler.sendEmptyMessageDelayed(MSG_LOGIN, LOGIN_DELAY_MILLIS);
        } else if (view.getId() == R.id.username_layout) {
            usernameEditText.requestFocus();
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(usernameEditText, 0);
            }
        } else if (view.getId() == R.id.password_layout) {
            passwordEditText.requestFocus();
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(passwordEditText, 0);
            }
        } else if (view.getId() == R.id.title_left_txt_btn) {
            LegoClientLog.writeClientLog(this.getActivity(), "loginmoney", "close", LoginConstants.clientName);
            // With a bean present, the activity finishes with RESULT_OK and FINANCE_STATUS
            // "FINANCE_BACK". Without a bean, the result is left as it was.
            if (financeLoginBean != null) {
                getActivity().getIntent().putExtra("FINANCE_BEAN", financeLoginBean);
                getActivity().getIntent().putExtra("FINANCE_STATUS", "FINANCE_BACK");
                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            }
            getActivity().finish();
            ActivityNavigator.applyDialogCloseAnimation(getActivity());
        } else if (view.getId() == R.id.forget_password) {
            LegoClientLog.writeClientLog(this.getActivity(), "loginmoney", "forget", LoginConstants.clientName);
            openPasswordRetrieval();
        } else if (view.getId() == R.id.dynamic_login) {
            // 转入手机动态登陆页面
            LegoClientLog.writeClientLog(this.getActivity(), "loginmoney", "mobile", LoginConstants.clientName);
            // Replaces this fragment with the dynamic login fragment using the same arguments.
            // Adding it to the back stack lets back return here, with the reverse slide
            // animations.
            FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
            FinanceDynamicLoginFragment af = new FinanceDynamicLoginFragment();
            af.setArguments(this.getArguments());
            transaction.setCustomAnimations(
                    R.anim.loginsdk_push_left_in,
                    R.anim.loginsdk_push_left_out,
                    R.anim.loginsdk_push_right_in,
                    R.anim.loginsdk_push_right_out);
            transaction.replace(R.id.container, af);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    private void openPasswordRetrieval() {
        // Starts password retrieval, passing 304 as the request code.
        PhoneRetrievePasswordActivity.start(this.getActivity(), 304);
    }

    /**
     * The only message type that messageHandler acts on.
     */
    private static final int MSG_LOGIN = 111;

    private static final long LOGIN_DELAY_MILLIS = 300;

    /**
     * isFinished reports true when the fragment is detached or its activity is finishing.
     * handleMessage2 repeats that check before touching any views.
     */
    private BaseHandler messageHandler = new BaseHandler() {

        @Override
        public boolean isFinished() {
            if (FinanceLoginFragment.this.getActivity() == null)
                return true;

            return FinanceLoginFragment.this.getActivity().isFinishing();
        };

        @Override
        public void handleMessage2(final Message msg) {
            if (FinanceLoginFragment.this.getActivity() == null || FinanceLoginFragment.this.getActivity().isFinishing())
                return;

            switch (msg.what) {

                case MSG_LOGIN: // 发送登陆验证信息

                    // The trimmed values are kept in fields because the captcha retry in
                    // onPositive and saveRememberedLogin both reuse them.
                    username = usernameEditText.getText().toString().trim();
                    password = passwordEditText.getText().toString().trim();
                    // The phone check runs first, so a username that is not a phone number never
                    // reaches validateCredentials. Each check shakes the field and shows a toast
                    // on failure.
                    if (!validatePhone(username)) {
                        break;
                    }
                    // 信息校验
                    if (validateCredentials(username, password)) {
                        // The listener is registered before loginWithAccount, so the response has
                        // a receiver. The empty last two arguments mean no captcha code and no
                        // captcha key on the first attempt.
                        UserLoginModel.getInstance(FinanceLoginFragment.this.getActivity()).addListener(
                                passportCallback);
                        UserLoginModel.getInstance(FinanceLoginFragment.this.getActivity()).loginWithAccount(
                                username, password, "", "");
                        loadingView
                                .stateToLoading(getString(R.string.login_wait_alert));
                    }
                    break;
            }
        }
    };

    /**
     * Called only from the success callback. An empty password, or an encryption failure, leaves
     * rememberedPassword null, and the phone is still saved.
     */
    private void saveRememberedLogin() {
        String rememberedUsername = username;
        String rememberedPassword = null;
        if (rememberedUsername != null && password != null) {
            String passwordPlain = password;
            if (passwordPlain != null && !"".equals(passwordPlain)) {
                try {
                    AesCipher cipher = new AesCipher();
                    // The decoded Base64 constant is the first argument to encrypt.
                    // restoreRememberedLogin passes the same constant to decrypt, so the two must
                    // stay identical for stored passwords to be readable.
                    rememberedPassword = cipher.encrypt(
                            new String(Base64Codec.decode("Mm1oc2ktMXNzM0A9c21AI3NqPTQ4KnNqdzAyamg=".toCharArray())),
                            passwordPlain);
                } catch (Exception e) {
                    // 加密失败时密码按空值保存
                }
            }
            // The phone is stored separately from the credentials, and restoreRememberedLogin
            // reads it back from there.
            LoginPrivatePreferencesUtils.saveRememberUserPhone(rememberedUsername);
            LoginDataHelper.saveRememberedCredentials(this.getActivity(), rememberedUsername, rememberedPassword);
        }
    }

    private void restoreRememberedLogin() {
        // Sets the remember-password flag to true on every view creation.
        LoginPrivatePreferencesUtils.saveIsRememberPassword(true);
        rememberedUsername = LoginPrivatePreferencesUtils.getRememberUserPhone();
        // With no remembered phone, both fields are cleared and nothing else is restored.
        if (TextUtils.isEmpty(rememberedUsername)) {
            usernameEditText.setText("");
            passwordEditText.setText("");
            return;
        }

        savedPassword = LoginDataHelper.getRememberedPassword(this.getActivity());
        if (savedPassword != null && !"".equals(savedPassword)) {
            try {
                AesCipher cipher = new AesCipher();
                // Decrypts the stored value with the same constant used in saveRememberedLogin. On
                // an exception, only a log entry is written.
                savedPassword = cipher.decrypt(
                        new String(Base64Codec.decode("Mm1oc2ktMXNzM0A9c21AI3NqPTQ4KnNqdzAyamg=".toCharArray())),
                        savedPassword);

            } catch (Exception e) {
                LogFacade.logInfo4("LOGIN_SDK", "理财登录密码解析失败" + e.getMessage());
            }
        }
        if (!TextUtils.isEmpty(rememberedUsername)) {
            usernameEditText.setText(rememberedUsername);
        }
        if (!TextUtils.isEmpty(savedPassword)) {
            passwordEditText.setText(savedPassword);
        }

    }

    /**
     * Set only by restoreRememberedLogin.
     */
    private String rememberedUsername;

    /**
     * Set only by restoreRememberedLogin. It holds the stored value, which the decrypt step
     * replaces when decryption succeeds.
     */
    private String savedPassword;

    /**
     * One shared instance, so addListener and removeListener in every path refer to the same
     * registration.
     */
    UserLoginModel.LoginListener passportCallback = new UserLoginModel.LoginListener() {

        @Override
        public void doRequestSuccess(PassportCommonBean bean) {
            // The loading view is reset before the null-activity check, so the spinner stops even
            // when the fragment has been detached.
            loadingView.stateToNormal();
            if (getActivity() == null)
                return;
            LegoClientLog.writeClientLog(FinanceLoginFragment.this.getActivity(), "loginmoney", "entersuc", LoginConstants.clientName);
            UserLoginModel.getInstance(getActivity()).removeListener(
                    passportCallback);
            // With a finance bean, the result carries the bean, FINANCE_STATUS "FINANCE_LOGIN" and
            // FINANCE_LOGIN_STATUS 0.
            if (financeLoginBean != null) {
                getActivity().getIntent().putExtra("FINANCE_BEAN", financeLoginBean);
                getActivity().getIntent().putExtra("FINANCE_STATUS", "FINANCE_LOGIN");
                getActivity().getIntent().putExtra("FINANCE_LOGIN_STATUS", 0);
                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            } else {
                getActivity().setResult(Activity.RESULT_OK);
            }
            UserLoginModel.getInstance(getActivity()).removeListener(
                    passportCallback);
            if (captchaDialog != null && captchaDialog.isShowing()) {
                captchaDialog.dismiss();
            }

            // Credentials are saved only after a successful login.
            saveRememberedLogin();
            // This call always returns the activity's own intent. In the no-bean branch it
            // therefore replaces the plain RESULT_OK set above.
            getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            getActivity().finish();
        }

        @Override
        public void doRequestWrong(PassportCommonBean bean) {
            loadingView.stateToNormal();
            if (getActivity() == null)
                return;
            UserLoginModel.getInstance(getActivity()).removeListener(
                    passportCallback);
            // A null response gets a generic check-failed toast, and the captcha dialog is left as
            // it is.
            if (bean == null) {
                ToastUtils.showToast(FinanceLoginFragment.this.getActivity(),
                        getString(R.string.login_check_fail));
                return;
            }

            UserLoginModel.getInstance(getActivity()).removeListener(
                    passportCallback);
            int code = bean.getCode();
            // 785 stores the key from the response and opens the captcha dialog. 786 keeps the
            // same key, fetches a fresh image and shows an error tip. Any other code closes the
            // dialog and shows the server message.
            if (code == 785) {
                captchaKey = bean.getVcodekey();
                showCaptchaDialog();
            } else if (code == 786) {
                //已经打开验证码的对话框的情况下，提示验证码错误
                AsyncTaskUtils.cancelTask(captchaTask);
                captchaTask = new CaptchaLoadTask();
                captchaTask.execute(LoginConstants.clientName, captchaKey);
                if (captchaDialog != null) {
                    captchaDialog.setVerifyTip(true, "验证码填写错误");
                }
                LegoClientLog.writeClientLog(FinanceLoginFragment.this.getActivity(), "picturecode", "error", LoginConstants.clientName);
            } else {
                if (captchaDialog != null && captchaDialog.isShowing()) {
                    captchaDialog.dismiss();
                }
                ToastUtils.showToast(FinanceLoginFragment.this.getActivity(),
                        bean.getMsg());
            }

        }

        @Override
        public void doRequestWithException(Exception e) {
            loadingView.stateToNormal();
            if (getActivity() == null)
                return;
            UserLoginModel.getInstance(getActivity()).removeListener(
                    passportCallback);
            if (captchaDialog != null && captchaDialog.isShowing()) {
                captchaDialog.dismiss();
            }
            // A toast is shown only when an exception object is supplied.
            if (e != null) {
                ToastUtils.showToast(FinanceLoginFragment.this.getActivity(),
                        R.string.network_login_unuseable);
            }
        }
    };

    /**
     * Creates the dialog once and starts a fresh image fetch, cancelling any running one. The
     * input is cleared and the dialog shown only when it is not already showing, so repeated calls
     * refresh the image without wiping typed text.
     */
    private void showCaptchaDialog() {
        if (captchaDialog == null) {
            captchaDialog = new AuthenticationDialog(getActivity());
        }
        AsyncTaskUtils.cancelTask(captchaTask);
        captchaTask = new CaptchaLoadTask();
        captchaTask.execute(LoginConstants.clientName, captchaKey);
        captchaDialog.setListener(new AuthenticationDialog.ActionListener() {

            // Cancelling stops the image fetch and unregisters the login callback before
            // dismissing the dialog.
            @Override
            public void onNegative(Object dialog) {
                AsyncTaskUtils.cancelTask(captchaTask);
                UserLoginModel.getInstance(getActivity())
                        .removeListener(passportCallback);
                if (captchaDialog != null && captchaDialog.isShowing()) {
                    captchaDialog.dismiss();
                }
                LegoClientLog.writeClientLog(FinanceLoginFragment.this.getActivity(), "picturecode", "cancel", LoginConstants.clientName);
            }

            @Override
            public void onPositive(Object dialog) {
                LegoClientLog.writeClientLog(FinanceLoginFragment.this.getActivity(), "picturecode", "enter", LoginConstants.clientName);
                UserLoginModel.getInstance(getActivity())
                        .removeListener(passportCallback);
                String phone = captchaDialog.getPhone();
                if (TextUtils.isEmpty(phone)) {
                    if (captchaDialog != null) {
                        captchaDialog.setVerifyTip(true, "请输入图片验证码");
                    }
                }
                UserLoginModel.getInstance(getActivity()).addListener(
                        passportCallback);
                UserLoginModel.getInstance(getActivity()).loginWithAccount(
                        username, password, phone, captchaKey);
            }

            @Override
            public void onAffirm(Object dialog) {
                AsyncTaskUtils.cancelTask(captchaTask);
                captchaTask = new CaptchaLoadTask();
                captchaTask.execute(LoginConstants.clientName, captchaKey);
            }

            @Override
            public void onUnableClick(Object dialog) {
                AsyncTaskUtils.cancelTask(captchaTask);
                captchaTask = new CaptchaLoadTask();
                captchaTask.execute(LoginConstants.clientName, captchaKey);

            }
        });
        captchaDialog.setDialogTitle(R.string.login_phone_verify_title);
        LegoClientLog.writeClientLog(FinanceLoginFragment.this.getActivity(), "picturecode", "pageshow", LoginConstants.clientName);
        if (!captchaDialog.isShowing()) {
            captchaDialog.clearPhone();
            captchaDialog.show();
        }
    }

    /**
     * Fetches the captcha image off the main thread. params[0] is the client name and params[1]
     * the captcha key. An exception is saved in loginException and checked on the main thread.
     */
    private class CaptchaLoadTask extends
            ConcurrentAsyncTask<String, Void, LoginAuthenticationBean> {

        private AccountGroupActivity loginActivity;

        private Exception loginException;

        @Override
        protected void onPreExecute() {
            // Starts the dialog's refresh animation while the image loads.
            refreshAnimation = AnimationUtils.loadAnimation(
                    FinanceLoginFragment.this.getActivity(), R.anim.loginsdk_area_refresh_rotate);
            if (captchaDialog != null) {
                captchaDialog.setRefreshAnimation(refreshAnimation, true);
            }
        }

        @Override
        protected LoginAuthenticationBean doInBackground(String... params) {
            String source = params[0];
            String captchaKey = params[1];
            LoginAuthenticationBean captchaBean = null;
            try {
                captchaBean = PassportApi.getImageAuthentication(
                        source, captchaKey);
            } catch (Exception e) {
                loginException = e;
            }
            return captchaBean;
        }

        @Override
        protected void onPostExecute(LoginAuthenticationBean result) {
            // The refresh animation is stopped before any early return, so it never keeps spinning
            // after the task ends.
            captchaDialog.setRefreshAnimation(refreshAnimation, false);
            if (loginException != null || FinanceLoginFragment.this.getActivity() == null) {
                return;
            }
            // loginActivity is assigned only when the host is an AccountGroupActivity.
            if (FinanceLoginFragment.this.getActivity() instanceof AccountGroupActivity) {
                loginActivity = (AccountGroupActivity) FinanceLoginFragment.this.getActivity();
            }
            if (loginActivity.isDestroyed()) {
                return;
            }
            if (result != null) {
                // The previous bitmap is recycled before being replaced, freeing its pixel memory.
                if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
                    captchaBitmap.recycle();
                }
                captchaBitmap = result.getBitmap();
                if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
                    captchaDialog.setAffirmImage(
                            captchaBitmap);
                    // A usable image hides the unavailable view. A null result shows that view
                    // again, together with a network toast.
                    captchaDialog.setUnableVisible(false);
                }
            } else {
                captchaDialog.setUnableVisible(true);
                ToastUtils
                        .showToast(
                                FinanceLoginFragment.this.getActivity(),
                                R.string.network_login_unuseable);
            }
        }

    }

    /**
     * 校验用户名与密码的正确性
     */
    private boolean validateCredentials(String username, String password) {
        String message = null;
        try {
            if (TextUtils.isEmpty(username)) {
                message = getString(R.string.login_check_format_5);
            } else if (username.getBytes("GBK").length > 50) {
                message = getString(R.string.login_check_1);
            } else if (username.getBytes("GBK").length < 2) {
                message = getString(R.string.login_check_2);
            } else if (StringValidator.containsSpecialChars(username)) {
                message = getString(R.string.login_check_3);
            }
            if (message != null) {
                usernameEditText.requestFocus();
                usernameEditText.startAnimation(shakeAnimation);
                Toast.makeText(this.getActivity() , message , Toast.LENGTH_SHORT).show();
                return false;
            }

            if (TextUtils.isEmpty(password)) {
                message = getString(R.string.reg_check_format_6);
            } else if (!password.matches("^(.){6,16}$")) {
                message = getString(R.string.login_check_4);
            }
            if (message != null) {
                passwordEditText.requestFocus();
                passwordEditText.startAnimation(shakeAnimation);
                Toast.makeText(this.getActivity() , message , Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;

        } catch (UnsupportedEncodingException e) {
        }
        return false;
    }

    @Override
    public boolean handleBack() {
        LogFacade.logInfo("tester", "login back");
        RequestLoadingView.State state = loadingView.getState();
        if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
            captchaBitmap.recycle();
        }

        if (captchaTask != null) {
            AsyncTaskUtils.cancelTask(captchaTask);
        }

        if (captchaDialog != null && captchaDialog.isShowing()) {
            captchaDialog.dismiss();
        }
        UserLoginModel.getInstance(getActivity()).removeListener(
                passportCallback);
        if (state == RequestLoadingView.State.Loading) {
            loadingView.stateToNormal();
            return true;
        } else if (state == RequestLoadingView.State.Error) {
            loadingView.stateToNormal();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
            captchaBitmap.recycle();
        }

        if (captchaTask != null) {
            AsyncTaskUtils.cancelTask(captchaTask);
        }

        if (captchaDialog != null && captchaDialog.isShowing()) {
            captchaDialog.dismiss();
            captchaDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
            captchaBitmap.recycle();
        }

        if (captchaTask != null) {
            AsyncTaskUtils.cancelTask(captchaTask);
        }

        if (captchaDialog != null && captchaDialog.isShowing()) {
            captchaDialog.dismiss();
        }
        UserLoginModel.getInstance(getActivity()).removeListener(
                passportCallback);
        releaseFinanceLayout();
    }

    private void releaseFinanceLayout() {
        financeLayoutHelper.release();
    }

    /**
     * Checks a non-empty value that StringValidator.isPhoneNumber accepts. On failure it focuses
     * and shakes the username field and shows the message as a toast.
     */
    private boolean validatePhone(String mobile) {
        String message = null;
        if (TextUtils.isEmpty(mobile)) {
            message = "请输入手机号";
        } else if (!StringValidator.isPhoneNumber(mobile)) {
            message = "请输入正确的手机号";
        }
        if (message != null) {
            usernameEditText.requestFocus();
            usernameEditText.startAnimation(shakeAnimation);
            Toast.makeText(this.getActivity() , message , Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
