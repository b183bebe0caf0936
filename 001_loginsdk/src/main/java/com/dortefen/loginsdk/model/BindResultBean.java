package com.dortefen.loginsdk.model;

/**
 * 三方账号改绑结果
 */
public class BindResultBean extends PassportCommonBean {
}
