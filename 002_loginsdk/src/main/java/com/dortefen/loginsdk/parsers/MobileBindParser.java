package com.dortefen.loginsdk.parsers;

/**
 * 手机绑定、解绑结果，通用格式
 */
public class MobileBindParser extends PassportCommonParser {
}
