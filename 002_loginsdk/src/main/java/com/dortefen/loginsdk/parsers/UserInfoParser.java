/*
 * Parses the user info response: common fields via parseCommon, then the profile fields and the
 * bound and flag booleans from data onto a UserInfoBean.
 */
package com.dortefen.loginsdk.parsers;

import com.dortefen.loginsdk.model.UserInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息：data 中 username、nickname、headurl、email、sex、birthday、
 * qqbound、wxbound、telbound、isvip、isqiangui、hasmoney
 */
public class UserInfoParser extends AbstractParser<UserInfoBean> {

    @Override
    public UserInfoBean parse(String content) throws JSONException {
        UserInfoBean bean = new UserInfoBean();
        JSONObject data = PassportCommonParser.parseCommon(bean, content);
        if (data != null) {
            bean.setName(PassportCommonParser.optString(data, "username"));
            bean.setNickname(PassportCommonParser.optString(data, "nickname"));
            bean.setFace(PassportCommonParser.optString(data, "headurl"));
            // The same "mobile" key also sets the common mobile field in parseCommon.
            bean.setPhone(PassportCommonParser.optString(data, "mobile"));
            bean.setEmail(PassportCommonParser.optString(data, "email"));
            // optInt gives 0 when "sex" is missing or not numeric.
            bean.setSex(data.optInt("sex"));
            bean.setBirthday(PassportCommonParser.optString(data, "birthday"));
            // Each of these flags is false when its key is missing.
            bean.setQqverified(data.optBoolean("qqbound"));
            bean.setWeixinverified(data.optBoolean("wxbound"));
            bean.setVerifiedmobile(data.optBoolean("telbound"));
            bean.setVip(data.optBoolean("isvip"));
            bean.setQianGui(data.optBoolean("isqiangui"));
            bean.setHasMoney(data.optBoolean("hasmoney"));
        }
        return bean;
    }
}
