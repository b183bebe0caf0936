package com.dortefen.loginsdk.internal;

/**
 * All keys share PREFIX, e.g. LOGO_RES is "com.dortefen:loginsdk:logo_res", to avoid clashes with host
 * extras.
 */
public interface LoginIntentKeys {
    /**
     * 前缀
     */
    String PREFIX = "com.dortefen:loginsdk";

    /**
     * 接入方logo
     */
    String LOGO_RES = PREFIX + ":logo_res";

    /**
     * 风控参数
     */
    String BUSINESS_SHIELD_PARAMS = PREFIX + ":business_shield_params";

    /**
     * 是否显示关闭按钮
     */
    String IS_CLOSE_ENABLE = PREFIX + ":is_close_enable";

    /**
     * 是否显示注册
     */
    String IS_LOGIN_REGISTER_ENABLE = PREFIX + ":is_login_register_enable";

    /**
     * 是否显示登陆
     */
    String IS_LOGIN_LOGIN_ENABLE = PREFIX + ":is_login_login_enable";

    /**
     * 是否展示忘记密码
     */
    String IS_LOGIN_FORGET_PWD_ENABLE = PREFIX + ":is_login_forget_pwd_enable";

    /**
     * 是否展示第三方登录入口
     */
    String IS_SOCIAL_ENTRANCE_ENABLE = PREFIX + ":is_social_entrance_enable";

    /**
     * 登录协议
     */
    String LOGIN_PROTOCOL = PREFIX + ":login_protocol";

    /**
     * 登录完结后自动跳转的界面
     */
    String LOGIN_FINISH_JUMP = PREFIX + ":login_finish_jump";

    /**
     * 附加参数
     */
    String EXTRA = PREFIX + ":extra";

}
