/*
 * Stand-in for the access token of the outside WB sign-in SDK, which this repository does not
 * hold. It reads the token and its lifetime (expires_in, in seconds) from an auth answer.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String token;
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (values == null) {
            return accessToken;
        }
        // The WB SDK also keeps uid and refresh_token; this drops them.
        accessToken.token = values.getString("access_token");
        String expiresIn = values.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                long seconds = Long.parseLong(expiresIn);
                if (seconds > 0) {
                    accessToken.expiresTime = System.currentTimeMillis() + seconds * 1000;
                }
            } catch (NumberFormatException e) {
                accessToken.expiresTime = 0;
            }
        }
        return accessToken;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }
}
