package com.dortefen.loginsdk.utils;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * The SDK's http client: a DefaultHttpClient with its own cookie store.
 */
public class BaseHttpClient extends DefaultHttpClient {

    /**
     * The manager and params go straight to DefaultHttpClient.
     */
    public BaseHttpClient(ClientConnectionManager manager, HttpParams params) {
        super(manager, params);
    }
}
