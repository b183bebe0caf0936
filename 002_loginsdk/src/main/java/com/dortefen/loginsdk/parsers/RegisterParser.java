/*
 * Parses the phone registration response: common fields via parseCommon, then "extrainfo" from
 * data into the result.
 */
package com.dortefen.loginsdk.parsers;

import com.dortefen.loginsdk.model.LoginResultBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册：通用字段外 data 中 extrainfo
 */
public class RegisterParser extends AbstractParser<LoginResultBean> {

    @Override
    public LoginResultBean parse(String content) throws JSONException {
        LoginResultBean result = new LoginResultBean();
        JSONObject data = PassportCommonParser.parseCommon(result, content);
        // Without data, extraInfo stays null while code and msg are still set.
        if (data != null) {
            result.setExtraInfo(PassportCommonParser.optString(data, "extrainfo"));
        }
        return result;
    }
}
