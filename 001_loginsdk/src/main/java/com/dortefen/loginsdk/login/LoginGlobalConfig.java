package com.dortefen.loginsdk.login;

/**
 * Setters LoginSdk.register uses to fill the values of {@link LoginConfig}.
 */
public class LoginGlobalConfig extends LoginConfig {

    /**
     * These write the static fields shared with LoginConfig, so a later call replaces the value
     * for the whole process.
     */
    public static void setQQOpenId(String qqAppId) {
        appId = qqAppId;
    }

    public static void setWXOpenId(String wxOpenId) {
        wxAppId = wxOpenId;
    }

    public static void setWBConfig(String wbAppKey, String wbRedirectUrl) {
        cityId = wbAppKey;
        cityUrl = wbRedirectUrl;
    }
}
