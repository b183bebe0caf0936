/*
 * Runs the finance account group (AccountGroupActivity) the way a host fragment starts it, against
 * PassportServer. open builds a bare host activity and fragment, calls
 * LoginNavigator.startUserPhone with the callback argument cb and two RemoteViews banners, and
 * builds the group from the intent started for result. Tests then fill fields and tap buttons, and
 * assertReturned checks the status and bean the group hands back. typeSmsCode and the tests share
 * the single PHONE number, the one lastSmsCode is queried with.
 */
package com.dortefen.loginsdk.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.login.client.LoginArguments;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.testing.SdkTestCase;
import com.dortefen.passport.PassportServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class FinanceGroupTest extends SdkTestCase {

    static final String PHONE = "13812345678";

    /** The host's finance page starts the account group from its fragment, with its two banners. */
    Activity open(String type) {
        FragmentActivity hostActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment hostPage = new Fragment();
        // Added by tag with no container, the fragment has no view; executePendingTransactions
        // attaches it now, since a fragment must be attached before it can start an activity for
        // result.
        hostActivity.getSupportFragmentManager().beginTransaction().add(hostPage, "finance").commit();
        hostActivity.getSupportFragmentManager().executePendingTransactions();
        LoginNavigator.startUserPhone(hostPage, LoginArguments.createArgs("cb", "", type),
                banner("login banner"), banner("register banner"));
        // The fragment starts the group for result, which Robolectric records on the host
        // activity.
        Intent intent = shadowOf(hostActivity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AccountGroupActivity.class, intent).setup().get();
    }

    RemoteViews banner(String text) {
        // Any layout with a TextView serves; the group puts the chosen banner as the first child
        // of dynamic_finance_layout, where bannerText reads its text back.
        RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.loginsdk_auth_login_bind_account_list_item);
        views.setTextViewText(R.id.auth_login_bind_accout_item_text, text);
        return views;
    }

    static String bannerText(Activity group) {
        ViewGroup layout = (ViewGroup) group.findViewById(R.id.dynamic_finance_layout);
        return ((TextView) layout.getChildAt(0)).getText().toString();
    }

    static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Taps a button whose action the page posts with a delay, and lets the delay pass. */
    static void tap(Activity page, int id) {
        page.findViewById(id).performClick();
        // 300 ms of main-looper time covers the posted delay; buttons clicked without tap have
        // their outcome awaited instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Taps get-code and types the code the stand-in "sent". */
    static void typeSmsCode(Activity page) {
        page.findViewById(R.id.get_affirm_button).performClick();
        await("sms code", () -> PassportServer.lastSmsCode(PHONE) != null);
        // The button text ending in the seconds sign means the countdown has begun, so the page
        // has handled the answer to its code request.
        await("countdown", () -> ((TextView) page.findViewById(R.id.get_affirm_button)).getText().toString().endsWith("秒"));
        type(page, R.id.affirm_dynamic_phone, PassportServer.lastSmsCode(PHONE));
    }

    /** The group closes with the host's bean handed back and the given status. */
    static void assertReturned(Activity group, String status) {
        await("group closes", group::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(group).getResultCode());
        Intent result = shadowOf(group).getResultIntent();
        // The bean carries the cb argument given to createArgs in open, so the host gets back what
        // it passed in.
        assertEquals(status, result.getStringExtra("FINANCE_STATUS"));
        assertEquals("cb", LoginArguments.getGoBackCb(result.getBundleExtra("FINANCE_BEAN")));
    }

    @Test
    public void financeLoginWithPhoneAndPassword() {
        PassportServer.addAccount("fay", "secret12", PHONE);
        Activity group = open(AccountGroupActivity.TYPE_LOGIN);
        // The login page shows the login banner, and the phone number serves as the user name.
        assertEquals("login banner", bannerText(group));
        type(group, R.id.login_username, PHONE);
        type(group, R.id.login_password, "secret12");
        tap(group, R.id.login_login_button);
        assertReturned(group, "FINANCE_LOGIN");
        assertEquals(PassportServer.account("fay").getUserId(), UserLoginModel.getInstance(app).getUserId());

        // the page remembers the account, and its remembered password logs in again
        UserLoginModel.getInstance(app).logout();
        group = open(AccountGroupActivity.TYPE_LOGIN);
        assertEquals(PHONE, ((EditText) group.findViewById(R.id.login_username)).getText().toString());
        assertEquals("secret12", ((EditText) group.findViewById(R.id.login_password)).getText().toString());
        tap(group, R.id.login_login_button);
        assertReturned(group, "FINANCE_LOGIN");
        assertEquals(PassportServer.account("fay").getUserId(), UserLoginModel.getInstance(app).getUserId());
    }

    @Test
    public void financeRegisterWithSmsCode() {
        Activity group = open(AccountGroupActivity.TYPE_REGISTER);
        assertEquals("register banner", bannerText(group));
        type(group, R.id.dynamic_phone, PHONE);
        typeSmsCode(group);
        // The server records the code type with each request: this register flow sends 1, while
        // the phone login in the next test sends 0.
        assertEquals("1", PassportServer.lastSmsCodetype(PHONE));
        type(group, R.id.affirm_pwd_phone, "newpass34");
        group.findViewById(R.id.reg_dynamic_password_button).performClick();
        assertReturned(group, "FINANCE_LOGIN");
        // The new account is looked up by its phone number, and it holds the password typed on the
        // register page.
        assertEquals("newpass34", PassportServer.account(PHONE).getPassword());
    }

    @Test
    public void registeredPhoneOnRegisterPageLogsInWithSmsCode() {
        PassportServer.addAccount("fay", "secret12", PHONE);
        Activity group = open(AccountGroupActivity.TYPE_REGISTER);
        type(group, R.id.dynamic_phone, PHONE);
        group.findViewById(R.id.get_affirm_button).performClick();
        // A phone already registered gets a prompt on the register page instead of a code.
        await("already registered prompt", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Its negativeButton switches the group to FinanceDynamicLoginFragment and swaps in the
        // login banner; the phone is then typed again into that fragment.
        prompt.findViewById(R.id.negativeButton).performClick();
        idle();
        assertTrue(((FragmentActivity) group).getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof FinanceDynamicLoginFragment);
        assertEquals("login banner", bannerText(group));
        type(group, R.id.dynamic_phone, PHONE);
        typeSmsCode(group);
        assertEquals("0", PassportServer.lastSmsCodetype(PHONE));
        tap(group, R.id.phone_dynamic_password_button);
        assertReturned(group, "FINANCE_LOGIN");
        assertEquals(PassportServer.account("fay").getUserId(), UserLoginModel.getInstance(app).getUserId());
    }

    @Test
    public void wrongPasswordStaysAndClosingHandsTheBeanBack() {
        PassportServer.addAccount("fay", "secret12", PHONE);
        Activity group = open(AccountGroupActivity.TYPE_LOGIN);
        type(group, R.id.login_username, PHONE);
        type(group, R.id.login_password, "wrong123");
        tap(group, R.id.login_login_button);
        // A wrong password shows the server's toast; the group stays open and nobody is logged in.
        await("server answer", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(group.isFinishing());
        assertFalse(UserLoginModel.getInstance(app).isLoggedIn());
        // Leaving by the title's left button or by back both hand the bean back with FINANCE_BACK.
        group.findViewById(R.id.title_left_txt_btn).performClick();
        assertReturned(group, "FINANCE_BACK");

        group = open(AccountGroupActivity.TYPE_REGISTER);
        group.onBackPressed();
        assertReturned(group, "FINANCE_BACK");
    }
}
