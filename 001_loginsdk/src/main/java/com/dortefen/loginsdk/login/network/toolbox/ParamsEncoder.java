/*
 * Static helpers for encoding requests and reading responses: they filter and convert parameter
 * maps, put parameters into a URL query, and read a response stream into a byte array.
 * appendParams goes through UrlBuilder, so an existing query in the URL is kept and encoded
 * together with the new values, while buildQueryString writes a '?'-prefixed query by hand.
 * readBody and readFully copy a LengthTrackingInputStream through a 1024-byte pooled buffer into a
 * PoolingByteArrayOutputStream given the stream's length, and readBody first wraps the stream in a
 * gunzipper when isGzipEncoded says so.
 */
package com.dortefen.loginsdk.login.network.toolbox;

import android.text.TextUtils;

import com.dortefen.loginsdk.login.network.ServerError;
import com.dortefen.loginsdk.login.network.NetworkLog;
import com.dortefen.loginsdk.login.network.LengthTrackingInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;

public class ParamsEncoder {
    private static final String TAG = "VolleyUtils";

    public static String valueToString(final Object value) {
        return value.toString();
    }

    /**
     * remove entries whose key is null or empty
     */
    public static Map<String, String> removeEmptyKeys(Map<String, String> headers) {
        // The same map is edited and returned rather than a copy, and null or empty input comes
        // back unchanged.
        if (headers == null || headers.isEmpty()) {
            return headers;
        }
        // Entries are removed through the iterator because removing through the map during the
        // loop would throw ConcurrentModificationException.
        Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            if (TextUtils.isEmpty(key)) {
                iterator.remove();
            }
        }
        return headers;
    }

    /**
     * Pairs with a null value are dropped, and when a name repeats the last value wins.
     */
    public static Map<String, String> toParamMap(NameValuePair... params) {
        Map<String, String> paramMap = new HashMap<String, String>();
        for (int i = 0; i < params.length; i++) {
            NameValuePair valuePair = params[i];
            if (valuePair.getValue() != null) {
                paramMap.put(valuePair.getName(), valuePair.getValue());
            }
        }
        return paramMap;
    }

    /**
     * append params after url. just for get method
     */
    public static String appendParams(String baseUrl, Map<String, String> params) {
        // A null or empty base URL, or any exception while building, yields an empty string
        // instead of an exception.
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        }

        try {
            UrlBuilder builder = new UrlBuilder(baseUrl);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null)
                        builder.putParam(entry.getKey(), entry.getValue());
                }
            }
            return builder.buildEncodedUrl();
        } catch (Exception e) {
            NetworkLog.error("", e);
            return "";
        }
    }

    public static String buildQueryString(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }

        // Keys are written as they are and values are URL-encoded as UTF-8; null values are
        // skipped, and the first pair written gets '?': {a="x y", b=null} gives ?a=x+y.
        StringBuffer appendParam = new StringBuffer();

        for (String key : params.keySet()) {
            String value = params.get(key);
            if (value == null) {
                continue;
            }

            if (appendParam.length() == 0) {
                appendParam.append("?");
            } else {
                appendParam.append("&");
            }
            appendParam.append(key).append("=");

            try {
                appendParam.append(URLEncoder.encode(value, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                NetworkLog.error("param UnsupportedEncodingException ", e);
                appendParam.append(value);
            }
        }

        return appendParam.toString();
    }

    public static byte[] readBody(LengthTrackingInputStream entity, Map<String, String> headers) throws IOException {
        if (entity == null) {
            return new byte[0];
        }

        InputStream inputStream = entity;
        if (isGzipEncoded(headers) && !(inputStream instanceof GZIPInputStream)) {
            inputStream = new GZIPInputStream(entity);
        }

        if (inputStream == null)
            return new byte[0];

        ByteArrayPool bytePool = new ByteArrayPool(4096);
        // The stream's length is passed to the output stream, and bytes are copied in chunks of up
        // to 1024 until read returns -1.
        PoolingByteArrayOutputStream outputStream = new PoolingByteArrayOutputStream(bytePool, entity.length);
        byte[] buffer = null;
        try {
            buffer = bytePool.getBuf(1024);
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }

        return outputStream.toByteArray();
    }

    public static byte[] readFully(LengthTrackingInputStream is) throws IOException, ServerError {
        ByteArrayPool bytePool = new ByteArrayPool(4096);
        PoolingByteArrayOutputStream byteOutput = new PoolingByteArrayOutputStream(bytePool, is.length);
        byte[] buffer = null;
        try {
            InputStream inputStream = is;
            if (inputStream == null) {
                throw new ServerError();
            }
            buffer = bytePool.getBuf(1024);
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                byteOutput.write(buffer, 0, len);
            }
            return byteOutput.toByteArray();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                NetworkLog.error("Error occured when calling consumingContent", new Object[0]);
            }
            // The buffer goes back to the pool and the output is closed even when reading throws;
            // a failed close of the input is only logged.
            bytePool.returnBuf(buffer);
            byteOutput.close();
        }
    }

    /**
     * check if gzip encoded
     */
    public static boolean isGzipEncoded(Map<String, String> headers) {
        // Null headers count as not gzip, and only an exact lower-case "gzip" Content-Encoding
        // matches, so "GZIP" or "gzip, br" do not.
        if (headers == null) {
            return "gzip".equals(null);
        }
        return "gzip".equals(headers.get("Content-Encoding"));
    }
}
