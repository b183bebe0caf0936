/*
 * Handles a tap on the nickname save button. It logs the click, trims the text and validates it
 * through the fragment. A valid name starts a ProfileUpdater whose outcome sets the activity
 * result and closes it; an invalid name shows a dialog with the matching error message.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dortefen.lego.clientlog.LegoClientLog;
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.views.base.LoginDialog;

/**
 * 保存昵称监听器
 */
class NicknameSaveListener implements View.OnClickListener {

    private final NicknameFragment fragment;

    NicknameSaveListener(NicknameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        LegoClientLog.writeClientLog(fragment.getActivity(), "loginnickname",
                "save", LoginConfig.clientName);
        // Trimming means only inner spaces reach the space check; leading or trailing spaces are
        // dropped silently.
        String nickname = fragment.nicknameEdit.getText().toString().trim();
        int validateResult = fragment.validateNickname(nickname);
        // -1 is the fragment's RESULT_VALID code.
        if (validateResult == -1) {
            // Stored on the fragment so its onDestroy can cancel it; another valid tap replaces
            // the reference with a new task.
            fragment.saveTask = new ProfileUpdater(fragment.getActivity()); // 创建新任务
            fragment.saveTask.setCallback(new ProfileUpdater.UpdateCallback() {

                @Override
                public void onSuccess() {
                    // Both outcomes close the screen; the result code tells the caller whether the
                    // update succeeded.
                    fragment.getActivity().setResult(Activity.RESULT_OK); // 返回信息
                    fragment.getActivity().finish();
                }

                @Override
                public void onFailure() {
                    fragment.getActivity().setResult(Activity.RESULT_CANCELED); // 返回信息
                    fragment.getActivity().finish();
                }
            });
            // The new name is passed to the updater together with the client name and a true flag.
            fragment.saveTask.updateNickname(nickname, LoginConfig.clientName, true);
        } else {
            // 弹出提示框
            LoginDialog.Builder builder = new LoginDialog.Builder(fragment.getActivity());
            builder.setTitle("提示")
                    .setMessage(fragment.getErrorMessage(validateResult))
                    .setPositiveButton("确定", new ConfirmDialogListener(this));
            Dialog dialog = builder.create();
            // The dialog does not close on a tap outside it, so the OK button handled by
            // ConfirmDialogListener is the intended way to close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
