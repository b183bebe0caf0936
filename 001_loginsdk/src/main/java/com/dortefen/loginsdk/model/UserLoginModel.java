/*
 * Acts as the single entry point for login-state changes. Most request methods cancel the previous
 * request of the same kind, start a new one through LoginRequestManager, and route the outcome to
 * one of three fan-out methods that call every registered LoginListener. A successful login first
 * goes through saveLogin, which writes the user id, PPU and login cookies into
 * LoginPrivatePreferencesUtils; the getters read that stored state back instead of keeping fields.
 * Special outcomes of third-party login and binding go to the single ResultCallback, BindCallback
 * or VerifyCallback slot when one is set, and to the wrong-result path otherwise.
 */
package com.dortefen.loginsdk.model;

import android.content.Context;
import android.text.TextUtils;

import com.dortefen.loginsdk.activity.account.BasicInfoTask;
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.service.UserAccountService;
import com.dortefen.loginsdk.utils.CookieUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginDataHelper;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.views.PassportPwdDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 账号模型：保存登录用户的信息，发起登录、注册、绑定等请求并把结果通知给注册的监听
 * <p>
 * 用户信息保存在 LoginPrivatePreferencesUtils 中；请求通过 LoginRequestManager 执行，
 * 所有回调都在主线程。
 */
public class UserLoginModel {

    private static final String TAG = "UserLoginModel";

    /**
     * 请求结果回调
     */
    public interface LoginListener {
        /**
         * Called with the answer of a request that succeeded, including logins, binds, account
         * lookups and basic info.
         */
        void doRequestSuccess(PassportCommonBean bean);

        /**
         * Called with the server's answer when a request was rejected, or needed a further step
         * that no dedicated callback took.
         */
        void doRequestWrong(PassportCommonBean bean);

        /**
         * Called when a request threw instead of producing an answer.
         */
        void doRequestWithException(Exception e);
    }

    /**
     * Adds no methods; instances register through addListener(LoginListener) like any other
     * listener.
     */
    public interface UserLoginListener extends LoginListener {
    }

    /**
     * 三方登录需要输入账号密码（及图片验证码）确认，确认后调用 loginWithCaptcha
     */
    public interface ResultCallback {
        void onCaptchaRequired(PassportCommonBean bean);
    }

    /**
     * 三方账号已绑定过其它账号，bean.getToken() 用于换绑
     */
    public interface BindCallback {
        void onAlreadyBound(PassportCommonBean bean);
    }

    /**
     * 确认密码时验证码错误，需要刷新对话框中的验证码
     */
    public interface VerifyCallback {
        void onVcodeRefresh(PassportCommonBean bean, PassportPwdDialog dialog);
    }

    /**
     * Single cached instance, replaced whenever getInstance sees a different context.
     */
    private static UserLoginModel instance;

    private final Context context;
    private final LoginRequestManager requestManager;
    /**
     * Insertion-ordered set: listeners are called in the order they were added, and adding the
     * same one twice has no effect.
     */
    private final Set<LoginListener> listeners = new LinkedHashSet<LoginListener>();
    /**
     * Each of these three slots holds one callback; setting another replaces it, and null clears
     * it, which sends those outcomes to notifyWrong.
     */
    private ResultCallback resultCallback;
    private BindCallback bindCallback;
    private VerifyCallback verifyCallback;
    /**
     * The last started reset task, kept so the next reset can cancel it.
     */
    private ResetPasswordTask resetPasswordTask;

    private UserLoginModel(Context context) {
        this.context = context;
        this.requestManager = new LoginRequestManager(context);
    }

    /**
     * 每个 Application 一个实例
     */
    public static synchronized UserLoginModel getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        // The comparison is by reference. When getApplicationContext returns null the given
        // context is used itself, so each such call with a different context builds a new model.
        if (instance == null || instance.context != appContext) {
            instance = new UserLoginModel(appContext);
        }
        return instance;
    }

    /*************************** 监听 ***************************/

    public void addListener(LoginListener listener) {
        // A null listener is ignored, so the notify loops never meet one.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(LoginListener listener) {
        listeners.remove(listener);
    }

    /**
     * 只保留最后设置的一个
     */
    public void addListener(ResultCallback callback) {
        this.resultCallback = callback;
    }

    /**
     * 只保留最后设置的一个
     */
    public void addListener(BindCallback callback) {
        this.bindCallback = callback;
    }

    public void setVerifyCallback(VerifyCallback callback) {
        this.verifyCallback = callback;
    }

    /*************************** 请求 ***************************/

    /**
     * 账号密码登录，vcode/vcodekey 为图片验证码及其key，没有时传空串
     */
    public void loginWithAccount(String userName, String password, String vcode, String vcodekey) {
        // Canceling first means only the newest password login reports back; its success path also
        // stores the user name and password through saveThirdPartyResult.
        requestManager.cancelPasswordLogin();
        requestManager.startPasswordLogin(userName, password, true, vcode, vcodekey,
                new LoginRequestManager.PasswordLoginListener() {
                    @Override
                    public void onSuccess(PassportCommonBean result, String username, String password) {
                        saveThirdPartyResult(result, username, password);
                    }

                    @Override
                    public void onFailure(PassportCommonBean result) {
                        notifyWrong(result);
                    }

                    @Override
                    public void onException(Exception e) {
                        notifyException(e);
                    }

                    @Override
                    public void onNeedNewPhoneBind(PassportCommonBean result, String username) {
                        // Both phone-binding outcomes reach listeners as wrong results, with no
                        // dedicated callback.
                        notifyWrong(result);
                    }

                    @Override
                    public void onNeedOldPhoneBind(PassportCommonBean result, String username) {
                        notifyWrong(result);
                    }
                });
    }

    /**
     * 手机号+短信验证码登录
     */
    public void loginWithPhone(String phone, String code, String token) {
        requestManager.cancelAccountLogin();
        requestManager.startAccountLogin(phone, code, token, new LoginRequestManager.AccountLoginListener() {
            @Override
            public void onSuccess(PassportCommonBean result) {
                // Phone login success stores only the login data, not a user name or password.
                saveLoginResult(result);
            }

            @Override
            public void onNeedNewPhoneBind(PassportCommonBean result) {
                notifyWrong(result);
            }

            @Override
            public void onNeedOldPhoneBind(PassportCommonBean result) {
                notifyWrong(result);
            }

            @Override
            public void onException(Exception e) {
                notifyException(e);
            }
        });
    }

    /**
     * 手机号注册，成功后即为登录状态
     */
    public void register(String source, String phone, String code, String password, String token) {
        requestManager.cancelPhoneLogin();
        // 参数按 PassportApi.registerByMobile 的顺序传递
        requestManager.startPhoneLogin(source, phone, code, password, token,
                new LoginRequestManager.PhoneLoginListener() {
                    @Override
                    public void onSuccess(LoginResultBean result) {
                        saveLoginResult(result);
                    }

                    @Override
                    public void onFailure(LoginResultBean result) {
                        notifyWrong(result);
                    }

                    @Override
                    public void onException(Exception e) {
                        notifyException(e);
                    }
                });
    }

    /**
     * 短信验证码重置密码
     */
    public void resetPassword(String phone, String password, String code, String token) {
        // Canceling the old task makes its finish call onCancelled instead of onPostExecute, so
        // its result never reaches listeners.
        if (resetPasswordTask != null) {
            resetPasswordTask.cancel(true);
        }
        resetPasswordTask = new ResetPasswordTask();
        resetPasswordTask.execute(phone, password, code, token);
    }

    /**
     * QQ、微博登录
     */
    public void loginWithQqSina(String type, String token, String refreshToken, String openId, String appId) {
        // Shares thirdLoginListener with the WeChat and captcha logins, so all three handle each
        // outcome the same way.
        requestManager.cancelSinaLogin();
        // 参数按 PassportApi.thirdPartyLoginOrBind 的顺序传递，最后一个为 "login"
        requestManager.startSinaLogin(type, token, refreshToken, openId, appId, thirdLoginListener);
    }

    /**
     * QQ 绑定，action 为 "bind"
     */
    public void bindQq(String type, String token, String refreshToken, String openId, String appId, String action) {
        requestManager.cancelQqBind();
        // false marks a QQ bind, so a success saves the QQ bind state.
        requestManager.startQqBind(type, token, refreshToken, openId, appId, action,
                new ThirdBindListener(false));
    }

    /**
     * 微信登录，action 为 "login"
     */
    public void loginWithWeixin(String code, String action) {
        requestManager.cancelWeixinLogin();
        requestManager.startWeixinLogin(code, action, thirdLoginListener);
    }

    /**
     * 微信绑定
     */
    public void bindWeixin(String code, String action) {
        requestManager.cancelWeixinBind();
        // true makes a success save the WeChat bind state.
        requestManager.startWeixinBind(code, new ThirdBindListener(true));
    }

    /**
     * 三方账号输入密码和图片验证码后确认登录
     */
    public void loginWithCaptcha(String token, String password, String vcode, String vcodekey,
                                 PassportPwdDialog dialog) {
        requestManager.cancelDialogLogin();
        // The dialog travels with the request, so a captcha error can come back through
        // onCaptchaError with the same dialog to refresh.
        requestManager.startDialogLogin(token, password, vcode, vcodekey, thirdLoginListener, dialog);
    }

    /**
     * 商盾登录：获取手机号关联的账号列表
     */
    public void loginByAuth(String phone, String code) {
        // Neither outcome stores anything; the accounts reach listeners inside the AuthBindResult.
        requestManager.startAuthBind(phone, code, new LoginRequestManager.AuthBindListener() {
            @Override
            public void onSuccess(AuthBindResult result) {
                notifySuccess(result);
            }

            @Override
            public void onFailure(AuthBindResult result) {
                notifyWrong(result);
            }
        });
    }

    /**
     * 商盾登录：用选中的账号登录
     */
    public void loginWithAuthAccount(String userId, String token) {
        requestManager.cancelAuthLogin();
        requestManager.startAuthLogin(userId, token, new LoginRequestManager.AuthLoginListener() {
            @Override
            public void onSuccess(AuthLoginResultBean result) {
                saveLoginResult(result);
            }

            @Override
            public void onFailure(AuthLoginResultBean result) {
                notifyWrong(result);
            }
        });
    }

    /**
     * 重置商盾登录状态
     */
    public void resetAuthState() {
        // Only cancels a pending account login; no stored state is touched.
        requestManager.cancelAuthLogin();
    }

    /**
     * 拉取用户基本信息，deviceId 为设备标识
     */
    public void fetchBasicInfo(String deviceId, String ppu) {
        requestManager.cancelAccountAuth();
        // Bind state and name are saved only on full success; an empty answer is still reported as
        // success but leaves stored data unchanged.
        requestManager.startAccountAuth(new BasicInfoTask.BasicInfoCallback() {
            @Override
            public void onSuccess(UserInfoBean bean) {
                saveUserInfo(bean);
                notifySuccess(bean);
            }

            @Override
            public void onEmpty(UserInfoBean bean) {
                notifySuccess(bean);
            }

            @Override
            public void onNeedVerify(UserInfoBean bean) {
                notifyWrong(bean);
            }

            @Override
            public void onServerError(UserInfoBean bean) {
                notifyWrong(bean);
            }

            @Override
            public void onException(Exception exception) {
                notifyException(exception);
            }
        }, deviceId, ppu);
    }

    /*************************** 结果 ***************************/

    /**
     * 保存登录结果（PPU、用户id、cookie）并通知登录成功
     */
    public void saveLoginResult(PassportCommonBean bean) {
        // Saving before notifying lets listeners read the new login through the getters.
        saveLogin(bean);
        notifySuccess(bean);
    }

    /**
     * 保存登录结果及账号密码并通知登录成功
     */
    public void saveThirdPartyResult(PassportCommonBean bean, String userName, String password) {
        // saveLogin runs first, and the name is stored before the password, because setPassword
        // encrypts under the stored user name and id. An empty name keeps the previously stored
        // name for that.
        saveLogin(bean);
        if (!TextUtils.isEmpty(userName)) {
            setUserName(userName);
        }
        if (!TextUtils.isEmpty(password)) {
            setPassword(password);
        }
        notifySuccess(bean);
    }

    public void notifySuccess(PassportCommonBean bean) {
        // All three notify methods loop over a snapshot, so a listener added during a callback is
        // first called on the next notification.
        for (LoginListener listener : copyListeners()) {
            listener.doRequestSuccess(bean);
        }
    }

    private void notifyWrong(PassportCommonBean bean) {
        for (LoginListener listener : copyListeners()) {
            listener.doRequestWrong(bean);
        }
    }

    public void notifyException(Exception e) {
        for (LoginListener listener : copyListeners()) {
            listener.doRequestWithException(e);
        }
    }

    /**
     * 回调中会移除监听，遍历副本
     */
    private List<LoginListener> copyListeners() {
        return new ArrayList<LoginListener>(listeners);
    }

    private void saveLogin(PassportCommonBean bean) {
        // A null bean stores nothing; saveLoginResult still notifies, so listeners then receive
        // null.
        if (bean == null) {
            return;
        }
        String userId = bean.getUserId();
        String ppu = bean.getPpu();
        String lastUserId = getUserId();
        // 换了账号登录时，先清掉上一个账号的本地资料（与注销相同）
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(lastUserId) && !userId.equals(lastUserId)) {
            LoginNavigator.saveUserData(context, "", "", "");
            LoginDataHelper.clearLoginData(context);
        }
        if (!TextUtils.isEmpty(ppu)) {
            setPpu(ppu);
        }
        if (!TextUtils.isEmpty(userId)) {
            LoginPrivatePreferencesUtils.saveUserId(userId);
        }
        // The login flag is set even when the answer carried no PPU or user id, while isLoggedIn
        // looks only at the stored PPU.
        LoginPrivatePreferencesUtils.saveIsLogin(true);

        // 同步登录cookie
        if (!TextUtils.isEmpty(ppu)) {
            HashMap<String, String> cookies = new HashMap<String, String>();
            // Taken from the answer rather than the stored id, so it is null or empty when the
            // answer had no user id.
            cookies.put("uid", userId);
            cookies.put("PPU", ppu);
            CookieUtils.syncCookiesMap(context, cookies);
            CookieUtils.writeDomainCookies(context);
            CookieUtils.setLastLoginTime(System.currentTimeMillis());
        }
        LoginLogger.log(TAG, "login saved, userId=" + userId);
    }

    private void saveUserInfo(UserInfoBean bean) {
        // Overwrites the stored bind flags, mobile, face and nickname with whatever the answer
        // holds; the user name is kept when the answer's name is empty.
        LoginNavigator.saveBindState(context, bean.isVerifiedmobile(), bean.getMobile(),
                bean.isWeixinverified(), bean.isQqverified(), bean.getFace(), bean.getNickname());
        if (!TextUtils.isEmpty(bean.getName())) {
            setUserName(bean.getName());
        }
    }

    /**
     * 三方登录结果：1537 需要输入账号密码确认
     */
    private final LoginRequestManager.LoginListener thirdLoginListener = new LoginRequestManager.LoginListener() {
        @Override
        public void onSuccess(PassportCommonBean result) {
            saveLoginResult(result);
        }

        @Override
        public void onFailure(PassportCommonBean result) {
            notifyWrong(result);
        }

        @Override
        public void onException(Exception e) {
            notifyException(e);
        }

        @Override
        public void onPasswordError(PassportCommonBean result) {
            notifyWrong(result);
        }

        @Override
        public void onUserNotRegistered(PassportCommonBean result) {
            notifyWrong(result);
        }

        @Override
        public void onNeedNewPhoneBind(PassportCommonBean result) {
            notifyWrong(result);
        }

        @Override
        public void onNeedOldPhoneBind(PassportCommonBean result) {
            // With no ResultCallback set, this outcome reaches listeners as an ordinary wrong
            // result.
            if (resultCallback != null) {
                resultCallback.onCaptchaRequired(result);
            } else {
                notifyWrong(result);
            }
        }

        @Override
        public void onCaptchaError(PassportCommonBean result, PassportPwdDialog dialog) {
            // Both the callback and a dialog are needed; a login started without a dialog falls
            // back to notifyWrong.
            if (verifyCallback != null && dialog != null) {
                verifyCallback.onVcodeRefresh(result, dialog);
            } else {
                notifyWrong(result);
            }
        }
    };

    /**
     * 三方绑定结果：1539 表示该三方账号已绑定其它账号
     */
    private class ThirdBindListener implements LoginRequestManager.BindListener {
        /**
         * Selects which bind flag a success stores: WeChat when true, QQ otherwise.
         */
        private final boolean weixin;

        ThirdBindListener(boolean weixin) {
            this.weixin = weixin;
        }

        @Override
        public void onSuccess(PassportCommonBean result) {
            if (weixin) {
                // The bind flag is saved before listeners run, so they already see it through
                // isWxBound or isQqBound.
                LoginPrivatePreferencesUtils.saveWxBindState(true);
            } else {
                LoginPrivatePreferencesUtils.saveQQBindState(true);
            }
            notifySuccess(result);
        }

        @Override
        public void onFailure(PassportCommonBean result) {
            notifyWrong(result);
        }

        @Override
        public void onException(Exception e) {
            notifyException(e);
        }

        @Override
        public void onOldPhoneBindPassed(PassportCommonBean result) {
            // Without a BindCallback, this outcome is reported as a wrong result.
            if (bindCallback != null) {
                bindCallback.onAlreadyBound(result);
            } else {
                notifyWrong(result);
            }
        }
    }

    /**
     * 重置密码任务，参数依次为手机号、新密码、短信验证码、短信token
     */
    private class ResetPasswordTask extends ConcurrentAsyncTask<String, Void, PassportCommonBean> {
        /**
         * Set on the worker thread and read in onPostExecute, which the task posts to the main
         * thread through a Handler after doInBackground returns.
         */
        private Exception exception;

        @Override
        protected PassportCommonBean doInBackground(String... params) {
            try {
                // Any exception thrown here is caught and reported through notifyException instead
                // of escaping the pool thread.
                return PassportApi.resetPassword(LoginConfig.clientName, params[0], params[1],
                        params[2], params[3]);
            } catch (Exception e) {
                exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(PassportCommonBean result) {
            // An exception takes priority over any result; a null result without an exception, or
            // a non-zero code, goes to notifyWrong.
            if (exception != null) {
                notifyException(exception);
            } else if (result != null && result.getCode() == 0) {
                // 重置成功即以新密码登录（登录页把找回密码的结果当作登录完成）
                saveLoginResult(result);
            } else {
                notifyWrong(result);
            }
        }
    }

    /*************************** 用户信息 ***************************/

    public boolean isLoggedIn() {
        // Logged in means a non-empty stored PPU; the saved login flag and user id are not
        // consulted.
        return !TextUtils.isEmpty(getPpu());
    }

    public String getPpu() {
        return LoginPrivatePreferencesUtils.getPPU();
    }

    public void setPpu(String ppu) {
        LoginPrivatePreferencesUtils.savePPU(ppu);
    }

    public String getUserId() {
        return LoginPrivatePreferencesUtils.getUserId();
    }

    public String getUserName() {
        return LoginPrivatePreferencesUtils.getUserName();
    }

    public void setUserName(String userName) {
        LoginPrivatePreferencesUtils.saveUserName(userName);
    }

    /**
     * 密码加密后保存
     */
    public void setPassword(String password) {
        // Uses the currently stored user name and id, so call it only after those are updated.
        LoginNavigator.saveEncryptedPassword(context, getUserName(), password, getUserId());
    }

    public String getNickName() {
        return LoginPrivatePreferencesUtils.getNickName();
    }

    public void setNickName(String nickName) {
        LoginPrivatePreferencesUtils.saveNickName(nickName);
    }

    public String getUserHead() {
        return LoginPrivatePreferencesUtils.getUserHead();
    }

    public void setUserHead(String userHead) {
        LoginPrivatePreferencesUtils.saveUserHead(userHead);
    }

    public String getUserPhone() {
        return LoginPrivatePreferencesUtils.getUserPhone();
    }

    public boolean isWxBound() {
        return LoginPrivatePreferencesUtils.getWxBindState();
    }

    public boolean isQqBound() {
        return LoginPrivatePreferencesUtils.getQQBindState();
    }

    public boolean isTelBound() {
        return LoginPrivatePreferencesUtils.getTelBindState();
    }

    public void setHomeFinanceLogin(String url) {
        LoginPrivatePreferencesUtils.saveHomeFinanceLogin(url);
    }

    /**
     * 由保存的用户信息生成
     */
    public UserInfoBean getUserInfo() {
        // Builds a fresh bean from stored values on each call; mobile and phone both get the same
        // stored phone, and changing the bean changes nothing stored.
        UserInfoBean info = new UserInfoBean();
        info.setUserId(getUserId());
        info.setPpu(getPpu());
        info.setName(getUserName());
        info.setNickname(getNickName());
        info.setFace(getUserHead());
        info.setMobile(getUserPhone());
        info.setPhone(getUserPhone());
        info.setVerifiedmobile(isTelBound());
        info.setQqverified(isQqBound());
        info.setWeixinverified(isWxBound());
        info.setVip(LoginPrivatePreferencesUtils.isVip());
        info.setQianGui(LoginPrivatePreferencesUtils.isQianGui());
        info.setHasMoney(LoginPrivatePreferencesUtils.hasMoney());
        return info;
    }

    /*************************** 登录状态 ***************************/

    /**
     * 退出登录，与 UserAccountService 的注销命令相同
     */
    public void logout() {
        // Delegates entirely to UserAccountService; listeners are not notified here.
        UserAccountService.logout(context);
    }

    /**
     * 清除本地 session 及用户信息
     */
    public void clearUserInfo() {
        UserAccountService.clearLocalSession(context);
        LoginDataHelper.clearLoginData(context);
    }

    /**
     * 后台校验 PPU，刷新登录状态
     */
    public void sendRefreshCommand() {
        LoginNavigator.refreshAccount(context);
    }

    public void startPushService() {
        LoginNavigator.startPushService(context);
    }
}
