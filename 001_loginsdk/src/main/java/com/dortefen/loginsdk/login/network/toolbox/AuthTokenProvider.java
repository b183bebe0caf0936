package com.dortefen.loginsdk.login.network.toolbox;

import com.dortefen.loginsdk.login.network.AuthFailureError;

/**
 * An interface for retrieving an auth token for a target service.
 */
public interface AuthTokenProvider {

    /**
     * Retrieves a valid authentication code for the target service.
     */
    String getAuthToken() throws AuthFailureError;

    /**
     * Invalidate the provided auth token.
     *
     * @param authToken Token to be invalidated.
     */
    void invalidateAuthToken(String authToken);
}
