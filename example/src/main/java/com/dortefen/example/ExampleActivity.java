/*
 * Demonstrates the SDK from an activity: it registers a callback in onCreate, launches the
 * requested operation, and unregisters in onDestroy. Each callback method logs its arguments
 * through one of two print overloads and increases the results counter. The operation comes from
 * the "op" extra, resolved by operate either as a public static field name on Request or as a
 * plain number.
 */
package com.dortefen.example;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dortefen.loginsdk.external.LoginCallback;
import com.dortefen.loginsdk.external.LoginClient;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.model.LoginSDKBean;

/**
 * The host app's screen: registers a LoginCallback, launches the operation named in the "op" extra
 * (a Request constant such as LOGIN or BIND_PHONE, or its number) and prints each result it gets.
 */
public class ExampleActivity extends Activity {

    /**
     * The intent extra holding the operation name or number.
     */
    public static final String EXTRA_OPERATION = "op";

    /** How many results came back. */
    public int results;

    /** Held here: LoginClient keeps callbacks weakly. */
    private final LoginCallback callback = new LoginCallback() {
        @Override
        public void onLogin58Finished(boolean success, String msg, LoginSDKBean bean) {
            print("onLogin58Finished", success, msg, bean);
        }

        @Override
        public void onLogoutFinished(boolean success, String msg) {
            print("onLogoutFinished", success, msg);
        }

        @Override
        public void onCheckPPUFinished(boolean success, String msg, LoginSDKBean bean) {
            print("onCheckPPUFinished", success, msg, bean);
        }

        @Override
        public void onBindPhoneFinished(boolean success, String msg) {
            print("onBindPhoneFinished", success, msg);
        }

        @Override
        public void onUnBindPhoneFinished(boolean success, String msg) {
            print("onUnBindPhoneFinished", success, msg);
        }

        @Override
        public void onFetchUserInfoFinished(boolean success, String msg, LoginSDKBean bean) {
            print("onFetchUserInfoFinished", success, msg, bean);
        }

        @Override
        public void onResetPasswordFinished(boolean success, String msg) {
            print("onResetPasswordFinished", success, msg);
        }

        @Override
        public void onSocialAccountBound(boolean success, String msg) {
            print("onSocialAccountBound", success, msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginClient.register(callback);
        // Without the extra the activity launches LOGIN.
        String op = getIntent().hasExtra(EXTRA_OPERATION) ? getIntent().getStringExtra(EXTRA_OPERATION) : "LOGIN";
        int operate = operate(op);
        System.out.println("[example] launch " + op + " (" + operate + ")");
        // The request carries only the operation code.
        LoginClient.launch(this, new Request.Builder().setOperate(operate).create());
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops results from reaching a destroyed activity.
        LoginClient.unregister(callback);
        super.onDestroy();
    }

    /** The operation code of a Request constant name, or the number given. */
    static int operate(String op) {
        try {
            // Reads a public static int field by name, for example "BIND_PHONE" gives that
            // constant's value.
            return Request.class.getField(op).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A value that is neither a field name nor a number throws NumberFormatException,
            // which escapes onCreate.
            return Integer.parseInt(op);
        }
    }

    private void print(String method, boolean success, String msg) {
        // Failed results are counted too.
        results++;
        System.out.println("[example] callback: " + method + "(" + success + ", " + msg + ")");
    }

    private void print(String method, boolean success, String msg, LoginSDKBean bean) {
        results++;
        // Prints "none" when there is no bean or the user id is empty; otherwise the id followed
        // by the name if one is set, for example "u1 demo".
        String user = bean == null || TextUtils.isEmpty(bean.getUserId()) ? "none"
                : bean.getUserId() + (TextUtils.isEmpty(bean.getName()) ? "" : " " + bean.getName());
        System.out.println("[example] callback: " + method + "(" + success + ", " + msg + ", user=" + user + ")");
    }
}
