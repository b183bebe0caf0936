/*
 * Stand-in for the auth request/response pair of the outside WX sign-in SDK, which this
 * repository does not hold. Req asks for a sign-in; Resp carries the one-time code the passport
 * service trades for the account.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /**
         * No state field, unlike the WX SDK's Resp, which echoes the request's state.
         */
        public String code;
    }
}
