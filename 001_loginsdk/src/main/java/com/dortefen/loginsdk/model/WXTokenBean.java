/*
 * Serializable holder for a token response: access and refresh tokens, their expiry value, openId,
 * scope, and an error code with its message. Every field is set and read through plain accessors
 * with no checks.
 */
package com.dortefen.loginsdk.model;

import java.io.Serializable;

/**
 * 微信Token数据结构
 */
public class WXTokenBean implements Model, Serializable {

    /**
     * Fixed so that earlier serialized instances still deserialize after compatible changes to the
     * class; changing it makes old serialized data unreadable.
     */
    private static final long serialVersionUID = 9215628762091449448L;

    private String accessToken;

    /**
     * Stored as a long; the class does not convert or interpret its unit.
     */
    private long expiresIn;

    private String refreshToken;

    private String openId;

    private String scope;

    /**
     * Defaults to 0 until setErrorCode is called.
     */
    private int errorCode;

    private String errMsg;

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpiresIn() {
        return this.expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getOpenId() {
        return this.openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getScope() {
        return this.scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * Static accessor that simply returns the serialVersionUID constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * Prints the five token fields only; errorCode and errMsg are not included.
     */
    @Override
    public String toString() {
        return "WXTokenBean [ accessToken = " + accessToken + ",expiresIn ="
                + expiresIn + ",refreshToken=" + refreshToken + ",openId ="
                + openId + ",scope =" + scope + "]";
    }
}
