package com.dortefen.loginsdk.login.network;

/**
 * 代表网络链接超时错误
 */
public class TimeoutError extends VolleyError {
}
