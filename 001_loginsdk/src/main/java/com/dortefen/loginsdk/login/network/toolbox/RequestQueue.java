package com.dortefen.loginsdk.login.network.toolbox;

import android.content.Context;

import com.dortefen.loginsdk.login.network.LoginNetworkManager;
import com.dortefen.loginsdk.login.network.NetworkResponse;
import com.dortefen.loginsdk.login.network.Response;
import com.dortefen.loginsdk.login.network.VolleyError;
import com.dortefen.loginsdk.login.network.factory.NetworkFactory;

/**
 * Runs passport requests synchronously on the calling (background) thread.
 */
public class RequestQueue {

    private final Context context;
    private final LoginNetworkManager networkManager;

    public RequestQueue(Context context, LoginNetworkManager networkManager) {
        this.context = context;
        this.networkManager = networkManager;
    }

    /**
     * Sends the request and returns the bean its parser made; the request keeps the answer's
     * cookies for getCookies().
     */
    public <T> T add(HttpRequest<T> request) throws VolleyError {
        // A request that is already canceled throws here without touching the network.
        request.checkCanceled();
        // Blocks the calling thread for the whole exchange, so this must not run on the main
        // thread.
        NetworkResponse networkResponse = NetworkFactory.getInstance().getNetwork().performRequest(request);
        Response<T> response = request.parseNetworkResponse(networkResponse);
        // A failed parse surfaces as the response's VolleyError rather than as a null result.
        if (!response.isSuccess()) {
            throw response.error;
        }
        return response.result;
    }
}
