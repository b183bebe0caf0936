/*
 * Stand-in for the app registration of the outside WB sign-in SDK, which this repository does not
 * hold: the app key, redirect URL and scope an auth request is made with.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    /**
     * Arguments are dropped here; the WB SDK's AuthInfo keeps them for the request.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
