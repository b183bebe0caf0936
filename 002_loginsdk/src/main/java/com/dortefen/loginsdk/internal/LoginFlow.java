/*
 * Routes SDK requests to their internal screens and reports results back to the host's registered
 * callbacks. startRequest turns a request's operate code into an intent through LoginIntents.
 * Screens then report results through onLoginSuccess, notifyLoginFailed or notifyLoginCancelled,
 * which fan out to notifyCallback. After that, dismissUi closes the screen either at once or after
 * DISMISS_DELAY_MS, depending on a request param. The notify methods are marked for the UI thread.
 */
package com.dortefen.loginsdk.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.annotation.CheckResult;
import android.support.annotation.UiThread;

import com.dortefen.loginsdk.external.LoginCallback;
import com.dortefen.loginsdk.external.LoginClient;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.model.UserInfoConverter;
import com.dortefen.loginsdk.model.LoginSDKBean;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;

/**
 * 页面跳转及回调通知
 */
public class LoginFlow {

    /**
     * This marker is kept only in source and checks nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.METHOD})
    public @interface UiMarker { }

    /**
     * Result types for notifyCallback, separate from the operate codes used in createIntent. Value
     * 6 is not defined, and TYPE_RESERVED has no branch, so it reaches no callback.
     */
    public static final int TYPE_LOGIN_58 = 0;
    public static final int TYPE_LOGOUT = 1;
    public static final int TYPE_CHECK_PPU = 2;
    public static final int TYPE_BIND_PHONE = 3;
    public static final int TYPE_UNBIND_PHONE = 4;
    public static final int TYPE_FETCH_USER_INFO = 5;
    public static final int TYPE_RESET_PASSWORD = 7;
    public static final int TYPE_SOCIAL_BOUND = 8;
    public static final int TYPE_RESERVED = 9;

    /**
     * The timer uses this value as both its total time and its tick interval, so onFinish fires
     * about one second after start.
     */
    public static final long DISMISS_DELAY_MS = 1000L;

    /**
     * Returns true only when an intent was built and startActivity did not throw. A null request,
     * an unsupported operate code or a launch exception all return false.
     */
    public static boolean startRequest(Context context, Request request) {
        if (request == null) {
            return false;
        }
        Intent intent = createIntent(context, request);
        if (intent == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogFacade.logError2("\u8c03\u8d77\u5185\u90e8activity\u53d1\u751f\u5f02\u5e38\uff1a", e);
        }
        return false;
    }

    @SuppressLint("SwitchIntDef")
    private static Intent createIntent(Context context, Request request) {
        Intent intent = null;
        // Operate codes not listed here, such as 4, 7 or 8, leave intent null and end the request.
        switch (request.getOperate()) {
            case 1:
            case 2:
                intent = LoginIntents.userAccountIntent(context, request);
                break;
            case 3:
            case 5:
                intent = LoginIntents.phoneBindIntent(context, request);
                break;
            case 9:
            case 10:
            case 12:
                intent = LoginIntents.bindWxIntent(context, request);
                break;
            case 6:
                intent = LoginIntents.authLoginIntent(context, request);
                break;
            case 11:
                intent = LoginIntents.wechatLoginIntent(context, request);
                break;
            case 13:
                intent = LoginIntents.bindStateIntent(context, request);
                break;
        }
        if (intent == null) {
            LogFacade.logMessage("Request no supported yet:@" + request.toString());
            return null;
        }
        // An activity started from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; the flag
        // set here also keeps the screen out of recents.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        return intent;
    }

    /**
     * Never returns null. A missing or unreadable "request" extra is replaced by a default request
     * with operate 1, which createIntent sends to userAccountIntent.
     */
    public static Request getRequestFromIntent(Intent intent) {
        Request request = null;
        try {
            request = intent.getParcelableExtra("request");
        } catch (Exception e) {
            LogFacade.logError2("get Request from intent failed,", e);

        }
        if (request == null) {
            LogFacade.logMessage("Illegal request found, create default request for safety");
            request = new Request.Builder().setOperate(1).create();
        }
        return request;
    }

    @Deprecated
    @UiThread
    public static void notifyCallback(@UiMarker int type, boolean success, String msg) {
        // No bean is passed, so callbacks that take a LoginSDKBean receive null.
        notifyCallback(type, success, msg, null);
    }

    @SuppressLint("SwitchIntDef")
    @UiThread
    public static void notifyCallback(@UiMarker int type, boolean success, String msg, LoginSDKBean loginBean) {
        LogFacade.logMessage("notifyCallback:type=" + type + ",success=" + success + ",msg=" + msg);
        // Callbacks are held by weak reference. An empty registry is logged and skipped, and
        // cleared entries are passed over one by one.
        if (LoginClient.getRegisteredCallback().isEmpty()) {
            LogFacade.logMessage("no registered callback can be found, please make use you've registered SimpleLoginCallback before LoginClient.launch");
            return;
        }
        for (WeakReference<LoginCallback> element : LoginClient.getRegisteredCallback()) {
            if ((element == null) || (element.get() == null)) {
                continue;
            }
            LoginCallback callback = element.get();
            // Only one method runs per callback. Callbacks without a bean parameter drop
            // loginBean, and a type with no case calls nothing.
            switch (type) {
                case TYPE_LOGIN_58:
                    callback.onLogin58Finished(success, msg, loginBean);
                    break;
                case TYPE_LOGOUT:
                    callback.onLogoutFinished(success, msg);
                    break;
                case TYPE_CHECK_PPU:
                    callback.onCheckPPUFinished(success, msg, loginBean);
                    break;
                case TYPE_BIND_PHONE:
                    callback.onBindPhoneFinished(success, msg);
                    break;
                case TYPE_FETCH_USER_INFO:
                    callback.onFetchUserInfoFinished(success, msg, loginBean);
                    break;
                case TYPE_UNBIND_PHONE:
                    callback.onUnBindPhoneFinished(success, msg);
                    break;
                case TYPE_RESET_PASSWORD:
                    callback.onResetPasswordFinished(success, msg);
                    break;
                case TYPE_SOCIAL_BOUND:
                    callback.onSocialAccountBound(success, msg);
                    break;
            }
        }
    }

    /**
     * 延迟一秒后关闭界面
     */
    private static class DismissTimer extends CountDownTimer {
        ActivityFinisher finisher;

        public DismissTimer(ActivityFinisher finisher) {
            super(DISMISS_DELAY_MS, DISMISS_DELAY_MS);
            this.finisher = finisher;
        }


        @Override
        public void onTick(long millisUntilFinished) {

        }

        /**
         * Fires when the one-second countdown ends. ActivityFinisher returns early if the activity
         * was collected in the meantime.
         */
        @Override
        public void onFinish() {
            finisher.finishActivity();
        }
    }

    /**
     * Returns the running timer so the caller can cancel it, or null when the screen closed at
     * once. Only the first loading view passed in is dismissed.
     */
    @CheckResult
    public static CountDownTimer dismissUi(Activity activity, LoginSDKBean loginBean, Request request, RequestLoadingView... loadingViews) {
        RequestLoadingView loadingView = loadingViews.length > 0 ? loadingViews[0] : null;
        ActivityFinisher dismissRunnable = new ActivityFinisher(activity, loadingView, request, loginBean);
        // WAIT_BEFORE_FINISH_KEY defaults to false, so without it the activity finishes
        // synchronously inside this call.
        boolean dismiss_with_delay = request.getParams().getBoolean(LoginExtraKeys.WAIT_BEFORE_FINISH_KEY, false);
        if (dismiss_with_delay) {
            LogFacade.logMessage("dismiss ui after one second");
            DismissTimer dismissTimer = new DismissTimer(dismissRunnable);
            dismissTimer.start();
            return dismissTimer;
        }
        dismissRunnable.finishActivity();
        return null;
    }

    @UiThread
    public static LoginSDKBean onLoginSuccess(Context context, String msg, Request request) {
        LogFacade.logMessage("login success:" + request.toString());
        // Builds the bean from the user info stored in UserLoginModel, using the application
        // context. The same bean is returned, so the caller can pass it to dismissUi for the
        // finish jump.
        LoginSDKBean bean = UserInfoConverter.toLoginSDKBean(UserLoginModel.getInstance(context.getApplicationContext()).getUserInfo(), request);
        notifyCallback(TYPE_LOGIN_58, true, msg, bean);
        return bean;
    }

    @UiThread
    public static void notifyLoginFailed(PassportCommonBean bean, Request request) {
        // Failure taken from a server response: both the message and the bean come from the
        // PassportCommonBean.
        notifyCallback(TYPE_LOGIN_58, false, bean.getMsg(), UserInfoConverter.toLoginSDKBeanFromCommon(bean, request));
    }

    @UiThread
    public static void notifyLoginFailed(String msg, Request request) {
        // Failure known only by its message; the bean is built by createErrorBean.
        notifyCallback(TYPE_LOGIN_58, false, msg, UserInfoConverter.createErrorBean(msg, request));
    }

    @UiThread
    public static void notifyLoginCancelled(String msg, Request request) {
        LogFacade.logMessage("login cancelled:" + request.toString());
        // A cancel goes through the same unsuccessful TYPE_LOGIN_58 path, but with a bean from
        // createFailBean instead of createErrorBean.
        notifyCallback(TYPE_LOGIN_58, false, msg, UserInfoConverter.createFailBean(msg, request));
    }
}
