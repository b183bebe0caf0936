/*
 * When UserLoginModel reports that a third-party login needs the password and a captcha, shows a
 * PassportPwdDialog for that bean and, on confirm, resumes the login with the same token and vcode
 * key. Cancelling unregisters the controller's listeners instead.
 */
package com.dortefen.loginsdk.activity.account;

import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.views.PassportPwdDialog;

/**
 * 三方登录需要确认账号密码时，弹出密码（+图片验证码）框，确认后继续登录
 */
class WeixinResultCallback implements UserLoginModel.ResultCallback {
    final LoginThirdPartyController outer;

    WeixinResultCallback(LoginThirdPartyController outer) {
        this.outer = outer;
    }

    @Override
    public void onCaptchaRequired(final PassportCommonBean commonBean) {
        PassportPwdDialog passportPwdDialog = new PassportPwdDialog(commonBean);
        passportPwdDialog.showPwdDialog(outer.activity, new PassportPwdDialog.PwdInputListener() {
            @Override
            public void onInputConfirmed(String password, String verifyCode, PassportPwdDialog dialog) {
                // Both listeners are registered on the shared UserLoginModel before
                // loginWithCaptcha, so its result reaches the controller; the dialog itself is
                // passed along too.
                UserLoginModel.getInstance(outer.activity).addListener(outer.passportLoginListener);
                UserLoginModel.getInstance(outer.activity).setVerifyCallback(outer.passportResultListener);
                UserLoginModel.getInstance(outer.activity).loginWithCaptcha(commonBean.getToken(), password, verifyCode, commonBean.getVcodekey(), dialog);
                outer.loadingDialog.onCancel();
            }

            @Override
            public void onCancelled() {
                outer.unregisterListener(outer.activity);
            }
        });
    }
}
