package com.dortefen.loginsdk.model;

/**
 * 商盾登录结果
 */
public class AuthLoginResultBean extends PassportCommonBean {
}
