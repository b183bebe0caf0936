/*
 * Holds the login network layer's one request queue and network, which init builds and getInstance
 * returns; getInstance throws until init has run. Init first assembles a user-agent string from
 * device and app details kept in static fields, then creates the queue and network from the
 * context. The stored user agent keeps a network-type placeholder. getNetworkType reads the live
 * connection through the context saved during that build and returns a copy with the placeholder
 * filled in. A separate helper makes a timestamp suffix for request parameters.
 */
package com.dortefen.loginsdk.login.network.factory;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.login.network.LoginNetworkManager;
import com.dortefen.loginsdk.login.network.Network;
import com.dortefen.loginsdk.login.network.toolbox.BasicNetwork;
import com.dortefen.loginsdk.login.network.toolbox.RequestQueue;
import com.dortefen.loginsdk.utils.deviceinfo.DeviceInfo;

/**
 * A class handle network event
 */
public class NetworkFactory {

    /**
     * Set only by init and null until then, which is what getInstance and isInitialized test.
     */
    private static NetworkFactory instance;
    private final RequestQueue requestQueue;
    private final Network network;
    private static Context appContext;
    /**
     * Empty until init builds it, and left unchanged if that build throws. It keeps the %nettype
     * placeholder, because getNetworkType returns a replaced copy and never writes back to this
     * field.
     */
    public static String userAgent = "";


    /**
     * Throws rather than returning null; RequestDispatcher.getNetwork catches this and falls back
     * to a null network.
     */
    public static NetworkFactory getInstance() {
        if (null == instance) {
            throw new IllegalStateException("A NetWorkFactory must be initialized before use. A NetWorkFactory should be initialized in Application.onCreate() .");
        } else {
            return instance;
        }
    }

    public static boolean isInitialized() {
        return null != instance;
    }

    /**
     * @param context
     * @return return true if init successfully.
     */
    public static boolean init(Context context) {
        // A failure while gathering device details is only logged. The factory is still created,
        // so init returns true in every case, with userAgent keeping its earlier value.
        try {
            userAgent = buildUserAgent(context);
        } catch (Exception e) {
            LoginLogger.logError4("Demo_TradeEnvironment", "Trade Application has error : ", e);
        }
        // Each call builds a fresh queue and network and replaces any earlier instance. Both are
        // given the manager that LoginNetworkManager.getInstance returns for this context.
        instance = new NetworkFactory(new RequestQueue(context, LoginNetworkManager.getInstance(context))
                , BasicNetwork.create(context, 10, LoginNetworkManager.getInstance(context)));
        return true;
    }

    /**
     * Returns a prefix character followed by seventeen fields, each ended by the full-width
     * separator.
     */
    private static String buildUserAgent(Context applicationContext) {
        // Saved before any lookup that could throw, so getNetworkType still has a context when the
        // rest of the build fails.
        appContext = applicationContext;

        // 字段以全角"＃"分隔，网络类型先用"%nettype"占位，在getNetworkType()中替换
        String userAgentPrefix = String.valueOf((char) 1);
        String userAgentSplit = "＃";
        LoginNetworkManager mLoginNetworkMgr = LoginNetworkManager.getInstance(applicationContext);
        String deviceId = DeviceInfo.getDeviceId2(applicationContext);
        String deviceType = "android";
        String versionName = mLoginNetworkMgr.getVersionName();
        String channel = mLoginNetworkMgr.getChannel();
        // This placeholder becomes the fifth field, after device id, device type, version name and
        // channel.
        String networkType = "%nettype";
        String carrier = mLoginNetworkMgr.getCarrier();
        String model = DeviceInfo.getModel();
        String flag = DeviceInfo.getFlag();
        String amp_version = mLoginNetworkMgr.getAmpVersion();
        String os_version = mLoginNetworkMgr.getOsVersion();
        String os_desinty = String.valueOf(DeviceInfo.getDensity(applicationContext));
        String os_resolution = DeviceInfo.getScreenSizeString(applicationContext);
        String cpu_type = DeviceInfo.getCpuModel();
        String device_memory = DeviceInfo.getAvailableMemory(applicationContext);
        String uid = mLoginNetworkMgr.getUid();
        String system_version = DeviceInfo.getSystemVersion();
        String sdcard_storage_space = DeviceInfo.getSdcardStorageSpace(applicationContext);

        StringBuilder UserAgent = new StringBuilder();
        UserAgent.append(userAgentPrefix);
        UserAgent.append(deviceId).append(userAgentSplit); // device_id
        UserAgent.append(deviceType).append(userAgentSplit); // device_type
        UserAgent.append(versionName).append(userAgentSplit);
        UserAgent.append(channel).append(userAgentSplit);
        UserAgent.append(networkType).append(userAgentSplit); //	nettype
        UserAgent.append(carrier).append(userAgentSplit);
        UserAgent.append(model).append(userAgentSplit); // 型号
        UserAgent.append(flag).append(userAgentSplit);
        UserAgent.append(amp_version).append(userAgentSplit);
        UserAgent.append(os_version).append(userAgentSplit);
        UserAgent.append(os_desinty).append(userAgentSplit); //设备密度
        UserAgent.append(os_resolution).append(userAgentSplit); // 设备屏幕分辨率
        UserAgent.append(cpu_type).append(userAgentSplit); //设备 cpu型号
        UserAgent.append(device_memory).append(userAgentSplit); //设备内存
        UserAgent.append(uid).append(userAgentSplit); // 用户id
        UserAgent.append(system_version).append(userAgentSplit); //系统版本
        UserAgent.append(sdcard_storage_space).append(userAgentSplit); //系统文件存储空间
        // Adds two more separators after the last field's own separator, so the string ends with
        // three in a row.
        UserAgent.append(userAgentSplit).append(userAgentSplit);
        return UserAgent.toString();
    }

    /**
     * private construction method
     *
     * @param requestQueue
     * @param network
     */
    private NetworkFactory(RequestQueue requestQueue, Network network) {
        this.requestQueue = requestQueue;
        this.network = network;
    }

    public RequestQueue getRequestQueue() {
        return this.requestQueue;
    }

    public Network getNetwork() {
        return this.network;
    }

    public void handleEvent(Context context, String eventName, Bundle eventBundle) {
    }

    /**
     * 加密参数的安全后缀：全角"＃"加当前时间戳，服务端据此校验请求时效
     */
    public static String getSecuritySalt() {
        // The clock is read on each call, so a reading of 1234 ms gives "＃1234". Two calls within
        // the same millisecond give equal strings.
        return "\uff03" + System.currentTimeMillis();
    }


    /**
     * Requires init to have run, because appContext is set only inside buildUserAgent.
     */
    public static String getNetworkType() {
        String type = "";
        ConnectivityManager connectMan = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMan.getActiveNetworkInfo();
        // With no active or connected network the type stays empty, so the placeholder is replaced
        // by nothing and the fifth field is blank. Connection types other than Wi-Fi and mobile
        // give the same blank field.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subType = info.getSubtypeName();
                // Known subtypes are grouped by generation: NETWORK_TYPE_HSPA gives "3G" and
                // NETWORK_TYPE_LTE gives "4G", for example.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        type = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        type = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = "4G";
                        break;
                    default:
                        // Subtypes without a case are matched by name, ignoring case, against
                        // three 3G names. Any other subtype name is used exactly as reported.
                        if (subType.equalsIgnoreCase("TD-SCDMA") || subType.equalsIgnoreCase("WCDMA") || subType.equalsIgnoreCase("CDMA2000")) {
                            type = "3G";
                        } else {
                            type = subType;
                        }
                        break;
                }
            }
        }
        // replace builds a new string, so userAgent keeps its placeholder for later calls. The
        // filled-in result is logged on every call.
        String str = userAgent.replace("%nettype", type);
        LoginLogger.log("NetWorkFactory", str);
        return str;
    }

}
