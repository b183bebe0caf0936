/*
 * Handles taps on the personal-info list of a BindStateFragment by list position: 0 logs and opens
 * the picture dialog, 1 logs and starts ResetNickNameActivity for a result with request code 73,
 * and 7 logs and asks for logout confirmation in a dialog. Other positions are ignored. The
 * fragment's backPressed flag gates the logout dialog, and both of the dialog's button listeners
 * receive this listener.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dortefen.lego.clientlog.LegoClientLog;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.views.base.LoginDialog;

class PersonalItemClickListener implements AdapterView.OnItemClickListener {

    final BindStateFragment bindStateFragment;

    PersonalItemClickListener(BindStateFragment bindStateFragment) {
        this.bindStateFragment = bindStateFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 调用自定义图库
        if (position == 0) {
            LegoClientLog.writeClientLog(bindStateFragment.getActivity(), "loginpersonal", "photo", LoginConfig.clientName);
            bindStateFragment.showPicDialog();
            // 修改昵称
        } else if (position == 1) {
            LegoClientLog.writeClientLog(bindStateFragment.getActivity(), "loginpersonal", "nickname", LoginConfig.clientName);
            Intent intent = new Intent(bindStateFragment.getActivity(), ResetNickNameActivity.class);
            // Started through the fragment, so the result arrives in the fragment's
            // onActivityResult with request code 73.
            bindStateFragment.startActivityForResult(intent, 73);
            // 点击退出登录按钮
        } else if (position == 7) {
            // backPressed is cleared once the dialog opens, so repeated taps cannot stack
            // dialogs until it is re-enabled.
            if (!bindStateFragment.backPressed) {
                return;
            }

            LegoClientLog.writeClientLog(bindStateFragment.getActivity(),
                    "loginpersonal", "logout", LoginConfig.clientName);
            LoginDialog.Builder builder = new LoginDialog.Builder(bindStateFragment.getActivity());
            // Both button listeners get this object, which gives them access to bindStateFragment.
            builder.setTitle("提示")
                    .setMessage(R.string.login_cancel_confirm)
                    .setPositiveButton(R.string.logout_ok, new LogoutConfirmListener(this))
                    .setNegativeButton(R.string.logout_cancel, new LogoutCancelListener(this));
            Dialog dialog = builder.create();
            // A touch outside the dialog does not dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            bindStateFragment.backPressed = false;
        }
    }
}
