/*
 * Builds on the account-login page of the parent class, then reads its arguments Bundle to set the
 * logo, hide optional entries, wire the social buttons and show the protocol link. Social taps are
 * handed to the hosting UserAccountFragmentActivity, and the close button also reports a cancelled
 * login through LoginFlow.
 */
package com.dortefen.loginsdk.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.internal.LoginExtraKeys;
import com.dortefen.loginsdk.internal.LoginFlow;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.wxapi.WXCallbackEntryActivity;

/**
 * 默认登录页：帐号密码登录（同 AccountLoginFragment），并按 Request 参数定制 logo、关闭/注册/
 * 手机登录/忘记密码入口、第三方登录入口和登录协议。参数为 UserAccountFragmentActivity 传入的
 * request params。
 */
public class AccountLoginFragment2 extends AccountLoginFragment {

    /**
     * 微信授权返回的请求码，UserAccountFragmentActivity.onActivityResult 读取保存的 code 后登录
     */
    private static final int REQUEST_WEIXIN_LOGIN = 258;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout first, so every findViewById below runs on its view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle params = getArguments();
        if (params == null) {
            // Missing arguments act as an empty Bundle, so every getBoolean falls to its default
            // of true and all entries stay visible, and the logo falls back to the default
            // drawable.
            params = new Bundle();
        }

        ImageView logoView = (ImageView) view.findViewById(R.id.login_logo);
        logoView.setImageResource(params.getInt(LoginExtraKeys.LOGO_RES_KEY, R.drawable.loginsdk_account_newlogin_logo));

        if (!params.getBoolean(LoginExtraKeys.CLOSE_ENABLE_KEY, true)) {
            // INVISIBLE rather than GONE keeps the button's space in the title bar.
            view.findViewById(R.id.title_left_txt_btn).setVisibility(View.INVISIBLE);
        }
        if (!params.getBoolean(LoginExtraKeys.LOGIN_REGISTER_ENABLE_KEY, true)) {
            view.findViewById(R.id.title_right_btn).setVisibility(View.INVISIBLE);
        }
        if (!params.getBoolean(LoginExtraKeys.LOGIN_LOGIN_ENABLE_KEY, true)) {
            // GONE here removes the entry and its space.
            view.findViewById(R.id.dynamic_login).setVisibility(View.GONE);
        }
        if (!params.getBoolean(LoginExtraKeys.FORGET_PWD_ENABLE_KEY, true)) {
            view.findViewById(R.id.forget_password).setVisibility(View.GONE);
        }

        // 第三方登录入口：QQ、微博、微信
        View socialLayout = view.findViewById(R.id.login_social_layout);
        // Listeners are attached only when the layout is shown, so hidden buttons never get them.
        if (params.getBoolean(LoginExtraKeys.SOCIAL_ENTRANCE_ENABLE_KEY, true)) {
            socialLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.login_qq_btn).setOnClickListener(socialClickListener);
            view.findViewById(R.id.login_weibo_btn).setOnClickListener(socialClickListener);
            view.findViewById(R.id.login_wx_btn).setOnClickListener(socialClickListener);
        } else {
            socialLayout.setVisibility(View.GONE);
        }

        // 登录协议：只有设置了协议页才显示
        final String protocolActivity = params.getString(LoginExtraKeys.LOGIN_PROTOCOL_KEY);
        View protocolView = view.findViewById(R.id.login_protocol);
        if (TextUtils.isEmpty(protocolActivity)) {
            protocolView.setVisibility(View.GONE);
        } else {
            protocolView.setVisibility(View.VISIBLE);
            protocolView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClassName(getActivity(), protocolActivity);
                    // An unresolvable class throws when started; the error is logged and the tap
                    // does nothing more.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        LogFacade.logError("AccountLoginFragment2", "open protocol " + protocolActivity, e);
                    }
                }
            });
        }
        return view;
    }

    /**
     * 关闭默认登录页即取消登录：父类关闭页面后，与返回键一样通知宿主“登录取消”
     */
    @Override
    public void onClick(View view) {
        // The parent's handling runs first; only for the close button is the cancel notice then
        // sent, with the Request rebuilt from the Activity's Intent.
        super.onClick(view);
        if (view.getId() == R.id.title_left_txt_btn) {
            LoginFlow.notifyLoginCancelled("登录取消", LoginFlow.getRequestFromIntent(getActivity().getIntent()));
        }
    }

    private final View.OnClickListener socialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored under any other Activity, since the calls below need this host
            // type.
            if (!(getActivity() instanceof UserAccountFragmentActivity)) {
                return;
            }
            UserAccountFragmentActivity host = (UserAccountFragmentActivity) getActivity();
            if (v.getId() == R.id.login_qq_btn) {
                host.loadSourcePage();
            } else if (v.getId() == R.id.login_weibo_btn) {
                host.showSourcePage();
            } else if (v.getId() == R.id.login_wx_btn) {
                // 由宿主 Activity 发起，结果回到 UserAccountFragmentActivity.onActivityResult(258)
                if (!WXCallbackEntryActivity.launch(host, REQUEST_WEIXIN_LOGIN)) {
                    ToastUtils.showToast(host, "缺少.wxapi.WXEntryActivity");
                }
            }
        }
    };
}
