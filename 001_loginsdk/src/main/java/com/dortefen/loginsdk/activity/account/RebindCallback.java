/*
 * Reacts to a bind result saying the third-party account is already bound by asking the user
 * whether to rebind. Separate confirm and cancel listeners hold this callback to reach the
 * controller. The dialog is stored on the controller so dismissDialogs can close it.
 */
package com.dortefen.loginsdk.activity.account;

import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.views.RequestDialog;

class RebindCallback implements UserLoginModel.BindCallback {
    final SsoLoginController outer;

    RebindCallback(SsoLoginController outer){
        this.outer = outer;
    }

    @Override
    public void onAlreadyBound(final PassportCommonBean bean) {
        RequestDialog.Builder builder = new RequestDialog.Builder(outer.activity);
        // bindPlatform is the static label set by the QQ or WeChat bind path just before the
        // request.
        builder.setTitle("提示").setMessage("您的" + SsoLoginController.bindPlatform + "已绑定过，重新绑定后原有信息（已发布的帖子、商城的金币等）会丢失，是否继续？")
                .setPositiveButton("确定", new RebindConfirmListener(this, bean))
                .setNegativeButton("取消", new RebindCancelListener(this));
        outer.rebindDialog = builder.create();
        // A tap outside won't close it, so one of the two buttons must be pressed.
        outer.rebindDialog.setCanceledOnTouchOutside(false);
        outer.rebindDialog.show();
    }
}
