package com.dortefen.loginsdk.model;

/**
 * 手机注册结果（002 调用方的名称），即 PassportResultBean
 */
public class LoginResultBean extends PassportResultBean {
}
