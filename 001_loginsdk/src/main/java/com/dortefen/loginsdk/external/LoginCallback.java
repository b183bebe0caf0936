package com.dortefen.loginsdk.external;

import android.support.annotation.Nullable;

import com.dortefen.loginsdk.model.LoginSDKBean;

/**
 * Receives results of login SDK operations; register an implementation through
 * LoginClient.register, which holds it only weakly. The bean argument may be null, typically when
 * the operation failed, so check it before use.
 */
public interface LoginCallback {

    /**
     * 58登录返回数据
     *
     * @param success      登录结果
     * @param errorMessage 登录失败后的请求信息
     * @param bean         LoginSDKBean
     */
    void onLogin58Finished(boolean success, String errorMessage, @Nullable LoginSDKBean bean);

    /**
     * 完成登出操作
     *
     * @param success      登出结果
     * @param errorMessage 登出失败输出的信息
     */
    void onLogoutFinished(boolean success, String errorMessage);

    /**
     * ppu校验后返回数据
     *
     * @param success      校验结果
     * @param errorMessage 校验失败后的请求信息
     * @param bean         LoginSDKBean
     */
    void onCheckPPUFinished(boolean success, String errorMessage, @Nullable LoginSDKBean bean);

    /**
     * 绑定手机回调
     *
     * @param success      绑定结果
     * @param errorMessage 绑定失败后的请求信息
     */
    void onBindPhoneFinished(boolean success, String errorMessage);

    /**
     * 取消绑定手机回调
     *
     * @param success      解绑结果
     * @param errorMessage 解绑失败后的请求信息
     */
    void onUnBindPhoneFinished(boolean success, String errorMessage);

    /**
     * 获取用户信息回调
     *
     * @param success      获取用户信息结果
     * @param errorMessage 获取用户信息的提示信息
     * @param bean         LoginSDKBean
     */
    void onFetchUserInfoFinished(boolean success, String errorMessage, @Nullable LoginSDKBean bean);

    /**
     * 重置密码结果
     *
     * @param success      重置密码结果
     * @param errorMessage 重置密码的提示信息
     */
    void onResetPasswordFinished(boolean success,String errorMessage);

    /**
     * 第三方账号绑定回调
     *
     * @param success true:账号绑定成功;
     *                false:账号绑定失败;
     * @param msg     状态操作提示语
     */
    void onSocialAccountBound(boolean success, String msg);

}
