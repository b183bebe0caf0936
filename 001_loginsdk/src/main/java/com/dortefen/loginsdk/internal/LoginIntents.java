/*
 * Builds the explicit Intent for each internal account screen. Each Intent it returns carries the
 * originating Request under the "request" extra, which LoginDispatcher.getRequest reads back. Some
 * factories choose extras from the operate code. The WeChat and bind-state factories pick the
 * target screen from the current login state, and wechatLoginIntent can return null.
 */
package com.dortefen.loginsdk.internal;

import android.content.Context;
import android.content.Intent;

import com.dortefen.loginsdk.activity.account.AuthLoginActivity;
import com.dortefen.loginsdk.activity.account.BindStateActivity;
import com.dortefen.loginsdk.activity.account.BindWXActivity;
import com.dortefen.loginsdk.activity.account.PhoneBindOrUnbindActivity;
import com.dortefen.loginsdk.activity.account.ThirdLoginActivity;
import com.dortefen.loginsdk.activity.account.UserAccountFragmentActivity;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;

public class LoginIntents {

    public static Intent userAccountIntent(Context context, Request request) {
        Intent intent = new Intent(context, UserAccountFragmentActivity.class);
        intent.putExtra("request", request);
        // Operate 2 opens the same account screen, tagged "register".
        if (request.getOperate() == 2) {
            intent.putExtra("tag", "register");
        }
        return intent;
    }

    public static Intent phoneBindIntent(Context context, Request request) {
        Intent intent = new Intent(context, PhoneBindOrUnbindActivity.class);
        // Only operate 3 means bind. Code 5, the other code routed here, falls through to
        // "unbind".
        if (3 == request.getOperate()) {
            intent.putExtra("BIND", "bind");
        } else {
            intent.putExtra("BIND", "unbind");
        }
        intent.putExtra("request", request);
        return intent;
    }

    public static Intent bindWxIntent(Context context, Request request) {
        Intent intent = new Intent(context, BindWXActivity.class);
        intent.putExtra("request", request);
        return intent;
    }

    public static Intent authLoginIntent(Context context, Request request) {
        Intent intent = new Intent(context, AuthLoginActivity.class);
        // 授权登录统一使用请求进行跳转
        intent.putExtra("request", request);
        return intent;
    }

    public static Intent wechatLoginIntent(Context context, Request request) {
        Intent intent = null;
        // Three outcomes. Logged in with WeChat already bound shows a toast and returns null, so
        // launch returns false. Logged in but not bound opens BindWXActivity, marked as coming
        // from login. Not logged in opens third-party login with login_type "wechat".
        boolean bindStateWX = LoginPrivatePreferencesUtils.getWxBindState();
        boolean isHasPpu = LoginNavigator.hasPpu(context);
        if (isHasPpu) {  //有PPU登录的情况下
            if (bindStateWX) {  //有PPU并且微信已经绑定过帐户
                ToastUtils.showToast(context, "该用户已经绑定过微信");
            } else {    //微信没有绑定过直接跳转微信绑定帐户界面
                intent = new Intent(context, BindWXActivity.class);
                intent.putExtra("from_login", "BindWXActivity");
                intent.putExtra("request", request);
            }
        } else {    //没有PPU的情况
            intent = new Intent(context, ThirdLoginActivity.class);
            intent.putExtra("login_type", "wechat");
            intent.putExtra("request", request);
        }
        return intent;
    }

    public static Intent bindStateIntent(Context context, Request request) {
        Intent intent;
        // Login state here comes from UserLoginModel.isLoggedIn, while wechatLoginIntent uses
        // LoginNavigator.hasPpu.
        boolean isHasPpu = UserLoginModel.getInstance(context).isLoggedIn();
        if (!isHasPpu) {
            intent = new Intent(context, UserAccountFragmentActivity.class);
            // When not logged in, the caller's request is replaced by a new operate-1 Request. The
            // account screen therefore gets none of the original request's parameters.
            intent.putExtra("request", new Request.Builder().setOperate(1).create());
        } else {
            intent = new Intent(context, BindStateActivity.class);
            intent.putExtra("request", request);
        }
        return intent;
    }

}
