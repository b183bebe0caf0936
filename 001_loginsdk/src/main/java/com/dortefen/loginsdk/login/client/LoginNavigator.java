/*
 * Gives callers outside the login module one static entry point. It opens the account,
 * dynamic-login, binding and quick-login Activities with explicit Intents built on the caller's
 * package, each with a fixed request code so the result returns through onActivityResult. It also
 * reads and writes the stored session fields through LoginPrivatePreferencesUtils and
 * LoginDataHelper. Login changes are announced on LOGIN_STATUS_URI: startPushService calls
 * notifyLoginChange, which reaches observers added through registerLoginObserver. Many getters and
 * setters take a Context they do not use.
 */
package com.dortefen.loginsdk.login.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dortefen.loginsdk.activity.account.AccountGroupActivity;
import com.dortefen.loginsdk.activity.account.BindStateActivity;
import com.dortefen.loginsdk.activity.account.BindWXActivity;
import com.dortefen.loginsdk.activity.account.PhoneBindOrUnbindActivity;
import com.dortefen.loginsdk.activity.account.PhoneDynamicLoginActivity;
import com.dortefen.loginsdk.activity.account.UserAccountFragmentActivity;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.service.UserAccountService;
import com.dortefen.loginsdk.utils.datamanager.LoginDataHelper;
import com.dortefen.loginsdk.utils.datamanager.LoginParamsProvider;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.utils.deviceinfo.DeviceInfo;
import com.dortefen.loginsdk.utils.security.AesCipher;
import com.dortefen.loginsdk.utils.security.Base64Codec;

import java.util.ArrayList;

/**
 * 登录模块给外部提供的导航
 * <p>
 * 这些方法都是给外部调用的
 */
public class LoginNavigator {

    /**
     * Sent as "source_activity" by several launchers and returned by getLoginActivityName, so
     * changing it changes the caller the login screen sees.
     */
    private static final String TAG = "UserAccountFragmentActivity";

    /**
     * action参数名
     */
    public static final String ACTION = "action";

    /**
     * 发布页面跳转传递字段标识
     */
    public static final String FROM_PUBLISH = "from_publish";

    /**
     * 用于传递来源Activity的类名
     */
    public static String sourceActivity = "";

    /**
     * 登录标识
     */
    public static final String LOGIN_TAG = "login";

    /**
     * 默认头像id
     */
    public static final String DEFAULT_HEAD_ID = "defaultHeadId";
    /**
     * 头像路径
     */
    public static final String HEAD_URI = "headUri";

    /**
     * registerLoginObserver and notifyLoginChange must use this same URI for observers to fire.
     */
    private static Uri LOGIN_STATUS_URI = Uri.withAppendedPath(LoginParamsProvider.BASE_URI, "boolean/ISLOGIN");

    /**
     * Sent as the "type" extra by startPushService.
     */
    private static final int PUSH_TYPE = 4;

    /**
     * 金融登录头view
     */
    public static final String LOGIN_REMOTE_VIEW = "login_remote_view", LOGIN_PIC = "login_pic";
    /**
     * 金融注册头view
     */
    public static final String REGISTER_REMOTE_VIEW = "register_remote_view", REGISTER_PIC = "register_pic";

    public LoginNavigator() {
    }

    /**
     * 获取设备uid
     */
    public static String getDeviceId(Context context) {

        // Passes the application context rather than the caller's own context.
        return DeviceInfo.getDeviceId2(context.getApplicationContext());
    }

    /**
     * 跳转登录页面回调activity的fragment
     */
    public static void startLoginForResult(Fragment fragment, Bundle params, int requestCode) {
        // The component is resolved in the host Activity's package, so fragment.getActivity() must
        // be non-null, which holds only while the Fragment is attached.
        Intent intent = new Intent();
        intent.setClassName(fragment.getActivity().getPackageName(), UserAccountFragmentActivity.class.getName());
        // A null params is replaced so the fixed flags can always be added; a non-null Bundle from
        // the caller is changed in place.
        if (params == null) {
            params = new Bundle();
        }
        // These flags and the source overwrite any keys of the same name that the caller already
        // put in params.
        params.putBoolean("show_bind_dialog", true);
        params.putBoolean("show_bangbang_dialog", true);
        params.putString("source_activity", TAG);
        intent.putExtras(params);
        // Starting from the Fragment sends the result to the Fragment's onActivityResult with this
        // requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转登录带统计位的fragment
     */
    public static void startLoginWithAction(Fragment fragment, String myJob, String action) {
        Intent intent = new Intent();
        intent.setClassName(fragment.getActivity().getPackageName(), UserAccountFragmentActivity.class.getName());
        intent.putExtra("source_activity", UserAccountFragmentActivity.TAG);
        intent.putExtra(ACTION, action);
        intent.putExtra(FROM_PUBLISH, true);
        // The request code is 100 + 32 = 132, and results must be matched against that value.
        // Unlike startLoginForResult, the source here is UserAccountFragmentActivity.TAG.
        fragment.startActivityForResult(intent, 100 + 32);
    }

    /**
     * 跳转登录带source的identifier的fragment
     */
    public static void startLoginWithSource(Fragment fragment, String source, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(fragment.getActivity().getPackageName(), UserAccountFragmentActivity.class.getName());
        intent.putExtra("source_activity", source);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到登录页登录登录页，确保其他地方source一致
     */
    public static void startLoginFromActivity(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), UserAccountFragmentActivity.class.getName());
        // Uses the same TAG source as startLoginForResult, so the login screen sees one caller for
        // both entry points.
        intent.putExtra("source_activity", TAG);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转登陆，带登陆的结果对象
     */
    public static void startLoginWithBean(Fragment fragment, Bundle extras, boolean myJob, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(fragment.getActivity().getPackageName(), UserAccountFragmentActivity.class.getName());
        intent.putExtra("source_activity", TAG);
        // The whole extras Bundle is nested under "LOGINBEAN" rather than merged into the Intent's
        // extras.
        intent.putExtra("LOGINBEAN", extras);
        // "source_jump_to" is set only when myJob is true; otherwise the key is absent.
        if (myJob) {
            intent.putExtra("source_jump_to", "myjob");
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 绑定页，传头像
     */
    public static void startBindState(Activity activity, boolean isDefaultId) {
        Intent it = new Intent();
        // Exactly one head extra is set: DEFAULT_HEAD_ID with -1 when isDefaultId is true, else
        // HEAD_URI with the stored head. The result returns with request code 16 + 1 = 17.
        if (isDefaultId) {
            it.putExtra(DEFAULT_HEAD_ID, -1);
        } else {
            it.putExtra(HEAD_URI, LoginPrivatePreferencesUtils.getUserHead());
        }
        it.setClassName(activity.getPackageName(), BindStateActivity.class.getName());
        activity.startActivityForResult(it, 16 + 1);
    }

    /**
     * 开启动态登录
     */
    public static void startDynamicLogin(Fragment myJob, Bundle extras) {
        Intent intent = new Intent();
        intent.setClassName(myJob.getActivity().getPackageName(), PhoneDynamicLoginActivity.class.getName());
        // The extras travel nested under "bind_data_bean", and the result returns with request
        // code 260.
        intent.putExtra("bind_data_bean", extras);
        intent.putExtra("from_login", "com.dortefen.activity.webactivity.SingleLinkedActivity");
        myJob.startActivityForResult(intent, 260);
    }

    /**
     * 动态登录页面，带统计位
     */
    public static void startDynamicLoginWithAction(Fragment fragment, String action) {
        Intent intent = new Intent();
        intent.setClassName(fragment.getActivity().getPackageName(), PhoneDynamicLoginActivity.class.getName());
        intent.putExtra(ACTION, action);
        intent.putExtra("from_login", "HomePublishFragment");
        // The request code is 256 + 1 = 257, which startDynamicLoginFromPublish and startPhoneBind
        // also use, so the result handler cannot tell these apart by code alone.
        fragment.startActivityForResult(intent, 256 + 1);
    }

    /**
     * 动态登录页面，发布页面跳转
     */
    public static void startDynamicLoginFromPublish(Fragment fragment) {
        Intent intent = new Intent();
        intent.setClassName(fragment.getActivity().getPackageName(), PhoneDynamicLoginActivity.class.getName());
        intent.putExtra("from_login", "HomePublishFragment");
        fragment.startActivityForResult(intent, 256 + 1);
    }

    /**
     * 绑定微信
     */
    public static void startBindWx(Fragment fragment) {
        Intent intent = new Intent();
        intent.setClassName(fragment.getActivity().getPackageName(), BindWXActivity.class.getName());
        intent.putExtra("from_login", "com.dortefen.activity.publish.HomePublishFragment");
        // 绑定页按请求的operate开始绑定
        intent.putExtra("request", new Request.Builder().setOperate(Request.BIND_WX).create());
        // The request code is 256 + 3 = 259.
        fragment.startActivityForResult(intent, 256 + 3);
    }

    /**
     * Opens the phone bind screen in bind mode with a Request whose operate is BIND_PHONE. The
     * action goes under "ACTION", which differs from the ACTION constant's value "action".
     */
    public static void startPhoneBind(Fragment fragment, String action) {
        Intent intent = new Intent();
        intent.setClassName(fragment.getActivity().getPackageName(), PhoneBindOrUnbindActivity.class.getName());
        intent.putExtra("ACTION", action);
        intent.putExtra("BIND", "bind");
        intent.putExtra("request", new Request.Builder().setOperate(Request.BIND_PHONE).create());
        fragment.startActivityForResult(intent, 256 + 1);
    }

    /**
     * 跳转登录
     */
    public static void startLoginFromFragment(Fragment fragment) {
        Activity activity = fragment.getActivity();
        Intent intent = new Intent();
        // This starts from the Activity, not the Fragment, so the result with code 2 * 125 + 1 =
        // 251 reaches the Activity's onActivityResult. The source sent is the Activity's simple
        // class name.
        intent.setClassName(activity, UserAccountFragmentActivity.class.getName());
        intent.putExtra("source_activity", activity.getClass().getSimpleName());
        intent.putExtra("tag", LOGIN_TAG);
        activity.startActivityForResult(intent, 2 * 125 + 1);
    }

    /**
     * 打开快捷登录
     */
    public static void startUserPhone(Fragment myJob, Bundle extras, RemoteViews loginView, RemoteViews registerView) {
        // Both RemoteViews travel as Parcelable extras, along with the stored finance login and
        // register pictures; RemoteViewHolder.attachRemoteView can inflate them. The request code
        // is 2 * 130 + 1 = 261.
        Intent intent = new Intent();
        intent.setClassName(myJob.getActivity(), AccountGroupActivity.class.getName());
        intent.putExtra("finance_login_bean", extras);
        intent.putExtra(LOGIN_REMOTE_VIEW, loginView);
        intent.putExtra(REGISTER_REMOTE_VIEW, registerView);
        intent.putExtra(LOGIN_PIC, LoginPrivatePreferencesUtils.getHomeFinanceLogin());
        intent.putExtra(REGISTER_PIC, LoginPrivatePreferencesUtils.getHomeFinanceRegiste());
        myJob.startActivityForResult(intent, 2 * 130 + 1);
    }


    /**
     * 获取登录activity的名称
     */
    public static String getLoginActivityName() {
        // Returns the same string that startLoginForResult and startLoginFromActivity send as
        // their source.
        return TAG;
    }


    /**
     * 是否有PPU
     */
    public static boolean hasPpu(Context context) {
        // True only when the stored PPU is neither null nor empty.
        return !TextUtils.isEmpty(LoginPrivatePreferencesUtils.getPPU());
    }

    /**
     * 获取用户昵称
     */
    public static String getNickName(Context context) {
        return LoginPrivatePreferencesUtils.getNickName();
    }

    /**
     * 获取用戶名
     */
    public static String getUserName(Context context) {
        return LoginPrivatePreferencesUtils.getUserName();
    }

    /**
     * 获取用戶ppu
     */
    public static String getPpu(Context context) {
        return LoginPrivatePreferencesUtils.getPPU();
    }


    /**
     * 获取用戶头像
     */
    public static String getUserHead(Context context) {
        return LoginPrivatePreferencesUtils.getUserHead();
    }

    /**
     * 保存用戶头像
     */
    public static void saveUserHead(Context context, String head) {
        LoginPrivatePreferencesUtils.saveUserHead(head);
    }

    /**
     * 保存用户昵称
     */
    public static void saveNickName(Context context, String nickName) {
        LoginPrivatePreferencesUtils.saveNickName(nickName);
    }

    /**
     * 获取用户Id
     */
    public static String getUserId(Context context) {
        return LoginPrivatePreferencesUtils.getUserId();
    }

    /**
     * 保存用户id
     */
    public static void saveUserId(Context context, String userId) {
        LoginPrivatePreferencesUtils.saveUserId(userId);
    }

    /**
     * 清除信息
     */
    public static void clearSession(Context context) {
        // Delegates clearing to the UserLoginModel instance obtained for this context.
        UserLoginModel.getInstance(context).clearUserInfo();
    }

    /**
     * 保存用户信息
     */
    public static void saveUserData(Context context, String id, String nickName, String ppu) {
        LoginDataHelper.saveLoginCredentials(context, id, nickName, ppu);
    }

    /**
     * 获取md5pwd
     */
    public static String getMd5Pwd(Context context) {
        return LoginPrivatePreferencesUtils.getMd5pwd();
    }

    public static void saveBindState(Context context, boolean isTel, String telPhone, boolean isWeChat,
                                     boolean isQQ, String userHead, String nickName) {
        // When none of the three bindings is set, only bind success is cleared, and the per-type
        // states and phone keep their old values. Otherwise all three states are rewritten and the
        // phone is saved or cleared along with the tel state. For example, isTel=false,
        // isWeChat=true, isQQ=false stores tel false with phone "", WeChat true, QQ false and bind
        // success true.
        if (isTel || isWeChat || isQQ) {
            if (isTel) {
                LoginPrivatePreferencesUtils.saveTelBindState(true);
                //保存绑定手机号
                LoginPrivatePreferencesUtils.saveUserPhone(telPhone);
            } else {
                LoginPrivatePreferencesUtils.saveTelBindState(false);
                LoginPrivatePreferencesUtils.saveUserPhone("");
            }
            if (isWeChat) {
                LoginPrivatePreferencesUtils.saveWxBindState(true);
            } else {
                LoginPrivatePreferencesUtils.saveWxBindState(false);
            }
            if (isQQ) {
                LoginPrivatePreferencesUtils.saveQQBindState(true);
            } else {
                LoginPrivatePreferencesUtils.saveQQBindState(false);
            }
            LoginPrivatePreferencesUtils.saveGetBindSuccess(true);

        } else {
            LoginPrivatePreferencesUtils.saveGetBindSuccess(false);
        }
        // Head and nickname are saved on their own, only when non-empty, whatever the bind flags
        // are.
        if (!TextUtils.isEmpty(userHead)) {
            LoginPrivatePreferencesUtils.saveUserHead(userHead);
        }
        if (!TextUtils.isEmpty(nickName)) {
            LoginPrivatePreferencesUtils.saveNickName(nickName);
        }
    }

    /**
     * 保存服务端返回的用户信息（用户名、手机号、昵称、头像）
     */
    public static void saveUserInfo(Context context, String userName, String mobile, String nickName, String head) {
        // Each field is written only when non-empty, so a null or empty value leaves the stored
        // one unchanged.
        if (!TextUtils.isEmpty(userName)) {
            LoginPrivatePreferencesUtils.saveUserName(userName);
        }
        if (!TextUtils.isEmpty(mobile)) {
            LoginPrivatePreferencesUtils.saveUserPhone(mobile);
        }
        if (!TextUtils.isEmpty(nickName)) {
            LoginPrivatePreferencesUtils.saveNickName(nickName);
        }
        if (!TextUtils.isEmpty(head)) {
            LoginPrivatePreferencesUtils.saveUserHead(head);
        }
    }

    public static void saveThirdPartyBind(Context context, ArrayList<String> listtype, String userHead) {
        // States are only ever set to true: types missing from the list keep their stored state,
        // and unknown strings are ignored. A non-null but empty list still marks bind success;
        // only null clears it. For example, ["wechat","qq"] sets WeChat and QQ and leaves Sina as
        // stored.
        if (listtype != null) {
            for (String type : listtype) {
                if ("qq".equals(type)) {
                    LoginPrivatePreferencesUtils.saveQQBindState(true);
                } else if ("wechat".equals(type)) {
                    LoginPrivatePreferencesUtils.saveWxBindState(true);
                } else if ("sina".equals(type)) {
                    LoginPrivatePreferencesUtils.saveSinaBindState(true);
                }
            }
            LoginPrivatePreferencesUtils.saveGetBindSuccess(true);
        } else {
            LoginPrivatePreferencesUtils.saveGetBindSuccess(false);
        }
        if (!TextUtils.isEmpty(userHead)) {
            LoginPrivatePreferencesUtils.saveUserHead(userHead);
        }
    }

    /**
     * 使用AesCipher加密密码后保存用户信息
     *
     * @param userId 用户id
     * @param pwd    密码
     * @param ppu    ppu
     */
    public static void saveEncryptedPassword(Context context, String userId, String pwd, String ppu) {

        // A null or empty pwd, or any exception while encrypting, leaves "" as the stored
        // password. The credentials are saved either way with userId and ppu.
        String encryptedPwd = "";
        try {
            if (pwd != null && !"".equals(pwd)) {
                AesCipher des3 = new AesCipher();
                encryptedPwd = des3.encrypt(new String(Base64Codec.decode("Mm1oc2ktMXNzM0A9c21AI3NqPTQ4KnNqdzAyamg=".toCharArray())), pwd);

            }
        } catch (Exception e) {
            encryptedPwd = "";
        }

        LoginDataHelper.saveLoginCredentials(context, userId, encryptedPwd, ppu);
    }

    /**
     * 主动通知刷新用户登录状态
     */
    public static void refreshAccount(Context context) {
        // Sends command 1 to UserAccountService under the "useraccount.cmd" extra.
        startAccountService(context, 1);
    }

    /**
     * 启动用户登录状态service
     */
    private static void startAccountService(Context context, int cmd) {
        Intent intent = new Intent(context, UserAccountService.class);
        intent.putExtra("useraccount.cmd", cmd);
        // Failures to start the service, SecurityException included, are swallowed, so the caller
        // gets no signal.
        try {
            context.startService(intent);
        } catch (SecurityException e) {
        } catch (Exception e) {
        }
    }

    /**
     * 启动推送service
     */
    public static void startPushService(Context context) {
        Intent intent = new Intent();
        // Targets the push service by explicit package and class name. A missing city id falls
        // back to "1".
        intent.setClassName("com.dortefen", "com.dortefen.push.PushService");
        intent.putExtra("type", PUSH_TYPE);//大类标识
        String cityDir = LoginPrivatePreferencesUtils.getCityId();
        if (TextUtils.isEmpty(cityDir)) {
            cityDir = "1";
        }
        intent.putExtra("city_dir", cityDir);//城市参数
        intent.putExtra("event_name", LOGIN_TAG);
        intent.putExtra("userid", getUserId(context));
        try {
            context.startService(intent);
        } catch (SecurityException e) {
        } catch (Exception e) {
        }
        // Runs even when startService failed, so login observers are notified on every call.
        notifyLoginChange(context);
    }

    public static void registerLoginObserver(Context context, ContentObserver contentObserver) {
        // notifyForDescendants is true, so observers also fire for URIs beneath LOGIN_STATUS_URI.
        context.getContentResolver().registerContentObserver(LOGIN_STATUS_URI, true, contentObserver);
    }

    private static void notifyLoginChange(Context context) {
        context.getContentResolver().notifyChange(LOGIN_STATUS_URI, null);
    }

    public static void unregisterLoginObserver(Context context, ContentObserver contentObserver) {
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

}
