/*
 * Parses the rebind response into a BindResultBean using only the common passport fields.
 */
package com.dortefen.loginsdk.parsers;

import com.dortefen.loginsdk.model.BindResultBean;

import org.json.JSONException;

/**
 * 三方账号改绑结果，通用格式
 */
public class BindChangeParser extends AbstractParser<BindResultBean> {

    @Override
    public BindResultBean parse(String content) throws JSONException {
        BindResultBean result = new BindResultBean();
        // The returned data object is not needed here.
        PassportCommonParser.parseCommon(result, content);
        return result;
    }
}
