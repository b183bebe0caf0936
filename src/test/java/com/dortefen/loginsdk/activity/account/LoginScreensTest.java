/*
 * Drives the login SDK's account screens under Robolectric the way a host app would. Each test
 * seeds accounts through PassportServer, launches a Request with LoginClient, builds
 * UserAccountFragmentActivity from the intent that was started, then types into fields and taps
 * buttons. It then checks the callback's event strings and the account state the service holds.
 * The helpers form one flow: click follows each tap with idle(), timed behaviour only moves on
 * when pass advances the main looper's clock, and typeSmsCode waits for both the server's code and
 * the button countdown. Callback events accumulate across a whole test, so every awaitEvent index
 * is the running total of login, info and logout events so far.
 */
package com.dortefen.loginsdk.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.external.LoginClient;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.internal.LoginExtraKeys;
import com.dortefen.loginsdk.model.LoginSDKBean;
import com.dortefen.loginsdk.testing.SdkTestCase;
import com.dortefen.passport.PassportServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class LoginScreensTest extends SdkTestCase {

    /** Launches the request as a host app does and opens the login activity it starts. */
    static Activity open(Application app, Request.Builder request) {
        // The started intent is read off the application's shadow queue, so it must be the next
        // unread one; an earlier unconsumed start would be returned instead and fail the class
        // check below.
        LoginClient.launch(host(), request.create());
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A login request must route to UserAccountFragmentActivity; shield logins go to
        // AuthLoginActivity instead.
        assertEquals(UserAccountFragmentActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the first fragment is already in
        // R.id.container when the test inspects it.
        return Robolectric.buildActivity(UserAccountFragmentActivity.class, intent).setup().get();
    }

    static Request.Builder login() {
        return new Request.Builder().setOperate(Request.LOGIN);
    }

    static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    static void click(Activity page, int id) {
        page.findViewById(id).performClick();
        // idle() after the tap lets work the click posted to the main thread run before the caller
        // asserts on its effects.
        idle();
    }

    /** Lets the main thread's clock run on (delayed taps, the page flip, the dismiss timer). */
    static void pass(long millis) {
        // The main looper stays paused, so posted delays only elapse here; for example, pass(1000)
        // in the first test reaches the delayed finish that follows a successful login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Fragment page(Activity activity) {
        // Page flips replace whatever fragment sits in R.id.container, so an instanceof check on
        // this result tells which screen is showing.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Asks the stand-in for an SMS code from the page's get-code button and types it in. */
    static void typeSmsCode(Activity page, String phone, int codeField) {
        click(page, R.id.get_affirm_button);
        // The first wait proves the tap reached the service and a code was recorded for this
        // number.
        await("sms code for " + phone, () -> PassportServer.lastSmsCode(phone) != null);
        Button getCode = (Button) page.findViewById(R.id.get_affirm_button);
        // A button text ending in 秒 means the countdown began, and the disabled state checked next
        // keeps a second request from being sent during it.
        await("countdown on the button", () -> getCode.getText().toString().endsWith("秒"));
        assertFalse(getCode.isEnabled());
        type(page, codeField, PassportServer.lastSmsCode(phone));
    }

    @Test
    public void accountAndPasswordLogIn() {
        PassportServer.addAccount("anna", "secret12", null);
        // setWaitSecondsAfterLoginSucceed(true) keeps the page open after success until its timer
        // fires, which the next asserts check before and after pass(1000).
        Activity page = open(app, login().setWaitSecondsAfterLoginSucceed(true)
                .setLoginFinishJumpActivity(LoginScreensHome.class));
        assertTrue(page(page) instanceof AccountLoginFragment2);
        type(page, R.id.login_username, "anna");
        type(page, R.id.login_password, "secret12");
        click(page, R.id.login_login_button);
        // Event strings read as operation, success flag and message.
        assertEquals("login true 登录成功", callback.awaitEvent(1));
        assertEquals("anna", callback.lastBean().getName());
        assertFalse(page.isFinishing());
        pass(1000);
        assertTrue(page.isFinishing());
        Intent jump = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginScreensHome.class.getName(), jump.getComponent().getClassName());
        // The jump intent carries the logged-in LoginSDKBean under LOGIN_FINISH_JUMP_KEY, so the
        // host page can read the user.
        LoginSDKBean bean = jump.getParcelableExtra(LoginExtraKeys.LOGIN_FINISH_JUMP_KEY);
        assertEquals("anna", bean.getName());
    }

    @Test
    public void imageCodeAskedByTheServiceLogsIn() {
        PassportServer.addAccount("anna", "secret12", null);
        // With a captcha required, the login tap opens an image-code dialog instead of finishing.
        PassportServer.requireCaptcha("anna", true);
        Activity page = open(app, login());
        type(page, R.id.login_username, "anna");
        type(page, R.id.login_password, "secret12");
        click(page, R.id.login_login_button);
        await("captcha dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) dialog.findViewById(R.id.get_affirm_view);
        await("captcha image", () -> image.getDrawable() instanceof BitmapDrawable);
        // Keeping the first drawable lets the wait below use an identity comparison to detect that
        // the image was refreshed.
        Object firstImage = image.getDrawable();

        ((EditText) dialog.findViewById(R.id.affirm_retrieve_phone)).setText("WRONG");
        dialog.findViewById(R.id.positiveButton).performClick();
        // A wrong code makes the dialog fetch a new image and show the error tip, while the dialog
        // stays open.
        await("a new captcha image", () -> image.getDrawable() != firstImage);
        assertEquals("验证码填写错误", ((TextView) dialog.findViewById(R.id.verify_tip)).getText().toString());
        ((EditText) dialog.findViewById(R.id.affirm_retrieve_phone))
                .setText(PassportServer.imageCode(PassportServer.lastVcodekey()));
        dialog.findViewById(R.id.positiveButton).performClick();
        await("login", () -> callback.events.contains("login true 登录成功"));
        assertEquals("anna", callback.lastBean().getName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void phoneAndSmsCodeLogIn() {
        PassportServer.addAccount("carl", "secret12", "13800001111");
        Activity page = open(app, login());
        // dynamic_login swaps straight to the phone-login fragment with no flip animation, so no
        // pass is needed before the check.
        click(page, R.id.dynamic_login);
        assertTrue(page(page) instanceof PhoneDynamicLoginFragment);
        type(page, R.id.dynamic_phone, "13800001111");
        typeSmsCode(page, "13800001111", R.id.affirm_dynamic_phone);
        // The phone-login page requests its code with type "0", while the risk pages in
        // RiskVerifyTest send "6" and "5".
        assertEquals("0", PassportServer.lastSmsCodetype("13800001111"));
        click(page, R.id.phone_dynamic_password_button);
        // The phone-login button's work is delayed, so the clock must advance before the login
        // event can arrive.
        pass(300);
        assertEquals("login true 登录成功", callback.awaitEvent(1));
        assertEquals(PassportServer.account("carl").getUserId(), callback.lastBean().getUserId());
        assertTrue(page.isFinishing());
    }

    @Test
    public void anotherAccountLoggingInReportsNoneOfTheFormerProfile() {
        // addAccount returns the user id, which is compared with getUserId further down.
        String kiwi = PassportServer.addAccount("kiwi", "secret12", "13655556666");
        PassportServer.setNickname(kiwi, "Kiwi");
        PassportServer.setHeadUrl(kiwi, "http://img.example/kiwi.png");
        String bob = PassportServer.addAccount("bob", "secret34", "13800001111");
        // Kiwi logs in twice: round 1 gives login event 1 and info event 2; round 2's login is
        // event 3, which is 2 * 2 - 1.
        for (int round = 1; round <= 2; round++) {
            Activity page = open(app, login());
            type(page, R.id.login_username, "kiwi");
            type(page, R.id.login_password, "secret12");
            click(page, R.id.login_login_button);
            callback.awaitEvent(2 * round - 1);
            if (round == 1) {
                // Only round 1 fetches basic info, so the stored nickname must survive the second
                // login of the same account.
                LoginClient.doGetBasicInfoOperate(app);
                assertEquals("userInfo true 获取用户信息成功", callback.awaitEvent(2));
            }
        }
        // the same account twice keeps its stored profile
        assertEquals("Kiwi", callback.lastBean().getNickname());
        assertEquals("13655556666", LoginClient.doGetUserPhoneOperate(app));

        Activity page = open(app, login());
        click(page, R.id.dynamic_login);
        type(page, R.id.dynamic_phone, "13800001111");
        typeSmsCode(page, "13800001111", R.id.affirm_dynamic_phone);
        click(page, R.id.phone_dynamic_password_button);
        pass(300);
        assertEquals("login true 登录成功", callback.awaitEvent(4));
        LoginSDKBean bean = callback.lastBean();
        assertEquals(bob, bean.getUserId());
        // Concatenation equals "" only if all three fields are empty strings rather than null, so
        // none of kiwi's profile reaches bob.
        assertEquals("", bean.getName() + bean.getNickname() + bean.getFace());
        // The stored getters must be cleared too, not just the bean in the callback.
        assertEquals("", LoginClient.doGetUnameOperate(app) + LoginClient.doGetUnicknameOperate(app)
                + LoginClient.doGetUserPhoneOperate(app) + LoginClient.doGetUserHeadOperate(app));
        assertFalse(LoginClient.doGetPhoneBindStatOperate(app));
        LoginClient.doGetBasicInfoOperate(app);
        // Event 5 follows bob's login (event 4); only after this fetch do bob's own phone and name
        // become readable.
        assertEquals("userInfo true 获取用户信息成功", callback.awaitEvent(5));
        assertEquals("13800001111", LoginClient.doGetUserPhoneOperate(app));
        assertEquals("bob", LoginClient.doGetUnameOperate(app));
    }

    @Test
    public void registerWithPhoneSmsCodeAndPassword() {
        // A REGISTER request opens the SMS registration fragment first, not the password login.
        Activity page = open(app, new Request.Builder().setOperate(Request.REGISTER));
        assertTrue(page(page) instanceof QuickRegisterFragment);
        type(page, R.id.dynamic_phone, "13700002222");
        typeSmsCode(page, "13700002222", R.id.affirm_dynamic_phone);
        type(page, R.id.affirm_pwd_phone, "newpass12");
        click(page, R.id.reg_dynamic_password_button);
        assertEquals("login true 注册成功", callback.awaitEvent(1));
        // The registered account is looked up by its phone number, which serves as the account
        // name here.
        assertEquals(PassportServer.account("13700002222").getUserId(), callback.lastBean().getUserId());
        assertEquals("newpass12", PassportServer.account("13700002222").getPassword());
        assertTrue(page.isFinishing());
    }

    @Test
    public void login58PageFillsInTheLastAccountThatLoggedIn() {
        PassportServer.addAccount("pear", "secret12", null);
        PassportServer.addAccount("quince", "secret34", null);
        // The host activity is needed because launchForResult starts the page for a result from
        // it.
        Activity host = Robolectric.buildActivity(LoginScreensHome.class).setup().get();
        // Each account appears twice, so every odd round can check the prefill left by the round
        // before.
        String[][] logins = {{"pear", "secret12"}, {"pear", "secret12"}, {"quince", "secret34"}, {"quince", "secret34"}};
        for (int i = 0; i < logins.length; i++) {
            UserAccountFragmentActivity.launchForResult(host, UserAccountFragmentActivity.LOGIN_58_TAG);
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            // This launch always uses request code 251.
            assertEquals(251, started.requestCode);
            Activity page = Robolectric.buildActivity(UserAccountFragmentActivity.class, started.intent).setup().get();
            // LOGIN_58_TAG opens AccountLoginFragment rather than the AccountLoginFragment2 that
            // open() gets.
            assertTrue(page(page) instanceof AccountLoginFragment);
            // Even rounds type the credentials; odd rounds repeat the previous account and expect
            // them already filled in after that account's logout.
            if (i % 2 == 0) {
                type(page, R.id.login_username, logins[i][0]);
                type(page, R.id.login_password, logins[i][1]);
            } else {
                // after the logout the page fills in the last login
                assertEquals(logins[i][0], ((EditText) page.findViewById(R.id.login_username)).getText().toString());
                assertEquals(logins[i][1], ((EditText) page.findViewById(R.id.login_password)).getText().toString());
            }
            click(page, R.id.login_login_button);
            // Each round adds a login event and a logout event, numbered 2i+1 and 2i+2; for
            // example, i = 3 gives 7 and 8.
            assertEquals("login true 登录成功", callback.awaitEvent(2 * i + 1));
            assertEquals(logins[i][0], callback.lastBean().getName());
            LoginClient.doLogoutOperate(app);
            callback.awaitEvent(2 * i + 2);
        }
    }

    @Test
    public void registerPageLaunchedWithAPhoneShowsIt() {
        Activity host = Robolectric.buildActivity(LoginScreensHome.class).setup().get();
        // The page is started for a result, so the intent comes from the result queue, and the
        // phone passed here must prefill dynamic_phone.
        UserAccountFragmentActivity.launchRegisterWithPhone(host, "13711110000");
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity page = Robolectric.buildActivity(UserAccountFragmentActivity.class, intent).setup().get();
        assertTrue(page(page) instanceof QuickRegisterFragment);
        assertEquals("13711110000", ((EditText) page.findViewById(R.id.dynamic_phone)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        PassportServer.addAccount("dora", "oldpass12", "13600003333");
        Activity login = open(app, login());
        click(login, R.id.forget_password);
        // The forgot-password link starts PhoneRetrievePasswordActivity for a result, so its
        // intent must be taken from the for-result queue.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        Activity page = Robolectric.buildActivity(PhoneRetrievePasswordActivity.class, started.intent).setup().get();
        type(page, R.id.retrieve_phone, "13600003333");
        typeSmsCode(page, "13600003333", R.id.affirm_retrieve_phone);
        type(page, R.id.set_new_password, "newpass34");
        click(page, R.id.phone_retrieve_password_button);
        assertEquals("resetPassword true 找回密码成功", callback.awaitEvent(1));
        assertTrue(page.isFinishing());
        // the login page takes the reset as a finished login
        shadowOf(login).receiveResult(started.intent, shadowOf(page).getResultCode(), null);
        assertEquals("login true 登录成功", callback.awaitEvent(2));
        assertEquals(PassportServer.account("dora").getUserId(), callback.lastBean().getUserId());
        assertTrue(login.isFinishing());
        // and the new password logs in
        Activity again = open(app, login());
        type(again, R.id.login_username, "dora");
        type(again, R.id.login_password, "newpass34");
        click(again, R.id.login_login_button);
        assertEquals("login true 登录成功", callback.awaitEvent(3));
    }

    @Test
    public void pagesFlipBetweenLoginPhoneLoginAndRegister() {
        Activity page = open(app, login());
        // The title's right button starts a flip animation and only swaps the fragment once it
        // ends, which pass(600) waits through.
        click(page, R.id.title_right_btn);
        assertTrue("the container flips", page.findViewById(R.id.container).getAnimation() != null);
        pass(600);
        assertTrue(page(page) instanceof QuickRegisterFragment);
        click(page, R.id.title_right_btn);
        pass(600);
        assertTrue(page(page) instanceof AccountLoginFragment2);
        click(page, R.id.dynamic_login);
        assertTrue(page(page) instanceof PhoneDynamicLoginFragment);
        // From phone login the right button also leads to registration, again after the flip.
        click(page, R.id.title_right_btn);
        pass(600);
        assertTrue(page(page) instanceof QuickRegisterFragment);
    }

    @Test
    public void requestOptionsShowOrHideWhatTheyName() {
        // With a logo and a protocol page given and every other option at its default, all the
        // listed entrances should show.
        Activity shown = open(app, login().setLogoResId(R.drawable.loginsdk_bind_qq)
                .setLoginProtocolActivity(LoginScreensHome.class));
        for (int id : new int[]{R.id.title_left_txt_btn, R.id.login_social_layout, R.id.dynamic_login,
                R.id.forget_password, R.id.title_right_btn, R.id.login_protocol}) {
            assertEquals(View.VISIBLE, shown.findViewById(id).getVisibility());
        }
        assertEquals(R.drawable.loginsdk_bind_qq,
                shadowOf(((ImageView) shown.findViewById(R.id.login_logo)).getDrawable()).getCreatedFromResId());
        click(shown, R.id.login_protocol);
        // Tapping the protocol link starts the activity named by setLoginProtocolActivity.
        assertEquals(LoginScreensHome.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());

        // Each disabling option hides one entrance; assertNotEquals accepts either GONE or
        // INVISIBLE.
        Activity hidden = open(app, login().setCloseButtonEnable(false).setSocialEntranceEnable(false)
                .setPhoneLoginEnable(false).setForgetPwdEnable(false).setRegistEnable(false));
        for (int id : new int[]{R.id.title_left_txt_btn, R.id.login_social_layout, R.id.dynamic_login,
                R.id.forget_password, R.id.title_right_btn, R.id.login_protocol}) {
            assertNotEquals(View.VISIBLE, hidden.findViewById(id).getVisibility());
        }
    }
}

/** A host app's page, the target of the finish jump and the protocol link. */
class LoginScreensHome extends Activity {
}
