/*
 * Collects device, display, app and locale facts as strings or numbers through static helpers. The
 * identifier methods combine telephony, Wi-Fi and Settings.Secure values and fall back to random
 * values. getImei, getImeiOrDash, getDeviceId2 and getUniqueId keep their results in static fields
 * for the life of the process. getDeviceId2 and getUniqueId also save their result through
 * LoginPrivatePreferencesUtils, and getImei saves only its random fallback, so later launches
 * return the same value. Most helpers catch failures and return "", "error", a preset or null, but
 * the package-info methods rethrow as RuntimeException.
 */
package com.dortefen.loginsdk.utils.deviceinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.utils.log.LogTagUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 描述设备硬件信息
 */
public final class DeviceInfo {

    private static final String TAG = LogTagUtils.getTag(DeviceInfo.class);

    /**
     * Fills a new DisplayMetrics from the Activity's default display; getScreenHeight reads the
     * same metrics.
     */
    public static int getScreenWidth(Activity activity) {

        DisplayMetrics dm = newDisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {

        DisplayMetrics dm = newDisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * The top of the decor view's visible display frame is the space taken above the window, used
     * here as the status bar height in pixels.
     */
    public static int getStatusBarHeight(Activity context) {
        Rect rect = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * Reads the resource DisplayMetrics, so the values follow the current configuration; a 1080 by
     * 1920 portrait screen gives "1080_1920".
     */
    public static String getScreenSizeString(Context context) {

        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        String result = width + "_" + height;
        LogFacade.logInfo(TAG, result);

        return result;
    }

    /**
     * Uses the same metrics with height first, so the 1080 by 1920 screen gives "1920_1080".
     */
    public static String getRotatedScreenSizeString(Context context) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        String result = height + "_" + width;
        LogFacade.logInfo(TAG, result);

        return result;
    }

    public static Point getScreenPoint(Context context) {
        DisplayMetrics dm = null;
        dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        Point point = new Point(width, height);
        return point;

    }

    // 设备唯一id：依次尝试 IMEI、MAC 地址、本地保存的随机值
    public static String getImei(Context context) {
        // Any non-empty value cached below is returned at once, so the lookup chain runs again
        // only while the cache is empty.
        if (!TextUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            LogFacade.logError4(TAG, "imei obtained exception", e);
        }
        // An empty or "0" device ID falls through to the Wi-Fi MAC address. The same test then
        // passes an unusable MAC on to the stored value and, last, to a random 15-character string
        // that is saved so the next launch reuses it.
        if (TextUtils.isEmpty(deviceId) || "0".equals(deviceId)) {
            try {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                deviceId = info.getMacAddress();
            } catch (Exception e) {
                deviceId = null;
            }
            if (TextUtils.isEmpty(deviceId) || "0".equals(deviceId)) {
                deviceId = LoginPrivatePreferencesUtils.getIMEI();
                LogFacade.logInfo(TAG, "imei = " + deviceId);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = RandomStringUtils.randomString(15);
                    if (TextUtils.isEmpty(deviceId)) {
                        // "0" is returned only if random generation also gives an empty string,
                        // and it is not cached, so the next call tries the whole chain again.
                        return "0";
                    } else {
                        LogFacade.logInfo(TAG, "imei new = " + deviceId);
                        //存储起来，下次启动时保持ID相同
                        LoginPrivatePreferencesUtils.saveIMEI(deviceId);
                    }
                }
            }
        }
        // Whichever source won is lower-cased with Locale.US, so the result does not depend on the
        // device language; a MAC "AA:BB" becomes "aa:bb".
        if (null != deviceId) {
            deviceId = deviceId.toLowerCase(Locale.US);
        }
        cachedImei = deviceId;
        return deviceId;
    }

    /**
     * Static caches, one per identifier getter, filled on the first successful computation and
     * kept until the process ends.
     */
    private static String cachedImei;
    private static String cachedImeiOrDash;
    private static String cachedDeviceId;
    private static String cachedUniqueId;

    public static String getImeiOrDash(Context context) {
        if (!TextUtils.isEmpty(cachedImeiOrDash)) {
            return cachedImeiOrDash;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            LogFacade.logError4(TAG, "imei obtained exception", e);
        }
        // Unlike getImei there is no fallback: an empty or unavailable device ID becomes "-".
        // Because "-" is non-empty it is cached, and the telephony service is not asked again.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "-";
        }
        cachedImeiOrDash = deviceId;
        return deviceId;
    }

    public static String getAppVersionName(Context context) {
        String packageName = context.getPackageName();
        try {
            // versionName may be null, and String.valueOf turns that into the text "null" rather
            // than throwing.
            return String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogFacade.logError(TAG, "Could not retrieve package info", e);
            // A NameNotFoundException is logged and rethrown unchecked, so callers see a
            // RuntimeException instead of a default.
            throw new RuntimeException(e);
        }
    }

    public static String getAppLabel(Context context) {
        String packageName = context.getPackageName();
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            LogFacade.logError(TAG, "Could not retrieve application info", e);
            throw new RuntimeException(e);
        }
    }

    public static int getAppVersionCode(Context context) {
        String packageName = context.getPackageName();
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogFacade.logError(TAG, "Could not retrieve package info", e);
            throw new RuntimeException(e);
        }
    }

    public static String getVersionDotted(Context context) {
        final String version = String.valueOf(getAppVersionCode(context));
        String verInfo = "";
        final char[] array = version.toCharArray();
        for (int i = 0; i < array.length; i++) {
            if (i != (array.length - 1)) {
                verInfo = verInfo + array[i] + ".";
            } else {
                verInfo = verInfo + array[i];
            }
        }
        return verInfo;
    }

    public static DisplayMetrics newDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        return dm;
    }

    public static String getMacAddress2(Context context) {
        String macAddress = null;
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            macAddress = info.getMacAddress();
        } catch (Exception e) {
            LogFacade.logError(TAG, "getMacAddress error", e);
        }
        // A null or empty address becomes "", so callers always get a non-null string.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "";
        }
        return macAddress;
    }

    public static int dpToPx(Context context, int dp) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Integer arithmetic against the 160 dpi baseline truncates: 10 dp at 480 dpi is 30 px,
        // and 1 dp at 240 dpi is 1 px rather than 1.5. Multiplying before dividing keeps the
        // truncation to the final step.
        return (dp * dpi / 160);
    }

    public static float dpToPxFloat(Context context, float dp) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // The float version keeps the fraction, so 1 dp at 240 dpi is 1.5.
        return (dp * dpi / 160f);
    }

    public static float getDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Density is dpi divided by 160, so 320 dpi gives 2.0.
        float d = ((float) dpi) * 1.0f / 160;
        return d;
    }

    /**
     * 手机类型；正常返回：NONE、GSM、CDMA
     */
    public static final String getPhoneType(Context context) {
        String phoneType = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    phoneType = "NONE";
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    phoneType = "GSM";
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    phoneType = "CDMA";
                    break;
                default:
                    // Phone types other than the three named constants are returned as their
                    // decimal number, and any exception gives "error".
                    phoneType = String.valueOf(tm.getPhoneType());
                    break;
            }
        } catch (Exception e) {
            phoneType = "error";
        }
        return phoneType;
    }

    /**
     * 获取sim卡运营商
     */
    public static final String getSimOperatorName(Context context) {
        String simOperator = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = manager.getSimOperator();
            // Only the four listed codes become short tags. Any other code, including an empty
            // one, is returned unchanged, and an exception gives "error".
            if ("46000".equals(simOperator)) {
                // 中国移动
                simOperator = "cm";
            } else if ("46001".equals(simOperator)) {
                // 中国联通
                simOperator = "cuni";
            } else if ("46002".equals(simOperator)) {
                // 中国移动
                simOperator = "cm2";
            } else if ("46003".equals(simOperator)) {
                // 中国电信
                simOperator = "ct";
            }
        } catch (Exception e) {
            simOperator = "error";
        }
        return simOperator;
    }

    /**
     * 获取基站id
     */
    public static String getCellInfo(Context context) {
        StringBuffer cellinfoBuffer = new StringBuffer();
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = mTelephonyManager.getSimOperator();
            // An empty operator returns null, whereas the other failures below return a string.
            if (TextUtils.isEmpty(operator)) {
                return null;
            }
            int lac = 0;
            int cellId = 0;
            cellinfoBuffer.append("");
            // A non-numeric operator makes Integer.valueOf throw; the catch below absorbs it and
            // the still-empty buffer is returned.
            switch (Integer.valueOf(operator)) {
                case 46000:
                case 46007:
                case 46002:
                case 46001:
                    // For the listed codes, lac and cell ID come from a GsmCellLocation, and both
                    // stay 0 if the location is of another kind. Codes not listed also leave both
                    // at 0, giving "00".
                    CellLocation cellLocation0 = mTelephonyManager.getCellLocation();
                    if (cellLocation0 instanceof GsmCellLocation) {
                        lac = ((GsmCellLocation) cellLocation0).getLac();
                        cellId = ((GsmCellLocation) cellLocation0).getCid();
                    }
                    break;
                case 46003: // CDMA
                    CellLocation locationCdma = mTelephonyManager.getCellLocation();
                    if (locationCdma instanceof CdmaCellLocation) {
                        lac = ((CdmaCellLocation) locationCdma).getNetworkId();
                        // The CDMA base station ID is divided by 16 in integer arithmetic, so 4660
                        // becomes 291.
                        cellId = ((CdmaCellLocation) locationCdma).getBaseStationId() / 0x10;
                    }
                    break;
            }
            // lac and cell ID are appended with no separator: lac 1234 and cell 56 give "123456".
            cellinfoBuffer.append(lac);
            cellinfoBuffer.append(cellId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cellinfoBuffer.toString();

    }

    /**
     * 获取CPU型号
     */
    public static String getCpuModel() {
        String str = "";
        FileReader fr = null;
        BufferedReader localBufferedReader = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            localBufferedReader = new BufferedReader(fr);
            // Only the first line is read, and it is split at the first colon followed by
            // whitespace, so "Processor\t: abc rev 1" gives "abc rev 1". A line without such a
            // colon leaves "". An empty file makes readLine return null, and the resulting
            // exception also gives "".
            String[] Array = localBufferedReader.readLine().split(":\\s+", 2);
            if (Array.length >= 2) {
                str = Array[1];
            }
        } catch (Exception e) {
            str = "";
        } finally {
            try {
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                    fr.close();
                    localBufferedReader = null;
                }
            } catch (Exception e) {
                LogFacade.logError4("TAG", "", e);
            }
        }
        return str;
    }

    public static String getDeviceId2(Context context) {
        // Only null marks this cache as empty. The ID stored through LoginPrivatePreferencesUtils
        // is tried first and returned when it is non-empty.
        if (null == cachedDeviceId) {
            cachedDeviceId = LoginPrivatePreferencesUtils.getDeviceId();
            if (!TextUtils.isEmpty(cachedDeviceId)) {
                return cachedDeviceId;
            }
            try {
                String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Any ANDROID_ID other than this one literal is used as is. For that literal the
                // telephony device ID is tried, then a random UUID, and any exception also yields
                // a random UUID.
                if (!"9774d56d682e549c".equals(android_id)) {
                    cachedDeviceId = android_id;
                } else {
                    String deviceId = null;
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    deviceId = tm.getDeviceId();

                    if (null != deviceId && !TextUtils.isEmpty(deviceId)) {
                        cachedDeviceId = deviceId;
                    } else {
                        cachedDeviceId = UUID.randomUUID().toString();
                    }
                }

            } catch (Exception e) {
                LogFacade.logError4(TAG, "", e);
                cachedDeviceId = UUID.randomUUID().toString();
            }

            // The computed ID is saved, so later launches take the stored branch above and get the
            // same value.
            LoginPrivatePreferencesUtils.saveDeviceId(cachedDeviceId);
        }
        return cachedDeviceId;
    }

    public static String getUniqueId(Context context) {
        if (!TextUtils.isEmpty(cachedUniqueId)) {
            return cachedUniqueId;
        }

        cachedUniqueId = LoginPrivatePreferencesUtils.getUniqueId();
        if (!TextUtils.isEmpty(cachedUniqueId)) {
            return cachedUniqueId;
        }

        String deviceId = "";
        String wifiInfo = "";
        String imei = "";
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignore) {
        }
        try {
            WifiManager wifiManger = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
            if (wifiManger != null) {
                wifiInfo = wifiManger.getConnectionInfo().getMacAddress();
            }
        } catch (Exception ignore) {
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception ignore) {
        }

        if (deviceId == null) {
            deviceId = "";
        }
        if (wifiInfo == null) {
            wifiInfo = "";
        }
        if (imei == null) {
            imei = "";
        }

        // The three parts are joined with a fixed suffix and hashed to 32 hex digits. A missing
        // part counts as "", so with all three missing the hash covers the suffix alone. Once
        // saved, later launches return the stored hash even if the inputs change.
        cachedUniqueId = md5Hex(deviceId + imei + wifiInfo + "acmeglobex");
        LoginPrivatePreferencesUtils.saveUniqueId(cachedUniqueId);
        return cachedUniqueId;
    }

    private static String md5Hex(String src) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(src.getBytes("UTF-8"));

            StringBuilder s = new StringBuilder(b.length * 2);
            for (byte v : b) {
                // Bytes below 0x10 get a leading "0", so every byte takes exactly two hex digits:
                // 0x0a gives "0a" and 0xff gives "ff".
                if ((v & 0xff) < 0x10) {
                    s.append("0");
                }
                s.append(Integer.toHexString(v & 0xff));
            }
            return s.toString();
        } catch (Exception e) {
            // Any failure returns "" rather than throwing.
            return "";
        }
    }

    public static String getLanguage2() {
        String language;
        try {
            language = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            language = "";
        }
        return language;
    }

    /**
     * 当前国家或地区
     */
    public static String getCountry2() {
        String country;
        try {
            country = Locale.getDefault().getCountry();
        } catch (Exception e) {
            country = "";
        }
        return country;
    }

    /**
     * 获取当前时区的简称
     */
    public static String getTimeZoneName() {
        String timeZoneName = "";
        try {
            // Passing false asks for the standard-time name, so the result does not change when
            // daylight saving starts.
            timeZoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        } catch (Exception e) {
            timeZoneName = "";
        }
        return timeZoneName;
    }

    /**
     * 获取CPU串行号
     */
    public static String getCpuSerial() {
        String str = "";
        String cpuAddress = "0000000000000000";
        try {
            // Reads the output of a cat child process line by line. It stops at the first line
            // containing "Serial", after 99 lines, or at the end of the output. The trimmed text
            // after the first colon is returned, so "Serial : 1a2b" gives "1a2b"; without such a
            // line the preset value is returned.
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for (int i = 1; i < 100; i++) {
                str = input.readLine();
                if (str != null) {
                    if (str.indexOf("Serial") > -1) {
                        cpuAddress = str.substring(str.indexOf(":") + 1, str.length()).trim();
                        break;
                    }
                } else {
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return cpuAddress;
    }

    /**
     * get available memory, unit is kb.
     */
    public static String getAvailableMemory(Context context) {
        String availableMemory = "";
        try {
            // 获取android当前可用内存大小
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            if (null == info) {
                return "";
            }
            activityManager.getMemoryInfo(info);
            // 当前系统可用内存 ,将获得的字节转为k
            availableMemory = (info.availMem >> 10) + "k";
        } catch (Exception e) {
        }
        return availableMemory;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 设备标识：厂商
     */
    public static String getFlag() {
        return Build.MANUFACTURER;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * get available space of the external storage, unit is kb; "" when it is not mounted.
     */
    public static String getSdcardStorageSpace(Context context) {
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return "";
            }
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // The shift divides by 1024 and truncates, so 1536 available bytes give "1k"; any
            // exception also returns "".
            return (stat.getAvailableBytes() >> 10) + "k";
        } catch (Exception e) {
            return "";
        }
    }

}
