/*
 * Stand-in for the entry class of the outside QQ sign-in SDK, which this repository does not
 * hold. It plays the QQ app: login() is answered on the main thread, as after the user's consent,
 * with {openid, access_token, expires_in}. The openid stays the same for the run (one QQ user on
 * this device); each login gets a fresh random token. The passport stand-in accepts both.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class Tencent {

    public static final int ANSWER_COMPLETE = 0;
    public static final int ANSWER_CANCEL = 1;
    public static final int ANSWER_ERROR = 2;
    /**
     * How the next logins end. Tests set ANSWER_CANCEL or ANSWER_ERROR to play a user who declines
     * or a failed sign-in, and set ANSWER_COMPLETE back afterwards.
     */
    public static int answer = ANSWER_COMPLETE;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String OPEN_ID = randomHex(16);
    private static final long EXPIRES_IN = 90L * 24 * 3600;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        if (activity == null || listener == null) {
            return -1;
        }
        final int outcome = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (outcome == ANSWER_CANCEL) {
                    listener.onCancel();
                } else if (outcome == ANSWER_ERROR) {
                    listener.onError(new UiError(-1, "auth failed", null));
                } else {
                    JSONObject value = new JSONObject();
                    try {
                        value.put("openid", OPEN_ID);
                        value.put("access_token", randomHex(16));
                        value.put("expires_in", EXPIRES_IN);
                    } catch (JSONException e) {
                        listener.onError(new UiError(-1, "auth failed", e.getMessage()));
                        return;
                    }
                    listener.onComplete(value);
                }
            }
        });
        return 0;
    }

    /**
     * Does nothing here; the QQ SDK's logout clears the saved token and openid.
     */
    public void logout(Context context) {
    }

    /**
     * login() answers without starting an activity, so no activity result is the stand-in's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }
}
