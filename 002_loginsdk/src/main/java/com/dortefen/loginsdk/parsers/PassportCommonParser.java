/*
 * Shared passport response parsing: parseCommon reads code, msg and the common data fields onto
 * any PassportCommonBean and returns data so subclasses and other parsers can read their own keys.
 * optString is the null-aware string reader those parsers use. parse itself just fills a plain
 * PassportCommonBean.
 */
package com.dortefen.loginsdk.parsers;

import com.dortefen.loginsdk.model.PassportCommonBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * passport 通用应答解析。应答格式：
 * {"code":0,"msg":"...","data":{"userid":"","ppu":"","token":"","mobile":"","warnkey":"","vcodekey":"","errormsg":"",...}}
 * data 可缺省或为 null；各接口特有的字段也放在 data 中，由对应的 Parser 读取。
 */
public class PassportCommonParser extends AbstractParser<PassportCommonBean> {

    @Override
    public PassportCommonBean parse(String content) throws JSONException {
        PassportCommonBean bean = new PassportCommonBean();
        parseCommon(bean, content);
        return bean;
    }

    /**
     * 把 code、msg 和 data 中的通用字段写入 bean
     *
     * @return data 对象，应答没有 data 时为 null
     */
    public static JSONObject parseCommon(PassportCommonBean bean, String content) throws JSONException {
        // Content that is not a JSON object throws JSONException here.
        JSONObject json = new JSONObject(content);
        // A response without "code" throws, so every parser built on this method fails on it.
        bean.setCode(json.getInt("code"));
        // Plain optString gives an empty string, not null, for a missing msg, unlike the helper
        // below.
        bean.setMsg(json.optString("msg"));
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            // The whole data object is also kept as JSON text for callers that need fields not
            // mapped here.
            bean.setData(data.toString());
            bean.setUserId(optString(data, "userid"));
            bean.setPpu(optString(data, "ppu"));
            bean.setToken(optString(data, "token"));
            bean.setMobile(optString(data, "mobile"));
            bean.setWarnkey(optString(data, "warnkey"));
            bean.setVcodekey(optString(data, "vcodekey"));
            bean.setErrorMsg(optString(data, "errormsg"));
        }
        return data;
    }

    /**
     * 字段缺少或为 null 时返回 null
     */
    public static String optString(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so both give null; any other
        // value becomes text, for example "userid":123 gives "123".
        return json.isNull(key) ? null : json.optString(key);
    }
}
