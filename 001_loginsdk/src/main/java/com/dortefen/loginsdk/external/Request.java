/*
 * Carries one login operation into the SDK: an operate code plus a Bundle of UI options built by
 * Request.Builder. Builder.create takes an instance from a small static pool or makes a new one,
 * then fills both fields. LoginClient.launch later calls recycle, which clears the fields and
 * pushes the object back, keeping at most three pooled instances. A Request can also travel as a
 * Parcelable, writing and reading the operate code and then the Bundle.
 */
package com.dortefen.loginsdk.external;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.log.LoginLogger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Request implements Parcelable {

    /**
     * 统一用于登录
     */
    public static final int LOGIN = 1;
    /**
     * Operate codes are LOGIN plus an offset: REGISTER 2, BIND_PHONE 3, UNBIND_PHONE 5,
     * LOGIN_SHIELD 6, BIND_QQ 9 up to BIND_PAGE 13; 4 is held by legacyOperate, so a new code must
     * avoid it and the existing values.
     */
    public static final int REGISTER = LOGIN + 1;
    /**
     * 绑定手机
     */
    public static final int BIND_PHONE = LOGIN + 2;

    /**
     * 解绑手机
     */
    public static final int UNBIND_PHONE = LOGIN + 4;

    /**
     * sdk调用login中shield方式
     */
    public static final int LOGIN_SHIELD = LOGIN + 5;
    /**
     * 绑定qq
     */
    public static final int BIND_QQ = LOGIN + 8;
    /**
     * 绑定微信
     */
    public static final int BIND_WX = LOGIN + 9;
    /**
     * 登录微信
     */
    public static final int LOGIN_WX = LOGIN + 10;
    /**
     * 绑定第三方账号
     */
    public static final int BIND_THIRD = LOGIN + 11;
    /**
     * 绑定详情页
     */
    public static final int BIND_PAGE = LOGIN + 12;


    /**
     * Operate a new Builder starts with, and the value recycle resets a request to.
     */
    private static final int defaultOperate = LOGIN;
    private static final int legacyOperate = LOGIN + 3;

    /**
     * Source-only marker on operate arguments; it lists no allowed values, so any int is accepted
     * at runtime.
     */
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.METHOD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Operate {
    }

    /**
     * Defaults leave every entrance and button enabled with the built-in logo; only setters called
     * before create change the result.
     */
    public static class Builder {

        private int operate = defaultOperate;

        private int logoResId = R.drawable.loginsdk_account_newlogin_logo;

        private boolean closeButtonEnable = true;

        private boolean socialEntranceEnable = true;

        private boolean phoneLoginEnable = true;

        private boolean forgetPwdEnable = true;

        private boolean registEnable = true;

        private String loginProtocolActivity = "";

        private String loginFinishJumpActivity = "";

        private String businessShieldParams;

        private Bundle extra;

        @CheckResult
        public Builder setOperate(@Operate int operate) {
            this.operate = operate;
            return this;
        }

        @CheckResult
        public Builder setLogoResId(@DrawableRes int resId) {
            this.logoResId = resId;
            return this;
        }

        @CheckResult
        public Builder setCloseButtonEnable(boolean enable) {
            this.closeButtonEnable = enable;
            return this;
        }

        @CheckResult
        public Builder setSocialEntranceEnable(boolean enable) {
            this.socialEntranceEnable = enable;
            return this;
        }

        @CheckResult
        public Builder setPhoneLoginEnable(boolean enable) {
            this.phoneLoginEnable = enable;
            return this;
        }

        @CheckResult
        public Builder setForgetPwdEnable(boolean enable) {
            this.forgetPwdEnable = enable;
            return this;
        }

        @CheckResult
        public Builder setRegistEnable(boolean enable) {
            this.registEnable = enable;
            return this;
        }

        public Builder setBusinessShieldParams(String params) {
            this.businessShieldParams = params;
            return this;
        }

        @CheckResult
        public Builder setExtra(Bundle extra) {
            this.extra = extra;
            return this;
        }

        /**
         * 设置登录协议跳转页面
         *
         * @param activity activity 参数
         * @return 设置的请求信息
         */
        public Builder setLoginProtocolActivity(Class<? extends Activity> activity) {
            // getCanonicalName returns null for local or anonymous classes; create treats null as
            // empty and then omits the protocol key.
            loginProtocolActivity = activity.getCanonicalName();
            return this;
        }

        /**
         * 设置登录成功后跳转页面
         *
         * @param activity activity 参数
         * @return 设置的请求信息
         */
        public Builder setLoginFinishJumpActivity(Class<? extends Activity> activity) {
            // Unlike the protocol page, create always writes this name, even when it is empty.
            loginFinishJumpActivity = activity.getCanonicalName();
            return this;
        }

        /**
         * 组装登录请求对象
         *
         * @return 请求登录对象
         */
        public Request create() {
            // May return a pooled object; recycle already cleared it and both fields are
            // overwritten below, so nothing from its earlier use carries over.
            Request request = Request.obtainInstance();

            Bundle params = new Bundle();
            // The shield parameters and protocol page are written only when set; the remaining
            // keys always appear, holding the builder defaults when untouched.
            if (businessShieldParams != null) {
                params.putString("com.dortefen:loginsdk:business_shield_params", businessShieldParams);
            }
            if (!TextUtils.isEmpty(loginProtocolActivity)) {
                params.putString("com.dortefen:loginsdk:login_protocol", loginProtocolActivity);
            }
            params.putInt("com.dortefen:loginsdk:logo_res", logoResId);
            params.putBoolean("com.dortefen:loginsdk:is_close_enable", closeButtonEnable);
            params.putBoolean("com.dortefen:loginsdk:is_social_entrance_enable", socialEntranceEnable);
            params.putBoolean("com.dortefen:loginsdk:is_login_register_enable", registEnable);
            params.putBoolean("com.dortefen:loginsdk:is_login_login_enable", phoneLoginEnable);
            params.putBoolean("com.dortefen:loginsdk:is_login_forget_pwd_enable", forgetPwdEnable);
            params.putString("com.dortefen:loginsdk:login_finish_jump", loginFinishJumpActivity);
            // Extra is merged last, so any of its keys that match the SDK's own names replace the
            // values written above.
            if (extra != null) {
                params.putAll(extra);
            }
            request.params = params;
            request.operate = operate;
            return request;
        }
    }

    private int operate;
    private Bundle params;


    /**
     * Recycled requests form a singly linked stack: recycledHead is the top, nextRecycled links
     * each entry and poolSize counts them; all three change only while poolLock is held.
     */
    private static final Object poolLock = new Object();
    private static Request recycledHead;
    private static int poolSize = 0;
    /**
     * Cap on pooled requests; a request recycled while three are already pooled is not kept and is
     * left to garbage collection.
     */
    private static final int maxPoolSize = 3;

    Request nextRecycled;

    private Request() {
    }

    private static Request obtainInstance() {
        synchronized (poolLock) {
            // Pops the top entry and clears its link so the handed-out request holds no reference
            // to other pooled ones.
            if (recycledHead != null) {
                Request request = recycledHead;
                recycledHead = request.nextRecycled;
                request.nextRecycled = null;
                poolSize--;

                LoginLogger.log("Obtain recycled request");
                return request;
            }
        }

        LoginLogger.log("No recycled request, make new instance");
        return new Request();
    }

    public int getOperate() {
        return operate;
    }

    public Bundle getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "Request{" +
                "mOperate=" + operate +
                ", mParams=" + (params != null ? params.toString() : "") +
                '}';
    }

    /**
     * Package-private, so only code in this package, such as LoginClient.launch, returns requests
     * to the pool; the fields are reset before the push so a pooled object carries no earlier
     * data.
     */
    void recycle() {
        operate = defaultOperate;
        params = null;

        synchronized (poolLock) {
            if (poolSize < maxPoolSize) {
                nextRecycled = recycledHead;
                recycledHead = this;
                poolSize++;
            }
        }

        LoginLogger.log("Request recycled");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.operate);
        dest.writeBundle(this.params);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, unmarshalling the Bundle with
     * Request's class loader; instances made this way bypass the pool.
     */
    protected Request(Parcel in) {
        this.operate = in.readInt();
        this.params = in.readBundle(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel source) {
            return new Request(source);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
