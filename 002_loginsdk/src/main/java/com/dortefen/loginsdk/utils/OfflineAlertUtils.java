/*
 * Maps an offline status code to an action. For the handled codes it broadcasts an Intent to
 * OfflineAlertReceiver carrying the message, the code and a confirm flag, then clears the stored
 * login through UserLoginModel. Any other code does nothing. logoutIfInvalid wraps
 * shouldNotifyOffline and logs out again when a broadcast was sent.
 */
package com.dortefen.loginsdk.utils;

import android.content.Context;
import android.content.Intent;

import com.dortefen.loginsdk.internal.OfflineAlertReceiver;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.model.UserLoginModel;

/**
 * 负责离线信息的发送
 */
public class OfflineAlertUtils {

    /**
     * 验证ppu返回无效后，调用该方法发送离线广播并退出登录
     *
     * @return 是否发送了离线广播
     */
    public static boolean shouldNotifyOffline(Context context, int offlineStatus, String msg) {
        LogFacade.logMessage("OfflineAlertUtils:check notifyOffline:" + offlineStatus + ", msg=" + msg);
        // Status 6 asks the receiver to confirm re-login (confirm_to_login true), while -1, 1 and
        // 9 send the flag as false; any other value returns false without broadcasting or logging
        // out.
        switch (offlineStatus) {
            case 6:
                sendOfflineBroadcast(context, offlineStatus, msg, true);
                return true;

            case -1:
            case 1:
            case 9:
                sendOfflineBroadcast(context, offlineStatus, msg, false);
                return true;
        }
        return false;
    }

    /**
     * 离线时进行退出操作
     */
    public static void logoutIfInvalid(Context context, int offlineStatus, String msg) {
        // When this is true, sendOfflineBroadcast has already called logout once, so logout runs a
        // second time here for the same status.
        if (shouldNotifyOffline(context, offlineStatus, msg)) {
            LogFacade.logMessage("auto logout for invalid ppu, error code=" + offlineStatus);
            UserLoginModel.getInstance(context).logout();
        }
    }


    private static void sendOfflineBroadcast(Context context, int errorCode, String msg, boolean confirmToLogin) {
        Intent offlineIntent = new Intent(context, OfflineAlertReceiver.class);
        offlineIntent.putExtra("offline_msg", msg);
        offlineIntent.putExtra("error_code", errorCode);
        offlineIntent.putExtra("confirm_to_login", confirmToLogin);
        context.sendBroadcast(offlineIntent);

        //发送广播后去掉用户信息
        UserLoginModel.getInstance(context).logout();
    }
}
