/*
 * Drives the SMS-code login screen. onCreateView builds the form and adds text watchers: the
 * get-code button turns on at 11 phone characters, and the login button at 11 phone plus 6 code
 * characters. A get-code tap checks the phone and runs a PictureCodeLoginTask, whose callback
 * stores the returned token and whether a code was sent. A login tap checks both fields and posts
 * a delayed MSG_LOGIN; the handler checks them again and calls doLogin, which registers
 * passportCallback and submits phone, code and token. Back presses first reset the loading overlay
 * and may return a phone-bind result to the caller.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dortefen.lego.clientlog.LegoClientLog;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.ActivityNavigator;
import com.dortefen.loginsdk.activity.StringValidator;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.internal.LoginFlow;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.login.client.LoginArguments;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.model.LoginSDKBean;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.service.BaseHandler;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.views.base.RequestLoadingDialog;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

/**
 * 动态密码登录页面
 */
public class PhoneDynamicLoginFragment extends Fragment implements
        View.OnClickListener, PhoneDynamicLoginActivity.PhoneDynamicBackHandler, UserAccountFragmentActivity.BackPressHandler {
    private InputMethodManager inputMethodManager;
    private RequestLoadingView requestLoadingView;
    private String fromActivity;
    /**
     * Written by smsCallback after a code request. While true, the phone watcher keeps the
     * get-code button disabled even at 11 characters.
     */
    private boolean codeRequested = false;
    private Button loginButton;
    private EditText phoneEdit;
    /**
     * Trimmed code text captured at validation time. doLogin reads this field and phone, not the
     * views.
     */
    private String verifyCode;
    private EditText codeEdit;
    private Button getCodeButton;
    //手机号码
    private String phone;
    private Animation shakeAnimation;
    /**
     * Device id fetched from LoginNavigator in onActivityCreated.
     */
    private String passportHelper;
    private RequestLoadingDialog loadingDialog;
    private RequestLoadingView loadingView;
    private CountdownTimer loginHelper;
    /**
     * Overwritten in finishWithBindResult from LoginArguments.isAutoBack on the bind bundle.
     */
    protected boolean isBindNeeded = true;
    protected boolean closeEnabled;
    /**
     * A positive click resets the dialog, and a negative click does nothing.
     */
    private RequestLoadingDialog.DialogActionListener dialogListener = new RequestLoadingDialog.DialogActionListener() {
        @Override
        public void onPositiveClick(RequestLoadingDialog.State state, Object tag) {
            loadingDialog.reset();
            if (tag instanceof Integer) {
                loadingDialog.reset();
            }
        }

        @Override
        public void onNegativeClick(RequestLoadingDialog.State state, Object tag) {
        }
    };
    /**
     * Returning false means the dialog does not consume back presses.
     */
    private RequestLoadingDialog.BackPressListener dialogCancelListener = new RequestLoadingDialog.BackPressListener() {
        @Override
        public boolean interceptBackPress() {
            return false;
        }
    };

    protected boolean registerEnabled;

    /**
     * What codes for handler messages; the handler switches on these two values.
     */
    private final static int MSG_LOGIN = 111;

    private final static int MSG_FOCUS_PHONE = 112;

    /**
     * Also used as the delay between a login tap and MSG_LOGIN, not only for focusing the phone
     * field on resume.
     */
    private final static long FOCUS_DELAY_MS = 300;

    /**
     * Private static and only read here, so every onCreateView prefills from the stored user
     * phone.
     */
    private static boolean prefillPhone = true;

    /**
     * Static, so a token from an earlier fragment instance is still sent by a later login. It
     * stays empty until onTokenReceived fires.
     */
    private static String token = "";

    private boolean codeRequestedFlag = false;


    // 验证码登录
    private BaseHandler handler = new BaseHandler() {

        // Reports the owner as finished once the fragment has no activity or the activity is
        // finishing.
        @Override
        public boolean isFinished() {
            if (getActivity() == null) return true;
            else return getActivity().isFinishing();
        }

        @Override
        public void handleMessage2(Message msg) {
            // Messages arrive up to 300 ms after posting, so the fragment may already be detached.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_LOGIN: {
                    // Fields are read again at delivery because the user may edit them during the
                    // delay. On failure the login button is made clickable again.
                    phone = phoneEdit.getText().toString().trim();
                    verifyCode = codeEdit.getText().toString().trim();
                    if (!validateInput(phone, verifyCode)) {
                        loginButton.setClickable(true);
                        return;
                    }
                    doLogin();
                    break;
                }
                case MSG_FOCUS_PHONE: {
                    // Posted from onResume, so focus and the keyboard return to the phone field
                    // after each resume.
                    phoneEdit.requestFocus();
                    inputMethodManager.showSoftInput(phoneEdit, 0);
                    break;
                }
            }
        }
    };
    private String pageName;
    private String sourcePage;
    /**
     * Replaced on every get-code tap. onResume uses it to dismiss the picture-code dialog, back
     * handling uses it to stop the countdown, and onDestroy releases it.
     */
    private PictureCodeLoginTask smsCodeSender;
    PictureCodeLoginTask.PictureCodeCallback smsCallback = new PictureCodeLoginTask.PictureCodeCallback() {
        @Override
        public void onTokenReceived(String t) {
            // Stores the token into the static field that doLogin passes to loginWithPhone.
            token = t;
        }

        @Override
        public void onLoginStateChanged(boolean codeSucc) {
            // A successful send blocks the get-code button through the phone watcher.
            codeRequested = codeSucc;
        }
    };

    public PhoneDynamicLoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.loginsdk_phone_dynamic_login_view, container, false);

        // Logs a page-show event before any view setup.
        LegoClientLog.writeClientLog(getActivity(), "loginmobile", "pageshow", LoginConstants.clientName);
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loginsdk_shake);
        Bundle bundle = getArguments();
        // Missing keys read as false, which hides the close and register title buttons.
        closeEnabled = bundle.getBoolean("com.dortefen:loginsdk:is_close_enable");
        registerEnabled = bundle.getBoolean("com.dortefen:loginsdk:is_login_register_enable");
        // Names the calling screen. The title-left and back paths compare it against fixed strings
        // to choose how to leave.
        fromActivity = bundle.getString("from_login");
        ViewStub phoneDynamicLoginStub = ((ViewStub) view.findViewById(R.id.phone_dynamic_login_stub));
        // The stub is inflated once, and all form views are looked up in the inflated subtree.
        View stubInflateView = phoneDynamicLoginStub.inflate();
        loginButton = (Button) stubInflateView.findViewById(R.id.phone_dynamic_password_button);
        loginButton.setOnClickListener(this);
        getCodeButton = (Button) stubInflateView.findViewById(R.id.get_affirm_button);
        codeEdit = (EditText) stubInflateView.findViewById(R.id.affirm_dynamic_phone);
        getCodeButton.setOnClickListener(this);
        phoneEdit = (EditText) stubInflateView.findViewById(R.id.dynamic_phone);
        phoneEdit.setOnClickListener(this);
        codeEdit.setOnClickListener(this);
        // Both buttons start unclickable and grey; only the watchers and the check below turn them
        // on.
        getCodeButton.setClickable(false);
        int textColor = getResources().getColor(R.color.dynamic_unlog_verify_color);
        getCodeButton.setTextColor(textColor);
        loginButton.setClickable(false);
        ImageButton leftTitleBtn = (ImageButton) view.findViewById(R.id.title_left_btn);
        TextView titleTxt = (TextView) view.findViewById(R.id.title);
        titleTxt.setVisibility(View.VISIBLE);
        loadingDialog = new RequestLoadingDialog(getActivity());
        loadingDialog.setStateListener(dialogListener);
        loadingDialog.setBackPressListener(dialogCancelListener);
        // Both loadingView and requestLoadingView look up R.id.request_loading, and the rest of
        // the class drives requestLoadingView.
        loadingView = (RequestLoadingView) view.findViewById(R.id.request_loading);
        leftTitleBtn.setVisibility(View.GONE);
        Button leftTitleTxtBtn = (Button) view.findViewById(R.id.title_left_txt_btn);
        if (closeEnabled) {
            leftTitleTxtBtn.setVisibility(View.VISIBLE);
        } else {
            leftTitleTxtBtn.setVisibility(View.INVISIBLE);
        }
        leftTitleTxtBtn.setOnClickListener(this);
        titleTxt.setText(R.string.login_user_title);
        Button rightTitleBtn = (Button) view.findViewById(R.id.title_right_btn);
        rightTitleBtn.setText(R.string.register_text);
        if (registerEnabled) {
            rightTitleBtn.setVisibility(View.VISIBLE);
        } else {
            rightTitleBtn.setVisibility(View.INVISIBLE);
        }
        rightTitleBtn.setOnClickListener(this);

        loginButton.setText(R.string.dynamic_login_verify);

        TextView tvReLogin = (TextView) stubInflateView.findViewById(R.id.dynamic_relogin);
        tvReLogin.setVisibility(View.VISIBLE);
        tvReLogin.setOnClickListener(this);

        // Runs before the watchers are attached, so this setText does not update the buttons.
        if (prefillPhone) {
            String phone = LoginPrivatePreferencesUtils.getUserPhone();
            // Null or empty stored phone both become an empty field.
            if (phone == null || "".equals(phone)) {
                phone = "";
            }
            phoneEdit.setText(phone);
        }

        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing the 11th digit with no code pending gives clickable and
                // highlighted; a 12th digit or a pending code greys it again.
                if (phoneEdit.getText().length() == 11 && !codeRequested) {
                    getCodeButton.setClickable(true);
                    int textColor = getResources().getColor(R.color.dynamic_login_verify_color);
                    getCodeButton.setTextColor(textColor);
                } else {
                    getCodeButton.setClickable(false);
                    int textColor = getResources().getColor(R.color.dynamic_unlog_verify_color);
                    getCodeButton.setTextColor(textColor);
                }
                // Every phone edit also recomputes the login button, because it depends on both
                // fields.
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before,
                                          int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The login button depends on both fields, so code edits recompute it as well.
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The prefill above ran before the watcher existed, so this covers an 11-character
        // prefilled phone.
        if (phoneEdit.getText().length() == 11) {
            getCodeButton.setClickable(true);
            textColor = getResources().getColor(R.color.dynamic_login_verify_color);
            getCodeButton.setTextColor(textColor);
        }
        String rememberUserPhone = LoginPrivatePreferencesUtils.getRememberUserPhone();
        if (TextUtils.isEmpty(rememberUserPhone)) {
            rememberUserPhone = "";
        }
        // Replaces whatever the prefill wrote. This setText fires the watcher, so both buttons are
        // recomputed from the remembered phone.
        phoneEdit.setText(rememberUserPhone);

        requestLoadingView = (RequestLoadingView) view.findViewById(R.id.request_loading);
        // The overlay gets no button click handling from this fragment.
        requestLoadingView.setOnButClickListener(null);


        return view;
    }

    /**
     * Enables login only when the code is exactly 6 and the phone exactly 11 characters long.
     * Example: 11 and 5 gives grey and unclickable; 11 and 6 gives white text on the verify color.
     */
    private void updateLoginButton() {
        if (codeEdit.getText().length() == 6 && phoneEdit.getText().length() == 11) {
            loginButton.setTextColor(Color.WHITE);
            loginButton.setClickable(true);
            int bgColor = getResources().getColor(R.color.dynamic_login_verify_color);
            loginButton.setBackgroundColor(bgColor);
        } else {
            int textColor = getResources().getColor(R.color.unlogin_text_grey);
            loginButton.setTextColor(textColor);
            loginButton.setClickable(false);
            int bgColor = getResources().getColor(R.color.unlogin_bg_grey);
            loginButton.setBackgroundColor(bgColor);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read here rather than in onCreateView because it needs the activity's application
        // context.
        passportHelper = LoginNavigator.getDeviceId(getActivity().getApplicationContext());
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loginsdk_shake);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard shown for this window, and the phone field takes focus right
        // away.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        phoneEdit.requestFocus();
        inputMethodManager.showSoftInput(phoneEdit, 0);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-focuses the phone field after FOCUS_DELAY_MS and closes any picture-code dialog left
        // open by the task.
        handler.sendEmptyMessageDelayed(MSG_FOCUS_PHONE, FOCUS_DELAY_MS);
        if (smsCodeSender != null) {
            smsCodeSender.dismissPictureCodeDialog();
        }

    }

    @Override
    public void onClick(View v) {
        // The login path hides the keyboard and validates here for immediate feedback. The actual
        // login is posted to the handler, which validates again.
        if (v.getId() == R.id.phone_dynamic_password_button) {
            // 登录
            LegoClientLog.writeClientLog(getActivity(), "loginmobile", "enter", LoginConstants.clientName);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            phone = phoneEdit.getText().toString().trim();
            verifyCode = codeEdit.getText().toString().trim();
            if (!validateInput(phone, verifyCode)) {
                return;
            }
            handler.sendEmptyMessageDelayed(MSG_LOGIN, FOCUS_DELAY_MS);
        }
        else if (v.getId() == R.id.dynamic_phone) {
            phoneEdit.requestFocus();
            inputMethodManager.showSoftInput(phoneEdit, 0);
        } else if (v.getId() == R.id.affirm_dynamic_phone) {
            codeEdit.requestFocus();
            inputMethodManager.showSoftInput(codeEdit, 0);
        } else if (v.getId() == R.id.get_affirm_button) {
            // 获取验证码
            LegoClientLog.writeClientLog(getActivity(), "loginmobile", "getcode", LoginConstants.clientName);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // The get-code path only needs a valid phone. A new task is built per tap and executed
            // with the client name and phone.
            phone = phoneEdit.getText().toString().trim();
            if (!validatePhone(phone)) {
                return;
            }
            smsCodeSender = new PictureCodeLoginTask(getActivity(), requestLoadingView, phone, getCodeButton, "0", smsCallback);
            smsCodeSender.execute(new String[]{LoginConstants.clientName, phone, "0", "", "", ""});
        } else if (v.getId() == R.id.title_left_txt_btn) {
            // The close text button reports a failed login for the intent's request to LoginFlow
            // before finishing with the dialog close animation.
            LoginFlow.notifyLoginFailed("登录失败", LoginFlow.getRequestFromIntent(getActivity().getIntent()));
            LegoClientLog.writeClientLog(getActivity(), "loginmobile", "close", LoginConstants.clientName);
            getActivity().finish();
            ActivityNavigator.applyDialogCloseAnimation(getActivity());
        } else if (v.getId() == R.id.title_left_btn) {
            LegoClientLog.writeClientLog(getActivity(), "loginmobile", "close", LoginConstants.clientName);
            // A web caller first tries the bind result and then falls through to onBackPressed.
            // Account or home-publish callers instead get RESULT_CANCELED and an immediate finish.
            if (fromActivity != null && fromActivity.equals("com.dortefen.activity.webactivity.SingleLinkedActivity")) {
                finishWithBindResult();
            } else if (fromActivity != null && (fromActivity.equals(UserAccountFragmentActivity.TAG) || fromActivity.equals("HomePublishFragment"))) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                ActivityNavigator.applyDialogCloseAnimation(getActivity());
                return;
            }
            getActivity().onBackPressed();
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else if (v.getId() == R.id.title_right_btn) {
            // 注册
            LegoClientLog.writeClientLog(getActivity(), "loginmobile", "register", LoginConstants.clientName);
            ((UserAccountFragmentActivity) getActivity()).switchPage("register");
        } else if (v.getId() == R.id.dynamic_relogin) {
            // 切换到账号登录
            LegoClientLog.writeClientLog(getActivity(), "loginmobile", "account", LoginConstants.clientName);
            // Hides the keyboard after the transaction is committed.
            openAccountFragment();
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Swaps in AccountLoginFragment2 with the same arguments and adds it to the back stack, so
     * back returns to this fragment.
     */
    private void openAccountFragment() {
        //设置页面切换的动画效果
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        AccountLoginFragment2 accountFragment = new AccountLoginFragment2();
        accountFragment.setArguments(getArguments());
        transaction.setCustomAnimations(R.anim.loginsdk_push_right_in, R.anim.loginsdk_push_right_out,
                R.anim.loginsdk_push_left_in, R.anim.loginsdk_push_left_out);
        transaction.replace(R.id.container, accountFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Stops any countdown, then consumes back only to reset a Loading or Error overlay, or to
     * return a bind result for the web caller. Returning false lets the activity handle the press.
     */
    @Override
    public boolean handleBack() {
        RequestLoadingView.State state = requestLoadingView.getState();
        if (null != smsCodeSender)
            smsCodeSender.stopCountdown();
        if (state == RequestLoadingView.State.Loading) {
            requestLoadingView.stateToNormal();
            return true;
        } else if (state == RequestLoadingView.State.Error) {
            requestLoadingView.stateToNormal();
            return true;
        }
        if (fromActivity != null && fromActivity.equals("com.dortefen.activity.webactivity.SingleLinkedActivity")) {
            finishWithBindResult();
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the overlay was Loading or Error and has been reset to normal.
     */
    @Override
    public boolean onBackPressed() {
        RequestLoadingView.State state = requestLoadingView.getState();
        if (null != smsCodeSender)
            smsCodeSender.stopCountdown();
        // Unlike handleBack, this always tries the bind result before checking the overlay;
        // that call finishes the activity only for a PHONE bind.
        finishWithBindResult();
        if (state == RequestLoadingView.State.Loading) {
            requestLoadingView.stateToNormal();
            return true;
        } else if (state == RequestLoadingView.State.Error) {
            requestLoadingView.stateToNormal();
            return true;
        }

        return false;
    }

    /**
     * A phone containing "*" is accepted without format checks, and the phone field is replaced by
     * the stored user phone. Example: "138****0000" passes. An empty or non-matching phone shakes
     * the field, shows a toast and returns false.
     */
    private boolean validatePhone(String phone) {
        String err = null;
        if (phone.contains("*")) {
            this.phone = LoginPrivatePreferencesUtils.getUserPhone();
        } else if (TextUtils.isEmpty(phone)) {
            err = "请输入手机号";
        } else if (!StringValidator.isPhoneNumber(phone)) {
            err = "请输入正确的手机号";
        }
        if (null != err) {
            phoneEdit.requestFocus();
            phoneEdit.startAnimation(shakeAnimation);
            Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Uses the same phone rules, then requires only a non-empty code. The 6-digit length is
     * enforced only by updateLoginButton keeping the button disabled.
     */
    private boolean validateInput(String phone, String password) {

        String err = null;
        if (phone.contains("*")) {
            this.phone = LoginPrivatePreferencesUtils.getUserPhone();
        } else if (TextUtils.isEmpty(phone)) {
            err = "请输入手机号";
        } else if (!StringValidator.isPhoneNumber(phone)) {
            err = "请输入11位手机号";
        }
        if (null != err) {
            phoneEdit.requestFocus();
            phoneEdit.startAnimation(shakeAnimation);
            Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            err = "请输入验证码";
        }
        if (null != err) {
            codeEdit.requestFocus();
            codeEdit.startAnimation(shakeAnimation);
            Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void doLogin() {
        // The overlay stays in Loading until one of passportCallback's methods resets it or
        // LoginFlow dismisses the UI.
        requestLoadingView.stateToLoading(getString(R.string.login_wait_alert));

        // The listener is added on each attempt and removed in every callback and in onDestroy.
        UserLoginModel.getInstance(getActivity()).addListener(passportCallback);
        UserLoginModel.getInstance(getActivity()).loginWithPhone(
                phone, verifyCode, token
        );
    }

    UserLoginModel.LoginListener passportCallback = new UserLoginModel.LoginListener() {

        @Override
        public void doRequestSuccess(PassportCommonBean bean) {
            LegoClientLog.writeClientLog(getActivity(), "loginmobile", "entersuc", LoginConstants.clientName);
            UserLoginModel.getInstance(getActivity().getApplicationContext()).removeListener(passportCallback);
            // On success, login stays disabled. dismissUi returns a timer that is kept so
            // onDestroy can cancel it.
            loginButton.setClickable(false);
            if (getActivity() == null) return;
            Request request = LoginFlow.getRequestFromIntent(getActivity().getIntent());
            LoginSDKBean userBean = LoginFlow.onLoginSuccess(getActivity(), "登录成功", request);
            countDownTimer = LoginFlow.dismissUi(getActivity(), userBean, request, requestLoadingView);
        }

        @Override
        public void doRequestWrong(PassportCommonBean bean) {
            // Unregisters first, then re-enables login and clears the overlay. A null bean shows
            // the generic check-failed text; otherwise the server message is shown.
            UserLoginModel.getInstance(getActivity().getApplicationContext()).removeListener(passportCallback);
            loginButton.setClickable(true);
            requestLoadingView.stateToNormal();

            if (getActivity() == null) return;
            if (bean == null) {
                ToastUtils.showToast(getActivity(), getString(R.string.login_check_fail));
            } else {
                ToastUtils.showToast(getActivity(), bean.getMsg());
            }

        }

        @Override
        public void doRequestWithException(Exception e) {
            // Same recovery as a wrong result, but the network toast appears only for a non-null
            // exception.
            UserLoginModel.getInstance(getActivity().getApplicationContext()).removeListener(passportCallback);
            loginButton.setClickable(true);
            requestLoadingView.stateToNormal();
            if (e != null) {
                ToastUtils.showToast(getActivity(), R.string.network_login_unuseable);
            }
        }
    };
    CountDownTimer countDownTimer;

    @Override
    public void onDestroy() {
        // Releases the SMS task, unregisters the login listener and cancels the dismiss timer, so
        // no callback touches the destroyed views.
        super.onDestroy();
        if (null != smsCodeSender) {
            smsCodeSender.release();
        }
        UserLoginModel.getInstance(getActivity().getApplicationContext()).removeListener(passportCallback);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private void finishWithBindResult() {

        // The bundle may be absent from the intent; LoginArguments reads the auto-back flag and
        // type from it.
        Bundle bindDataBean = getActivity().getIntent().getBundleExtra("bind_data_bean");
        isBindNeeded = LoginArguments.isAutoBack(bindDataBean);
        String bindFormType = LoginArguments.getType(bindDataBean);
        // Only a "PHONE" bind type returns a result and finishes. Other types update isBindNeeded
        // and leave the activity open.
        if (!TextUtils.isEmpty(bindFormType) && bindFormType.equals("PHONE")) {
            int telBindStatus;
            boolean isBind = LoginPrivatePreferencesUtils.getTelBindState();

            // TEL_BIND is 0 when the stored state says the phone is bound, and 1 otherwise.
            if (isBind) {
                telBindStatus = 0;
            } else {
                telBindStatus = 1;
            }

            // The same bundle is written back so the caller receives it alongside TEL_BIND in the
            // RESULT_OK intent.
            getActivity().getIntent().putExtra("bind_data_bean", bindDataBean);

            getActivity().getIntent().putExtra("TEL_BIND", telBindStatus);
            getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            getActivity().finish();
        }
    }
}
