/*
 * Cancel button of the rebind prompt: closes the dialog and posts FAILURE_CODE to the controller's
 * handler, so declining counts as a failed bind.
 */
package com.dortefen.loginsdk.activity.account;

import android.content.DialogInterface;

class RebindCancelListener implements DialogInterface.OnClickListener {
    RebindCallback owner;

    RebindCancelListener(RebindCallback owner){
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.outer.messageHandler.obtainMessageWhat(SsoLoginController.FAILURE_CODE).sendToTarget();
    }
}
