package com.dortefen.loginsdk.parsers;

/**
 * 风控登录结果，通用格式
 */
public class RiskLoginParser extends PassportCommonParser {
}
