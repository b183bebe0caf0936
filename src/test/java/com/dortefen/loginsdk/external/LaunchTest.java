/*
 * Checks where each LoginClient operation lands. Every row of a table gives an operation, the
 * activity class it must start, and its first screen. open launches the row, checks that the
 * intent targets that class with FLAG_ACTIVITY_NEW_TASK and builds it, then assertShows checks the
 * first screen. Routing depends on whether a user is signed in, so logged-out rows run before
 * logIn and logged-in rows after. Other tests check that recreating a screen keeps one page and
 * that an operation without a route is reported instead of started.
 */
package com.dortefen.loginsdk.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.account.AccountLoginFragment2;
import com.dortefen.loginsdk.activity.account.AuthLoginActivity;
import com.dortefen.loginsdk.activity.account.AuthLoginFragment;
import com.dortefen.loginsdk.activity.account.BindStateActivity;
import com.dortefen.loginsdk.activity.account.BindStateFragment;
import com.dortefen.loginsdk.activity.account.BindWXActivity;
import com.dortefen.loginsdk.activity.account.LoginBindFragment;
import com.dortefen.loginsdk.activity.account.PhoneBindOrUnbindActivity;
import com.dortefen.loginsdk.activity.account.QuickRegisterFragment;
import com.dortefen.loginsdk.activity.account.ThirdLoginActivity;
import com.dortefen.loginsdk.activity.account.UserAccountFragmentActivity;
import com.dortefen.passport.PassportServer;
import com.dortefen.loginsdk.testing.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends SdkTestCase {

    /** Launches the request, builds the activity it started and returns it after checking its class. */
    private Activity open(Request request, Class<? extends Activity> screen) {
        // This passes a Request object, whereas SocialLoginTest passes the operate int.
        LoginClient.launch(host(), request);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The message names the expected screen when the launch started nothing.
        assertNotNull("nothing started for " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // started from a context that is no Activity: in a new task
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** WeChat's screens are outside the SDK: the host's entry activity stands for them. */
    private static final String WX_ENTRY = "wxapi.WXEntryActivity";

    /** Checks the first screen: a fragment in R.id.container, a view of the page, or WeChat started. */
    private void assertShows(Activity activity, Object first) {
        // The type of the expected value picks the check. A Class is the fragment in
        // R.id.container. An Integer is a view id that must be shown. A String is the entry
        // activity started for a result, named relative to the app package. null checks nothing.
        if (first instanceof Class) {
            // The cast to FragmentActivity and the fragment lookup fail when the screen has no
            // page in R.id.container.
            assertEquals(first, ((FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentById(R.id.container).getClass());
        } else if (first instanceof Integer) {
            assertTrue(activity.findViewById((Integer) first).isShown());
        } else if (first != null) {
            // For example, WX_ENTRY becomes the app package name followed by
            // ".wxapi.WXEntryActivity".
            assertEquals(app.getPackageName() + "." + first, shadowOf(activity)
                    .getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    @Test
    public void eachOperationOpensItsFirstScreen() {
        // WeChat is installed on this device
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        // WeChat has to look installed, or the WeChat rows would show the not-installed dialog
        // instead of starting the entry activity.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // Logged out, BIND_PAGE falls back to the login page and LOGIN_WX signs in.
        Object[][] loggedOut = {
                {Request.LOGIN, UserAccountFragmentActivity.class, AccountLoginFragment2.class},
                {Request.REGISTER, UserAccountFragmentActivity.class, QuickRegisterFragment.class},
                {Request.LOGIN_SHIELD, AuthLoginActivity.class, AuthLoginFragment.class},
                {Request.LOGIN_WX, ThirdLoginActivity.class, WX_ENTRY},
                // the account page needs a user: logged out it opens the login
                {Request.BIND_PAGE, UserAccountFragmentActivity.class, AccountLoginFragment2.class},
        };
        // Logged in, LOGIN_WX routes to BindWXActivity and BIND_PAGE opens the account page.
        Object[][] loggedIn = {
                {Request.BIND_PHONE, PhoneBindOrUnbindActivity.class, LoginBindFragment.class},
                {Request.UNBIND_PHONE, PhoneBindOrUnbindActivity.class, LoginBindFragment.class},
                {Request.BIND_PAGE, BindStateActivity.class, BindStateFragment.class},
                {Request.BIND_THIRD, BindWXActivity.class, R.id.qq_login_btn},
                {Request.BIND_WX, BindWXActivity.class, WX_ENTRY},
                {Request.LOGIN_WX, BindWXActivity.class, WX_ENTRY},
                // the QQ stand-in answers without a screen of its own
                {Request.BIND_QQ, BindWXActivity.class, null},
        };
        openEach(loggedOut);
        // The phone number lets the phone bind and unbind rows reach LoginBindFragment with a user
        // who has a phone.
        PassportServer.addAccount("anna", "secret12", "13812345678");
        logIn("anna", "secret12");
        openEach(loggedIn);
    }

    @SuppressWarnings("unchecked")
    private void openEach(Object[][] table) {
        for (Object[] row : table) {
            // row[0] is unboxed back to the int operate code. Every row carries shield params, so
            // the LOGIN_SHIELD row has them.
            Request request = new Request.Builder().setOperate((int) row[0])
                    .setBusinessShieldParams("shield-params").create();
            // The cast is unchecked because the table holds plain Objects. A wrong class in a row
            // would only fail in open.
            assertShows(open(request, (Class<? extends Activity>) row[1]), row[2]);
        }
    }

    @Test
    public void recreatedScreensKeepOnePage() {
        PassportServer.addAccount("anna", "secret12", "13812345678");
        // Only the launch happens here. pagesAfterRecreation takes the started intent and builds
        // it.
        LoginClient.launch(host(), Request.LOGIN);
        assertEquals(1, pagesAfterRecreation(UserAccountFragmentActivity.class));
        logIn("anna", "secret12");
        LoginClient.launch(host(), Request.BIND_PAGE);
        assertEquals(1, pagesAfterRecreation(BindStateActivity.class));
    }

    /** Builds the started screen, recreates it as a rotation does and counts the pages in R.id.container. */
    private int pagesAfterRecreation(Class<? extends FragmentActivity> screen) {
        // recreate() destroys the activity and builds it again from its saved state, as a rotation
        // does. A screen that re-adds its page on every create would then report 2.
        FragmentActivity activity = Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity())
                .setup().recreate().get();
        int pages = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The support fragment list can hold null slots, so those are skipped before reading
            // the id.
            if (fragment != null && fragment.getId() == R.id.container) {
                pages++;
            }
        }
        return pages;
    }

    @Test
    public void unsupportedOperationIsReportedToTheCallback() {
        // An operate code with no route, 4 here, starts nothing. The callback gets a login failure
        // carrying the same request type back.
        LoginClient.launch(host(), new Request.Builder().setOperate(4).create());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("login false 服务不支持", callback.awaitEvent(1));
        assertEquals(4, callback.lastBean().getRequestType());
    }
}
