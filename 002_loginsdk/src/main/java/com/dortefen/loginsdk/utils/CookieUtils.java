/*
 * Writes login and device cookies into the WebView CookieManager and reads values back out of it.
 * Writes go to two domains: LoginConstants.cookieDomain and a second fixed domain. Login cookies
 * arrive as a list or a map, and each batch is written to both domains. Each domain is then
 * checked for a PPU entry and rewritten once if it is missing, and any PPU value is also stored
 * through LoginPrivatePreferencesUtils. Device cookies come from LoginNetworkManager's device
 * parameters plus an encoded IMEI. Every written cookie shares one expiry string, and each write
 * path ends with CookieSyncManager.sync().
 */
package com.dortefen.loginsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.login.network.LoginNetworkManager;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.utils.deviceinfo.DeviceInfo;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.cookie.Cookie;

public class CookieUtils {
    private static final String PLATFORM = "android";

    /**
     * Computed once when the class is initialized, so every cookie expires 365 days after the
     * class first loaded, not 365 days after its own write; a long-running process keeps reusing
     * the same date string.
     */
    private static String expireDate = buildExpireDate();

    /**
     * web做cookie同步cookie
     * @param context 上下文环境
     * @param cookieslist 从login同步过来的cookie
     */
    public static void syncCookies(Context context, List<Cookie> cookieslist) {
        String businessDomainUrl = LoginConstants.cookieDomain;
        String netWorkCookieDomainUrl = "cookie-sync.example";

        // A null or empty list does nothing: no CookieSyncManager is created and no PPU is saved.
        if (cookieslist != null && cookieslist.size() > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            writeCookies(context, businessDomainUrl, cookieslist, cookieManager);
            writeCookies(context, netWorkCookieDomainUrl, cookieslist, cookieManager);
            // 检查PPU是否保存成功
            String bizPpuCookie = cookieManager.getCookie(businessDomainUrl);
            String cookieDomainPpuCookie = cookieManager.getCookie(netWorkCookieDomainUrl);
            // getCookie returns the domain's cookie header or null; if PPU is absent the whole
            // list is written to that domain one more time, with no further check after the retry.
            if (bizPpuCookie == null || !bizPpuCookie.contains("PPU")) {
                writeCookies(context, businessDomainUrl, cookieslist, cookieManager);
            }
            if (cookieDomainPpuCookie == null || !cookieDomainPpuCookie.contains("PPU")) {
                writeCookies(context, netWorkCookieDomainUrl, cookieslist, cookieManager);
            }
        }
    }

    /**
     * Each cookie becomes name="value"; domain=D;path="/";expires="..." for the given domain. A
     * failure in one setCookie is logged and the loop moves on, while a failure outside that inner
     * try, such as creating the sync manager, skips the remaining cookies and the sync.
     */
    private static void writeCookies(Context context, String domain, List<Cookie> cookieslist, CookieManager cookieManager) {
        try {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            for (Cookie cookie : cookieslist) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(cookie.getName());
                buffer.append("=\"");
                buffer.append(cookie.getValue());
                buffer.append("\"; domain=" + domain);
                buffer.append(";path=\"/\";expires=\"" + expireDate + "\"");
                try {
                    cookieManager.setCookie(domain, buffer.toString());
                } catch (Exception e) {
                    LogFacade.logError4(Exception.class.getSimpleName(), "", e);
                }
                // Runs once per domain write, so syncCookies stores the same PPU value at least
                // twice.
                if ("PPU".equals(cookie.getName())) {
                    LoginPrivatePreferencesUtils.savePPU(cookie.getValue());
                }
            }
            // Sync runs once after the whole batch rather than once per cookie.
            cookieSyncManager.sync();
        } catch (Exception e) {
            LogFacade.logInfo("debug_login", "异常");
            LogFacade.logError4(Exception.class.getSimpleName(), "", e);
        }
    }


    /**
     * web做cookie同步cookie2
     * @param context 上下文环境
     * @param cookiesHashMap 从login同步过来的cookie2
     */
    public static void syncCookiesMap(Context context, Map<String, String> cookiesHashMap) {
        String businessDomainUrl = LoginConstants.cookieDomain;
        String netWorkCookieDomainUrl = "cookie-sync.example";

        // Uses the same two-domain write and single PPU recheck as syncCookies, but over
        // name/value pairs.
        if (cookiesHashMap != null && cookiesHashMap.size() > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            writeCookiesMap(context, businessDomainUrl, cookiesHashMap, cookieManager);
            writeCookiesMap(context, netWorkCookieDomainUrl, cookiesHashMap, cookieManager);
            // 检查PPU是否保存成功
            String bizPpuCookie = cookieManager.getCookie(businessDomainUrl);
            String cookieDomainPpuCookie = cookieManager.getCookie(netWorkCookieDomainUrl);
            if (bizPpuCookie == null || !bizPpuCookie.contains("PPU")) {
                writeCookiesMap(context, businessDomainUrl, cookiesHashMap, cookieManager);
            }
            if (cookieDomainPpuCookie == null || !cookieDomainPpuCookie.contains("PPU")) {
                writeCookiesMap(context, netWorkCookieDomainUrl, cookiesHashMap, cookieManager);
            }
        }
    }

    private static void writeCookiesMap(Context context, String domain, Map<String, String> cookiesHashMap, CookieManager cookieManager) {
        try {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            if ( cookiesHashMap == null ) {
                return;
            }
            // Keys and values are cast back to String; the write order follows the map's iteration
            // order.
            for (Map.Entry entry : cookiesHashMap.entrySet()) {
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();

                StringBuffer buffer = new StringBuffer();
                buffer.append(key);
                buffer.append("=\"");
                buffer.append(value);
                buffer.append("\"; domain=" + domain);
                buffer.append(";path=\"/\";expires=\"" + expireDate + "\"");
                try {
                    cookieManager.setCookie(domain, buffer.toString());
                } catch (Exception e) {
                    LogFacade.logError4(Exception.class.getSimpleName(), "", e);
                }
                if ("PPU".equals(key)) {
                    LoginPrivatePreferencesUtils.savePPU(value);
                }
            }
            cookieSyncManager.sync();
        } catch (Exception e) {
            LogFacade.logInfo("debug_login", "异常");
            LogFacade.logError4(Exception.class.getSimpleName(), "", e);
        }
    }

    /**
     * 写入设备Cookies，1.设备信息；2.网络信息
     * @param context
     * @param domain
     */
    @SuppressWarnings("deprecation")
    private static void writeDeviceCookies(Context context, String domain) {
        // 设备号
        String cImei = "";
        try {
            // The IMEI is URL-encoded so it cannot break out of the quoted cookie value; any
            // exception here sets the value to -1, and an empty encoded result becomes an empty
            // string.
            cImei = emptyIfNull(URLEncoder.encode(DeviceInfo.getImei(context)));
        } catch (Exception e) {
            cImei = "-1";
        }
        // 版本
        String cVersion = "";
        try {
            // Everything after the IMEI sits in one try, so a failure in any setCookie skips the
            // cookies still to be written and the sync.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            LoginNetworkManager netConfig = LoginNetworkManager.getInstance(context);
            // 获取网络状态信息
            Map<String, String> header = netConfig.getDeviceParams(context);
            // Shared suffix that opens with the quote closing each value; for key a, value b and
            // domain d the cookie reads a="b"; domain=d; path="/";expires="...".
            String toStr = "\"; domain=" + domain + "; path=\"/\";expires=\"" + expireDate + "\"";
            Set<Map.Entry<String, String>> set = header.entrySet();
            for (Map.Entry<String, String> ent : set) {
                String key = ent.getKey();
                String value = ent.getValue();
                // Writes one cookie per device parameter, named by the parameter's key.
                cookieManager.setCookie(domain, "" + key + "=\"" + value + toStr);
            }

            cookieManager.setCookie(domain, "cimei=\"" + cImei + toStr);
            cookieManager.setCookie(domain, "cversion=\"" + cVersion + toStr);

            cookieSyncManager.sync();
        } catch (Exception e) {
            LogFacade.logError4(Exception.class.getSimpleName(), "", e);
        }
    }

    /**
     * 保存白名单的cookies
     * @param context
     * @param url
     */
    public static void saveWhiteListCookie(Context context, String url) {
        // Local file pages get no cookies; the prefix check is case-sensitive.
        if (url.startsWith("file://")) {
            return;
        }
        try {
            Pattern p = Pattern.compile("(?<=http://|\\.)[^.]*?\\.(com.cn|com|cn|net|org|biz|info|cc|tv)",
                    Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(url);
            m.find();
            String domain = m.group();
            LogFacade.logInfo("cookiemanager", "saveWhiteListCookie domain = " + domain);
            // 域名为空
            if (TextUtils.isEmpty(domain)) {
                writeDomainCookies(context);
            } else {
                writeDeviceCookies(context, domain);
            }
        } catch (Exception e) {
            writeDomainCookies(context);
        }
    }

    /**
     * 业务的cookies
     * @param context
     */
    public static void writeDomainCookies(Context context) {
        String defaultDomain = LoginConstants.cookieDomain;
        String wwwDomain = "cookie-sync.example";
        // Writes device cookies to the login domain first, then to the fixed domain; each call
        // syncs on its own.
        writeDeviceCookies(context, defaultDomain);
        writeDeviceCookies(context, wwwDomain);
    }

    /**
     * 保存operate和source的cookies
     * @param context
     * @param op
     * @param source
     */
    public static void saveOperateSource(Context context, String op, String source) {
        // Here wwwDomain holds LoginConstants.cookieDomain and defaultDomain the fixed domain;
        // both receive identical cookies.
        String wwwDomain = LoginConstants.cookieDomain;
        String defaultDomain = "cookie-sync.example";
        try {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // A null or empty op or source leaves any existing cookie of that name as it is rather
            // than clearing it.
            if (!TextUtils.isEmpty(op)) {
                cookieManager.setCookie(wwwDomain,
                        "operate=\"" + op + "\"; domain=" + wwwDomain + "; path=\"/\";expires=\"" + expireDate + "\"");
                cookieManager.setCookie(defaultDomain, "operate=\"" + op + "\"; domain=" + defaultDomain
                        + "; path=\"/\";expires=\"" + expireDate + "\"");
            }
            if (!TextUtils.isEmpty(source)) {
                cookieManager.setCookie(wwwDomain,
                        "source=\"" + source + "\"; domain=" + wwwDomain + "; path=\"/\";expires=\"" + expireDate + "\"");
                cookieManager.setCookie(defaultDomain, "source=\"" + source + "\"; domain=" + defaultDomain
                        + "; path=\"/\";expires=\"" + expireDate + "\"");
            }

            cookieSyncManager.sync();
        } catch (Exception e) {
            LogFacade.logError4(Exception.class.getSimpleName(), "", e);
        }
    }

    public static void logCookie(Context context, String url) {
        CookieManager cookieManager;
        cookieManager = CookieManager.getInstance();
        // Reads the header CookieManager holds for url; a URL with no cookies logs COOKIE=null.
        String cookieStr = cookieManager.getCookie(url);
        LogFacade.logInfo2("LoginCookiesManager", "COOKIE=" + cookieStr);
    }

    /**
     * 移动设备需要的代理信息
     * @return Map<String,String>
     */
    public static Map<String, String> getProxyHeaders(Context context) {
        LoginNetworkManager netConfig = LoginNetworkManager.getInstance(context);
        Map<String, String> map = netConfig.getHeaders();
        // Puts the header into the map returned by getHeaders and returns that same map.
        map.put("X-Wap-Proxy-Cookie", "none");
        return map;
    }

    /**
     * 清除cookie
     * @param context
     */
    public static void expireCookies(Context context) {
        try {
            // Steps run in order inside one try, so an exception while blanking the first domain
            // skips the second domain and the device-cookie rewrite.
            expirePpuCookie(context, LoginConstants.cookieDomain);
            expirePpuCookie(context, "cookie-sync.example");
            writeDomainCookies(context);
        } catch (Exception e) {
            LogFacade.logError4(Exception.class.getSimpleName(), "", e);
        }
    }

    /**
     * Overwrites PPU with an empty value carrying the usual future expiry, rather than setting a
     * past date, and syncs right away.
     */
    private static void expirePpuCookie(Context context, String domain) throws Exception {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        StringBuffer buffer = new StringBuffer();
        buffer.append("PPU");
        buffer.append("=");
        buffer.append("");
        buffer.append("; domain=" + domain);
        buffer.append(";path=\"/\";expires=\"" + expireDate + "\"");
        cookieManager.setCookie(domain, buffer.toString());
        cookieSyncManager.sync();
    }

    /**
     * 获取PPU
     * @param context
     * @return String
     */
    public static String getPpu(Context context) {
        String PPU = "";
        try {
            // Called only for its side effect, before the cookie store is read.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // Only the login domain is read. For a header a=1; PPU=xyz; b=2 the match is PPU=xyz,
            // and the substring after the 4-character prefix gives xyz. With no cookie or no match
            // the result is "".
            String cook = cookieManager.getCookie(LoginConstants.cookieDomain);
            if (!TextUtils.isEmpty(cook)) {
                Pattern pattern = Pattern.compile("(ppu=|PPU=)[^;]*");
                Matcher matcher = pattern.matcher(cook);
                if (matcher.find()) {
                    PPU = matcher.group();
                }

                if (!TextUtils.isEmpty(PPU) && PPU.contains("PPU=")) {
                    PPU = PPU.substring(PPU.indexOf("PPU=") + 4);
                }
            }
        } catch (Exception e) {
            LogFacade.logError4(Exception.class.getSimpleName(), "", e);
        }
        return PPU;
    }

    /**
     * 获取www58com的cookie值
     * @param context
     * @return String
     */
    public static String getWwwCookie(Context context) {
        String WWWCOOKIE = "";
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            String cook = cookieManager.getCookie(LoginConstants.cookieDomain);
            if (!TextUtils.isEmpty(cook)) {
                // Uses the same extraction as getPpu for another cookie name; 9 is the length of
                // that name plus '='. Returns "" when there is no cookie or no match.
                Pattern pattern = Pattern.compile("(www58com=)[^;]*");
                Matcher matcher = pattern.matcher(cook);
                if (matcher.find()) {
                    WWWCOOKIE = matcher.group();
                }

                if (!TextUtils.isEmpty(WWWCOOKIE) && WWWCOOKIE.contains("www58com=")) {
                    WWWCOOKIE = WWWCOOKIE.substring(WWWCOOKIE.indexOf("www58com=") + 9);
                }
            }
        } catch (Exception e) {
            LogFacade.logError4(Exception.class.getSimpleName(), "", e);
        }
        return WWWCOOKIE;
    }

    private static String emptyIfNull(String str) {
        // Maps both null and "" to "".
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            return str;
        }
    }

    /**
     * Milliseconds since the epoch, held once per process; 0 means unset and disables
     * checkCookieExpire.
     */
    private static long lastLoginTime = 0;

    public static long getLastLoginTime() {
        return lastLoginTime;
    }

    public static void setLastLoginTime(long lastLoginTime) {
        CookieUtils.lastLoginTime = lastLoginTime;
    }

    /**
     * 判断Cookie是否过期
     * @param context
     */
    public static void checkCookieExpire(Context context) {
        long currentTime = System.currentTimeMillis();
        long lastTime = getLastLoginTime();
        if (lastTime != 0) {
            long duration = currentTime - lastTime;
            // Integer division by 3,600,000 gives whole hours, so 9 h 59 min counts as 9 and does
            // not fire. At 10 h or more the timestamp is reset to now before broadcasting, so
            // repeated checks fire at most once per 10-hour window.
            if (duration / (60 * 60 * 1000) >= 10) {
                setLastLoginTime(System.currentTimeMillis());
                Intent intent = new Intent("com.dortefen.android.intent.ACTION_COOKIE_EXPIRE");
                LogFacade.logInfo("58", context + "cookie过期了，开始重新登陆");
                context.getApplicationContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Adds 365 days to the current time and formats it with Date.toGMTString, which gives d MMM
     * yyyy HH:mm:ss GMT, the form used in expires attributes.
     */
    private static String buildExpireDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 365);
        return cal.getTime().toGMTString();
    }

    /**
     * Returns the active network's type name, such as WIFI. For MOBILE it returns the extra info,
     * or MOBILE#[] when that is null. No available network, or any swallowed exception, yields "".
     */
    public static final String getNetworkType(Context context) {
        String networkType = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                String typeName = info.getTypeName();
                networkType = typeName;
                if ("MOBILE".equalsIgnoreCase(typeName)) {
                    networkType = info.getExtraInfo();
                    if (networkType == null) {
                        networkType = typeName + "#[]";
                    }
                }
            }
        } catch (Exception e) {
        }
        if (networkType == null) {
            networkType = "";
        }
        return networkType;
    }

}
