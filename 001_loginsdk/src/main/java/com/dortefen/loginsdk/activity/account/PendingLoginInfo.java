package com.dortefen.loginsdk.activity.account;

/**
 * 金融登录/注册页保留的待处理登录信息类型（页面只声明了该类型的字段，未读写任何成员）
 */
class PendingLoginInfo {
}
