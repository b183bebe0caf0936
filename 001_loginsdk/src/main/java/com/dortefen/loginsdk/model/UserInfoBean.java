/*
 * Holds a user profile on top of PassportCommonBean: display data, contact details, verification
 * and account flags, location ids, and login and registration records. Each is a private field
 * with accessors and no logic. UserInfoConverter reads it field by field into a LoginSDKBean,
 * together with the token, code, message and ppu it inherits. Unset fields keep Java defaults:
 * null strings, 0 ints and false booleans. Several booleans have two readers that return the same
 * field.
 */
package com.dortefen.loginsdk.model;

public class UserInfoBean extends PassportCommonBean implements Model {
    private String nickname;
    private String face;
    /**
     * Each of these three flags has a second reader (isQqverifiedAlt, isVerifiedmobileAlt,
     * isWeixinverifiedAlt) that returns the same value. The converter uses the plain is… form.
     */
    private boolean qqverified;
    private boolean verifiedmobile;
    private boolean weixinverified;

    /**
     * data and mobile back the overriding getData/setData and getMobile/setMobile below. Through a
     * PassportCommonBean reference, these values are therefore read from and written to this
     * class's own fields.
     */
    private String data;
    private String email;
    private String phone;
    /**
     * phone and mobile are separate fields. The converter copies both, phone through getPhone and
     * mobile through getMobile.
     */
    private String mobile;

    /**
     * Each of these three has a pair of readers returning the same field: isVip()/isVipAlt(),
     * isQianGui()/isQianGuiAlt() and isHasMoney()/isHasMoneyAlt(). The setters are setVip and
     * setQianGui, without the is prefix.
     */
    private boolean isVip;
    private boolean isQianGui;
    private boolean hasMoney;

    private String address;
    private String birthday;
    private String aboutTime;
    /**
     * credit and the other int fields are 0 when never set. UserInfoConverter instead fills them
     * with -1 when it builds a bean without a profile.
     */
    private int credit;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Overrides the superclass accessor, so the value lives in this class's data field.
     */
    @Override
    public String getData() {
        return data;
    }

    @Override
    public void setData(String data) {
        this.data = data;
    }

    /**
     * Same override pattern, using this class's mobile field.
     */
    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public boolean isQqverified() {
        return qqverified;
    }

    public void setQqverified(boolean qqverified) {
        this.qqverified = qqverified;
    }

    public boolean isVerifiedmobile() {
        return verifiedmobile;
    }

    public void setVerifiedmobile(boolean verifiedmobile) {
        this.verifiedmobile = verifiedmobile;
    }

    public boolean isWeixinverified() {
        return weixinverified;
    }

    public void setWeixinverified(boolean weixinverified) {
        this.weixinverified = weixinverified;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isHasMoney() {
        return hasMoney;
    }

    public void setHasMoney(boolean hasMoney) {
        this.hasMoney = hasMoney;
    }

    /**
     * Setter without the is prefix; both isQianGui() and isQianGuiAlt() read the value it writes.
     */
    public void setQianGui(boolean isQianGui) {
        this.isQianGui = isQianGui;
    }

    public boolean isQianGuiAlt() {
        return isQianGui;
    }

    /**
     * Returns the same value as isVip(), so either reader may be called.
     */
    public boolean isVipAlt() {
        return isVip;
    }

    public void setVip(boolean isVip) {
        this.isVip = isVip;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAboutTime() {
        return aboutTime;
    }

    public void setAboutTime(String aboutTime) {
        this.aboutTime = aboutTime;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    /**
     * Kept as an opaque string; nothing here parses it.
     */
    private String extend;

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    /**
     * Integer ids such as homeTownID, loginCity and registCityID are stored exactly as given, with
     * no range check.
     */
    private int homeTownID;

    public int getHomeTownID() {
        return homeTownID;
    }

    public void setHomeTownID(int homeTownID) {
        this.homeTownID = homeTownID;
    }

    /**
     * Times are held as strings, with no parsing or format check.
     */
    private String lastUpdateTime;

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    private int liveLocation;

    public int getLiveLocation() {
        return liveLocation;
    }

    public void setLiveLocation(int liveLocation) {
        this.liveLocation = liveLocation;
    }

    private String livePlace;

    public String getLivePlace() {
        return livePlace;
    }

    public void setLivePlace(String livePlace) {
        this.livePlace = livePlace;
    }

    /**
     * The converter copies locked straight into LoginSDKBean.locked.
     */
    private boolean locked;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    private int loginCity;

    public int getLoginCity() {
        return loginCity;
    }

    public void setLoginCity(int loginCity) {
        this.loginCity = loginCity;
    }

    private String loginIP;

    public String getLoginIP() {
        return loginIP;
    }

    public void setLoginIP(String loginIP) {
        this.loginIP = loginIP;
    }

    private String loginSource;

    public String getLoginSource() {
        return loginSource;
    }

    public void setLoginSource(String loginSource) {
        this.loginSource = loginSource;
    }

    private String msn;

    public String getMsn() {
        return msn;
    }

    public void setMsn(String msn) {
        this.msn = msn;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String postZip;

    public String getPostZip() {
        return postZip;
    }

    public void setPostZip(String postZip) {
        this.postZip = postZip;
    }

    private String qq;

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    /**
     * Returns qqverified, the same as isQqverified().
     */
    public boolean isQqverifiedAlt() {
        return qqverified;
    }

    private String realName;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    private int registCityID;

    public int getRegistCityID() {
        return registCityID;
    }

    public void setRegistCityID(int registCityID) {
        this.registCityID = registCityID;
    }

    private String registIP;

    public String getRegistIP() {
        return registIP;
    }

    public void setRegistIP(String registIP) {
        this.registIP = registIP;
    }

    private String registSource;

    public String getRegistSource() {
        return registSource;
    }

    public void setRegistSource(String registSource) {
        this.registSource = registSource;
    }

    /**
     * sex is a plain int with no mapping here. It is 0 when unset, and -1 in beans that
     * UserInfoConverter builds without a profile.
     */
    private int sex;

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    private boolean verifyBussiness;

    public boolean isVerifyBussiness() {
        return verifyBussiness;
    }

    public void setVerifyBussiness(boolean verifyBussiness) {
        this.verifyBussiness = verifyBussiness;
    }

    private boolean verifyEmail;

    public boolean isVerifyEmail() {
        return verifyEmail;
    }

    public void setVerifyEmail(boolean verifyEmail) {
        this.verifyEmail = verifyEmail;
    }

    private boolean verifyFace;

    public boolean isVerifyFace() {
        return verifyFace;
    }

    public void setVerifyFace(boolean verifyFace) {
        this.verifyFace = verifyFace;
    }

    /**
     * Returns verifiedmobile, the same as isVerifiedmobile().
     */
    public boolean isVerifiedmobileAlt() {
        return verifiedmobile;
    }

    private boolean verifyRealName;

    public boolean isVerifyRealName() {
        return verifyRealName;
    }

    public void setVerifyRealName(boolean verifyRealName) {
        this.verifyRealName = verifyRealName;
    }

    /**
     * Returns weixinverified, the same as isWeixinverified().
     */
    public boolean isWeixinverifiedAlt() {
        return weixinverified;
    }

    private int workLocationID;

    public int getWorkLocationID() {
        return workLocationID;
    }

    public void setWorkLocationID(int workLocationID) {
        this.workLocationID = workLocationID;
    }

    private String workPlace;

    public String getWorkPlace() {
        return workPlace;
    }

    public void setWorkPlace(String workPlace) {
        this.workPlace = workPlace;
    }

    /**
     * UserInfoConverter reads this for LoginSDKBean.isVip.
     */
    public boolean isVip() {
        return isVip;
    }

    public boolean isQianGui() {
        return isQianGui;
    }

    /**
     * Returns hasMoney, like isHasMoney(); the converter uses isHasMoney().
     */
    public boolean isHasMoneyAlt() {
        return hasMoney;
    }
}
