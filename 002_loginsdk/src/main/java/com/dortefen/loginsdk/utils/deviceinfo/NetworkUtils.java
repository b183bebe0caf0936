/*
 * Reads the phone number and the active network type from system services. The number is fetched
 * once and kept in a static field for the life of the process.
 */
package com.dortefen.loginsdk.utils.deviceinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dortefen.loginsdk.log.LogFacade;

public class NetworkUtils {

	private static final String TAG = "acme_NetUtils";

	private static String cachedLine1Number = null;

	public static String getLine1Number(Context context) {

		if (cachedLine1Number == null) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				cachedLine1Number = tm.getLine1Number();
			}
		}

		// A null number, or a missing TelephonyManager, is stored as "". Because "" is not null,
		// the service is not asked again in this process.
		if (cachedLine1Number == null) {
			cachedLine1Number = "";
		}
		return cachedLine1Number;
	}

	/**
	 * 获得当前网络状态是否是 wifi
	 */
	public static boolean isWifi(Context context) {
		boolean isWifi = false;
		String netType = getNetType(context);
		// isWifi relies on Wi-Fi networks keeping their bare type name "WIFI" in getNetType, since
		// only mobile networks are rewritten there; the comparison ignores case.
		if (!TextUtils.isEmpty(netType) && "WIFI".equalsIgnoreCase(netType)) {

			isWifi = true;
		}
		return isWifi;
	}

	/**
	 * 获得网络类型：如 WIFI；移动网络时返回附加信息（如 cmwap），没有时返回 "MOBILE#[]"；无可用网络时返回空字符串
	 */
	public static final String getNetType(Context context) {
		String netType = null;

		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			// An absent or unavailable network leaves netType null, and it is returned as ""
			// below. Any exception is logged and gives the same "".
			if (networkInfo != null && networkInfo.isAvailable()) {
				netType = networkInfo.getTypeName();
				if ("MOBILE".equalsIgnoreCase(netType)) {
					netType = networkInfo.getExtraInfo();
					if (netType == null) {
						netType = networkInfo.getTypeName() + "#[]";
					}
				}
			}
		} catch (Exception e) {
			LogFacade.logError4(TAG, "getNetType", e);
		}
		LogFacade.logInfo(TAG, "networkType:" + netType);
		return (netType == null) ? "" : netType;

	}
}
