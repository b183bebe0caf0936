/*
 * Shows a message dialog over an activity of its own and finishes the activity once the dialog
 * closes. The text comes from the "offline_msg" extra. If "confirm_to_login" is true, the positive
 * button opens the login client with request code 1. Otherwise the positive button and its divider
 * are hidden, leaving only the negative button. Every path that closes the dialog ends in
 * finish().
 */
package com.dortefen.loginsdk.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.external.LoginClient;

public class OfflineAlertActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String msg = getIntent().getStringExtra("offline_msg");
        // The extra defaults to false, so without it only the dismiss button shows.
        final boolean confirm = getIntent().getBooleanExtra("confirm_to_login", false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.loginsdk_request_dialog, null);
        final Dialog alertDialog = new Dialog(this, R.style.RequestDialog);
        alertDialog.addContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        alertDialog.setContentView(contentView);
        contentView.findViewById(R.id.title).setVisibility(View.GONE);
        ((TextView)contentView.findViewById(R.id.message)).setText(msg);
        if (confirm){
            contentView.findViewById(R.id.positiveButton)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The login screen is launched before this activity finishes, so it
                            // opens from this context.
                            LoginClient.launch(OfflineAlertActivity.this, 1);
                            // Dismissing also fires the dismiss listener below, which calls
                            // finish() as well.
                            alertDialog.dismiss();
                            finish();
                        }
                    });
        }else {
            contentView.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            contentView.findViewById(R.id.dialog_btn_divider).setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.negativeButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                });
        // The listener covers closings that don't go through a button, such as an outside tap, so
        // the activity never stays open without its dialog.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        // An outside tap cancels the dialog, which dismisses it and so reaches the listener that
        // finishes the activity.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

}
