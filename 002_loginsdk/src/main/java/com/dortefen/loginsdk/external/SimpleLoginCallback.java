/*
 * Provides a LoginCallback that does nothing but write each event's name through LogFacade, so a
 * subclass overrides only the results it cares about. LoginFlow.notifyCallback calls exactly one
 * of these eight methods per registered callback, chosen by result type. The methods that take a
 * LoginSDKBean may receive null, for example from the deprecated notifyCallback overload that
 * passes no bean.
 */
package com.dortefen.loginsdk.external;

import android.support.annotation.Nullable;

import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.model.LoginSDKBean;

/**
 * A dull implementation of {@link LoginCallback}, which can be overridden if you do not care about the callback of some specific request.
 * 实现LoginCallback接口，使用时只需覆写你感兴趣的事件
 */
public class SimpleLoginCallback implements LoginCallback {
    /**
     * Methods left unoverridden are silent unless LogFacade.enabled is true and a logger has been
     * set.
     */
    @Override
    public void onLogin58Finished(boolean isSuccess, String msg, @Nullable LoginSDKBean loginSDKBean) {
        LogFacade.logMessage("onLogin58Finished");
    }

    @Override
    public void onLogoutFinished(boolean isSuccess, String msg) {
        LogFacade.logMessage("onLogoutFinished");
    }

    @Override
    public void onCheckPPUFinished(boolean isSuccess, String msg, @Nullable LoginSDKBean loginSDKBean) {
        LogFacade.logMessage("onCheckPPUFinished");
    }

    @Override
    public void onBindPhoneFinished(boolean isSuccess, String msg) {
        LogFacade.logMessage("onBindPhoneFinished");
    }

    @Override
    public void onUnBindPhoneFinished(boolean isSuccess, String msg) {
        LogFacade.logMessage("onUnBindPhoneFinished");
    }

    @Override
    public void onFetchUserInfoFinished(boolean isSuccess, String msg, @Nullable LoginSDKBean loginSDKBean) {
        LogFacade.logMessage("onFetchUserInfoFinished");
    }

    @Override
    public void onResetPasswordFinished(boolean isSuccess, String msg) {
        LogFacade.logMessage("onResetPasswordFinished");
    }

    @Override
    public void onSocialAccountBound(boolean isSuccess, String msg) {
        LogFacade.logMessage("onSocialAccountBound");
    }
}
