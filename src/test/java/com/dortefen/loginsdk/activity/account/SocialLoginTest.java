/*
 * Tests signing in with QQ, Weibo and WeChat, and provides static helpers that SocialBindTest also
 * uses. open launches an operation through LoginClient as a host does and builds the activity it
 * started. answerWeChat then replays the WeChat switch for whichever activity started the entry
 * activity for a result. setWeChatInstalled decides whether the package manager knows WeChat.
 * tapDialogButton runs pending main-looper work before clicking. The Tencent, SsoHandler and
 * WXAPIFactory answers are static settings that tests change, and the @After restores them.
 * Results are read from the shared callback by running event count.
 */
package com.dortefen.loginsdk.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.external.LoginClient;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.testing.SdkTestCase;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.wxapi.WXCallbackEntryActivity;
import com.dortefen.loginsdk.wxapi.WXEntryActivity;
import com.dortefen.passport.Account;
import com.dortefen.passport.PassportServer;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SocialLoginTest extends SdkTestCase {

    /** Launches the operation as a host app does and opens the screen it starts. */
    static <T extends Activity> T open(int operate, Class<T> screen) {
        // The next started intent is taken from the application's queue, so an earlier unconsumed
        // start would be picked instead of this one.
        LoginClient.launch(host(), operate);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails when the operation routed to a different screen than the test expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist before a
        // test clicks them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Plays the switch to the WeChat app and back, as Android runs it: the entry activity that the
     * caller started sends the auth request and finishes, the WeChat stand-in answers by starting
     * the app's WXEntryActivity, and that one's result (forwarded by Android) reaches the caller.
     * Returns that result code.
     */
    static int answerWeChat(Activity caller) {
        // This is the intent and request code the caller used to start the entry activity. The
        // request code is needed later to deliver the result to the same request.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        Activity sender;
        try {
            // The entry class is loaded from the started component's name, so any subclass of
            // WXCallbackEntryActivity works. asSubclass throws if the class is not one.
            sender = Robolectric.buildActivity(Class.forName(request.intent.getComponent().getClassName())
                    .asSubclass(WXCallbackEntryActivity.class), request.intent).setup().get();
        } catch (ClassNotFoundException e) {
            // The name came from a started intent, so a missing class is reported as a test
            // failure.
            throw new AssertionError(e);
        }
        // The entry activity has to send the request and finish by itself during setup.
        assertTrue(sender.isFinishing());
        // The intent the entry activity started plays the WeChat reply. Building WXEntryActivity
        // with it lets that activity set its result and finish.
        Activity receiver = Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(sender).getNextStartedActivity()).setup().get();
        assertTrue(receiver.isFinishing());
        // Hands the receiver's result code and data to the caller under the original request code,
        // as Android forwards a result.
        shadowOf(caller).callOnActivityResult(request.requestCode, shadowOf(receiver).getResultCode(),
                shadowOf(receiver).getResultIntent());
        return shadowOf(receiver).getResultCode();
    }

    /** Makes the WeChat app (package com.tencent.mm) known to the package manager, or not. */
    static void setWeChatInstalled(boolean installed) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        if (installed) {
            PackageInfo info = new PackageInfo();
            // The ApplicationInfo carries the same package name as the PackageInfo, so both views
            // of the package agree.
            info.packageName = "com.tencent.mm";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            packages.installPackage(info);
        } else {
            // Removing a package that was never installed is how the uninstalled state is
            // expressed here.
            packages.removePackage("com.tencent.mm");
        }
    }

    /** Taps a button of the dialog on top after its entry animation (LoginDialog ignores taps during it). */
    static void tapDialogButton(int button) {
        // Running the main looper one second ahead lets the dialog's entry animation and other
        // posted UI work finish. If no dialog is showing, getLatestDialog returns null and the
        // click fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** The account the passport stand-in holds for the user of the last reported bean. */
    Account reportedAccount() {
        // Looks up the account by the user id in the most recent callback bean, so it reflects the
        // last sign-in reported.
        return PassportServer.account(callback.lastBean().getUserId());
    }

    /** Puts the sign-in stand-ins back to granting. */
    @After
    public void grantSignIns() {
        // These fields are static, so a refusal set in one test would otherwise carry into the
        // next.
        Tencent.answer = Tencent.ANSWER_COMPLETE;
        SsoHandler.answer = SsoHandler.ANSWER_COMPLETE;
        WXAPIFactory.answerErrCode = BaseResp.ErrCode.ERR_OK;
    }

    @Test
    public void loginPageQqWeiboAndWeChatButtonsSignIn() {
        Activity page = open(Request.LOGIN, UserAccountFragmentActivity.class);
        // With the default complete answer the QQ click signs in. A successful sign-in finishes
        // the page.
        page.findViewById(R.id.login_qq_btn).performClick();
        assertEquals("login true 登录成功", callback.awaitEvent(1));
        assertTrue(reportedAccount().isQqBound());
        assertTrue(page.isFinishing());

        // The page is reopened before each button because the previous success finished it.
        page = open(Request.LOGIN, UserAccountFragmentActivity.class);
        page.findViewById(R.id.login_weibo_btn).performClick();
        assertEquals("login true 登录成功", callback.awaitEvent(2));
        // Only the first third-party id of the account is checked, for the Weibo prefix.
        assertTrue(reportedAccount().getThirdIds().iterator().next().startsWith("SINA:"));

        page = open(Request.LOGIN, UserAccountFragmentActivity.class);
        page.findViewById(R.id.login_wx_btn).performClick();
        // The WeChat button starts the entry activity from the page, so the page is the caller.
        answerWeChat(page);
        assertEquals("login true 登录成功", callback.awaitEvent(3));
        assertTrue(reportedAccount().isWxBound());
    }

    @Test
    public void accountPasswordConfirmCompletesSocialLogin() {
        String uid = PassportServer.addAccount("anna", "secret12", null);
        PassportServer.linkThirdParty("anna", "WECHAT", "wx-device-user");
        // Makes the service require the account password before this WeChat identity can sign in,
        // which opens a password dialog with an image code.
        PassportServer.requireThirdPartyConfirm("anna", true);
        Activity page = open(Request.LOGIN, UserAccountFragmentActivity.class);
        page.findViewById(R.id.login_wx_btn).performClick();
        answerWeChat(page);
        // The dialog is detected by its first image-code request, when the count at validcode/get
        // reaches 1.
        await("password dialog", () -> PassportServer.requestCount("validcode/get") == 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_input_pwd)).setText("secret12");
        ((EditText) dialog.findViewById(R.id.login_input_vcode)).setText("0000");
        // The negative button submits the dialog here. The wrong code "0000" is refused, a toast
        // is shown and a new image code is fetched, bringing the count to 2.
        tapDialogButton(R.id.negativeButton);
        await("a new image code", () -> PassportServer.requestCount("validcode/get") == 2);
        assertEquals("图片验证码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.login_input_vcode)).setText(PassportServer.imageCode(PassportServer.lastVcodekey()));
        // Reading the image code for the latest key makes the second submit pass. It is event 1
        // because the refused attempt reported nothing.
        tapDialogButton(R.id.negativeButton);
        assertEquals("login true 登录成功", callback.awaitEvent(1));
        // The sign-in lands on the existing linked account, not on a new one.
        assertEquals(uid, callback.lastBean().getUserId());
    }

    @Test
    public void loginWxSignsInWithWeChat() {
        setWeChatInstalled(true);
        // Logged out, LOGIN_WX routes to ThirdLoginActivity, which starts WeChat at once, so no
        // click is needed.
        Activity screen = open(Request.LOGIN_WX, ThirdLoginActivity.class);
        answerWeChat(screen);
        assertEquals("login true 微信登录成功", callback.awaitEvent(1));
        assertTrue(reportedAccount().isWxBound());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginWxWhileLoggedInBindsWeChatThenReportsItBound() {
        PassportServer.addAccount("anna", "secret12", null);
        logIn("anna", "secret12");
        setWeChatInstalled(true);
        // Logged in, the same operation routes to BindWXActivity and binds instead of signing in.
        Activity screen = open(Request.LOGIN_WX, BindWXActivity.class);
        answerWeChat(screen);
        assertEquals("socialBound true 绑定成功", callback.awaitEvent(1));
        assertTrue(PassportServer.account("anna").isWxBound());

        // Called directly rather than through open, because with WeChat already bound no screen
        // starts: a toast and a login failure event are all that follow.
        LoginClient.launch(host(), Request.LOGIN_WX);
        assertEquals("该用户已经绑定过微信", ShadowToast.getTextOfLatestToast());
        assertEquals("login false 服务不支持", callback.awaitEvent(2));
    }

    @Test
    public void weChatEntryActivitySendsTheAuthRequestAndHandsTheCodeBack() {
        // A bare Activity serves as caller, showing that the entry activity works for any caller
        // that starts it for a result.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(WXCallbackEntryActivity.launch(caller, 7));
        assertEquals(Activity.RESULT_OK, answerWeChat(caller));
        // On success the preferences record that a code arrived, and the stored code is 32
        // characters long.
        assertTrue(LoginPrivatePreferencesUtils.isRevWeinxin());
        assertEquals(32, LoginPrivatePreferencesUtils.getWeixinCode().length());

        // Cancelling yields RESULT_CANCELED and clears the received flag, so the code from the
        // first round is not reported as new.
        WXAPIFactory.answerErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(WXCallbackEntryActivity.launch(caller, 7));
        assertEquals(Activity.RESULT_CANCELED, answerWeChat(caller));
        assertFalse(LoginPrivatePreferencesUtils.isRevWeinxin());
    }

    @Test
    public void declinedOrFailedSocialSignInReportsNoLogin() {
        Activity page = open(Request.LOGIN, UserAccountFragmentActivity.class);
        Tencent.answer = Tencent.ANSWER_ERROR;
        page.findViewById(R.id.login_qq_btn).performClick();
        // idle runs the posted failure handling, so the toast exists before it is read.
        idle();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        Tencent.answer = Tencent.ANSWER_CANCEL;
        page.findViewById(R.id.login_qq_btn).performClick();
        SsoHandler.answer = SsoHandler.ANSWER_CANCEL;
        page.findViewById(R.id.login_weibo_btn).performClick();
        WXAPIFactory.answerErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        page.findViewById(R.id.login_wx_btn).performClick();
        answerWeChat(page);
        idle();
        // On the LOGIN page, refusals of all three services report no event and leave the page
        // open.
        assertTrue(callback.events.isEmpty());
        assertFalse(page.isFinishing());

        // LOGIN_WX: the user cancels WeChat again (the cancel above left no answer to take), or
        // WeChat is not installed
        setWeChatInstalled(true);
        Activity screen = open(Request.LOGIN_WX, ThirdLoginActivity.class);
        answerWeChat(screen);
        // WXAPIFactory still answers with a user cancel, so this LOGIN_WX round trip reports a
        // cancel as event 1 and finishes the screen.
        assertEquals("login false 取消操作", callback.awaitEvent(1));
        assertTrue(screen.isFinishing());

        setWeChatInstalled(false);
        open(Request.LOGIN_WX, ThirdLoginActivity.class);
        // With WeChat missing, the positive button of the dialog starts a view of WeChat's web
        // page from the application.
        tapDialogButton(R.id.positiveButton);
        assertEquals("http://weixin.qq.com/m", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
