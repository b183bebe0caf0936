/*
 * Lets a user clear a warning on an account by setting a new password twice and confirming with an
 * SMS code. The phone number is either passed in and shown masked, or typed by the user. Arguments
 * from newInstance fill the fields in onCreateView, and text watchers decide when the get-code and
 * submit buttons are enabled. Get-code starts a PictureCodeLoginTask whose callbacks store a
 * session token and a lock flag. Submit runs the validators and then SafeGuardLoginTask, which
 * calls PassportApi.removeWarn; on success it writes login cookies, sets RESULT_OK and finishes.
 * While a request is loading, onBackPressed cancels it instead of leaving.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import com.dortefen.lego.clientlog.LegoClientLog;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.ActivityNavigator;
import com.dortefen.loginsdk.activity.StringValidator;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.task.AsyncTaskUtils;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.utils.CookieUtils;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.views.LoginAutoClearEditView;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

import java.util.HashMap;

/**
 * Implements BackPressHandler so the hosting UserAccountFragmentActivity can offer back presses to
 * this fragment first; see onBackPressed for when one is consumed.
 */
public class PassportSafeGuardFragment extends Fragment implements View.OnClickListener, UserAccountFragmentActivity.BackPressHandler {

    private EditText newPasswordEdit;

    private EditText confirmPasswordEdit;

    private LoginAutoClearEditView phoneEdit;

    private Button getCodeButton;

    private EditText verifyCodeEdit;

    private Button loginButton;

    private RequestLoadingView loadingView;

    private InputMethodManager inputMethodManager;

    private String token;

    private String clientId;

    // 手机号码
    private String mobile;

    // 登录参数
    private String password;

    private String confirmPassword;

    private String verifyCode;

    /**
     * Static, so it is shared by every instance of this fragment; onDestroy sets it back to null.
     */
    private static SafeGuardLoginTask loginTask;

    /**
     * Stays true until a successful removeWarn result has been saved. If it is still true in
     * onDestroy, the login model is told via notifyException(null) that the flow ended without
     * success.
     */
    private boolean firstLogin = true;

    private String headUrl;

    private String nickname;

    /**
     * Passed through unchanged to both the get-code task and removeWarn; a null argument is
     * replaced by an empty string in onCreateView.
     */
    private String warnKey = "";

    private String thirdLoginType;

    private BasicInfoTask secondaryTask;

    // 验证码task
    private PictureCodeLoginTask getCodeTask;

    private boolean isThird;

    private String userName;

    /**
     * 图形token
     */
    private String sessionToken = "";

    /**
     * 为 true 时不启用获取验证码按钮
     */
    private boolean verifyLocked;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Maps arg to "mobile", arg2 to "token", arg3 to "nickname", arg4 to "headurl" and arg5 to
     * "isthird". These keys must match the ones read back in onCreateView.
     */
    public static PassportSafeGuardFragment newInstance(String arg,
            String arg2, String arg3, String arg4, boolean arg5, String warn, String thirdlogintype, String username) {
        PassportSafeGuardFragment f = new PassportSafeGuardFragment();

        Bundle b = new Bundle();
        b.putString("mobile", arg);
        b.putString("token", arg2);
        b.putString("nickname", arg3);
        b.putString("headurl", arg4);
        b.putBoolean("isthird", arg5);
        b.putString("warnkey", warn);
        b.putString("thirdlogintype", thirdlogintype);
        b.putString("username", username);

        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.loginsdk_account_login_passport_safeguard,
                container, false);

        LegoClientLog.writeClientLog(getActivity(), "highrisk", "pageshow", LoginConstants.clientName);

        newPasswordEdit = (EditText) v.findViewById(R.id.reset_passport_password);
        confirmPasswordEdit = (EditText) v.findViewById(R.id.resure_passport_password);
        phoneEdit = (LoginAutoClearEditView) v.findViewById(R.id.passport_telephone);
        getCodeButton = (Button) v.findViewById(R.id.passport_get_affirm_button);
        verifyCodeEdit = (EditText) v.findViewById(R.id.resure_passport_vericode);
        loginButton = (Button) v.findViewById(R.id.passport_login_button);

        TextView titleTxtView = (TextView) v.findViewById(R.id.title);
        titleTxtView.setVisibility(View.VISIBLE);
        Button leftTxtBtn = (Button) v.findViewById(R.id.title_left_txt_btn);
        leftTxtBtn.setVisibility(View.VISIBLE);
        leftTxtBtn.setOnClickListener(this);
        titleTxtView.setText(R.string.login_user_title);

        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Both buttons start out non-clickable; the masked-phone branch, the watchers and
        // updateSubmitState enable them later.
        loginButton.setClickable(false);
        getCodeButton.setClickable(false);

        LogFacade.logInfo("LIQING", "getArguments() != null" + (getArguments() != null) + "::::");
        // Any missing argument becomes an empty string below, so later string concatenation,
        // TextUtils checks and the task parameter arrays never receive null.
        if (getArguments() != null) {
            token = getArguments().getString("token");
            mobile = getArguments().getString("mobile");
            nickname = getArguments().getString("nickname");
            headUrl = getArguments().getString("headurl");
            isThird = getArguments().getBoolean("isthird");
            warnKey = getArguments().getString("warnkey");
            thirdLoginType = getArguments().getString("thirdlogintype");
            userName = getArguments().getString("username");
        }
        LogFacade.logInfo("LIQING", "getArguments() != null" + (getArguments() != null) + "::::");
        if (null == token) {
            token = "";
        }
        if (null == mobile) {
            mobile = "";
        }
        if (null == nickname) {
            nickname = "";
        }
        if (null == headUrl) {
            headUrl = "";
        }
        if (null == warnKey) {
            warnKey = "";
        }
        if (null == thirdLoginType) {
            thirdLoginType = "";
        }
        if (null == userName) {
            userName = "";
        }
        // getMaskedPhone returns a value only for an 11-character mobile, e.g. "12345678901" gives
        // "123****8901". The edit field is then made INVISIBLE rather than GONE, because
        // updateSubmitState treats INVISIBLE as "phone already satisfied". Get-code is enabled at
        // once since the number is known.
        if (!TextUtils.isEmpty(getMaskedPhone())) {
            phoneEdit.setVisibility(View.INVISIBLE);

            TextView phonehas = (TextView) v.findViewById(R.id.phone_hasbind_hint);
            phonehas.setVisibility(View.VISIBLE);
            phonehas.setText(getMaskedPhone());

            getCodeButton.setClickable(true);
            int color = getResources().getColor(R.color.dynamic_login_verify_color);
            getCodeButton.setTextColor(color);
        }

        // Each password watcher only re-evaluates the submit button; the content rules run at
        // click time in validatePasswords.
        newPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly 11 characters, with no lock, enables get-code and copies the text into
                // mobile. Any other length, or a locked state, disables get-code and greys its
                // text.
                if (phoneEdit.getText().length() == 11 && !verifyLocked) {
                    LogFacade.logInfo("PassportSafeGuard", "mBindTelNum = " + phoneEdit.getText().toString());
                    mobile = phoneEdit.getText().toString();
                    getCodeButton.setClickable(true);
                    int color = getResources().getColor(R.color.dynamic_login_verify_color);
                    getCodeButton.setTextColor(color);
                } else {
                    getCodeButton.setClickable(false);
                    int color = getResources().getColor(R.color.dynamic_unlog_verify_color);
                    getCodeButton.setTextColor(color);
                }
                updateSubmitState();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Covers a phone field that already holds 11 characters when the view is built, since the
        // watcher fires only on later edits.
        if (phoneEdit.getText().length() == 11) {
            getCodeButton.setClickable(true);
            int color = getResources().getColor(R.color.dynamic_login_verify_color);
            getCodeButton.setTextColor(color);
        }

        loadingView = (RequestLoadingView) v.findViewById(R.id.passport_request_loading);
        loadingView.setOnButClickListener(null);

        // Evaluates the submit state once so the button starts in the state that matches the
        // current fields.
        updateSubmitState();
        return v;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any picture-code dialog left open by the get-code task when the fragment comes
        // back to the foreground.
        if (null != getCodeTask) {
            getCodeTask.dismissPictureCodeDialog();
        }
    }

    private void updateSubmitState() {
        // Only lengths are checked here: both passwords need at least 6 characters, the code
        // exactly 6, and the phone 11 characters unless the field is hidden. For example,
        // passwords "abc123"/"abc123" with code "123456" and a hidden phone field enable submit.
        boolean enableSubmit = newPasswordEdit.getText().length() >= 6 && confirmPasswordEdit.getText().length() >= 6
                && verifyCodeEdit.getText().length() == 6 && (phoneEdit.getText().length() == 11 || phoneEdit
                .getVisibility() == View.INVISIBLE);
        if (enableSubmit) {
            loginButton.setTextColor(0xFFFFFFFF);
            loginButton.setClickable(true);
        } else {
            int color = getResources().getColor(R.color.unlogin_text_grey);
            loginButton.setTextColor(color);
            loginButton.setClickable(false);
        }
        if (enableSubmit) {
            int color = getResources().getColor(R.color.dynamic_login_verify_color);
            loginButton.setBackgroundColor(color);
        } else {
            int color = getResources().getColor(R.color.unlogin_bg_grey);
            loginButton.setBackgroundColor(color);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here rather than in onCreateView because getActivity() and its window are needed
        // for the device id and the input service.
        clientId = LoginNavigator.getDeviceId(getActivity().getApplicationContext());
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                FragmentActivity.INPUT_METHOD_SERVICE);

        // Forces the soft keyboard to stay visible and shows it on the phone field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // 获取焦点
        phoneEdit.setFocusable(true);

        inputMethodManager.showSoftInput(phoneEdit, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the get-code task and clears the static loginTask reference, so a later
        // instance starts without a leftover task.
        if (null != getCodeTask) {
            getCodeTask.release();
        }
        if (null != loginTask) {
            loginTask = null;
        }
        if (firstLogin) {
            UserLoginModel.getInstance(getActivity()).notifyException(null);
        }

    }

    public void onClick(View v) {
        // Dispatches by view id: the title close button, the get-code button, and the submit
        // button.
        if (v.getId() == R.id.title_left_txt_btn) {
            LegoClientLog.writeClientLog(getActivity(), "highrisk",
                    "close", LoginConstants.clientName);
            getActivity().finish();
            ActivityNavigator.applyDialogCloseAnimation(getActivity());
        } else if (v.getId() == R.id.passport_get_affirm_button) {
            LegoClientLog.writeClientLog(getActivity(), "highrisk",
                    "getcode", LoginConstants.clientName);
            if (null != inputMethodManager) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            LogFacade.logInfo("LIQING", "电话号码：" + mobile);
            // Validates the mobile field rather than the edit text, so when the phone field is
            // hidden the number passed in the arguments is the one checked and sent.
            if (!validatePhone(mobile)) {
                LogFacade.logInfo("LIQING", "accountValidate(mTelNum)" + validatePhone(mobile));
                return;
            }
            // Cancels any earlier get-code task first, so at most one of these tasks is tracked in
            // getCodeTask.
            AsyncTaskUtils.cancelTask(getCodeTask);
            LogFacade.logInfo("LIQING", "GetVerifyNumber()");

            // The task receives the client name, mobile, "5", two empty strings and warnKey, plus
            // callbacks so the token and lock state flow back into sessionToken and verifyLocked.
            getCodeTask = new PictureCodeLoginTask(getActivity(), loadingView, mobile, getCodeButton, "5", warnKey, callbacks);
            getCodeTask.execute(new String[]{LoginConstants.clientName, mobile, "5", "", "", warnKey});
        } else if (v.getId() == R.id.passport_login_button) {
            LegoClientLog.writeClientLog(getActivity(), "highrisk",
                    "enter", LoginConstants.clientName);
            if (null != inputMethodManager) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            // Inputs are trimmed before validation. Passwords are checked before phone and code,
            // so only the first failing rule shows a toast.
            password = newPasswordEdit.getText().toString().trim();
            confirmPassword = confirmPasswordEdit.getText().toString().trim();
            verifyCode = verifyCodeEdit.getText().toString().trim();
            if (!validatePasswords(password, confirmPassword)) {
                return;
            }
            if (!validatePhoneAndCode(mobile, verifyCode)) {
                return;
            }

            LogFacade.logInfo("LIQING", "token=" + token);
            // The parameter order must match doInBackground: password, mobile, code, warnKey,
            // sessionToken.
            loginTask = new SafeGuardLoginTask();
            loginTask.execute(new String[]{password, mobile, verifyCode, warnKey, sessionToken});

        }

    }

    /**
     * 用于图形验证码的回调
     */
    PictureCodeLoginTask.PictureCodeCallback callbacks = new PictureCodeLoginTask.PictureCodeCallback() {
        @Override
        public void onTokenReceived(String token) {
            sessionToken = token;
        }

        @Override
        public void onLoginStateChanged(boolean locked) {
            verifyLocked = locked;
        }
    };

    /**
     * An inner class, so it reads the fragment's fields (loadingView, thirdLoginType, userName,
     * password, firstLogin) directly when the request finishes.
     */
    public class SafeGuardLoginTask extends ConcurrentAsyncTask<String, Void, PassportCommonBean> {
        /**
         * Set on the background thread and read in onPostExecute on the main thread once the task
         * completes.
         */
        private Exception error;
        private JumpFunctionActivity jumpActivity;

        @Override
        protected void onPreExecute() {
            loadingView.stateToLoading(getString(R.string.login_wait_alert));
        }

        @Override
        protected PassportCommonBean doInBackground(String... params) {
            PassportCommonBean passportResBean = null;
            // Any exception is recorded and a null result returned; onPostExecute treats both
            // cases as a network failure.
            try {
                passportResBean = PassportApi.removeWarn(params[0], params[1],
                        params[2], params[3], params[4]);
            } catch (Exception e) {
                error = e;
                LogFacade.logInfo("AllLoginRequest", "exception = " + e);
            }
            return passportResBean;
        }

        @Override
        protected void onPostExecute(PassportCommonBean passportResBean) {
            // The fragment may have been detached while the request ran; in that case nothing in
            // the UI is touched.
            if (getActivity() == null) {
                return;
            }
            // A destroyed host is detected only when it is a JumpFunctionActivity; other hosts
            // fall through to the UI updates.
            if (getActivity() instanceof JumpFunctionActivity) {
                jumpActivity = (JumpFunctionActivity) getActivity();
            }

            if (jumpActivity != null && jumpActivity.isDestroyed()) {
                return;
            }

            loadingView.stateToNormal();
            // Resets the loading view before any outcome, so the back-press interception no longer
            // applies.
            if (error != null || passportResBean == null) {
                LogFacade.logDetail("PassportSafeGuardFragment", "Login failed", "passportResBean = null");
                ToastUtils.showToast(getActivity(), R.string.network_login_unuseable);
                return;
            }

            // Code 0 means success; any other code shows the server's msg text as a short toast.
            if (0 == passportResBean.getCode()) {
                LegoClientLog.writeClientLog(getActivity(), "highrisk",
                        "entersuc", LoginConstants.clientName);
                try {
                    String userId = passportResBean.getUserId();
                    String ppu = passportResBean.getPpu();
                    // Without a PPU value nothing is written and the activity stays open after the
                    // toast.
                    if (TextUtils.isEmpty(passportResBean.getPpu())) {
                        ToastUtils.showToast(getActivity(), getString(R.string.login_check_fail));
                        return;
                    }
                    if (!TextUtils.isEmpty(thirdLoginType)) {
                        LoginPrivatePreferencesUtils.saveLoginPlat(thirdLoginType);
                    }
                    // Stores uid and PPU as cookies, writes the domain cookies and records the
                    // login time before the oauth id is removed.
                    HashMap<String, String> cookies = new HashMap<>();
                    cookies.put("uid", userId);
                    cookies.put("PPU", ppu);
                    CookieUtils.syncCookiesMap(getActivity(), cookies);
                    CookieUtils.writeDomainCookies(getActivity());
                    CookieUtils.setLastLoginTime(System.currentTimeMillis());
                    // 删除oauth_id
                    LoginPrivatePreferencesUtils.removeOauthId();
                    // The result is saved only once. Clearing firstLogin also stops onDestroy from
                    // reporting notifyException afterwards.
                    if (firstLogin) {
                        UserLoginModel.getInstance(getActivity()).saveThirdPartyResult(passportResBean, userName,
                                password);
                        firstLogin = false;
                    }
                    ToastUtils.showToast(getActivity(), "解除成功");
                    // Returns RESULT_OK with the activity's own intent to the caller, then closes
                    // the activity.
                    getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
                    getActivity().finish();
                } catch (Exception e) {
                    LogFacade.logInfo("58", "" + e.getMessage());
                    ToastUtils.showToast(getActivity(), getString(R.string.login_check_fail));
                }
            } else {
                String msg = passportResBean.getMsg();
                Toast.makeText(getActivity(), msg,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 加载中或出错时拦截返回键
     */
    @Override
    public boolean onBackPressed() {
        // While Loading, pending requests are cancelled and the view reset; in Error only the view
        // is reset. Both cases return true to consume the press, and any other state returns false
        // so the activity handles back normally.
        LogFacade.logInfo("liqing", "login back");
        RequestLoadingView.State currState = loadingView.getState();
        if (currState == RequestLoadingView.State.Loading) {
            cancelRequests();
            loadingView.stateToNormal();
            return true;
        } else if (currState == RequestLoadingView.State.Error) {
            loadingView.stateToNormal();
            return true;
        }
        return false;
    }

    private boolean validatePhone(String phone) {
        String errmsg = null;
        // Checks for an empty value first, then the format via StringValidator.isPhoneNumber. On
        // failure it focuses the phone field and shows the matching toast.
        if (TextUtils.isEmpty(phone)) {
            errmsg = "请输入手机号";
        } else if (!StringValidator.isPhoneNumber(phone)) {
            errmsg = "请输入正确的手机号";
        }

        if (null != errmsg) {
            phoneEdit.requestFocus();
            Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The phone check matches validatePhone but with a different message. The code is only checked
     * for being empty here, because its 6-character length is already required before submit
     * becomes clickable.
     */
    private boolean validatePhoneAndCode(String phone, String code) {
        String errmsg = null;
        if (TextUtils.isEmpty(phone)) {
            errmsg = "请输入手机号";
        } else if (!StringValidator.isPhoneNumber(phone)) {
            errmsg = "请输入11位手机号";
        }

        if (null != errmsg) {
            phoneEdit.requestFocus();
            Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(code)) {
            errmsg = "手机验证码不能为空";
        }
        if (null != errmsg) {
            verifyCodeEdit.requestFocus();
            Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Rules are checked in order: a numeric or an alphabetic password that repeats one character
     * or forms an ascending sequence; then any repeated-character password; then all underscores.
     * The confirmation must match exactly. Any exception returns false without a toast.
     */
    private boolean validatePasswords(String password, String passwordConfirm) {
        String errmsg = null;

        try {
            if (StringValidator.isNumeric(password)
                    && (StringValidator.isRepeatedChar(password) || StringValidator
                    .isAscendingSequence(password))) {
                errmsg = "不能使用连续的密码";
            } else if (StringValidator.isAlphabetic(password)
                    && (StringValidator.isRepeatedChar(password) || StringValidator
                    .isAscendingSequence(password))) {
                errmsg = "不能使用连续的密码";
            } else if (StringValidator.isRepeatedChar(password)) {
                errmsg = "密码不能为相同的字符";
            } else if (StringValidator.isUnderscores(password)) {
                errmsg = "密码不能都是下划线";
            }

            if (null != errmsg) {

                newPasswordEdit.requestFocus();
                Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT)
                        .show();

                return false;
            }

            // 第二次密码不能为空
            if (TextUtils.isEmpty(passwordConfirm)
                    || !password.equals(passwordConfirm)) {
                errmsg = "您两次输入的密码不一致，请检查";
            }

            if (null != errmsg) {
                Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();

                return false;
            }

        } catch (Exception e) {

            return false;
        }

        return true;
    }

    /**
     * Returns null for an empty mobile or any length other than 11. For 11 characters it keeps the
     * first 3 and last 4 and puts four asterisks in between.
     */
    private String getMaskedPhone() {
        if (!TextUtils.isEmpty(mobile)) {
            String bindMobile = mobile;
            StringBuffer buffer = new StringBuffer();
            if (null != bindMobile && bindMobile.length() == 11) {
                return buffer.append(bindMobile.substring(0, 3)).append("****")
                        .append(bindMobile.substring(7, 11)).toString();
            }
        }
        return null;
    }

    /**
     * Cancelled tasks are set to null, so the null checks in onResume and onDestroy skip them
     * afterwards.
     */
    private void cancelRequests() {
        if (getCodeTask != null && !getCodeTask.isCancelled()) {
            AsyncTaskUtils.cancelTask(getCodeTask);
            getCodeTask = null;
        }

        if (secondaryTask != null && !secondaryTask.isCancelled()) {
            AsyncTaskUtils.cancelTask(secondaryTask);
            secondaryTask = null;
        }
    }
}
