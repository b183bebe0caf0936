package com.dortefen.loginsdk.login.network;

/**
 * Failure of a network request; networkResponse is the answer when the server gave one.
 */
public class VolleyError extends Exception {

    /**
     * Null for the message, cause and no-argument constructors; set only when an answer exists.
     */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
