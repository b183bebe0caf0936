/*
 * Tests LoginClient's account calls that open no screen: registering callbacks, checking and
 * storing the PPU, fetching basic info, logging out, the getters and savers, migrating old
 * preferences, clearing the log, uploading the profile, and the offline answer. loggedInUser puts
 * an account with profile, phone and a WeChat link on PassportServer and signs it in. checkPpu
 * then runs a PPU check and waits for its event, which stores the user fields the getters read.
 * webCookies reads the cookies the SDK writes for LoginConfig.cookieDomain.
 */
package com.dortefen.loginsdk.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.CookieManager;

import com.dortefen.loginsdk.activity.OfflineAlertActivity;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.model.LoginSDKBean;
import com.dortefen.loginsdk.testing.SdkTestCase;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.passport.PassportServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** LoginClient's account calls, made as a host app makes them, against the passport stand-in. */
public class LoginClientAccountTest extends SdkTestCase {

    /**
     * Set by loggedInUser and still null in tests that don't call it.
     */
    private String uid;

    /** An account with a profile and bindings on the service, logged in on this device. */
    private void loggedInUser() {
        // The third argument is the phone that the phone getter later returns.
        uid = PassportServer.addAccount("zhangsan", "pass1234", "13800001111");
        PassportServer.setNickname(uid, "阿三");
        PassportServer.setHeadUrl(uid, "http://img.example/zs.png");
        PassportServer.linkThirdParty(uid, "WECHAT", "wx-zs");
        logIn("zhangsan", "pass1234");
    }

    private void checkPpu() {
        // Counting existing events first makes the wait independent of earlier results. For
        // example, with 1 event already present it waits for event 2.
        int before = callback.events.size();
        LoginClient.doValidatePPUOperate(app);
        callback.awaitEvent(before + 1);
    }

    private static String webCookies() {
        // Returns the cookie string CookieManager holds for the SDK's cookie domain.
        return CookieManager.getInstance().getCookie(LoginConfig.cookieDomain);
    }

    @Test
    public void eachRegisteredCallbackGetsAResultOnce() {
        RecordingCallback other = new RecordingCallback();
        LoginClient.register(other);
        LoginClient.register(other);
        LoginClient.register(callback);
        // other is registered twice and callback once, yet only 2 entries exist, so a repeated
        // registration adds nothing.
        assertEquals(2, LoginClient.getRegisteredCallback().size());

        LoginClient.doLogoutOperate(app);
        LoginClient.unregister(other);
        LoginClient.doLogoutOperate(app);

        // The first logout reached both callbacks; after unregister only callback received the
        // second, giving 1 and 2 events.
        assertEquals(1, other.events.size());
        assertEquals("logout true 注销登录", other.events.get(0));
        assertEquals(2, callback.events.size());
        assertEquals(1, LoginClient.getRegisteredCallback().size());
    }

    @Test
    public void validatePpuStoresTheUserAndWritesTheSessionCookies() {
        loggedInUser();
        String ppu = LoginClient.doGetPPUOperate(app);
        LoginClient.doValidatePPUOperate(app);
        // The service sees a single validate request and the callback a single event.
        LoginClient.doValidatePPUOperate(app); // still running: not started again

        assertEquals("checkPPU true 验证成功", callback.awaitEvent(1));
        LoginSDKBean bean = callback.lastBean();
        assertEquals(uid, bean.getUserId());
        assertEquals(ppu, bean.getPpu());
        assertEquals(1, PassportServer.requestCount("ppu/validate"));
        assertEquals(ppu, LoginClient.doGetPPUOperate(app));
        assertEquals("阿三", LoginClient.doGetUnicknameOperate(app));
        // The PPU and uid are written as quoted cookie values.
        assertTrue(webCookies(), webCookies().contains("PPU=\"" + ppu + "\""));
        assertTrue(webCookies(), webCookies().contains("uid=\"" + uid + "\""));
        // idle lets any late callback run before the event count is checked.
        idle();
        assertEquals(1, callback.events.size());
    }

    @Test
    public void basicInfoReportsTheUserOrTheServicesMessage() {
        loggedInUser();
        LoginClient.doGetBasicInfoOperate(app);
        assertEquals("userInfo true 获取用户信息成功", callback.awaitEvent(1));
        assertEquals("阿三", callback.lastBean().getNickname());
        assertEquals("zhangsan", callback.lastBean().getName());
        assertEquals("13800001111", callback.lastBean().getMobile());

        // Storing a PPU the service does not accept makes the next info request fail with the
        // service's own message as event 2.
        LoginClient.doSavePPUOperate(app, "UID=1&SIG=stale");
        LoginClient.doGetBasicInfoOperate(app);
        assertEquals("userInfo false 登录状态已失效，请重新登录", callback.awaitEvent(2));

        // with the service unreachable the request fails and the callback hears of it
        PassportServer.stop();
        LoginClient.doGetBasicInfoOperate(app);
        // Only the prefix is checked, since the text of a connection failure is not fixed by this
        // test.
        assertTrue(callback.awaitEvent(3).startsWith("userInfo false"));
    }

    @Test
    public void logoutClearsTheSessionAndTheStoredUser() {
        loggedInUser();
        // checkPpu supplies event 1, so the logout result is event 2.
        checkPpu();
        LoginClient.doLogoutOperate(app);

        assertEquals("logout true 注销登录", callback.awaitEvent(2));
        assertFalse(LoginClient.doValidateLoginStatusOperate(app));
        // After logout the string getters return empty strings, not null.
        assertEquals("", LoginClient.doGetPPUOperate(app));
        assertEquals("", LoginClient.doGetUserIDOperate(app));
        assertEquals("", LoginClient.doGetUnameOperate(app));
        assertEquals("", LoginClient.doGetUnicknameOperate(app));
        assertEquals("", LoginClient.doGetUserPhoneOperate(app));
        assertEquals("", LoginClient.doGetUserHeadOperate(app));
        assertFalse(LoginClient.doGetWXBindStatOperate(app));
        // No cookie starting PPU="UID remains, which is how stored PPU values begin.
        assertFalse(webCookies(), webCookies().contains("PPU=\"UID"));
    }

    @Test
    public void gettersReadWhatLoginAndPpuCheckStoredAndSaversWrite() {
        // Before any login the status check is false.
        assertFalse(LoginClient.doValidateLoginStatusOperate(app));
        loggedInUser();
        checkPpu();

        assertTrue(LoginClient.doValidateLoginStatusOperate(app));
        assertEquals(PassportServer.currentPpu(uid), LoginClient.doGetPPUOperate(app));
        assertEquals(uid, LoginClient.doGetUserIDOperate(app));
        assertEquals("zhangsan", LoginClient.doGetUnameOperate(app));
        assertEquals("阿三", LoginClient.doGetUnicknameOperate(app));
        assertEquals("13800001111", LoginClient.doGetUserPhoneOperate(app));
        assertEquals("http://img.example/zs.png", LoginClient.doGetUserHeadOperate(app));
        assertTrue(LoginClient.doGetWXBindStatOperate(app));
        assertFalse(LoginClient.doGetQQBindStatOperate(app));
        assertTrue(LoginClient.doGetPhoneBindStatOperate(app));
        assertTrue(LoginClient.doGetPhoneBindableOperate(app));

        // A saved PPU replaces the one the check stored, and the getter returns it unchanged.
        LoginClient.doSavePPUOperate(app, "UID=9&SIG=ab");
        assertEquals("UID=9&SIG=ab", LoginClient.doGetPPUOperate(app));
        LoginClient.doSetFinanceAdOperate(app, "http://fin.example/ad");
        assertEquals("http://fin.example/ad", LoginPrivatePreferencesUtils.getHomeFinanceLogin());
    }

    @Test
    public void saveValuesMovesAnAppsPreferencesSkippingEmptyOnes() {
        loggedInUser();
        checkPpu();
        Map<String, Object> old = new HashMap<>();
        old.put("is_vip", true);
        old.put("NICKNAME", "");
        old.put("bind_head", null);
        old.put("user_phone", "13900002222");
        // Keys use the old preference names. The empty nickname and the null head are skipped, so
        // the stored values survive, while the phone is overwritten.
        LoginClient.saveValues(old);

        // After the migration the phone no longer counts as bindable.
        assertFalse(LoginClient.doGetPhoneBindableOperate(app));
        assertEquals("13900002222", LoginClient.doGetUserPhoneOperate(app));
        assertEquals("阿三", LoginClient.doGetUnicknameOperate(app));
        assertEquals("http://img.example/zs.png", LoginClient.doGetUserHeadOperate(app));
    }

    @Test
    public void clearLogDeletesTheLogFilesOfAFullLog() throws Exception {
        // External storage must be mounted for the log directory to be created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File logFile = new File(Environment.getExternalStorageDirectory(), ".loginsdk/loginsdk/log.txt");
        Field initialized = LoginSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // The private static flag is reset through reflection so that register runs its setup
        // again, with the full log level.
        initialized.set(null, false);
        LoginSdk.register(app, new LoginSdk.LoginConfig().setProductId("test").setLogLevel(ILogger.FULL_LOG));
        // The log file is created asynchronously, so its existence is polled.
        await("log file", logFile::exists);
        LogFacade.logMessage("a line before the clear");
        await("line saved", () -> read(logFile).contains("a line before the clear"));

        LoginClient.clearLog();
        await("earlier lines deleted", () -> !read(logFile).contains("a line before the clear"));
    }

    /** The file's text, or "" when it doesn't exist. */
    private static String read(File file) {
        try {
            // Returning an empty string for a missing file lets the await conditions poll without
            // throwing before the file appears.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            // Wrapped unchecked so read can be called inside the await lambdas, which cannot throw
            // checked exceptions.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void saveFaceAndNicknameSendsTheStoredOnesToTheService() {
        loggedInUser();
        Map<String, Object> old = new HashMap<>();
        old.put("NICKNAME", "小张");
        old.put("bind_head", "http://img.example/new.png");
        // The nickname and head are stored locally first. doSaveFaceAndNickname sends what is
        // stored.
        LoginClient.saveValues(old);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        LoginClient.doSaveFaceAndNickname(host);
        // The upload is asynchronous, so the test waits until the service's nickname changes
        // before checking the head and the request's nickname field.
        await("profile update", () -> "小张".equals(PassportServer.account(uid).getNickname()));
        assertEquals("http://img.example/new.png", PassportServer.account(uid).getHeadUrl());
        assertEquals("小张", PassportServer.lastRequest("user/face/update").get("nickname"));
    }

    @Test
    public void ppuCheckIsSkippedWhenLoggedOutAndAnOfflineAnswerLogsOut() {
        LoginClient.doValidatePPUOperate(app);
        idle();
        // Logged out, no validate request is sent at all.
        assertEquals(0, PassportServer.requestCount("ppu/validate"));

        loggedInUser();
        // Makes the service answer the PPU check with the offline response for this user.
        PassportServer.setOffline(uid, true);
        LoginClient.doValidatePPUOperate(app);
        await("check result", () -> callback.events.stream().anyMatch(e -> e.startsWith("checkPPU")));
        // The event list is the failure message. The offline answer reports a logout as well as
        // the failed check.
        assertTrue(callback.events.toString(), callback.events.contains("logout true 注销登录"));
        assertTrue(callback.events.contains("checkPPU false 您的账号已在其他设备登录"));
        assertFalse(LoginClient.doValidateLoginStatusOperate(app));
        assertEquals("", LoginClient.doGetUnameOperate(app));
        // idle runs the posted start of the alert activity before the intent is read.
        idle();
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertNotNull(alert);
        assertEquals(OfflineAlertActivity.class.getName(), alert.getComponent().getClassName());
        // The alert carries error code 6 and asks to confirm a new login.
        assertEquals(6, alert.getIntExtra("error_code", 0));
        assertTrue(alert.getBooleanExtra("confirm_to_login", false));
    }
}
