/*
 * Routes a Request to the internal Activity that handles its operate code, and sends each finished
 * operation's result to every registered LoginCallback. launch asks createIntent for an Intent,
 * which picks a LoginIntents factory by operate code and adds task flags when the context is not
 * an Activity. The started screen reads the request back through getRequest. When an operation
 * ends, notifyCallbackWithBean walks the weak references held by LoginClient and calls the method
 * matching the callback type. The login helpers build the LoginSDKBean for success, failure, error
 * and cancellation.
 */
package com.dortefen.loginsdk.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.IntDef;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.dortefen.loginsdk.external.LoginCallback;
import com.dortefen.loginsdk.external.LoginClient;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.LoginSDKBean;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserInfoConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;

public class LoginDispatcher {

    /**
     * 回调类型
     */
    @IntDef(value = {LOGIN, LOGOUT, CHECK_PPU, BIND_PHONE, UNBIND_PHONE, FETCH_USER_INFO,
            RESET_PASSWORD, SOCIAL_BOUND, BIND_WX})
    @Target(value = {
                ElementType.PARAMETER,
                ElementType.FIELD,
                ElementType.LOCAL_VARIABLE,
                ElementType.METHOD,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallbackType {
    }

    /**
     * These callback type numbers are separate from the Request operate codes switched on in
     * createIntent. The value 6 is not assigned here.
     */
    public static final int LOGIN = 0;
    public static final int LOGOUT = 1;
    public static final int CHECK_PPU = 2;
    public static final int BIND_PHONE = 3;
    public static final int UNBIND_PHONE = 4;
    public static final int FETCH_USER_INFO = 5;
    public static final int RESET_PASSWORD = 7;
    public static final int SOCIAL_BOUND = 8;
    public static final int BIND_WX = 9;

    /**
     * Returns false for a null request, for an operate code with no Intent, or when startActivity
     * throws, in which case the exception is logged. True only means that the start call returned
     * normally.
     */
    public static boolean launch(Context context, Request request) {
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
            LoginLogger.logError2("调起内部activity发生异常：", e);
            return false;
        }
    }

    @SuppressLint("SwitchIntDef")
    private static Intent createIntent(Context context, Request request) {
        Intent intent;
        // Operate codes 1 and 2 open the account screen, and 3 and 5 open phone bind/unbind. Code
        // 6 opens auth login, 11 opens WeChat login, 9, 10 and 12 open WeChat binding, and 13
        // opens bind state. Any other code, for example 4, gives null.
        switch (request.getOperate()) {
            case 1:
                intent = LoginIntents.userAccountIntent(context, request);
                break;
            case 2:
                intent = LoginIntents.userAccountIntent(context, request);
                break;
            case 3:
                intent = LoginIntents.phoneBindIntent(context, request);
                break;
            case 5:
                intent = LoginIntents.phoneBindIntent(context, request);
                break;
            case 6:
                intent = LoginIntents.authLoginIntent(context, request);
                break;
            case 11:
                intent = LoginIntents.wechatLoginIntent(context, request);
                break;
            case 9:
            case 10:
            case 12:
                intent = LoginIntents.bindWxIntent(context, request);
                break;
            case 13:
                intent = LoginIntents.bindStateIntent(context, request);
                break;
            default:
                intent = null;
                break;
        }
        // The null case also covers wechatLoginIntent when the user is logged in and WeChat is
        // already bound. That case is logged as unsupported, and launch returns false.
        if (intent == null) {
            LoginLogger.log("Request no supported yet:@" + request.toString());
            return null;
        } else {
            // Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            // setFlags replaces any flags the factory set, and the exclude flag keeps these
            // screens out of the recents list.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
            return intent;
        }
    }

    /**
     * Reads the Request that LoginIntents stored under the "request" extra. The result is null
     * when that extra is absent.
     */
    public static Request getRequest(Intent intent) {
        Request request = intent.getParcelableExtra("request");
        return request;
    }

    @Deprecated
    @UiThread
    public static void notifyCallback(@CallbackType int type, boolean success, String msg) {
        // Delivers the result with no bean attached.
        notifyCallbackWithBean(type, success, msg, null);
    }

    @UiThread
    @SuppressLint("SwitchIntDef")
    public static void notifyCallbackWithBean(@CallbackType int type,
                                              boolean success,
                                              String msg, LoginSDKBean bean) {
        LoginLogger.log("notifyCallback:type=" + type + ",success=" + success
                        + ",msg=" + msg);
        // Collected or null references are skipped here, not removed from the registered list.
        for (WeakReference<LoginCallback> callbackRef : LoginClient.getRegisteredCallback()) {
            if (callbackRef == null || callbackRef.get() == null) {
                continue;
            }
            LoginCallback callback = callbackRef.get();
            // Only LOGIN, CHECK_PPU and FETCH_USER_INFO pass the bean. The other types receive
            // only the success flag and the message.
            switch (type) {
                case LOGIN:
                    callback.onLogin58Finished(success, msg, bean);
                    break;
                case LOGOUT:
                    callback.onLogoutFinished(success, msg);
                    break;
                case CHECK_PPU:
                    callback.onCheckPPUFinished(success, msg, bean);
                    break;
                case BIND_PHONE:
                    callback.onBindPhoneFinished(success, msg);
                    break;
                case UNBIND_PHONE:
                    callback.onUnBindPhoneFinished(success, msg);
                    break;
                case FETCH_USER_INFO:
                    callback.onFetchUserInfoFinished(success, msg, bean);
                    break;
                case RESET_PASSWORD:
                    callback.onResetPasswordFinished(success, msg);
                    break;
                case SOCIAL_BOUND:
                    callback.onSocialAccountBound(success, msg);
                    break;
                // BIND_WX and any other value without a case here reach no callback.
                default:
                    break;
            }
        }
    }

    @UiThread
    public static void onLoginSuccess(Context context, String msg, Request request) {
        LoginLogger.log("login success:" + request.toString());
        // Builds the bean from the user info stored in UserLoginModel, combined with the request.
        // It is built before the optional jump below, so callbacks get the result before the next
        // screen starts.
        LoginSDKBean sdkBean = UserInfoConverter.toLoginSDKBean(
                UserLoginModel.getInstance(context.getApplicationContext()).getUserInfo(), request);
        notifyCallbackWithBean(LOGIN, true, msg, sdkBean);

        // request.getParams() must not be null here. The value, if present, is a class name within
        // the host's own package.
        String finshJumpProtocal = request.getParams().getString(LoginIntentKeys.LOGIN_FINISH_JUMP);
        LoginLogger.log("check finshJumpProtocal:" + finshJumpProtocal);
        if (!TextUtils.isEmpty(finshJumpProtocal)) {
            try {
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), finshJumpProtocal);
                // The target Activity receives the same bean that was sent to callbacks, stored
                // under the LOGIN_FINISH_JUMP key.
                intent.putExtra(LoginIntentKeys.LOGIN_FINISH_JUMP, sdkBean);
                context.startActivity(intent);
                LoginLogger.log("login success jump:" + finshJumpProtocal);
            } catch (Exception e) {
                LoginLogger.logError2("login success jump with exception", e);
            }
        }
    }

    @UiThread
    public static void notifyLoginFailed(PassportCommonBean pcmBean, Request request) {
        // The message and the failure bean both come from the common response bean.
        notifyCallbackWithBean(LOGIN, false, pcmBean.getMsg(), UserInfoConverter.toLoginSDKBeanFromCommon(pcmBean, request));
    }

    @UiThread
    public static void notifyLoginError(String msg, Request request) {
        // This differs from notifyLoginCancelled only in the bean factory used (createErrorBean
        // here) and in not logging the request.
        notifyCallbackWithBean(LOGIN, false, msg, UserInfoConverter.createErrorBean(msg, request));
    }

    @UiThread
    public static void notifyLoginCancelled(String msg, Request request) {
        LoginLogger.log("login cancelled:" + request.toString());
        notifyCallbackWithBean(LOGIN, false, msg, UserInfoConverter.createFailBean(msg, request));
    }

}
