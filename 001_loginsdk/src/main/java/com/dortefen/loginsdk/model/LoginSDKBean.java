/*
 * Read-only result object handed back by the login SDK and moved between Android components as a
 * Parcelable. It has getters but no setters; its package-private fields are filled by code in the
 * same package or by the Parcel constructor. writeToParcel and the Parcel constructor must handle
 * the fields in exactly the same order and with the same types, because a Parcel keeps no field
 * names. CREATOR is the entry point Android uses to rebuild an instance, and the Request object
 * travels nested inside the same Parcel.
 */
package com.dortefen.loginsdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.dortefen.loginsdk.external.Request;

/**
 * LoginSDK 通用返回实体
 */
public class LoginSDKBean implements Parcelable {


    /**
     * A code value, 101, that can be compared with getCode(); nothing in this class sets or checks
     * it.
     */
    public static final int CODE_CANCEL_OPERATION = 101;


    /**
     * Fields have no access modifier, so code in this package can write them directly. A new
     * instance holds null, 0 or false in each field until then.
     */
    String aboutTime;
    String address;
    String birthday;
    int credit;
    String email;
    String extend;
    String face;
    int homeTownID;
    String lastUpdateTime;
    int liveLocation;
    String livePlace;
    boolean locked;
    int loginCity;
    String loginIP;
    String loginSource;
    String msn;
    String name;
    String nickname;
    String phone;
    String postZip;
    String qq;
    boolean qqverified;
    String realName;
    int registCityID;
    String registIP;
    String registSource;
    int sex;
    boolean verifyBussiness;
    boolean verifyEmail;
    boolean verifyFace;
    boolean verifiedmobile;
    boolean verifyRealName;
    boolean weixinverified;
    int workLocationID;
    String workPlace;
    boolean isVip;
    boolean isQianGui;
    boolean hasMoney;
    String data;
    String warnkey;
    String vcodekey;
    String userId;
    /**
     * A plain int that defaults to 0 when never set; CODE_CANCEL_OPERATION is one value it can be
     * compared with.
     */
    int code;
    String msg;
    String errorMsg;
    String token;
    String mobile;
    String ppu;
    int requestType;
    /**
     * Request must be Parcelable, since it is written with writeParcelable. It may be null, as the
     * annotation on getRequest says.
     */
    Request mRequest;

    public String getAboutTime() {
        return aboutTime;
    }

    public String getAddress() {
        return address;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getCredit() {
        return credit;
    }

    public String getEmail() {
        return email;
    }

    public String getExtend() {
        return extend;
    }

    public String getFace() {
        return face;
    }

    public int getHomeTownID() {
        return homeTownID;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public int getLiveLocation() {
        return liveLocation;
    }

    public String getLivePlace() {
        return livePlace;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getLoginCity() {
        return loginCity;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public String getLoginSource() {
        return loginSource;
    }

    public String getMsn() {
        return msn;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getPostZip() {
        return postZip;
    }

    public String getQq() {
        return qq;
    }

    public boolean isQqverified() {
        return qqverified;
    }

    public String getRealName() {
        return realName;
    }

    public int getRegistCityID() {
        return registCityID;
    }

    public String getRegistIP() {
        return registIP;
    }

    public String getRegistSource() {
        return registSource;
    }

    public int getSex() {
        return sex;
    }

    public boolean isVerifyBussiness() {
        return verifyBussiness;
    }

    public boolean isVerifyEmail() {
        return verifyEmail;
    }

    public boolean isVerifyFace() {
        return verifyFace;
    }

    public boolean isVerifiedmobile() {
        return verifiedmobile;
    }

    public boolean isVerifyRealName() {
        return verifyRealName;
    }

    public boolean isWeixinverified() {
        return weixinverified;
    }

    public int getWorkLocationID() {
        return workLocationID;
    }

    public String getWorkPlace() {
        return workPlace;
    }

    public boolean isVip() {
        return isVip;
    }

    public boolean isQianGui() {
        return isQianGui;
    }

    public boolean isHasMoney() {
        return hasMoney;
    }

    public String getData() {
        return data;
    }

    public String getWarnkey() {
        return warnkey;
    }

    public String getVcodekey() {
        return vcodekey;
    }

    public String getUserId() {
        return userId;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPpu() {
        return ppu;
    }

    public int getRequestType() {
        return requestType;
    }

    /**
     * Returns the request object stored with the result, or null when none was set or a null was
     * parceled.
     */
    @Nullable
    public Request getRequest() {
        return mRequest;
    }

    /**
     * Returns 0, so this object reports no file descriptors among its contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in declaration order: strings with writeString, which accepts null, ints
     * with writeInt, and each boolean as one byte. Any field added here must be read at the same
     * position in LoginSDKBean(Parcel), or every later read gets the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.aboutTime);
        dest.writeString(this.address);
        dest.writeString(this.birthday);
        dest.writeInt(this.credit);
        dest.writeString(this.email);
        dest.writeString(this.extend);
        dest.writeString(this.face);
        dest.writeInt(this.homeTownID);
        dest.writeString(this.lastUpdateTime);
        dest.writeInt(this.liveLocation);
        dest.writeString(this.livePlace);
        // Booleans are written as 1 for true and 0 for false; the reader treats any nonzero byte
        // as true.
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.loginCity);
        dest.writeString(this.loginIP);
        dest.writeString(this.loginSource);
        dest.writeString(this.msn);
        dest.writeString(this.name);
        dest.writeString(this.nickname);
        dest.writeString(this.phone);
        dest.writeString(this.postZip);
        dest.writeString(this.qq);
        dest.writeByte(this.qqverified ? (byte) 1 : (byte) 0);
        dest.writeString(this.realName);
        dest.writeInt(this.registCityID);
        dest.writeString(this.registIP);
        dest.writeString(this.registSource);
        dest.writeInt(this.sex);
        dest.writeByte(this.verifyBussiness ? (byte) 1 : (byte) 0);
        dest.writeByte(this.verifyEmail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.verifyFace ? (byte) 1 : (byte) 0);
        dest.writeByte(this.verifiedmobile ? (byte) 1 : (byte) 0);
        dest.writeByte(this.verifyRealName ? (byte) 1 : (byte) 0);
        dest.writeByte(this.weixinverified ? (byte) 1 : (byte) 0);
        dest.writeInt(this.workLocationID);
        dest.writeString(this.workPlace);
        dest.writeByte(this.isVip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isQianGui ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasMoney ? (byte) 1 : (byte) 0);
        dest.writeString(this.data);
        dest.writeString(this.warnkey);
        dest.writeString(this.vcodekey);
        dest.writeString(this.userId);
        dest.writeInt(this.code);
        dest.writeString(this.msg);
        dest.writeString(this.errorMsg);
        dest.writeString(this.token);
        dest.writeString(this.mobile);
        dest.writeString(this.ppu);
        dest.writeInt(this.requestType);
        // Writes the nested request with the same flags. A null request is written as a null
        // marker and comes back as null.
        dest.writeParcelable(this.mRequest, flags);
    }

    /**
     * Empty constructor for code that fills the package-private fields directly; all values start
     * at their defaults.
     */
    public LoginSDKBean() {
    }

    /**
     * Rebuilds an instance by reading values back in the order writeToParcel wrote them: for
     * example aboutTime, address and birthday as strings, then credit as an int. Reading a string
     * where an int was written would shift every field that follows.
     */
    protected LoginSDKBean(Parcel in) {
        this.aboutTime = in.readString();
        this.address = in.readString();
        this.birthday = in.readString();
        this.credit = in.readInt();
        this.email = in.readString();
        this.extend = in.readString();
        this.face = in.readString();
        this.homeTownID = in.readInt();
        this.lastUpdateTime = in.readString();
        this.liveLocation = in.readInt();
        this.livePlace = in.readString();
        this.locked = in.readByte() != 0;
        this.loginCity = in.readInt();
        this.loginIP = in.readString();
        this.loginSource = in.readString();
        this.msn = in.readString();
        this.name = in.readString();
        this.nickname = in.readString();
        this.phone = in.readString();
        this.postZip = in.readString();
        this.qq = in.readString();
        this.qqverified = in.readByte() != 0;
        this.realName = in.readString();
        this.registCityID = in.readInt();
        this.registIP = in.readString();
        this.registSource = in.readString();
        this.sex = in.readInt();
        this.verifyBussiness = in.readByte() != 0;
        this.verifyEmail = in.readByte() != 0;
        this.verifyFace = in.readByte() != 0;
        this.verifiedmobile = in.readByte() != 0;
        this.verifyRealName = in.readByte() != 0;
        this.weixinverified = in.readByte() != 0;
        this.workLocationID = in.readInt();
        this.workPlace = in.readString();
        this.isVip = in.readByte() != 0;
        this.isQianGui = in.readByte() != 0;
        this.hasMoney = in.readByte() != 0;
        this.data = in.readString();
        this.warnkey = in.readString();
        this.vcodekey = in.readString();
        this.userId = in.readString();
        this.code = in.readInt();
        this.msg = in.readString();
        this.errorMsg = in.readString();
        this.token = in.readString();
        this.mobile = in.readString();
        this.ppu = in.readString();
        this.requestType = in.readInt();
        // Uses the class loader of Request so the nested Parcelable's class can be found when
        // unparceling.
        this.mRequest = in.readParcelable(Request.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract: the platform calls createFromParcel to rebuild a bean
     * from a received Parcel.
     */
    public static final Creator<LoginSDKBean> CREATOR = new Creator<LoginSDKBean>() {
        @Override
        public LoginSDKBean createFromParcel(Parcel parcel) {
            return new LoginSDKBean(parcel);
        }

        // Allocates an array of the given size with every slot null, for unparceling arrays of
        // beans.
        @Override
        public LoginSDKBean[] newArray(int size) {
            return new LoginSDKBean[size];
        }
    };
}
