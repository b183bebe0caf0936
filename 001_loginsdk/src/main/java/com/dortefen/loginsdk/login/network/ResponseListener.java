package com.dortefen.loginsdk.login.network;

/**
 * Receives the parsed result of a request.
 */
public interface ResponseListener<T> {

    /**
     * Request only stores the listener; calling it is left to subclasses.
     */
    void onResponse(T result);
}
