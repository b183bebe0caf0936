package com.dortefen.loginsdk.activity.account;

import android.content.DialogInterface;

/**
 * The negative button of the logout prompt: closes it and lets the logout row open it again.
 */
class LogoutCancelListener implements DialogInterface.OnClickListener {
    /**
     * Only the owner's bindStateFragment is used, to reach its backPressed flag.
     */
    final PersonalItemClickListener owner;

    LogoutCancelListener(PersonalItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Dismissing alone leaves backPressed as it was; this reset is what lets the logout row
        // open the prompt again.
        owner.bindStateFragment.backPressed = true;
    }
}
