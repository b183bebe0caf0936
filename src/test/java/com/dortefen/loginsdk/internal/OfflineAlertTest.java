package com.dortefen.loginsdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.OfflineAlertActivity;
import com.dortefen.loginsdk.activity.account.UserAccountFragmentActivity;
import com.dortefen.loginsdk.external.LoginClient;
import com.dortefen.loginsdk.testing.SdkTestCase;
import com.dortefen.passport.PassportServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class OfflineAlertTest extends SdkTestCase {

    @Test
    public void loggedOutElsewhereShowsTheAlertWhoseButtonOpensTheLogin() {
        PassportServer.addAccount("anna", "secret12", null);
        logIn("anna", "secret12");
        PassportServer.setOffline("anna", true);
        // the PPU check gets code 6: OfflineAlertUtils logs out and broadcasts to OfflineAlertReceiver
        LoginClient.doValidatePPUOperate(app);
        // The alert is started after background work, so the test idles the main looper until an
        // activity is queued instead of checking at once.
        await("alert screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertFalse(LoginClient.doValidateLoginStatusOperate(app));
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(OfflineAlertActivity.class.getName(), alert.getComponent().getClassName());

        // Robolectric only records the started intent, so the alert activity is built from it here
        // to run its real code and show the dialog.
        Activity screen = Robolectric.buildActivity(OfflineAlertActivity.class, alert).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的账号已在其他设备登录", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(UserAccountFragmentActivity.class.getName(), login.getComponent().getClassName());
        assertNull(login.getStringExtra("tag"));
        assertTrue(screen.isFinishing());
    }
}
