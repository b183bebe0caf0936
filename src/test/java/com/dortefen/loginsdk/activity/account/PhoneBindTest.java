/*
 * Drives the phone bind and unbind screen under Robolectric. Each test seeds an account in
 * PassportServer, logs in through the SdkTestCase helpers, launches the screen with
 * LoginClient.launch and builds the started activity, then types into its fields and clicks its
 * buttons. Results are checked in four places: the callback's event strings, whether the activity
 * is finishing, the phone state LoginClient keeps, and the account on the server. The SMS code is
 * read from PassportServer.lastSmsCode only after requestCode has waited for the sent toast, so
 * that order must be kept.
 */
package com.dortefen.loginsdk.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.external.LoginClient;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.testing.SdkTestCase;
import com.dortefen.passport.PassportServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PhoneBindTest extends SdkTestCase {

    /**
     * Asserts that the launch started PhoneBindOrUnbindActivity, then builds that activity from
     * the same intent and runs setup, so its views exist before the test touches them.
     */
    private Activity open(int operate) {
        LoginClient.launch(host(), operate);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneBindOrUnbindActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PhoneBindOrUnbindActivity.class, intent).setup().get();
    }

    /** Taps "get code" and waits until the screen has the code's token (the service's toast). */
    static void requestCode(Activity activity) {
        activity.findViewById(R.id.get_affirm_button).performClick();
        // The code request is asynchronous, so this polls for the toast; reading the SMS code
        // before it appears could race the request.
        await("sms code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bindPhoneWithSmsCode() {
        PassportServer.addAccount("anna", "secret12", null);
        logIn("anna", "secret12");
        Activity activity = open(Request.BIND_PHONE);
        ((EditText) activity.findViewById(R.id.dynamic_phone)).setText("13812345678");
        requestCode(activity);
        ((EditText) activity.findViewById(R.id.affirm_dynamic_phone)).setText(PassportServer.lastSmsCode("13812345678"));
        activity.findViewById(R.id.phone_dynamic_password_button).performClick();
        // Event strings have the form operation, success flag, then message; awaitEvent(1) waits
        // for the first event.
        assertEquals("bindPhone true 绑定成功", callback.awaitEvent(1));
        assertTrue(activity.isFinishing());
        assertTrue(LoginClient.doGetPhoneBindStatOperate(app));
        assertEquals("13812345678", LoginClient.doGetUserPhoneOperate(app));
        assertEquals("13812345678", PassportServer.account("anna").getPhone());
    }

    @Test
    public void unbindStoredPhoneWithSmsCode() {
        PassportServer.addAccount("bob", "secret12", "13912345678");
        logIn("bob", "secret12");
        // Fetching basic info first lets LoginClient hold the stored phone that the unbind screen
        // shows. That fetch is callback event 1, so the unbind result arrives as event 2.
        LoginClient.doGetBasicInfoOperate(app);
        callback.awaitEvent(1);
        Activity activity = open(Request.UNBIND_PHONE);
        // The stored phone is masked as its first three digits, four stars and its last four
        // digits: 13912345678 becomes 139****5678.
        assertEquals("139****5678", ((TextView) activity.findViewById(R.id.dynamic_hint_phone)).getText().toString());
        requestCode(activity);
        ((EditText) activity.findViewById(R.id.affirm_dynamic_phone)).setText(PassportServer.lastSmsCode("13912345678"));
        activity.findViewById(R.id.phone_dynamic_password_button).performClick();
        assertEquals("unbindPhone true 解绑成功", callback.awaitEvent(2));
        assertFalse(LoginClient.doGetPhoneBindStatOperate(app));
        assertEquals("", LoginClient.doGetUserPhoneOperate(app));
        assertNull(PassportServer.account("bob").getPhone());
    }

    @Test
    public void badPhoneOrWrongCodeKeepTheScreenAndLeavingReportsFailure() {
        PassportServer.addAccount("dora", "secret12", null);
        logIn("dora", "secret12");
        Activity activity = open(Request.BIND_PHONE);
        EditText phone = (EditText) activity.findViewById(R.id.dynamic_phone);
        // This number is refused on the screen before any request: a toast is shown and smsCount
        // stays 0.
        phone.setText("12345678901");
        activity.findViewById(R.id.get_affirm_button).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PassportServer.smsCount("12345678901"));

        phone.setText("13812345678");
        requestCode(activity);
        // Picks a code that cannot match the one sent: if the real code is 000000 it uses 111111,
        // otherwise 000000.
        String wrong = PassportServer.lastSmsCode("13812345678").equals("000000") ? "111111" : "000000";
        ((EditText) activity.findViewById(R.id.affirm_dynamic_phone)).setText(wrong);
        activity.findViewById(R.id.phone_dynamic_password_button).performClick();
        await("refusal shown", () -> "手机验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A refused code leaves the screen open and reports nothing to the callback; failure is
        // reported only when the user leaves, as the title back button shows next.
        assertTrue(callback.events.isEmpty());
        assertFalse(LoginClient.doGetPhoneBindStatOperate(app));

        activity.findViewById(R.id.title_left_btn).performClick();
        assertEquals("bindPhone false 绑定失败", callback.awaitEvent(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheRecreatedScreenReportsFailure() {
        PassportServer.addAccount("erik", "secret12", null);
        logIn("erik", "secret12");
        LoginClient.launch(host(), Request.BIND_PHONE);
        // recreate() destroys and rebuilds the activity, so this checks that the operate survives
        // recreation and that back still reports a bind failure.
        Activity activity = Robolectric.buildActivity(PhoneBindOrUnbindActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().recreate().get();
        activity.onBackPressed();
        assertEquals("bindPhone false 绑定失败", callback.awaitEvent(1));
    }
}
