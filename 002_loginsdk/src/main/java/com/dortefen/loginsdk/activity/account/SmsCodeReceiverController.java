/*
 * Listens for incoming SMS broadcasts and pulls verification codes out of them with a
 * caller-supplied regular expression. register and unregister are guarded by a flag, so repeated
 * calls do nothing and an unregister before any register is skipped. On each broadcast the
 * receiver joins the message parts. Only if the text contains a fixed marker phrase does it report
 * every regex match to the SmsCodeListener.
 */
package com.dortefen.loginsdk.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.dortefen.loginsdk.log.LogFacade;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信并按正则提取验证码
 */
public class SmsCodeReceiverController {

    private Context context;
    private SmsReceiver receiver;
    /**
     * The regex source is kept as a string and compiled for each matching message, so an invalid
     * pattern throws PatternSyntaxException at receive time, not here.
     */
    private String pattern;
    private SmsCodeListener listener;
    private boolean registered;

    public SmsCodeReceiverController(Context context, SmsCodeListener listener, String pattern) {
        this.context = context;
        this.pattern = pattern;
        this.listener = listener;
    }

    public void register() {
        if (!registered) {
            receiver = new SmsReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            filter.addAction("DATA_SMS_RECEIVED_ACTION");
            // The highest value in the allowed range places this receiver early among receivers of
            // the same ordered broadcast.
            filter.setPriority(1000);
            context.registerReceiver(receiver, filter);
            registered = true;
        }

    }

    public void unregister() {
        if (registered) {
            // Uses the same context the receiver was registered with.
            context.unregisterReceiver(receiver);
            registered = false;
        }

    }

    public class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean found = false;// 验证码是否找到
            // A broadcast without a "pdus" extra is ignored before any parsing.
            Bundle bundle = intent.getExtras();
            // 取出短信内容
            if (null == bundle.get("pdus"))
                return;
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] smsMsg = new SmsMessage[pdus.length];
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < pdus.length; i++) {
                // Each PDU is parsed on its own and its body appended, so a message split across
                // several PDUs is matched as a whole after the last part.
                smsMsg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                if (!TextUtils.isEmpty(smsMsg[i].getMessageBody())) {
                    body.append(smsMsg[i].getMessageBody());
                }
                // Matching runs only at the last part, and only if some body text was collected;
                // an all-empty message skips it and ends with the not-found log.
                if (i < pdus.length - 1 || body.length() == 0) {
                    continue;
                }
                // A message without the fixed marker phrase is ignored even if it contains a
                // match.
                if (!body.toString().contains("示例城")) {
                    continue;
                }
                Pattern pattern_obj = Pattern.compile(pattern);
                Matcher matcher_obj = pattern_obj.matcher(body.toString());
                // Every match is reported, so a body holding two codes calls onCodeFound twice;
                // e.g. pattern \d{6} on "code 123456" reports "123456".
                while (matcher_obj.find()) {
                    found = true;
                    // With no listener, a match still counts as found, so the not-found line is
                    // not logged.
                    if (listener != null) {
                        listener.onCodeFound(matcher_obj.group());
                    }
                }
                // Scanning ends once the joined message has been searched, whether or not it
                // matched.
                break;
            }
            if (!found) {
                LogFacade.logInfo("dxb", "SmsBroadcastReceiver 正则" + pattern + "没有识别出验证码");
            }
        }

    }


    public interface SmsCodeListener {
        public void onCodeFound(String code);
    }
}
