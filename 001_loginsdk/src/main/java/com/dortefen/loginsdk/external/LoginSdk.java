package com.dortefen.loginsdk.external;

import android.content.Context;

import com.dortefen.lego.clientlog.Lego;
import com.dortefen.loginsdk.log.AndroidLogger;
import com.dortefen.loginsdk.log.FullLogger;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.login.LoginGlobalConfig;
import com.dortefen.loginsdk.login.network.LoginNetworkManager;
import com.dortefen.loginsdk.login.network.factory.NetworkFactory;
import com.dortefen.loginsdk.utils.ImageLoaderUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.utils.deviceinfo.DeviceInfo;
import com.dortefen.uc.RsaCryptService;

/**
 * 提供统一化登录sdk接入流程
 */
public class LoginSdk {

    /**
     * sdk是否初始化
     */
    private static Boolean initialized = false;

    /**
     * 统一sdk配置接口,要求是最先初始化
     * channel 渠道信息
     * productId 产品线id
     * appId  产品线appId
     */
    public final static class LoginConfig {
        /**
         * App id for SDK initialization
         */
        String appId;
        String productId;
        String channel;

        String qqOpenId;
        String wxOpenId;
        String wbOpenId;
        String wbCallback;

        String shieldPrivateKey;

        /**
         * Whether to print log info
         */
        @ILogger.LogLevel
        short logLevel = ILogger.NONE;
        ILogger logger;

        boolean privatePrefsFlag = false;

        /**
         * 设置公司内部或外部appId
         *
         * @param appId 产品线申请的appId
         * @return 设置的配置信息
         */
        public LoginConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 设置产品线id
         *
         * @param productId 自定义产品线id
         * @return 设置的配置信息
         */
        public LoginConfig setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 设置产品渠道id
         *
         * @param channel 自定义产品渠道id
         * @return 设置的配置信息
         */
        public LoginConfig setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * 设置第三方登录配置数据
         *
         * @param qqOpenId   qqOpenId
         * @param wxOpenId   wxOpenId
         * @param wbOpenId   wbOpenId
         * @param wbCallback wbCallback
         * @return 第三方登录配置数据
         */
        public LoginConfig setThirdLoginConfig(String qqOpenId, String wxOpenId, String wbOpenId, String wbCallback) {
            this.qqOpenId = qqOpenId;
            this.wxOpenId = wxOpenId;
            this.wbOpenId = wbOpenId;
            this.wbCallback = wbCallback;
            return this;
        }

        /**
         * 是否打印日志，预置三个日志等级；当日志复杂度较高时，可通过{@link #setLogger(ILogger)}方法定制；
         *
         * @param level 打印日志等级
         * @return 设置的配置信息
         * @see ILogger#NONE
         * @see ILogger#STANDARD_LOG
         * @see ILogger#FULL_LOG
         */
        public LoginConfig setLogLevel(@ILogger.LogLevel short level) {
            logLevel = level;
            return this;
        }

        /**
         * 外部自定义日志打印
         *
         * @param logger 日志输出接口
         * @return 设置的配置信息
         */
        public LoginConfig setLogger(ILogger logger) {
            this.logger = logger;
            return this;
        }

        /**
         * 设置业务风控数据密钥
         *
         * @param key 自定义风控密钥
         * @return 设置的配置信息
         */
        public LoginConfig setShieldPrivateKey(String key) {
            this.shieldPrivateKey = key;
            return this;
        }

    }

    /**
     * sdk是否初始化回调
     */
    public interface RegisterCallback {

        /**
         * sdk初始化完成
         */
        void onInitialized();
    }


    /**
     * 初始化sdk，只能初始化一次
     *
     * @param appContext 应用上下文
     * @param config     定义的配置文件信息
     */
    public static void register(Context appContext, LoginConfig config) {
        register(appContext, config, null);
    }

    /**
     * 初始化sdk
     *
     * @param appContext 应用上下文
     * @param config     定义的配置文件信息
     * @param callback   初始化完成回调
     */
    public static void register(Context appContext, LoginConfig config, RegisterCallback callback) {
        // Later calls skip all setup and only fire the callback, so a second config is ignored
        // completely.
        if (initialized) {
            if (callback != null) {
                callback.onInitialized();
            }
            return;
        }

        // The flag is set before initialization runs, so a failure partway through still leaves
        // the SDK marked initialized and a retry does nothing.
        initialized = true;   //避免重复调用

        // Logging stays enabled at level NONE only when a custom logger is set, since a custom
        // logger is used whatever the level.
        LoginLogger.enabled = config.logLevel != ILogger.NONE;
        LogFacade.enabled = LoginLogger.enabled;
        if (config.logger != null) {   // allow custom logger
            LoginLogger.setLogger(config.logger);
        } else {    // fall on preset loggers
            // NONE has no case and installs no logger.
            switch (config.logLevel) {
                case ILogger.STANDARD_LOG:
                    LoginLogger.setLogger(new AndroidLogger());
                    break;
                case ILogger.FULL_LOG:
                    LoginLogger.setLogger(new FullLogger());
                    break;
            }
        }

        // privatePrefsFlag has no public setter, so it stays false unless set from within this
        // package.
        boolean allow = config.privatePrefsFlag;
        LoginPrivatePreferencesUtils.init(appContext.getApplicationContext(), allow);

        RsaCryptService.init(appContext.getApplicationContext());

        NetworkFactory.init(appContext.getApplicationContext());
        // get network type
        String nType = LoginNetworkManager.getInstance(appContext).getNetworkType();
        //图片加载方案初始化
        ImageLoaderUtils.init(appContext.getApplicationContext());

        // If reading the version name fails, initialization still continues and "unknown" is
        // passed to Lego.
        String version = null;
        try {
            version = DeviceInfo.getAppVersionName(appContext);
        } catch (Exception e) {
            LoginLogger.logError("初始化版本号异常", e);
            version = "unknown";
        }

        // init clientlog here
        Lego.init(appContext, config.appId, config.productId, config.channel, nType, version);
        // init open api here
        LoginGlobalConfig.setQQOpenId(config.qqOpenId);
        LoginGlobalConfig.setWXOpenId(config.wxOpenId);
        LoginGlobalConfig.setWBConfig(config.wbOpenId, config.wbCallback);

        // init shield-sdk here
        LoginGlobalConfig.shieldPrivateKey = config.shieldPrivateKey;
        //设置产品线标识
        LoginGlobalConfig.clientName = config.productId + "-android";

        if (callback != null) {
            callback.onInitialized();
        }
    }

    /**
     * Assert that the SDK has already been initialized
     */
    public static void checkSdkInitialized() {
        // Throws IllegalStateException until register has run at least once.
        if (!isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized, "
                    + "make sure to call LoginSdk.register() first.");
        }
    }

    /**
     * 判断是否sdk已被初始化
     *
     * @return true sdk已初始化； false sdk未初始化
     */
    public synchronized static boolean isInitialized() {
        return initialized;
    }

}
