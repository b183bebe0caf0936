/*
 * Runs PassportApi.getUserInfo on a background thread and reports the outcome to a Callback in
 * onPostExecute on the UI thread. doInBackground reads its token type and access token from the
 * second and third params entries, so execute must get at least four strings. An exception is
 * stored in a field and logged, and then no callback fires at all. detach clears the callback so a
 * finished task reports nothing, yet the OfflineAlertUtils check for a nonzero code still runs.
 */
package com.dortefen.loginsdk.activity.account;

import android.content.Context;

import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.model.UserInfoBean;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.utils.OfflineAlertUtils;

/**
 * Fetches the user's basic information and reports the result to a Callback.
 */
public class BasicInfoTask extends ConcurrentAsyncTask<String,Void,UserInfoBean> {

    private Exception exception;
    private Context context;
    private Callback callback;

    public BasicInfoTask(Context context, BasicInfoTask.Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void detach() {
        callback = null;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected UserInfoBean doInBackground(String... params) {
        // Indexes 0 to 3 are read before the try block, so fewer than four params throws
        // ArrayIndexOutOfBoundsException instead of being caught.
        String version = params[0];
        String accessTokenType = params[1];
        String accessToken = params[2];
        String clientId = params[3];
        UserInfoBean votoUserInfo = null;
        try {
            votoUserInfo = PassportApi.getUserInfo(accessTokenType, accessToken);
        } catch (Exception e) {
            // Kept for onPostExecute, which reports nothing when this is set.
            exception = e;
            com.dortefen.loginsdk.log.LoginLogger.log2("ytt", "getbasicinfo exception " + e.getMessage());
        }
        return votoUserInfo;
    }

    @Override
    protected void onPostExecute(UserInfoBean votoUserInfo) {
        if (context == null) {
            return;
        }
        // Code 0 counts as success; the data field then selects onSuccess or onEmptyData.
        if (exception == null && votoUserInfo != null && votoUserInfo.getCode() == 0 ) {
            com.dortefen.loginsdk.log.LoginLogger.log2("LoginFragment", "" + votoUserInfo.getData());
            if (callback == null) {
                // detached: nothing to report
            } else if (votoUserInfo.getData() != null) {
                // callback is checked above, so a detached task makes no call here.
                callback.onSuccess(votoUserInfo);
            } else { // empty info
                callback.onEmptyData(votoUserInfo);
            }
        } else if (exception == null && votoUserInfo != null) {
            // A detached task maps to 0, which no case matches, so no callback is invoked; other
            // codes, such as 1, also match no case and only reach the logout check.
            switch (callback == null ? 0 : votoUserInfo.getCode()) {
                case 40:
                    callback.onNeedVerify(votoUserInfo);
                    break;
                case 999:
                    callback.onServerError(votoUserInfo);
                    break;
            }
            // Runs for every nonzero code even when detached, handing the code and message to
            // OfflineAlertUtils.
            OfflineAlertUtils.autoLogout(context, votoUserInfo.getCode(), votoUserInfo.getMsg());
        }
    }

    public interface Callback {
        void onSuccess(UserInfoBean votoUserInfo);

        void onEmptyData(UserInfoBean votoUserInfo);

        void onNeedVerify(UserInfoBean votoUserInfo);

        void onServerError(UserInfoBean votoUserInfo);
    }

}
