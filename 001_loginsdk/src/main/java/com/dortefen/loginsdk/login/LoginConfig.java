package com.dortefen.loginsdk.login;

/**
 * The SDK's configuration values, filled by LoginSdk.register through LoginGlobalConfig and read
 * everywhere else (LoginConstants reads them under its own class name).
 */
public class LoginConfig {

    /** Source id sent with every passport request: productId + "-android". */
    public static String clientName = "";

    /** QQ open-platform app id. */
    public static String appId = "";

    /** WeChat open-platform app id. */
    public static String wxAppId = "";

    /** Weibo app key. */
    public static String cityId = "";

    /** Weibo redirect URL. */
    public static String cityUrl = "";

    /** Key of the business shield parameters (LOGIN_SHIELD). */
    public static String shieldPrivateKey = "";

    /** Domain the login cookies are written to. */
    public static String cookieDomain = ".main-site.example";

    /** Folder of the image cache, under the app's cache folder. */
    public static final String IMAGE_CACHE_DIR = "loginsdk_image_cache";

    /**
     * CLEAR_DB_ACTION must match the action the host listens for, or the host never clears the
     * previous account's data.
     */
    public static final class AccountConfig {
        /** Broadcast that tells the host to clear the previous account's local data. */
        public static final String CLEAR_DB_ACTION = "com.dortefen.loginsdk.action.CLEAR_DB";
    }
}
