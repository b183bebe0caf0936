/*
 * Watches incoming SMS broadcasts for a verification code and hands it to a callback.
 * startListening registers a receiver on the given context and stopListening unregisters it. The
 * registered flag makes repeated calls of either one harmless. For each broadcast the receiver
 * decodes the PDUs and looks for the first message whose body contains a fixed marker string. It
 * runs the caller's regular expression over that message and reports every match. The receiver
 * stays registered until stopListening is called on the same instance.
 */
package com.dortefen.loginsdk.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.dortefen.loginsdk.log.LoginLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeMonitor {
    private Context context;
    private String smsPattern;
    private SmsCodeCallback listener;
    private SmsBroadcastReceiver receiver;
    /**
     * True only between startListening and stopListening; unregistering a receiver that isn't
     * registered would throw.
     */
    private boolean registered;

    public SmsCodeMonitor(Context context, SmsCodeCallback listener, String smsPattern){
        this.context = context;
        this.smsPattern = smsPattern;
        this.listener = listener;

    }

    public void startListening(){
        if(!registered) {
            receiver = new SmsBroadcastReceiver();
            IntentFilter smsFilter = new IntentFilter();
            smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");    // 接收短信广播
            smsFilter.addAction("DATA_SMS_RECEIVED_ACTION");
            // High priority so this receiver is offered ordered SMS broadcasts early.
            smsFilter.setPriority(1000);
            context.registerReceiver(receiver, smsFilter);
            registered = true;
        }
    }
    public void stopListening(){
        if(registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }

    }
    public class SmsBroadcastReceiver extends BroadcastReceiver {
        public SmsBroadcastReceiver(){

        }
        public void onReceive(Context context, Intent intent) {
            boolean done = false;
            Bundle bundle = intent.getExtras();


            // A broadcast without a pdus extra carries no message to parse, so it is ignored.
            if(bundle.get("pdus") == null) {
                return ;
            }
            Object messages[] = (Object[]) bundle.get("pdus");
            SmsMessage smsMessage[] = new SmsMessage[messages.length];
            for (int n = 0; n < messages.length; n++) {
                smsMessage[n] = SmsMessage.createFromPdu((byte[])messages[n]);
                // Messages with an empty body or without the marker are skipped and the loop tries
                // the next PDU.
                if(TextUtils.isEmpty(smsMessage[n].getMessageBody()) || !smsMessage[n].getMessageBody().contains("58同城")) {
                    continue;
                }
                Pattern continuousNumberPattern = Pattern.compile(smsPattern);
                Matcher m = continuousNumberPattern.matcher(smsMessage[n].getMessageBody());

                // Every non-overlapping match is reported, so a pattern like \d{6} on a body with
                // two six-digit runs calls onCodeFound twice.
                while (m.find()) {
                    done = true;
                    if(listener != null) {
                        listener.onCodeFound(m.group());
                    }
                }
                // Stops after the first marker message even if the pattern found nothing, so later
                // PDUs in the same broadcast are not searched.
                break;
            }
            // Also logged when no message in the broadcast had the marker.
            if(done == false) {
                LoginLogger.log("dxb", "SmsBroadcastReceiver 正则" + smsPattern + "没有识别出验证码");
            }
        }
    }

    public interface SmsCodeCallback {
        public void onCodeFound(String smsCode);
    }
}
