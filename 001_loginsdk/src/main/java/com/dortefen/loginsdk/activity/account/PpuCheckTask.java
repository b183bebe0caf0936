/*
 * Checks a PPU against the passport service on a background thread and, when it is valid, stores
 * the returned PPU and cookies and fetches the user profile. onPostExecute then applies the
 * outcome on the UI thread: a possible offline logout, saved bind states or a toast, and one
 * result passed to LoginDispatcher. Failures in the background are logged and show up as null
 * members of the result pair, not as an exception.
 */
package com.dortefen.loginsdk.activity.account;

import android.content.Context;
import android.util.Pair;

import com.dortefen.loginsdk.internal.LoginDispatcher;
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.model.AccountManager;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserInfoBean;
import com.dortefen.loginsdk.model.UserInfoConverter;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.utils.CookieUtils;
import com.dortefen.loginsdk.utils.OfflineAlertUtils;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;

import java.util.HashMap;

/**
 * 使用PPU检查登录信息是否有效
 */
public class PpuCheckTask extends ConcurrentAsyncTask<String, Void, Pair<PassportCommonBean, UserInfoBean>> {
    private Context context;

    public PpuCheckTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Pair<PassportCommonBean, UserInfoBean> doInBackground(String... params) {
        PassportCommonBean ppuValidateBean = null;
        UserInfoBean userInfoBean = null;
        // Only the first parameter is read, and it must be present.
        String ppu = params[0];

        try {
            ppuValidateBean = PassportApi.validatePpu(ppu);
            LoginLogger.log("ppu check response returned");

            // A null bean from validatePpu throws here and is caught below, leaving first null. If
            // validation throws, both members stay null; if getUserInfo throws, only second is
            // null.
            if (ppuValidateBean.getCode() == 0) {

                LoginLogger.log("save ppu information");
                String uid = ppuValidateBean.getUserId();
                AccountManager.getInstance(context).savePpu(ppuValidateBean.getPpu());
                HashMap<String, String> ppuMap = new HashMap<String, String>();
                ppuMap.put("uid", uid);
                ppuMap.put("PPU", ppu);
                // The cookie map pairs the user id from the response with the PPU passed in.
                CookieUtils.saveCookieMap(context, ppuMap);
                CookieUtils.saveCookies(context);
                CookieUtils.setLastCookieTime(System.currentTimeMillis());

                // The profile request reads the PPU from preferences rather than from the local
                // variable.
                userInfoBean = PassportApi.getUserInfo(LoginNavigator.getDeviceId(context), LoginPrivatePreferencesUtils.getPPU());
                LoginLogger.log("user info response returned");
            }
        } catch (Exception e) {
            LoginLogger.logError("check ppu failed", e);
        }
        return new Pair<PassportCommonBean, UserInfoBean>(ppuValidateBean, userInfoBean);
    }

    @Override
    protected void onPostExecute(Pair<PassportCommonBean, UserInfoBean> result) {
        if (null != result.first) {
            LoginLogger.log("check ppu code");
            // Runs for any validation code, not only failures; autoLogout decides from the code
            // and message.
            OfflineAlertUtils.autoLogout(context, result.first.getCode(), result.first.getMsg());
        }
        if (null != result.second) {
            // Code 0 stores the bind states, refreshes the cookie time and notifies listeners; 999
            // shows the server message; other codes do nothing.
            switch (result.second.getCode()) {
                case 0:
                    LoginNavigator.saveBindState(context, result.second.getUserName(),
                            result.second.getMobile(), result.second.getMobileBindState(),
                            result.second.getQqBindState(), result.second.getWechatBindState(), result.second.getSinaBindState());
                    CookieUtils.setLastCookieTime(System.currentTimeMillis());
                    AccountManager.getInstance(context).notifyUserInfoUpdated();
                    break;
                case 999:
                    ToastUtils.showToast(context.getApplicationContext(), result.second.getMsg());
                    break;
            }
        }

        // 统一通知结果
        boolean resultCode = result.first != null && result.first.getCode() == 0;
        // Success needs a non-null bean with code 0. Example: when validation threw, first is
        // null, so the dispatcher gets false with "自动登录失败"; otherwise the server message is
        // passed, whatever the code.
        String msg = resultCode ? "自动登录成功" : "自动登录失败";
        LoginDispatcher.notifyResult(2, resultCode, result.first != null ? result.first.getMsg() : msg,
                UserInfoConverter.convert(result.first, null));
    }
}
