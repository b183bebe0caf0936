/*
 * Covers the risk screens that can follow a password login. Flags set through PassportServer (a
 * risk level, forced reset) decide which fragment replaces the login page inside the same
 * UserAccountFragmentActivity. logInOnLoginPage taps login without idling, so each test awaits the
 * fragment it expects before going on, and typeSmsCode always reads codes sent to PHONE. Tests
 * then check the final callback event, the stored password and risk, or that a wrong code and back
 * presses leave the user logged out.
 */
package com.dortefen.loginsdk.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.external.LoginClient;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.testing.SdkTestCase;
import com.dortefen.passport.PassportServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RiskVerifyTest extends SdkTestCase {

    /**
     * Every code these tests read is looked up under this number, so whichever account is verified
     * must have it bound or typed.
     */
    static final String PHONE = "13812345678";

    /** Opens the login page as a host app does and logs in with the password. */
    Activity logInOnLoginPage(String user, String password) {
        LoginClient.launch(host(), Request.LOGIN);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(UserAccountFragmentActivity.class, intent).setup().get();
        type(page, R.id.login_username, user);
        type(page, R.id.login_password, password);
        // No idle here; callers await the next page themselves.
        page.findViewById(R.id.login_login_button).performClick();
        return page;
    }

    static Fragment shown(Activity page) {
        return ((FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Taps get-code and types the code the stand-in "sent". */
    static void typeSmsCode(Activity page, int button, int field) {
        page.findViewById(button).performClick();
        await("sms code", () -> PassportServer.lastSmsCode(PHONE) != null);
        // The countdown suffix shows the service accepted the request before the code is typed in.
        await("countdown", () -> ((TextView) page.findViewById(button)).getText().toString().endsWith("秒"));
        type(page, field, PassportServer.lastSmsCode(PHONE));
    }

    @Test
    public void flaggedLoginIsVerifiedByPhoneThenNewPassword() {
        PassportServer.addAccount("carl", "secret12", PHONE);
        // With risk 11 and a forced reset, the login lands on TelVerifyFragment and then
        // ResetPasswordFragment.
        PassportServer.setRisk("carl", 11);
        PassportServer.setMustResetPassword("carl", true);
        Activity page = logInOnLoginPage("carl", "secret12");
        await("phone verification page", () -> shown(page) instanceof TelVerifyFragment);
        // The bound phone is masked to its first three and last four digits: 13812345678 shows as
        // 138****5678.
        assertEquals("138****5678", ((TextView) page.findViewById(R.id.telverify_hasbind_hint)).getText().toString());
        typeSmsCode(page, R.id.telverify_get_affirm_button, R.id.resure_telverify_vericode);
        // Codes requested from this page are recorded with type "6".
        assertEquals("6", PassportServer.lastSmsCodetype(PHONE));
        page.findViewById(R.id.telverify_login_button).performClick();
        await("new password page", () -> shown(page) instanceof ResetPasswordFragment);
        type(page, R.id.reset_resetpwd_password, "newpass34");
        type(page, R.id.resure_resetpwd_password, "newpass34");
        page.findViewById(R.id.resetpwd_login_button).performClick();
        assertEquals("login true 登录成功", callback.awaitEvent(1));
        assertEquals(PassportServer.account("carl").getUserId(), callback.lastBean().getUserId());
        assertEquals("newpass34", PassportServer.account("carl").getPassword());
        assertTrue(page.isFinishing());
    }

    @Test
    public void highRiskAccountIsUnlockedWithNewPasswordAndSmsCode() {
        PassportServer.addAccount("dora", "secret12", PHONE);
        // With risk 9, the login lands on PassportSafeGuardFragment, which takes a new password
        // and an SMS code on one page.
        PassportServer.setRisk("dora", 9);
        Activity page = logInOnLoginPage("dora", "secret12");
        await("safeguard page", () -> shown(page) instanceof PassportSafeGuardFragment);
        type(page, R.id.reset_passport_password, "newpass34");
        type(page, R.id.resure_passport_password, "newpass34");
        typeSmsCode(page, R.id.passport_get_affirm_button, R.id.resure_passport_vericode);
        assertEquals("5", PassportServer.lastSmsCodetype(PHONE));
        page.findViewById(R.id.passport_login_button).performClick();
        assertEquals("login true 登录成功", callback.awaitEvent(1));
        // A successful unlock sets the account's risk to 0 as well as changing its password.
        assertEquals(0, PassportServer.account("dora").getRisk());
        assertEquals("newpass34", PassportServer.account("dora").getPassword());
        assertTrue(page.isFinishing());
    }

    @Test
    public void mistypedPhoneOnTheVerificationPageCanBeCorrected() {
        // erik has no bound phone, so the verification page asks for a number instead of showing a
        // masked one.
        PassportServer.addAccount("erik", "secret12", null);
        PassportServer.setRisk("erik", 11);
        // the service sends codes only to a registered number
        PassportServer.addAccount("fay", "secret34", PHONE);
        Activity page = logInOnLoginPage("erik", "secret12");
        await("phone verification page", () -> shown(page) instanceof TelVerifyFragment);
        // A seven-digit number is rejected on the page with a toast.
        type(page, R.id.telverify_telephone, "1381234");
        page.findViewById(R.id.telverify_get_affirm_button).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(page, R.id.telverify_telephone, PHONE);
        page.findViewById(R.id.telverify_get_affirm_button).performClick();
        // After correction, the code request goes out for the corrected number.
        await("sms code", () -> PassportServer.lastSmsCode(PHONE) != null);
    }

    @Test
    public void wrongSmsCodeKeepsTheRiskPageAndBackLeadsOutThroughTheLoginPage() {
        PassportServer.addAccount("carl", "secret12", PHONE);
        PassportServer.setRisk("carl", 11);
        Activity page = logInOnLoginPage("carl", "secret12");
        await("phone verification page", () -> shown(page) instanceof TelVerifyFragment);
        typeSmsCode(page, R.id.telverify_get_affirm_button, R.id.resure_telverify_vericode);
        // Whichever code was sent, this types the other six-digit value, so the code is always
        // wrong.
        type(page, R.id.resure_telverify_vericode, "000000".equals(PassportServer.lastSmsCode(PHONE)) ? "111111" : "000000");
        page.findViewById(R.id.telverify_login_button).performClick();
        await("server answer", () -> "手机验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(page) instanceof TelVerifyFragment);
        // A wrong code neither logs in nor cancels, and the risk level stays at 11.
        assertTrue(callback.events.isEmpty());
        assertEquals(11, PassportServer.account("carl").getRisk());

        // The first back press returns to the login fragment inside the activity; only the second
        // leaves and reports the cancel.
        page.onBackPressed();
        assertTrue(shown(page) instanceof AccountLoginFragment2);
        page.onBackPressed();
        assertEquals("login false 登录取消", callback.awaitEvent(1));
        assertFalse(UserLoginModel.getInstance(app).isLoggedIn());
    }
}
