/*
 * Drives the account page (BindStateActivity) and the screens it opens against PassportServer,
 * with an account logged in whose data the server holds. openPage logs in, launches
 * Request.BIND_PAGE through start and waits for the page's loading dialog to close; row, text,
 * shown and tap then read and click list rows by position. dialog and settle run the main looper
 * long enough for dialog animations to finish before a button is tapped. Screens the page starts
 * are built by hand, and their results are handed back through receiveResult, so each test plays
 * both the page and the screen it launched.
 */
package com.dortefen.loginsdk.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.account.cropper.widget.CropView;
import com.dortefen.loginsdk.external.LoginClient;
import com.dortefen.loginsdk.external.Request;
import com.dortefen.loginsdk.fragment.personal.CircleImageView;
import com.dortefen.loginsdk.testing.SdkTestCase;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.passport.PassportServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class AccountPageTest extends SdkTestCase {

    /**
     * Positions in the page's list, counted from 0, with LOGOUT the footer after the last row;
     * position 3 is not used by these tests.
     */
    private static final int HEAD = 0, NICKNAME = 1, USER_NAME = 2, QQ = 4, WECHAT = 5, PHONE = 6, LOGOUT = 7;

    /**
     * Kept so a test can pause and resume the page later, as the session test at the end does.
     */
    private ActivityController<? extends Activity> pageController;
    private Activity page;
    private ListView list;

    /** Logs the account in and opens the account page; waits until its user info fetch has ended. */
    private void openPage(String user) {
        logIn(user, "secret12");
        pageController = start(BindStateActivity.class);
        page = pageController.get();
        list = (ListView) page.findViewById(R.id.bindstate_listview);
        // Taken right after setup, so the latest dialog is the one the page showed while fetching
        // user info; the await then idles the main looper in 50 ms steps until that dialog hides.
        Dialog loading = ShadowDialog.getLatestDialog();
        await("user info fetched", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !loading.isShowing();
        });
        // Passes only once the fetched user info has been bound into the list.
        assertEquals(user, text(USER_NAME, R.id.userinfo_content));
    }

    /** Carol: a phone, a nickname and QQ bound. */
    private void openCarolsPage() {
        PassportServer.addAccount("carol", "secret12", "13712345678");
        PassportServer.setNickname("carol", "Carol");
        PassportServer.linkThirdParty("carol", "QQ", "qq-openid-1");
        openPage("carol");
    }

    private <T extends Activity> ActivityController<T> start(Class<T> cls) {
        // BIND_PAGE opens a different activity depending on the login state, so the assertion
        // checks which screen LoginClient picked: the account page when logged in,
        // UserAccountFragmentActivity when logged out.
        LoginClient.launch(host(), Request.BIND_PAGE);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private View row(int position) {
        // getChildAt counts only laid-out children, so the list position is made relative to the
        // first visible one; with first visible 2, position 6 is child 4. A row scrolled out of
        // view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private boolean shown(int position, int id) {
        return row(position).findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a row of the page's list (the logout footer is the position after the last row). */
    private void tap(int position) {
        // The position doubles as the item id.
        list.performItemClick(row(position), position, position);
    }

    /** Lets the dialogs' entry and exit animations run (their buttons ignore taps until entered). */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The dialog shown last, ready for taps. */
    private static Dialog dialog() {
        // Without the one-second settle the dialog's buttons would still be entering and would
        // ignore the taps the tests make next.
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    private Activity nicknameScreen() {
        tap(NICKNAME);
        // Peeked rather than taken, so the for-result entry stays queued and
        // nicknameRowSavesANewNickname can later hand its result back to the page with it.
        Intent intent = shadowOf(page).peekNextStartedActivityForResult().intent;
        assertEquals(ResetNickNameActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ResetNickNameActivity.class, intent).setup().get();
    }

    /** Writes a 200x150 PNG, as a gallery or camera leaves one. */
    private static Uri picture(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // try-with-resources closes the file before the Uri is returned, so the page reads a
        // complete PNG.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void bindPageShowsTheAccountAndItsRowsLeadOn() {
        openCarolsPage();
        // Carol's server-side data as the page shows it: nickname, QQ marked bound, WeChat
        // offering a bind button, and the phone masked to its first three and last four digits, so
        // 13712345678 becomes 137****5678.
        assertEquals("Carol", text(NICKNAME, R.id.userinfo_content));
        assertEquals("QQ", text(QQ, R.id.bind_name));
        assertTrue(shown(QQ, R.id.bind_state));
        assertTrue(shown(WECHAT, R.id.bind_btn));
        assertEquals("137****5678", text(PHONE, R.id.bind_name));
        // After the page opened, the same bind state and phone can be read through LoginClient.
        assertTrue(LoginClient.doGetQQBindStatOperate(app));
        assertEquals("13712345678", LoginClient.doGetUserPhoneOperate(app));

        row(PHONE).findViewById(R.id.unbind_btn).performClick();
        Dialog confirm = dialog();
        assertEquals("确定要解绑当前手机号吗？", message(confirm));
        // In this confirm dialog the negativeButton is the one that goes on to the unbind screen,
        // which is opened with BIND set to unbind.
        confirm.findViewById(R.id.negativeButton).performClick();
        Intent unbind = shadowOf(page).getNextStartedActivity();
        assertEquals(PhoneBindOrUnbindActivity.class.getName(), unbind.getComponent().getClassName());
        assertEquals("unbind", unbind.getStringExtra("BIND"));
    }

    @Test
    public void avatarRowUploadsACroppedPicture() throws Exception {
        openCarolsPage();
        tap(HEAD);
        dialog().findViewById(R.id.publish_select_pictrue).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Hands the page a gallery result whose data is a freshly written 200x150 PNG; the page
        // answers by starting CropImageActivity for result.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(new File(app.getFilesDir(), "gallery.png"))));

        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        CropView cropView = (CropView) cropper.findViewById(R.id.cv_croper_image);
        // The cropper loads the picture asynchronously; a crop rectangle with nonzero width means
        // the picture is in place and save can work on it.
        await("picture loaded", () -> cropView.getCropRect() != null && cropView.getCropRect().width() > 0);
        cropper.findViewById(R.id.btn_croper_save).performClick();
        await("crop saved", cropper::isFinishing);
        // The cropper's result code is passed on with no data intent, which is enough for the page
        // to go on to the upload.
        shadowOf(page).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);

        // Upload, local store and the row's image each arrive later than the crop result, so each
        // step is awaited rather than asserted at once.
        await("face uploaded", () -> PassportServer.uploadedFace("carol") != null);
        await("new head stored", () -> !LoginClient.doGetUserHeadOperate(app).isEmpty());
        assertEquals(PassportServer.account("carol").getHeadUrl(), LoginClient.doGetUserHeadOperate(app));
        CircleImageView head = (CircleImageView) row(HEAD).findViewById(R.id.userinfo_headimg);
        await("new head shown", () -> head.getDrawable() != null);
        // The shown head is 120 pixels wide, not the 200 of the picked picture, so what the view
        // holds is not the picked file as written.
        assertEquals(120, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void nicknameRowSavesANewNickname() {
        openCarolsPage();
        Activity screen = nicknameScreen();
        EditText edit = (EditText) screen.findViewById(R.id.nickname_edit_text);
        assertEquals("Carol", edit.getText().toString());
        edit.setText("小卡");
        screen.findViewById(R.id.title_right_txt_btn).performClick();
        // Saving talks to the server before the screen finishes, so finishing is awaited; the
        // result code, the server and the local store are then checked in that order.
        await("nickname saved", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("小卡", PassportServer.account("carol").getNickname());
        assertEquals("小卡", LoginClient.doGetUnicknameOperate(app));
        // The entry nicknameScreen left queued supplies the request intent; the row only shows the
        // new nickname after the page gets this OK result and idle lets it rebind.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("小卡", text(NICKNAME, R.id.userinfo_content));
    }

    @Test
    public void logoutFooterLogsOutAfterConfirm() {
        openCarolsPage();
        tap(LOGOUT);
        Dialog confirm = dialog();
        assertEquals("确定要退出登录吗？", message(confirm));
        confirm.findViewById(R.id.positiveButton).performClick();
        // Here the positiveButton confirms; the first callback event reports a successful logout,
        // the local login state is cleared and the page finishes.
        assertEquals("logout true 注销登录", callback.awaitEvent(1));
        assertFalse(LoginClient.doValidateLoginStatusOperate(app));
        assertTrue(page.isFinishing());
    }

    @Test
    public void invalidOrTakenNicknameIsRefusedAndTheScreenStays() {
        // A second account already holds the nickname Taken, so the server refuses it for Carol
        // further down.
        PassportServer.setNickname(PassportServer.addAccount("other", "secret12", null), "Taken");
        openCarolsPage();
        Activity screen = nicknameScreen();
        EditText edit = (EditText) screen.findViewById(R.id.nickname_edit_text);
        // Each pair is a nickname the screen refuses and the exact prompt it shows for it.
        String[][] refused = {{"", "昵称不能为空，请重新填写"}, {"a b", "昵称不能包含空格"}, {"a!", "昵称不能包含特殊字符"}};
        for (String[] each : refused) {
            edit.setText(each[0]);
            screen.findViewById(R.id.title_right_txt_btn).performClick();
            Dialog prompt = dialog();
            assertEquals(each[1], message(prompt));
            prompt.findViewById(R.id.positiveButton).performClick();
            // The settle lets the prompt's exit animation finish, so isShowing reflects the
            // dismissal.
            settle();
            assertFalse(prompt.isShowing());
        }
        edit.setText("Taken");
        screen.findViewById(R.id.title_right_txt_btn).performClick();
        // The taken name comes back as a toast rather than a dialog; the screen stays open and the
        // stored nickname stays Carol.
        await("refusal shown", () -> "该昵称已被占用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("Carol", LoginClient.doGetUnicknameOperate(app));
    }

    @Test
    public void cameraPictureCanBeRetakenFromTheCropper() throws Exception {
        openCarolsPage();
        tap(HEAD);
        dialog().findViewById(R.id.publish_take_pictrue).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names the file it expects to be written; the test writes the picture
        // there and answers RESULT_OK with no data, as a camera writing to EXTRA_OUTPUT does.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()));
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        // The cropper learns which picture to load from a uri string extra that matches the camera
        // output.
        assertEquals(output.toString(), crop.getStringExtra("uri"));
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Button retake = (Button) cropper.findViewById(R.id.btn_croper_cancel);
        assertEquals("重拍", retake.getText().toString());
        // For a camera picture the cropper's cancel button reads as retake; its result makes the
        // page start the camera again, and nothing is uploaded.
        retake.performClick();
        shadowOf(page).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(page).getNextStartedActivityForResult().intent.getAction());
        assertNull(PassportServer.uploadedFace("carol"));
    }

    @Test
    public void pageRefusesWhatTheAccountMayNotDoAndLeavesWhenTheSessionIsGone() {
        // Run before any login so start checks the logged-out route; the controller it returns is
        // not used.
        start(UserAccountFragmentActivity.class); // logged out: the login opens instead

        PassportServer.addAccount("erin", "secret12", "13612345678");
        // With these flags set for Erin, the page refuses to unbind her phone, as checked below.
        PassportServer.setFlags("erin", false, false, true);
        openPage("erin");
        tap(LOGOUT);
        // Cancelling with negativeButton keeps the session, and a second tap on the footer brings
        // the same confirmation back.
        dialog().findViewById(R.id.negativeButton).performClick();
        assertTrue(LoginClient.doValidateLoginStatusOperate(app));
        tap(LOGOUT);
        assertEquals("确定要退出登录吗？", message(dialog()));
        dialog().findViewById(R.id.negativeButton).performClick();

        row(PHONE).findViewById(R.id.unbind_btn).performClick();
        assertEquals("vip、金融和有余额账户不允许解绑手机！", ShadowToast.getTextOfLatestToast());
        // The refusal is a toast only; no screen is started.
        assertNull(shadowOf(page).getNextStartedActivity());

        // Replacing the stored PPU and cycling the page through pause and resume makes it check
        // the session again; the logout event and the page finishing show it left.
        LoginPrivatePreferencesUtils.savePPU("expired-ppu");
        pageController.pause().resume();
        assertEquals("logout true 注销登录", callback.awaitEvent(1));
        assertTrue(page.isFinishing());
    }
}
