/*
 * Exercises binding QQ and WeChat to a signed-in user. Each test launches a bind operation the way
 * a host app does, using the helpers from SocialLoginTest, replays the WeChat round trip where one
 * is started, and then checks two things: the event string the callback reports and the binding
 * state PassportServer holds for the account. The @Before signs in "anna" and makes WeChat look
 * installed. The @After puts the static Tencent and WXAPIFactory answers back to granting. Events
 * are awaited by running count, so the number passed to awaitEvent is how many results the test
 * has seen so far.
 */
package com.dortefen.loginsdk.activity.account;

import static com.dortefen.loginsdk.activity.account.SocialLoginTest.answerWeChat;
import static com.dortefen.loginsdk.activity.account.SocialLoginTest.open;
import static com.dortefen.loginsdk.activity.account.SocialLoginTest.setWeChatInstalled;
import static com.dortefen.loginsdk.activity.account.SocialLoginTest.tapDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.testing.SdkTestCase;
import com.dortefen.loginsdk.views.RequestDialog;
import com.dortefen.passport.PassportServer;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SocialBindTest extends SdkTestCase {

    @Before
    public void logInAnna() {
        // The account is added on PassportServer before logIn, so each test starts with anna
        // signed in on this device.
        PassportServer.addAccount("anna", "secret12", null);
        logIn("anna", "secret12");
        // Without this, BIND_WX shows the not-installed dialog instead of starting WeChat, as the
        // last part of declinedBindsReportFailure shows.
        setWeChatInstalled(true);
    }

    @Test
    public void bindWxBindQqAndBindThirdBindTheAccount() {
        // open checks that the launch routed to BindWXActivity and builds it. answerWeChat then
        // plays the switch to WeChat and back, so the screen receives the auth result.
        answerWeChat(open(Request.BIND_WX, BindWXActivity.class));
        assertEquals("socialBound true 绑定成功", callback.awaitEvent(1));
        assertTrue(PassportServer.account("anna").isWxBound());

        // No answerWeChat here: the QQ sign-in answers without a screen of its own, using the
        // Tencent answer that the @After resets to complete.
        open(Request.BIND_QQ, BindWXActivity.class);
        assertEquals("socialBound true 绑定成功", callback.awaitEvent(2));
        assertTrue(PassportServer.account("anna").isQqBound());

        // Switching the session to bob makes the third bind land on his account rather than
        // anna's.
        PassportServer.addAccount("bob", "secret12", null);
        logIn("bob", "secret12");
        // Gives this bind a WeChat identity other than the one anna already holds.
        PassportServer.setWxOpenId("bob-on-another-phone");
        // BIND_THIRD opens a picker rather than WeChat directly, so its WeChat button must be
        // clicked before there is a request for answerWeChat to play.
        Activity picker = open(Request.BIND_THIRD, BindWXActivity.class);
        picker.findViewById(R.id.wx_login_btn).performClick();
        answerWeChat(picker);
        assertEquals("socialBound true 绑定成功", callback.awaitEvent(3));
        assertTrue(PassportServer.account("bob").isWxBound());
    }

    @Test
    public void identityBoundElsewhereRebindsOnlyWhenConfirmed() {
        PassportServer.addAccount("bob", "secret12", null);
        // bob already holds the WeChat identity this round trip yields, so anna's bind makes the
        // service ask whether to move it.
        PassportServer.linkThirdParty("bob", "WECHAT", "wx-device-user");
        answerWeChat(open(Request.BIND_WX, BindWXActivity.class));
        // The prompt arrives after asynchronous work, so await polls until the latest dialog is a
        // RequestDialog.
        await("rebind prompt", () -> ShadowDialog.getLatestDialog() instanceof RequestDialog);
        // Declining reports a failed bind as event 1 and leaves bob's binding in place.
        tapDialogButton(R.id.negativeButton);
        assertEquals("socialBound false 绑定失败", callback.awaitEvent(1));
        assertTrue(PassportServer.account("bob").isWxBound());

        answerWeChat(open(Request.BIND_WX, BindWXActivity.class));
        // isShowing is also required because the first, already dismissed RequestDialog stays the
        // latest dialog until the new one appears.
        await("second rebind prompt", () -> ShadowDialog.getLatestDialog() instanceof RequestDialog
                && ShadowDialog.getLatestDialog().isShowing());
        tapDialogButton(R.id.positiveButton);
        assertEquals("socialBound true 绑定成功", callback.awaitEvent(2));
        // Confirming moves the identity: anna gains the WeChat binding and bob loses it.
        assertTrue(PassportServer.account("anna").isWxBound());
        assertFalse(PassportServer.account("bob").isWxBound());

        // A confirmed rebind that the service refuses (its token is gone) reports a failure.
        PassportServer.linkThirdParty("bob", "WECHAT", "wx-device-user");
        // Relinking to bob recreates the conflict, so a third prompt appears.
        answerWeChat(open(Request.BIND_WX, BindWXActivity.class));
        await("third rebind prompt", () -> ShadowDialog.getLatestDialog() instanceof RequestDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The reset comes after the prompt is shown, so the flow still reaches the dialog and only
        // the confirmation meets the emptied service.
        PassportServer.reset();
        tapDialogButton(R.id.positiveButton);
        assertEquals("socialBound false 绑定失败", callback.awaitEvent(3));
    }

    @After
    public void grantSignIns() {
        // These answers are static, so a test that changes them would otherwise leak refusals into
        // the tests that follow.
        Tencent.answer = Tencent.ANSWER_COMPLETE;
        WXAPIFactory.answerErrCode = BaseResp.ErrCode.ERR_OK;
    }

    @Test
    public void declinedBindsReportFailure() {
        // A cancelled QQ sign-in during BIND_QQ reports a failed bind, with the event kind
        // socialBound.
        Tencent.answer = Tencent.ANSWER_CANCEL;
        open(Request.BIND_QQ, BindWXActivity.class);
        assertEquals("socialBound false 绑定失败", callback.awaitEvent(1));

        // A cancelled WeChat answer shows a toast, and its event kind is login, not socialBound.
        WXAPIFactory.answerErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answerWeChat(open(Request.BIND_WX, BindWXActivity.class));
        assertEquals("微信绑定失败", ShadowToast.getTextOfLatestToast());
        assertEquals("login false 绑定失败", callback.awaitEvent(2));

        // With WeChat missing, BIND_WX opens a dialog instead. Its negative button reports failure
        // and finishes the screen.
        setWeChatInstalled(false);
        Activity screen = open(Request.BIND_WX, BindWXActivity.class);
        tapDialogButton(R.id.negativeButton);
        assertEquals("login false 绑定失败", callback.awaitEvent(3));
        assertTrue(screen.isFinishing());
        // None of the three refusals left a binding on anna's account.
        assertFalse(PassportServer.account("anna").isQqBound() || PassportServer.account("anna").isWxBound());
    }

    /** The bind button of an account page row (tags 50 QQ, 51 WeChat): shown while not bound. */
    static View bindButton(Activity page, int tag) {
        // The search covers the whole decor view. findViewWithTag compares tags with equals, so
        // the int is boxed and matches a view tagged with the same Integer. It returns null while
        // no such view is inflated.
        return page.getWindow().getDecorView().findViewWithTag(tag);
    }

    @Test
    public void accountPageRowsBindQqAndWeChat() {
        Activity page = open(Request.BIND_PAGE, BindStateActivity.class);
        // The rows are inflated asynchronously, so the null check must pass before isShown is
        // read.
        await("bind rows", () -> bindButton(page, 50) != null && bindButton(page, 50).isShown());
        bindButton(page, 50).performClick();
        // A bound row hides its button as GONE rather than removing it, so bindButton still finds
        // the view here.
        await("QQ row shows bound", () -> bindButton(page, 50).getVisibility() == View.GONE);
        assertTrue(PassportServer.account("anna").isQqBound());

        PassportServer.addAccount("bob", "secret12", null);
        // bob holding the WeChat identity makes the row's WeChat bind hit the rebind prompt.
        PassportServer.linkThirdParty("bob", "WECHAT", "wx-device-user");
        bindButton(page, 51).performClick();
        // The row's click started the entry activity from the page itself, so the page is the
        // caller whose result is replayed.
        answerWeChat(page);
        await("rebind prompt", () -> ShadowDialog.getLatestDialog() instanceof RequestDialog);
        tapDialogButton(R.id.positiveButton);
        await("WeChat row shows bound", () -> bindButton(page, 51).getVisibility() == View.GONE);
        assertTrue(PassportServer.account("anna").isWxBound());
    }
}
