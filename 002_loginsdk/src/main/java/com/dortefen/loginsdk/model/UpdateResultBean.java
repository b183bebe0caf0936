/*
 * Holds the nickname and avatar update response: an integer code, a message, and the updated
 * profile.
 */
package com.dortefen.loginsdk.model;

/**
 * 修改昵称、头像的结果，data 为修改后的资料
 */
public class UpdateResultBean implements Model {

    /**
     * Parsed by UpdateResultParser with getInt, so a response without "code" fails instead of
     * yielding 0.
     */
    private int code;
    private String msg;
    /**
     * Stays null when the response has no data object.
     */
    private Profile data;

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

    public Profile getData() {
        return data;
    }

    public void setData(Profile data) {
        this.data = data;
    }

    /**
     * 修改后的昵称和头像地址
     */
    public static class Profile {
        public String nickname;
        public String headUrl;
    }
}
