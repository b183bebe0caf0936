/*
 * Static entry points for host apps. The class keeps a list of weakly held LoginCallback instances
 * and passes operation requests to LoginFlow. It also reads and writes the login state held by the
 * UserLoginModel singleton and LoginPrivatePreferencesUtils. launch hands a Request to LoginFlow,
 * reports a failure through LoginFlow when the flow refuses it, and then sends the Request back to
 * its pool. PPU validation runs a PpuCheckTask kept in a static field. Basic-info fetching
 * attaches the shared userInfoCallback listener to the model; the listener forwards the outcome
 * through LoginFlow.notifyCallback and then detaches itself.
 */
package com.dortefen.loginsdk.external;

import android.app.Activity;
import android.content.Context;

import com.dortefen.loginsdk.activity.account.ProfileUpdater;
import com.dortefen.loginsdk.activity.account.PpuCheckTask;
import com.dortefen.loginsdk.internal.LoginFlow;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserInfoBean;
import com.dortefen.loginsdk.model.UserInfoConverter;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 对外的接口类
 */

public class LoginClient {


    /**
     * Application context saved by doGetBasicInfoOperate, so userInfoCallback can reach the model
     * later to remove itself without holding the caller's context.
     */
    private static Context appContext;

    /**
     * Callbacks are held through WeakReference, so being registered does not keep a callback's
     * owner alive. getRegisteredCallback exposes this list.
     */
    static List<WeakReference<LoginCallback>> registeredCallbacks = new ArrayList<>();

    /**
     * The last PPU check task started. While its status is anything other than FINISHED,
     * doValidatePPUOperate will not start another one.
     */
    static PpuCheckTask ppuTask;

    private LoginClient() {

    }

    /**
     * 注册回调<br/>
     * 支持注册多个回调，重复注册同一回调会被忽略
     * @param loginCallback 要注册的回调
     */
    public static void register(LoginCallback loginCallback) {
        // Duplicates are found by identity (==) on the referent, so two distinct but equal
        // callback objects are both registered.
        for (WeakReference<LoginCallback> callbackWeakReference : registeredCallbacks) {
            //先弱引用回调判空，然后遍历是否有注册过
            if (callbackWeakReference != null && callbackWeakReference.get() == loginCallback) {
                return;
            }
        }

        // A new entry is added only when no existing reference points to this exact instance.
        registeredCallbacks.add(new WeakReference<>(loginCallback));
        LogFacade.logMessage("register with new callback:" + loginCallback.toString());
    }


    /**
     * 取消注册回调
     * @param loginCallback 要取消注册的回调
     */
    public static void unregister(LoginCallback loginCallback) {
        WeakReference needRemove = null;
        // Stops at the first entry whose referent is this instance. Because register prevents
        // duplicates, there is at most one such entry.
        for (WeakReference<LoginCallback> callbackWeakReference : registeredCallbacks) {
            if (callbackWeakReference != null && callbackWeakReference.get() == loginCallback) {
                needRemove = callbackWeakReference;
                break;
            }
        }
        // If the callback was never registered, needRemove stays null and the call does nothing
        // and logs nothing.
        if (needRemove != null && registeredCallbacks.contains(needRemove)) {
            LogFacade.logMessage("remove registered callback:" + loginCallback.toString());
            registeredCallbacks.remove(needRemove);
        }
    }


    /**
     * 登录、注册、绑定手机、解绑手机入口<br/>
     * callback都会通过已注册的回调返回<br/>
     * 请求处理完毕后会被回收
     * @param context 上下文
     * @param request 操作请求{@link Request.Builder}
     */
    public static void launch(Context context, Request request) {
        // startRequest reports whether the flow accepted the request. A refused request is turned
        // into a failure notification that carries a fixed message and the same request.
        if (LoginFlow.startRequest(context, request)) {
            LogFacade.logMessage("start handle request:" + request.toString());
        } else {
            LoginFlow.notifyLoginFailed("\u670d\u52a1\u4e0d\u652f\u6301", request);
            LogFacade.logMessage("Request not supported!!");
        }

        // Recycling resets operate and params and may put the instance back in Request's pool. A
        // caller must therefore not use the Request after launch returns.
        if (request != null) {
            request.recycle();
        }
    }

    /**
     * 重载方法<br/>此入口将以最简化参数发起请求
     * @param context 上下文
     * @param operation 操作类型
     */
    public static void launch(Context context, @Request.Operate int operation) {
        // All options except the operation keep the Builder defaults.
        launch(context, buildRequest(operation));
    }

    private static Request buildRequest(int operation) {
        return new Request.Builder()
                .setOperate(operation)
                .create();
    }

    /**
     * 保存PPU
     * @param context 上下文
     * @param ppu PPU
     */
    public static void doSavePPUOperate(Context context, String ppu) {
        UserLoginModel.getInstance(context).setPpu(ppu);
    }

    /**
     * 设置金融账户相关
     * @param context 上下文
     * @param url 金融相关地址
     */
    public static void doSetFinanceAdOperate(Context context, String url) {
        UserLoginModel.getInstance(context).setHomeFinanceLogin(url);
    }


    /**
     * 是否可以绑定手机<br/>
     * 只有非签约、非vip且未花钱的用户返回true
     * @param context 上下文
     * @return 满足条件返回true
     */
    public static boolean doGetPhoneBindableOperate(Context context) {
        // Example: isVip false, isQianGui false, hasMoney true gives !(false||false||true), which
        // is false. Binding is allowed only when all three flags are false.
        boolean isVip = LoginPrivatePreferencesUtils.isVip();
        boolean isQian = LoginPrivatePreferencesUtils.isQianGui();
        boolean hasMoney = LoginPrivatePreferencesUtils.hasMoney();
        //签约、vip、今天是否有花钱三个字段都为false时，才返回true
        return !(isQian || isVip || hasMoney);

    }

    /**
     * 退出登录
     * @param context 上下文
     */
    public static void doLogoutOperate(Context context) {
        LogFacade.logMessage("send request to logout");
        UserLoginModel.getInstance(context).logout();
    }


    /**
     * 验证PPU<br/>
     * 只对已登录用户生效，已有任务在执行时忽略<br/>
     * 通过异步任务更新PPU
     * @param context 上下文
     */
    public static void doValidatePPUOperate(Context context) {
        // A logged-out user has no PPU worth checking, so the check returns before any task is
        // created.
        if (!doValidateLoginStatusOperate(context)) {
            LogFacade.logMessage("ppu check has been ignored: only login account need to check ppu");
            return;
        }
        // A task that has finished is replaced by a fresh instance, not run again.
        if (ppuTask != null
                && !ppuTask.getStatus().equals(ConcurrentAsyncTask.Status.FINISHED)) {
            LogFacade.logMessage("ppu check task is already running...");
            return;
        }
        ppuTask = new PpuCheckTask(context);
        LogFacade.logMessage("send request to update ppu");
        // The currently stored PPU is the task's only argument.
        ppuTask.execute(new String[]{LoginPrivatePreferencesUtils.getPPU()});
    }

    /**
     * 校验登录状态
     * @param context 上下文
     * @return 已登录返回true
     */
    public static boolean doValidateLoginStatusOperate(Context context) {
        return UserLoginModel.getInstance(context).isLoggedIn();
    }

    /**
     * 重新拉取用户信息<br/>
     * 适用于补充用户信息比如昵称、头像等<br/>
     * 通过已注册的回调{@link LoginCallback}返回
     * @param context 上下文
     */
    public static void doGetBasicInfoOperate(Context context) {
        // Stored before the fetch so that each listener callback can get the model through
        // appContext.
        appContext = context.getApplicationContext();
        // The listener is added before the fetch starts so the result cannot arrive before anyone
        // is listening.
        UserLoginModel.getInstance(context).addListener(userInfoCallback);
        UserLoginModel.getInstance(context).fetchBasicInfo(LoginNavigator.getDeviceId(appContext), LoginPrivatePreferencesUtils.getPPU());
    }

    /**
     * Shared listener for basic-info fetches. Each of its three outcomes sends one
     * TYPE_FETCH_USER_INFO notification and then removes the listener, so a finished fetch leaves
     * the listener detached.
     */
    static UserLoginModel.LoginListener userInfoCallback = new UserLoginModel.LoginListener() {
        @Override
        public void doRequestSuccess(PassportCommonBean passportCommonBean) {
            // On success the bean is cast to UserInfoBean. A success result of any other type
            // would throw ClassCastException here.
            LoginFlow.notifyCallback(
                    LoginFlow.TYPE_FETCH_USER_INFO,
                    true,
                    "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u6210\u529f",
                    UserInfoConverter.toLoginSDKBean((UserInfoBean) passportCommonBean, null));
            UserLoginModel.getInstance(appContext).removeListener(userInfoCallback);
        }

        @Override
        public void doRequestWrong(PassportCommonBean passportCommonBean) {
            // On failure the message from the server bean is passed on, and the bean is still
            // converted so callers get whatever fields it carries.
            LoginFlow.notifyCallback(
                    LoginFlow.TYPE_FETCH_USER_INFO,
                    false,
                    passportCommonBean.getMsg(),
                    UserInfoConverter.toLoginSDKBeanFromCommon(passportCommonBean, null));
            UserLoginModel.getInstance(appContext).removeListener(userInfoCallback);
        }

        @Override
        public void doRequestWithException(Exception exception) {
            // An exception is reported to registered callbacks as a failure without user info.
            LoginFlow.notifyCallback(
                    LoginFlow.TYPE_FETCH_USER_INFO,
                    false,
                    exception != null ? exception.getMessage() : null,
                    null);
            UserLoginModel.getInstance(appContext).removeListener(userInfoCallback);
        }
    };

    /**
     * 获取PPU
     * @param context 上下文
     */
    public static String doGetPPUOperate(Context context) {
        // Like the getters below, this reads straight from the UserLoginModel singleton with no
        // caching in this class.
        return UserLoginModel.getInstance(context).getPpu();
    }

    public static String doGetUserIDOperate(Context context) {
        return UserLoginModel.getInstance(context).getUserId();
    }

    public static String doGetUnameOperate(Context context) {
        return UserLoginModel.getInstance(context).getUserName();
    }

    public static String doGetUnicknameOperate(Context context) {
        return UserLoginModel.getInstance(context).getNickName();
    }

    public static String doGetUserPhoneOperate(Context context) {
        return UserLoginModel.getInstance(context).getUserPhone();
    }

    public static String doGetUserHeadOperate(Context context) {
        return UserLoginModel.getInstance(context).getUserHead();
    }

    public static boolean doGetWXBindStatOperate(Context context) {
        return UserLoginModel.getInstance(context).isWxBound();
    }

    public static boolean doGetQQBindStatOperate(Context context) {
        return UserLoginModel.getInstance(context).isQqBound();
    }

    public static boolean doGetPhoneBindStatOperate(Context context) {
        return UserLoginModel.getInstance(context).isTelBound();
    }

    /**
     * 保存头像，网名到服务器
     * @param context 上下文，需为Activity
     */
    public static void doSaveFaceAndNickname(Context context) {
        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException. Nickname and head URL are read through LoginNavigator at call time.
        new ProfileUpdater((Activity) context).updateHeadUrl(LoginNavigator.getNickName(context), LoginNavigator.getUserHead(context), false);
    }


    /**
     * 清理日志
     */
    public static void clearLog() {
        // Clearing is done by LogFacade.flush.
        LogFacade.flush();
    }


    /**
     * 迁移SP数据<br/>
     * value为{@code null} or {@code ""}会被忽略
     * @param sharedPreferences 配置文件缓存
     */
    public static void saveValues(Map<String, Object> sharedPreferences) {
        LogFacade.logMessage("sp migration executing...");
        // Example: {"a":"x","b":0,"c":null} saves "a" and "b", since String.valueOf(0) is "0". "c"
        // is skipped and its key is logged.
        for (Map.Entry<String, Object> entry : sharedPreferences.entrySet()) {
            Object val = entry.getValue();
            if (val != null && !String.valueOf(val).isEmpty()) {
                LoginPrivatePreferencesUtils.save(entry.getKey(), val);
            } else {
                LogFacade.logMessage("Invalid data can not be saved:" + entry.getKey());
            }
        }
    }


    /**
     * 获得注册的回调
     */
    public static List<WeakReference<LoginCallback>> getRegisteredCallback() {
        // Returns the live list, not a copy, so changes a caller makes here add or remove real
        // registrations.
        return registeredCallbacks;
    }
}
