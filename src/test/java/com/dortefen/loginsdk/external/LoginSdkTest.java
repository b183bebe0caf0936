/*
 * Checks LoginSdk.register under Robolectric. The first call applies the config to the SDK's
 * static state, and later calls only run the callback. The installed logger depends on whether a
 * custom ILogger or a log level is given. Because the SDK keeps its state in statics, setUp clears
 * LoginSdk's private initialized flag by reflection before each test. installedLogger reads
 * LoginLogger's private logger field to see which logger register put in place.
 */
package com.dortefen.loginsdk.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dortefen.loginsdk.log.AndroidLogger;
import com.dortefen.loginsdk.log.FullLogger;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.login.network.factory.NetworkFactory;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginSdkTest {

    private Application app;

    /** An app's own logger: keeps what it is given. */
    static class ListLogger implements ILogger {
        final List<String> lines = new ArrayList<>();

        /**
         * The tag is ignored; LoginLogger hands over tag and message already joined, as the
         * "A#one" check below shows.
         */
        @Override
        public void setTag(String tag) {
        }

        @Override
        public void log(String content) {
            lines.add(content);
        }

        @Override
        public void log(String content, Throwable e) {
            lines.add(content);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Only this flag is reset, so register runs its setup again. The other static state, such
        // as LoginConfig fields and the installed logger, is not cleared here.
        Field initialized = LoginSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    private static Object installedLogger() throws Exception {
        Field field = LoginLogger.class.getDeclaredField("logger");
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void registerSetsUpTheSdkOnceAndLaterCallsOnlyFireTheCallback() {
        final int[] initialized = {0};
        LoginSdk.RegisterCallback callback = () -> initialized[0]++;
        // The third-login config supplies appId and wxAppId, and clientName is the product id with
        // "-android" appended, as the asserts below check.
        LoginSdk.register(app, new LoginSdk.LoginConfig().setAppId("app").setProductId("shop")
                .setChannel("store").setThirdLoginConfig("qq-id", "wx-id", "wb-key", "wb-url")
                .setLogLevel(ILogger.STANDARD_LOG), callback);

        assertEquals(1, initialized[0]);
        assertTrue(LoginSdk.isInitialized());
        LoginSdk.checkSdkInitialized();
        assertEquals("shop-android", LoginConfig.clientName);
        assertEquals("qq-id", LoginConfig.appId);
        assertEquals("wx-id", LoginConfig.wxAppId);
        // A PPU saved through the SDK's preferences helper must land in the private
        // "wuba_loginParams" preferences of the app passed to register.
        LoginPrivatePreferencesUtils.savePPU("ppu-1");
        assertEquals("ppu-1", app.getSharedPreferences("wuba_loginParams", Context.MODE_PRIVATE).getString("ppu", null));
        assertNotNull(NetworkFactory.getInstance().getRequestQueue());
        assertNotNull(NetworkFactory.getInstance().getNetwork());

        ListLogger second = new ListLogger();
        // A second register with another product and logger must still invoke the callback, so the
        // count goes from 1 to 2. It must leave clientName unchanged and keep the new logger from
        // receiving anything.
        LoginSdk.register(app, new LoginSdk.LoginConfig().setProductId("other").setLogger(second), callback);
        LoginLogger.log("tag", "after");
        assertEquals(2, initialized[0]);
        assertEquals("shop-android", LoginConfig.clientName);
        assertTrue(second.lines.isEmpty());
    }

    @Test
    public void customLoggerWinsOverTheLevelAndServesBothFacades() throws Exception {
        ListLogger custom = new ListLogger();
        // Both a FULL_LOG level and a custom logger are given; the identity check shows that the
        // custom one is installed.
        LoginSdk.register(app, new LoginSdk.LoginConfig().setProductId("p").setLogLevel(ILogger.FULL_LOG).setLogger(custom));
        assertTrue(installedLogger() == custom);
        LoginLogger.log("A", "one");
        LogFacade.logMessage("two");
        // LoginLogger joins tag and message with '#', while LogFacade passes the message as is,
        // and both reach the same custom logger.
        assertTrue(custom.lines.contains("A#one"));
        assertTrue(custom.lines.contains("two"));
    }

    @Test
    public void levelPicksThePresetLoggerAndNoneLogsNothing() throws Exception {
        LoginSdk.register(app, new LoginSdk.LoginConfig().setProductId("p").setLogLevel(ILogger.FULL_LOG));
        assertTrue(installedLogger() instanceof FullLogger);

        // setUp is called again to clear initialized; without this the next register would only
        // fire its callback and keep the FullLogger.
        setUp();
        LoginSdk.register(app, new LoginSdk.LoginConfig().setProductId("p").setLogLevel(ILogger.STANDARD_LOG));
        assertTrue(installedLogger() instanceof AndroidLogger);

        setUp();
        ListLogger custom = new ListLogger();
        // A custom logger given with no log level receives nothing from either facade.
        LoginSdk.register(app, new LoginSdk.LoginConfig().setProductId("p").setLogger(custom));
        LoginLogger.log("A", "one");
        LogFacade.logMessage("two");
        assertTrue(custom.lines.isEmpty());
    }
}
