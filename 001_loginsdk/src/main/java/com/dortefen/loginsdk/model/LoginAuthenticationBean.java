/*
 * Adds a Bitmap image and a phone number to the fields inherited from PassportCommonBean; both
 * start as null and change only through their setters.
 */
package com.dortefen.loginsdk.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 用户登录时的安全认证码
 */
public class LoginAuthenticationBean extends PassportCommonBean implements Model , Serializable {
	
	private Bitmap bitmap;
	
	private String phoneNumber;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
