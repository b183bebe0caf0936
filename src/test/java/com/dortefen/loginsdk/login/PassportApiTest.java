/*
 * Calls each PassportApi method directly against PassportServer and checks the returned bean's
 * code, fields and cookies, and also what the server recorded: lastRequest parameters, account
 * state and SMS counts. The SMS-based tests first call smsToken, then pass
 * PassportServer.lastSmsCode and that token to the endpoint. Session state carries over between
 * calls: updateMobileBinding returns 40 before any login and succeeds after one. The codes these
 * tests expect are 0 for success, 2 for a wrong password, 785 when an image code is required, 786
 * for a wrong image code, 40 for an invalid session and 548 for a wrong SMS code.
 */
package com.dortefen.loginsdk.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dortefen.loginsdk.file.UploadFile;
import com.dortefen.loginsdk.model.LoginAuthenticationBean;
import com.dortefen.loginsdk.model.LoginResult;
import com.dortefen.loginsdk.model.LoginResultBean;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.UpdateResultBean;
import com.dortefen.loginsdk.model.UserInfoBean;
import com.dortefen.loginsdk.testing.SdkTestCase;
import com.dortefen.loginsdk.utils.UrlUtils;
import com.dortefen.passport.PassportServer;

import org.apache.http.cookie.Cookie;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

/** Each PassportApi endpoint through the SDK's own network code against the passport stand-in. */
public class PassportApiTest extends SdkTestCase {

    private static final String PHONE = "13812345678";

    /** The value of the named cookie the bean carries, or null. */
    private static String cookie(PassportCommonBean bean, String name) {
        // getCookies is null on failed calls such as a wrong password, which makes this return
        // null; when several cookies share a name, the first one wins.
        if (bean.getCookies() != null) {
            for (Cookie c : bean.getCookies()) {
                if (c.getName().equals(name)) {
                    return c.getValue();
                }
            }
        }
        return null;
    }

    private static PassportCommonBean login(String user, String password) throws Exception {
        // Passes remember as true, with an empty image code and an empty key.
        return PassportApi.loginByPassword(user, password, true, "", "");
    }

    /** Asks for an SMS code of the given codetype and returns the answer's SMS token. */
    private static String smsToken(String phone, String codetype) throws Exception {
        LoginResult sent = PassportApi.getMobileCode(LoginConstants.clientName, phone, codetype, "", "", "");
        // The server's message is used as the assertion text, so a failure shows why the code was
        // not sent.
        assertEquals(sent.getMsg(), 0, sent.getCode());
        // The token the SDK parsed must equal the one the server recorded for this phone.
        assertEquals(PassportServer.lastSmsToken(phone), sent.getTokenCode());
        return sent.getTokenCode();
    }

    @Test
    public void passwordLoginRightWrongAndWithImageCode() throws Exception {
        String uid = PassportServer.addAccount("anna", "secret12", null);

        PassportCommonBean ok = login("anna", "secret12");
        assertEquals(0, ok.getCode());
        assertEquals(uid, ok.getUserId());
        assertEquals(PassportServer.currentPpu(uid), ok.getPpu());
        // A successful login sets a PPU cookie equal to the bean's ppu and a uid cookie equal to
        // the user id.
        assertEquals(ok.getPpu(), cookie(ok, "PPU"));
        assertEquals(uid, cookie(ok, "uid"));

        PassportCommonBean wrong = login("anna", "wrong1");
        assertEquals(2, wrong.getCode());
        assertEquals("密码错误", wrong.getMsg());
        assertNull(wrong.getCookies());

        // Once an image code is required, a right password alone gets 785 and a vcodekey that
        // names the image to fetch.
        PassportServer.requireCaptcha("anna", true);
        PassportCommonBean asked = login("anna", "secret12");
        assertEquals(785, asked.getCode());
        String key = asked.getVcodekey();
        assertNotNull(key);
        LoginAuthenticationBean image = PassportApi.getImageAuthentication(LoginConstants.clientName, key);
        Bitmap bitmap = image.getBitmap();
        // Checks that an image was drawn rather than checking exact pixels: 140 by 50 is 7000
        // pixels, more than 3500 must have the background color, and more than 50 must be dark,
        // meaning red and green both below 90.
        assertEquals(140, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());
        int[] pixels = new int[140 * 50];
        bitmap.getPixels(pixels, 0, 140, 0, 0, 140, 50);
        int background = 0;
        int dark = 0;
        for (int pixel : pixels) {
            background += pixel == Color.rgb(236, 240, 245) ? 1 : 0;
            dark += Color.red(pixel) < 90 && Color.green(pixel) < 90 ? 1 : 0;
        }
        assertTrue(background > pixels.length / 2 && dark > 50);
        String code = PassportServer.imageCode(key);
        // A wrong image code with the right password gets 786. The real code for the key is then
        // sent and the login passes.
        assertEquals(786, PassportApi.loginByPassword("anna", "secret12", false, "0000", key).getCode());
        PassportCommonBean withCode = PassportApi.loginByPassword("anna", "secret12", false, code, key);
        assertEquals(0, withCode.getCode());
        // remember=false reaches the server as the string "false".
        assertEquals("false", PassportServer.lastRequest("login/dologin").get("isremember"));
    }

    @Test
    public void userInfoOfTheLoggedInAccount() throws Exception {
        String uid = PassportServer.addAccount("bob", "secret12", PHONE);
        PassportServer.setFlags("bob", true, false, true);
        PassportServer.linkThirdParty("bob", "QQ", "qq-open-1");
        String ppu = login("bob", "secret12").getPpu();

        UserInfoBean info = PassportApi.getUserInfo("imei-1", ppu);
        assertEquals(0, info.getCode());
        assertEquals(uid, info.getUserId());
        assertEquals("bob", info.getName());
        // The nickname ends with the last four digits of PHONE.
        assertEquals("用户5678", info.getNickname());
        assertEquals(PHONE, info.getPhone());
        assertTrue(info.isVerifiedmobile());
        assertTrue(info.isQqverified());
        assertFalse(info.isWeixinverified());
        assertTrue(info.isVip());
        assertFalse(info.isQianGui());
        assertTrue(info.isHasMoney());
        assertEquals(ppu, cookie(info, "PPU"));
        assertEquals("imei-1", PassportServer.lastRequest("user/info").get("imei"));

        // A stale ppu gets code 40, with no data and no cookies.
        UserInfoBean stale = PassportApi.getUserInfo("imei-1", "UID=1&SIG=stale");
        assertEquals(40, stale.getCode());
        assertNull(stale.getData());
        assertNull(stale.getCookies());
    }

    @Test
    public void smsCodeThenPhoneLogin() throws Exception {
        // The codetype differs by purpose: "0" here for login, "1" for register, "4" for reset,
        // "2" for bind and "3" for unbind.
        String token = smsToken(PHONE, "0");
        assertEquals("0", PassportServer.lastSmsCodetype(PHONE));
        // "000000x" has seven characters, so it cannot match the sent code and gets 548.
        assertEquals(548, PassportApi.loginByMobile(PHONE, "000000x", token).getCode());

        PassportCommonBean bean = PassportApi.loginByMobile(PHONE, PassportServer.lastSmsCode(PHONE), token);
        assertEquals(0, bean.getCode());
        assertEquals(PHONE, bean.getMobile());
        // The server finds the account by phone, so logging in by mobile resolves to the account
        // that owns that phone.
        assertEquals(PassportServer.account(PHONE).getUserId(), bean.getUserId());
        assertEquals(bean.getPpu(), cookie(bean, "PPU"));
    }

    @Test
    public void smsCodeAsksForAnImageCodeWhenTheServiceWantsOne() throws Exception {
        PassportServer.requireSmsCaptcha(PHONE, true);
        // The first request gets 785 and a captchaToken but sends no SMS. The second passes the
        // image code and the token as the key, which is why smsCount is exactly 1.
        LoginResult asked = PassportApi.getMobileCode(LoginConstants.clientName, PHONE, "0", "", "", "");
        assertEquals(785, asked.getCode());
        String key = asked.getCaptchaToken();
        assertNotNull(PassportApi.getImageAuthentication(LoginConstants.clientName, key).getBitmap());
        LoginResult sent = PassportApi.getMobileCode(LoginConstants.clientName, PHONE, "0",
                PassportServer.imageCode(key), key, "");
        assertEquals(0, sent.getCode());
        assertEquals(1, PassportServer.smsCount(PHONE));
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        String token = smsToken(PHONE, "1");
        LoginResultBean reg = PassportApi.registerByMobile(LoginConstants.clientName, PHONE,
                PassportServer.lastSmsCode(PHONE), "newpass1", token);
        assertEquals(0, reg.getCode());
        assertEquals("注册成功", reg.getMsg());
        assertEquals(PassportServer.account(PHONE).getUserId(), reg.getUserId());
        assertEquals(reg.getPpu(), cookie(reg, "PPU"));
        // Registration also sets the password, so a password login with the phone as user name
        // succeeds.
        assertEquals(0, login(PHONE, "newpass1").getCode());
    }

    @Test
    public void resetPasswordWithSmsCode() throws Exception {
        PassportServer.addAccount("carl", "oldpass1", PHONE);
        String token = smsToken(PHONE, "4");
        PassportCommonBean reset = PassportApi.resetPassword(LoginConstants.clientName, PHONE, "newpass1",
                PassportServer.lastSmsCode(PHONE), token);
        assertEquals(0, reset.getCode());
        // After the reset the old password gets code 2 and the new one gets 0.
        assertEquals(2, login("carl", "oldpass1").getCode());
        assertEquals(0, login("carl", "newpass1").getCode());
    }

    @Test
    public void bindAndUnbindPhoneOfTheLoggedInAccount() throws Exception {
        PassportServer.addAccount("dora", "secret12", null);
        String token = smsToken(PHONE, "2");
        // no session cookie yet
        assertEquals(40, PassportApi.updateMobileBinding(LoginConstants.clientName, PHONE,
                PassportServer.lastSmsCode(PHONE), token, "bind").getCode());
        // An empty operation string with code "1" gets 998.
        assertEquals(998, PassportApi.updateMobileBinding(LoginConstants.clientName, PHONE, "1", token, "").getCode());

        // Only the side effect matters here: after this login the same bind call that returned 40
        // now succeeds.
        login("dora", "secret12");
        PassportCommonBean bound = PassportApi.updateMobileBinding(LoginConstants.clientName, PHONE,
                PassportServer.lastSmsCode(PHONE), token, "bind");
        assertEquals(0, bound.getCode());
        assertEquals(PHONE, bound.getMobile());
        assertEquals(PHONE, PassportServer.account("dora").getPhone());

        // Unbinding needs its own code, requested with codetype "3".
        token = smsToken(PHONE, "3");
        PassportCommonBean unbound = PassportApi.updateMobileBinding(LoginConstants.clientName, PHONE,
                PassportServer.lastSmsCode(PHONE), token, "unbind");
        assertEquals("解绑成功", unbound.getMsg());
        assertNull(PassportServer.account("dora").getPhone());
    }

    @Test
    public void paramsAppendedToAUrlWithAnEncodedQueryAreEncodedOnce() {
        // %2B in the existing query is kept, %20 becomes + and the added value "x y" becomes x+y,
        // so nothing is encoded twice; %2B would otherwise become %252B.
        assertEquals("http://passport.example/validcode/get?key=a%2Bb+c&source=x+y",
                UrlUtils.appendParams("http://passport.example/validcode/get?key=a%2Bb%20c",
                        Collections.singletonMap("source", "x y")));
    }

    @Test
    public void validatePpu() throws Exception {
        String uid = PassportServer.addAccount("emma", "secret12", null);
        String ppu = login("emma", "secret12").getPpu();

        PassportCommonBean valid = PassportApi.validatePpu(ppu);
        assertEquals(0, valid.getCode());
        assertEquals(uid, valid.getUserId());
        assertEquals(ppu, valid.getPpu());
        // A stale ppu gets 1 from validatePpu, where getUserInfo returned 40.
        assertEquals(1, PassportApi.validatePpu("UID=1&SIG=stale").getCode());
    }

    @Test
    public void avatarUploadSendsTheFileAsMultipart() throws Exception {
        String uid = PassportServer.addAccount("finn", "secret12", null);
        login("finn", "secret12");
        // These bytes are written to a cache file and then compared byte for byte with what the
        // server received.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};
        File file = new File(app.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }

        // The file is sent as multipart field facebyte with file name head.png and type image/png,
        // next to a nickname form field.
        UpdateResultBean result = PassportApi.updateFace(Collections.singletonMap("nickname", "芬恩"),
                new UploadFile("facebyte", file, "head.png", "image/png", ".png"));
        assertEquals(0, result.getCode());
        assertEquals("芬恩", result.getData().nickname);
        // headUrl is built from the user id: face/<uid>/1.png.
        assertEquals("http://passport.example/face/" + uid + "/1.png", result.getData().headUrl);
        assertArrayEquals(png, PassportServer.uploadedFace("finn"));
        Map<String, String> sent = PassportServer.lastRequest("user/face/update_b");
        assertEquals("芬恩", sent.get("nickname"));
        // A security parameter must be sent; its value is not checked.
        assertNotNull(sent.get("security"));
    }
}
