package com.dortefen.loginsdk.activity;

import com.dortefen.loginsdk.login.network.Request;

/**
 * 请求宿主
 */
public interface RequestHost {
	/**
     * 执行请求，可以子类进行重写
     * 
     * @param request 请求对象
     */
    public void doRequest(Request request);
    
    /**
     * 取消当前界面所有请求
     */
    public void cancelAllRequest();
}
