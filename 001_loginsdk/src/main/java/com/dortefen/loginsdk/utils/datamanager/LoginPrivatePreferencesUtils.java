/*
 * Static typed accessors for login, profile, bind, location and device values kept in one
 * PreferenceStore. Each public save/get pair shares a single string key and goes through the
 * private helpers at the bottom. Those helpers ignore empty keys and otherwise delegate to the
 * store installed by init. Getters supply fixed defaults, an empty string for text and false for
 * flags, except the remember-password flag, which defaults to true. The store field starts null,
 * so init must run before any accessor.
 */
package com.dortefen.loginsdk.utils.datamanager;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

/**
 * 登录私有偏好存储utils
 */
@Keep
public class LoginPrivatePreferencesUtils {

    /**
     * Shared by every accessor; it is assigned only in init, and each later init call replaces it.
     */
    private static PreferenceStore mPreference;


    /**
     * 初始化SharedPreference对象
     */
    public static void init(Context context, boolean multiProcess) {
        // multiProcess is not consulted; SharedPrefsDataManager is installed either way, built
        // from the given context.
        mPreference = new SharedPrefsDataManager(context);
    }

    public static void saveUserId(String userid) {
        // USERID is the key that LoginDataHelper.saveLoginCredentials writes the uid to.
        saveString("USERID", userid);
    }

    public static String getUserId() {
        return getString("USERID", "");
    }


    public static void saveUserName(String username) {
        saveString("USERNAME", username);
    }

    public static String getUserName() {
        return getString("USERNAME", "");
    }

    public static void saveMd5pwd(String pwd) {
        // The value is stored exactly as given; this class transforms no value before passing it
        // to the store.
        saveString("MD5PWD", pwd);
    }

    public static String getMd5pwd() {
        return getString("MD5PWD", "");
    }

    public static void savePPU(String ppu) {
        saveString("ppu", ppu);
    }

    public static String getPPU() {
        return getString("ppu", "");
    }

    public static String get58CookieId() {
        return getString("cookie_id_58", "");
    }

    public static void save58CookieId(String cookieId) {
        saveString("cookie_id_58", cookieId);
    }

    public static void saveUserHead(String head) {
        saveString("bind_head", head);
    }

    public static String getUserHead() {
        return getString("bind_head", "");
    }


    public static void saveNickName(String nickName) {
        saveString("NICKNAME", nickName);
    }

    public static String getNickName() {
        return getString("NICKNAME", "");
    }


    public static void saveUserPhone(String userPhone) {
        saveString("user_phone", userPhone);
    }

    public static String getUserPhone() {
        return getString("user_phone", "");
    }

    /**
     * 获取记住的用户账号
     */
    public static String getRememberUserPhone() {
        // remember_userphone is a separate key from user_phone, so clearLoginData, which blanks
        // user_phone, leaves the remembered number in place.
        return getString("remember_userphone", "");
    }

    public static void saveRememberUserPhone(String userPhone) {
        saveString("remember_userphone", userPhone);
    }

    /**
     * 获得记住的用户密码
     */
    public static String getRememberUserPassword() {
        // The remembered password also survives clearLoginData; only saveRememberUserPassword,
        // directly or through LoginDataHelper.saveRememberedCredentials, changes it.
        return getString("remember_userpassword", "");
    }

    public static void saveRememberUserPassword(String md5pwd) {
        saveString("remember_userpassword", md5pwd);
    }

    /**
     * 用户是否登录
     */
    public static boolean isLogin() {
        // Defaults to false, so the user reads as logged out until saveIsLogin(true) has been
        // called.
        return getBoolean("ISLOGIN", false);
    }

    public static void saveIsLogin(boolean isLogin) {
        saveBoolean("ISLOGIN", isLogin);
    }

    /**
     * 获取OauthId
     *
     * @return oauthId
     */
    public static String getOauthId() {
        return getString("oauthid", "");
    }

    public static void saveOauthId(String oauthId) {
        saveString("oauthid", oauthId);
    }

    public static void removeOauthId() {
        // Deletes the key outright, so getOauthId() falls back to its empty-string default.
        remove("oauthid");
    }

    public static void saveLoginOnceFlag(boolean flag) {
        saveBoolean("login_once_flag", flag);
    }

    public static boolean getLoginOnceFlag() {
        return getBoolean("login_once_flag", false);
    }

    /**
     * 存储首页理财登录协议
     */
    public static void saveHomeFinanceLogin(String url) {
        saveString("home_finance_login", url);
    }

    /**
     * 得到首页理财登录协议
     */
    public static String getHomeFinanceLogin() {
        return getString("home_finance_login", "");
    }

    /**
     * 存储首页理财注册协议
     */
    public static void saveHomeFinanceRegiste(String registe) {
        saveString("home_finance_registe", registe);
    }

    /**
     * 得到首页理财注册协议
     */
    public static String getHomeFinanceRegiste() {
        return getString("home_finance_registe", "");
    }

    /**
     * 得到跳转首页理财登录的action
     */
    public static String getHomeFinanceLoginAction() {
        return getString("home_finance_login_action", "");
    }

    /**
     * 保存登录之后,跳转首页理财需要携带的action
     */
    public static void saveHomeFinanceLoginAction(String action) {
        saveString("home_finance_login_action", action);
    }

    public static void saveGetBindSuccess(boolean isBind) {
        // clearLoginData resets get_bind to false, along with the QQ, Wx, Sina and tel bind flags.
        saveBoolean("get_bind", isBind);
    }

    public static boolean getGetBindSuccess() {
        return getBoolean("get_bind", false);
    }

    public static void saveQQBindState(boolean isBind) {
        saveBoolean("loginsdk_bind_qq", isBind);
    }

    public static boolean getQQBindState() {
        return getBoolean("loginsdk_bind_qq", false);
    }

    public static void saveWxBindState(boolean isBind) {
        saveBoolean("loginsdk_bind_wx", isBind);
    }

    public static boolean getWxBindState() {
        return getBoolean("loginsdk_bind_wx", false);
    }

    public static void saveSinaBindState(boolean isBind) {
        saveBoolean("bind_sina", isBind);
    }

    public static boolean getSinaBindState() {
        return getBoolean("bind_sina", false);
    }

    /**
     * 保存是否收到微信授权成功
     */
    public static void saveIsRevWeixin(boolean isRev) {
        saveBoolean("req_weixin_success", isRev);
    }

    /**
     * 是否收到微信授权成功
     */
    public static boolean isRevWeinxin() {
        // LoginDataHelper.isWeixinRev reads this value, and saveWeixinRevState writes it.
        return getBoolean("req_weixin_success", false);
    }

    /**
     * 存储微信code
     */
    public static void saveWeixinCode(String code) {
        saveString("req_weixin_code", code);
    }

    /**
     * 得到最近请求到的微信code
     */
    public static String getWeixinCode() {
        return getString("req_weixin_code", "");
    }

    /**
     * 保存电话反馈开关状态
     */
    public static void saveIsTeleponeFeedback(boolean isSwitchOn) {
        saveBoolean("tel_feedback_key", isSwitchOn);
    }

    /**
     * 得到电话反馈开关状态
     */
    public static boolean getIsTelephoneFeedback() {
        return getBoolean("tel_feedback_key", false);
    }

    /**
     * 绑定金币弹框
     */
    public static boolean getBindPointsPop() {
        return getBoolean("bind_points", false);
    }

    public static void saveBindPointsPop(boolean b) {
        saveBoolean("bind_points", b);
    }

    public static void saveBindPointsPlat(String plat) {
        // clearLoginData writes an empty string here together with bind_points = false.
        saveString("bind_plat", plat);
    }

    public static String getBindPointsPlat() {
        return getString("bind_plat", "");
    }

    public static void saveTelBindState(boolean isBind) {
        saveBoolean("loginsdk_bind_tel", isBind);
    }

    public static boolean getTelBindState() {
        return getBoolean("loginsdk_bind_tel", false);
    }

    public static String getGoldText() {
        return getString("gold_text", "");
    }

    public static void saveGoldText(String goldText) {
        saveString("gold_text", goldText);
    }

    public static void saveGoldCount(String goldCount) {
        // No getter in this class reads gold_count; clearLoginData blanks it.
        saveString("gold_count", goldCount);
    }

    public static void saveRecuitFlag(int recuitFlag) {
        // This is the only caller of saveInt here, and no getter reads recuit_flag; clearLoginData
        // resets it to 0.
        saveInt("recuit_flag", recuitFlag);
    }

    public static void saveLoginPlat(String loginPlat) {
        saveString("login_plat", loginPlat);
    }

    public static String getLoginPlat() {
        return getString("login_plat", "");
    }

    public static String getLocationCityId() {
        // This class has no typed setter for location_city_id; the value is an empty string until
        // something writes the key, for example through save("location_city_id", ...).
        return getString("location_city_id", "");
    }

    public static String getLat() {
        return getString("lat", "");
    }

    public static void saveLat(String lat) {
        saveString("lat", lat);
    }

    public static String getLon() {
        return getString("lon", "");
    }

    public static void saveLon(String lon) {
        saveString("lon", lon);
    }

    public static String getAnonymousUid() {
        return getString("IM_ANIMY_LOGIN_USERID_KEY", "");
    }

    public static void saveAnonymousUid(String userId) {
        saveString("IM_ANIMY_LOGIN_USERID_KEY", userId);
    }

    public static String getOwner() {
        return getString("owner", "");
    }

    public static void saveOwner(String owner) {
        saveString("owner", owner);
    }

    public static void saveCityName(String cityName) {
        saveString("hybrid_city_name", cityName);
    }

    public static String getCityName() {
        return getString("hybrid_city_name", "");
    }

    public static void saveCityId(String cityId) {
        saveString("hybrid_city_id", cityId);
    }

    public static String getCityId() {
        return getString("hybrid_city_id", "");
    }

    public static void saveUniqueId(String uniqueid) {
        saveString("wubaganji_uniqueid", uniqueid);
    }

    public static String getUniqueId() {
        return getString("wubaganji_uniqueid", "");
    }

    public static void saveDeviceId(String deviceId) {
        saveString("device_id", deviceId);
    }

    public static String getDeviceId() {
        return getString("device_id", "");
    }

    public static void saveIMEI(String imei) {
        saveString("imei", imei);
    }

    public static String getIMEI() {
        return getString("imei", "");
    }

    public static void saveIsRememberPassword(boolean isCheck) {
        saveBoolean("login_is_remember_password", isCheck);
    }

    public static boolean getIsRememberPassword(Context context) {
        // Unlike the other flags, this one defaults to true, so remembering the password stays on
        // until saveIsRememberPassword(false) is called; the Context argument is not used.
        return getBoolean("login_is_remember_password", true);
    }

    public static String getRememberUserName() {
        return getString("remember_username", "");
    }

    public static void saveRememberUserName(String username) {
        saveString("remember_username", username);
    }

    public static void saveFinancePhone(String phone) {
        saveString("finance_user_phone", phone);
    }

    public static String getFinanceUserPhone() {
        return getString("finance_user_phone", "");
    }

    public static boolean isVip() {
        return getBoolean("is_vip", false);
    }

    public static void setIsVip(boolean isVip) {
        saveBoolean("is_vip", isVip);
    }

    public static boolean hasMoney() {
        return getBoolean("has_money", false);
    }

    public static void setHasMoney(boolean value) {
        saveBoolean("has_money", value);
    }

    public static boolean isQianGui() {
        return getBoolean("is_qiangui", false);
    }

    public static void setIsQianGui(boolean value) {
        saveBoolean("is_qiangui", value);
    }

    /***********************底层原生接口**************************/

    private static void saveString(String key, String value) {
        // TextUtils.isEmpty treats null as empty, so a null or empty key is dropped silently.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Throws NullPointerException if init has not run, because mPreference is still null.
        mPreference.saveString(key, value);
    }

    private static void saveInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mPreference.saveInt(key, value);
    }

    private static void saveLong(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mPreference.saveLong(key, value);
    }

    private static void saveBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mPreference.saveBoolean(key, value);
    }

    private static String getString(String key, String defValue) {
        if (TextUtils.isEmpty(key)) {
            // An empty key returns the caller's default without touching the store.
            return defValue;
        }
        return mPreference.getString(key, defValue);
    }

    private static int getInt(String key, int defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return mPreference.getInt(key, defValue);
    }

    private static long getLong(String key, long defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return mPreference.getLong(key, defValue);
    }

    private static boolean getBoolean(String key, boolean defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return mPreference.getBoolean(key, defValue);
    }

    /**
     * 保存一个数值。
     *
     * @param key  键
     * @param data 值
     */
    public static void save(String key, Object data) {
        // Unlike the typed helpers, this skips the empty-key check and dispatches on the runtime
        // type. For example, save("recuit_flag", 2) reaches saveInt because 2 is boxed as an
        // Integer. A Float, a Double or null matches no branch, and nothing is stored.
        if (data instanceof String) {
            mPreference.saveString(key, (String) data);
        } else if (data instanceof Integer) {
            mPreference.saveInt(key, (int) data);
        } else if (data instanceof Long) {
            mPreference.saveLong(key, (long) data);
        } else if (data instanceof Boolean) {
            mPreference.saveBoolean(key, (boolean) data);
        }
    }

    /**
     * 移除一个数值。
     *
     * @param key 键
     */
    private static void remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The key is deleted rather than overwritten, so later reads return each getter's default.
        mPreference.remove(key);
    }

}
