package com.dortefen.loginsdk.utils;

import android.content.Context;
import android.content.Intent;

import com.dortefen.loginsdk.internal.OfflineAlertReceiver;
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.model.AccountManager;

/**
 * 处理下线提示的工具类
 */
public class OfflineAlertUtils {
	/**
	 * Handles an error code that forces the user offline.
	 *
	 * @param errorCode
	 *            Error code.
	 * @param msg
	 *            Message related to the error
	 * @return true if the code was handled as an offline code
	 */
	public static boolean handleOfflineCode(Context context, int errorCode, String msg) {
		LoginLogger.log("OfflineAlertUtils" + ":check notifyOffline:" + errorCode + ", msg=" + msg);
		// Code 6 sets confirm_to_login to true and 9, 1 and -1 set it to false. Any other code
		// returns false with no broadcast and no logout.
		switch (errorCode) {
			case (6):
				sendOfflineBroadcast(context, errorCode, msg, true);
				return true;
			case (9):
			case (1):
			case (-1):
				sendOfflineBroadcast(context, errorCode, msg, false);
				return true;
		}
		return false;
	}


	/**
	 * 根据返回码在发现ppu无效时自动logout
	 */
	public static void autoLogout(Context context, int errorCode, String msg){
		// handleOfflineCode already logs out inside sendOfflineBroadcast, so a handled code logs
		// out a second time here.
		if(handleOfflineCode(context, errorCode, msg)){
			LoginLogger.log("auto logout for invalid ppu, error code="+errorCode);
            AccountManager.getInstance(context).logout();
        }
	}

	/**
	 * send notify offline
	 *
	 * @param errorCode
	 *            Error code.
	 * @param mIsForceOfflineCode
	 *            true if the user should be asked to log in again
	 */
	private static void sendOfflineBroadcast(Context context, int errorCode, String msg, boolean mIsForceOfflineCode) {
        // An explicit intent, delivered only to OfflineAlertReceiver. Logout follows the broadcast
        // for every handled code, whatever confirm_to_login is.
        Intent intent = new Intent(context, OfflineAlertReceiver.class);
        intent.putExtra("offline_msg", msg);
        intent.putExtra("error_code", errorCode);
        intent.putExtra("confirm_to_login", mIsForceOfflineCode);
        context.sendBroadcast(intent);

        AccountManager.getInstance(context).logout();
    }

}
