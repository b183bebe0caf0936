/*
 * Sends a WeChat authorization request and receives WeChat's callbacks through the IWXAPI event
 * handler. launch() starts the activity named packageName + ".wxapi.WXEntryActivity" with a
 * from_login extra. onCreate registers the app id from LoginConfig and passes the intent to the
 * SDK; when the extra is set, it then sends the auth request and finishes. Responses that arrive
 * through onCreate or onNewIntent reach onResp. onResp stores the outcome and the authorization
 * code with LoginPrivatePreferencesUtils and finishes with a result code.
 */
package com.dortefen.loginsdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CheckResult;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dortefen.loginsdk.activity.WrappedActivity;
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;

public class WXCallbackEntryActivity extends WrappedActivity implements IWXAPIEventHandler {
    protected IWXAPI api;
    @CheckResult
    public static boolean launch(final Activity activity, final int requestCode) {
        // Returns false only when starting the activity throws, for example when no activity with
        // that class name is declared. The caller then receives requestCode in onActivityResult.
        try {
            Intent intent = new Intent();
            String className = activity.getPackageName() + ".wxapi.WXEntryActivity";
            LoginLogger.log(className);
            intent.setClassName(activity.getPackageName(), className);
            intent.putExtra("from_login", true);
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch(Exception ex) {
            LoginLogger.log(".wxapi.WXEntryActivity is missing, please add into the AndroidManifest.xml");
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginLogger.log("WXCallbackEntryActivity onCreate " + this.toString());
        api = WXAPIFactory.createWXAPI(this, LoginConfig.wxAppId);
        api.registerApp(LoginConfig.wxAppId);
        api.handleIntent(getIntent(), this);
        // The auth request is sent only for launches that carry from_login. The activity then
        // finishes at once without setting a result.
        if(getIntent().getBooleanExtra("from_login", false)) {
            sendWxLogin();
            finish();
        }
    }

    public IWXAPI obtainWXAPI() {
        return api;
    }


    private void sendWxLogin() {
        LoginLogger.log("WXCallbackEntryActivity wxLogin");
        /**
         * 构造SendAuth.Req消息体
         * 调用api接口，发送数据到微信
         */
        SendAuth.Req req = new SendAuth.Req();
        // Both scopes are requested in one comma-separated string, and the state is a fixed value.
        req.scope = "snsapi_userinfo,snsapi_friend";
        req.state = "loginsdk";
        api.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LoginLogger.log("WXCallbackEntryActivity onNewIntent");
        // setIntent runs first, so later getIntent() calls see the new intent rather than the one
        // that created the activity.
        setIntent(intent);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq arg0) {
        LoginLogger.log("WXCallbackEntryActivity onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        LoginLogger.log("WXCallbackEntryActivity onResp:" + resp.errCode);
        // In every branch, a response that is not a SendAuth.Resp is only logged.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //发送取消
                if(resp instanceof SendAuth.Resp){
                    // On cancel the stored flag is cleared and no code is written.
                    LoginPrivatePreferencesUtils.saveIsRevWeixin(false);
                    setResult(RESULT_CANCELED);
                    LoginLogger.log("WXCallbackEntryActivity onResp: setResult_cancel");
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                //发送成功
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    // A null code still yields RESULT_OK, but leaves the stored flag and code from
                    // earlier runs unchanged.
                    if (authResp.code != null) {
                        LoginPrivatePreferencesUtils.saveIsRevWeixin(true);
                        LoginPrivatePreferencesUtils.saveWeixinCode(authResp.code);
                    }
                    setResult(RESULT_OK);
                    LoginLogger.log("WXCallbackEntryActivity onResp: setResult");
                    finish();
                }
                break;
            default:
                // Other error codes finish without calling setResult, so the caller sees the
                // Activity default RESULT_CANCELED and the stored values stay as they were.
                if (resp instanceof SendAuth.Resp) {
                    LoginLogger.log("WXCallbackEntryActivity onResp: finish()");
                    finish();
                }
                break;
        }
    }
}
