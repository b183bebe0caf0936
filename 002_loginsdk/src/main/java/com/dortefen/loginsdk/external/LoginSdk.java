/*
 * One-time SDK setup driven by a LoginConfig builder. register sets the static initialized flag,
 * then configures LogFacade from logLevel or a custom logger. It then initialises preferences,
 * crypto, networking, image loading and client logging with the application context, and copies
 * third-party and shield settings into LoginConstants. A later call skips all of this and only
 * reports completion. checkSdkInitialized lets other code require that register has run.
 */
package com.dortefen.loginsdk.external;

import android.content.Context;

import com.dortefen.lego.clientlog.Lego;
import com.dortefen.loginsdk.log.ConsoleLogSink;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.login.network.NetConfig;
import com.dortefen.loginsdk.login.network.factory.NetworkFactory;
import com.dortefen.loginsdk.utils.ImageLoaderUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.utils.deviceinfo.DeviceInfo;
import com.dortefen.uc.RsaCryptService;

/**
 * SDK入口<br/>
 * 第一次使用请注册初始化<br/>
 * Usage:{@link #register(Context, LoginConfig, RegisterCallback)}<br/>
 * 其余操作请使用{@link LoginClient}
 */

public class LoginSdk {

    /**
     * Set once by register and never reset here, so later registers are no-ops whatever config
     * they pass.
     */
    private static Boolean initialized = false;

    public static void register(Context context, LoginConfig config) {
        register(context, config, null);
    }

    /**
     * 注册
     *
     * @param context  上下文
     * @param config   配置参数
     * @param callback 调用完毕回调 非必须
     */
    public static void register(Context context, LoginConfig config, RegisterCallback callback) {
        // A repeated register ignores the new config but still calls the callback, so a caller
        // waiting on it is released.
        if (initialized) {
            if (callback != null) {
                callback.onInitialized();
            }
            return;
        }

        initialized = true;

        // Only 0 disables LogFacade. Any other value, including ones with no matching logger such
        // as 3, leaves logging enabled.
        if( config.logLevel == 0 ) {
            LogFacade.enabled = false;
        } else {
            LogFacade.enabled = true;
        }

        // A custom logger wins over logLevel. Without one, 1 selects LoginLogger, 2 selects
        // ConsoleLogSink, and other levels leave the current logger unchanged.
        if (config.logger != null) {
            LogFacade.setLogger(config.logger);
        } else {
            final String pkgName = context.getPackageName();
            switch (config.logLevel) {
                case 1:
                    LogFacade.setLogger(new LoginLogger(pkgName));
                    break;
                case 2:
                    LogFacade.setLogger(new ConsoleLogSink(pkgName));
                    break;
                default:
                    break;
            }
        }

        boolean sharedPrefsFlag = config.sharedPrefsFlag;

        // Preferences are set up first with the application context so the steps that follow can
        // use them.
        LoginPrivatePreferencesUtils.init(context.getApplicationContext(),sharedPrefsFlag);

        RsaCryptService.init(context.getApplicationContext());
        NetworkFactory.init(context.getApplicationContext());
        // The environment is read only after NetworkFactory.init and is passed on to the
        // client-log init below.
        String env = NetConfig.getInstance(context).getEnvironment();

        ImageLoaderUtils.init(context.getApplicationContext());

        String version = null;
        // If reading the version name throws, "unknown" is reported in its place so init can go
        // on.
        try {
            version = DeviceInfo.getVersionName(context);
        } catch (Exception e) {
            LogFacade.logError2("\u521d\u59cb\u5316\u7248\u672c\u53f7\u5f02\u5e38", e);
            version = "unknown";
        }
        Lego.init(context, config.appId, config.productId, config.channel, env, version);

        LoginConstants.setQqAppId(config.qqOpenId);
        LoginConstants.setWxAppId(config.wxOpenId);
        LoginConstants.setWeiboConfig(config.wbOpenId, config.wbCallback);
        LoginConstants.shieldPrivateKey = config.shieldPrivateKey;
        // Example: productId "abc" gives "abc-android". If productId was never set, the result is
        // "null-android".
        LoginConstants.productSource = config.productId + "-android";

        if (callback != null) {
            callback.onInitialized();
        }
    }

    /**
     * 检查SDK是否初始化 否则抛出异常{@link IllegalStateException}
     *
     * @throws IllegalStateException
     * @see #register(Context, LoginConfig, RegisterCallback)
     */
    public static void checkSdkInitialized() {
        // Throws IllegalStateException until register has set initialized.
        if (!isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized, " +
                    "make sure to call LoginSdk.register() first.");
        }
    }

    /**
     * 是否已经初始化{@link #register(Context, LoginConfig, RegisterCallback)}
     *
     * @return 已经初始化返回true
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }


    /**
     * SDK配置<br/>
     * 初始化函数的参数
     * {@link #register(Context, LoginConfig, RegisterCallback)}
     */
    public static final class LoginConfig {

        /**
         * Package-private fields so that register reads them directly. Each setter returns this
         * for chaining.
         */
        String qqOpenId, wxOpenId, wbOpenId, wbCallback;
        String appId, channel, productId;
        ILogger logger;
        // 0 不打印日志，1 写入日志文件，2 输出到控制台
        short logLevel = 0;
        /**
         * Defaults to false and is passed unchanged to LoginPrivatePreferencesUtils.init.
         */
        boolean sharedPrefsFlag = false;
        String shieldPrivateKey;


        /**
         * 设置项目Id
         */
        public LoginConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 设置产品Id
         * 产品Id标识不同产品App
         */
        public LoginConfig setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 设置渠道号
         */
        public LoginConfig setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * 第三方认证对应配置<br/>
         *
         * @param qqOpenId 认证使用的APP KEY
         * @param wxOpenId 认证使用的APP ID
         * @param wbOpenId 认证使用的APP ID
         * @param wbCallback 认证使用的回调地址
         */
        public LoginConfig setThirdLoginConfig(String qqOpenId,
                                               String wxOpenId, String wbOpenId, String wbCallback) {
            this.qqOpenId = qqOpenId;
            this.wxOpenId = wxOpenId;
            this.wbOpenId = wbOpenId;
            this.wbCallback = wbCallback;
            return this;
        }

        /**
         * 设置日志级别
         * 0 不打印，1 写入文件，2 输出到控制台
         */
        public LoginConfig setLogLevel(short level) {
            // The level is stored as given; register interprets it as described on the field
            // above.
            this.logLevel = level;
            return this;
        }

        /**
         * {@link ILogger}
         */
        public LoginConfig setLogger(ILogger logger) {
            this.logger = logger;
            return this;
        }

        /**
         * 设置防水墙私钥
         */
        public LoginConfig setShieldPrivateKey(String shieldPrivateKey) {
            this.shieldPrivateKey = shieldPrivateKey;
            return this;
        }
    }

    /**
     * 注册完成回调<br/>
     * 使用{@link #register(Context, LoginConfig, RegisterCallback)}
     */
    public interface RegisterCallback {

        /**
         * 注册完毕
         * 注册完毕方可进行其他操作
         */
        void onInitialized();

    }
}
