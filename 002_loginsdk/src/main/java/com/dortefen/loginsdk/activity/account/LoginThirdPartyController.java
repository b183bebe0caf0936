/*
 * Drives third-party sign-in and account binding for Weibo, QQ and WeChat from one activity. Each
 * entry point obtains a credential from the platform SDK or the caller. It then records the
 * platform in the static loginPlatform or bindPlatform field, registers listeners on the shared
 * UserLoginModel singleton and asks the model to log in or bind. Results come back through
 * passportLoginListener, which writes a client log entry and posts CODE_SUCCESS or CODE_FAILURE to
 * the handler given to the constructor. The host activity must forward onActivityResult here so
 * the QQ and Weibo SDKs can finish their authorization callbacks. Helpers also build random
 * default user names and manage the loading and error dialogs.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.dortefen.lego.clientlog.LegoClientLog;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.model.BindResultBean;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.ThirdLoginBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.service.BaseHandler;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.views.PassportPwdDialog;
import com.dortefen.loginsdk.views.RequestDialog;
import com.dortefen.loginsdk.views.RequestOldLoadingDialog;

import java.util.Random;

/**
 * 第三方（微博、QQ、微信）登录与绑定控制器
 */
public class LoginThirdPartyController {
    private final static String weiboReadScopes = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,upload_photo,get_qq_level,get_info,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
    /**
     * Scopes passed to AuthInfo in authorizeSina, joined into one comma-separated list with no
     * spaces.
     */
    private final static String weiboAuthScopes = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    /**
     * CODE_SUCCESS, CODE_FAILURE and CODE_LOGIN_CANCEL are the message what values posted to
     * loginCallbackHandler from the login, bind and cancel paths in this class.
     */
    public static final int CODE_SUCCESS = 1001;
    public static final int CODE_FAILURE = 1002;
    public static final int CODE_LOGIN_CANCEL = 1004;
    public static int sentinelCodeA = 5657;
    public static int sentinelCodeB = 32973;
    /**
     * Static, so the value is shared by all controllers and keeps its last assignment across
     * flows; passportLoginListener reads it to pick a success log entry, and returnToCaller sends
     * it as the message object.
     */
    public static String loginPlatform = "";// 用于记录已经登录成功的平台
    /**
     * Also static; it holds "QQ" or the WeChat label set in loginOrBindWeixin, and both
     * passportLoginListener and BindThirdTask compare against those exact strings.
     */
    public static String bindPlatform = "";// 用于标识绑定的平台
    private static final String bindAccountAction = "com.dortefen.activity.account.ACTION_BIND_ACCOUNT";
    Activity activity;
    public RequestOldLoadingDialog loadingDialog;
    BaseHandler loginCallbackHandler;
    BindThirdTask bindTask;
    /**
     * Parsed from the Weibo result bundle; only a token whose session is valid lets the Weibo
     * login continue.
     */
    private Oauth2AccessToken sinaAccessToken;
    private Dialog errorDialog;
    Dialog confirmDialog;
    /**
     * Assigned only by authorizeSina, so onActivityResult forwards to it only after a Weibo
     * authorization has started.
     */
    private SsoHandler ssoHandler;
    private AuthInfo authInfo;
    private String sinaToken;
    private String sinaExpiresIn;
    private String sinaUid;
    private String sinaRefreshToken;
    private String wxCode;
    private byte[] extraBytes;
    private String extraInfo;
    /**
     * Holds the Weibo uid plus the ",sina" suffix, the same value saved through saveOauthId.
     */
    private String oauthIdentity;
    private QqLoginController qqAuthHelper;
    private String loginType;
    /**
     * Optional; notified of a successful bind by passportLoginListener and BindThirdTask, and
     * cleared by unregisterListener.
     */
    private BindCallback bindCallback;
    /**
     * Stays null when the host activity is not a FragmentActivity.
     */
    private FragmentManager fragmentManager;

    /**
     * Builds the QQ helper, the loading dialog and a retry-prompt error dialog up front; the error
     * dialog is only created here and is not shown.
     */
    public LoginThirdPartyController(Activity context, BaseHandler handler) {
        activity = context;
        this.loginCallbackHandler = handler;
        if (activity instanceof FragmentActivity)
            fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        qqAuthHelper = new QqLoginController(activity);
        loadingDialog = new RequestOldLoadingDialog(activity);
        RequestDialog.Builder ab = new RequestDialog.Builder(activity);
        RequestDialog.Builder errorBuilder = ab.setTitle("提示");
        // Both buttons only close the dialog; the negative button delegates to DismissDialogListener.
        errorBuilder.setMessage("请求失败，是否重试！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DismissDialogListener());
        errorDialog = ab.create();
        // Keeps the prompt open until one of its buttons is pressed.
        errorDialog.setCanceledOnTouchOutside(false);
        tempValue = "";
    }

    /**
     * 授权微博
     */
    public void authorizeSina(String loginType) {
        // Remembers the login type, then starts Weibo SSO; the result reaches SinaAuthListener
        // only after onActivityResult forwards it to ssoHandler.
        this.loginType = loginType;
        authInfo = new AuthInfo(activity, LoginConstants.cityId, LoginConstants.cityUrl,
                weiboAuthScopes);
        ssoHandler = new SsoHandler(activity, authInfo);
        ssoHandler.authorize(new SinaAuthListener());
    }

    /**
     * 微博认证授权回调类。SSO 授权时，需要在 {link
     * #onActivityResult} 中调用 {link SsoHandler#authorizeCallBack} 后，该回调才会被执行。
     */
    class SinaAuthListener implements WeiboAuthListener {
        /**
         * Stores the raw token fields, then continues to the account login only if the parsed
         * token is still valid; an invalid token ends the flow after the success toast, with no
         * handler message.
         */
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            sinaToken = values.getString("access_token");// 保存token
            sinaExpiresIn = values.getString("expires_in");// 保存 token 的过期时间
            sinaUid = values.getString("uid"); // 当前授权用户的 UID
            sinaRefreshToken = values.getString("refresh_token");// 保存 refresh_token
            ToastUtils.showToast(activity, "授权成功");
            // Token values are masked in the log; only the expiry and the uid are written out.
            LogFacade.logInfo("SSOLoginController", "mSinaToken = ***");
            LogFacade.logInfo("SSOLoginController", "expires_in = " + sinaExpiresIn);
            LogFacade.logInfo("SSOLoginController", "mSinaUid = " + sinaUid);
            LogFacade.logInfo("SSOLoginController", "mSinaRefreshToken = ***");

            sinaAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (sinaAccessToken.isSessionValid()) {
                // 保存用户的 uid 信息
                loginPlatform = "sina";
                // Persists the id as the uid followed by ",sina", e.g. uid 123 gives "123,sina".
                LoginPrivatePreferencesUtils.saveOauthId(sinaUid + ",sina");
                oauthIdentity = sinaUid + ",sina";
                // Both result listeners are registered on the shared model before the request is
                // sent.
                UserLoginModel.getInstance(activity).addListener(passportLoginListener);
                UserLoginModel.getInstance(activity).addListener(weixinLoginListener);
                UserLoginModel.getInstance(activity).loginWithQqSina("SINA", sinaToken, sinaRefreshToken, sinaUid, LoginConstants.cityId);// 微博登陆
            }
        }

        @Override
        public void onCancel() {
            // A cancel reaches the caller as CODE_LOGIN_CANCEL, while the exception path below
            // only shows a toast and posts nothing.
            LogFacade.logInfo("SSOLoginController", "Auth cancel");
            loginCallbackHandler.obtainMessageWhat(CODE_LOGIN_CANCEL).sendToTarget();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            LogFacade.logInfo("SSOLoginController", "Auth cancel");
            ToastUtils.showToast(activity, "授权失败");
        }
    }

    /**
     * 授权Qq
     */
    public void authorizeQq(String loginType) {
        // The loading dialog shown in onLoginStart is closed by whichever of onUserInfo or
        // onLoginResult runs.
        this.loginType = loginType;
        qqAuthHelper.login(new QqLoginController.QqLoginCallback() {
            @Override
            public void onUserInfo(ThirdLoginBean qqBean) {
                loadingDialog.onCancel();
                LogFacade.logInfo("SSOLoginController", "qqBean = " + qqBean);
                // A null bean ends the QQ flow silently: the dialog is closed but no message
                // reaches the handler.
                if (qqBean == null) {
                    return;
                }
                loginPlatform = "qq";
                LoginPrivatePreferencesUtils.saveOauthId(qqBean.getOpenId() + ",qq");
                LogFacade.logInfo("SSOLoginController",
                        "QQ_accesstoken = ***,QQ_openid = " + qqBean.getOpenId());
                UserLoginModel.getInstance(activity).addListener(passportLoginListener);
                UserLoginModel.getInstance(activity).addListener(weixinLoginListener);
                // The QQ login passes LoginConstants.appId as the last argument where the Weibo
                // login passes cityId, and it sends an empty refresh token.
                UserLoginModel.getInstance(activity).loginWithQqSina("QQ", qqBean.getAccessToken(), "", qqBean.getOpenId(), LoginConstants.appId);// QQ登陆
            }

            @Override
            public void onLoginStart(Activity activity) {
                loadingDialog.showDefaultLoading();
            }

            @Override
            public void onLoginResult(int status, ThirdLoginBean qqBean) {
                loadingDialog.onCancel();
                // Posts CODE_LOGIN_CANCEL whatever the status value is.
                loginCallbackHandler.obtainMessageWhat(CODE_LOGIN_CANCEL).sendToTarget();
            }
        });
    }

    /**
     * Binds a QQ account in the same way as authorizeQq, but routes the response to qqBindListener
     * and reports a failed SDK result as CODE_FAILURE rather than as a cancel.
     */
    public void bindQq() {
        qqAuthHelper.login(new QqLoginController.QqLoginCallback() {

            @Override
            public void onUserInfo(ThirdLoginBean qqBean) {
                loadingDialog.onCancel();
                LogFacade.logInfo("SSOLoginController", "qqBean = " + qqBean);
                if (null == qqBean)
                    return;
                // Marks the bind platform so the success paths write the QQ bind log entry.
                bindPlatform = "QQ";
                LogFacade.logInfo("SSOLoginController",
                        "QQ_accesstoken = ***,QQ_openid = " + qqBean.getOpenId());
                UserLoginModel.getInstance(activity).addListener(passportLoginListener);
                UserLoginModel.getInstance(activity).addListener(qqBindListener);
                // The trailing "bind" argument selects the bind request; the refresh token is
                // empty, as in the QQ login.
                UserLoginModel.getInstance(activity).bindQq("QQ", qqBean.getAccessToken(), "", qqBean.getOpenId(), LoginConstants.appId, "bind");
            }

            @Override
            public void onLoginStart(Activity activity) {
                loadingDialog.showDefaultLoading();
            }

            @Override
            public void onLoginResult(int status, ThirdLoginBean qqBean) {
                loadingDialog.onCancel();
                loginCallbackHandler.obtainMessageWhat(CODE_FAILURE).sendToTarget();
            }
        });
    }

    /**
     * Shared result listener for every login and bind request in this class. Each outcome posts a
     * code to the handler, closes the loading dialog and unregisters only this listener, leaving
     * the listener added alongside it in place.
     */
    UserLoginModel.LoginListener passportLoginListener = new UserLoginModel.LoginListener() {
        @Override
        public void doRequestSuccess(PassportCommonBean bean) {
            // loginPlatform and bindPlatform are checked independently, so a value left in either
            // static field from an earlier flow also writes its log entry.
            if (loginPlatform.equals("qq")) {
                LegoClientLog.writeClientLog(activity, "loginmain", "qqsuc", LoginConstants.clientName);
            } else if (loginPlatform.equals("sina")) {
                LegoClientLog.writeClientLog(activity, "loginmain", "weibosuc", LoginConstants.clientName);
            } else if (loginPlatform.equals("weixin")) {
                LegoClientLog.writeClientLog(activity, "loginmain", "weixinsuc", LoginConstants.clientName);
            }

            if (bindPlatform.equals("QQ")) {
                LegoClientLog.writeClientLog(activity, "loginpersonal", "qqbindsuc", LoginConstants.clientName);
            } else if (bindPlatform.equals("微信")) {
                LegoClientLog.writeClientLog(activity, "loginpersonal", "weixinbindsuc", LoginConstants.clientName);
            }
            // The handler hears of success before the activity null check, so the message is sent
            // even when no further UI work follows.
            loginCallbackHandler.obtainMessageWhat(CODE_SUCCESS).sendToTarget();
            loadingDialog.onCancel();
            if (activity == null) {
                return;
            }
            // bindCallback is optional here; when none is set, only the handler message is sent.
            if (null != bindCallback) {
                bindCallback.onBindSuccess();
            }

            UserLoginModel.getInstance(activity).removeListener(passportLoginListener);

        }

        @Override
        public void doRequestWrong(PassportCommonBean bean) {
            loginCallbackHandler.obtainMessageWhat(CODE_FAILURE).sendToTarget();
            loadingDialog.onCancel();
            if (activity == null) {
                return;
            }
            UserLoginModel.getInstance(activity).removeListener(passportLoginListener);
            // A null bean shows a generic bind-failed toast; otherwise the server's message is
            // shown.
            if (bean == null) {
                ToastUtils.showToast(activity, "绑定失败");
            } else {
                ToastUtils.showToast(activity, bean.getMsg());
            }

        }

        @Override
        public void doRequestWithException(Exception e) {
            loginCallbackHandler.obtainMessageWhat(CODE_FAILURE).sendToTarget();
            loadingDialog.onCancel();
            UserLoginModel.getInstance(activity).removeListener(passportLoginListener);
            // A null exception still posts CODE_FAILURE but shows no toast.
            if (e != null)
                ToastUtils.showToast(activity, R.string.network_login_unuseable);
        }

    };

    /**
     * Created with this controller as its argument, and added next to passportLoginListener on
     * every login path.
     */
    UserLoginModel.ResultCallback weixinLoginListener = new WeixinResultCallback(this);

    UserLoginModel.VerifyCallback passportResultListener = new UserLoginModel.VerifyCallback() {

        @Override
        public void onVcodeRefresh(PassportCommonBean ppBean, PassportPwdDialog verifyDialog) {
            // Replaces the verification image in the open password dialog with the one carried by
            // the new bean.
            verifyDialog.refreshVcode(ppBean);
        }
    };

    /**
     * Result callback for bind requests, added on both the QQ and the WeChat bind paths.
     */
    UserLoginModel.BindCallback qqBindListener = new QqBindCallback(this);

    /**
     * 抽取出原来重复的微信登陆绑定逻辑
     *
     * @param code   微信的返回码
     * @param action 绑定或者登陆
     */
    public void loginOrBindWeixin(String code, String action) {
        // The code is stored and then used as given; any action other than "login" or "bind" stops
        // after the log line and sends nothing.
        wxCode = code;
        LogFacade.logInfo("SSOLoginController:", "mWXcode = ***");
        if ("login".equals(action)) {
            loginPlatform = "weixin";
            // The saved id is the WeChat code itself with a ",weixin" suffix.
            LoginPrivatePreferencesUtils.saveOauthId(code + ",weixin");
            UserLoginModel.getInstance(activity).addListener(passportLoginListener);
            UserLoginModel.getInstance(activity).addListener(weixinLoginListener);
            UserLoginModel.getInstance(activity).loginWithWeixin(code, action);// 微信登陆
        } else if ("bind".equals(action)) {
            // This label must match the string compared in passportLoginListener and BindThirdTask
            // for the WeChat bind log entry to be written.
            bindPlatform = "微信";
            UserLoginModel.getInstance(activity).addListener(passportLoginListener);
            UserLoginModel.getInstance(activity).addListener(qqBindListener);
            UserLoginModel.getInstance(activity).bindWeixin(code, action);// 绑定微信
        }
    }

    /**
     * Must be called from the host activity's onActivityResult; both SDKs receive the result
     * first, so their callbacks run before this method may finish the activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        qqAuthHelper.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        LogFacade.logInfo("UserAccountFragmentActivity-SSOLoginController", "resultcode" + resultCode);
        // Request code 18 with RESULT_OK returns OK with the activity's own intent and closes the
        // activity; any cancelled result, for any request code, is reported as CODE_LOGIN_CANCEL.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 18) {
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            dismissLoading();
            activity.finish();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallbackHandler.obtainMessageWhat(CODE_LOGIN_CANCEL).sendToTarget();
        }

    }

    /**
     * Null-checked close of the loading dialog, shared by onActivityResult and dismissDialogs.
     */
    private void dismissLoading() {
        if (null != loadingDialog) {
            loadingDialog.onCancel();
        }
    }

    private String tempValue = "";
    private String cachedText;
    private String extraText;
    String resultText;
    public String displayText;
    private int tempNumber;
    private String pendingText;

    /**
     * Cancels only a task that exists and is not cancelled yet, so calls after the first do
     * nothing.
     */
    public void cancelBindTask() {
        if (bindTask != null && !bindTask.isCancelled()) {
            bindTask.cancel(true);
        }
    }

    /**
     * 绑定第三方服务器服务器异步任务
     */
    class BindThirdTask extends ConcurrentAsyncTask<String, Void, BindResultBean> {
        /**
         * Set in the background step and read in onPostExecute, which posts CODE_FAILURE whenever
         * it is non-null.
         */
        private Exception exception;

        @Override
        protected void onPreExecute() {
            loadingDialog.onResult(activity.getString(R.string.bind_wait_alert));
        }

        @Override
        protected BindResultBean doInBackground(String... params) {
            LogFacade.logInfo("SSOLoginController", "BindThirdTask:doInBackground...");
            // Expects the token as the first argument.
            String token = params[0];
            BindResultBean result = null;
            try {
                // A thrown exception is kept and reported in onPostExecute. A null result with no
                // exception sends CODE_FAILURE.
                result = PassportApi.changeThirdPartyBind(token);
            } catch (Exception e) {
                exception = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(BindResultBean result) {
            // The listener is removed before the finishing check, so it is unregistered even when
            // no result is shown.
            UserLoginModel.getInstance(activity).removeListener(passportLoginListener);
            if (activity == null || activity.isFinishing())
                return;
            loadingDialog.onCancel();
            if (exception == null) {
                // Only a non-null result with code 0 counts as success; any other code, a null
                // result or a stored exception posts CODE_FAILURE with no toast.
                if (result != null && 0 == result.getCode()) {
                    LogFacade.logInfo("SSOLoginController",
                            "BindRegisterTask:onPostExecute...result.getcode=" + result.getCode());
                    ToastUtils.showToast(activity, R.string.login_bind_success);
                    if (bindPlatform.equals("QQ")) {
                        LegoClientLog.writeClientLog(activity, "loginpersonal", "qqbindsuc", LoginConstants.clientName);
                    } else if (bindPlatform.equals("微信")) {
                        LegoClientLog.writeClientLog(activity, "loginpersonal", "weixinbindsuc", LoginConstants.clientName);
                    }
                    bindCallback.onBindSuccess();
                    // CODE_SUCCESS is sent only when the result code is 0.
                    loginCallbackHandler.obtainMessageWhat(CODE_SUCCESS).sendToTarget();
                } else {
                    loginCallbackHandler.obtainMessageWhat(CODE_FAILURE).sendToTarget();
                }
            } else {
                loginCallbackHandler.obtainMessageWhat(CODE_FAILURE).sendToTarget();
            }
        }
    }

    /**
     * Implemented by the caller to learn that a bind has completed.
     */
    public interface BindCallback {
        void onBindSuccess();
    }

    public void setBindCallback(final BindCallback bindCallback) {
        this.bindCallback = bindCallback;
    }

    /**
     * 根据调用界面返回结果
     */
    private void returnToCaller() {
        // A BindStateActivity gets message what 101 carrying loginPlatform, a BindWXActivity gets
        // an empty message 0, and any other activity is closed with RESULT_OK; with a null
        // handler, the first two cases send nothing.
        if (activity instanceof BindStateActivity) {
            if (null != loginCallbackHandler) {
                Message message = loginCallbackHandler.obtainMessage();
                message.what = 101;
                message.obj = loginPlatform;
                loginCallbackHandler.sendMessage(message);
            }
        } else if (activity instanceof BindWXActivity) {
            if (null != loginCallbackHandler) {
                loginCallbackHandler.sendEmptyMessage(0);
            }
        } else {
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finish();
        }
    }

    /**
     * 是否不是用户中心投递的请求
     */
    private boolean isNotUserAccountActivity() {
        // instanceof is false for null, so a null activity also yields true.
        return !(activity instanceof UserAccountFragmentActivity);
    }

    /**
     * 构造默认用户名
     *
     * @param nickname 构造规则，对传进来的nickname参数过滤特殊字符后截取前5位，然后拼接下划线，最后拼接3位随机数字；
     *                 nickname为空时为5位随机字母、下划线和3位随机数字
     * @return 返回构造好的用户名，如：abcde_123
     */
    private String buildUserName(String nickname) {
        // An empty or null nickname gives five random letters, an underscore and three digits,
        // e.g. "aBcXy_407". Otherwise the nickname is filtered and cut to five characters before
        // "_" and three digits, e.g. "ab-c*defgh" gives "abcde_123". A nickname made only of
        // special characters gives just "_123".
        String strUserSuffix = null;
        if (TextUtils.isEmpty(nickname)) {
            strUserSuffix = randomLetters(5) + "_" + randomDigits(3);
            LogFacade.logInfo("SSOLoginController", "buildUserName = " + strUserSuffix);
        } else {
            // buildRandomSuffix(0, 3) adds the underscore and three digits with no letters.
            strUserSuffix = filterAndTruncate(nickname, 5) + buildRandomSuffix(0, 3);
            LogFacade.logInfo("SSOLoginController", "buildUserName = " + strUserSuffix);
        }

        return strUserSuffix;
    }

    /**
     * 过滤要取出的字符串中的特殊字符
     *
     * @param sourceStr 原字符串
     * @param truncated 要获取的位数（如传参为4，则获取4位）
     * @return 过滤并截取后的字符串
     */
    public String filterAndTruncate(String sourceStr, int truncated) {
        // trim throws NullPointerException on a null source, so callers must pass a string;
        // buildUserName checks for emptiness before calling.
        String source = sourceStr.trim();
        StringBuffer sb = new StringBuffer();
        int count = 0;
        // 过滤特殊字符
        for (int i = 0; i < source.length(); i++) {
            char oneChar = source.charAt(i);
            if (!isSpecialChar(oneChar)) {
                sb.append(source.charAt(i));
                // Counts only the characters kept and stops once truncated of them have been kept,
                // e.g. "a/b c" with 2 keeps "ab". A value of 0 or less still keeps the first
                // allowed character, because the check follows the append.
                if (++count > truncated - 1) {
                    break;
                }
            }
        }
        System.out.println(sb.toString());
        return sb.toString();
    }

    /**
     * 判断字符是否是特殊字符
     *
     * @param c 字符
     * @return true为特殊字符，false为普通字符
     */
    private boolean isSpecialChar(Character c) {
        // Only these listed punctuation marks count as special; letters, digits, spaces,
        // underscores and every other symbol pass.
        if (c.equals('*') || c.equals('>') || c.equals('<') || c.equals('&')
                || c.equals('|') || c.equals('(') || c.equals(')') || c.equals('?')
                || c.equals('\'') || c.equals('%') || c.equals('=') || c.equals('\\')
                || c.equals('\\') || c.equals('/') || c.equals('-')) {
            return true;
        }
        return false;
    }

    /**
     * 随机产生要求长度的大小写字母
     *
     * @param length 字母长度
     * @return 字母组合
     */
    private String randomLetters(int length) {
        // Each index comes from nextInt over the 52-character alphabet, so a letter of either case
        // can appear; a length of 0 returns an empty string.
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(str.length());
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 随机产生要求长度的数字
     *
     * @param length 数字长度
     * @return 数字组合
     */
    private String randomDigits(int length) {
        // Same scheme as randomLetters over ten digits; leading zeros are kept because the result
        // is text.
        String str = "0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(str.length());
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 构建随机后缀
     *
     * @param letterLen 随机大小写字母长度
     * @param digitsLen 随机数字长度
     * @return 返回构造好的随机后缀，如：_abcd123
     */
    private String buildRandomSuffix(int letterLen, int digitsLen) {
        // The result starts with "_", then letters, then digits; e.g. (2, 3) could give "_Qx518",
        // and (0, 0) gives "_".
        StringBuffer buffer = new StringBuffer();
        buffer.append("_");
        buffer.append(randomLetters(letterLen));
        buffer.append(randomDigits(digitsLen));
        return buffer.toString();
    }

    /**
     * Closes each dialog only when it exists and is showing, then closes the loading dialog.
     */
    public void dismissDialogs() {
        if (errorDialog != null && errorDialog.isShowing())
            errorDialog.dismiss();
        if (confirmDialog != null && confirmDialog.isShowing())
            confirmDialog.dismiss();
        dismissLoading();
    }

    /**
     * 移除监听，避免内存泄漏
     */
    public void unregisterListener(Context context) {
        // Only passportLoginListener is removed here, and the model is looked up with the given
        // context rather than the stored activity.
        UserLoginModel.getInstance(context).removeListener(passportLoginListener);
        if (null != bindCallback) {
            // Clearing the callback stops later success results in passportLoginListener from
            // reaching the caller.
            bindCallback = null;
        }
    }
}
