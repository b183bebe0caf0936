/*
 * Stand-in for the SSO handler of the outside WB sign-in SDK, which this repository does not
 * hold. It plays the WB app: authorize() is answered on the main thread, as after the user's
 * consent, with access_token, expires_in, uid and refresh_token. The uid stays the same for the
 * run (one WB user on this device); each auth gets fresh random tokens. The passport stand-in
 * accepts them.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.security.SecureRandom;

public class SsoHandler {

    public static final int ANSWER_COMPLETE = 0;
    public static final int ANSWER_CANCEL = 1;
    public static final int ANSWER_ERROR = 2;
    /**
     * How the next auths end. Tests set ANSWER_CANCEL or ANSWER_ERROR to play a user who declines
     * or a failed sign-in, and set ANSWER_COMPLETE back afterwards.
     */
    public static int answer = ANSWER_COMPLETE;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String UID = String.valueOf(1000000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 9000000000L);
    private static final long EXPIRES_IN = 30L * 24 * 3600;

    /**
     * Arguments are ignored; the WB SDK's handler keeps them to start the auth.
     */
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        if (listener == null) {
            return;
        }
        final int outcome = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (outcome == ANSWER_CANCEL) {
                    listener.onCancel();
                } else if (outcome == ANSWER_ERROR) {
                    listener.onWeiboException(new WeiboException("auth failed"));
                } else {
                    Bundle values = new Bundle();
                    values.putString("access_token", randomHex(16));
                    values.putString("expires_in", String.valueOf(EXPIRES_IN));
                    values.putString("uid", UID);
                    values.putString("refresh_token", randomHex(16));
                    listener.onComplete(values);
                }
            }
        });
    }

    /**
     * authorize() answers without starting an activity, so no activity result is the stand-in's.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
