/*
 * Runs network requests on a shared pool of four worker threads and hands successful results back
 * on the main thread. execute tags the request and records it in a locked list of running
 * requests; a worker performs and parses it, and the list entry is removed whether or not that
 * threw. cancelAll walks the same list to mark matching requests canceled, which stops their later
 * delivery.
 */
package com.dortefen.loginsdk.login.network.toolbox;

import android.os.Handler;
import android.os.Looper;

import com.dortefen.loginsdk.login.network.Network;
import com.dortefen.loginsdk.login.network.NetworkLog;
import com.dortefen.loginsdk.login.network.NetworkResponse;
import com.dortefen.loginsdk.login.network.Request;
import com.dortefen.loginsdk.login.network.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests in the background and delivers each result to its listener on the main thread.
 */
public class RequestExecutor {

    /**
     * At most four requests run at once; any more wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<Request<?>> RUNNING = new ArrayList<Request<?>>();

    /**
     * The tag is set before the request joins RUNNING, so cancelAll can match it as soon as it is
     * visible there.
     */
    public static void execute(final Request request, final Network network, Object tag) {
        request.setTag(tag);
        synchronized (RUNNING) {
            RUNNING.add(request);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NetworkResponse networkResponse = network.performRequest(request);
                    final Response response = request.parseNetworkResponse(networkResponse);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the main thread at delivery time, so a cancel issued
                            // after parsing still keeps the result from the listener; unsuccessful
                            // responses are not delivered either.
                            if (!request.isCanceled() && response.isSuccess()) {
                                request.deliver(response.result);
                            }
                        }
                    });
                } catch (Exception e) {
                    NetworkLog.error("execute " + request.getUrl(), e);
                } finally {
                    synchronized (RUNNING) {
                        RUNNING.remove(request);
                    }
                }
            }
        });
    }

    /** Cancels every running request that carries tag. */
    public static void cancelAll(Network network, Object tag) {
        synchronized (RUNNING) {
            for (Request<?> request : RUNNING) {
                if (tag != null && tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }
}
