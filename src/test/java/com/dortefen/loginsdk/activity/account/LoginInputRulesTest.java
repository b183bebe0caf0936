/*
 * Checks the refusals of the login, phone-login, register and password-reset screens, using
 * LoginScreensTest's helpers to open pages, type and click. Refusals made on the screen are proven
 * by PassportServer.requestCount staying at zero for the endpoint; refusals from the server by the
 * toast shown and the callback event recorded. The reset screen is built directly as
 * PhoneRetrievePasswordActivity rather than through a Request.
 */
package com.dortefen.loginsdk.activity.account;

import static com.dortefen.loginsdk.activity.account.LoginScreensTest.click;
import static com.dortefen.loginsdk.activity.account.LoginScreensTest.login;
import static com.dortefen.loginsdk.activity.account.LoginScreensTest.open;
import static com.dortefen.loginsdk.activity.account.LoginScreensTest.pass;
import static com.dortefen.loginsdk.activity.account.LoginScreensTest.type;
import static com.dortefen.loginsdk.activity.account.LoginScreensTest.typeSmsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.testing.SdkTestCase;
import com.dortefen.passport.PassportServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The input rules and error branches the login, phone login, register and reset screens rest on. */
public class LoginInputRulesTest extends SdkTestCase {

    static String toast() {
        // A tap that shows no toast leaves an earlier one here, so tryLogin's result is only
        // meaningful when the tap shows one.
        return ShadowToast.getTextOfLatestToast();
    }

    /** A code other than the one the stand-in sent. */
    static String wrong(String phone) {
        // Also gives 000000 when no code was sent for the phone, since a null last code differs
        // from it.
        return "000000".equals(PassportServer.lastSmsCode(phone)) ? "111111" : "000000";
    }

    /** Types into the account login page and taps login; returns the toast shown. */
    static String tryLogin(Activity page, String user, String password) {
        // Both fields are overwritten on each call, so successive calls in one test do not inherit
        // each other's input.
        type(page, R.id.login_username, user);
        type(page, R.id.login_password, password);
        click(page, R.id.login_login_button);
        return toast();
    }

    @Test
    public void accountLoginChecksNameAndPasswordBeforeAsking() {
        Activity page = open(app, login());
        type(page, R.id.login_username, "anna");
        type(page, R.id.login_password, "12345");
        // A five-character password leaves the button not clickable, so the refusals below all use
        // passwords of six characters or more.
        assertFalse("a short password keeps login off", page.findViewById(R.id.login_login_button).isClickable());
        // Three refusals: an illegal character, a 30-character name, and a 17-character password,
        // one past the 16 the message allows.
        assertEquals("用户名含有非法字符", tryLogin(page, "an*na", "secret12"));
        assertEquals("用户名过长", tryLogin(page, "用户名用户名用户名用户名用户名用户名用户名用户名用户名用户名", "secret12"));
        assertEquals("密码长度应为6到16位", tryLogin(page, "anna", "secret12secret123"));
        // No login request reached the server and no callback event was raised, so all three were
        // refused before asking.
        assertEquals(0, PassportServer.requestCount("login/dologin"));
        assertTrue(callback.events.isEmpty());
    }

    @Test
    public void wrongPasswordFailsAndBackOrCloseCancels() {
        PassportServer.addAccount("anna", "secret12", null);
        Activity page = open(app, login());
        tryLogin(page, "anna", "wrong123");
        // A server refusal raises a failed login event and a toast, but the page stays open.
        assertEquals("login false 密码错误", callback.awaitEvent(1));
        assertEquals("密码错误", toast());
        assertFalse(page.isFinishing());
        // From phone login, back returns to the account login fragment without a callback event; a
        // second back on the login page cancels, raising the second event, and finishes.
        click(page, R.id.dynamic_login);
        page.onBackPressed();
        idle();
        assertTrue("back from phone login returns to the login page", LoginScreensTest.page(page) instanceof AccountLoginFragment2);
        assertEquals(1, callback.events.size());
        page.onBackPressed();
        assertEquals("login false 登录取消", callback.awaitEvent(2));
        assertTrue(page.isFinishing());

        Activity closed = open(app, login());
        // On a fresh page the title's left button cancels the same way, giving this test's third
        // event.
        click(closed, R.id.title_left_txt_btn);
        assertEquals("login false 登录取消", callback.awaitEvent(3));
        assertTrue(closed.isFinishing());
    }

    @Test
    public void phoneFieldsRejectEmptyOrMalformedNumbers() {
        Activity phoneLogin = open(app, login());
        click(phoneLogin, R.id.dynamic_login);
        Activity register = open(app, new Request.Builder().setOperate(Request.REGISTER));
        Activity reset = Robolectric.buildActivity(PhoneRetrievePasswordActivity.class).setup().get();
        for (Activity page : new Activity[]{phoneLogin, register, reset}) {
            // Without a phone the get-code button is not clickable on any of the three screens.
            assertFalse("get code is off without a phone", page.findViewById(R.id.get_affirm_button).isClickable());
        }
        // Each number here is 11 digits yet refused, so the check goes beyond length; login and
        // register share one message, while the reset screen shows its own.
        type(phoneLogin, R.id.dynamic_phone, "12345678901");
        click(phoneLogin, R.id.get_affirm_button);
        assertEquals("请输入正确的手机号", toast());
        type(register, R.id.dynamic_phone, "23456789012");
        click(register, R.id.get_affirm_button);
        assertEquals("请输入正确的手机号", toast());
        type(reset, R.id.retrieve_phone, "10012345678");
        click(reset, R.id.get_affirm_button);
        assertEquals("手机号码有误", toast());
        // None of the three screens asked the server for a code.
        assertEquals(0, PassportServer.requestCount("mobile/getcode"));
    }

    @Test
    public void registerPasswordMustNotBeRepeatedSequentialOrUnderscores() {
        Activity page = open(app, new Request.Builder().setOperate(Request.REGISTER));
        type(page, R.id.dynamic_phone, "13700002222");
        // The code is typed without fetching one; the password rules refuse before any register
        // request is made.
        type(page, R.id.affirm_dynamic_phone, "123456");
        // Five characters keep the register button off, as on the login page.
        type(page, R.id.affirm_pwd_phone, "12345");
        assertFalse(page.findViewById(R.id.reg_dynamic_password_button).isClickable());
        String[][] rules = {{"123456", "不能使用连续的密码"}, {"abcdefg", "不能使用连续的密码"},
                {"aaaaaa", "密码不能为相同的字符"}, {"______", "密码不能都是下划线"}};
        for (String[] rule : rules) {
            type(page, R.id.affirm_pwd_phone, rule[0]);
            click(page, R.id.reg_dynamic_password_button);
            // The password is the assertion message, so a failure names the rule that let it
            // through.
            assertEquals(rule[0], rule[1], toast());
        }
        assertEquals(0, PassportServer.requestCount("mobile/doreg"));
    }

    @Test
    public void wrongSmsCodeIsRefusedOnEachScreen() {
        PassportServer.addAccount("carl", "secret12", "13800001111");
        Activity phoneLogin = open(app, login());
        click(phoneLogin, R.id.dynamic_login);
        type(phoneLogin, R.id.dynamic_phone, "13800001111");
        typeSmsCode(phoneLogin, "13800001111", R.id.affirm_dynamic_phone);
        // A code is requested first, as the flow needs, then overwritten with one that differs
        // from it.
        type(phoneLogin, R.id.affirm_dynamic_phone, wrong("13800001111"));
        click(phoneLogin, R.id.phone_dynamic_password_button);
        // On phone login the test waits 300 ms and then for a toast; on register and reset the
        // refusal is awaited as a callback event instead.
        pass(300);
        await("wrong code toast", () -> "手机验证码错误".equals(toast()));
        assertFalse(phoneLogin.isFinishing());

        Activity register = open(app, new Request.Builder().setOperate(Request.REGISTER));
        type(register, R.id.dynamic_phone, "13700002222");
        typeSmsCode(register, "13700002222", R.id.affirm_dynamic_phone);
        type(register, R.id.affirm_dynamic_phone, wrong("13700002222"));
        type(register, R.id.affirm_pwd_phone, "newpass12");
        click(register, R.id.reg_dynamic_password_button);
        assertEquals("login false 手机验证码错误", callback.awaitEvent(1));
        assertFalse(register.isFinishing());

        Activity reset = Robolectric.buildActivity(PhoneRetrievePasswordActivity.class).setup().get();
        type(reset, R.id.retrieve_phone, "13800001111");
        typeSmsCode(reset, "13800001111", R.id.affirm_retrieve_phone);
        type(reset, R.id.affirm_retrieve_phone, wrong("13800001111"));
        type(reset, R.id.set_new_password, "newpass34");
        click(reset, R.id.phone_retrieve_password_button);
        assertEquals("resetPassword false 手机验证码错误", callback.awaitEvent(2));
        // The refused reset leaves the stored password unchanged.
        assertEquals("secret12", PassportServer.account("carl").getPassword());
    }

    @Test
    public void imageCodeAskedBeforeTheSmsIsSent() {
        // The server now requires an image code before it sends an SMS to this phone.
        PassportServer.requireSmsCaptcha("13700002222", true);
        Activity page = open(app, new Request.Builder().setOperate(Request.REGISTER));
        type(page, R.id.dynamic_phone, "13700002222");
        click(page, R.id.get_affirm_button);
        await("captcha dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.get_affirm_view) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) dialog.findViewById(R.id.get_affirm_view);
        // The image loads after the dialog shows, so it is awaited; until the image code is
        // entered no SMS has been sent.
        await("captcha image", () -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(null, PassportServer.lastSmsCode("13700002222"));
        ((EditText) dialog.findViewById(R.id.affirm_retrieve_phone))
                .setText(PassportServer.imageCode(PassportServer.lastVcodekey()));
        // The field holds the answer the server keeps for its last issued key; confirming sends
        // the SMS and starts the countdown.
        dialog.findViewById(R.id.positiveButton).performClick();
        await("sms code", () -> PassportServer.lastSmsCode("13700002222") != null);
        await("countdown", () -> ((TextView) page.findViewById(R.id.get_affirm_button)).getText().toString().endsWith("秒"));
    }

    @Test
    public void registeredPhoneOffersPhoneLogin() {
        PassportServer.addAccount("carl", "secret12", "13800001111");
        Activity page = open(app, new Request.Builder().setOperate(Request.REGISTER));
        type(page, R.id.dynamic_phone, "13800001111");
        click(page, R.id.get_affirm_button);
        await("choice dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // For a registered phone the register page offers phone login instead of sending a code.
        assertEquals("该手机号已注册，是否用验证码直接登录？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The negativeButton carries the confirm label, and tapping it switches the page to
        // PhoneDynamicLoginFragment.
        assertEquals("确定", ((TextView) dialog.findViewById(R.id.negativeButton)).getText().toString());
        dialog.findViewById(R.id.negativeButton).performClick();
        idle();
        assertTrue(LoginScreensTest.page(page) instanceof PhoneDynamicLoginFragment);
    }
}
