package com.dortefen.loginsdk.login.network;

/**
 * The request could not be authenticated.
 */
public class AuthFailureError extends VolleyError {

    /**
     * Request's getParams, getHeaders, getBody and getEntity declare this error.
     */
    public AuthFailureError() {
    }

    public AuthFailureError(String message) {
        super(message);
    }
}
