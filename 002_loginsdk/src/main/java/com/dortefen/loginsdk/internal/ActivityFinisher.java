/*
 * Closes a login screen when a request ends: it dismisses the loading view, may start a follow-up
 * activity named in the request params, then finishes the activity. The activity is held weakly so
 * that a delayed DismissTimer in LoginFlow does not keep a closed screen alive. If the activity
 * has already been collected, the call does nothing.
 */
package com.dortefen.loginsdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.model.LoginSDKBean;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

import java.lang.ref.WeakReference;

/**
 * 统一关闭界面操作，持有Activity弱引用以防止泄露
 */
public class ActivityFinisher {
    WeakReference<Activity> activityRef;
    RequestLoadingView loadingView;
    Request request;
    LoginSDKBean loginBean;

    public ActivityFinisher(Activity activity, RequestLoadingView loadingView, Request request, LoginSDKBean loginBean) {
        activityRef = new WeakReference<>(activity);
        this.loadingView = loadingView;
        this.request = request;
        this.loginBean = loginBean;
    }

    public void finishActivity() {
        // A collected activity means the screen is already gone, so the loading view is left
        // untouched as well.
        if (activityRef.get() == null) {
            return;
        }
        LogFacade.logMessage("dismiss ui components");
        if (loadingView != null) {
            loadingView.dismiss();
        }
        String finshJumpProtocal = request.getParams().getString(LoginExtraKeys.LOGIN_FINISH_JUMP_KEY);
        LogFacade.logMessage("check finshJumpProtocal:" + finshJumpProtocal);
        if (!TextUtils.isEmpty(finshJumpProtocal)) {
            try {
                Intent intent = new Intent();
                // The param is treated as a class name inside the host app's own package, and the
                // login bean is sent under the same key.
                intent.setClassName(activityRef.get().getPackageName(), finshJumpProtocal);
                intent.putExtra(LoginExtraKeys.LOGIN_FINISH_JUMP_KEY, loginBean);
                activityRef.get().startActivity(intent);
                LogFacade.logMessage("login success jump:" + finshJumpProtocal);
            } catch (Exception e) {
                LogFacade.logError2("login success jump with exception", e);
            }
        }
        // This runs whether or not the jump worked, so a failed start still closes the login
        // screen.
        activityRef.get().finish();
    }
}
