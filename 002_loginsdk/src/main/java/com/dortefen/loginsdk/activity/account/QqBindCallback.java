/*
 * Handles an already-bound reply from UserLoginModel by asking, in a RequestDialog on the outer
 * controller's activity, whether to rebind. It reads and writes the controller's fields directly:
 * confirming starts a new BindThirdTask with the bean's token, and declining sends CODE_FAILURE to
 * the controller's handler.
 */
package com.dortefen.loginsdk.activity.account;

import android.content.DialogInterface;

import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.views.RequestDialog;

/**
 * 三方账号已绑定过其他账号时，询问是否改绑；确定则改绑，取消按绑定失败处理
 */
class QqBindCallback implements UserLoginModel.BindCallback {
    final LoginThirdPartyController outer;

    QqBindCallback(LoginThirdPartyController outer) {
        this.outer = outer;
    }

    @Override
    public void onAlreadyBound(final PassportCommonBean bean) {
        RequestDialog.Builder builder = new RequestDialog.Builder(outer.activity);
        builder.setTitle("提示").setMessage("您的" + LoginThirdPartyController.bindPlatform + "已绑定过，重新绑定后原有信息（已发布的帖子、商城的金币等）会丢失，是否继续？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new task is created for each confirm and stored in outer.bindTask, so
                        // the controller holds the one that is running.
                        outer.bindTask = outer.new BindThirdTask();
                        outer.bindTask.execute(new String[]{bean.getToken()});
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        outer.loginCallbackHandler.obtainMessageWhat(LoginThirdPartyController.CODE_FAILURE).sendToTarget();
                    }
                });
        // Kept in outer.confirmDialog so the controller can reach it; outside taps cannot dismiss
        // it, which leaves the two buttons as the way to choose.
        outer.confirmDialog = builder.create();
        outer.confirmDialog.setCanceledOnTouchOutside(false);
        outer.confirmDialog.show();
    }
}
