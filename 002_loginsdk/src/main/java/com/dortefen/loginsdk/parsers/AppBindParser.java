/*
 * Parses the cookie-exchange response: common fields via parseCommon, then "status" and
 * "verifytoken" from data into a LoginCookieResult.
 */
package com.dortefen.loginsdk.parsers;

import com.dortefen.loginsdk.model.LoginCookieResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 换取登录 Cookie：data 中 status（字符串状态码）、verifytoken
 */
public class AppBindParser extends AbstractParser<LoginCookieResult> {

    @Override
    public LoginCookieResult parse(String content) throws JSONException {
        LoginCookieResult result = new LoginCookieResult();
        JSONObject data = PassportCommonParser.parseCommon(result, content);
        // Without data both extra fields stay null, while code and msg are still set.
        if (data != null) {
            result.setResultCode(PassportCommonParser.optString(data, "status"));
            result.setVerifyToken(PassportCommonParser.optString(data, "verifytoken"));
        }
        return result;
    }
}
