/*
 * Parses the login response into an AuthLoginResultBean using only the common passport fields.
 */
package com.dortefen.loginsdk.parsers;

import com.dortefen.loginsdk.model.AuthLoginResultBean;

import org.json.JSONException;

/**
 * 商盾登录结果，通用格式
 */
public class DunLoginParser extends AbstractParser<AuthLoginResultBean> {

    @Override
    public AuthLoginResultBean parse(String content) throws JSONException {
        AuthLoginResultBean result = new AuthLoginResultBean();
        // Only code, msg and the shared data fields end up on the bean.
        PassportCommonParser.parseCommon(result, content);
        return result;
    }
}
