/*
 * Runs login-session maintenance in an Android Service, chosen by an integer command extra:
 * auto-login, clearing the local session, or logout. Auto-login is queued on TaskQueueExecutor and
 * revalidates the stored PPU through PassportApi. On success it syncs cookies, refreshes user info
 * and starts the push service; on failure it expires cookies. The static flag sCancelAutoLogin
 * links these paths. Starting auto-login clears it, while clearing the session or logging out sets
 * it, so a queued auto-login gives up. Clearing, logout and failed auto-login notify observers of
 * LOGIN_STATE_URI.
 */
package com.dortefen.loginsdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.internal.LoginFlow;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserInfoBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.CookieUtils;
import com.dortefen.loginsdk.utils.OfflineAlertUtils;
import com.dortefen.loginsdk.utils.authlogin.TaskQueueExecutor;
import com.dortefen.loginsdk.utils.datamanager.LoginDataHelper;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;

import java.util.HashMap;

/**
 * <p>用户账户服务</p>
 * 1、自动登录 <code>startAutoLogin<code/><br/>
 * 2、注销登录 <code>logout<code/><br/>
 * 3、session过期 <code>clearLocalSession<code/><br/>
 */
public class UserAccountService extends Service {
    private static final String ACTION_LOGOUT = "com.dortefen.loginsdk:LOGOUT";
    // 进行自动登录
    private static final int CMD_AUTO_LOGIN = 1;
    // 清除session
    private static final int CMD_CLEAR_SESSION = 2;
    // 进行注销
    private static final int CMD_LOGOUT = 3;

    private static final String TAG = "UserAccountService";

    /**
     * Content URI passed to notifyChange whenever the session is cleared, the user logs out, or
     * auto-login fails.
     */
    private static Uri LOGIN_STATE_URI = Uri.withAppendedPath(Uri.parse("content://com.dortefen.android.provider.loginparams/"), "boolean/ISLOGIN");
    private static final String EXTRA_TYPE = "type";
    private static final int PUSH_TYPE_LOGOUT = 4;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the extra, maps to 0 and falls to the default branch, so
        // nothing runs. For example, an intent with useraccount.cmd=3 runs logout.
        int cmd;
        if (intent == null) {
            cmd = 0;
        } else {
            cmd = intent.getIntExtra("useraccount.cmd",0);
        }

        switch(cmd) {
            case CMD_AUTO_LOGIN: {
                startAutoLogin(this);
                break;
            }
            case CMD_CLEAR_SESSION: {
                clearLocalSession(this);
                break;
            }
            case CMD_LOGOUT: {
                logout(this);
                break;
            }
            default:{
                LogFacade.logInfo(TAG, "ignore unsupport params.");
            }

        }

        // The service is not recreated after the process is killed, so an interrupted command is
        // not replayed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    /**
     * 启动任务队列，进行自动登录，成功后获取用户信息、同步cookie
     * @param context 上下文
     */
    private static void startAutoLogin(final Context context) {
        // Reset before queueing, so a cancel left over from an earlier clearLocalSession or logout
        // does not block this new attempt. A cancel arriving later still can.
        sCancelAutoLogin = false;
        TaskQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Checked when the queued task starts and again right before the network call, so
                // a cancel that arrives while the task waits in the queue stops it.
                if (sCancelAutoLogin) {
                    return;
                }

                runAutoLogin();
            }

            private void runAutoLogin(){
                String oauthId = LoginPrivatePreferencesUtils.getOauthId();
                String loginPlat = LoginPrivatePreferencesUtils.getLoginPlat();
                // Nothing to restore when there is no saved user name and no third-party login
                // data (oauth id and platform). In that case it returns without touching cookies
                // or notifying.
                if (TextUtils.isEmpty(LoginNavigator.getUserName(context)) &&
                    TextUtils.isEmpty(oauthId) && TextUtils.isEmpty(loginPlat)) {
                    return;
                }

                try {
                	if(sCancelAutoLogin) {
                		return;
                	}
                	
                	PassportCommonBean mValidatePpuDataBean = PassportApi.validatePpu(LoginPrivatePreferencesUtils.getPPU());
                    // Gets the raw code and message before any branching, so it sees failures as
                    // well as successes.
                    OfflineAlertUtils.shouldNotifyOffline(context, mValidatePpuDataBean.getCode(), mValidatePpuDataBean.getMsg());
                    if (mValidatePpuDataBean.getCode() == 0) {
                        String ppu = mValidatePpuDataBean.getPpu();
                        if (!TextUtils.isEmpty(ppu)) {
                            String userId = mValidatePpuDataBean.getUserId();

                            UserLoginModel.getInstance(context).setPpu(mValidatePpuDataBean.getPpu());

                            // 同步Cookie
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("uid", userId);
                            params.put("PPU", ppu);
                            CookieUtils.syncCookiesMap(context, params);
                            CookieUtils.writeDomainCookies(context);
                            CookieUtils.setLastLoginTime(System.currentTimeMillis());
                            // 获取用户信息
                            UserInfoBean userInfoDataBean = PassportApi.getUserInfo(LoginNavigator.getDeviceId(context), LoginPrivatePreferencesUtils.getPPU());
                            if (userInfoDataBean != null && userInfoDataBean.getCode() == 0) {
                                // Name, mobile, nickname and avatar are overwritten only when the
                                // oauth id or the platform is empty, that is, when this is not a
                                // complete third-party login.
                                if (TextUtils.isEmpty(oauthId) || TextUtils.isEmpty(loginPlat)) {
                                	// 账号登录模式只更新用户信息
                                    LoginNavigator.saveUserInfo(context, userInfoDataBean.getName(), userInfoDataBean.getMobile(), userInfoDataBean.getNickname(), userInfoDataBean.getFace());
                                }
                            } else if (userInfoDataBean != null) {
                                // Code 40 shows the server message, logs the user out and returns
                                // before the push service starts. Code 999 only shows the message
                                // and continues. Any other code is passed over silently.
                                switch (userInfoDataBean.getCode()) {
                                    case 40:
                                        ToastUtils.showToast(context.getApplicationContext(), userInfoDataBean.getMsg());
                                        UserLoginModel.getInstance(context).logout();
                                        return;
                                    case 999:
                                        ToastUtils.showToast(context.getApplicationContext(), userInfoDataBean.getMsg());
                                        break;
                                }
                            }
                            // 将上一次自动登录成功的时间刷新
                            CookieUtils.setLastLoginTime(System.currentTimeMillis());
                            UserLoginModel.getInstance(context).startPushService();
                            return;
                        }
                        // 没有拿到ppu，清除本地session
                        clearLocalSession(context);
                        return;
                    } else {
                        ToastUtils.showToast(context.getApplicationContext(), mValidatePpuDataBean.getMsg());
                    }
                } catch (Exception e) {
                    LogFacade.logInfo4("LOGIN_SDK", "自动登录发生异常" + e.getMessage());
                }
                // Common tail for a non-zero validation code or any exception: cookies are expired
                // and observers notified, while the saved PPU is left unchanged.
                CookieUtils.expireCookies(context);
                notifyLoginStateChanged(context);
                // 将上一次自动登录失败的时间刷新
                CookieUtils.setLastLoginTime(System.currentTimeMillis());
            }
        });
    }

    /**
     * Drops the session locally: it cancels any pending auto-login, empties the saved PPU, expires
     * cookies and notifies observers. Unlike logout, it leaves stored user data in place.
     */
    public static void clearLocalSession(Context context) {
    	sCancelAutoLogin = true;
        LoginPrivatePreferencesUtils.savePPU("");
        CookieUtils.expireCookies(context);
        notifyLoginStateChanged(context);
    }

    /**
     * 通过 ContentResolver 通知登录状态变化
     */
    private static void notifyLoginStateChanged(Context context) {
        // 参数 observer 被设置为 null，这样我们就会通知在 Application 中的所有Observer
        context.getContentResolver().notifyChange(LOGIN_STATE_URI, null);
    }

    /**
     * Full logout: besides the steps of clearLocalSession, it reports the event, resets stored
     * user data and fires the LoginFlow logout callback with success true.
     */
    public static void logout(Context context) {
    	sCancelAutoLogin = true;
        // 清除session
        LoginPrivatePreferencesUtils.savePPU("");
        CookieUtils.expireCookies(context);
        // 在本app中上报注销记录
        sendPushLog(context, "logout", LoginNavigator.getUserId(context));

        // 清楚登陆信息
        LoginNavigator.saveUserData(context, "", "", "");
        LoginDataHelper.clearLoginData(context);
        notifyLoginStateChanged(context);
        // 退出登录
        LoginFlow.notifyCallback(LoginFlow.TYPE_LOGOUT, true, "注销登录");


    }

    /**
     * Hands the event to a push service in the host package by explicit class name. Type 4 goes in
     * the type extra, and city_dir falls back to "1" when no city id is saved. Exceptions from
     * startService are swallowed, so logout still completes.
     */
    private static void sendPushLog(Context context, String event_name, String userid) {
        LogFacade.logInfo4(TAG, "sendPushLogMsg... ");
        Intent pushIntent = new Intent();
        pushIntent.setClassName(context.getPackageName(), "com.dortefen.push.PushService");
        pushIntent.putExtra(EXTRA_TYPE, PUSH_TYPE_LOGOUT);
        String cityid = LoginPrivatePreferencesUtils.getCityId();
        pushIntent.putExtra("city_dir", TextUtils.isEmpty(cityid)?"1":cityid);
        pushIntent.putExtra("event_name", event_name);
        pushIntent.putExtra("userid", userid);
        try {
            context.startService(pushIntent);
        } catch (SecurityException e) {

        } catch (Exception e) {
        }

    }

    /**
     * Shared between the command paths and the queued auto-login task; see startAutoLogin for when
     * it is read and reset.
     */
    private static boolean sCancelAutoLogin = false;
}
