/*
 * Lets a user set a new password after an account warning and then logs them in with it.
 * newInstance packs mobile, user id, warn key, mobile code and user name into the arguments;
 * onCreateView reads them back and turns any missing value into an empty string. The login button
 * becomes tappable once both fields hold at least six characters. A tap validates the passwords
 * and, only when a warn key is present, runs LoginTask, which calls PassportApi.removeWarn off the
 * main thread. On success the task saves uid and PPU cookies, stores the account once and finishes
 * the activity. Back presses and onDestroy cancel a running task.
 */
package com.dortefen.loginsdk.activity.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.ActivityNavigator;
import com.dortefen.loginsdk.activity.StringValidator;
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.model.AccountManager;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.model.task.TaskCanceller;
import com.dortefen.loginsdk.utils.CookieUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码Fragment
 */
public class ResetPasswordFragment extends Fragment implements View.OnClickListener, UserAccountFragmentActivity.BackPressHandler {

    /** 修改密码 */
    private EditText resetPasswordEdit;
    /** 修改密码确认 */
    private EditText confirmPasswordEdit;
    private Button loginButton;
    private InputMethodManager inputMethodManager;
    private RequestLoadingView loadingView;
    private String mobile; // 手机号
    private String mobileCode;
    private String token;
    private String userId;
    private String warnKey; // 警告码
    private String password; // 密码
    private String confirmPassword; // 密码确认
    private String userName;
    /**
     * Set on each valid login tap; cancelLoginTask clears it after cancelling.
     */
    private LoginTask loginTask;
    /**
     * Stays true until LoginTask saves the account. While it is true, onDestroy reports a
     * null-exception result to AccountManager; once the account is saved, that report is skipped.
     */
    private boolean shouldSaveSession = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * The keys written here must match those read in onCreateView. "token" is not written, so
     * token falls back to an empty string.
     */
    public static ResetPasswordFragment newInstance(String mobile, String userId, String warnKey, String mobileCode, String username) {
        ResetPasswordFragment f = new ResetPasswordFragment();

        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putString("userid", userId);
        args.putString("warnkey", warnKey);
        args.putString("mobilecode", mobileCode);
        args.putString("username", username);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loginsdk_account_login_resetpwd_safeguard, container, false);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        resetPasswordEdit = (EditText) view.findViewById(R.id.reset_resetpwd_password);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.resure_resetpwd_password);
        loginButton = (Button) view.findViewById(R.id.resetpwd_login_button);
        loginButton.setOnClickListener(this);
        // Starts unclickable; updateLoginButton below recomputes the state from the empty fields
        // and leaves it off.
        loginButton.setClickable(false);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);
        Button backBtn = (Button) view.findViewById(R.id.title_left_txt_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        titleView.setText("登录");
        // Runs before loadingView is looked up; it only touches the two edit fields and the
        // button.
        updateLoginButton();
        loadingView = (RequestLoadingView) view.findViewById(R.id.resetpwd_request_loading);
        loadingView.setOnButClickListener(null);
        // Each change in either field re-evaluates the button, so it switches on and off as the
        // lengths cross the threshold.
        resetPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        LoginLogger.log("ResetPWDFragment", "getArguments() != null " + (getArguments() != null));
        // Arguments are null when the fragment is built without newInstance; every field then
        // becomes an empty string through the checks below.
        if (getArguments() != null) {
            token = getArguments().getString("token");
            userId = getArguments().getString("userid");
            warnKey = getArguments().getString("warnkey");
            mobile = getArguments().getString("mobile");
            mobileCode = getArguments().getString("mobilecode");
            userName = getArguments().getString("username");
        }

        if (token == null) {
            token = "";
        }

        if (userId == null) {
            userId = "";
        }

        LoginLogger.log("ResetPWDFragment", "mWarnkey = " + warnKey);
        if (warnKey == null) {
            warnKey = "";
        }

        if (null == mobile) {
            mobile = "";
        }

        if (null == mobileCode) {
            mobileCode = "";
        }

        if (null == userName) {
            userName = "";
        }

        return view;
    }

    // 动态改变登录按钮颜色
    private void updateLoginButton() {

        // A length greater than 5 means six or more characters, counted before trimming. Example:
        // "abc123" and "abc12" keep the button off because the second is only five characters.
        if (resetPasswordEdit.getText().length() > 5 && confirmPasswordEdit.getText().length() > 5) {
            loginButton.setTextColor(Color.WHITE);
            loginButton.setClickable(true);
            int color = getResources().getColor(R.color.dynamic_login_verify_color);
            loginButton.setBackgroundColor(color);
        } else {
            int color = getResources().getColor(R.color.unlogin_text_grey);
            loginButton.setTextColor(color);
            loginButton.setClickable(false);
            color = getResources().getColor(R.color.unlogin_bg_grey);
            loginButton.setBackgroundColor(color);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.resetpwd_login_button) {
            // 隐藏输入法
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Trimmed here, while the button check used raw length. A field of "  abc  " (seven
            // characters) enables the button but becomes "abc".
            password = resetPasswordEdit.getText().toString().trim();
            confirmPassword = confirmPasswordEdit.getText().toString().trim();
            if (!validatePasswords(password, confirmPassword)) {
                return;
            }

            // When warnKey is empty, a tap that passes validation does nothing further.
            if (!TextUtils.isEmpty(warnKey)) {
                loginTask = new LoginTask();
                // The five values line up with params[0..4] in doInBackground. confirmPassword
                // equals password once validation has passed.
                loginTask.execute(confirmPassword, mobile, mobileCode, warnKey, "");
            }
        } else if (v.getId() == R.id.title_left_txt_btn) {

            getActivity().finish();
            ActivityNavigator.goHome(getActivity());
        }
    }

    @Override
    public boolean consumeBackPress() {
        // Returns true when the back press was handled here, so the host skips its default
        // behaviour. While loading, the request is also cancelled; an error view is just hidden.
        RequestLoadingView.State state = loadingView.getState();
        if (state == RequestLoadingView.State.Loading) {
            loadingView.hideLoading();
            cancelLoginTask();
            return true;
        } else if (state == RequestLoadingView.State.Error) {
            loadingView.hideLoading();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false after showing a toast for the first failed rule. Rule failures on the first
     * password move focus back to that field; a mismatch only shows the toast. Any exception from
     * StringValidator returns false with no message.
     */
    private boolean validatePasswords(String password, String confirm) {
        String toastMessage = null;
        try {
            // The sequence messages apply only to all-letter or all-digit passwords. Other
            // passwords with repeated characters fall through to the next check, which gives a
            // different message.
            if (StringValidator.isAlphabetic(password)
                    && (StringValidator.isRepeatedChar(password) || StringValidator
                            .isAscendingSequence(password))) {
                toastMessage = "不能使用连续的密码";
            } else if (StringValidator.isNumeric(password)
                    && (StringValidator.isRepeatedChar(password) || StringValidator
                            .isAscendingSequence(password))) {
                toastMessage = "不能使用连续的密码";
            } else if (StringValidator.isRepeatedChar(password)) {
                toastMessage = "密码不能为相同的字符";
            } else if (StringValidator.isUnderscores(password)) {
                toastMessage = "密码不能都是下划线";
            }
            if (toastMessage != null) {
                resetPasswordEdit.requestFocus();
                Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
                return false;
            }

            // An empty confirmation counts as a mismatch, as does any difference after trimming.
            if (TextUtils.isEmpty(confirm) || !password.equals(confirm)) {
                toastMessage = "您两次输入的密码不一致，请检查";

            }
            if (toastMessage == null) {
                return true;
            } else {
                Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 重置密码登录任务<br>
     * 登录失败显示错误信息<br>
     * 登录成功，保存账号信息并关闭页面
     */
    public class LoginTask extends ConcurrentAsyncTask<String, Void, PassportCommonBean> {
        /**
         * Written on the background thread and read in onPostExecute to tell a request failure
         * from a server reply.
         */
        private Exception loginException;
        private JumpFunctionActivity jumpActivity;

        @Override
        protected void onPreExecute() {
            // The loading view is hidden again in onPostExecute or by consumeBackPress.
            loadingView.showLoading(getString(R.string.login_wait_alert));
        }

        @Override
        protected PassportCommonBean doInBackground(String... params) {

            PassportCommonBean passportResBean = null;
            try {
                passportResBean = PassportApi.removeWarn(params[0], params[1],
                    params[2], params[3], params[4]);
            } catch (Exception e) {
                loginException = e;
                LoginLogger.log("AllLoginRequest", "exception = " + e);
            }
            // Returns null when the call throws; onPostExecute treats a null bean or a recorded
            // exception as a network failure.
            return passportResBean;
        }

        @Override
        protected void onPostExecute(PassportCommonBean passportResBean) {
            // Skips everything when the fragment has been detached, since each step below needs
            // the host activity.
            if (getActivity() == null) {
                return;
            }

            if (getActivity() instanceof JumpFunctionActivity) {
                jumpActivity = (JumpFunctionActivity) getActivity();
            }

            // jumpActivity is set only when the host is a JumpFunctionActivity; otherwise this
            // check is skipped.
            if (jumpActivity != null && jumpActivity.isDestroyed()) {
                return;
            }

            // Hidden before any branch, so every outcome leaves the form visible again.
            loadingView.hideLoading();
            if ((loginException == null) && passportResBean != null) {

                // Code 0 is the only success path; any other code shows the server's message and
                // keeps the screen open.
                if (0 == passportResBean
                        .getCode()) {
                    LoginLogger.logWithParams("AllLoginRequest",
                            "Login success", "passportResBean = "
                                    + passportResBean.toString());
                    String userId = passportResBean.getUserId();
                    String ppu = passportResBean.getPpu();

                    // Without a PPU the task returns silently: no toast, no cookies, and the
                    // activity stays open.
                    if (TextUtils.isEmpty(ppu)) {
                        return;
                    }

                    // The cookie map is saved and persisted before the timestamp is recorded.
                    Map<String, String> cookieMap = new HashMap<String, String>();
                    cookieMap.put("uid", userId);
                    cookieMap.put("PPU", ppu);
                    CookieUtils.saveCookieMap(getActivity(), cookieMap);
                    CookieUtils.saveCookies(getActivity());
                    CookieUtils.setLastCookieTime(System.currentTimeMillis());

                    LoginPrivatePreferencesUtils.removeOauthId();
                    // Ensures the account is saved at most once. Clearing the flag also stops
                    // onDestroy from sending its null-exception notification.
                    if (shouldSaveSession) {
                        AccountManager.getInstance(getActivity()).saveAccount(passportResBean, userName,
                            password);
                        shouldSaveSession = false;
                    }

                    getActivity().finish();

                } else {
                    String errMsg = passportResBean.getMsg();
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Used when removeWarn threw or returned null.
                Toast.makeText(getActivity(), R.string.network_login_unuseable, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight before the session check below.
        cancelLoginTask();
        if (shouldSaveSession) {
            AccountManager.getInstance(getActivity()).notifyResult((Exception) null);
        }
    }

    private void cancelLoginTask() {
        // Only unfinished tasks are cancelled; nulling the field makes later calls do nothing.
        if (loginTask != null && !loginTask.isFinished()) {
            TaskCanceller.cancel(loginTask);
            loginTask = null;
        }
    }
}
