/*
 * Shows a phone-and-code login screen whose fields can be prefilled from an encoded, encrypted
 * "type" argument, then submits them through the UserLoginModel singleton and reports the outcome
 * to the host activity. onCreate takes the host as a ResultCallback when it implements one, and
 * onCreateView inflates the layout before parseAuthData, which writes into the edit fields. A tap
 * on the login button validates the input, registers requestCallback on the model and calls
 * loginByAuth. The callback then reports a result code (0 success, 1 failure), continues with a
 * single bound account, or opens an account picker, and it removes itself from the model when a
 * request ends and again in onDestroy.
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
import com.dortefen.loginsdk.internal.ResultCallback;
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.AuthBindResult;
import com.dortefen.loginsdk.model.AuthLoginResultBean;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserInfoBean;
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.authlogin.AuthCipher;
import com.dortefen.loginsdk.utils.authlogin.AuthCodec;
import com.dortefen.loginsdk.views.AccountListDialog;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

import java.util.ArrayList;

public class AuthLoginFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key whose value parseAuthData decodes with AuthCodec and decrypts; the plaintext
     * holds the phone and then the code, separated by '&'.
     */
    public static final String TYPE_KEY = "type";

    /**
     * Set from an AuthBindResult; it is passed to loginWithAuthAccount when there is one account,
     * or shown as the dialog hint when there are several.
     */
    private String token;
    /**
     * phone and code are the values sent to loginByAuth; the text watchers keep them in step with
     * edits, and onClick rereads them from the views.
     */
    private String phone;
    private String code;

    private EditText phoneEdit;
    private EditText pwdEdit;
    private RequestLoadingView loadingView;

    /**
     * Stays null when the host does not implement ResultCallback, so every report to it is
     * null-guarded and otherwise dropped.
     */
    ResultCallback listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof ResultCallback) {
            listener = (ResultCallback) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflateView(inflater, container);

        // Must run after inflateView, because parseAuthData writes into phoneEdit and pwdEdit.
        parseAuthData();

        return contentView;
    }

    /**
     * Inflates with attachToRoot false because onCreateView returns the view for the fragment
     * manager to attach; it shows only the back arrow and title in the title bar, wires the arrow
     * and the login button to onClick, and caches the edit fields and the loading view.
     */
    private View inflateView(LayoutInflater inflater, ViewGroup group) {
        View contentView = inflater.inflate(R.layout.loginsdk_account_auth_login_view,
                group, false);

        ImageButton toLoginScreenButton = (ImageButton) contentView
                .findViewById(R.id.title_left_btn);
        Button leftTxtButton = (Button) contentView.findViewById(R.id.title_left_txt_btn);
        toLoginScreenButton.setVisibility(View.VISIBLE);
        leftTxtButton.setVisibility(View.GONE);
        toLoginScreenButton.setOnClickListener(this);

        TextView title = (TextView) contentView.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.auth_login_title);

        Button rightButton = (Button) contentView.findViewById(R.id.title_right_btn);
        rightButton.setVisibility(View.GONE);

        phoneEdit = (EditText) contentView.findViewById(R.id.auth_phone_edit);
        pwdEdit = (EditText) contentView.findViewById(R.id.auth_pwd_edit);

        Button authLoginButton = (Button) contentView.findViewById(R.id.auth_login_button);
        authLoginButton.setOnClickListener(this);

        loadingView = (RequestLoadingView) contentView.findViewById(R.id.auth_login_request_loading);

        return contentView;
    }

    /**
     * Returns early, leaving both fields empty, when there are no arguments or no "type" entry.
     */
    private void parseAuthData() {
        Bundle data = getArguments();
        if (data == null) {
            return;
        }

        String type = data.getString(TYPE_KEY);
        if (type == null) {
            return;
        }

        try {
            byte[] keyValue = AuthCodec.decode(type);
            // Decryption depends on LoginConfig.shieldPrivateKey. Any failure here is caught below,
            // which leaves the fields empty.
            byte[] result = AuthCipher.decrypt(keyValue, LoginConfig.shieldPrivateKey);
            String value = new String(result);

            // Example: a decrypted value "p&c" splits into ["p", "c"], giving phone "p" and code
            // "c"; a value with no '&' fills only the phone, and parts after the second are
            // ignored.
            String[] arr = value.split("&");
            if (arr == null) {
                return;
            }

            if (arr.length > 0) {
                phone = arr[0];

                phoneEdit.setText(phone);
                // Puts the cursor after the prefilled number.
                phoneEdit.setSelection(phone.length());
                // The watchers keep the fields in step with user edits, and the click handler also
                // refreshes the fields from the EditText views before checking them.
                phoneEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        phone = s.toString();
                    }
                });
            }

            if (arr.length > 1) {
                code = arr[1];

                pwdEdit.setText(code);
                pwdEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        code = s.toString();
                    }
                });
            }

        } catch (Exception e) {
            LoginLogger.log("LOGIN_SDK","\u5546\u76fe\u9a8c\u8bc1\u5931\u8d25" + e.getMessage());
        }

        // Runs whether or not decryption succeeded; the code is never logged in clear, only as an
        // empty string when unset or as asterisks.
        LoginLogger.log("LOGIN_SDK", "mobile=" + phone);
        LoginLogger.log("LOGIN_SDK", "secretcode=" + (TextUtils.isEmpty(code) ? "" : "******"));
    }

    /**
     * Registers requestCallback before issuing the request, so it is in place when the model
     * reports back; the loading view stays up until a callback path hides it.
     */
    private void doAuthLogin() {

        UserLoginModel accountManager = UserLoginModel.getInstance(getActivity());
        accountManager.addListener(requestCallback);
        accountManager.loginByAuth(phone, code);

        loadingView.showLoading();
    }

    /**
     * The back arrow reports code 2 to the host. The login button rereads both fields, then checks
     * phone, code and network connectivity in that order, toasting and stopping at the first
     * failure.
     */
    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (R.id.title_left_btn == resId) {
            if (listener != null) {
                listener.onResult(2, "\u53d6\u6d88\u5546\u76fe");
            }
        } else if (R.id.auth_login_button == resId) {
            phone = phoneEdit.getText().toString();
            code = pwdEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showToast(getActivity(), "\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }

            if (TextUtils.isEmpty(code)) {
                ToastUtils.showToast(getActivity(), "\u52a8\u6001\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }

            if (!NetUtils.isConnect(getActivity())) {
                ToastUtils.showToast(getActivity(), "\u7f51\u7edc\u5f02\u5e38");
                return;
            }

            doAuthLogin();
        }
    }

    /**
     * Passes the account list, the shared loading view and the current token (as hint) to the
     * dialog.
     */
    private void showAccountDialog(ArrayList<AuthBindResult.AccountInfo> accounts) {
        AccountListDialog dialog = new AccountListDialog(getActivity(), R.style.bindAcountDialog);
        dialog.setAccounts(accounts);
        dialog.setHint(token);
        dialog.setLoadingView(loadingView);
        dialog.show();
    }

    /**
     * A single instance, so addListener in doAuthLogin and removeListener in unregisterCallback
     * refer to the same object.
     */
    UserLoginModel.LoginListener requestCallback = new UserLoginModel.LoginListener() {

        @Override
        public void doRequestSuccess(PassportCommonBean result) {
            // A null result ends the request without reporting anything to the host.
            if (result == null) {
                loadingView.hideLoading();
                unregisterCallback();
                return;
            }

            if (result instanceof UserInfoBean) {// 验证成功
                loadingView.hideLoading();
                unregisterCallback();

                if (listener != null) {
                    listener.onResult(0, "\u5546\u76fe\u767b\u5f55\u6210\u529f");
                }
            } else if (result instanceof AuthLoginResultBean) {
                loadingView.hideLoading();
                unregisterCallback();
                if (listener != null) {
                    listener.onResult(0, "\u5546\u76fe\u6388\u6743\u6210\u529f");
                }
            } else if (result instanceof AuthBindResult) {
                // The token is stored before the list is checked. An empty or null list ends the
                // flow with no report; one account continues with loginWithAuthAccount and keeps
                // the callback registered for the next result; two or more open the picker.
                AuthBindResult dunLoginListBean = (AuthBindResult) result;
                loadingView.hideLoading();
                token = dunLoginListBean.getToken();
                ArrayList<AuthBindResult.AccountInfo> accountList = dunLoginListBean.getAccounts();
                if (accountList == null || accountList.size() == 0) {
                    loadingView.hideLoading();
                    unregisterCallback();
                    return;
                }

                if (accountList.size() == 1) {
                    UserLoginModel accountManager = UserLoginModel.getInstance(getActivity());
                    accountManager.loginWithAuthAccount(accountList.get(0).accountId,
                            token);
                } else {
                    // 多账号 选择显示框
                    showAccountDialog(dunLoginListBean.getAccounts());
                }
            }
        }

        // Every failure path reports code 1 to the host; results of the two known types first
        // toast their own message, and a null result skips the toast.
        @Override
        public void doRequestWrong(PassportCommonBean result) {
            loadingView.hideLoading();
            if (result == null) {
                if (listener != null) {
                    listener.onResult(1, "\u5546\u76fe\u767b\u5f55\u5931\u8d25");
                }
                unregisterCallback();
                return;
            }


            if (result instanceof AuthLoginResultBean) {
                AuthLoginResultBean dunLoginBean = (AuthLoginResultBean) result;
                ToastUtils.showToast(getActivity(), dunLoginBean.getMsg());
            } else if (result instanceof AuthBindResult) {
                AuthBindResult dunLoginListBean = (AuthBindResult) result;
                ToastUtils.showToast(getActivity(), dunLoginListBean.getMsg());
            }
            unregisterCallback();
            if (listener != null) {
                listener.onResult(1, "\u5546\u76fe\u767b\u5f55\u5931\u8d25");
            }
        }

        // An exception is treated like a failed request: loading stops, the callback is removed
        // and code 1 is reported.
        @Override
        public void doRequestWithException(Exception e) {
            loadingView.hideLoading();
            unregisterCallback();

            if (listener != null) {
                listener.onResult(1, "\u5546\u76fe\u767b\u5f55\u5931\u8d25");
            }
        }

    };

    private void unregisterCallback() {
        UserLoginModel accountManager = UserLoginModel.getInstance(getActivity());
        accountManager.removeListener(requestCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes requestCallback so a still-pending request no longer calls back into this
        // destroyed fragment.
        unregisterCallback();
    }
}
