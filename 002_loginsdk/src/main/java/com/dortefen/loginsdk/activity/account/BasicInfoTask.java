/*
 * Fetches user info with PassportApi.getUserInfo off the main thread, then dispatches the result
 * to a BasicInfoCallback by response code. An exception from the request is stored in a field
 * during doInBackground and reported in onPostExecute. clearCallback lets the caller silence a
 * task that is still running.
 */
package com.dortefen.loginsdk.activity.account;

import android.content.Context;

import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.model.UserInfoBean;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.utils.OfflineAlertUtils;

public class BasicInfoTask extends ConcurrentAsyncTask<String, Void, UserInfoBean> {
    /**
     * Written in doInBackground and read in onPostExecute; the AsyncTask ordering makes the write
     * visible before the read.
     */
    private Exception exception;
    private Context context;

    public BasicInfoTask(Context context, BasicInfoCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * After this call onPostExecute returns early, so no callback fires.
     */
    public void clearCallback() {
        this.callback = null;
    }

    private BasicInfoCallback callback;

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected UserInfoBean doInBackground(String... params) {
        // 调用basic/info
        String userId = params[0];
        String ppu = params[1];
        String ticket = params[2];
        String phoneNum = params[3];
        UserInfoBean bean = null;
        try {
            bean = PassportApi.getUserInfo(ppu, ticket);
        } catch (Exception e) {
            exception = e;
            LogFacade.logInfo("ytt", "getbasicinfo exception " + e.getMessage());
        }
        return bean;
    }

    @Override
    protected void onPostExecute(UserInfoBean bean) {
        // An exception calls onException; a null bean without one ends the task without any
        // callback.
        if (context == null || callback == null) {
            return;
        }

        // Code 0 counts as success. If data is present, onSuccess is called; otherwise onEmpty.
        if ((exception == null) && (bean != null) && (bean.getCode() == 0)) {
            // 登录成功
            LogFacade.logInfo("LoginFragment", bean.getData() + "");
            if (bean.getData() != null) {
                callback.onSuccess(bean);
            } else {
                callback.onEmpty(bean);
            }
        } else if (exception == null && bean != null) {
            // Code 40 maps to onNeedVerify and 999 to onServerError; other nonzero codes call
            // nothing. After the switch, logoutIfInvalid runs for every nonzero code.
            switch (bean.getCode()) {
                case 40:
                    callback.onNeedVerify(bean);
                    break;
                case 999:
                    callback.onServerError(bean);
                    break;
                default:
                    break;
            }

            OfflineAlertUtils.logoutIfInvalid(context, bean.getCode(), bean.getMsg());
        } else if (exception != null) {
            callback.onException(exception);
        }
    }

    public interface BasicInfoCallback {
        void onSuccess(UserInfoBean bean);

        void onEmpty(UserInfoBean bean);

        void onNeedVerify(UserInfoBean bean);

        void onServerError(UserInfoBean bean);

        void onException(Exception exception);
    }
}
