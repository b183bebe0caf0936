package com.dortefen.loginsdk.parsers;

/**
 * 重置密码结果，通用格式
 */
public class ResetPasswordParser extends PassportCommonParser {
}
