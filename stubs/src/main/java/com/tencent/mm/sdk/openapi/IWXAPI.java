/*
 * Stand-in for the API interface of the outside WX sign-in SDK, which this repository does not
 * hold. WXAPIFactory makes the instance.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The WX SDK's IWXAPI declares more methods, such as isWXAppInstalled.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean sendReq(BaseReq req);
}
