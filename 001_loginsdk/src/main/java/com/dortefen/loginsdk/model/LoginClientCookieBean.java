/*
 * Plain holder of string values sent as cookie data with a login request. Each field has a getter
 * and a setter, and nothing is checked or converted, so any field that is never set stays null.
 */
package com.dortefen.loginsdk.model;

import java.io.Serializable;

/**
 * 登录请求中的Cookie信息
 */
public class LoginClientCookieBean implements Model, Serializable {

	private String cimei;

	private String productorid;

	private String ua;
	
	private String platform;

	private String os;

	private String osv;

	private String cversion;

	private String channelid;

	private String apn;

	private String uid;

	private String mac;

	private String rid;

	private String brand;

	private String cid;

	/**
	 * lat and lon are kept as text, so callers must format and parse them themselves.
	 */
	private String lat;

	private String lon;

	private String owner;

	private String uuid;

	public String getCimei() {
		return cimei;
	}

	public void setCimei(String cimei) {
		this.cimei = cimei;
	}

	public String getProductorid() {
		return productorid;
	}

	public void setProductorid(String productorid) {
		this.productorid = productorid;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}
	

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsv() {
		return osv;
	}

	public void setOsv(String osv) {
		this.osv = osv;
	}

	public String getCversion() {
		return cversion;
	}

	public void setCversion(String cversion) {
		this.cversion = cversion;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Reads the mac field, but code that looks values up by accessor name sees it as M, not mac.
	 */
	public String getM() {
		return mac;
	}

	public void setM(String m) {
		this.mac = m;
	}

	/**
	 * Follows the same pattern as getM: the rid field is exposed under the name R.
	 */
	public String getR() {
		return rid;
	}

	public void setR(String r) {
		this.rid = r;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Joins eleven fields as name=value pairs separated by commas and prints null for unset ones;
	 * productorid, osv, uid, rid, lat, lon and owner are left out. For example, a bean with only
	 * cimei set to X gives cimei=X,cid=null and so on, ending in uuid=null.
	 */
	@Override
	public String toString() {
		return "cimei=" + cimei + ",cid=" + cid + ",cversion=" + cversion
				+ ",channelid=" + channelid + ",mac=" + mac + ",brand="
				+ brand + ",apn=" + apn + ",os=" + os + ",platform=" + platform
				+ ",ua=" + ua+",uuid="+uuid;
	}

}
