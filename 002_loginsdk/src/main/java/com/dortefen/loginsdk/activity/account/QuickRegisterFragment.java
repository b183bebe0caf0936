/*
 * Runs the quick phone registration screen: the user enters a phone number, requests an SMS code,
 * types the code and a password, and submits. The get-code click starts a PictureCodeLoginTask,
 * whose callback stores the returned token and the countdown state that the text watchers read
 * when enabling buttons. submitRegister checks the fields, adds registerListener to the
 * UserLoginModel singleton and calls register with the stored token; the listener hides the
 * loading view and reports the outcome. isCloseEnable is read in onCreate and must be set before
 * onCreateView builds the title bar. The listener is removed on every result and again in
 * onDestroy.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.dortefen.lego.clientlog.LegoClientLog;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.ActivityNavigator;
import com.dortefen.loginsdk.activity.StringValidator;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.internal.LoadingController;
import com.dortefen.loginsdk.internal.LoginFlow;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.task.AsyncTaskUtils;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.views.base.RequestLoadingDialog;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

public class QuickRegisterFragment extends Fragment implements View.OnClickListener, UserAccountFragmentActivity.BackPressHandler {

    /**
     * 通道
     */
    private static String channel;

    /**
     * Static fields are shared by every instance of this fragment; channel and deviceId are
     * rewritten in initViews each time a view is created.
     */
    private static String deviceId;

    /**
     * 获取验证码回调返回的token
     */
    private static String smsToken = "";

    /**
     * 手机号
     */
    private String phoneNumber;

    /**
     * 密码
     */
    private String password;

    /**
     * 验证码
     */
    private PictureCodeLoginTask smsTask;
    /**
     * The host activity when it implements LoadingController, otherwise null; the close button and
     * a successful registration report through it.
     */
    private LoadingController loginCallback;
    private RequestLoadingView loadingView;
    private RequestLoadingDialog loadingDialog;
    private Button registerButton;
    private Button getCodeButton;
    private EditText phoneInput;// 手机号码
    private EditText codeInput;// 验证码
    private EditText passwordInput;// 密码
    private Animation shakeAnimation;
    /**
     * Static, so shared across instances: reset to true on each onCreateView and cleared after the
     * first switch to PhoneDynamicLoginFragment, so repeated cancel clicks push only one page.
     */
    private static boolean shouldNavigate;
    private InputMethodManager inputMethodManager;
    /**
     * True while the SMS countdown runs, as reported by smsCallback; while it is set, the phone
     * watcher keeps the get-code button disabled.
     */
    private boolean smsCodeRunning;
    private boolean isCloseEnable;
    private Request request;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof LoadingController) {
            loginCallback = (LoadingController) getActivity();
        }

        // A missing request or missing params leave isCloseEnable at false, which hides the close
        // button.
        request = LoginFlow.getRequestFromIntent(getActivity().getIntent());
        if (request != null && request.getParams() != null) {
            isCloseEnable = request.getParams().getBoolean("com.dortefen:loginsdk:is_close_enable");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loginsdk_quick_register, container, false);
        // initViews calls updateRegisterButton and attaches the watchers, so the views must be
        // inflated and the shake animation loaded before it runs.
        initState();
        initTitleBar(view);
        initViews(view);
        return view;
    }

    private void initState() {
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loginsdk_shake);
        // Each new view re-arms the one-time navigation to the dynamic login page.
        shouldNavigate = true;
    }

    private void initTitleBar(View view) {
        View leftBtn = view.findViewById(R.id.title_left_btn);
        leftBtn.setVisibility(View.GONE);
        Button left_txt_tbn = (Button) view.findViewById(R.id.title_left_txt_btn);
        // INVISIBLE still reserves the button's space in the layout, unlike the GONE used for the
        // left icon button.
        if (isCloseEnable) {
            left_txt_tbn.setVisibility(View.VISIBLE);
        } else {
            left_txt_tbn.setVisibility(View.INVISIBLE);
        }

        left_txt_tbn.setOnClickListener(this);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.quick_reg);

        Button right_tbn = (Button) view.findViewById(R.id.title_right_btn);
        right_tbn.setText(R.string.login_manager_btn_text);
        right_tbn.setVisibility(View.VISIBLE);
        right_tbn.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        LegoClientLog.writeClientLog(getActivity(), "loginregister", "pageshow", LoginConstants.clientName);
        deviceId = LoginNavigator.getDeviceId(getActivity().getApplicationContext());
        channel = LoginConstants.clientName;
        // The same dialog is handed to every PictureCodeLoginTask; its negative action can switch
        // to the dynamic login page through loadingCallback.
        loadingDialog = new RequestLoadingDialog(getActivity());
        loadingDialog.setStateListener(loadingCallback);
        loadingDialog.setBackPressListener(loadingCancelCallback);

        phoneInput = (EditText) view.findViewById(R.id.dynamic_phone);
        // Optional prefilled number taken from the fragment arguments, when they exist.
        String phonenum = getArguments() == null ? null : getArguments().getString("phonenum");
        if (!TextUtils.isEmpty(phonenum)) {
            phoneInput.setText(phonenum);
        }
        codeInput = (EditText) view.findViewById(R.id.affirm_dynamic_phone);
        passwordInput = (EditText) view.findViewById(R.id.affirm_pwd_phone);

        getCodeButton = (Button) view.findViewById(R.id.get_affirm_button);

        registerButton = (Button) view.findViewById(R.id.reg_dynamic_password_button);

        getCodeButton.setOnClickListener(this);
        getCodeButton.setClickable(false);
        registerButton.setOnClickListener(this);
        // updateRegisterButton below recomputes clickability from the field lengths, so with empty
        // fields the button still starts disabled.
        registerButton.setClickable(true);

        phoneInput.requestFocus();
        updateRegisterButton();

        loadingView = (RequestLoadingView) view.findViewById(R.id.request_loading);
        loadingView.setOnButClickListener(null);

        // 获取验证码按钮，只有手机号码为11位且不在倒计时中时才可点击并变蓝色
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing the 11th digit enables and recolors get-code unless a countdown
                // is running; deleting back to 10 digits disables it again.
                if (phoneInput.getText().length() == 11 && !smsCodeRunning) {
                    getCodeButton.setClickable(true);
                    int color = getResources().getColor(R.color.dynamic_login_verify_color);
                    getCodeButton.setTextColor(color);
                } else {
                    getCodeButton.setClickable(false);
                    int color = getResources().getColor(R.color.dynamic_unlog_verify_color);
                    getCodeButton.setTextColor(color);
                }

                updateRegisterButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegisterButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegisterButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The prefilled number was set before the watcher was attached, so the watcher never saw
        // it; this check enables get-code for an 11-character prefilled number.
        if (phoneInput.getText().length() == 11) {
            getCodeButton.setClickable(true);
            int color = getResources().getColor(R.color.dynamic_login_verify_color);
            getCodeButton.setTextColor(color);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The InputMethodManager is obtained here, and onClick uses it later to show or hide the
        // keyboard.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        phoneInput.requestFocus();
        inputMethodManager.showSoftInput(phoneInput, 0);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (smsTask != null) {
            // Any picture-code dialog left open by the SMS task is closed when the screen comes
            // back to the foreground.
            smsTask.dismissPictureCodeDialog();
        }
    }

    /**
     * 需要全部都有输入值之后，才能变蓝色，并可以点击
     */
    private void updateRegisterButton() {
        // Example: code "123456", an 11-digit phone and password "abc123" (6 characters) enable
        // the button; a 5-character password keeps it grey and unclickable. Every text change
        // recomputes this, which also re-enables the button after a submit disabled it.
        if (codeInput.getText().length() == 6 && phoneInput.getText().length() == 11
                && passwordInput.getText().length() > 5) {
            int color = Color.WHITE;
            registerButton.setTextColor(color);
            registerButton.setClickable(true);
            color = getResources().getColor(R.color.dynamic_login_verify_color);
            registerButton.setBackgroundColor(color);
        } else {
            int color = getResources().getColor(R.color.unlogin_text_grey);
            registerButton.setTextColor(color);
            registerButton.setClickable(false);
            color = getResources().getColor(R.color.unlogin_bg_grey);
            registerButton.setBackgroundColor(color);
        }

    }

    @Override
    public boolean onBackPressed() {
        LogFacade.logInfo("logintrace", "login back");
        // Back is consumed only to hide the loading view while it is loading or showing an error;
        // otherwise false lets the host handle it.
        RequestLoadingView.State currentState = loadingView.getState();
        if (currentState == RequestLoadingView.State.Loading) {
            loadingView.hide();
            return true;
        }
        if (currentState == RequestLoadingView.State.Error) {
            loadingView.hide();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_btn) {
            LegoClientLog.writeClientLog(getActivity(), "loginregister", "login", LoginConstants.clientName);
            ((UserAccountFragmentActivity) getActivity()).switchPage("login");
        } else if (v.getId() == R.id.title_left_txt_btn) {
            LegoClientLog.writeClientLog(getActivity(), "loginregister", "close", LoginConstants.clientName);
            String msg = "取消注册";
            // Reports status 2 with the cancel text to the host, then applies the dialog close
            // animation.
            loginCallback.updateLoadingView(2, msg);
            ActivityNavigator.applyDialogCloseAnimation(getActivity());
        } else if (v.getId() == R.id.dynamic_phone) {
            phoneInput.requestFocus();
            inputMethodManager.showSoftInput(phoneInput, 0);
        } else if (v.getId() == R.id.affirm_dynamic_phone) {
            codeInput.requestFocus();
            inputMethodManager.showSoftInput(codeInput, 0);
        } else if (v.getId() == R.id.affirm_pwd_phone) {
            passwordInput.requestFocus();
            inputMethodManager.showSoftInput(passwordInput, 0);
        } else if (v.getId() == R.id.get_affirm_button) {
            // 验证码
            LegoClientLog.writeClientLog(getActivity(), "loginregister", "getcode", LoginConstants.clientName);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Kept in the field because submitRegister falls back to it when the input is blank,
            // and loadingCallback saves it.
            phoneNumber = phoneInput.getText().toString().trim();
            if (!checkPhone(phoneNumber)) {
                return;
            }
            // Any running code task is cancelled before the new one is created, so only one
            // countdown drives the button.
            AsyncTaskUtils.cancelTask(smsTask);
            smsTask = new PictureCodeLoginTask(getActivity(), loadingView, phoneNumber, getCodeButton, loadingDialog,
                    "1", smsCallback);
            smsTask.execute(channel, phoneNumber, "1", "", "", "");
        } else if (v.getId() == R.id.reg_dynamic_password_button) {
            LegoClientLog.writeClientLog(getActivity(), "loginregister", "enter", LoginConstants.clientName);
            // 注册
            registerButton.setClickable(false);
            // The button stays disabled until a check fails or a register result arrives; the
            // empty-code and empty-password returns leave it disabled until the next text change
            // recomputes it.
            submitRegister();
        }

    }

    PictureCodeLoginTask.PictureCodeCallback smsCallback = new PictureCodeLoginTask.PictureCodeCallback() {

        @Override
        public void onTokenReceived(String token) {
            // Stored in a static field and passed to register; it stays empty until a code request
            // delivers a token.
            smsToken = token;
        }

        @Override
        public void onLoginStateChanged(boolean enable) {
            smsCodeRunning = enable;
        }

    };

    /**
     * 提交注册
     */
    private void submitRegister() {

        // A blank input keeps the number saved by the last get-code click.
        if (!phoneInput.getText().toString().trim().equals("")) {
            phoneNumber = phoneInput.getText().toString().trim();
        }

        String code = codeInput.getText().toString().trim();
        String pwd = passwordInput.getText().toString().trim();

        // Checks run in order: phone, code present, password present, then password rules; each
        // failure focuses and shakes the field in question.
        if (!checkPhone(phoneNumber)) {
            registerButton.setClickable(true);
            return;
        }

        if (TextUtils.isEmpty(code)) {
            codeInput.requestFocus();
            codeInput.startAnimation(shakeAnimation);
            String errorString = "验证码未填写";
            Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            passwordInput.requestFocus();
            passwordInput.startAnimation(shakeAnimation);
            String errorString = "密码未填写";
            Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
            return;
        }

        password = pwd;

        if (!checkPassword(password)) {
            registerButton.setClickable(true);
            return;
        }

        // Shown before the request starts so onBackPressed can hide it while waiting.
        loadingView.showLoading(getString(R.string.reg_wait_alert));

        // The listener is added before register is called, so a result cannot arrive with no
        // receiver.
        UserLoginModel.getInstance(getActivity()).addListener(registerListener);
        UserLoginModel.getInstance(getActivity().getApplicationContext()).register(channel, phoneNumber, code, pwd,
                smsToken);

    }

    /**
     * 判断密码是否符合要求
     */
    private boolean checkPassword(String pwd) {
        String errorString = null;
        // Later checks overwrite errorString, so the message shown comes from the last check that
        // failed. The regex accepts 6 to 16 characters of any kind except line terminators, so
        // "abc12" (5 characters) fails. The numeric and alphabetic branches apply the same repeat
        // and sequence checks to those character classes only.
        if (pwd.equals("") || !pwd.matches("^(.){6,16}$")) {
            errorString = "密码为空或长度错误，请输入正确的密码";
        }

        if (StringValidator.isNumeric(pwd)) {
            if (StringValidator.isRepeatedChar(pwd) || StringValidator.isAscendingSequence(pwd)) {
                errorString = "不能使用连续的密码";
            }
        }

        if (StringValidator.isAlphabetic(pwd)) {
            if (StringValidator.isRepeatedChar(pwd) || StringValidator.isAscendingSequence(pwd)) {
                errorString = "不能使用连续的密码";
            }
        }

        if (StringValidator.isRepeatedChar(pwd)) {
            errorString = "密码不能为相同的字符";
        }

        if (StringValidator.isUnderscores(pwd)) {
            errorString = "密码不能都是下划线";
        }

        if (errorString != null) {
            passwordInput.requestFocus();
            passwordInput.startAnimation(shakeAnimation);
            Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    UserLoginModel.LoginListener registerListener = new UserLoginModel.LoginListener() {

        @Override
        public void doRequestSuccess(PassportCommonBean info) {
            LegoClientLog.writeClientLog(getActivity(), "loginregister", "entersuc", LoginConstants.clientName);

            // Each outcome removes the listener first, so the singleton holds no reference to this
            // fragment after a result.
            UserLoginModel.getInstance(getActivity().getApplicationContext()).removeListener(registerListener);
            loadingView.hide();
            registerButton.setClickable(true);
            // RESULT_OK is set for the host before status 0 and the success text are reported.
            getActivity().setResult(Activity.RESULT_OK);

            if (loginCallback != null) {
                String msg = "注册成功";
                loginCallback.updateLoadingView(0, msg);
            }

        }

        @Override
        public void doRequestWrong(PassportCommonBean info) {
            UserLoginModel.getInstance(getActivity().getApplicationContext()).removeListener(registerListener);
            loadingView.hide();
            registerButton.setClickable(true);
            // With no activity the method stops before showing the server message and before
            // passing the failure bean and the launching request to LoginFlow.
            if (getActivity() == null) {
                return;
            }
            String errorString = info.getMsg();
            ToastUtils.showToast(getActivity().getApplicationContext(), errorString);
            LoginFlow.notifyLoginFailed(info, LoginFlow.getRequestFromIntent(getActivity().getIntent()));
        }

        @Override
        public void doRequestWithException(Exception exception) {
            UserLoginModel.getInstance(getActivity().getApplicationContext()).removeListener(registerListener);
            loadingView.hide();
            registerButton.setClickable(true);
            // The UI is reset either way, but the network toast appears only when an exception was
            // supplied.
            if (exception != null) {
                ToastUtils.showToast(getActivity(), R.string.network_login_unuseable);
            }
        }
    };

    /**
     * 校验手机号码
     */
    private boolean checkPhone(String phone) {
        String errorString = null;

        // Emptiness is checked first, so a blank field gets the prompt to enter a number rather
        // than the format error; the format rule comes from StringValidator.isPhoneNumber.
        if (TextUtils.isEmpty(phone)) {
            // 提示手机号码不能为空
            errorString = "请输入手机号";
        } else if (!StringValidator.isPhoneNumber(phone)) {
            // 手机号码输入异常
            errorString = "请输入正确的手机号";
        }

        if (errorString != null) {
            phoneInput.requestFocus();
            phoneInput.startAnimation(shakeAnimation);
            Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 进度条Callback
     */
    private RequestLoadingDialog.DialogActionListener loadingCallback = new RequestLoadingDialog.DialogActionListener() {
        @Override
        public void onPositiveClick(RequestLoadingDialog.State state, Object tag) {
            // The positive action only closes the dialog.
            loadingDialog.dismiss();

        }

        @Override
        public void onNegativeClick(RequestLoadingDialog.State state, Object tag) {
            // The negative action saves the number, then replaces the container with
            // PhoneDynamicLoginFragment, which gets the same arguments, and adds it to the back
            // stack so back returns here.
            loadingDialog.dismiss();
            if (shouldNavigate) {
                LoginPrivatePreferencesUtils.saveUserPhone(phoneNumber);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                PhoneDynamicLoginFragment fragment = new PhoneDynamicLoginFragment();
                fragment.setArguments(getArguments());
                transaction.setCustomAnimations(R.anim.loginsdk_push_left_in, R.anim.loginsdk_push_left_out,
                        R.anim.loginsdk_push_right_in, R.anim.loginsdk_push_right_out);
                transaction.replace(R.id.container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                shouldNavigate = false;
            }
        }
    };

    /**
     * 进度条取消Callback
     */
    private RequestLoadingDialog.BackPressListener loadingCancelCallback = new RequestLoadingDialog.BackPressListener() {
        @Override
        public boolean interceptBackPress() {
            // Returning false takes no action here and lets the back press through to the dialog's
            // own handling.
            return false;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener again in case no register result arrived before the fragment was
        // destroyed.
        UserLoginModel.getInstance(getActivity().getApplicationContext()).removeListener(registerListener);
    }
}
