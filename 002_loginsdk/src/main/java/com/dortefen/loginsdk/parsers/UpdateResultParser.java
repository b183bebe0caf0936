/*
 * Parses the nickname and avatar update response into an UpdateResultBean by reading its own code,
 * msg and data, since that bean is not a PassportCommonBean.
 */
package com.dortefen.loginsdk.parsers;

import com.dortefen.loginsdk.model.UpdateResultBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称、头像：{"code":0,"msg":"...","data":{"nickname":"","headurl":""}}
 */
public class UpdateResultParser extends AbstractParser<UpdateResultBean> {

    @Override
    public UpdateResultBean parse(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        UpdateResultBean result = new UpdateResultBean();
        // A missing "code" throws JSONException.
        result.setCode(json.getInt("code"));
        result.setMsg(json.optString("msg"));
        JSONObject data = json.optJSONObject("data");
        // No data object leaves the profile null; present but empty data gives a profile with both
        // fields null.
        if (data != null) {
            UpdateResultBean.Profile profile = new UpdateResultBean.Profile();
            profile.nickname = PassportCommonParser.optString(data, "nickname");
            profile.headUrl = PassportCommonParser.optString(data, "headurl");
            result.setData(profile);
        }
        return result;
    }
}
