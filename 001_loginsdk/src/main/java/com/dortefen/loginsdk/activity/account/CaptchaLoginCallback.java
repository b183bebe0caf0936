/*
 * Shows a password-and-code dialog when a login result asks for a captcha, then retries the login
 * with what the user typed. On confirm it stores the captcha token on the controller, registers
 * the controller's login listener and verify callback on the shared login model, and sends the
 * captcha login. On cancel it releases the controller.
 */
package com.dortefen.loginsdk.activity.account;

import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.views.PassportPwdDialog;

class CaptchaLoginCallback implements UserLoginModel.ResultCallback {
    final SsoLoginController outer;

    CaptchaLoginCallback(SsoLoginController outer){
        this.outer = outer;
    }

    @Override
    public void onCaptchaRequired(final PassportCommonBean commonBean) {
        PassportPwdDialog passportPwdDialog = new PassportPwdDialog(commonBean);
        passportPwdDialog.showPwdDialog(outer.activity, new PassportPwdDialog.PwdInputListener() {
            @Override
            public void onInputConfirmed(String password, String verifyCode, PassportPwdDialog dialog) {
                outer.captchaToken = commonBean.getToken();
                String vcodekey = commonBean.getVcodekey();
                // The listener is added again because requestCallback removes itself after every
                // result, so the retry would otherwise report to nobody.
                UserLoginModel.getInstance(outer.activity).addListener(outer.requestCallback);
                UserLoginModel.getInstance(outer.activity).setVerifyCallback(outer.verifyCallback);
                // The dialog is passed along so the model can refresh its verification image
                // through verifyCallback.
                UserLoginModel.getInstance(outer.activity).loginWithCaptcha(outer.captchaToken, password, verifyCode, vcodekey, dialog);
                outer.loadingDialog.onCancel();
            }

            @Override
            public void onCancelled() {
                outer.release(outer.activity);
            }
        });
    }
}
