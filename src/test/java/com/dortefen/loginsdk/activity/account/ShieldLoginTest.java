/*
 * Tests the business-shield login on AuthLoginActivity. shieldParams builds the encrypted
 * phone&code parameter that the activity reads to fill its fields, and PassportServer.grantShield
 * returns a code tied to a phone and one or more accounts. Each test taps auth_login_button and
 * checks the events. A single account logs straight in, several accounts bring up
 * AccountListDialog, and a code that was not granted fails and finishes. Params that do not
 * decrypt leave the fields empty, and both back paths cancel with their own messages.
 */
package com.dortefen.loginsdk.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.external.LoginClient;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.testing.SdkTestCase;
import com.dortefen.loginsdk.views.AccountListDialog;
import com.dortefen.passport.PassportServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ShieldLoginTest extends SdkTestCase {

    /** The shield params a business shield hands the host: Base64(IV ‖ AES-CBC("phone&code")). */
    static String shieldParams(String phone, String code) throws Exception {
        // The AES-128 key is the first 16 bytes of the SHA-256 digest of SHIELD_KEY's UTF-8 bytes.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest(SHIELD_KEY.getBytes(StandardCharsets.UTF_8)), 16);
        byte[] iv = new byte[16];
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // For example, "13812345678&000000" is 18 bytes, PKCS5 padding makes 32 bytes of
        // ciphertext, the 16-byte prefix brings it to 48, and Base64 turns that into 64
        // characters.
        byte[] text = cipher.doFinal((phone + "&" + code).getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[16 + text.length];
        // Only the ciphertext is copied; the leading 16 bytes of all stay as allocated, the same
        // as iv, which is never filled, so the layout is IV then ciphertext.
        System.arraycopy(text, 0, all, 16, text.length);
        // NO_WRAP keeps the result on one line.
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }

    Activity open(String params) {
        LoginClient.launch(host(), new Request.Builder().setOperate(Request.LOGIN_SHIELD)
                .setBusinessShieldParams(params).create());
        Intent intent = shadowOf(app).getNextStartedActivity();
        // LOGIN_SHIELD requests route to AuthLoginActivity, not the account pages.
        assertEquals(AuthLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AuthLoginActivity.class, intent).setup().get();
    }

    @Test
    public void shieldLoginWithTheOnlyAccount() throws Exception {
        String uid = PassportServer.addAccount("anna", "secret12", "13812345678");
        String code = PassportServer.grantShield("13812345678", uid);
        Activity activity = open(shieldParams("13812345678", code));
        activity.findViewById(R.id.auth_login_button).performClick();
        assertEquals("login true 商盾登录成功", callback.awaitEvent(1));
        assertEquals(uid, callback.lastBean().getUserId());
    }

    @Test
    public void phoneAndCodeTypedOnThePageLogIn() throws Exception {
        String uid = PassportServer.addAccount("anna", "secret12", "13812345678");
        String code = PassportServer.grantShield("13812345678", uid);
        // The activity gets a Base64 string that does not decrypt to params, so the phone and code
        // must be typed by hand.
        Activity activity = open("bm90IGEgc2hpZWxkIHBhcmFt");
        ((EditText) activity.findViewById(R.id.auth_phone_edit)).setText("13812345678");
        ((EditText) activity.findViewById(R.id.auth_pwd_edit)).setText(code);
        activity.findViewById(R.id.auth_login_button).performClick();
        assertEquals("login true 商盾登录成功", callback.awaitEvent(1));
        assertEquals(uid, callback.lastBean().getUserId());
    }

    @Test
    public void shieldLoginWithTheAccountPickedFromTheList() throws Exception {
        PassportServer.addAccount("anna", "secret12", "13812345678");
        String bob = PassportServer.addAccount("bob", "secret34", null);
        // Granting the code for two accounts makes the login show a list to pick from instead of
        // logging in.
        String code = PassportServer.grantShield("13812345678", "anna", "bob");
        Activity activity = open(shieldParams("13812345678", code));
        activity.findViewById(R.id.auth_login_button).performClick();
        await("account list", () -> ShadowDialog.getLatestDialog() instanceof AccountListDialog);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.auth_login_bind_accout_listview);
        // populateItems creates the list's child views; row 1 is bob, which follows the order the
        // accounts were granted.
        shadowOf(list).populateItems();
        assertEquals("bob", ((TextView) list.getChildAt(1)).getText().toString());
        shadowOf(list).performItemClick(1);
        assertEquals("login true 商盾登录成功", callback.awaitEvent(1));
        assertEquals(bob, callback.lastBean().getUserId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedUnreadableOrCancelledShieldLogin() throws Exception {
        PassportServer.addAccount("anna", "secret12", "13812345678");
        PassportServer.grantShield("13812345678", "anna");
        // a code the service did not grant
        Activity activity = open(shieldParams("13812345678", "000000"));
        activity.findViewById(R.id.auth_login_button).performClick();
        assertEquals("login false 商盾登录失败", callback.awaitEvent(1));
        assertEquals("授权信息无效", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // params that do not decrypt leave the fields empty
        activity = open("bm90IGEgc2hpZWxkIHBhcmFt");
        activity.findViewById(R.id.auth_login_button).performClick();
        // With empty fields, the tap stops at a toast and adds no event.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // the title's back button and the device's back key cancel
        activity.findViewById(R.id.title_left_btn).performClick();
        assertEquals("login false 取消商盾登录", callback.awaitEvent(2));
        activity = open(shieldParams("13812345678", "000000"));
        activity.onBackPressed();
        assertEquals("login false 取消操作", callback.awaitEvent(3));
        assertEquals(3, callback.events.size());
    }
}
