/*
 * Stand-in for the auth listener of the outside WB sign-in SDK, which this repository does not
 * hold. SsoHandler.authorize answers through it.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
