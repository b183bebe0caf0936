/*
 * Forwards the received broadcast's extras to OfflineAlertActivity. It sets FLAG_ACTIVITY_NEW_TASK
 * because a receiver's context is not an Activity.
 */
package com.dortefen.loginsdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dortefen.loginsdk.activity.OfflineAlertActivity;

public class OfflineAlertReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        Intent offlineAlertIntent = new Intent(context, OfflineAlertActivity.class);
        offlineAlertIntent.putExtras(bundle);
        offlineAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(offlineAlertIntent);

    }
}
