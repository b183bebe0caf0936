package com.dortefen.loginsdk.login.network;

import java.util.Map;

/**
 * Status, headers and body stream of one HTTP answer. Several Set-Cookie headers are joined with
 * '>' into one value.
 */
public class NetworkResponse {

    public final int statusCode;
    /**
     * In BasicNetwork this map ignores the case of header names.
     */
    public final Map<String, String> headers;
    /**
     * Its length is the full body size, read before the response is built.
     */
    public final LengthTrackingInputStream stream;

    public NetworkResponse(int statusCode, Map<String, String> headers, LengthTrackingInputStream stream) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.stream = stream;
    }
}
