/*
 * Dismisses the nickname validation dialog when its OK button is tapped; NicknameSaveListener
 * creates it, passing itself as owner.
 */
package com.dortefen.loginsdk.activity.account;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final NicknameSaveListener owner;

    ConfirmDialogListener(NicknameSaveListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
