/*
 * Holds the parsed cookie-exchange response: the common passport fields plus a string status code
 * and a verify token.
 */
package com.dortefen.loginsdk.model;

/**
 * 换取登录 Cookie 的结果，resultCode 为服务端的状态码（字符串）
 */
public class LoginCookieResult extends PassportCommonBean {

    /**
     * Filled from data "status" by AppBindParser; null when data or the key is absent.
     */
    private String resultCode;

    /** 需要安全验证时服务端给出的 token */
    private String verifyToken;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }
}
