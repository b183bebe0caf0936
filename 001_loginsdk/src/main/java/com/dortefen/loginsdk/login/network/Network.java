package com.dortefen.loginsdk.login.network;

/**
 * Performs a request on the wire.
 */
public interface Network {

    /**
     * In BasicNetwork the whole body is read into memory before this returns.
     */
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
