/*
 * Builds LoginSDKBean results in four ways: a full copy of a UserInfoBean, a copy of only the
 * PassportCommonBean fields with placeholder profile values, an error bean with code -999, and a
 * fail bean with code 101. Every builder stores the Request and sets requestType to
 * mRequest.getOperate(), or to 1 when the request is null. The two converters return null for null
 * input instead of an empty bean.
 */
package com.dortefen.loginsdk.model;

import com.dortefen.loginsdk.external.Request;

public class UserInfoConverter {
    /**
     * Copies each profile field one to one, then the inherited token, code and message fields. It
     * returns null when userInfo is null, so callers must check the result before using it.
     */
    public static LoginSDKBean toLoginSDKBean(UserInfoBean userInfo, Request mRequest) {
        if (userInfo == null) {
            return null;
        }
        LoginSDKBean loginBean = new LoginSDKBean();
        loginBean.address = userInfo.getAddress();
        loginBean.birthday = userInfo.getBirthday();
        loginBean.aboutTime = userInfo.getAboutTime();
        loginBean.credit = userInfo.getCredit();

        loginBean.email = userInfo.getEmail();
        loginBean.extend = userInfo.getExtend();
        loginBean.face = userInfo.getFace();
        loginBean.homeTownID = userInfo.getHomeTownID();
        loginBean.lastUpdateTime = userInfo.getLastUpdateTime();
        loginBean.liveLocation = userInfo.getLiveLocation();
        loginBean.livePlace = userInfo.getLivePlace();
        loginBean.locked = userInfo.isLocked();
        loginBean.loginCity = userInfo.getLoginCity();
        loginBean.loginIP = userInfo.getLoginIP();
        loginBean.loginSource = userInfo.getLoginSource();
        loginBean.msn = userInfo.getMsn();
        loginBean.name = userInfo.getName();
        loginBean.nickname = userInfo.getNickname();
        loginBean.phone = userInfo.getPhone();
        loginBean.postZip = userInfo.getPostZip();

        loginBean.qq = userInfo.getQq();
        // Uses the plain is… readers; the …Alt readers in UserInfoBean return the same values.
        loginBean.qqverified = userInfo.isQqverified();
        loginBean.realName = userInfo.getRealName();
        loginBean.registCityID = userInfo.getRegistCityID();
        loginBean.registIP = userInfo.getRegistIP();
        loginBean.registSource = userInfo.getRegistSource();
        loginBean.sex = userInfo.getSex();
        loginBean.verifyBussiness = userInfo.isVerifyBussiness();
        loginBean.verifyEmail = userInfo.isVerifyEmail();
        loginBean.verifyFace = userInfo.isVerifyFace();

        loginBean.verifiedmobile = userInfo.isVerifiedmobile();
        loginBean.verifyRealName = userInfo.isVerifyRealName();
        loginBean.weixinverified = userInfo.isWeixinverified();
        loginBean.workLocationID = userInfo.getWorkLocationID();
        loginBean.workPlace = userInfo.getWorkPlace();

        loginBean.isVip = userInfo.isVip();
        loginBean.isQianGui = userInfo.isQianGui();
        loginBean.hasMoney = userInfo.isHasMoney();

        loginBean.data = userInfo.getData();
        // warnkey and token are both filled from getToken, so in this method the two always hold
        // the same value.
        loginBean.warnkey = userInfo.getToken();
        loginBean.vcodekey = userInfo.getVcodekey();
        loginBean.userId = userInfo.getUserId();
        loginBean.code = userInfo.getCode();
        loginBean.msg = userInfo.getMsg();
        loginBean.errorMsg = userInfo.getErrorMsg();
        loginBean.token = userInfo.getToken();
        loginBean.mobile = userInfo.getMobile();

        // ppu comes from the inherited getter, since UserInfoBean defines no getPpu of its own.
        loginBean.ppu = userInfo.getPpu();

        // Example: with mRequest null, requestType becomes 1; otherwise it is whatever getOperate
        // returns.
        loginBean.requestType = mRequest != null ? mRequest.getOperate() : 1;
        // The Request reference itself is kept, so later changes to that object show through
        // loginBean.mRequest.
        loginBean.mRequest = mRequest;
        return loginBean;
    }

    /**
     * For when only PassportCommonBean fields are available. It copies the ten common fields and
     * gives every profile field a placeholder: an empty string for text, -1 for ints and false for
     * flags. No profile string is left null.
     */
    public static LoginSDKBean toLoginSDKBeanFromCommon(PassportCommonBean commonBean, Request mRequest) {
        if (commonBean == null) {
            return null;
        }
        LoginSDKBean loginBean = new LoginSDKBean();
        loginBean.data = commonBean.getData();
        // As in toLoginSDKBean, warnkey takes the token value.
        loginBean.warnkey = commonBean.getToken();
        loginBean.vcodekey = commonBean.getVcodekey();
        loginBean.userId = commonBean.getUserId();
        loginBean.code = commonBean.getCode();
        loginBean.msg = commonBean.getMsg();
        loginBean.errorMsg = commonBean.getErrorMsg();
        loginBean.token = commonBean.getToken();
        loginBean.mobile = commonBean.getMobile();
        loginBean.ppu = commonBean.getPpu();

        loginBean.address = "";
        loginBean.birthday = "";
        loginBean.aboutTime = "";
        // -1 stands for no value on this path, while a full copy from an unset UserInfoBean would
        // carry 0.
        loginBean.credit = -1;

        loginBean.email = "";
        loginBean.extend = "";
        loginBean.face = "";
        loginBean.homeTownID = -1;
        loginBean.lastUpdateTime = "";
        loginBean.liveLocation = -1;
        loginBean.livePlace = "";
        loginBean.locked = false;
        loginBean.loginCity = -1;
        loginBean.loginIP = "";
        loginBean.loginSource = "";
        loginBean.msn = "";
        loginBean.name = "";
        loginBean.nickname = "";
        loginBean.phone = "";
        loginBean.postZip = "";

        loginBean.qq = "";
        loginBean.qqverified = false;
        loginBean.realName = "";
        loginBean.registCityID = -1;
        loginBean.registIP = "";
        loginBean.registSource = "";
        // sex gets -1 too, the same placeholder as the id fields.
        loginBean.sex = -1;
        loginBean.verifyBussiness = false;
        loginBean.verifyEmail = false;
        loginBean.verifyFace = false;

        loginBean.verifiedmobile = false;
        loginBean.verifyRealName = false;
        loginBean.weixinverified = false;
        loginBean.workLocationID = -1;
        loginBean.workPlace = "";

        loginBean.isVip = false;
        loginBean.isQianGui = false;
        loginBean.hasMoney = false;

        loginBean.requestType = mRequest != null ? mRequest.getOperate() : 1;
        loginBean.mRequest = mRequest;

        return loginBean;
    }

    /**
     * Needs no source bean. It sets code to -999, stores msg, and fills every other string with an
     * empty string, ints with -1 and flags with false. Only msg and mRequest can end up null, and
     * only when those arguments are null.
     */
    public static LoginSDKBean createErrorBean(String msg, Request mRequest){
        LoginSDKBean loginBean = new LoginSDKBean();
        loginBean.msg = msg;
        loginBean.data = "";
        loginBean.warnkey = "";
        loginBean.vcodekey = "";
        loginBean.userId = "";
        // -999 sets this bean apart from createFailBean's 101 and from codes copied by the two
        // converters.
        loginBean.code = -999;
        loginBean.errorMsg = "";
        loginBean.token = "";
        loginBean.mobile = "";
        loginBean.ppu = "";

        loginBean.address = "";
        loginBean.birthday = "";
        loginBean.aboutTime = "";
        loginBean.credit = -1;

        loginBean.email = "";
        loginBean.extend = "";
        loginBean.face = "";
        loginBean.homeTownID = -1;
        loginBean.lastUpdateTime = "";
        loginBean.liveLocation = -1;
        loginBean.livePlace = "";
        loginBean.locked = false;
        loginBean.loginCity = -1;
        loginBean.loginIP = "";
        loginBean.loginSource = "";
        loginBean.msn = "";
        loginBean.name = "";
        loginBean.nickname = "";
        loginBean.phone = "";
        loginBean.postZip = "";

        loginBean.qq = "";
        loginBean.qqverified = false;
        loginBean.realName = "";
        loginBean.registCityID = -1;
        loginBean.registIP = "";
        loginBean.registSource = "";
        loginBean.sex = -1;
        loginBean.verifyBussiness = false;
        loginBean.verifyEmail = false;
        loginBean.verifyFace = false;

        loginBean.verifiedmobile = false;
        loginBean.verifyRealName = false;
        loginBean.weixinverified = false;
        loginBean.workLocationID = -1;
        loginBean.workPlace = "";

        loginBean.isVip = false;
        loginBean.isQianGui = false;
        loginBean.hasMoney = false;
        loginBean.requestType = mRequest != null ? mRequest.getOperate() : 1;
        loginBean.mRequest = mRequest;
        return loginBean;
    }

    /**
     * Sets only code 101, msg and the two request fields. Every other field keeps the value a new
     * LoginSDKBean starts with, unlike createErrorBean, which fills them all.
     */
    public static LoginSDKBean createFailBean(String msg, Request mRequest){
        LoginSDKBean failBean = new LoginSDKBean();
        failBean.code = 101;
        failBean.msg = msg;

        failBean.requestType = mRequest != null ? mRequest.getOperate() : 1;
        failBean.mRequest = mRequest;
        return failBean;
    }
}
