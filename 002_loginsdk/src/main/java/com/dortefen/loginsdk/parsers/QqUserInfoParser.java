/*
 * Parses a QQ user profile, which has no passport envelope, straight from the top-level object
 * into the generic extra slots of an ExtraInfoBean.
 */
package com.dortefen.loginsdk.parsers;

import com.dortefen.loginsdk.model.ExtraInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ 用户资料（开放平台格式 {"ret":0,"msg":"","nickname":"","figureurl_qq_2":"","gender":""}）：
 * extraA 昵称，extraB 头像地址，extraC 性别，extraD ret，extraE msg
 */
public class QqUserInfoParser extends AbstractParser<ExtraInfoBean> {

    @Override
    public ExtraInfoBean parse(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        ExtraInfoBean bean = new ExtraInfoBean();
        bean.setExtraA(PassportCommonParser.optString(json, "nickname"));
        String face = PassportCommonParser.optString(json, "figureurl_qq_2");
        // Falls back to "figureurl_qq_1" only when "figureurl_qq_2" is missing or null.
        bean.setExtraB(face != null ? face : PassportCommonParser.optString(json, "figureurl_qq_1"));
        bean.setExtraC(PassportCommonParser.optString(json, "gender"));
        // "ret" is required; a missing value throws, and 0 is stored as the text "0".
        bean.setExtraD(String.valueOf(json.getInt("ret")));
        bean.setExtraE(json.optString("msg"));
        return bean;
    }
}
