/*
 * Static helper over LoginPrivatePreferencesUtils for saving and wiping login state. The
 * credential and Weixin setters each forward one value to a named preference key. clearLoginData
 * resets the bind flags, profile fields and login flag to false, an empty string or 0. The Context
 * parameters are accepted but never read; storage goes through the store that
 * LoginPrivatePreferencesUtils.init installed, so init must run before any call here.
 */
package com.dortefen.loginsdk.utils.datamanager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class LoginDataHelper {

    private static int sdkVersion;
    private static final String MAIN_PREF_NAME = "wuba_main";

    public static final String AUTHORITY = "com.dortefen";
    public static final String PROCESS_AUTHORITY = AUTHORITY + "_" + "process";

    static {
        try {
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            sdkVersion = 0;
        }
    }

    public static String getCachedProcessName(Context appContext) {
        if (TextUtils.isEmpty(cachedProcessName)) {
        }
        return cachedProcessName;
    }

    private static String cachedProcessName;

    /**
     * Each value goes to its own key through a separate store call, and nothing groups the three
     * writes into one.
     */
    public static void saveLoginCredentials(Context context, String deprecatedUserId,
                                            String md5pwd, String uid) {
        // The deprecatedUserId argument is stored under the USERNAME key, while uid goes to
        // USERID.
        LoginPrivatePreferencesUtils.saveUserName(deprecatedUserId);
        LoginPrivatePreferencesUtils.saveMd5pwd(md5pwd);
        LoginPrivatePreferencesUtils.saveUserId(uid);
    }


    /**
     * Writes the remember_username and remember_userpassword keys; getRememberedPassword reads the
     * second of these back.
     */
    @Deprecated
    public static void saveRememberedCredentials(Context context,
                                                 String deprecatedUserId, String deprecatedPwd) {
        LoginPrivatePreferencesUtils.saveRememberUserName(deprecatedUserId);
        LoginPrivatePreferencesUtils.saveRememberUserPassword(deprecatedPwd);
    }

    public static String getRememberedPassword(Context context) {
        return LoginPrivatePreferencesUtils.getRememberUserPassword();
    }


    public static void saveWeixinRevState(Context context, boolean isRev) {
        LoginPrivatePreferencesUtils.saveIsRevWeixin(isRev);
    }


    public static boolean isWeixinRev(Context context) {
        return LoginPrivatePreferencesUtils.isRevWeinxin();
    }

    public static void saveWeixinCode(Context context, String code) {
        LoginPrivatePreferencesUtils.saveWeixinCode(code);
    }

    @Deprecated
    public static String getWeixinCode(Context context) {
        return LoginPrivatePreferencesUtils.getWeixinCode();
    }


    /**
     * Logout Operations
     * 清空和登录相关的本地用户信息
     */
    public static void clearLoginData(Context context) {
        /**
         * 绑定信息所属
         */
        LoginPrivatePreferencesUtils.saveGetBindSuccess(false);

        /**
         * 绑定关系
         */
        LoginPrivatePreferencesUtils.saveQQBindState(false);
        LoginPrivatePreferencesUtils.saveWxBindState(false);

        LoginPrivatePreferencesUtils.saveSinaBindState(false);

        LoginPrivatePreferencesUtils.saveBindPointsPop(false);
        // Blank values are written instead of removing the keys; the matching getters default to
        // an empty string too, so a blank value and a missing one read the same.
        LoginPrivatePreferencesUtils.saveBindPointsPlat("");


        LoginPrivatePreferencesUtils.saveUserHead("");
        LoginPrivatePreferencesUtils.saveNickName("");

        LoginPrivatePreferencesUtils.saveLoginOnceFlag(false);
        LoginPrivatePreferencesUtils.saveGoldText("");
        LoginPrivatePreferencesUtils.saveGoldCount("");
        LoginPrivatePreferencesUtils.saveRecuitFlag(0);

        // login_plat is blanked, so getLoginPlat() returns an empty string after logout.
        LoginPrivatePreferencesUtils.saveLoginPlat("");

        LoginPrivatePreferencesUtils.saveTelBindState(false);
        LoginPrivatePreferencesUtils.saveUserPhone("");


        // From here isLogin() returns false; oauthid is overwritten with an empty string rather
        // than deleted through removeOauthId, and getOauthId() returns an empty string in both
        // cases.
        LoginPrivatePreferencesUtils.saveIsLogin(false);
        LoginPrivatePreferencesUtils.saveOauthId("");
    }


}
