/*
 * Holds the common fields of a passport answer: the result code and messages, the raw data text,
 * warnkey and vcodekey, the user's id, token, mobile and PPU, and the answer's cookies.
 * UserLoginModel reads userId and ppu from it to store a login, then hands the whole bean to its
 * listeners.
 */
package com.dortefen.loginsdk.model;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * passport 接口通用返回实体：返回码、提示信息、data 原文及登录相关字段，附带应答的 Cookie
 */
public class PassportCommonBean implements Model {

    /**
     * ResetPasswordTask in UserLoginModel treats 0 as success; any other value is handed to
     * listeners as a wrong result.
     */
    private int code;
    private String msg;
    private String errorMsg;
    /** data 对象的 JSON 原文，应答没有 data 时为 null */
    private String data;
    private String warnkey;
    private String vcodekey;
    private String userId;
    private String token;
    private String mobile;
    /**
     * saveLogin stores a non-empty value as the PPU and login cookie, and isLoggedIn only checks
     * that a stored PPU is non-empty.
     */
    private String ppu;
    private List<Cookie> cookies;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getWarnkey() {
        return warnkey;
    }

    public void setWarnkey(String warnkey) {
        this.warnkey = warnkey;
    }

    public String getVcodekey() {
        return vcodekey;
    }

    public void setVcodekey(String vcodekey) {
        this.vcodekey = vcodekey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPpu() {
        return ppu;
    }

    public void setPpu(String ppu) {
        this.ppu = ppu;
    }

    /**
     * 应答中的 Cookie，没有 Set-Cookie 时为 null
     */
    public List<Cookie> getCookies() {
        return cookies;
    }

    public void setCookies(List<Cookie> cookies) {
        this.cookies = cookies;
    }

    @Override
    public String toString() {
        // Leaves out token, ppu and cookies; only the fields named here appear.
        return getClass().getSimpleName() + " [code=" + getCode() + ", msg=" + getMsg()
                + ", errorMsg=" + getErrorMsg() + ", userId=" + getUserId()
                + ", mobile=" + getMobile() + ", warnkey=" + getWarnkey()
                + ", vcodekey=" + getVcodekey() + ", data=" + getData() + "]";
    }
}
