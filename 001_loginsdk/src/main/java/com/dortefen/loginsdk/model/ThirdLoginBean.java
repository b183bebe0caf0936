/*
 * Holds an openId, nickname, face image, access token and extraA string, and renders them as a
 * parenthesised script object literal. toJsResult takes openId and the access token through the
 * encrypting getters, which pass the bytes to Exec.encryptPhoneData and encode the result with
 * BytesEncoder. nickName and faceImg go through escapeJsString instead. The plain getters still
 * return the raw values.
 */
package com.dortefen.loginsdk.model;

import android.text.TextUtils;

import com.dortefen.loginsdk.utils.BytesEncoder;
import com.dortefen.uc.Exec;

public class ThirdLoginBean implements Model {
    private String extraA;
    private String openId;
    private String nickName;
    private String accessToken;
    private String faceImg;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getExtraA() {
        return extraA;
    }

    public void setExtraA(String extraA) {
        this.extraA = extraA;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * Returns an empty string for a null or empty openId, so Exec is never called with zero bytes.
     * Otherwise the bytes and their length go to Exec.encryptPhoneData, and BytesEncoder.encode
     * turns the result into a string.
     */
    public String getEncryptedOpenId() {
        if (TextUtils.isEmpty(openId)) {
            return "";
        }
        // getBytes uses the platform default charset, so the bytes passed on depend on that
        // charset.
        byte[] openIdBytes = openId.getBytes();
        byte[] encryptedOpenIdBytes = Exec.encryptPhoneData(openIdBytes, openIdBytes.length);
        return BytesEncoder.encode(encryptedOpenIdBytes);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Same steps as getEncryptedOpenId, applied to the access token.
     */
    public String getEncryptedAccessToken() {
        if (TextUtils.isEmpty(accessToken)) {
            return "";
        }
        byte[] accessTokenBytes = accessToken.getBytes();
        byte[] encryptedAccessTokenBytes = Exec.encryptPhoneData(accessTokenBytes, accessTokenBytes.length);
        return BytesEncoder.encode(encryptedAccessTokenBytes);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setFaceImg(String faceImg) {
        this.faceImg = faceImg;
    }

    public String getFaceImg() {
        return faceImg;
    }

    /**
     * Builds ({'result_code':'0','openId':'…','nickName':'…','faceImg':'…','accessToken':'…'})
     * with every value in single quotes, and result_code is fixed at 0. A null nickname comes out
     * as 'null', because escapeJsString returns the text null.
     */
    public String toJsResult() {
        StringBuilder sb = new StringBuilder();
        final String noQuotes = "'";
        sb.append("(")
                .append("{")
                .append("'result_code':")
                .append(noQuotes)
                .append("0")
                .append(noQuotes)
                .append(",")
                .append("'openId':")
                .append(noQuotes)
                .append(getEncryptedOpenId())
                .append(noQuotes)
                .append(",")
                .append("'nickName':")
                .append(noQuotes)
                .append(escapeJsString(getNickName()))
                .append(noQuotes)
                .append(",")
                .append("'faceImg':")
                .append(noQuotes)
                .append(escapeJsString(getFaceImg()))
                .append(noQuotes)
                .append(",")
                .append("'accessToken':")
                .append(noQuotes)
                .append(getEncryptedAccessToken())
                .append(noQuotes)
                .append("}")
                .append(")");

        return sb.toString();
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
