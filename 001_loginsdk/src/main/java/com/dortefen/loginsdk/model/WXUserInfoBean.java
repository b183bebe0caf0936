/*
 * Serializable holder for a user profile: ids, nickname, sex, location, head image URL, and the
 * errcode and errmsg of a failed reply. Values pass through plain accessors unchanged.
 */
package com.dortefen.loginsdk.model;

import java.io.Serializable;

/**
 * 微信用户信息数据结构
 */
public class WXUserInfoBean implements Model, Serializable {
	
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to load.
	 */
	private static final long serialVersionUID = -8908026767584586233L;
	
	private String openid;
	
	private String nickName;
	
	/**
	 * Held as an int that defaults to 0 when unset; the class gives its values no meaning.
	 */
	private int sex;
	
	private String province;
	
	private String city;
	
	private String country;
	
	private String headimgurl;
	
	private String unionid;
	
	// 异常错误代码
	private String errcode;
	
	// 失败错误信息
	private String errmsg;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	/**
	 * Prints openid, nickName, sex, province and headimgurl, and prints null for unset strings.
	 * city, country, unionid and the error fields are left out.
	 */
	@Override
	public String toString() {
		return "WXUserInfoBean [ openid = " + openid + ",nickName ="
				+ nickName + ",sex =" + sex
				+ ",province =" + province + ",headimgurl = "
				+ headimgurl + "]";
	}

	public String getErrcode() {
		return errcode;
	}

	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

}
