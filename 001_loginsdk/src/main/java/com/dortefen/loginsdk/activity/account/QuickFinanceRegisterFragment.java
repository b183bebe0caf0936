/*
 * Quick-registration form for the finance login flow, with phone, SMS code and password fields. It
 * needs arguments holding "register_pic" and "register_remote_view", and optionally a
 * "finance_login_bean" bundle. Text watchers keep the get-code and register buttons in step with
 * the field lengths. The get-code button runs PictureCodeLoginTask, whose callback records the
 * captcha token and whether a request is in flight. The register button validates the input and
 * then calls UserLoginModel.register, and requestCallback finishes the activity with a result on
 * success. Several fields are static, so their values are shared by all instances and outlive any
 * one fragment.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.login.client.RemoteViewHolder;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.task.AsyncTaskUtils;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.views.base.RequestLoadingDialog;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

/**
 * Quick registration page of the finance login flow.
 */
public class QuickFinanceRegisterFragment extends Fragment implements View.OnClickListener, AccountGroupActivity.FragmentBackHandler {
    public static final long DELAY_MILLIS = 1000;

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private EditText passwordEdit;
    private RemoteViewHolder pictureCodeHelper;
    private Button getCodeButton;
    private Button registerButton;
    private Animation shakeAnimation;
    private PendingLoginInfo pictureLoader;
    private Animation rotateAnimation;
    private RequestLoadingDialog loadingDialog;
    private RequestLoadingView loadingView;
    private Bitmap pictureBitmap;
    private static boolean sendEnabled = true;
    /**
     * Written by getCodeCallback.onLoginStateChanged; while it is true, the phone watcher keeps
     * the get-code button unclickable even at 11 characters.
     */
    private boolean requestInProgress;
    /**
     * Holds the latest get-code task, which is cancelled before a replacement starts and is asked
     * in onResume to dismiss its picture-code dialog.
     */
    private PictureCodeLoginTask getCodeTask;
    private InputMethodManager inputManager; // 软键盘管理类

    private String phone;
    private String password;

    /**
     * Static, so a token from an earlier instance stays in use until onTokenReceived overwrites
     * it; doRegister passes it to register.
     */
    private static String captchaCode = "";
    private static String deviceId;
    private static String loginSource;

    /**
     * Taken from the finance_login_bean argument; when present, closing or a successful
     * registration puts it back on the activity intent as FINANCE_BEAN.
     */
    private Bundle financeBean;

    /**
     * Static flag that gates the switch to FinanceDynamicLoginFragment in the dialog's negative
     * handler, so that switch happens at most once per created view.
     */
    private static boolean navigateOnSuccess;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initInputs must run before loadPictureCode because it creates pictureCodeHelper, and
        // initAnimations comes first so shakeAnimation exists before any validation can shake a
        // field.
        View view = inflater.inflate(R.layout.loginsdk_quick_financeregister, container, false);
        LegoClientLog.writeClientLog(getActivity(), "loginmoneymobiregi", "pageshow", LoginConfig.clientName);
        initAnimations();
        initViews(view);
        initInputs(view);
        loadPictureCode();
        return view;
    }

    private void loadPictureCode() {
        // Calls getArguments without a null check, so the fragment must be created with arguments.
        String pic_url = getArguments().getString("register_pic");
        pictureCodeHelper.loadImage(pic_url);
    }

    private void initAnimations() {
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loginsdk_shake);
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loginsdk_area_refresh_rotate);
        // Re-armed on each view creation, which allows the dialog's negative button to navigate
        // once more.
        navigateOnSuccess = true;
    }

    private void initViews(View view) {
        // Swaps the title bar's icon back button for a text close button and turns the right
        // button into a switch to the login page; both use onClick.
        view.findViewById(R.id.title_left_btn).setVisibility(View.GONE);
        Button leftTitle = (Button) view.findViewById(R.id.title_left_txt_btn);
        leftTitle.setVisibility(View.VISIBLE);
        leftTitle.setOnClickListener(this);
        TextView titleContent = (TextView) view.findViewById(R.id.title);
        titleContent.setVisibility(View.VISIBLE);
        titleContent.setText(R.string.quick_reg);

        Button registerTitle= (Button) view.findViewById(R.id.title_right_btn);
        registerTitle.setText(R.string.login_manager_btn_text);
        registerTitle.setVisibility(View.VISIBLE);
        registerTitle.setOnClickListener(this);
    }

    private void initInputs(View view) {
        deviceId = LoginNavigator.getDeviceId(getActivity().getApplicationContext());
        loginSource = LoginConfig.clientName;
        loadingDialog = new RequestLoadingDialog(getActivity());
        // Both listeners are field initializers, so they already exist when this method runs.
        loadingDialog.setStateListener(dialogStateListener);
        loadingDialog.setBackPressListener(backCallback);
        phoneEdit = (EditText) view.findViewById(R.id.dynamic_phone);
        verifyCodeEdit = (EditText) view.findViewById(R.id.affirm_dynamic_phone);
        passwordEdit = (EditText) view.findViewById(R.id.affirm_pwd_phone);
        getCodeButton = (Button) view.findViewById(R.id.get_affirm_button);
        registerButton = (Button) view.findViewById(R.id.reg_dynamic_password_button);
        // The parcelable must be a RemoteViews, otherwise the cast throws a ClassCastException;
        // loadPictureCode and releasePictureCode both use the resulting holder.
        Parcelable parcelable = getArguments().getParcelable("register_remote_view");
        // Needs the "register_remote_view" argument to hold RemoteViews, otherwise the cast fails;
        // loadPictureCode and releasePictureCode both use this holder.
        pictureCodeHelper = new RemoteViewHolder().attachRemoteView(view.findViewById(R.id.dynamic_finance_layout), (RemoteViews) parcelable);
        getCodeButton.setOnClickListener(this);
        // set get code button is disEnableed
        getCodeButton.setClickable(false);

        registerButton.setOnClickListener(this);
        registerButton.setClickable(true);

        // Replaces the setClickable(true) above with the state the current lengths allow; with all
        // fields empty, the button is grey and cannot be clicked.
        updateRegisterButton();

        Bundle arguments = getArguments();
        if (arguments != null) {
            financeBean = arguments.getBundle("finance_login_bean");
        }

        // A saved finance phone pre-fills the field, and null or empty leaves it blank.
        String userPhone = LoginPrivatePreferencesUtils.getFinanceUserPhone();
        if (userPhone != null && !"".equals(userPhone)){
            userPhone = userPhone;
        } else {
            userPhone = "";
        }
        phoneEdit.setText(userPhone);

        loadingView = (RequestLoadingView) view.findViewById(R.id.request_loading);
        loadingView.setOnButClickListener(null);
        // The watchers are added after setText, so the pre-fill above does not trigger them.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts characters only, so any 11-character entry enables the button; checkPhone
                // validates the number when it is clicked.
                if (phoneEdit.getText().length() == 11 && !requestInProgress) {
                    getCodeButton.setClickable(true);
                    int color = getResources().getColor(R.color.dynamic_login_verify_color);
                    getCodeButton.setTextColor(color);
                } else {
                    getCodeButton.setClickable(false);
                    int color = getResources().getColor(R.color.dynamic_unlog_verify_color);
                    getCodeButton.setTextColor(color);
                }
                // Every edit of the phone also rechecks the register button, as the other two
                // watchers do for their fields.
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Repeats the watcher's enabling step once, because the pre-filled number never passed
        // through the watcher.
        if (phoneEdit.getText().length() == 11){
            getCodeButton.setClickable(true);
            int color = getResources().getColor(R.color.dynamic_login_verify_color);
            getCodeButton.setTextColor(color);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onClick uses inputManager, so it must be set before any click that shows or hides the
        // keyboard.
        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        phoneEdit.requestFocus();
        // Focuses the phone field and asks for the keyboard right away, after the window's soft
        // input mode has been set.
        inputManager.showSoftInput(phoneEdit, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A task that outlives a pause gets its picture-code dialog closed on return.
        if (this.getCodeTask != null) {
            this.getCodeTask.dismissPictureCodeDialog();
        }
    }

    private void updateRegisterButton() {
        // Register is enabled only with a 6-character code, an 11-character phone and a password
        // of at least 6 characters; for example "123456", an 11-digit phone and "abc123" enable
        // it, while "abc12" as the password does not.
        if (verifyCodeEdit.getText().length() != 6 || phoneEdit.getText().length() != 11 || passwordEdit.getText().length() < 6) {
            int color = getResources().getColor(R.color.unlogin_text_grey);
            registerButton.setTextColor(color);
            registerButton.setClickable(false);
            color = getResources().getColor(R.color.unlogin_bg_grey);
            registerButton.setBackgroundColor(color);
        } else {
            registerButton.setTextColor(Color.WHITE);
            registerButton.setClickable(true);
            int color = getResources().getColor(R.color.dynamic_login_verify_color);
            registerButton.setBackgroundColor(color);
        }
    }

    @Override
    public boolean handleBack() {
        // Consumes back only while the loading view shows Loading or Error, resetting it to
        // Normal; otherwise returning false lets the activity handle back.
        RequestLoadingView.State state=loadingView.getState();

        if(state==RequestLoadingView.State.Loading){


            loadingView.stateToNormal() ;
            return true;
        }

        if(state==RequestLoadingView.State.Error){

            loadingView.stateToNormal();

            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_btn) {
            LegoClientLog.writeClientLog(getActivity(), "loginmoneymobiregi", "login", LoginConfig.clientName);
            ((AccountGroupActivity) getActivity()).switchPage("login");
        } else if (v.getId() == R.id.title_left_txt_btn) {
            LegoClientLog.writeClientLog(getActivity(), "loginmoneymobiregi", "close", LoginConfig.clientName);
            // A result is set only when financeBean exists, with status FINANCE_BACK; otherwise
            // the activity finishes without setting one.
            if (financeBean != null) {
                getActivity().getIntent().putExtra("FINANCE_BEAN", financeBean);
                getActivity().getIntent().putExtra("FINANCE_STATUS", "FINANCE_BACK");
                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            }
            getActivity().finish();
            ActivityNavigator.applyDialogCloseAnimation(getActivity());
        } else if (v.getId() == R.id.dynamic_phone) {
            phoneEdit.requestFocus();
            inputManager.showSoftInput(phoneEdit, 0);
        } else if (v.getId() == R.id.affirm_dynamic_phone) {
            verifyCodeEdit.requestFocus();
            inputManager.showSoftInput(verifyCodeEdit, 0);
        } else if (v.getId() == R.id.affirm_pwd_phone) {
            passwordEdit.requestFocus();
            inputManager.showSoftInput(passwordEdit, 0);
        } else if (v.getId() == R.id.get_affirm_button) {
            LegoClientLog.writeClientLog(getActivity(), "loginmoneymobiregi", "getcode", LoginConfig.clientName);
            // hide soft-keyboard
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            phone = phoneEdit.getText().toString().trim();
            // checkPhone shows its own toast and shake, so a failure just stops here.
            if (!checkPhone(phone)) {
                return;
            }
            // Cancels any earlier request so that only one PictureCodeLoginTask is alive, and its callbacks
            // cannot overwrite the new one.
            AsyncTaskUtils.cancelTask(getCodeTask);
            getCodeTask = new PictureCodeLoginTask(getActivity(), loadingView, phone, getCodeButton, loadingDialog, "1",getCodeCallback);
            // Sends the client name, the phone, "1" and three empty strings; the constructor
            // receives the same "1".
            getCodeTask.execute(new String[]{LoginConfig.clientName,phone, "1", "", "", ""});
        } else if (v.getId() == R.id.reg_dynamic_password_button) {
            LegoClientLog.writeClientLog(getActivity(), "loginmoneymobiregi", "enter", LoginConfig.clientName);
            // Disabled to block repeat submits; checkPassword failure and each requestCallback
            // outcome make it clickable again.
            registerButton.setClickable(false);
            doRegister();
        }
    }

    /**
     * Records the captcha token for register and mirrors the task's in-flight state into
     * requestInProgress.
     */
    PictureCodeLoginTask.PictureCodeCallback getCodeCallback=new PictureCodeLoginTask.PictureCodeCallback() {
        @Override
        public void onTokenReceived(String s) {
            captchaCode=s;
        }

        @Override
        public void onLoginStateChanged(boolean b) {
            requestInProgress=b;
        }
    };

    private void doRegister() {
        // An empty field keeps the phone saved by the last get-code click.
        if (!phoneEdit.getText().toString().trim().equals("")) {
            phone = phoneEdit.getText().toString().trim();
        }
        String code = verifyCodeEdit.getText().toString().trim();
        String pass = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            verifyCodeEdit.requestFocus();
            verifyCodeEdit.startAnimation(shakeAnimation);
            Toast.makeText(getActivity(), "验证码未填写", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pass)) {
            passwordEdit.requestFocus();
            passwordEdit.startAnimation(shakeAnimation);
            Toast.makeText(getActivity(), "密码未填写", Toast.LENGTH_SHORT).show();
        } else {
            password = pass;
            // check password
            if (!checkPassword(password)) {
                registerButton.setClickable(true);
                return;
            }
            loadingView.stateToLoading(getString(R.string.reg_wait_alert));
            // The listener is added before register is called so the response reaches it; each
            // callback and onDestroy remove it again.
            UserLoginModel.getInstance(getActivity()).addListener(requestCallback);
            UserLoginModel.getInstance(getActivity()).register(loginSource, phone, code, pass, captchaCode);
        }
    }

    /**
     * Each outcome removes this listener, returns the loading view to Normal and makes the
     * register button clickable again.
     */
    UserLoginModel.LoginListener requestCallback = new UserLoginModel.LoginListener() {
        @Override
        public void doRequestSuccess(PassportCommonBean passportCommonBean) {
            LegoClientLog.writeClientLog(getActivity(), "loginmoneymobiregi", "entersuc", LoginConfig.clientName);
            UserLoginModel.getInstance(getActivity().getApplicationContext()).removeListener(requestCallback);
            loadingView.stateToNormal();
            registerButton.setClickable(true);

            ToastUtils.showToast(getActivity(), "注册成功");

            // With a finance bundle, the result carries the bundle, status FINANCE_LOGIN and
            // FINANCE_LOGIN_STATUS 0; without one, only RESULT_OK is set.
            if (financeBean != null) {
                getActivity().getIntent().putExtra("FINANCE_BEAN", financeBean);
                getActivity().getIntent().putExtra("FINANCE_STATUS", "FINANCE_LOGIN");
                getActivity().getIntent().putExtra("FINANCE_LOGIN_STATUS", 0);
                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            } else {
                getActivity().setResult(Activity.RESULT_OK);
            }
            getActivity().finish();
        }

        @Override
        public void doRequestWrong(PassportCommonBean passportCommonBean) {
            UserLoginModel.getInstance(getActivity().getApplicationContext()).removeListener(requestCallback);

            loadingView.stateToNormal();
            registerButton.setClickable(true);
            if (getActivity() == null) {
                return;
            }
            // A null bean falls back to the generic check-failed string; otherwise the server's
            // message is shown.
            if (passportCommonBean == null) {
                ToastUtils.showToast(getActivity(), getString(R.string.login_check_fail));
            } else {
                ToastUtils.showToast(getActivity(), passportCommonBean.getMsg());
            }

        }

        @Override
        public void doRequestWithException(Exception e) {
            UserLoginModel.getInstance(getActivity().getApplicationContext()).removeListener(requestCallback);
            loadingView.stateToNormal();
            registerButton.setClickable(true);
            // A null exception ends the callback without any toast.
            if (e == null) {
                return;
            }
            ToastUtils.showToast(getActivity(),R.string.network_login_unuseable);
        }
    };

    /**
     * Checks the phone number and shows an error toast if it is empty or invalid.
     */
    private boolean checkPhone(String phone) {
        // Empty is checked before format, so an empty entry shows the enter-phone message rather
        // than the invalid-number one.
        String error = null;
        if (TextUtils.isEmpty(phone)) {
            error = "请输入手机号";
        } else if (!StringValidator.isPhoneNumber(phone)) {
            error = "请输入正确的手机号";
        }
        if (error != null) {
            phoneEdit.requestFocus();
            phoneEdit.startAnimation(shakeAnimation);
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    private RequestLoadingDialog.DialogActionListener dialogStateListener = new RequestLoadingDialog.DialogActionListener() {
        @Override
        public void onPositiveClick(RequestLoadingDialog.State state, Object obj) {
            // The positive button only resets the dialog.
            loadingDialog.reset();
        }

        @Override
        public void onNegativeClick(RequestLoadingDialog.State state, Object obj) {
            // Saves the phone and replaces this page with FinanceDynamicLoginFragment using the
            // same arguments, added to the back stack so back returns here.
            loadingDialog.reset();
            if (navigateOnSuccess) {
                LoginPrivatePreferencesUtils.saveUserPhone(phone);
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                FinanceDynamicLoginFragment financeFragment = new FinanceDynamicLoginFragment();
                financeFragment.setArguments(getArguments());
                transaction.setCustomAnimations(R.anim.loginsdk_push_left_in,
                        R.anim.loginsdk_push_left_out, R.anim.loginsdk_push_right_in,
                        R.anim.loginsdk_push_right_out);
                transaction.replace(R.id.container, financeFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                navigateOnSuccess = false;
            }
        }

    };

 private RequestLoadingDialog.BackPressListener backCallback=new RequestLoadingDialog.BackPressListener() {
    @Override
    public boolean interceptBackPress() {
        // Returning false lets the dialog handle back itself.
        return false;
    }
 };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled only if it was set and not already recycled; then the
        // picture-code holder is released and the register listener removed.
        if (pictureBitmap != null && !pictureBitmap.isRecycled()) {
            pictureBitmap.recycle();
        }
        releasePictureCode();
        UserLoginModel.getInstance(getActivity().getApplicationContext()).removeListener(requestCallback);
    }

    private void releasePictureCode() {
        pictureCodeHelper.release();
    }

    private boolean checkPassword(String password) {
        String errorTip = null;
        // The regex accepts 6 to 16 characters other than line terminators, so "abc12" with 5
        // characters sets the length message.
        if (password.equals("")||!password.matches("^(.){6,16}$")) {
            errorTip= "密码为空或长度错误，请输入正确的密码";
        }
        // The checks run in order without returning early, so a later match overwrites an earlier
        // message; for "aaaaaa", the alphabetic-sequence message is replaced by the
        // same-characters one.
        if (StringValidator.isAlphabetic(password)) {
            if (StringValidator.isRepeatedChar(password)
                    || StringValidator.isAscendingSequence(password)) {
                errorTip = "不能使用连续的密码";
            }
        }
        if (StringValidator.isNumeric(password)) {
            if (StringValidator.isRepeatedChar(password)
                    || StringValidator.isAscendingSequence(password)) {
                errorTip = "不能使用连续的密码";
            }
        }
        if (StringValidator.isRepeatedChar(password)) {
            errorTip = "密码不能为相同的字符";
        }
        if (StringValidator.isUnderscores(password)) {
            errorTip = "密码不能都是下划线";
        }
        if (errorTip != null) {
            passwordEdit.requestFocus();
            passwordEdit.startAnimation(shakeAnimation);
            Toast.makeText(getActivity(), errorTip, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
