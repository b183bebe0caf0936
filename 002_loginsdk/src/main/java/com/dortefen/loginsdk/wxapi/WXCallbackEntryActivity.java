/*
 * Runs the login hand-off to the WeChat SDK as an Activity. launch starts the host app's
 * wxapi.WXEntryActivity with a from_login flag and reports whether it could be started. In
 * onCreate, the activity registers the API, passes its intent to the SDK, and when the flag is set
 * sends an authorization request and finishes. Responses that reach onResp, through handleIntent
 * in onCreate or onNewIntent, store the returned code in private preferences and set the activity
 * result for the caller.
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
import com.dortefen.loginsdk.activity.LoginBaseActivity;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;

public class WXCallbackEntryActivity extends LoginBaseActivity implements IWXAPIEventHandler {

    /**
     * 微信登录
     */
    @CheckResult
    public static boolean launch(Activity activity, int reqcode){
        try{
            Intent intent = new Intent();
            // The target class is built from the host package; for example, package
            // com.example.app gives com.example.app.wxapi.WXEntryActivity.
            String className = activity.getPackageName() + ".wxapi.WXEntryActivity";
            LogFacade.logMessage(className);
            intent.setClassName(activity.getPackageName(), className);
            intent.putExtra("from_login", true);
            activity.startActivityForResult(intent, reqcode);
            return true;
        }catch (Exception e){
            LogFacade.logMessage(".wxapi.WXEntryActivity is missing, please add into the AndroidManifest.xml");
        }
        return false;
    }

    protected IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogFacade.logMessage("WXCallbackEntryActivity onCreate " + this.toString());
        
        api = WXAPIFactory.createWXAPI(this, LoginConstants.WX_APP_ID_PAY);
        api.registerApp(LoginConstants.WX_APP_ID_PAY);
    	// The intent is given to the SDK before the from_login check, so a callback intent that
    	// arrives in onCreate still reaches onResp.
    	api.handleIntent(getIntent(), this);
    	// Intents without the flag default to false and are only handled; they do not start a new
    	// login.
    	if(getIntent().getBooleanExtra("from_login", false))
    	{
    		// The request is sent and this instance finishes at once; the response reaches onResp
    		// only through a later intent passed to handleIntent.
    		startWxLogin();
    		finish();
    	}
	}
	
	public IWXAPI obtainWXAPI(){
		return api;
	}
	
	private void startWxLogin() {
		LogFacade.logMessage("WXCallbackEntryActivity wxLogin");
		
		SendAuth.Req req = new SendAuth.Req();
		
		req.scope = "snsapi_userinfo,snsapi_friend";
	
		req.state = "wxlogin";
		api.sendReq(req);
		
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogFacade.logMessage("WXCallbackEntryActivity onNewIntent");
		// setIntent makes getIntent return the new intent, which the SDK then handles.
		setIntent(intent);
        api.handleIntent(getIntent(), this);
	}
	
	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		LogFacade.logMessage("WXCallbackEntryActivity onReq");
	}
	
	@Override
	public void onResp(BaseResp baseResp) {
		LogFacade.logMessage("WXCallbackEntryActivity onResp:" + baseResp.errCode);
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Only SendAuth responses finish here; any other response type leaves the activity
			// open in all three cases.
			if(baseResp instanceof SendAuth.Resp)
        	{
        		if(((SendAuth.Resp) baseResp).code != null )
        		{
        			// A success with a null code still returns RESULT_OK, but stores neither the
        			// flag nor a code.
        			LoginPrivatePreferencesUtils.saveIsRevWeixin(true);
        			LoginPrivatePreferencesUtils.saveWeixinCode(((SendAuth.Resp) baseResp).code);
        		}
    			setResult(Activity.RESULT_OK);
    			LogFacade.logMessage("WXCallbackEntryActivity onResp: setResult");
        		finish();
        	}
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
        	if(baseResp instanceof SendAuth.Resp)
        	{
        		// On cancel the flag is still saved as true, but no code is stored, and the caller
        		// gets RESULT_CANCELED.
        		LoginPrivatePreferencesUtils.saveIsRevWeixin(true);
        		setResult(Activity.RESULT_CANCELED);
        		LogFacade.logMessage("WXCallbackEntryActivity onResp: setResult_cancel");
        		finish();
        	}
			break;

		default:
        	if(baseResp instanceof SendAuth.Resp)
        	{
        		LogFacade.logMessage("WXCallbackEntryActivity onResp: finish()");
        		// No result is set here, so the caller receives the Activity default,
        		// RESULT_CANCELED.
        		finish();
        	}
			break;
		}
	}
}
