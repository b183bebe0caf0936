/*
 * Result bean for the phone-based account lookup started by loginByAuth. Besides the common
 * passport fields, it carries a list of accounts, each with an id, a name and a ticket.
 */
package com.dortefen.loginsdk.model;

import java.util.ArrayList;

/**
 * 商盾登录：手机号下可登录的账号列表，token 用于随后的登录
 */
public class AuthBindResult extends PassportCommonBean {

    private ArrayList<AccountInfo> accounts;

    public ArrayList<AccountInfo> getAccounts() {
        return accounts;
    }

    public void setAccounts(ArrayList<AccountInfo> accounts) {
        this.accounts = accounts;
    }

    /**
     * 列表中的一个账号
     */
    public static class AccountInfo {
        public String accountId;
        public String name;
        public String ticket;
    }
}
