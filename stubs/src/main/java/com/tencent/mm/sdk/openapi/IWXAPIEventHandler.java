/*
 * Stand-in for the callback interface of the outside WX sign-in SDK, which this repository does
 * not hold. IWXAPI.handleIntent hands what an incoming intent carries to it.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
