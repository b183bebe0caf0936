/*
 * Parses the SMS code response: common fields via parseCommon, then "tokencode" from data as the
 * SMS token.
 */
package com.dortefen.loginsdk.parsers;

import com.dortefen.loginsdk.model.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取手机验证码：data 中 tokencode（短信 token），需要图片验证码时为 vcodekey
 */
public class MobileCodeParser extends AbstractParser<LoginResult> {

    @Override
    public LoginResult parse(String content) throws JSONException {
        LoginResult result = new LoginResult();
        JSONObject data = PassportCommonParser.parseCommon(result, content);
        // The captcha key needs no code here because parseCommon already stores "vcodekey" on the
        // bean.
        if (data != null) {
            result.setTokenCode(PassportCommonParser.optString(data, "tokencode"));
        }
        return result;
    }
}
