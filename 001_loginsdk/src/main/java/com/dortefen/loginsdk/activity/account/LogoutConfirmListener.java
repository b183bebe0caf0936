package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.DialogInterface;

import com.dortefen.loginsdk.model.UserLoginModel;

/**
 * The positive button of the logout prompt: logs out and closes the account page with RESULT_OK,
 * as a forced logout does.
 */
class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final PersonalItemClickListener owner;

    LogoutConfirmListener(PersonalItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Activity activity = owner.bindStateFragment.getActivity();
        // getActivity is null once the fragment is detached, and then the tap does nothing and no
        // logout runs.
        if (activity == null) {
            return;
        }
        // Logout runs before setResult and finish, so the caller only sees RESULT_OK after logout
        // has happened.
        UserLoginModel.getInstance(activity).logout();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
