package com.dortefen.loginsdk.login.network;

import org.apache.http.HttpEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * Base of every network request: method, url, params, retry policy and the parse/deliver steps
 * that subclasses fill in. Method codes: 0 GET, 1 POST, 2 PUT, 3 DELETE, 7 PATCH.
 */
public abstract class Request<T> {

    private final int method;
    private final String url;
    private final ResponseListener<T> listener;
    /**
     * The default is 30 s and no retry, so a single timeout ends the request.
     */
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1.0F);
    /**
     * Volatile, so a cancel from one thread is seen by the thread that runs the request.
     */
    private volatile boolean canceled;
    private Object tag;

    public Request(int method, String url, ResponseListener<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public ResponseListener<T> getListener() {
        return listener;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Request parameters, sent form-encoded in the body of a POST. */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    /** Extra HTTP headers of this request. */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** The form-encoded params, or null when there are none. */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        // With no params there is no body, and BasicNetwork then sets no form entity.
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null value are dropped. {a:"x y", b:null} encodes as "a=x+y".
                if (entry.getValue() == null) {
                    continue;
                }
                // Pairs follow the map's iteration order and are joined by '&' with no trailing
                // separator.
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return encoded.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset on every JVM, so this branch cannot run in practice.
            throw new RuntimeException(e);
        }
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** A ready entity (file or multipart) that replaces the form body, or null. */
    public HttpEntity getEntity() throws AuthFailureError {
        return null;
    }

    public abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T result);

    /** Hands a parsed result to the listener. */
    public void deliver(T result) {
        // Whether the listener is called is up to each subclass's deliverResponse.
        deliverResponse(result);
    }
}
