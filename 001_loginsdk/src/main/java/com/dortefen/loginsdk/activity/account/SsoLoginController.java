/*
 * Drives third-party login and account binding for an activity and reports the outcome as
 * SUCCESS_CODE, FAILURE_CODE or CANCEL_CODE messages on the given handler. QQ and Sina start an
 * auth flow whose callbacks pass the returned token to the shared UserLoginModel; WeChat takes an
 * auth code supplied by the caller. Before each model request, requestCallback is registered
 * together with captchaCallback for a login or rebindCallback for a bind. requestCallback removes
 * itself after each result. The static loginType and bindPlatform hold the last chosen platform
 * and steer the client logging and the rebind prompt. The host must forward onActivityResult here
 * and call release when done.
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
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.BindResultBean;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.ThirdLoginBean;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.service.BaseHandler;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.views.PassportPwdDialog;
import com.dortefen.loginsdk.views.RequestDialog;
import com.dortefen.loginsdk.views.RequestOldLoadingDialog;

import java.util.Random;

public class SsoLoginController {
    public static int requestCodeA = 5657;
    public static int requestCodeB = 32973;
    public static final int CANCEL_CODE = 1004;
    private static final String ACTION_BIND_ACCOUNT = "com.dortefen.activity.account.ACTION_BIND_ACCOUNT";
    Activity activity;
    private static final String WEIBO_DEFAULT_SCOPES = "email,direct_messages_read,direct_messages_write," +
            "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," +
            "invitation_write";

    /**
     * Static, so it keeps the last login's platform across controller instances; requestCallback
     * uses it to pick the success event to log.
     */
    public static String loginType = "";
    private SsoHandler ssoHandler;
    private Oauth2AccessToken oauthToken;

    private String weixinCode;
    private byte[] weixinData;
    private String weixinState;

    /**
     * Shared by every flow: shown when a flow starts and hidden on each result path.
     */
    public RequestOldLoadingDialog loadingDialog;

    /**
     * Receives the result codes; package-visible so the rebind listeners can post FAILURE_CODE.
     */
    BaseHandler messageHandler;
    private QqLoginController qqAuthHelper;
    private AuthInfo authInfo;
    public static final int SUCCESS_CODE = 1001;
    public static final int FAILURE_CODE = 1002;
    private String sinaUid;
    private String sinaAccessToken;
    private String sinaRefreshToken;
    private String sinaExpiresIn;

    private Dialog errorDialog;

    private String loginAccount;
    private FragmentManager fragmentManager;

    public SsoLoginController(Activity activity, BaseHandler messageHandler) {
        this.activity = activity;
        this.messageHandler = messageHandler;
        // Only a support FragmentActivity has a support fragment manager; for other activities the
        // field stays null.
        if (this.activity instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) this.activity).getSupportFragmentManager();
        }


        // Created up front so onActivityResult can forward to it even before any QQ call.
        qqAuthHelper = new QqLoginController(activity);

        loadingDialog = new RequestOldLoadingDialog(activity);
        RequestDialog.Builder builder = new RequestDialog.Builder(activity);
        // The error prompt is built once and reused; both of its buttons only close it.
        builder.setTitle("提示").setMessage("请求失败，是否重试！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DismissDialogListener());
        errorDialog = builder.create();
        errorDialog.setCanceledOnTouchOutside(false);
        pendingMessage = "";
    }

    private static final String WEIBO_READ_SCOPES = "get_user_info,get_simple_userinfo," +
            "get_user_profile,get_app_friends,upload_photo,get_qq_level,get_info,add_share,add_topic," +
            "list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info," +
            "get_intimate_friends_weibo,match_nick_tips_weibo";

    /**
     * Builds the Weibo auth config from LoginConfig and starts SSO authorization. The handler is
     * kept in ssoHandler so onActivityResult can pass the auth result back to it, which then
     * reaches SinaAuthListener.
     */
    public void loginWithSina(String loginAccount) {
        this.loginAccount = loginAccount;
        authInfo = new AuthInfo(activity, LoginConfig.cityId, LoginConfig.cityUrl, WEIBO_DEFAULT_SCOPES);
        ssoHandler = new SsoHandler(activity, authInfo);
        ssoHandler.authorize(new SinaAuthListener());
    }

    /**
     * Forwards activity results to the QQ and Sina auth handlers.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        qqAuthHelper.onActivityResult(requestCode, resultCode, data);
        // Null until loginWithSina has run, so Sina forwarding is skipped before then.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        LoginLogger.log("UserAccountFragmentActivity-SSOLoginController", "resultcode" + resultCode);
        // RESULT_OK with request code 18 closes the activity with OK and its own intent as the
        // result. A canceled result from any request, the auth screens included, posts
        // CANCEL_CODE.
        if (resultCode == activity.RESULT_OK && requestCode == 18) {
            //关闭Activity返回结果
            activity.setResult(activity.RESULT_OK, activity.getIntent());
            hideLoading();
            activity.finish();
        } else if (resultCode == activity.RESULT_CANCELED) {
            messageHandler.obtainMessageWhat(CANCEL_CODE).sendToTarget();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.onCancel();
        }
    }

    private String pendingMessage = "";
    private String oauthId;
    /**
     * Static label of the platform being bound: "QQ" from bindQq, or the WeChat label from the
     * bind branch of loginWithWeixin.
     */
    public static String bindPlatform = "";

    /**
     * 登录成功回调
     */
    UserLoginModel.LoginListener requestCallback = new UserLoginModel.LoginListener() {
        @Override
        public void doRequestSuccess(PassportCommonBean passportCommonBean) {
            // The two if chains are independent, so a login event and a bind event can both be
            // logged if both statics were set earlier in the process.
            if (loginType.equals("qq")) {
                LegoClientLog.writeClientLog(activity, "loginmain", "qqsuc", LoginConfig.clientName);
            } else if (loginType.equals("sina")) {
                LegoClientLog.writeClientLog(activity, "loginmain", "weibosuc", LoginConfig.clientName);
            } else if (loginType.equals("weixin")) {
                LegoClientLog.writeClientLog(activity, "loginmain", "weixinsuc", LoginConfig.clientName);
            }
            if (bindPlatform.equals("QQ")) {
                LegoClientLog.writeClientLog(activity, "loginpersonal", "qqbindsuc", LoginConfig.clientName);
            } else if (bindPlatform.equals("微信")) {
                LegoClientLog.writeClientLog(activity, "loginpersonal", "weixinbindsuc", LoginConfig.clientName);
            }
            // Posted before the activity null check, so the caller hears of success even when the
            // activity is gone.
            messageHandler.obtainMessageWhat(SUCCESS_CODE).sendToTarget();
            loadingDialog.onCancel();
            if (activity == null) {
                return;
            }
            if (bindSuccessListener != null) {
                bindSuccessListener.onBindSuccess();
            }
            // Removing itself means each new request must register it again, as every start path
            // here and the captcha retry do.
            UserLoginModel.getInstance(activity).removeListener(requestCallback);
        }

        @Override
        public void doRequestWrong(PassportCommonBean passportCommonBean) {
            messageHandler.obtainMessageWhat(FAILURE_CODE).sendToTarget();
            loadingDialog.onCancel();
            if (activity == null) {
                return;
            }
            UserLoginModel.getInstance(activity).removeListener(requestCallback);
            // A null bean gets the generic bind-failure text; otherwise the server's message is
            // shown.
            if (passportCommonBean == null) {
                ToastUtils.showToast(activity, "绑定失败");
            } else {
                ToastUtils.showToast(activity, passportCommonBean.getMsg());
            }
        }

        @Override
        public void doRequestWithException(Exception e) {
            messageHandler.obtainMessageWhat(FAILURE_CODE).sendToTarget();
            loadingDialog.onCancel();
            UserLoginModel.getInstance(activity).removeListener(requestCallback);
            // The failure message is posted either way; only a non-null exception adds the network
            // toast.
            if (e != null) {
                ToastUtils.showToast(activity, R.string.network_login_unuseable);
            }
        }
    };


    /**
     * Set by CaptchaLoginCallback from the captcha bean before the retry.
     */
    String captchaToken;
    public String extraValue;
    /**
     * Registered for logins only; it shows the captcha dialog when the model asks for one.
     */
    UserLoginModel.ResultCallback captchaCallback = new CaptchaLoginCallback(this);

    /**
     * Lets the model redraw the verification image in the open password dialog.
     */
    UserLoginModel.VerifyCallback verifyCallback = new UserLoginModel.VerifyCallback() {
        @Override
        public void onVcodeRefresh(PassportCommonBean passportCommonBean, PassportPwdDialog passportPwdDialog) {
            passportPwdDialog.refreshVcode(passportCommonBean);
        }
    };

    /**
     * Set by RebindCallback so dismissDialogs can close it.
     */
    Dialog rebindDialog;
    UserLoginModel.BindCallback rebindCallback = new RebindCallback(this);

    /**
     * Does nothing before a bind task exists or once it is cancelled; otherwise passes true to
     * cancel.
     */
    public void cancelBindTask() {
        if (bindTask != null && !bindTask.isCancelled()) {
            bindTask.cancel(true);
        }
    }

    /**
     * Starts QQ auth. onLoginStart shows the loading dialog, and onUserInfo turns the QQ token and
     * openid into a model login with captcha support. onLoginResult hides the loading and posts
     * CANCEL_CODE.
     */
    public void loginWithQq(String loginAccount) {
        this.loginAccount = loginAccount;
        qqAuthHelper.login(new QqLoginController.QqLoginCallback() {
            @Override
            public void onUserInfo(ThirdLoginBean qqBean) {
                loadingDialog.onCancel();
                LoginLogger.log("SSOLoginController", "qqBean = " + qqBean);
                // A null bean ends the flow after hiding the loading, with no handler message.
                if (qqBean == null) {
                    return;
                }
                loginType = "qq";
                //将授权的id作为unique保存下来
                LoginPrivatePreferencesUtils.saveOauthId(qqBean.getOpenId() + "," + "qq");
                LoginLogger.log("SSOLoginController", "QQ_openid = " + qqBean.getOpenId());
                UserLoginModel.getInstance(activity).addListener(requestCallback);
                UserLoginModel.getInstance(activity).addListener(captchaCallback);
                // The empty string fills the refresh-token slot that only the Sina path uses;
                // LoginConfig.appId goes where Sina passes cityId.
                UserLoginModel.getInstance(activity).loginWithQqSina("QQ", qqBean.getAccessToken(), "", qqBean.getOpenId(), LoginConfig.appId);
            }

            @Override
            public void onLoginStart(Activity activity) {
                loadingDialog.showDefaultLoading();
            }

            @Override
            public void onLoginResult(int errorCode, ThirdLoginBean qqBean) {
                loadingDialog.onCancel();
                messageHandler.obtainMessageWhat(CANCEL_CODE).sendToTarget();
            }
        });
    }

    /**
     * Same QQ auth as loginWithQq, but the token goes to the model's bindQq with rebindCallback
     * registered, so an already-bound account brings up the rebind prompt. Here onLoginResult
     * posts FAILURE_CODE instead of CANCEL_CODE.
     */
    public void bindQq() {
        qqAuthHelper.login(new QqLoginController.QqLoginCallback() {
            @Override
            public void onUserInfo(ThirdLoginBean qqBean) {
                loadingDialog.onCancel();
                LoginLogger.log("SSOLoginController", "qqBean = " + qqBean);
                if (qqBean == null) {
                    return;
                }
                bindPlatform = "QQ";
                LoginLogger.log("SSOLoginController", "QQ_openid = " + qqBean.getOpenId());
                UserLoginModel.getInstance(activity).addListener(requestCallback);
                UserLoginModel.getInstance(activity).addListener(rebindCallback);
                UserLoginModel.getInstance(activity).bindQq("QQ", qqBean.getAccessToken(), "", qqBean.getOpenId(), LoginConfig.appId, "bind");
            }

            @Override
            public void onLoginStart(Activity activity) {
                loadingDialog.showDefaultLoading();
            }

            @Override
            public void onLoginResult(int errorCode, ThirdLoginBean qqBean) {
                loadingDialog.onCancel();
                messageHandler.obtainMessageWhat(FAILURE_CODE).sendToTarget();
            }
        });
    }

    /**
     * The unique argument picks the path: "login" logs in, "bind" binds, and any other value only
     * logs the code. For example, (code, "bind") sets bindPlatform, registers rebindCallback and
     * calls bindWeixin.
     */
    public void loginWithWeixin(String code, String unique) {
        weixinCode = code;
        LoginLogger.log("SSOLoginController:", "mWXcode = " + weixinCode);
        if ("login".equals(unique)) {
            loginType = "weixin";
            //将授权的id作为unique保存下来
            LoginPrivatePreferencesUtils.saveOauthId(code + "," + "weixin");
            UserLoginModel.getInstance(activity).addListener(requestCallback);
            UserLoginModel.getInstance(activity).addListener(captchaCallback);
            UserLoginModel.getInstance(activity).loginWithWeixin(code, unique);
        } else if ("bind".equals(unique)) {
            bindPlatform = "微信";
            UserLoginModel.getInstance(activity).addListener(requestCallback);
            UserLoginModel.getInstance(activity).addListener(rebindCallback);
            UserLoginModel.getInstance(activity).bindWeixin(code, unique);
        }
    }

    private String tempTokenA;
    private String tempTokenB;
    /**
     * Created by RebindConfirmListener; read by cancelBindTask.
     */
    BindThirdTask bindTask;

    /**
     * description: 新浪自定义回调
     */
    class SinaAuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            sinaAccessToken = values.getString("access_token");
            sinaExpiresIn = values.getString("expires_in");
            sinaUid = values.getString("uid");
            sinaRefreshToken = values.getString("refresh_token");

            ToastUtils.showToast(activity, "授权成功");
            LoginLogger.log("SSOLoginController", "mSinaToken received = " + !TextUtils.isEmpty(sinaAccessToken));
            LoginLogger.log("SSOLoginController", "expires_in = " + sinaExpiresIn);
            LoginLogger.log("SSOLoginController", "mSinaUid = " + sinaUid);
            LoginLogger.log("SSOLoginController", "mSinaRefreshToken received = " + !TextUtils.isEmpty(sinaRefreshToken));
            oauthToken = Oauth2AccessToken.parseAccessToken(values);
            if (oauthToken.isSessionValid()) {
                loginType = "sina";
                //将授权的id作为unique保存下来
                LoginPrivatePreferencesUtils.saveOauthId(sinaUid + "," + "sina");
                // Kept in a field as well, in the same "uid,sina" form that is saved.
                oauthId = sinaUid + "," + "sina";
                UserLoginModel.getInstance(activity).addListener(requestCallback);
                UserLoginModel.getInstance(activity).addListener(captchaCallback);
                // cityId is the same value given to AuthInfo as the app key.
                UserLoginModel.getInstance(activity).loginWithQqSina("SINA", sinaAccessToken, sinaRefreshToken, sinaUid, LoginConfig.cityId);
            }
        }

        @Override
        public void onCancel() {
            LoginLogger.log("SSOLoginController", "Auth cancel");
            messageHandler.obtainMessageWhat(CANCEL_CODE).sendToTarget();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            LoginLogger.log("SSOLoginController", "Auth cancel");
            ToastUtils.showToast(activity, "授权失败");
        }
    }

    /**
     * Sends the rebind request with the token from the already-bound result. onPreExecute shows
     * the wait text, doInBackground runs the request, and onPostExecute turns the outcome into a
     * handler message.
     */
    class BindThirdTask extends ConcurrentAsyncTask<String, Void, BindResultBean> {
        private Exception bindError;

        @Override
        protected void onPreExecute() {
            loadingDialog.onResult(activity.getString(R.string.bind_wait_alert));
        }

        @Override
        protected BindResultBean doInBackground(String... params) {
            LoginLogger.log("SSOLoginController", "BindThirdTask:doInBackground...");
            String token = params[0];
            BindResultBean result = null;

            try {
                result = PassportApi.changeThirdPartyBind(token);
            } catch (Exception e) {
                // The exception is kept instead of thrown so onPostExecute can report it; result
                // stays null then.
                bindError = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(BindResultBean result) {
            // Removed before the activity check, so it happens even when the activity is
            // finishing.
            UserLoginModel.getInstance(activity).removeListener(requestCallback);
            if (activity == null || activity.isFinishing()) {
                return;
            }

            loadingDialog.onCancel();
            if (bindError == null) {
                // Success needs no exception and a non-null result with code 0; a null result or
                // any other code posts FAILURE_CODE.
                if (result != null && 0 == result.getCode()) {
                    LoginLogger.log("SSOLoginController", "BindRegisterTask:onPostExecute...result.getcode=" + result.getCode());
                    ToastUtils.showToast(activity, R.string.login_bind_success);
                    if (bindPlatform.equals("QQ")) {
                        LegoClientLog.writeClientLog(activity, "loginpersonal", "qqbindsuc", LoginConfig.clientName);
                    } else if (bindPlatform.equals("微信")) {
                        LegoClientLog.writeClientLog(activity, "loginpersonal", "weixinbindsuc", LoginConfig.clientName);
                    }
                    if (bindSuccessListener != null) {
                        bindSuccessListener.onBindSuccess();
                    }
                    messageHandler.obtainMessageWhat(SUCCESS_CODE).sendToTarget();
                } else {
                    messageHandler.obtainMessageWhat(FAILURE_CODE).sendToTarget();
                }
            } else {
                messageHandler.obtainMessageWhat(FAILURE_CODE).sendToTarget();
            }
        }
    }

    public interface BindSuccessListener {
        void onBindSuccess();
    }

    private BindSuccessListener bindSuccessListener;

    /**
     * Called after a successful login or bind result and after a successful rebind; release clears
     * it.
     */
    public void setBindSuccessListener(BindSuccessListener bindSuccessListener) {
        this.bindSuccessListener = bindSuccessListener;
    }

    /**
     * Reports completion according to the activity type. A BindStateActivity gets message 101
     * carrying loginType, and a BindWXActivity gets empty message 0. Any other activity is
     * finished with RESULT_OK.
     */
    private void finishWithResult() {
        if (activity instanceof BindStateActivity) {
            if (messageHandler != null) {
                // Both handler branches do nothing when no handler was given.
                Message message = messageHandler.obtainMessage();
                message.what = 101;
                message.obj = loginType;
                messageHandler.sendMessage(message);
            }
        } else if (activity instanceof BindWXActivity) {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(0);
            }
        } else {
            activity.setResult(activity.RESULT_OK, activity.getIntent());
            activity.finish();
        }
    }

    private boolean isNotUserAccountActivity() {
        return !(activity instanceof UserAccountFragmentActivity);
    }

    /**
     * Example: nickname "a*b-cdefg" drops * and -, keeps the first five "abcde", then adds "_" and
     * three random digits, giving something like "abcde_042". An empty or null name gets five
     * random letters, "_" and three digits.
     */
    private String buildUserName(String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            LoginLogger.log("SSOLoginController", "buildUserName = " + randomLetters(5) + "_" + randomDigits(3));
            return randomLetters(5) + "_" + randomDigits(3);
        } else {
            LoginLogger.log("SSOLoginController", "buildUserName = " + sanitizeName(nickName, 5) + buildRandomSuffix(0, 3));
            return sanitizeName(nickName, 5) + buildRandomSuffix(0, 3);
        }

    }

    private int retryCount;
    private String lastBindInfo;

    /**
     * Keeps the characters not in isSpecialChar's set, in order, and stops once maxLength are
     * kept. With maxLength 5 the check count > 4 breaks after the fifth. Leading and trailing
     * spaces are trimmed first; a null nickName throws on trim.
     */
    public String sanitizeName(String nickName, int maxLength) {
        String s = nickName.trim();
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int count = 0;
        for (i = 0; i < s.length(); i++) {
            if (!isSpecialChar(s.charAt(i))) {// 不是特殊字符
                sb.append(s.charAt(i));
                count++;
                //最多取前maxLength个字符
                if (count > maxLength - 1) {
                    break;
                }
            }
        }
        System.out.println(sb.toString());
        return sb.toString();
    }

    /**
     * Checks against a fixed set of punctuation; letters, digits, inner spaces and non-ASCII
     * characters all pass.
     */
    private boolean isSpecialChar(Character character) {
        // 我们要过滤掉以下字符/*	>	<	&	|	()	?	'	%	=	\	\	/	-	&&	||
        return character.equals('*') || character.equals('>') || character.equals('<') || character.equals('&')
                || character.equals('|') || character.equals('(') || character.equals(')') || character.equals('?')
                || character.equals('\'') || character.equals('%') || character.equals('=') || character.equals('\\')
                || character.equals('\\') || character.equals('/') || character.equals('-');

    }

    /**
     * 生成随机字母
     *
     * @param length 长度
     */
    private String randomLetters(int length) {
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(52) yields 0 to 51, so each of the 52 letters can be picked.
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 生成随机数字
     *
     * @param length 长度
     */
    private String randomDigits(int length) {
        String dig = "0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(dig.length());
            sb.append(dig.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 生成由随机字母和随机数字组成的后缀
     *
     * @param letterlength 字母长度
     * @param digitlength  数字长度
     */
    private String buildRandomSuffix(int letterlength, int digitlength) {
        //随机生成后缀
        StringBuffer suffix = new StringBuffer();
        // With lengths 0 and 3, as buildUserName uses them, the suffix is "_" plus three digits,
        // such as "_507".
        suffix.append("_");
        suffix.append(randomLetters(letterlength));
        suffix.append(randomDigits(digitlength));
        return suffix.toString();
    }

    /**
     * Closes whichever of the error and rebind dialogs is showing, then hides the loading;
     * listeners are left as they are.
     */
    public void dismissDialogs() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        if (rebindDialog != null && rebindDialog.isShowing()) {
            rebindDialog.dismiss();
        }
        hideLoading();
    }

    /**
     * Removes requestCallback from the model and drops the bind success listener. The captcha
     * dialog's cancel button also calls this.
     */
    public void release(Context context) {
        UserLoginModel.getInstance(context).removeListener(requestCallback);
        if (bindSuccessListener != null) {
            bindSuccessListener = null;
        }
    }

}
