/*
 * Runs a QQ login through the Tencent SDK for an activity held only weakly. login creates the SDK
 * instance and a QqLoginListener that holds this controller weakly. The owner must forward
 * onActivityResult so the SDK can deliver results to that listener. On completion,
 * handleLoginResult reads openid and access_token, stores the open id and passes a ThirdLoginBean
 * to callback.onUserInfo, then the SDK session is logged out. Errors, cancels, a missing openid or
 * bind mode report RESULT_FAILED through onLoginResult.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.model.ThirdLoginBean;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLoginController {

	/**
	 * 登录成功
	 */
	private final static int RESULT_SUCCESS = 1;
	/**
	 *登录失败
	 */
	private final static int RESULT_FAILED = 0;


    private String openId;
    private String accessToken;
    /**
     * Starts false and is never set in this class; when true, handleLoginResult reports failure
     * even with a valid openid.
     */
    private boolean bindMode = false;
    private QqLoginListener qqListener;
    private Tencent tencent;
    private QqLoginCallback callback;

    /**
     * weak reference to the owning Activity
     */
    private WeakReference<Activity> activityRef;
    /**
     * One bean, reused across attempts and passed to every callback; only the success path fills
     * it.
     */
    ThirdLoginBean userInfo = new ThirdLoginBean();

    public QqLoginController(Activity owner) {
        // A weak reference, so a pending SDK callback does not keep a finished activity alive.
        activityRef = new WeakReference<>(owner);
    }

    public interface QqLoginCallback {

        void onLoginStart(Activity activity);

        /**
         * get userinfo callback
         */
        void onUserInfo(ThirdLoginBean userinfo);

        /**
         * login result
         */
        void onLoginResult(int result, ThirdLoginBean userinfo);

    }

	/**
	 * Comma-separated permission scopes passed to Tencent.login.
	 */
	private final static String QQ_SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,upload_photo,get_qq_level,get_info,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
    public void login(QqLoginCallback callback) {

        // Does nothing once the activity has been collected. Otherwise the callback is replaced
        // and a fresh SDK instance and listener are created per call.
        if (activityRef.get() == null) {
            return;
        }
        this.callback = callback;
        tencent = Tencent.createInstance(LoginConstants.appId, activityRef.get()
                .getApplicationContext());
        qqListener = new QqLoginListener(this);
        tencent.login(activityRef.get(), QQ_SCOPE, qqListener);

        LogFacade.logInfo("SSOLoginController","QQ_login----");
    }

    /**
     * Static, with a weak controller reference, so the listener held by the SDK does not pin the
     * controller.
     */
    private static class QqLoginListener implements IUiListener {

        WeakReference<QqLoginController> controllerRef;

        public QqLoginListener(QqLoginController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onComplete(Object value) {
            LogFacade.logInfo("SSOLoginController","QQlogin_onComplete--"+value.toString());
            QqLoginController controller = controllerRef.get();
            // The activity is held strongly for the rest of this call; a collected activity ends
            // handling here.
            Activity activity = (controller == null || controller.activityRef == null)
                    ? null : controller.activityRef.get();
            if (activity == null) {
                return;
            }
            controller.handleLoginResult((JSONObject) value);
            // Logs out after handling, so the SDK session is not kept once the open id has been
            // read.
            controller.tencent.logout(activity.getApplicationContext());
        }

        @Override
        public void onError(UiError arg0) {
            LogFacade.logInfo("SSOLoginController","QQlogin_onError");

            QqLoginController controller = controllerRef.get();
            // Checks the reference field but not its referent, then shows a toast and reports
            // failure.
            if (controller == null || controller.activityRef == null) {
                return;
            }
            ToastUtils.showToast(controller.activityRef.get(),
                    "授权失败");

            controller.callback.onLoginResult(RESULT_FAILED,
                    controller.userInfo);
        }

        @Override
        public void onCancel() {
            LogFacade.logInfo("SSOLoginController","QQlogin_onCancel");

            QqLoginController controller = controllerRef.get();
            // A cancel shows no toast and only reports failure.
            if (controller == null) {
                return;
            }
            controller.callback.onLoginResult(RESULT_FAILED,
                    controller.userInfo);
        }
    }

    private void handleLoginResult(JSONObject values) {
        if (activityRef.get() == null) {
            return;
        }

        if (values != null && values.has("openid")) {
            // If parsing throws, openId keeps its earlier value (null on first use), and the check
            // below decides the outcome.
            try {
                openId = values.getString("openid");
                accessToken = values.getString("access_token");
                LogFacade.logInfo("SSOLoginController","QQ_openid = "+openId);

            } catch (JSONException e) {

            }
            if (TextUtils.isEmpty(openId) || bindMode) {
                callback.onLoginResult(RESULT_FAILED, userInfo);
                return;
            }
            // Saved as the open id followed by ",qq".
            LoginPrivatePreferencesUtils.saveOauthId(openId+",qq");
            Toast.makeText(activityRef.get(), R.string.login_oauth_login,
                    Toast.LENGTH_SHORT).show();

            userInfo.setOpenId(openId);
            userInfo.setAccessToken(accessToken);
            callback.onUserInfo(userInfo);
        } else {
            ToastUtils.showToast(activityRef.get(), "授权失败");
            callback.onLoginResult(RESULT_FAILED,
                    userInfo);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // qqListener is null until login has run; after that, results for this request reach the
        // latest listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

}
