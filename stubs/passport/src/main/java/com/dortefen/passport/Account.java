/*
 * Stand-in for the passport service (test use only): one account held in memory. Tests read it
 * through PassportServer.account(..) and change its flags through PassportServer's hooks.
 */
package com.dortefen.passport;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Account {

    /** thirdtype of a WX identity (the SDK sends "WECHAT") and of a QQ identity. */
    static final String TYPE_WX = "WECHAT";
    static final String TYPE_QQ = "QQ";

    final String userId;
    String userName;
    String password;
    String phone;
    String nickname;
    String headUrl;
    String email;
    int sex;
    String birthday;
    boolean vip;
    boolean qianGui;
    boolean money;

    /** Linked third-party identities as "thirdtype:openid". */
    final Set<String> thirdIds = new LinkedHashSet<String>();

    /** Login needs an image code regardless of failed attempts. */
    boolean requireCaptcha;
    int failedLogins;
    /** 0, or the code (9 or 11) a password login answers with until the warning is removed. */
    int risk;
    String warnkey;
    /** warn/remove without a new password answers code 2 (set a new password). */
    boolean mustResetPassword;
    /** Logged in elsewhere: ppu/validate and user/info answer code 6 until the next login. */
    boolean offline;
    /** Third-party login answers 1537 (confirm the account password) instead of logging in. */
    boolean requireThirdConfirm;

    Account(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isQianGui() {
        return qianGui;
    }

    public boolean hasMoney() {
        return money;
    }

    public boolean isTelBound() {
        return phone != null && !phone.isEmpty();
    }

    public boolean isQqBound() {
        return hasThirdType(TYPE_QQ);
    }

    public boolean isWxBound() {
        return hasThirdType(TYPE_WX);
    }

    public int getRisk() {
        return risk;
    }

    public String getWarnkey() {
        return warnkey;
    }

    public boolean isOffline() {
        return offline;
    }

    public int getFailedLogins() {
        return failedLogins;
    }

    public Set<String> getThirdIds() {
        return Collections.unmodifiableSet(new LinkedHashSet<String>(thirdIds));
    }

    boolean hasThirdType(String type) {
        for (String id : thirdIds) {
            if (id.startsWith(type + ":")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "Account[" + userId + ", " + userName + ", phone=" + phone + ", nickname=" + nickname
                + ", third=" + thirdIds + "]";
    }
}
