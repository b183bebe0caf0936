/*
 * Adds an integer login status to PassportCommonBean, meant to be compared against the constants
 * below.
 */
package com.dortefen.loginsdk.model;

import java.io.Serializable;

/**
 * 有关登陆相应的数据结构
 */
public class LoginResBean extends PassportCommonBean implements Model, Serializable {

	// 系统错误
	public static final int SYSTEM_ERROR = -1;
	
	// 登录成功 ：正常
	public static final int LOGIN_SUCCESS = 0;

	// 帐号被锁定 
	public static final int ACCOUNT_LOCKED = 1;
	
	// 用户修改帐号
	public static final int ACCOUNT_CHANGED = 6;
	
	// 用户未登录
	public static final int ACCOUNT_UNLOGIN = 9;

	/**
	 * Defaults to 0, so a bean whose status was never set reads as LOGIN_SUCCESS.
	 */
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
}
