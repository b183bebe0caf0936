/*
 * Verifies a phone number by SMS code and then sends it to PassportApi.removeWarn. The number
 * comes from the arguments, shown masked when it has 11 characters, or is typed by the user. The
 * get-code button starts a GetCodeTask whose callback stores the returned code and an in-flight
 * flag, and the login button starts PassportLoginTask with the phone, the typed code, warnKey and
 * that stored code. A code 0 response saves cookies, reports success and finishes the activity;
 * code 2 hands over to ResetPasswordFragment; any other code shows the server message. Unless
 * clearSessionOnExit has been cleared, destroying the fragment reports a login error to
 * AccountManager.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.login.ImKeys;
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.model.AccountManager;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.model.task.TaskCanceller;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.utils.CookieUtils;
import com.dortefen.loginsdk.views.LoginAutoClearEditView;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机号验证界面。可以用来验证手机号的有效性
 */
public class TelVerifyFragment extends Fragment implements OnClickListener, UserAccountFragmentActivity.BackPressHandler {

    private String mobile;
    private String token;
    private String nickname;
    private String headUrl;
    private String password;
    private boolean thirdLogin;
    private String warnKey;
    private String thirdLoginType;
    private String userName;
    /**
     * Current code request; replaced on each get-code tap and set to null when a back press
     * cancels it.
     */
    private GetCodeTask codeTask;
    private String verifyCode;
    /**
     * Filled by codeCallback; stays empty if no code request has reported one, and is sent as it
     * is with the login request.
     */
    private String callbackCode = "";
    private String userId;
    private String ppu;
    private Button getCodeButton;
    private Button loginButton;
    private RequestLoadingView loadingView;
    private PassportLoginTask loginTask;
    private EditText verifyCodeEdit;
    private LoginAutoClearEditView telephoneEdit;
    private String deviceId;

    private InputMethodManager inputMethodManager;
    /**
     * 获取验证码请求进行中的标记位,用于控制获取验证码按钮的可触性
     */
    private boolean codeInFlight;
    /**
     * Cleared after success has been reported or before the hand-off to the reset screen, so
     * onDestroy reports an error only for other exits.
     */
    private boolean clearSessionOnExit = true;        // true 表示退出时回调登录结果，否则不回调

    /**
     * The bundle keys here must match the ones read in onCreateView.
     */
    public static TelVerifyFragment newInstance(String number, String token, String nick, String url, String password, boolean isThird,
                                                String warnKey, String thirdLoginType, String userName) {
        TelVerifyFragment telVerifyFragment = new TelVerifyFragment();
        Bundle params = new Bundle();
        params.putString("mobile", number);
        params.putString("token", token);
        params.putString("nickname", nick);
        params.putString("headurl", url);
        params.putString("password", password);
        params.putBoolean("isthird", isThird);
        params.putString("warnkey", warnKey);
        params.putString("thirdlogintype", thirdLoginType);
        params.putString("username", userName);
        telVerifyFragment.setArguments(params);
        return telVerifyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.loginsdk_account_login_telverify_safeguard, container, false);
        LegoClientLog.writeClientLog(getActivity(), "loginbackfill", "pageshow", LoginConfig.clientName);
        telephoneEdit = (LoginAutoClearEditView) convertView.findViewById(R.id.telverify_telephone);
        verifyCodeEdit = (EditText) convertView.findViewById(R.id.resure_telverify_vericode);
        getCodeButton = (Button) convertView.findViewById(R.id.telverify_get_affirm_button);
        loginButton = (Button) convertView.findViewById(R.id.telverify_login_button);
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Both buttons start disabled; the masked-phone branch, the phone watcher and
        // updateButtonState enable them later.
        loginButton.setClickable(false);
        getCodeButton.setClickable(false);

        TextView tv = (TextView) convertView.findViewById(R.id.title);
        tv.setVisibility(View.VISIBLE);
        Button btnTitle = (Button) convertView.findViewById(R.id.title_left_txt_btn);
        btnTitle.setVisibility(View.VISIBLE);
        btnTitle.setOnClickListener(this);
        tv.setText("手机号验证");
        Bundle args = getArguments();
        if (args != null) {
            mobile = args.getString("mobile");
            token = args.getString("token");
            nickname = args.getString("nickname");
            headUrl = args.getString("headurl");
            password = args.getString("password");
            thirdLogin = args.getBoolean("isthird");
            warnKey = args.getString("warnkey");
            thirdLoginType = args.getString("thirdlogintype");
            userName = args.getString("username");
        }
        // Missing string arguments become empty strings so later isEmpty checks and string
        // building always see a value; warnKey is not defaulted and is passed on as read.
        if (token == null) {
            token = "";
        }
        if (mobile == null) {
            mobile = "";
        }
        if (nickname == null) {
            nickname = "";
        }
        if (headUrl == null) {
            headUrl = "";
        }
        if (password == null) {
            password = "";
        }
        if (thirdLoginType == null) {
            thirdLoginType = "";
        }
        if (userName == null) {
            userName = "";
        }

        // With an 11-character mobile argument the field is hidden and the masked number shown
        // instead; INVISIBLE keeps the field's layout space. The get-code button is enabled at
        // once because the number is already known.
        if (!TextUtils.isEmpty(getMaskedMobile())) {
            telephoneEdit.setVisibility(View.INVISIBLE);
            TextView telHintTxt = (TextView) convertView.findViewById(R.id.telverify_hasbind_hint);
            telHintTxt.setVisibility(View.VISIBLE);
            telHintTxt.setText(getMaskedMobile());
            getCodeButton.setClickable(true);
            int color = getResources().getColor(R.color.dynamic_login_verify_color);
            getCodeButton.setTextColor(color);
        }

        /**
         * 监测手机号
         */
        telephoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The get-code button is usable only at exactly 11 characters and while no code
                // request is in flight; 10 or 12 characters disable it.
                if (telephoneEdit.getText().length() == 11 && !codeInFlight) {
                    LoginLogger.log("PassportSafeGuard", "mBindTelNum = " + telephoneEdit.getText().toString());
                    getCodeButton.setClickable(true);
                    int color = getResources().getColor(R.color.dynamic_login_verify_color);
                    getCodeButton.setTextColor(color);
                } else {
                    getCodeButton.setClickable(false);
                    int color = getResources().getColor(R.color.dynamic_unlog_verify_color);
                    getCodeButton.setTextColor(color);
                }
                // Rechecks the login button after each phone edit, since its rule also depends on
                // the phone length.
                updateButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * 监测验证码
         */
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The login button depends on the code length, so every code edit rechecks it.
                updateButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Covers text already in the field when the view is built; unlike the watcher, this check
        // does not look at codeInFlight.
        if (telephoneEdit.getText().length() == 11) {
            getCodeButton.setClickable(true);
            int color = getResources().getColor(R.color.dynamic_login_verify_color);
            getCodeButton.setTextColor(color);
        }
        loadingView = (RequestLoadingView) convertView.findViewById(R.id.telverify_request_loading);
        loadingView.setOnButClickListener(null); // 禁用重试操作
        updateButtonState();
        return convertView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public boolean consumeBackPress() {

        LoginLogger.log("zhangsan", "login back");

        // In Loading, both tasks are cancelled and the loading view hidden; in Error, only the
        // view is hidden. Either case consumes the press, and any other state returns false so the
        // host handles it.
        RequestLoadingView.State state = loadingView.getState();
        if (state == RequestLoadingView.State.Loading) {
            cancelRequests();
            loadingView.hide();
            return true;
        } else if (state == RequestLoadingView.State.Error) {
            loadingView.hide();
            return true;
        }

        return false;
    }

    /**
     * 手机号中间4位隐藏展示
     */
    private String getMaskedMobile() {
        // Keeps the first 3 and last 4 characters; for example "13900001111" becomes
        // "139****1111". Empty or non-11-character numbers give null, which callers treat as no
        // known number.
        if (!TextUtils.isEmpty(mobile)) {
            String mobile = this.mobile;
            StringBuffer sb = new StringBuffer();
            if (mobile != null && mobile.length() == 11) {
                String start = mobile.substring(0, 3);
                String end = mobile.substring(7, 11);
                return sb.append(start).append("****").append(end).toString();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private void cancelRequests() {
        // The fields are set to null after cancelling, so onResume and onDestroy skip these tasks.
        if (codeTask != null && !codeTask.isCancelled()) {
            TaskCanceller.cancel(codeTask);
            codeTask = null;
        }
        if (loginTask != null && !loginTask.isCancelled()) {
            TaskCanceller.cancel(loginTask);
            loginTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the fragment's resume to the code task, which was given this fragment's loading
        // view and button.
        if (codeTask != null) {
            codeTask.onResume();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        deviceId = LoginNavigator.getDeviceId(getActivity().getApplicationContext());
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard visible and asks to show it for the phone field; inputMethodManager
        // is only set here, hence the null check in onClick.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        telephoneEdit.setFocusable(true);
        inputMethodManager.showSoftInput(telephoneEdit, 0); //软件盘显示
    }

    @Override
    public void onClick(View v) {
        // Close finishes the activity and then navigates home.
        if (v.getId() == R.id.title_left_txt_btn) {
            LegoClientLog.writeClientLog(getActivity(), "loginbackfill", "close", LoginConfig.clientName);
            getActivity().finish();
            ActivityNavigator.goHome(getActivity());
        } else if (v.getId() == R.id.telverify_get_affirm_button) {
            LegoClientLog.writeClientLog(getActivity(), "loginbackfill", "getcode", LoginConfig.clientName);
            // A known mobile, from the arguments or an earlier request, wins over the typed text,
            // so once a code was requested, later edits to the field are not used.
            String input = mobile;
            if (TextUtils.isEmpty(input)) {
                input = telephoneEdit.getText().toString().trim();
            }
            LoginLogger.log("LISI", "电话号码：" + input);
            if (!validateMobileInput(input)) {
                LoginLogger.log("LISI", "accountValidate(mMobile)" + validateMobileInput(input));
                return;
            }
            // Stored so the login request uses the same number the code was sent to.
            mobile = input;
            // The previous task, which may be null, goes to TaskCanceller before it is replaced.
            TaskCanceller.cancel(codeTask);
            codeTask = new GetCodeTask(getActivity(), loadingView, mobile, getCodeButton, "6", warnKey, codeCallback);
            // The same "6" and warnKey go both to the constructor and to the execute arguments.
            codeTask.execute(LoginConfig.clientName,
                    mobile,
                    "6",
                    "",
                    "",
                    warnKey);
        } else if (v.getId() == R.id.telverify_login_button) {
            // 统计
            LegoClientLog.writeClientLog(getActivity(), "loginbackfill", "enter", LoginConfig.clientName);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            // Trimmed before the empty check; the button itself is only clickable with exactly 6
            // characters.
            verifyCode = verifyCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                Toast.makeText(getActivity(), "手机验证码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Falls back to the typed number when neither the arguments nor a code request have
            // set a mobile.
            if (TextUtils.isEmpty(mobile)) {
                mobile = telephoneEdit.getText().toString().trim();
            }
            loginTask = new PassportLoginTask();
            // doInBackground reads these by position: an empty first value, the phone, the code,
            // warnKey and the stored callback code.
            loginTask.execute("", mobile, verifyCode, warnKey, callbackCode);
        }

    }

    /**
     * 验证码和有效的电话号码不为空的时候，点击才有效
     */
    private void updateButtonState() {
        // Example: a 6-character code with a typed 11-digit phone, or with a masked mobile
        // available, enables the button; a 5-character code disables it in either case.
        if (verifyCodeEdit.getText().length() == 6 &&
                (telephoneEdit.getText().length() == 11 || !TextUtils.isEmpty(getMaskedMobile()))) {
            loginButton.setTextColor(Color.WHITE);
            loginButton.setClickable(true);
            int color = getResources().getColor(R.color.dynamic_login_verify_color);
            loginButton.setBackgroundColor(color);
        } else {
            int textColor = getResources().getColor(R.color.unlogin_text_grey);
            loginButton.setTextColor(textColor);
            loginButton.setClickable(false);
            int bgColor = getResources().getColor(R.color.unlogin_bg_grey);
            loginButton.setBackgroundColor(bgColor);
        }
    }

    /**
     * 获取验证码的回调
     */
    GetCodeTask.GetCodeCallback codeCallback = new GetCodeTask.GetCodeCallback() {
        // Called by GetCodeTask; the code it reports is kept for the login request.
        @Override
        public void onCodeReceived(String code) {
            callbackCode = code;
        }

        @Override
        public void onInFlightChanged(boolean inflight) {
            // Only the phone watcher reads this flag, so a change takes effect at the next phone
            // edit.
            codeInFlight = inflight;
        }

    };

    // 验证手机号
    private boolean validateMobileInput(String phoneNumber) {
        // Empty input and input failing isValidMobile get different toasts; both move focus back
        // to the phone field and return false.
        String toastInfo = null;
        if (TextUtils.isEmpty(phoneNumber)) {
            toastInfo = "请输入手机号";
        } else if (!isValidMobile(phoneNumber)) {
            toastInfo = "请输入正确的手机号";
        }
        if (toastInfo != null) {
            telephoneEdit.requestFocus();
            Toast.makeText(getActivity(), toastInfo, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The code task's onDestroy is called whether or not the task has finished.
        if (codeTask != null) {
            codeTask.onDestroy();
        }
        if (loginTask != null) {
            loginTask = null;
        }

        // Reports an error with no exception when the fragment goes away without a reported
        // success or a hand-off to the reset screen, for example after close or back.
        if (clearSessionOnExit) {
            AccountManager.getInstance(getActivity()).notifyLoginError((Exception) null);
        }

    }

    /**
     * Broadcasts a request to clear the database named after userId when that id differs from the
     * stored user id.
     */
    private void clearOtherUserData(Context context, String userId) {
        if (!LoginPrivatePreferencesUtils.getUserId().equals(userId)) {
            String dbName = "wuba_" + userId + ".db";
            Intent intent = new Intent(ImKeys.CLEAR_DB_ACTION);
            intent.putExtra("name", dbName);
            context.sendBroadcast(intent);
        }
    }

    public class PassportLoginTask extends ConcurrentAsyncTask<String, Void, PassportCommonBean> {

        /**
         * Set when removeWarn throws; onPostExecute then treats the call as failed.
         */
        private Exception requestException;

        @Override
        protected void onPreExecute() {
            loadingView.showLoading(getString(R.string.login_wait_alert));
        }

        @Override
        protected PassportCommonBean doInBackground(String... params) {
            PassportCommonBean passportBean = null;
            try {
                passportBean = PassportApi.removeWarn(params[0], params[1], params[2], params[3], params[4]);
            } catch (Exception e) {
                requestException = e;
                LoginLogger.log("AllLoginRequest", "exception = " + e);
            }
            return passportBean;
        }

        @Override
        protected void onPostExecute(PassportCommonBean passportResBean) {
            // Returns before hiding the loading view when the activity is gone or finishing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            loadingView.hide();
            if (requestException == null && passportResBean != null) {
                // 弹出其它错误信息
                if (0 == passportResBean.getCode()) {

                    LegoClientLog.writeClientLog(getActivity(), "loginbackfill", "entersuc", LoginConfig.clientName);

                    // The login platform is saved only when a third-party type was passed in, that
                    // is, when it is non-empty.
                    if (!TextUtils.isEmpty(thirdLoginType)) {
                        LoginPrivatePreferencesUtils.saveLoginPlat(thirdLoginType);
                    }
                    userId = passportResBean.getUserId();
                    ppu = passportResBean.getPpu();
                    HashMap<String, String> ppuMap = new HashMap<String, String>();
                    ppuMap.put("uid", userId);
                    ppuMap.put("PPU", ppu);
                    CookieUtils.saveCookieMap(getActivity(), ppuMap);
                    CookieUtils.saveCookies(getActivity());
                    CookieUtils.setLastCookieTime(System.currentTimeMillis());
                    LoginPrivatePreferencesUtils.removeOauthId();
                    // The flag means success is reported at most once and stops onDestroy from
                    // also reporting an error.
                    if (clearSessionOnExit) {
                        AccountManager.getInstance(getActivity()).notifyLoginSuccess(passportResBean);
                        clearSessionOnExit = false;
                    }
                    // The launch intent is returned unchanged with RESULT_OK.
                    getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
                    getActivity().finish();
                } else if (2 == passportResBean.getCode()) {
                    // The warn key from this response, not the field, goes to the reset screen.
                    String warnKey = passportResBean.getWarnkey();
                    clearSessionOnExit = false;
                    LoginLogger.log("TelVerifyFragment", "mMobile = " + mobile + ",mUserId = " + userId
                            + ",warnkey = " + warnKey);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    ResetPasswordFragment resetFragment = new ResetPasswordFragment();
                    resetFragment = resetFragment.newInstance(mobile, userId, warnKey, verifyCode, userName);
                    fragmentTransaction.setCustomAnimations(R.anim.loginsdk_push_left_in, R.anim.loginsdk_push_left_out,
                            R.anim.loginsdk_push_right_in, R.anim.loginsdk_push_right_out);
                    // Replaced without a back-stack entry, so back from the reset screen does not
                    // return here; the four animations are enter, exit, pop enter and pop exit.
                    fragmentTransaction.replace(R.id.container, resetFragment);
                    fragmentTransaction.commit();
                } else {
                    String msg = passportResBean.getMsg();
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null response or an exception is only logged; no toast is shown.
                LoginLogger.log("AllLoginRequest", "Login failed", "passportResBean = null");
            }
        }
    }

    // 验证手机号是否合法
    public boolean isValidMobile(String strIn) {
        // Accepts 11 digits starting with 13, 15, 17 or 18; for example "14900001111" is rejected.
        // The pattern is compiled on every call.
        Pattern mblPattern = Pattern.compile("^((13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
        Matcher mblMatcher = mblPattern.matcher(strIn);
        return mblMatcher.matches();
    }
}
