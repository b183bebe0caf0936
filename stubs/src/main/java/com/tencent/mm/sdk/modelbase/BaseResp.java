/*
 * Stand-in for the response base type of the outside WX sign-in SDK, which this repository does
 * not hold. errCode tells how the request ended; the codes are compile-time constants because the
 * SDK switches on them.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /**
     * The WX SDK defines more codes, such as ERR_COMM and ERR_SENT_FAILED.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
