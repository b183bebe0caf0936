/*
 * Static entry point for login work. It keeps a list of weakly held LoginCallback listeners and
 * turns operate codes into Request objects that go to LoginDispatcher. Account queries and updates
 * go to the AccountManager singleton for the given context. Two asynchronous paths keep static
 * state between calls: ppuTask lets only one PPU check run at a time, and appContext with
 * basicInfoCallback carry a user-info request until its result is sent out as FETCH_USER_INFO. The
 * preference reads here depend on LoginPrivatePreferencesUtils.init, which LoginSdk.register
 * performs.
 */
package com.dortefen.loginsdk.external;

import android.app.Activity;
import android.content.Context;

import com.dortefen.loginsdk.activity.account.AccountConstants;
import com.dortefen.loginsdk.activity.account.PpuCheckTask;
import com.dortefen.loginsdk.internal.LoginDispatcher;
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.model.AccountManager;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserInfoBean;
import com.dortefen.loginsdk.model.UserInfoConverter;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginClient {

    /**
     * Application context stored by doGetBasicInfoOperate so basicInfoCallback, which receives no
     * context, can reach AccountManager to detach itself; it stays null until that method has run
     * once.
     */
    private static Context appContext;
    /**
     * Listeners are held through WeakReference, so this list alone does not keep a listener alive;
     * a collected listener leaves its reference here with get() returning null.
     */
    static List<WeakReference<LoginCallback>> registeredCallbacks = new ArrayList<>();
    /**
     * Last PPU check started, kept static so a later call can see whether it has reached FINISHED
     * before starting another.
     */
    static PpuCheckTask ppuTask;

    /**
     * Private constructor: every member is static.
     */
    private LoginClient() {
    }

    /**
     * 注册接口回调
     *
     * @param callback 接口回调
     */
    public static void register(LoginCallback callback) {
        // Duplicates are matched by identity on the referent, so registering the same object twice
        // adds one entry only, while an equal but distinct object gets its own entry.
        for (WeakReference<LoginCallback> reference : registeredCallbacks) {
            if (reference != null && reference.get() == callback) {
                return;
            }
        }
        registeredCallbacks.add(new WeakReference<LoginCallback>(callback));
        LoginLogger.log("register with new callback:" + callback.toString());
    }

    /**
     * 取消注册接口回调
     *
     * @param callback 接口回调
     */
    public static void unregister(LoginCallback callback) {
        WeakReference<LoginCallback> target = null;
        // Only the first matching reference is taken, which is enough because register never
        // stores the same object twice.
        for (WeakReference<LoginCallback> reference : registeredCallbacks) {
            if (reference != null && reference.get() == callback) {
                target = reference;
                break;
            }
        }

        if (target != null && registeredCallbacks.contains(target)) {
            LoginLogger.log("remove registered callback:" + callback.toString());
            registeredCallbacks.remove(target);
        }
    }

    /**
     * 启动登录流程
     *
     * @param context 应用上下文
     * @param request 自定义客户端操作类型
     */
    public static void launch(Context context, Request request) {
        // LoginDispatcher.launch decides whether the request is supported; on false the failure
        // goes out through notifyLoginError with a fixed not-supported message.
        if (LoginDispatcher.launch(context, request)) {    // launch login operation
            LoginLogger.log("start handle request:" + request.toString());
        } else {
            LoginDispatcher.notifyLoginError("服务不支持", request);
            LoginLogger.log("Request not supported!!");
        }

        // The request is recycled whether or not it was handled, and recycle clears operate and
        // params and may hand the object to the next Builder, so the caller must not read or
        // relaunch it after this call.
        if(request!=null){
            request.recycle();
        }
    }

    /**
     * 启动登录流程
     *
     * @param context 应用上下文
     * @param operate 客户端操作类型
     */
    public static void launch(Context context, @Request.Operate int operate) {
        // Shortcut that builds a Request with all Builder defaults and only the given operate; it
        // is pooled and recycled like any other.
        launch(context, buildRequest(operate));
    }

    private static Request buildRequest(@Request.Operate int operate) {
        return new Request.Builder()
                .setOperate(operate)
                .create();
    }

    /**
     * 针对普通登录业务线使用的保存ppu操作
     *
     * @param context 应用上下文
     * @param ppu     ppu
     */
    public static void doSavePPUOperate(Context context, String ppu) {
        AccountManager.getInstance(context).savePPU(ppu);
    }

    public static void doSetFinanceAdOperate(Context context, String url) {
        AccountManager.getInstance(context).setFinanceAd(url);
    }

    /**
     * Binding is allowed only when none of the three stored flags is set; for example isVip true
     * with the other two false returns false.
     */
    public static boolean doGetPhoneBindableOperate(Context context) {
        boolean isVip = LoginPrivatePreferencesUtils.isVip();
        boolean isQianGui = LoginPrivatePreferencesUtils.isQianGui();
        boolean hasMoney = LoginPrivatePreferencesUtils.hasMoney();
        if (!isQianGui && !isVip && !hasMoney) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 处理登出操作
     *
     * @param context 应用上下文
     */
    public static void doLogoutOperate(Context context) {
        LoginLogger.log("send request to logout");
        AccountManager.getInstance(context).logout();
    }

    /**
     * 处理ppu校验操作
     * <p>
     * 该方法提供一个ppu校验接口
     *
     * @param context 应用上下文
     */
    public static void doValidatePPUOperate(Context context) {
        //只有登录账号才需要校验show接口获取ppu
        if (!doValidateLoginStatusOperate(context)) {
            LoginLogger.log("ppu check has been ignored: only login account need to check ppu");
            return;
        } else {
            //校验任务未结束时不重复发起
            if (ppuTask != null && !ppuTask.getStatus().equals(ConcurrentAsyncTask.Status.FINISHED)) {
                LoginLogger.log("ppu check task is already running...");
                return;
            }
            // A task that is not FINISHED (still pending or running) blocks a new one above, so at
            // most one check is in flight; once finished, a fresh task replaces the old reference.
            ppuTask = new PpuCheckTask(context);
            LoginLogger.log("send request to update ppu");
            // The PPU sent for checking is read from the private preferences, not from
            // AccountManager.getPPU.
            ppuTask.execute(LoginPrivatePreferencesUtils.getPPU());
        }
    }

    /**
     * 状态校验，当前登录状态的校验
     *
     * @param context 应用上下文
     * @return 校验结果 true 已登录； false 未登录
     */
    public static boolean doValidateLoginStatusOperate(Context context) {
        return AccountManager.getInstance(context).isLogin();
    }

    /**
     * 获取基本用户信息
     *
     * @param context 应用上下文
     */
    public static void doGetBasicInfoOperate(Context context) {
        // The application context is stored rather than the caller's, so this static field does
        // not pin an Activity; basicInfoCallback uses it to detach.
        appContext = context.getApplicationContext();
        // The listener is attached before the request is sent so a quick reply is not missed; each
        // of its outcomes detaches it again.
        AccountManager.getInstance(context).addRequestCallback(basicInfoCallback);
        AccountManager.getInstance(context).requestBasicInfo(LoginNavigator.getUserInfoParam(appContext), LoginPrivatePreferencesUtils.getPPU());
    }

    /**
     * Shared listener for doGetBasicInfoOperate: each outcome reports FETCH_USER_INFO through
     * LoginDispatcher and then removes itself using appContext, which must already be set.
     */
    static AccountManager.RequestCallback basicInfoCallback = new AccountManager.RequestCallback() {
        @Override
        public void doRequestSuccess(PassportCommonBean passportCommonBean) {
            // Assumes the bean delivered on success is a UserInfoBean; any other subtype throws
            // ClassCastException here.
            LoginDispatcher.notifyCallbackWithBean(
                    LoginDispatcher.FETCH_USER_INFO, true, "获取用户信息成功",
                    UserInfoConverter.toLoginSDKBean((UserInfoBean) passportCommonBean, null));
            AccountManager.getInstance(appContext).removeRequestCallback(basicInfoCallback);
        }

        @Override
        public void doRequestWrong(PassportCommonBean passportCommonBean) {
            // On a server-side error the message comes from the response and the bean is built
            // from its common fields only.
            LoginDispatcher.notifyCallbackWithBean(
                    LoginDispatcher.FETCH_USER_INFO, false, passportCommonBean.getMsg(),
                    UserInfoConverter.toLoginSDKBeanFromCommon(passportCommonBean, null));
            AccountManager.getInstance(appContext).removeRequestCallback(basicInfoCallback);
        }

        @Override
        public void doRequestWithException(Exception e) {
            // On an exception registered LoginCallbacks are told the request failed.
            LoginDispatcher.notifyCallbackWithBean(LoginDispatcher.FETCH_USER_INFO, false, "获取用户信息失败", null);
            AccountManager.getInstance(appContext).removeRequestCallback(basicInfoCallback);
        }
    };

    /**
     * 获取用户ppu
     *
     * @param context 应用上下文
     * @return 用户ppu
     */
    public static String doGetPPUOperate(Context context) {
        return AccountManager.getInstance(context).getPPU();
    }

    /**
     * 获取用户id
     *
     * @param context 应用上下文
     * @return 用户id
     */
    public static String doGetUserIDOperate(Context context) {
        return AccountManager.getInstance(context).getUserId();
    }

    public static String doGetUnameOperate(Context context) {
        return AccountManager.getInstance(context).getUserName();
    }

    /**
     * 获取用户昵称
     *
     * @param context 应用上下文
     * @return 用户昵称
     */
    public static String doGetUnicknameOperate(Context context) {
        return AccountManager.getInstance(context).getNickname();
    }

    /**
     * 获取用户绑定手机号
     *
     * @param context 应用上下文
     * @return 用户绑定手机号
     */
    public static String doGetUserPhoneOperate(Context context) {
        return AccountManager.getInstance(context).getUserPhone();
    }

    /**
     * 获取用户头像
     *
     * @param context 应用上下文
     * @return 用户头像
     */
    public static String doGetUserHeadOperate(Context context) {
        return AccountManager.getInstance(context).getUserHead();
    }

    /**
     * 获取用户微信绑定状态
     *
     * @param context 应用上下文
     * @return 绑定状态(true:已绑定,false:未绑定)
     */
    public static boolean doGetWXBindStatOperate(Context context) {
        return AccountManager.getInstance(context).isWXBound();
    }

    /**
     * 获取用户QQ绑定状态
     *
     * @param context 应用上下文
     * @return 绑定状态(true:已绑定,false:未绑定)
     */
    public static boolean doGetQQBindStatOperate(Context context) {
        return AccountManager.getInstance(context).isQQBound();
    }


    /**
     * 获取用户手机绑定状态
     *
     * @param context 应用上下文
     * @return 绑定状态(true:已绑定,false:未绑定)
     */
    public static boolean doGetPhoneBindStatOperate(Context context) {
        return AccountManager.getInstance(context).isPhoneBound();
    }

    /**
     * The context must be an Activity because it is cast for AccountConstants; the face and
     * nickname saved are those LoginNavigator currently holds for this context.
     */
    public static void doSaveFaceAndNickname(Context context) {
        //保存修改结果
        AccountConstants accountModifyActivity = new AccountConstants((Activity) context);
        //保存头像、昵称
        accountModifyActivity.saveFaceAndNickname(LoginNavigator.getFace(context), LoginNavigator.getNickname(context), false);
    }

    /**
     * 保存键值对数据，只提供给sp迁移使用
     *
     * @param kvs 待保存的键值对
     */
    public static void saveValues(Map<String, Object> kvs) {
        LoginLogger.log("sp migration executing...");
        for (Map.Entry<String, Object> kv : kvs.entrySet()) {
            Object value = kv.getValue();
            // A value is skipped when null or when its string form is empty, so {"a": "", "b": 0,
            // "c": false} saves only b and c, since "0" and "false" are non-empty.
            if (value == null || String.valueOf(value).isEmpty()) {
                //校验退出
                LoginLogger.log("Invalid data can not be saved:" + kv.getKey());
            } else {
                LoginPrivatePreferencesUtils.save(kv.getKey(), value);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later registrations and any change they
     * make alters who is registered.
     */
    public static List<WeakReference<LoginCallback>> getRegisteredCallback() {
        return registeredCallbacks;
    }
}
