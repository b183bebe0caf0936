/*
 * Runs a login screen where the user enters a phone number and a six-digit SMS code, hosted by
 * AccountGroupActivity. onCreateView wires the inputs and prefills a stored number, and text
 * watchers enable the get-code and login buttons only at the exact lengths 11 and 6. Get-code
 * validates the number and starts a PictureCodeLoginTask, whose callback keeps a token in the
 * static verifiedCode and the sending flag in codeSending. Login validates again and posts
 * MSG_LOGIN after 300 ms; the handler registers loginCallback and calls loginWithPhone, and each
 * callback outcome unregisters it before finishing the activity or re-enabling the button.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.dortefen.lego.clientlog.LegoClientLog;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.ActivityNavigator;
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.login.client.RemoteViewHolder;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.task.AsyncTaskUtils;
import com.dortefen.loginsdk.service.BaseHandler;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.views.base.RequestLoadingDialog;
import com.dortefen.loginsdk.views.base.RequestLoadingView;
import com.dortefen.loginsdk.views.AuthenticationDialog;

import java.util.regex.Pattern;

/**
 * 金融动态快速登录Fragment类
 */

public class FinanceDynamicLoginFragment extends Fragment implements View.OnClickListener, AccountGroupActivity.FragmentBackHandler {

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button loginButton;
    public static String verifiedCodeKey = "mVerifiedCode";
    private Animation shakeAnimation;
    private Animation refreshAnimation;

    private String phone;
    private String code;

    private InputMethodManager inputMethodManager;
    private AuthenticationDialog dialogHelper;
    private RequestLoadingDialog loadingDialog;

    private RequestLoadingView loadingView;
    private Bitmap bitmap;
    private RemoteViewHolder loginClient;



    private static boolean prefillPhone = true; // 是否预填最近使用手机号
    private static final int MSG_LOGIN = 111; // 登录
    private static final int MSG_FOCUS_INPUT = 112; // 弹起键盘

    /**
     * One delay for both the posted login message and the keyboard focus message, in milliseconds.
     */
    private static final long DELAY_MS = 300;


    /**
     * 添加金融登录需要的字段
     */
    private Bundle financeBean;
    /**
     * Static, so the token from the last get-code request is shared by every instance and outlives
     * a recreated fragment; it starts empty, so a login sent before any code request passes an
     * empty third argument to loginWithPhone.
     */
    private static String verifiedCode = "";
    private PendingLoginInfo pendingInfo;


    /**
     * Only the latest get-code task is kept: onClick cancels the previous one before replacing it,
     * and handleBack cancels it on back press.
     */
    private PictureCodeLoginTask getCodeTask;
    private RequestLoadingView requestLoadingView;


    private boolean codeSending;

    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loginsdk_phone_dynamic_finlogin_view, container, false);
        LegoClientLog.writeClientLog(getActivity(), "loginmoneymobi", "pageshow", LoginConfig.clientName);
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loginsdk_shake);
        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loginsdk_area_refresh_rotate);
        // 接受登录数据
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays null when there are no arguments or the key is absent; a non-null value
            // decides whether the success and close paths attach the FINANCE_* extras to the
            // activity result.
            financeBean = bundle.getBundle("finance_login_bean");
        }

        loginButton = (Button) view.findViewById(R.id.phone_dynamic_password_button);
        loginButton.setOnClickListener(this);

        getCodeButton = (Button) view.findViewById(R.id.get_affirm_button);
        codeEdit = (EditText) view.findViewById(R.id.affirm_dynamic_phone);
        getCodeButton.setOnClickListener(this);

        phoneEdit = (EditText) view.findViewById(R.id.dynamic_phone);
        phoneEdit.setOnClickListener(this);
        codeEdit.setOnClickListener(this);
        // Both buttons start unclickable and grey; the watchers and the length check further down
        // turn them back on.
        getCodeButton.setClickable(false);
        int colorId = getResources().getColor(R.color.dynamic_unlog_verify_color);
        getCodeButton.setTextColor(colorId);
        loginButton.setClickable(false);

        // 标题相关
        ImageButton close = (ImageButton) view.findViewById(R.id.title_left_btn);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        loadingDialog = new RequestLoadingDialog(getActivity());
        loadingDialog.setStateListener(dialogCallback);
        loadingDialog.setBackPressListener(dialogCancelCallback);


        requestLoadingView = (RequestLoadingView) view.findViewById(R.id.request_loading);




        // The caller's RemoteViews are attached to the dynamic_finance_layout container through
        // RemoteViewHolder, which later loads the picture image and is released in onDestroy.
        RemoteViews viewProvider = (RemoteViews) getArguments().getParcelable("login_remote_view");
        loginClient = new RemoteViewHolder().attachRemoteView(view.findViewById(R.id.dynamic_finance_layout), viewProvider);

        close.setVisibility(View.GONE);

        Button closeRight = (Button) view.findViewById(R.id.title_left_txt_btn);
        closeRight.setVisibility(View.VISIBLE);
        closeRight.setOnClickListener(this);
        title.setText(R.string.login_user_title);
        Button registerButton = (Button) view.findViewById(R.id.title_right_btn);
        registerButton.setText(R.string.register_text);
        registerButton.setVisibility(View.VISIBLE);
        registerButton.setOnClickListener(this);
        loginButton.setText(R.string.dynamic_login_verify);
        TextView relogin = (TextView) view.findViewById(R.id.dynamic_relogin);
        relogin.setVisibility(View.VISIBLE);
        relogin.setOnClickListener(this);
        if (prefillPhone) {
            // 预填最近用户手机号码
            String phone = LoginPrivatePreferencesUtils.getFinanceUserPhone();
            // A null or empty stored value both end up as an empty field.
            if (phone == null || "".equals(phone)) {
                phone = "";
            }
            // This runs before the watcher below is attached, so it does not update the buttons;
            // the length check after the watchers covers that.
            phoneEdit.setText(phone);
        }
        // Recomputes both buttons on every phone edit, e.g. typing the eleventh digit while no
        // code request is sending makes get-code clickable, and deleting one digit greys it again.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This checks length only, so the get-code button stays disabled while codeSending
                // is true. codeSending is updated through onLoginStateChanged. Full format checking
                // happens in validatePhone when the button is clicked.
                if (phoneEdit.getText().length() == 11 && !codeSending) {
                    getCodeButton.setClickable(true);
                    int colorId = getResources().getColor(R.color.dynamic_login_verify_color);
                    getCodeButton.setTextColor(colorId);
                } else {
                    getCodeButton.setClickable(false);
                    int colorId = getResources().getColor(R.color.dynamic_unlog_verify_color);
                    getCodeButton.setTextColor(colorId);
                }

                refreshLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Code edits only affect the login button, whose state depends on both fields.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Catches a prefilled number of exactly 11 characters, which the watcher missed because it
        // was not yet attached; colorId reuses the variable declared earlier in this method.
        if (phoneEdit.getText().length() == 11) {
            getCodeButton.setClickable(true);
            colorId = getResources().getColor(R.color.dynamic_login_verify_color);
            getCodeButton.setTextColor(colorId);
        }

        // 读取记住的手机号并填写
        String phone = LoginPrivatePreferencesUtils.getRememberUserPhone();
        if (TextUtils.isEmpty(phone)) {
            phone = "";
        }
        phoneEdit.setText(phone);


        loadingView = (RequestLoadingView) view.findViewById(R.id.request_loading);
        loadingView.setOnButClickListener(null);

        // The picture image is loaded only after loginClient is created above.
        showCaptchaImage();
        refreshLoginButton();
        return view;
    }


    /**
     * Enabled only at exact lengths, e.g. a five-digit code or a ten-digit phone keeps the button
     * grey and unclickable; codeSending plays no part here.
     */
    private void refreshLoginButton() {
        if (codeEdit.getText().length() == 6 && phoneEdit.getText().length() == 11) {
            loginButton.setTextColor(Color.WHITE);
            loginButton.setClickable(true);
            int colorId = getResources().getColor(R.color.dynamic_login_verify_color);
            loginButton.setBackgroundColor(colorId);
        } else {
            int colorIdTxt = getResources().getColor(R.color.unlogin_text_grey);
            loginButton.setTextColor(colorIdTxt);
            loginButton.setClickable(false);
            int colorId = getResources().getColor(R.color.unlogin_bg_grey);
            loginButton.setBackgroundColor(colorId);
        }
    }

    private void showCaptchaImage() {
        // Reads the base64 image text passed in the arguments under "login_pic" and hands it to
        // the remote view holder to decode and show.
        String b64img = getArguments().getString("login_pic");
        loginClient.loadImage(b64img);
    }

    /**
     * isFinished reports true once the fragment has no activity or it is finishing; handleMessage2
     * repeats that check so a delayed message arriving after the screen closes touches no views.
     */
    private BaseHandler messageHandler = new BaseHandler() {
        @Override
        public boolean isFinished() {
            if (getActivity() == null) {
                return true;
            }
            return getActivity().isFinishing();
        }
        @Override
        public void handleMessage2(android.os.Message msg) {

            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            switch (msg.what) {
                case MSG_LOGIN:
                    // The fields are read again on delivery because the user may have edited them
                    // during the 300 ms delay.
                    phone = phoneEdit.getText().toString().trim();
                    code = codeEdit.getText().toString().trim();
                    if (!validateInputs(phone, code)) {
                        // onClick made the button unclickable before posting, so a failed check
                        // here gives it back.
                        loginButton.setClickable(true);
                        return;
                    }
                    loadingView.showMessage(getString(R.string.login_wait_alert));
                    // The listener is added before the request so the result is not missed; every
                    // callback method removes it again.
                    UserLoginModel.getInstance(getActivity()).addListener(loginCallback);
                    UserLoginModel.getInstance(getActivity()).loginWithPhone(phone, code, verifiedCode);
                    break;
                case MSG_FOCUS_INPUT:
                    // Posted from onResume; inputMethodManager is set in onActivityCreated, which
                    // runs earlier in the lifecycle.
                    phoneEdit.requestFocus();
                    inputMethodManager.showSoftInput(phoneEdit, 0);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 手动输入手机号动态密码登录请求回调
     */
    UserLoginModel.LoginListener loginCallback = new UserLoginModel.LoginListener() {

        @Override
        public void doRequestSuccess(PassportCommonBean bean) {
            LegoClientLog.writeClientLog(getActivity(), "loginmoneymobi", "entersuc", LoginConfig.clientName);
            UserLoginModel.getInstance(getActivity().getApplicationContext()).removeListener(loginCallback);
            loginButton.setClickable(false);
            loadingView.reset();
            if (financeBean != null) {
                // The finance data and the status values are put on the activity's own intent,
                // which is then returned as the result.
                getActivity().getIntent().putExtra("FINANCE_BEAN", financeBean);
                getActivity().getIntent().putExtra("FINANCE_STATUS", "FINANCE_LOGIN");
                getActivity().getIntent().putExtra("FINANCE_LOGIN_STATUS", 0);
                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            } else {
                getActivity().setResult(Activity.RESULT_OK);
            }
            if(getActivity() == null){
                return;
            }
            // Sets the result again with the activity intent, so it carries whatever extras were
            // added above, then closes the activity.
            getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            getActivity().finish();
        }

        @Override
        public void doRequestWrong(PassportCommonBean bean) {

            UserLoginModel.getInstance(getActivity().getApplicationContext()).removeListener(loginCallback);
            loginButton.setClickable(true);
            loadingView.reset();
            if (getActivity() == null) {
                return;
            }
            if (bean == null) {
                ToastUtils.showToast(getActivity(), getString(R.string.login_check_fail));
            } else {
                ToastUtils.showToast(getActivity(), bean.getMsg());
            }
        }

        @Override
        public void doRequestWithException(Exception e) {

            UserLoginModel.getInstance(getActivity().getApplicationContext()).removeListener(loginCallback);
            loginButton.setClickable(true);
            loadingView.reset();
            if (e != null) {
                ToastUtils.showToast(getActivity(), R.string.network_login_unuseable);
            }
        }
    };




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loginsdk_shake);
        // The input method manager is first obtained here, so onClick and the handler's focus case
        // depend on the activity having been created.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the window to keep the soft keyboard shown whenever it gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        phoneEdit.requestFocus();
        inputMethodManager.showSoftInput(phoneEdit, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refocuses the phone field after a short delay and dismisses any picture dialog the
        // get-code task left open.
        messageHandler.sendEmptyMessageDelayed(MSG_FOCUS_INPUT, DELAY_MS);
        if (getCodeTask != null) {
            getCodeTask.dismissPictureCodeDialog();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.phone_dynamic_password_button) {
            LegoClientLog.writeClientLog(getActivity(), "loginmoneymobi", "enter", LoginConfig.clientName);
            // Disabled first to block a second tap; if validation fails here it stays unclickable
            // until a text change calls refreshLoginButton.
            loginButton.setClickable(false);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            phone = phoneEdit.getText().toString().trim();
            code = codeEdit.getText().toString().trim();
            if (!validateInputs(phone, code)) {
                return;
            }
            // Validation runs again when this message is handled.
            messageHandler.sendEmptyMessageDelayed(MSG_LOGIN, DELAY_MS);
        } else if (v.getId() == R.id.dynamic_phone) {
            phoneEdit.requestFocus();
            inputMethodManager.showSoftInput(phoneEdit, 0);
        } else if (v.getId() == R.id.affirm_dynamic_phone) {
            codeEdit.requestFocus();
            inputMethodManager.showSoftInput(codeEdit, 0);
        } else if (v.getId() == R.id.get_affirm_button) {
            LegoClientLog.writeClientLog(getActivity(), "loginmoneymobi", "getcode", LoginConfig.clientName);
            // 关闭键盘
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // validatePhone may replace this field with the stored user phone when the text
            // contains "*", so the task below receives that number instead of the masked one.
            phone = phoneEdit.getText().toString().trim();

            // 校验手机号
            if (!validatePhone(phone)) {
                return;
            }

            // Cancels any earlier request before starting a new one, so two code requests never
            // run together through this field.
            AsyncTaskUtils.cancelTask(getCodeTask);
            getCodeTask = new PictureCodeLoginTask(getActivity(), loadingView, phone, getCodeButton, "0", getCodeCallback);

            // Task arguments are the client name, the phone, "0" and three empty strings, in that
            // order.
            getCodeTask.execute(new String[]{
                    LoginConfig.clientName,
                    phone,
                    "0",
                    "",
                    "",
                    ""
            });
        } else if (v.getId() == R.id.title_left_txt_btn) {
            // With finance data the result carries the FINANCE_BACK status; the activity then
            // finishes and navigates home.
            LegoClientLog.writeClientLog(getActivity(), "loginmoneymobi", "close", LoginConfig.clientName);
            if (financeBean != null) {
                getActivity().getIntent().putExtra("FINANCE_BEAN", financeBean);
                getActivity().getIntent().putExtra("FINANCE_STATUS", "FINANCE_BACK");
                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            }
            getActivity().finish();
            ActivityNavigator.goHome(getActivity());
        } else if (v.getId() == R.id.title_left_btn) {
            getActivity().onBackPressed();
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else if (v.getId() == R.id.title_right_btn) {
            LegoClientLog.writeClientLog(getActivity(), "loginmoneymobi", "register", LoginConfig.clientName);
            ((AccountGroupActivity) getActivity()).switchPage("register");
        } else if (v.getId() == R.id.dynamic_relogin){//账号登录
            LegoClientLog.writeClientLog(getActivity(), "loginmoneymobi", "account", LoginConfig.clientName);
            getActivity().onBackPressed();
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }


    @Override
    public boolean handleBack() {
        // Returns true when it consumed the back press: while a code request is loading or has
        // shown an error, it cancels the task and resets the loading view; in any other state it
        // returns false so the activity handles back itself.
        RequestLoadingView.State state = loadingView.getState();
        // 如果正在请求验证码,则取消
        if (state == RequestLoadingView.State.Loading) {
            if (getCodeTask != null) {
                getCodeTask.cancel(true);
            }
            loadingView.reset();
            return true;
        } else if (state == RequestLoadingView.State.Error) {
            // 如果出了网络错误
            loadingView.reset();
            if (getCodeTask != null) {
                getCodeTask.cancel(true);
            }
            return true;
        }
        return false;
    }

    /**
     * A value containing "*" skips the empty and format checks and counts as valid after swapping
     * in the stored user phone; otherwise an empty or badly formatted number focuses and shakes
     * the field and shows a toast.
     */
    private boolean validatePhone(String phone) {
        String errText = null;
        if (phone.contains("*")) {
            this.phone = LoginPrivatePreferencesUtils.getUserPhone();
        }else if (TextUtils.isEmpty(phone)) {
            errText = "\u8bf7\u8f93\u5165\u624b\u673a\u53f7";
        } else if (!isValidPhone(phone)) {
            errText = "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7";
        }

        if (errText != null) {
            phoneEdit.requestFocus();
            phoneEdit.startAnimation(shakeAnimation);
            Toast.makeText(getActivity(), errText, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Phone rules match validatePhone apart from the wording of the format error; the code is only
     * checked for being non-empty, because the six-digit length is enforced by refreshLoginButton.
     */
    private boolean validateInputs(String phone, String code) {
        String errText = null;
        if (phone.contains("*")) {
            this.phone = LoginPrivatePreferencesUtils.getUserPhone();
        } else if (TextUtils.isEmpty(phone)) {
            errText = "\u8bf7\u8f93\u5165\u624b\u673a\u53f7";
        } else if (!isValidPhone(phone)) {
            errText = "\u8bf7\u8f93\u516511\u4f4d\u624b\u673a\u53f7";
        }

        if (errText != null) {
            phoneEdit.requestFocus();
            phoneEdit.startAnimation(shakeAnimation);
            Toast.makeText(getActivity(), errText, Toast.LENGTH_SHORT).show();
            return false;
        }


        if (TextUtils.isEmpty(code)) {
            errText = "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801";
        }

        if (errText != null) {
            codeEdit.requestFocus();
            codeEdit.startAnimation(shakeAnimation);
            Toast.makeText(getActivity(), errText, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @SuppressWarnings("unused")
    private boolean validateCaptcha(String captcha) {
        String errText = null;
        if (TextUtils.isEmpty(captcha)) {
            errText = "\u8bf7\u8f93\u5165\u56fe\u7247\u9a8c\u8bc1\u7801";
        }

        if (errText != null) {
            Toast.makeText(getActivity(), errText, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 判断手机号是否合法
     *
     * @param phoneNumber 待校验的手机号
     * @return boolean true 合法；false 不合法
     */

    public boolean isValidPhone(String phoneNumber) {
        // Requires eleven digits: a 1, then a digit from 3 to 9, then any digit, then eight more,
        // e.g. "13000000000" matches and "12000000000" fails on its second digit.
        String expression = "^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
        // The pattern is compiled again on every call.
        return Pattern.compile(expression).matcher(phoneNumber).matches();
    }

    /**
     * A positive click dismisses the loading dialog; a negative click does nothing.
     */
    private RequestLoadingDialog.DialogActionListener dialogCallback = new RequestLoadingDialog.DialogActionListener() {
        @Override
        public void onPositiveClick(RequestLoadingDialog.State status, Object obj) {
            // 隐藏loading页面
            loadingDialog.dismiss();
            if (!(obj instanceof Integer)) {
                return;
            }
            loadingDialog.dismiss();
        }

        @Override
        public void onNegativeClick(RequestLoadingDialog.State oldState, Object obj) {

        }
    };

    private RequestLoadingDialog.BackPressListener dialogCancelCallback = new RequestLoadingDialog.BackPressListener() {
        @Override
        public boolean interceptBackPress() {
            return false;
        }
    };


    /**
     * Both methods are called by the get-code task: the token goes into the static verifiedCode
     * used by the login message, and the sending flag controls whether the phone watcher may
     * enable get-code.
     */
    PictureCodeLoginTask.PictureCodeCallback getCodeCallback = new PictureCodeLoginTask.PictureCodeCallback() {
        @Override
        public void onTokenReceived(String vcode) {
            verifiedCode = vcode;
        }

        @Override
        public void onLoginStateChanged(boolean isSending) {
            codeSending = isSending;
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        stopLoginClient();
        UserLoginModel.getInstance(getActivity().getApplicationContext()).removeListener(loginCallback);
    }

    private void stopLoginClient() {
        loginClient.release();
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
