/*
 * Collects the device, app and network facts that passport requests carry. One process-wide
 * instance reads them on each call. getHeaders builds the shared header map afresh, and
 * getDeviceParams adds the model and screen resolution to it for the device cookie.
 */
package com.dortefen.loginsdk.login.network;

import android.content.Context;
import android.os.Build;

import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.utils.deviceinfo.DeviceInfo;
import com.dortefen.loginsdk.utils.deviceinfo.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求公共信息：设备、版本、网络类型，用于请求头和设备cookie
 */
public class LoginNetworkManager {

    /** Version of this SDK's network protocol, sent as the "amp" version. */
    private static final String AMP_VERSION = "1.0";

    private static LoginNetworkManager instance;

    private final Context context;

    private LoginNetworkManager(Context context) {
        // Keeping only the application context stops the long-lived singleton from holding an
        // Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context creates the instance and later contexts are ignored; synchronized
     * keeps two threads from building two instances.
     */
    public static synchronized LoginNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginNetworkManager(context);
        }
        return instance;
    }

    public String getNetworkType() {
        return NetworkUtils.getNetType(context);
    }

    public String getVersionName() {
        try {
            return DeviceInfo.getAppVersionName(context);
        } catch (RuntimeException e) {
            return "";
        }
    }

    public String getChannel() {
        return "";
    }

    public String getCarrier() {
        String carrier = DeviceInfo.getSimOperatorName(context);
        // Empty instead of null, so the carrier header always has a value.
        return carrier == null ? "" : carrier;
    }

    public String getAmpVersion() {
        return AMP_VERSION;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getUid() {
        return LoginPrivatePreferencesUtils.getUserId();
    }

    /**
     * 请求公共头，每次返回新的Map，调用方可以再添加
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("imei", DeviceInfo.getImei(context));
        headers.put("version", getVersionName());
        headers.put("os", "android");
        headers.put("osv", getOsVersion());
        headers.put("nettype", getNetworkType());
        headers.put("carrier", getCarrier());
        headers.put("uid", getUid());
        return headers;
    }

    /**
     * 写入设备cookie的设备与网络信息
     */
    public Map<String, String> getDeviceParams(Context context) {
        // Starts from a fresh header map, so these additions never reach other callers; the screen
        // size comes from the context passed here, not the stored one.
        Map<String, String> params = getHeaders();
        params.put("model", Build.MODEL);
        params.put("resolution", DeviceInfo.getScreenSizeString(context));
        return params;
    }
}
