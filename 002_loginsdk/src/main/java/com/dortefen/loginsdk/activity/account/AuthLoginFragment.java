/*
 * Shows a phone-number and dynamic-code form, optionally prefilled from an encoded argument, and
 * runs a bind-account login through the shared UserLoginModel. restoreAuthArgs decodes the
 * ARG_TYPE string with AuthTokenCodec, decrypts it with AuthCipher and splits it on "&" into the
 * phone number and the code. The login button validates both fields and registers requestCallback
 * before sending the request. The callback routes each reply by bean type: it logs in directly
 * when exactly one account is bound, or opens BindAccountDialog when there are several. Outcomes
 * go to the host activity through LoadingController.updateLoadingView, and the callback is removed
 * on each terminal path and in onDestroy.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortefen.lego.utils.NetUtils;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.internal.LoadingController;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.model.AuthBindResult;
import com.dortefen.loginsdk.model.AuthLoginResultBean;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserInfoBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.authlogin.AuthCipher;
import com.dortefen.loginsdk.utils.authlogin.AuthTokenCodec;
import com.dortefen.loginsdk.views.BindAccountDialog;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

import java.util.ArrayList;

/**
 * 商盾登录界面
 */
public class AuthLoginFragment extends Fragment implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText passwordEdit;
    /**
     * Current phone number, set from the decoded argument, then by the text watcher and finally
     * re-read by the click handler before use.
     */
    private String mobile;
    /**
     * Current dynamic code, kept in step with mobile by the same three sources.
     */
    private String secretCode;
    private RequestLoadingView loadingView;

    /**
     * Token from the last AuthBindResult; it goes to authLogin when one account is bound, or to
     * BindAccountDialog when there are several.
     */
    private String token;
    /**
     * Argument key whose value is the encoded "mobile&code" string read by restoreAuthArgs.
     */
    public static final String ARG_TYPE = "type";

    /**
     * Host activity seen as a LoadingController; it is null when the host doesn't implement the
     * interface, and every use checks for that.
     */
    LoadingController listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast happens only when the host implements the interface, so other hosts simply
        // receive no outcome notifications.
        if (getActivity() instanceof LoadingController) {
            listener = (LoadingController) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = createView(inflater, container);
        // Must run after createView, because it writes into phoneEdit and passwordEdit, which
        // createView looks up.
        restoreAuthArgs();
        return v;
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.loginsdk_account_auth_login_view, container, false);
        ImageButton titleLeftBtn = (ImageButton) v.findViewById(R.id.title_left_btn);
        Button titleLeftTxtBtn = (Button) v.findViewById(R.id.title_left_txt_btn);
        titleLeftBtn.setVisibility(View.VISIBLE);
        titleLeftTxtBtn.setVisibility(View.GONE);
        titleLeftBtn.setOnClickListener(this);

        TextView titleTxt = (TextView) v.findViewById(R.id.title);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(R.string.auth_login_title);

        Button titleRightBtn = (Button) v.findViewById(R.id.title_right_btn);
        titleRightBtn.setVisibility(View.GONE);

        phoneEdit = (EditText) v.findViewById(R.id.auth_phone_edit);
        passwordEdit = (EditText) v.findViewById(R.id.auth_pwd_edit);
        Button authLoginButton = (Button) v.findViewById(R.id.auth_login_button);
        authLoginButton.setOnClickListener(this);

        // The same loading view is shown on submit, handed to BindAccountDialog, and passed to the
        // host on success so the host can dismiss it.
        loadingView = (RequestLoadingView) v.findViewById(R.id.auth_login_request_loading);
        return v;
    }

    private void restoreAuthArgs() {
        final Bundle args = getArguments();
        // With no arguments, or no ARG_TYPE value, both fields stay empty and no watchers are
        // added.
        if (args == null) {
            return;
        }
        String code = args.getString(ARG_TYPE);
        if (code == null) {
            return;
        }

        try {
            // Any exception from decoding, decrypting or splitting is caught below; fields already
            // filled before the failure keep their values.
            byte[] bytes = AuthTokenCodec.decode(code);
            byte result[] = AuthCipher.decrypt(bytes, LoginConstants.AUTH_KEY);
            // The bytes are turned into text with the platform default charset. For example,
            // decrypted text "a&b" gives ["a","b"], so the phone field gets "a" and the code field
            // gets "b". A single value "a" fills only the phone field, and the code watcher is
            // never added.
            String auths[] = new String(result).split("&");
            if (auths == null) {
                return;
            }
            if (auths.length > 0) {
                mobile = auths[0];
                phoneEdit.setText(mobile);
                // Places the cursor after the prefilled number.
                phoneEdit.setSelection(mobile.length());
                // The watchers keep mobile and secretCode in step with user edits, and the click
                // handler also refreshes them from the EditTexts before checking them.
                phoneEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mobile = s.toString();
                    }
                });
            }
            if (auths.length > 1) {
                secretCode = auths[1];
                passwordEdit.setText(secretCode);
                passwordEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        secretCode = s.toString();
                    }
                });
            }
        } catch (Exception e) {
            LogFacade.logError("LOGIN_SDK", "商盾验证失败" + e.getMessage());
        }
        // Logged even when decoding failed, so mobile may be null here.
        LogFacade.logInfo("LOGIN_SDK", "mobile=" + mobile);
        LogFacade.logInfo("LOGIN_SDK", "secretcode present=" + !TextUtils.isEmpty(secretCode));
    }

    /**
     * The listener is registered before the request is sent, so the reply can reach
     * requestCallback. It stays registered until a terminal branch of the callback removes it.
     */
    private void submitAuthLogin() {
        UserLoginModel mModel = UserLoginModel.getInstance(getActivity());
        mModel.addListener(requestCallback);
        mModel.getAuthBindAccount(mobile, secretCode);
        loadingView.showLoading();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.title_left_btn == id) {
            if (null != listener) {
                // State 2 reports a cancellation; the host activity then finishes.
                listener.updateLoadingView(2, "取消商盾");
            }
        } else if (R.id.auth_login_button == id) {
            // Re-reads both fields so the checks see the current text even when no watchers were
            // added.
            mobile = phoneEdit.getText().toString();
            secretCode = passwordEdit.getText().toString();
            // The checks run in order: empty phone, then empty code, then no network. Only the
            // first failing check shows a toast, and nothing is sent.
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.showToast(getActivity(), "手机号不能为空");
            } else if (TextUtils.isEmpty(secretCode)) {
                ToastUtils.showToast(getActivity(), "动态码不能为空");
            } else if (!NetUtils.isConnect(getActivity())) {
                ToastUtils.showToast(getActivity(), "网络异常");
            } else {
                // 进行请求
                submitAuthLogin();
            }
        }
    }

    /**
     * The dialog receives the account list, the stored token and the shared loading view; this
     * fragment does nothing more after showing it.
     */
    private void showAccountChooser(ArrayList<AuthBindResult.AccountItem> accounts) {
        BindAccountDialog bindAccountDialog = new BindAccountDialog(getActivity(), R.style.bindAcountDialog);
        bindAccountDialog.setAccounts(accounts);
        bindAccountDialog.setToken(token);
        bindAccountDialog.setLoadingView(loadingView);
        bindAccountDialog.show();
    }

    /**
     * One fixed instance, so the addListener and removeListener calls on UserLoginModel refer to
     * the same object.
     */
    UserLoginModel.LoginListener requestCallback = new UserLoginModel.LoginListener() {
        @Override
        public void doRequestSuccess(PassportCommonBean bean) {
            // A null success bean hides the spinner and stops listening without reporting anything
            // to the host.
            if (null == bean) {
                loadingView.hideLoading();
                unregisterRequestCallback();
            } else {
                if (bean instanceof UserInfoBean) {// basic 登录
                    LogFacade.logMessage("auth basic info:" + bean.getUserId());
                    if (null != listener) {
                        // State 0 reports success; the loading view is passed along so the host
                        // can dismiss it.
                        listener.updateLoadingView(0, "商盾登录成功", loadingView);
                    }
                    unregisterRequestCallback();
                } else if (bean instanceof AuthLoginResultBean) {// 商盾授权
                    LogFacade.logMessage("auth bean:" + bean.getUserId());
                    if (null != listener) {
                        listener.updateLoadingView(0, "商盾授权成功", loadingView);
                    }
                    unregisterRequestCallback();
                } else {
                    // 商盾绑定账号登录
                    if (bean instanceof AuthBindResult) {
                        AuthBindResult authBindResult = (AuthBindResult) bean;
                        loadingView.hideLoading();
                        // The token is stored before branching so both the direct login and the
                        // dialog get it.
                        token = authBindResult.getToken();
                        ArrayList<AuthBindResult.AccountItem> accountList = authBindResult.getAccounts();
                        // An empty or missing account list ends the flow silently: the spinner is
                        // hidden and the callback removed, but the host is not notified.
                        if (accountList == null || accountList.size() == 0) {
                            loadingView.hideLoading();
                            unregisterRequestCallback();
                        } else {
                            if (accountList.size() == 1) {
                                // With exactly one account, login proceeds without a chooser. The
                                // callback is left registered for this follow-up request.
                                UserLoginModel.getInstance(getActivity()).authLogin(accountList.get(0).accountId, token);
                            } else {
                                // With two or more accounts the user picks one in the dialog, and
                                // the callback stays registered.
                                showAccountChooser(authBindResult.getAccounts());
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void doRequestWrong(PassportCommonBean bean) {
            // 隐藏进度条
            loadingView.hideLoading();
            if (null == bean) {
                if (listener != null) {
                    listener.updateLoadingView(1, "商盾登录失败");
                }
                unregisterRequestCallback();
            } else {
                if (bean instanceof AuthLoginResultBean) {
                    ToastUtils.showToast(getActivity(), bean.getMsg());
                } else if (bean instanceof AuthBindResult) {
                    ToastUtils.showToast(getActivity(), bean.getMsg());
                }
                unregisterRequestCallback();
                if (listener != null) {
                    listener.updateLoadingView(1, "商盾登录失败");
                }
            }
        }

        @Override
        public void doRequestWithException(Exception e) {
            loadingView.hideLoading();
            unregisterRequestCallback();
            if (listener != null) {
                listener.updateLoadingView(1, "商盾登录失败");
            }
        }
    };

    private void unregisterRequestCallback() {
        UserLoginModel.getInstance(getActivity()).removeListener(requestCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the callback so the shared model stops calling into this fragment's views after
        // it is destroyed.
        unregisterRequestCallback();
    }
}
