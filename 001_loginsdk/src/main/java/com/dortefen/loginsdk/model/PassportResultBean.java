/*
 * Extends PassportCommonBean with its own msg, code and userId fields, plus an extraInfo string
 * that has plain accessors.
 */
package com.dortefen.loginsdk.model;

public class PassportResultBean extends PassportCommonBean implements Model {
    private String msg;
    private int code;

    /**
     * These accessors override the superclass ones. Calls made through a PassportCommonBean
     * reference therefore read and write this class's msg, code and userId fields.
     */
    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public void setCode(int code) {
        this.code = code;
    }

    private String extraInfo;

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    private String userId;

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

}
