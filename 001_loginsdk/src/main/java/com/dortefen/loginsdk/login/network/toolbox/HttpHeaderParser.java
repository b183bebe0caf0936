package com.dortefen.loginsdk.login.network.toolbox;

import java.util.Map;

/**
 * Reads header values of an answer.
 */
public class HttpHeaderParser {

    /** The charset of the Content-Type header, or defaultCharset. */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        // The exact key "Content-Type" is looked up. Maps from BasicNetwork ignore case; a plain
        // map needs this casing.
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    // "text/html; charset=GBK" gives "GBK". Quotes around the value are kept.
                    return pair[1].trim();
                }
            }
        }
        return defaultCharset;
    }
}
