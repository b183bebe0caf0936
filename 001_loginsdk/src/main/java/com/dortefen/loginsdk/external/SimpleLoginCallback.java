/*
 * Implements every LoginCallback method by logging only the method's name and ignoring its
 * arguments, so a subclass can override just the events it cares about.
 */
package com.dortefen.loginsdk.external;

import android.support.annotation.Nullable;

import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.model.LoginSDKBean;

public class SimpleLoginCallback implements LoginCallback {
    @Override
    public void onLogin58Finished(boolean success, String errorMessage, @Nullable LoginSDKBean bean) {
        // The success flag is not checked, so a successful login and a failed one log the same
        // line.
        LoginLogger.log("onLogin58Finished");
    }

    @Override
    public void onLogoutFinished(boolean success, String errorMessage) {
        LoginLogger.log("onLogoutFinished");
    }

    @Override
    public void onCheckPPUFinished(boolean success, String errorMessage, @Nullable LoginSDKBean bean) {
        LoginLogger.log("onCheckPPUFinished");
    }

    @Override
    public void onBindPhoneFinished(boolean success, String errorMessage) {
        LoginLogger.log("onBindPhoneFinished");
    }

    @Override
    public void onUnBindPhoneFinished(boolean success, String errorMessage) {
        LoginLogger.log("onUnBindPhoneFinished");
    }

    @Override
    public void onFetchUserInfoFinished(boolean success, String errorMessage, @Nullable LoginSDKBean bean) {
        // The bean may be null here, as the annotation marks; this default neither reads nor
        // checks it.
        LoginLogger.log("onFetchUserInfoFinished");
    }

    @Override
    public void onResetPasswordFinished(boolean success, String errorMessage) {
        LoginLogger.log("onResetPasswordFinished");
    }

    @Override
    public void onSocialAccountBound(boolean success, String msg) {
        LoginLogger.log("onSocialAccountBound");
    }


}
