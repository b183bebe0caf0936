/*
 * Builds URLs: joins a base and a path with exactly one slash, and appends encoded query
 * parameters through ParamsEncoder.
 */
package com.dortefen.loginsdk.utils;

import android.text.TextUtils;

import com.dortefen.loginsdk.login.network.toolbox.ParamsEncoder;

import java.util.Map;

/**
 * Url 拼接工具
 */
public class UrlUtils {

    /**
     * 拼接 base 与 path，两者之间只保留一个 '/'
     */
    public static String joinUrl(String base, String path) {
        // Null or empty parts return the other part unchanged.
        if (TextUtils.isEmpty(base)) {
            return path;
        }
        if (TextUtils.isEmpty(path)) {
            return base;
        }
        boolean baseSlash = base.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        // Example: "a/" + "/b" gives "a/b".
        if (baseSlash && pathSlash) {
            return base + path.substring(1);
        }
        // Example: "a" + "b" gives "a/b".
        if (!baseSlash && !pathSlash) {
            return base + "/" + path;
        }
        // Exactly one of the two already has the slash.
        return base + path;
    }

    /**
     * 把参数编码后追加到 url 的查询串中（用于 GET）
     */
    public static String appendParams(String url, Map<String, String> params) {
        return ParamsEncoder.appendParams(url, params);
    }
}
