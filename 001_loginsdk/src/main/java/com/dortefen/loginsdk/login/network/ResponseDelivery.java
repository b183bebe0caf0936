/*
 * Declares callbacks that hand a request's outcome back to its caller: a response, optionally with
 * a runnable to run, an error, finish, or cancellation.
 */
package com.dortefen.loginsdk.login.network;

/**
 * 结果分发的接口：网络请求得到的结果需要做最后的处理，
 * 如果成功则分发结果，失败则分发错误。
 */
public interface ResponseDelivery {
    public void postResponse(Request<?> request, Response<?> response);

    public void postResponseWithRunnable(Request<?> request, Response<?> response, Runnable runnable);

    public void postError(Request<?> request, VolleyError error);

    public void postFinish(Request<?> request);

    public void postCancel(Request<?> request);
}
