package com.dortefen.loginsdk.login.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.account.BindStateActivity;
import com.dortefen.loginsdk.activity.account.BindWXActivity;
import com.dortefen.loginsdk.activity.account.PhoneBindOrUnbindActivity;
import com.dortefen.loginsdk.activity.account.PhoneDynamicLoginActivity;
import com.dortefen.loginsdk.activity.account.UserAccountFragmentActivity;
import com.dortefen.loginsdk.testing.SdkTestCase;
import com.dortefen.passport.PassportServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class LoginNavigatorTest extends SdkTestCase {

    static final String PHONE = "13812345678";

    FragmentActivity hostActivity;
    Fragment hostPage;

    /** A page of the host app: a fragment in an activity, as the helpers take it. */
    @Before
    public void openHostPage() {
        hostActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        hostPage = new Fragment();
        hostActivity.getSupportFragmentManager().beginTransaction().add(hostPage, "host").commit();
        // Runs the commit synchronously so hostPage is attached to hostActivity before any helper
        // starts an activity from it.
        hostActivity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Opens the screen the last helper started, after checking it is the expected activity. */
    <T extends Activity> T opened(Class<T> screen) {
        // Taking the next started-for-result intent also removes it. Each call therefore consumes
        // exactly the intent of the helper called just before, and fails if that helper started
        // nothing.
        Intent intent = shadowOf(hostActivity).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Only the intent is recorded, so the screen is built from it here to run its real code.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void loginStartedForAResultLogsIn() {
        PassportServer.addAccount("anna", "secret12", null);
        LoginNavigator.startLoginForResult(hostPage, null, 7);
        Activity page = opened(UserAccountFragmentActivity.class);
        type(page, R.id.login_username, "anna");
        type(page, R.id.login_password, "secret12");
        page.findViewById(R.id.login_login_button).performClick();
        assertEquals("login true 登录成功", callback.awaitEvent(1));
    }

    @Test
    public void dynamicLoginForAWebPageReturnsThePhoneBindStateOrLogsIn() {
        PassportServer.addAccount("carl", "secret12", PHONE);
        // With auto-back on for "PHONE", pressing back before any login must finish the screen
        // with RESULT_OK and a TEL_BIND extra of 1.
        Bundle phoneBind = LoginArguments.createArgsWithAutoBack("cb", true, "PHONE");
        LoginNavigator.startDynamicLogin(hostPage, phoneBind);
        Activity page = opened(PhoneDynamicLoginActivity.class);
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(1, shadowOf(page).getResultIntent().getIntExtra("TEL_BIND", -1));

        LoginNavigator.startDynamicLogin(hostPage, phoneBind);
        Activity login = opened(PhoneDynamicLoginActivity.class);
        type(login, R.id.dynamic_phone, PHONE);
        login.findViewById(R.id.get_affirm_button).performClick();
        // The code request runs in the background. Waiting for both the stored code and the button
        // text ending in 秒 makes sure the request finished and the countdown began before the code
        // is typed.
        await("sms code", () -> PassportServer.lastSmsCode(PHONE) != null);
        await("countdown", () -> ((TextView) login.findViewById(R.id.get_affirm_button)).getText().toString().endsWith("秒"));
        type(login, R.id.affirm_dynamic_phone, PassportServer.lastSmsCode(PHONE));
        login.findViewById(R.id.phone_dynamic_password_button).performClick();
        // Moves the main looper's clock 300 ms ahead so work posted with a delay up to that time
        // runs; await only idles and never advances the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("login true 登录成功", callback.awaitEvent(1));
        // The bean passed to the callback must carry carl's user id, tying the login to the
        // account that owns PHONE.
        assertEquals(PassportServer.account("carl").getUserId(), callback.lastBean().getUserId());
    }

    @Test
    public void otherHelpersOpenTheirScreens() {
        PassportServer.addAccount("anna", "secret12", null);
        // Logs in first so the helpers below run with a session. Each opened call then checks and
        // consumes the one intent started by the helper just before it.
        logIn("anna", "secret12");
        LoginNavigator.startLoginWithAction(hostPage, "job", "publish");
        opened(UserAccountFragmentActivity.class);
        LoginNavigator.startLoginWithSource(hostPage, "HostPage", 3);
        opened(UserAccountFragmentActivity.class);
        LoginNavigator.startLoginWithBean(hostPage, null, true, 4);
        opened(UserAccountFragmentActivity.class);
        LoginNavigator.startLoginFromActivity(hostActivity, 5);
        opened(UserAccountFragmentActivity.class);
        LoginNavigator.startLoginFromFragment(hostPage);
        opened(UserAccountFragmentActivity.class);
        LoginNavigator.startBindState(hostActivity, true);
        opened(BindStateActivity.class);
        LoginNavigator.startDynamicLoginWithAction(hostPage, "publish");
        opened(PhoneDynamicLoginActivity.class);
        LoginNavigator.startDynamicLoginFromPublish(hostPage);
        opened(PhoneDynamicLoginActivity.class);
        LoginNavigator.startBindWx(hostPage);
        opened(BindWXActivity.class);
        LoginNavigator.startPhoneBind(hostPage, "publish");
        opened(PhoneBindOrUnbindActivity.class);
    }
}
