/*
 * Stores login and device cookies in the WebView CookieManager for two domains:
 * LoginConfig.cookieDomain and a fixed alternate domain. It also reads the PPU and www58com values
 * back from the configured domain. Every cookie is written as a quoted name/value with path "/"
 * and one shared expiry string, and each write batch ends with a CookieSyncManager sync. The list
 * and map saves write both domains, read each domain's cookie string back, and write again
 * wherever no PPU text is found; every PPU written is also copied into private preferences. A
 * static timestamp drives checkCookieExpired, which broadcasts an expiry intent after 10 hours.
 */
package com.dortefen.loginsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.login.network.LoginNetworkManager;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.utils.deviceinfo.DeviceInfoUtils;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.cookie.Cookie;

public class CookieUtils {

    private static final String PLATFORM = "android";

    /**
     * Computed once when the class is initialized, so every cookie written during the process
     * carries the same expiry: 365 days after class load, not after each write.
     */
    private static String cookieExpires = buildExpireDate();

    /**
     * 保存cookie列表，其中的PPU同时保存到本地
     */
    public static void saveCookieList(Context context, List<Cookie> cookies) {
        String oldDomain = LoginConfig.cookieDomain;
        String newDomain = "portal-alt.example";
        // A null or empty list writes nothing and leaves the stored PPU preference unchanged.
        if (cookies != null && cookies.size() > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            // 同时设置oldDomain和newDomain
            writeCookieList(context, oldDomain, cookies, cookieManager);
            writeCookieList(context, newDomain, cookies, cookieManager);
            // 如果读不到cookie，在记录一份cookie(防丢处理)
            String cookieStrOld = cookieManager.getCookie(oldDomain);
            String cookieStrNew = cookieManager.getCookie(newDomain);
            // A plain substring test on the whole cookie string, so any name or value containing
            // PPU counts as present. The retry runs once per domain and is not checked again.
            if (cookieStrOld == null || !cookieStrOld.contains("PPU")) {
                writeCookieList(context, oldDomain, cookies, cookieManager);
            }
            if (cookieStrNew == null || !cookieStrNew.contains("PPU")) {
                writeCookieList(context, newDomain, cookies, cookieManager);
            }

        }
    }

    /**
     * 写入cookie
     */
    private static void writeCookieList(Context context, String domain, List<Cookie> cookies, CookieManager cookieManager) {
        try {
            // Obtained before the writes so that sync() after the loop flushes the whole batch at
            // once.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            for (Cookie cookie : cookies) {
                // One string per cookie: a cookie PPU with value abc on domain d becomes
                // PPU="abc"; domain=d;path="/";expires="<cookieExpires>".
                StringBuffer cookiejs = new StringBuffer();
                cookiejs.append(cookie.getName());
                cookiejs.append("=\"");
                cookiejs.append(cookie.getValue());
                cookiejs.append("\"; domain=" + domain);
                cookiejs.append(";path=\"/\";expires=\"" + cookieExpires
                        + "\"");
                // Each setCookie has its own try, so a failure is logged and the loop moves on to
                // the next cookie. The PPU preference below is still saved even when this write
                // failed.
                try {
                    cookieManager.setCookie(domain, cookiejs.toString());
                } catch (Exception e) {
                    LoginLogger.logError4("Exception", "", e);
                }
                // Runs on every domain write, so one save call stores the same PPU value in
                // preferences two to four times.
                if ("PPU".equals(cookie.getName())) {
                    LoginPrivatePreferencesUtils.savePPU(cookie.getValue());
                }
            }
            cookieSyncManager.sync();
        } catch (Exception e) {
            LoginLogger.log("debug_login", "异常");
            LoginLogger.logError4("Exception", "", e);
        }
    }

    /**
     * 保存用户cookie
     */
    public static void saveCookieMap(Context context, HashMap<String, String> cookieMap) {
        // Same two-domain write and PPU read-back retry as saveCookieList, with names and values
        // taken from the map entries.
        String oldDomain = LoginConfig.cookieDomain;
        String newDomain = "portal-alt.example";
        if (cookieMap != null && cookieMap.size() > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            // 同时设置oldDomain和newDomain
            writeCookieMap(context, oldDomain, cookieMap, cookieManager);
            writeCookieMap(context, newDomain, cookieMap, cookieManager);
            // 如果读不到cookie，在记录一份cookie(防丢处理)
            String cookieStrOld = cookieManager.getCookie(oldDomain);
            String cookieStrNew = cookieManager.getCookie(newDomain);
            if (cookieStrOld == null || !cookieStrOld.contains("PPU")) {
                writeCookieMap(context, oldDomain, cookieMap, cookieManager);
            }
            if (cookieStrNew == null || !cookieStrNew.contains("PPU")) {
                writeCookieMap(context, newDomain, cookieMap, cookieManager);
            }

        }
    }

    /**
     * 写入cookie
     */
    private static void writeCookieMap(Context context, String domain, HashMap<String, String> cookieMap, CookieManager cookieManager) {
        try {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            if (cookieMap == null) {
                return;
            }
            for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
                String cookieName = entry.getKey();
                String cookieValue = entry.getValue();
                StringBuffer cookiejs = new StringBuffer();
                cookiejs.append(cookieName);
                cookiejs.append("=\"");
                cookiejs.append(cookieValue);
                cookiejs.append("\"; domain=" + domain);
                cookiejs.append(";path=\"/\";expires=\"" + cookieExpires
                        + "\"");
                try {
                    cookieManager.setCookie(domain, cookiejs.toString());
                } catch (Exception e) {
                    LoginLogger.logError4("Exception", "", e);
                }
                if ("PPU".equals(cookieName)) {
                    LoginPrivatePreferencesUtils.savePPU(cookieValue);
                }
            }
            cookieSyncManager.sync();
        } catch (Exception e) {
            LoginLogger.log("debug_login", "异常");
            LoginLogger.logError4("Exception", "", e);
        }
    }

    /**
     * Writes one cookie per device parameter, then cimei and cversion, all under the given domain
     * with the shared suffix. Any exception while reading or URL-encoding the IMEI leaves it as -1
     * instead of stopping the method.
     */
    private static void setDeviceCookies(Context context, String domain) {
        String IMEI = "";
        String version = "";
        try {
            IMEI = nullToEmpty(URLEncoder.encode(DeviceInfoUtils.getImei(context)));
        } catch (Exception e) {
            IMEI = "-1";
        }
        try {

            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            Map<String, String> deviceParamsMap =
                    LoginNetworkManager.getInstance(context).getDeviceParams(context);

            String endString = "\"; domain=" + domain + "; path=\"/\";expires=\""
                    + cookieExpires + "\"";
            // A null parameter map throws here and is caught below. In that case no parameter
            // cookies, cimei or cversion are written, and the sync is skipped.
            for (Map.Entry<String, String> entry : deviceParamsMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                cookieManager.setCookie(domain, key + "=\"" + value + endString);
            }
            cookieManager.setCookie(domain, "cimei" + "=\"" + IMEI + endString);
            cookieManager.setCookie(domain, "cversion" + "=\"" + version + endString);
            cookieSyncManager.sync();
        } catch (Exception e) {
            LoginLogger.logError4("Exception", "", e);
        }
    }

    public static void saveDomainCookie(Context context, String url) {
        if(url.startsWith("file://")){
            return;
        }
        try{
        Pattern pattern = Pattern.compile("(?<=http://|\\.)[^.]*?\\.(com.cn|com|cn|net|org|biz|info|cc|tv)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(url);
        // The boolean from find() is not checked. When nothing matched, group() throws
        // IllegalStateException and the catch falls back to saveCookies.
        matcher.find();
        String domain = matcher.group();
        LoginLogger.log("cookiemanager","saveWhiteListCookie domain = " + domain);

            if(TextUtils.isEmpty(domain)){
                saveCookies(context);
            }else {
                setDeviceCookies(context, domain);
            }
        }catch (Exception e){
            saveCookies(context);
        }
    }

    /**
     * 向新旧domain写入设备相关的cookie
     */
    public static void saveCookies(Context context) {
        String oldDomain = LoginConfig.cookieDomain;
        String newDomain = "portal-alt.example";
        // The configured domain is written first, then the alternate one; each call runs its own
        // sync.
        setDeviceCookies(context, oldDomain);
        setDeviceCookies(context, newDomain);

    }


    /**
     * Writes operate and source cookies to both domains. A null or empty argument leaves that
     * cookie as it was; if both are empty, only the sync runs.
     */
    public static void saveOperateSource(Context context, String operate, String source) {
        String oldDomain = LoginConfig.cookieDomain;
        String newDomain = "portal-alt.example";
        try {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            if (!TextUtils.isEmpty(operate)) {
                cookieManager.setCookie(oldDomain, "operate" + "=\"" + operate + "\"; domain=" + oldDomain + "; path=\"/\";expires=\""
                        + cookieExpires + "\"");
                cookieManager.setCookie(newDomain, "operate" + "=\"" + operate + "\"; domain=" + newDomain + "; path=\"/\";expires=\""
                        + cookieExpires + "\"");
            }
            if (!TextUtils.isEmpty(source)) {
                cookieManager.setCookie(oldDomain, "source" + "=\"" + source + "\"; domain=" + oldDomain + "; path=\"/\";expires=\""
                        + cookieExpires + "\"");
                cookieManager.setCookie(newDomain, "source" + "=\"" + source + "\"; domain=" + newDomain + "; path=\"/\";expires=\""
                        + cookieExpires + "\"");
            }
            cookieSyncManager.sync();
        } catch (Exception e) {
            LoginLogger.logError4("Exception", "", e);
        }
    }

    public static void logCookie(Context context, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(url);
        LoginLogger.log2("LoginCookiesManager", "COOKIE=" + cookie);
    }

    /**
     * 返回扩展http头
     */
    public static Map<String, String> getExtraHeaders(Context context) {
        // The X-Wap-Proxy-Cookie header goes into whatever map getHeaders returns, and that same
        // map is returned.
        Map<String, String> map = LoginNetworkManager.getInstance(context).getHeaders();
        map.put("X-Wap-Proxy-Cookie", "none");
        return map;
    }

    /**
     * 清除所有与PPU有关的cookie
     */
    public static void clearPpuCookies(Context context) {
        // Clears PPU on two fixed domain names rather than on LoginConfig.cookieDomain, then
        // rewrites device cookies on LoginConfig.cookieDomain and the alternate domain. An
        // exception while clearing the first domain skips the second and the rewrite.
        try {
            // 清除旧domain下的PPU
            clearPpuCookie(context, "portal.example");
            // 清除新domain下的PPU
            clearPpuCookie(context, "portal-alt.example");
            // 重新写入device相关的cookie
            saveCookies(context);

        } catch (Exception e) {
            LoginLogger.logError4("Exception", "", e);
        }
    }

    /**
     * 清除指定domain的PPU
     */
    private static void clearPpuCookie(Context context, String domain) throws Exception {
        // Overwrites PPU with an empty, unquoted value using the same path and one-year expiry as
        // other writes. The PPU copy in private preferences is not touched here.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        StringBuffer cookiejs = new StringBuffer();
        cookiejs.append("PPU");
        cookiejs.append("=");
        cookiejs.append("");
        cookiejs.append("; domain=" + domain);
        cookiejs.append(";path=\"/\";expires=\"" + cookieExpires + "\"");
        cookieManager.setCookie(domain, cookiejs.toString());
        cookieSyncManager.sync();
    }

    /**
     * 取cookie中的ppu
     */
    public static String getPpu(Context context) {
        String ppu = "";
        try {
            CookieSyncManager.createInstance(context);
            String cookie = CookieManager.getInstance().getCookie(LoginConfig.cookieDomain);
            if (!TextUtils.isEmpty(cookie)) {
                // Reads only the configured domain and takes the first ppu= or PPU= up to the next
                // semicolon. For a=1; PPU=xyz; b=2 the match is PPU=xyz, and the prefix is cut to
                // leave xyz. An empty or missing cookie string returns the empty string.
                Pattern p = Pattern.compile("(ppu=|PPU=)[^;]*");
                Matcher matcher = p.matcher(cookie);
                if (matcher.find()) {
                    ppu = matcher.group();
                }
                if (!TextUtils.isEmpty(ppu) && ppu.contains("PPU=")) {
                    ppu = ppu.substring(ppu.indexOf("PPU=") + 4);
                }
            }
        } catch (Exception e) {
            LoginLogger.logError4("Exception", "", e);
        }
        return ppu;
    }

    /**
     * 取cookie中的www58com
     */
    public static String getWww58comCookie(Context context) {
        String www58com = "";
        try {
            CookieSyncManager.createInstance(context);
            String cookie = CookieManager.getInstance().getCookie(LoginConfig.cookieDomain);
            if (!TextUtils.isEmpty(cookie)) {
                // Same approach as getPpu: for a=1; www58com=v1; b=2 the match is www58com=v1, and
                // 9, the length of www58com=, is skipped to return v1.
                Pattern p = Pattern.compile("(www58com=)[^;]*");
                Matcher matcher = p.matcher(cookie);
                if (matcher.find()) {
                    www58com = matcher.group();
                }
                if (!TextUtils.isEmpty(www58com) && www58com.contains("www58com=")) {
                    www58com = www58com.substring(www58com.indexOf("www58com=") + 9);
                }
            }
        } catch (Exception e) {
            LoginLogger.logError4("Exception", "", e);
        }
        return www58com;
    }

    /**
     * 构建cookie过期时间
     */
    private static String buildExpireDate() {
        // Adds 365 days to the current time. Date.toGMTString renders it in GMT as day,
        // abbreviated month, year and time, followed by GMT.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 365);
        return calendar.getTime().toGMTString();
    }

    /**
     * For a non-mobile link, returns the active network's type name, such as WIFI. For MOBILE it
     * returns the connection's extra info, or the type name followed by #[] when that is null. No
     * network, an unavailable one, or any exception gives the empty string.
     */
    public static final String getNetworkType(Context context) {
        String networkType = null;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo aNet = connMgr.getActiveNetworkInfo();
            if (aNet != null && aNet.isAvailable()) {
                String type = aNet.getTypeName();
                if (!"MOBILE".equalsIgnoreCase(type)) {
                    networkType = type;
                } else {
                    String extra = aNet.getExtraInfo();
                    if (extra == null) {
                        extra = type + "#[]";
                    }
                    networkType = extra;
                }
            }
        } catch (Exception e) {
        }
        if (networkType == null) {
            networkType = "";
        }
        return networkType;
    }
    /**
     * Process-wide and not persisted. 0 means no time has been recorded, and checkCookieExpired
     * does nothing until a caller sets it.
     */
    private static long lastCookieTime = 0;

    public static long getLastCookieTime() {
        return lastCookieTime;
    }

    public static void setLastCookieTime(long lastCookieTime) {
        CookieUtils.lastCookieTime = lastCookieTime;
    }

    // 距上次记录超过10小时则广播cookie过期
    public static void checkCookieExpired(Context context){
        long now = System.currentTimeMillis();
        long oldTime = CookieUtils.getLastCookieTime();
        // Integer division gives whole hours: 10 h 30 min is 37,800,000 / 3,600,000 = 10, which
        // triggers, while 9 h 59 min gives 9 and does nothing.
        if(oldTime != 0 && (now - oldTime)/(1000*60*60) >= 10){
            // Reset before broadcasting, so the next broadcast needs another full 10 hours.
            CookieUtils.setLastCookieTime(System.currentTimeMillis());
            Intent it = new Intent("com.dortefen.android.intent.ACTION_COOKIE_EXPIRE");
            LoginLogger.log("58",context+"cookie过期了，开始重新登陆");
            context.getApplicationContext().sendBroadcast(it);
        }
    }
    /**
     * Maps both null and empty strings to the empty string.
     */
    private static String nullToEmpty(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        return str;
    }
}
