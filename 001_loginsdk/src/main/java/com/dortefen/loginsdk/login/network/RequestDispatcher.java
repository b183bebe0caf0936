package com.dortefen.loginsdk.login.network;

import com.dortefen.loginsdk.login.network.factory.NetworkFactory;
import com.dortefen.loginsdk.login.network.toolbox.RequestExecutor;

/**
 * 请求执行类
 * 统一处理Request的请求
 */
public class RequestDispatcher {

    /**
     * 默认的请求超时时长
     */
    private static final int DEFAULT_TIMEOUT_MS = 30000;

    /**
     * 默认的最大请求重试次数
     */
    private static final int DEFAULT_MAX_RETRIES = 1;

    /**
     * 获取网络操作类实例
     *
     * @return 网络操作类实例，获取失败时为null
     */
    public static Network getNetwork() {
        Network network;
        try {
            // Any failure, including the IllegalStateException thrown before NetworkFactory.init,
            // yields null instead of propagating; callers hand that null straight on to
            // RequestExecutor.
            network = NetworkFactory.getInstance().getNetwork();
        } catch (Exception e) {
            network = null;
        }
        return network;
    }

    /**
     *
     * @param request 请求请求实例
     * @param tag 请求的标记
     */
    public static void send(Request request, Object tag) {
        sendWithPolicy(request, tag, DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES);
    }

    /**
     *
     * @param request 请求请求实例
     * @param tag 请求的标记
     * @param timeOut 超时时间
     * @param retryNum 重试次数
     */
    public static void sendWithPolicy(Request request, Object tag, int timeOut, int retryNum) {
        // Each send installs a fresh policy built from timeOut and retryNum; send() uses 30000 ms
        // and 1 retry.
        request.setRetryPolicy(new DefaultRetryPolicy(timeOut, retryNum, 1.0F));
        RequestExecutor.execute(request, getNetwork(), tag);
    }

    /**
     * 取消掉某个tag对应的所有消息队列请求
     *
     * @param tag 标记
     */
    public static void cancelAll(Object tag) {
        // Uses the same lookup as sending, so it also passes null when the factory is not
        // initialized.
        RequestExecutor.cancelAll(getNetwork(), tag);
    }

    /**
     * 取消请求
     * @param request 要取消的请求，为null时不做处理
     */
    public static void cancelRequest(Request request) {
        if (null != request)
            request.cancel();
    }
}
