package com.dortefen.loginsdk.internal;

/**
 * Keys of extras put in the request params
 */
public interface LoginExtraKeys {
    /**
     * SDK内部使用的key前缀
     */
    String LOGIN_SDK_PREFIX = "com.dortefen:loginsdk";

    /**
     * 用户设置的logo图片Id
     */
    String LOGO_RES_KEY = LOGIN_SDK_PREFIX + ":logo_res";

    /**
     * key of business shield parameters
     */
    String BUSINESS_SHIELD_PARAMS_KEY = LOGIN_SDK_PREFIX + ":business_shield_params";

    /**
     * key of close button enable, used to customize gui
     */
    String CLOSE_ENABLE_KEY = LOGIN_SDK_PREFIX + ":is_close_enable";

    /**
     * key of is login register enable, used to customize gui
     */
    String LOGIN_REGISTER_ENABLE_KEY = LOGIN_SDK_PREFIX + ":is_login_register_enable";

    /**
     * key of is login enable
     */
    String LOGIN_LOGIN_ENABLE_KEY = LOGIN_SDK_PREFIX + ":is_login_login_enable";

    /**
     * key of is forget password enable, used to control forget password entry
     */
    String FORGET_PWD_ENABLE_KEY = LOGIN_SDK_PREFIX + ":is_login_forget_pwd_enable";

    /**
     * key of is social entrance login enable, used to control social entry
     */
    String SOCIAL_ENTRANCE_ENABLE_KEY = LOGIN_SDK_PREFIX + ":is_social_entrance_enable";

    /**
     * key of login protocol
     */
    String LOGIN_PROTOCOL_KEY = LOGIN_SDK_PREFIX + ":login_protocol";

    /**
     * key of the activity class to jump to after finishing, this key should be put in the request params
     */
    String LOGIN_FINISH_JUMP_KEY = LOGIN_SDK_PREFIX + ":login_finish_jump";

    /**
     * 关闭界面前是否停顿一秒
     */
    String WAIT_BEFORE_FINISH_KEY = LOGIN_SDK_PREFIX + ":is_is_wait_seconds_before_finish_ui";

    /**
     * key of custom param
     */
    String EXTRA_KEY = LOGIN_SDK_PREFIX + ":extra";
}
