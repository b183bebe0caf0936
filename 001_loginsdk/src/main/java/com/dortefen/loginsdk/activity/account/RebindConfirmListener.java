/*
 * Confirm button of the rebind prompt: starts a new bind task on the controller with the token
 * from the already-bound result, then closes the dialog.
 */
package com.dortefen.loginsdk.activity.account;

import android.content.DialogInterface;

import com.dortefen.loginsdk.model.PassportCommonBean;

class RebindConfirmListener implements DialogInterface.OnClickListener {
    RebindCallback owner;
    final PassportCommonBean bean;

    RebindConfirmListener(RebindCallback owner, PassportCommonBean bean){
        this.owner = owner;
        this.bean = bean;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A new task each time, kept on the controller so cancelBindTask can stop it.
        owner.outer.bindTask = owner.outer.new BindThirdTask();
        owner.outer.bindTask.execute(new String[]{bean.getToken()});
        dialog.dismiss();
        return;
    }
}
