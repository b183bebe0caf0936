/*
 * Lets a user choose a new password and log in with it in one step. Two password fields drive a
 * button that becomes clickable only when both hold at least six characters. A click runs local
 * password rules and a match check, then a background task sends the password, mobile number, SMS
 * code and warn key from the fragment arguments to PassportApi.removeWarn. On a zero result code
 * with a PPU value, the task stores login cookies, saves the account and closes the host activity;
 * any other result becomes a toast. The shouldSaveAccount flag is shared by the task and
 * onDestroy, which reports an exception to UserLoginModel when no account was saved.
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
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.task.AsyncTaskUtils;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.utils.CookieUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

import java.util.HashMap;

/**
 * Hooks into the host's back handling through BackPressHandler and handles both of its button
 * clicks itself.
 */
public class ResetPasswordFragment extends Fragment implements
        View.OnClickListener,UserAccountFragmentActivity.BackPressHandler {
    private EditText newPasswordInput;// 新密码
    private EditText confirmPasswordInput; // 确认密码
    private Button loginButton; // 登录按钮
    /**
     * Kept so back presses and onDestroy can cancel the request; cancelLoginTask sets it back to
     * null.
     */
    private LoginTask loginTask; // 登录task
    private RequestLoadingView loadingView; // 处理在加载时候的一些view展示状态
    /**
     * Cleared only after a successful save in LoginTask, so onDestroy reports to UserLoginModel
     * whenever the fragment goes away without one.
     */
    private boolean shouldSaveAccount = true; // 是否保存账号，默认需要保存
    /**
     * Set from the trimmed input on click and later passed to saveThirdPartyResult, so it holds
     * the password that was actually sent.
     */
    private String newPassword; // 新密码
    private String confirmPassword;// 确认密码
    private String userName;
    private String mobileCode;// 短信验证码
    private String mobile;// 手机号
    /**
     * Must be non-empty for a click to start the request.
     */
    private String warnKey; // warnkey;
    private String token;
    private String userId;
    private InputMethodManager inputMethodManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * The keys written here must match those read in onCreateView; a null value stays null in the
     * bundle and is replaced with the empty string there.
     */
    public static ResetPasswordFragment newInstance(String mobile,
                                                    String userId, String warnkey, String mobilecode,
                                                    String username) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        bundle.putString("userid", userId);
        bundle.putString("warnkey", warnkey);
        bundle.putString("mobilecode", mobilecode);
        bundle.putString("username", username);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.loginsdk_account_login_resetpwd_safeguard, container, false);
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the soft keyboard to be shown whenever the window gets focus, so the user can
        // type the password at once.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        newPasswordInput = (EditText) v
                .findViewById(R.id.reset_resetpwd_password);
        confirmPasswordInput = (EditText) v
                .findViewById(R.id.resure_resetpwd_password);

        loginButton = (Button) v.findViewById(R.id.resetpwd_login_button);
        loginButton.setOnClickListener(this);
        // Starts disabled; the updateLoginButton call below then applies the grey style for the
        // empty fields.
        loginButton.setClickable(false);


        TextView title_middletv = (TextView) v.findViewById(R.id.title);
        title_middletv.setVisibility(View.VISIBLE);

        Button titleLeftTxt = (Button) v.findViewById(R.id.title_left_txt_btn);
        titleLeftTxt.setVisibility(View.VISIBLE);
        titleLeftTxt.setOnClickListener(this);

        title_middletv.setText("登录");
        updateLoginButton();



        loadingView = (RequestLoadingView) v
                .findViewById(R.id.resetpwd_request_loading);
        loadingView.setOnButClickListener(null);


        // Both watchers recheck the button on every edit, so its state follows whichever field is
        // shorter.
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                updateLoginButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmPasswordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                updateLoginButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        LogFacade.logInfo("ResetPWDFragment",
                "getArguments() != null "
                        + (getArguments() != null));
        // Each missing argument ends up as the empty string, so later string use never meets null.
        if (getArguments() != null) {
            // token is not among the keys newInstance writes, so on that path it becomes the empty
            // string.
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
        LogFacade.logInfo("ResetPWDFragment", "mWarnkey = " + warnKey);
        if (warnKey == null) {
            warnKey = "";
        }
        if (mobile == null) {
            mobile = "";
        }
        if (mobileCode == null) {
            mobileCode = "";
        }
        if (userName == null) {
            userName = "";
        }

        return v;
    }

    private void updateLoginButton() {

        // The limit counts the raw text, spaces included: five characters keep the button grey and
        // six enable it. onClick trims afterwards, so "  abcd" enables the button but is checked
        // as "abcd".
        if (newPasswordInput.getText().length() > 5 &&   confirmPasswordInput.getText().length() > 5) {
            loginButton.setTextColor(Color.WHITE);
            loginButton.setClickable(true);
            int color = getResources().getColor(
                    R.color.dynamic_login_verify_color);
            loginButton.setBackgroundColor(color);

        } else {
            int color = getResources()
                    .getColor(R.color.unlogin_text_grey);
            loginButton.setTextColor(color);
            // setClickable(false) is what blocks clicks; the colours only show the state.
            loginButton.setClickable(false);
            color = getResources().getColor(R.color.unlogin_bg_grey);
            loginButton.setBackgroundColor(color);

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.resetpwd_login_button) {
            // Hides the keyboard first, whatever the validation outcome.
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            newPassword = newPasswordInput.getText().toString().trim();
            confirmPassword = confirmPasswordInput.getText().toString().trim();
            if (!checkPassword(newPassword, confirmPassword)) {
                return;
            } else {
                // With an empty warn key the click does nothing at all: no request and no message.
                if (!TextUtils.isEmpty(warnKey)) {
                    loginTask = new LoginTask();
                    // The five values map to arg0 through arg4 of removeWarn in this order;
                    // confirmPassword equals newPassword here because checkPassword required it.
                    loginTask.execute(confirmPassword, mobile, mobileCode, warnKey,
                            "");
                }

            }
        } else if (v.getId() == R.id.title_left_txt_btn){
            // finish() only requests closing, so getActivity() still returns the host when goHome
            // runs next.
            this.getActivity().finish();
            ActivityNavigator.goHome(getActivity());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the press. During loading it resets the view and cancels the
        // request; on an error it only resets the view. In the normal state, false leaves the
        // press unhandled here.
        RequestLoadingView.State state = loadingView.getState();
        if (state == RequestLoadingView.State.Loading) {
            loadingView.stateToNormal();
            cancelLoginTask();
            return true;
        } else if (state == RequestLoadingView.State.Error) {
            loadingView.stateToNormal();
            return true;
        }

        return false;
    }

    /**
     * Returns true only when pwd passes the rule checks and rpwd is non-empty and equal to it;
     * each failure shows one toast and returns false.
     */
    private boolean checkPassword(String pwd, String rpwd) {
        String ermsg = null;
        try {
            // The checks run in order and the first match wins, so the repeated-character message
            // is reached only when neither isNumeric nor isAlphabetic holds; the first two
            // branches share one message.
            if (StringValidator.isNumeric(pwd)
                    && (StringValidator.isRepeatedChar(pwd) || StringValidator
                    .isAscendingSequence(pwd))) {
                ermsg = "不能使用连续的密码";
            } else if (StringValidator.isAlphabetic(pwd)
                    && (StringValidator.isRepeatedChar(pwd) || StringValidator
                    .isAscendingSequence(pwd))) {
                ermsg = "不能使用连续的密码";
            } else if (StringValidator.isRepeatedChar(pwd)) {
                ermsg = "密码不能为相同的字符";
            } else if (StringValidator.isUnderscores(pwd)) {
                ermsg = "密码不能都是下划线";
            }
            // A rule error moves focus to the new password field before the toast appears.
            if (ermsg != null) {
                newPasswordInput.requestFocus();
                Toast.makeText(getActivity(), ermsg, Toast.LENGTH_SHORT).show();
                return false;
            }
            // Both strings were trimmed in onClick, so "abc123" and "abc123 " match, while
            // "abc123" and "abc124" give the mismatch message.
            if (TextUtils.isEmpty(rpwd) || !pwd.equals(rpwd)) {
                ermsg = "您两次输入的密码不一致，请检查";
            }
            if (ermsg == null) {
                return true;
            } else {
                Toast.makeText(getActivity(), ermsg, Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {

        }
        // Reached only when a validator or toast call throws; the exception is dropped and no
        // message is shown.
        return false;
    }

    /**
     * 提交新密码并登录的异步任务类.
     */
    public class LoginTask extends
            ConcurrentAsyncTask<String, Void, PassportCommonBean> {

        /**
         * Set on the worker thread and read in onPostExecute to tell a failed call from a normal
         * result.
         */
        private Exception exception;
        private JumpFunctionActivity activity;
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground and puts the view into Loading, which is
            // the state onBackPressed checks before cancelling.
            loadingView.stateToLoading(getString(R.string.login_wait_alert));
        }

        @Override
        protected PassportCommonBean doInBackground(String... arg0) {
            PassportCommonBean passportResBean = null;
            try {
                // arg0 must hold five values in the order onClick passes them.
                passportResBean = PassportApi.removeWarn(arg0[0], arg0[1],
                        arg0[2], arg0[3], arg0[4]);
            } catch (Exception e) {
                exception = e;
                LogFacade.logInfo("AllLoginRequest", "exception = "
                        + e);
            }

            return passportResBean;
        }

        @Override
        protected void onPostExecute(PassportCommonBean passportResBean) {
            // Stops when the fragment is no longer attached, since every later step needs the
            // activity.
            if(getActivity() == null){
                return;
            }
            // activity is only set for a JumpFunctionActivity host. With any other host it stays
            // null and the isDestroyed check is skipped.
            if(getActivity() instanceof JumpFunctionActivity){
                activity = (JumpFunctionActivity) getActivity();
            }
            if(activity != null && activity.isDestroyed()){
                return;
            }
            // Runs for every outcome that gets this far, so the view leaves Loading before any
            // toast.
            loadingView.stateToNormal();
            // Failures and null results return the view to normal and show the network message.
            if (exception != null || passportResBean == null) {
                Toast.makeText(getActivity(), R.string.network_login_unuseable, Toast.LENGTH_SHORT).show();
            } else {
                // Zero is the only code treated as success; any other code shows the server's
                // message.
                if (0 == passportResBean
                        .getCode()) {
                    LogFacade.logDetail("AllLoginRequest",
                            "Login success", "passportResBean = "
                                    + passportResBean.toString());


                    String mUserId = passportResBean.getUserId();
                    String ppu = passportResBean.getPpu();


                    // Without a PPU the task stops here: the view is already normal, no toast is
                    // shown and the activity stays open.
                    if (TextUtils.isEmpty(ppu)) {
                        return;
                    }

                    // The uid and PPU pair is synced and written out for the domains, then the
                    // login time is recorded before the account is saved.
                    HashMap<String, String> cookies = new HashMap<String, String>();
                    cookies.put("uid", mUserId);
                    cookies.put("PPU", ppu);
                    CookieUtils.syncCookiesMap(getActivity(),
                            cookies);
                    CookieUtils
                            .writeDomainCookies(getActivity());

                    CookieUtils.setLastLoginTime(
                            System.currentTimeMillis());

                    LoginPrivatePreferencesUtils.removeOauthId();

                    // Saving once and clearing the flag keeps onDestroy from calling
                    // notifyException after this success.
                    if (shouldSaveAccount) {
                        UserLoginModel.getInstance(getActivity()).saveThirdPartyResult(passportResBean, userName, newPassword);
                        shouldSaveAccount = false;
                    }

                    // Finishing the host destroys this fragment, and onDestroy then finds
                    // shouldSaveAccount false.
                    getActivity().finish();

                } else {
                    String msg = passportResBean.getMsg();
                    Toast.makeText(getActivity(),
                            msg, Toast.LENGTH_SHORT).show();

                }
            }
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running request, then reports to UserLoginModel when no login saved the
        // account, for example after leaving early or after a failed request.
        cancelLoginTask();
        if (shouldSaveAccount)
            UserLoginModel.getInstance(getActivity()).notifyException(null);
    }

    private void cancelLoginTask() {
        // Skips a task that is already cancelled; after cancelling, the reference is dropped, so a
        // later call does nothing.
        if (loginTask != null && (!loginTask.isCancelled())) {
            AsyncTaskUtils.cancelTask(loginTask);
            loginTask = null;
        }
    }
}
