package com.dortefen.loginsdk.utils;

import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * A BaseHttpClient on a thread-safe connection pool, shared by concurrent requests.
 */
public class PooledHttpClient extends BaseHttpClient {

    /**
     * Requires a thread-safe manager so one client can serve concurrent requests.
     */
    public PooledHttpClient(ThreadSafeClientConnManager manager, HttpParams params) {
        super(manager, params);
    }
}
