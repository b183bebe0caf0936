/*
 * Parcelable operation request made of an int operation code and a Bundle of UI options.
 * Builder.create fills the Bundle under fixed keys and takes the instance from a small static
 * pool. After LoginClient.launch, recycle resets the instance and pushes it back onto the pool.
 * The pool is a singly linked free list guarded by POOL_LOCK and capped at MAX_POOL_SIZE.
 * Parceling writes and reads operate and then params, in that order.
 */
package com.dortefen.loginsdk.external;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.log.LogFacade;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 操作请求
 */
public class Request implements Parcelable {

    /**
     * 默认操作 = {@link #LOGIN}
     */
    private static final int DEFAULT_OPERATE = 1;
    /**
     * 保留的操作类型
     */
    private static final int SPARE_OPERATE = 4;
    /**
     * 登陆
     */
    public static final int LOGIN = DEFAULT_OPERATE;
    /**
     * 注册
     */
    public static final int REGISTER = 2;
    /**
     * 绑定手机
     */
    public static final int BIND_PHONE = 3;
    /**
     * 解绑手机
     */
    public static final int UNBIND_PHONE = 5;
    /**
     * 登陆防水墙
     * 请传入防水墙参数{@link Request.Builder#setBusinessShieldParams(String)}
     */
    public static final int LOGIN_SHIELD = 6;
    /**
     * 绑定QQ
     */
    public static final int BIND_QQ = 9;
    /**
     * 绑定微信
     */
    public static final int BIND_WX = 10;
    /**
     * 微信登录
     */
    public static final int LOGIN_WX = 11;
    /**
     * 第三方帐号绑定入口页
     */
    public static final int BIND_THIRD = 12;
    /**
     * 绑定入口页
     */
    public static final int BIND_PAGE = 13;

    @IntDef({LOGIN, REGISTER, BIND_PHONE, UNBIND_PHONE,LOGIN_SHIELD})
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.METHOD})
    public @interface Operate {
    }

    /**
     * Starts at 0 for a new instance and becomes DEFAULT_OPERATE after recycle. create always
     * overwrites it.
     */
    private int operate;
    private Bundle params;

    /**
     * Instances come only from obtain, used by Builder.create, or from the Parcel constructor.
     */
    private Request() {

    }

    /**
     * Link to the next free instance while this one sits in the pool. It is null while the request
     * is in use.
     */
    Request nextRecycled;
    private static final Object POOL_LOCK = new Object();
    /**
     * Head of the free list. poolSize counts its entries and stays between 0 and MAX_POOL_SIZE.
     */
    private static Request recycledHead;
    private static int poolSize = 0;

    private static final int MAX_POOL_SIZE = 3;

    /**
     * Pops the head under the lock. The instance is unlinked and the count lowered before it is
     * returned.
     */
    private static Request obtain() {
        synchronized (POOL_LOCK) {
            if (recycledHead != null) {
                Request ret = recycledHead;
                recycledHead = ret.nextRecycled;
                ret.nextRecycled = null;
                poolSize--;
                LogFacade.logMessage("Obtain recycled request");
                return ret;
            }
        }
        // Reached only when the pool is empty. The allocation runs outside the lock.
        LogFacade.logMessage("No recycled request, make new instance");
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
     * Package-private and called by LoginClient.launch. Fields are cleared first so a pooled
     * instance holds no Bundle. Example: with 3 entries already pooled, a fourth recycled request
     * is not linked and is left for garbage collection.
     */
    void recycle() {
        operate = DEFAULT_OPERATE;
        params = null;
        synchronized (POOL_LOCK) {
            if (poolSize < MAX_POOL_SIZE) {
                nextRecycled = recycledHead;
                recycledHead = this;
                poolSize++;
            }
        }
        LogFacade.logMessage("Request recycled");
    }

    public static class Builder {
        private int operate = DEFAULT_OPERATE;
        /**
         * Default logo, used unless setLogoResId is called.
         */
        private int logoResId = R.drawable.loginsdk_account_newlogin_logo;
        private boolean closeButtonEnable = true;
        private boolean socialEntranceEnable = true;
        private boolean phoneLoginEnable = true;
        private boolean forgetPwdEnable = true;
        private boolean registEnable = true;
        /**
         * Empty by default. create adds the protocol key only when this is non-empty, but always
         * adds the finish-jump key, even as "".
         */
        private String loginProtocolActivity = "";
        private String loginFinishJumpActivity = "";
        private boolean waitSecondsAfterLogin = false;
        private String businessShieldParams;
        private Bundle extra;

        /**
         * 设置操作类型
         */
        @CheckResult
        public Builder setOperate(@Operate int operate) {
            this.operate = operate;
            return this;
        }

        /**
         * 设置登录页的logo资源id
         */
        @CheckResult
        public Builder setLogoResId(@DrawableRes int resId) {
            this.logoResId = resId;
            return this;
        }

        /**
         * 关闭按钮是否可用
         */
        @CheckResult
        public Builder setCloseButtonEnable(boolean enable) {
            this.closeButtonEnable = enable;
            return this;
        }

        /**
         * 是否显示第三方登录的入口
         */
        @CheckResult
        public Builder setSocialEntranceEnable(boolean enable) {
            this.socialEntranceEnable = enable;
            return this;
        }

        /**
         * 是否显示手机登录的入口
         */
        @CheckResult
        public Builder setPhoneLoginEnable(boolean enable) {
            this.phoneLoginEnable = enable;
            return this;
        }

        /**
         * 是否显示忘记密码的入口
         */
        @CheckResult
        public Builder setForgetPwdEnable(boolean enable) {
            this.forgetPwdEnable = enable;
            return this;
        }

        /**
         * 是否显示注册的入口
         */
        @CheckResult
        public Builder setRegistEnable(boolean enable) {
            this.registEnable = enable;
            return this;
        }

        /**
         * 设置防水墙入参
         */
        public Builder setBusinessShieldParams(String businessShieldParams) {
            this.businessShieldParams = businessShieldParams;
            return this;
        }

        /**
         * 设置Request参数
         */
        @CheckResult
        public Builder setExtra(Bundle extra) {
            this.extra = extra;
            return this;
        }

        /**
         * 设置登录协议Activity
         */
        public Builder setLoginProtocolActivity(Class<? extends Activity> clazz) {
            // getCanonicalName returns null for anonymous and local classes. TextUtils.isEmpty
            // treats that null as empty, so create leaves out the protocol key.
            this.loginProtocolActivity = clazz.getCanonicalName();
            return this;
        }
        /**
         * 设置登录完成跳转Activity
         */
        public Builder setLoginFinishJumpActivity(Class<? extends Activity> clazz) {
            this.loginFinishJumpActivity = clazz.getCanonicalName();
            return this;
        }
        /**
         * 设置登录成功后是否等待几秒再关闭页面，默认不等待
         */
        public Builder setWaitSecondsAfterLoginSucceed(boolean waitSecondsAfterLogin) {
            this.waitSecondsAfterLogin = waitSecondsAfterLogin;
            return this;
        }

        /**
         * 创建Request
         */
        public Request create() {
            // The instance may be a recycled one. create overwrites both of its fields, so nothing
            // from the previous use remains.
            Request request = Request.obtain();

            Bundle bundle = new Bundle();
            // The shield params key is added only when a value was set. LOGIN_SHIELD requests are
            // documented to need it.
            if (businessShieldParams != null) {
                bundle.putString("com.dortefen:loginsdk:business_shield_params", businessShieldParams);
            }
            if(!TextUtils.isEmpty(loginProtocolActivity)){
                bundle.putString("com.dortefen:loginsdk:login_protocol", loginProtocolActivity);
            }
            bundle.putInt("com.dortefen:loginsdk:logo_res", logoResId);
            bundle.putBoolean("com.dortefen:loginsdk:is_close_enable", closeButtonEnable);
            bundle.putBoolean("com.dortefen:loginsdk:is_social_entrance_enable", socialEntranceEnable);
            bundle.putBoolean("com.dortefen:loginsdk:is_login_register_enable", registEnable);
            bundle.putBoolean("com.dortefen:loginsdk:is_login_login_enable", phoneLoginEnable);
            bundle.putBoolean("com.dortefen:loginsdk:is_login_forget_pwd_enable", forgetPwdEnable);
            bundle.putString("com.dortefen:loginsdk:login_finish_jump", loginFinishJumpActivity);
            bundle.putBoolean("com.dortefen:loginsdk:is_is_wait_seconds_before_finish_ui", waitSecondsAfterLogin);
            // extra is merged last, so any extra key with the same name as a builder key replaces
            // the builder's value.
            if (extra != null) {
                bundle.putAll(extra);
            }
            request.params = bundle;
            request.operate = operate;
            return request;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: operate first, then the Bundle.
        dest.writeInt(this.operate);
        dest.writeBundle(this.params);
    }

    protected Request(Parcel in) {
        this.operate = in.readInt();
        // The Bundle is read with this class's class loader so its values can be rebuilt.
        this.params = in.readBundle(getClass().getClassLoader());
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel source) {
            // Unparceled requests skip the pool, but a later recycle can still add them to it.
            return new Request(source);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
