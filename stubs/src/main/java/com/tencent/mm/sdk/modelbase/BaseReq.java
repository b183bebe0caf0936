/*
 * Stand-in for the request base type of the outside WX sign-in SDK, which this repository does
 * not hold. Only a marker for the requests IWXAPI.sendReq takes.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Lacks the transaction field and getType() of the WX SDK's BaseReq.
 */
public abstract class BaseReq {
}
