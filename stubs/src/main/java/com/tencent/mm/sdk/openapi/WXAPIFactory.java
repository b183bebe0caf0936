/*
 * Stand-in for the API factory of the outside WX sign-in SDK, which this repository does not
 * hold. The API it makes plays the WX app: an auth request is answered the way the real app
 * switch answers it, by starting the host's <package>.wxapi.WXEntryActivity with an intent that
 * carries the response; handleIntent there turns that intent into onResp. A granted sign-in
 * carries a fresh random code, which the passport stand-in accepts.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.security.SecureRandom;

public class WXAPIFactory {

    /**
     * How the next auth requests end. Tests set ERR_USER_CANCEL or another error code to play a
     * user who declines, and set ERR_OK back afterwards.
     */
    public static int answerErrCode = BaseResp.ErrCode.ERR_OK;

    private static final String EXTRA_APP_ID = "wx_standin_app_id";
    private static final String EXTRA_ERR_CODE = "wx_standin_err_code";
    private static final String EXTRA_CODE = "wx_standin_auth_code";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context, appId);
    }

    private static String randomCode() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static class WXApi implements IWXAPI {
        private final Context context;
        private final String appId;
        private boolean registered;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            // Registering binds this API to the app id it was made with.
            registered = TextUtils.equals(id, appId);
            return registered;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            // Only answers meant for this app id are taken.
            if (!TextUtils.equals(appId, intent.getStringExtra(EXTRA_APP_ID))) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || !(req instanceof SendAuth.Req)) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.putExtra(EXTRA_APP_ID, appId);
            intent.putExtra(EXTRA_ERR_CODE, answerErrCode);
            if (answerErrCode == BaseResp.ErrCode.ERR_OK) {
                intent.putExtra(EXTRA_CODE, randomCode());
            }
            if (context instanceof Activity) {
                // The entry activity that sends the request finishes right after; its caller
                // then gets the result of the entry activity that takes the answer.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }
    }
}
