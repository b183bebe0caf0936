/*
 * Holds the SMS code response: the SMS token, plus the captcha key taken from the common vcodekey
 * field.
 */
package com.dortefen.loginsdk.model;

/**
 * 获取手机验证码结果：成功时带短信 token，需要图片验证码时带图片验证码的 key
 */
public class LoginResult extends PassportCommonBean {

    private String tokenCode;

    public String getTokenCode() {
        return tokenCode;
    }

    public void setTokenCode(String tokenCode) {
        this.tokenCode = tokenCode;
    }

    /**
     * 图片验证码的 key，即应答的 vcodekey
     */
    public String getCaptchaToken() {
        // Null unless parseCommon found "vcodekey" in data.
        return getVcodekey();
    }
}
