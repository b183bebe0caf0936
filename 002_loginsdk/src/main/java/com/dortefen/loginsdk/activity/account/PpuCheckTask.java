/*
 * Checks a stored PPU in the background and, when it is valid, refreshes the login state and
 * fetches the user profile before reporting the outcome. doInBackground calls
 * PassportApi.validatePpu. On code 0 it stores the returned PPU, syncs the uid and PPU cookies,
 * stamps the login time and requests user info. Both responses come back as a Pair whose members
 * stay null when a step is skipped or throws. onPostExecute acts on each non-null member and then
 * notifies LoginFlow with TYPE_CHECK_PPU.
 */
package com.dortefen.loginsdk.activity.account;

import android.content.Context;
import android.util.Pair;

import com.dortefen.loginsdk.internal.LoginFlow;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.model.UserInfoConverter;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UserInfoBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.utils.CookieUtils;
import com.dortefen.loginsdk.utils.OfflineAlertUtils;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class PpuCheckTask extends ConcurrentAsyncTask<String, Void, Pair<PassportCommonBean, UserInfoBean>> {
	
	private Context appContext;
	
	public PpuCheckTask(Context appContext)
	{
		this.appContext = appContext;
	}

	@Override
	protected void onPreExecute() {
		// nothing to do
	}
	
	@Override
	protected Pair<PassportCommonBean, UserInfoBean> doInBackground(String... params) {
		// The caller must pass the PPU as the first argument; it is read before the try block.
		String ppu = params[0];
		PassportCommonBean resp = null;
		UserInfoBean userResp = null;
		try {
			//check ppu validation
			resp = PassportApi.validatePpu(ppu);
			LogFacade.logMessage("ppu check response returned");
			if (0 == resp.getCode()) {
				LogFacade.logMessage("save ppu information");
				String userId = resp.getUserId();
				UserLoginModel.getInstance(appContext).setPpu(resp.getPpu());
				Map<String, String> cookiesMap = new HashMap<String, String>();
				cookiesMap.put("uid", userId);
				// The cookie holds the new PPU too: writing the cookie also stores its PPU.
				cookiesMap.put("PPU", resp.getPpu());
				CookieUtils.syncCookiesMap(appContext, cookiesMap);
				CookieUtils.writeDomainCookies(appContext);
				CookieUtils.setLastLoginTime(System.currentTimeMillis());
				//save user informaton begin
				userResp = PassportApi.getUserInfo(LoginNavigator.getDeviceId(appContext), LoginPrivatePreferencesUtils.getPPU());
				LogFacade.logMessage("user info response returned");
			}
		} catch (Exception e) {
			// Any exception from either request or the cookie writes is only logged, and the Pair
			// keeps whatever was set before the failure, e.g. a validation response with a null
			// user info.
			LogFacade.logError("check ppu failed",e);
		}
		return new Pair<PassportCommonBean, UserInfoBean>(resp, userResp);
	}
	
	@Override
	protected void onPostExecute(Pair<PassportCommonBean, UserInfoBean> response) {
		if(response.first !=null)
		{
			LogFacade.logMessage("check ppu code");
			OfflineAlertUtils.logoutIfInvalid(appContext,
					response.first.getCode(), response.first.getMsg());
		}
		if (response.second != null) {
			// Code 0 saves the binding flags and profile, stamps the login time again and starts
			// push; code 999 shows the server message as a toast; other codes are ignored.
			switch (response.second.getCode()) {
			case 0:
				LoginNavigator.saveBindState(appContext, response.second.isVerifiedmobile(),
						response.second.getMobile(), response.second.isWeixinverified(), response.second.isQqverified(), response.second.getFace(), response.second.getNickname());
				CookieUtils.setLastLoginTime(System.currentTimeMillis());
				UserLoginModel.getInstance(appContext).startPushService();
				break;
			case 999:
				String msg = response.second.getMsg();
				ToastUtils.showToast(appContext.getApplicationContext(), msg);
				break;
			}
		}

		// Success depends only on the validation code, not on the user-info result; a null
		// validation response counts as failure and sends the default failure text instead of a
		// server message.
		boolean isSuccess =  response.first == null?false:response.first.getCode() == 0;
		String defaultMessage = isSuccess? "自动登录成功" : "自动登录失败";
		LoginFlow.notifyCallback(LoginFlow.TYPE_CHECK_PPU, isSuccess,
				response.first == null?defaultMessage:response.first.getMsg(),
				UserInfoConverter.toLoginSDKBeanFromCommon(response.first, null));
	}
}
