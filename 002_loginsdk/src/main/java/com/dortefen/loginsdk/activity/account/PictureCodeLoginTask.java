/*
 * Requests a mobile verification code through PassportApi.getMobileCode and handles the reply on
 * the UI thread, including a picture-captcha loop. On code 0 it passes the token to
 * PictureCodeCallback and starts a CountdownTimer on the button. On 785 it stores the captcha
 * token and opens an AuthenticationDialog; the dialog's buttons start a CaptchaFetchTask to load
 * the image, or a new PictureCodeLoginTask (retryTask) that resends the request with the typed
 * code. captchaToken is static, so the original task and every retry share it. execute needs six
 * strings in the order doInBackground reads them, and release frees the bitmap and stops the
 * countdown.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.dortefen.lego.clientlog.LegoClientLog;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.FragmentHostActivity;
import com.dortefen.loginsdk.activity.BaseTitleActivity;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.model.LoginAuthenticationBean;
import com.dortefen.loginsdk.model.LoginResult;
import com.dortefen.loginsdk.model.task.AsyncTaskUtils;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.views.AuthenticationDialog;
import com.dortefen.loginsdk.views.base.RequestLoadingDialog;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

/**
 * 图片验证码登陆
 */
public class PictureCodeLoginTask extends ConcurrentAsyncTask<String, Void, LoginResult> {

    private Activity activity;
    private RequestLoadingDialog loadingDialog;
    private AuthenticationDialog pictureCodeDialog;
    private RequestLoadingView loadingView;
    private Exception lastException;
    private String account;
    private Button button;
    /**
     * Timer that drives the button after a code is sent; replaced on every success and stopped
     * through stopCountdown.
     */
    private CountdownTimer countdown;
    private CaptchaFetchTask pictureCodeTask;
    private String mobile;
    /**
     * 60000 ms at a 1000 ms interval gives 60 ticks. Both values are public and static, so a
     * change affects every task created afterwards.
     */
    public static int countdownDuration = 60 * 1000;
    public static int countdownInterval = 1000;
    private Bitmap captchaBitmap;
    /**
     * Static, so a token stored on code 785 is also used by retry tasks for captcha fetches and
     * for the resend.
     */
    private static String captchaToken = "";
    /**
     * Loaded in onPreExecute and handed to the dialog so the refresh icon spins while
     * CaptchaFetchTask runs.
     */
    private Animation rotateAnimation;
    /**
     * The resend started from the dialog; cancelled before each new one so only one is in flight.
     */
    private PictureCodeLoginTask retryTask;//重试任务
    /**
     * stopCountdown, the countdown listener and the success branch after onTokenReceived call this
     * without a null check, so any of those paths needs it set.
     */
    public PictureCodeCallback callback;
    private String extra;

    /**
     * Base form: loadingDialog, pictureCodeDialog and extra stay null.
     */
    public PictureCodeLoginTask(Activity activity, RequestLoadingView loadingView, String account, Button button,
                                String mobile, PictureCodeCallback callback) {
        this.activity = activity;
        this.loadingView = loadingView;
        this.account = account;
        this.button = button;
        this.mobile = mobile;
        this.callback = callback;
    }

    public PictureCodeLoginTask(Activity activity, RequestLoadingView loadingView, String account, Button button,
                                RequestLoadingDialog loadingDialog, String mobile, PictureCodeCallback callback) {
        this(activity, loadingView, account, button, mobile, callback);
        this.loadingDialog = loadingDialog;
    }

    /**
     * Used for retries: carrying the existing dialog makes onPreExecute skip the loading view and
     * lets the result update or close that same dialog.
     */
    public PictureCodeLoginTask(Activity activity, RequestLoadingView loadingView, String account, Button button,
                                RequestLoadingDialog loadingDialog, String mobile, PictureCodeCallback callback,
                                AuthenticationDialog pictureCodeDialog, String extra) {
        this(activity, loadingView, account, button, loadingDialog, mobile, callback);
        this.pictureCodeDialog = pictureCodeDialog;
        this.extra = extra;
    }

    /**
     * Sets extra but no loadingDialog, so code 514 shows nothing for tasks built this way.
     */
    public PictureCodeLoginTask(Activity activity, RequestLoadingView mLoadingView, String account, Button mButton, String mobile,
                                String extra, PictureCodeCallback callback) {
        this.activity = activity;
        this.loadingView = mLoadingView;
        this.account = account;
        this.button = mButton;
        this.mobile = mobile;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Without a captcha dialog the loading view is shown, so loadingView must be non-null;
        // onPostExecute hides it on every path past the activity checks.
        rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.loginsdk_area_refresh_rotate);
        if (pictureCodeDialog == null) {
            loadingView.showLoading("请求中...");
        }
    }

    @Override
    protected LoginResult doInBackground(String... params) {
        LoginResult loginResult = null;
        // Order: client name, account, mobile, type, token, extra. On a retry the typed captcha
        // code arrives as type and captchaToken as token.
        String sourceUrl = params[0];
        String account = params[1];
        String mobile = params[2];
        String type = params[3];
        String token = params[4];
        String extra = params[5];
        try {
            loginResult = PassportApi.getMobileCode(sourceUrl, account, mobile, type, token, extra);
        } catch (Exception e) {
            // Stored so onPostExecute can stop the countdown and return without a message.
            lastException = e;
            lastException.printStackTrace();
        }
        return loginResult;
    }

    @Override
    protected void onPostExecute(LoginResult loginResult) {

        // A null or destroyed host ends here, before the loading view is hidden; only
        // FragmentHostActivity and BaseTitleActivity are checked for destruction.
        if (activity == null) {
            return;
        }
        if (activity instanceof FragmentHostActivity) {
            if (((FragmentHostActivity) activity).isDestroyed()) {
                return;
            }
        }

        if (activity instanceof BaseTitleActivity) {
            if (((BaseTitleActivity) activity).isDestroyed()) {
                return;
            }
        }
        loadingView.hideLoading();
        if (lastException != null) {
            stopCountdown();
            return;
        }
        if (null == loginResult) {
            return;
        }
        switch (loginResult.getCode()) {
            // Code sent: report the token, show the server message, cancel any captcha fetch and
            // close the dialog. The old timer is stopped before the new one starts, so two timers
            // never drive the button.
            case 0:
                if (callback!=null){
                    callback.onTokenReceived(loginResult.getTokenCode());
                }
                LogFacade.logInfo("UserLogin", "task==currentTime:" + System.currentTimeMillis() + "mTokenCode:" + loginResult.getTokenCode());
                ToastUtils.showToast(activity, loginResult.getMsg());
                AsyncTaskUtils.cancelTask(pictureCodeTask);
                if (pictureCodeDialog != null && pictureCodeDialog.isShowing()) {
                    // The error tip is cleared before the dismiss, so a later reopen starts clean.
                    pictureCodeDialog.setVerifyTip(false, "验证码填写错误");
                    pictureCodeDialog.dismiss();
                }
                stopCountdown();
                countdown = new CountdownTimer(countdownDuration, countdownInterval, button, activity, countdownListener);
                countdown.start();
                callback.onLoginStateChanged(true);
                break;
            // These codes stop the countdown and show the server's message; any captcha dialog is
            // left open.
            case -2:
            case -1:
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 513:
            case 531:
            case 546:
            case 547:
            case 548:
            case 549:
            case 550:
                stopCountdown();
                ToastUtils.showToast(activity, loginResult.getMsg());
                break;
            // Like the group above, but the captcha dialog is closed as well.
            case 545:
                if (pictureCodeDialog != null && pictureCodeDialog.isShowing()) {
                    pictureCodeDialog.dismiss();
                }
                stopCountdown();
                ToastUtils.showToast(activity, loginResult.getMsg());
                break;
            // Offers to switch to dynamic login through loadingDialog with cancel and confirm
            // buttons; the countdown is not touched.
            case 514:
                if (pictureCodeDialog != null && pictureCodeDialog.isShowing()) {
                    pictureCodeDialog.dismiss();
                }
                if (loadingDialog != null) {
                    loadingDialog.showResultWithCancel("", activity.getString(R.string.register_jump_dynlogin), "取消", "确定");
                }
                break;

            case 785:
                //图片验证码
                captchaToken = loginResult.getCaptchaToken();
                showPictureCodeDialog();
                break;
            // Wrong captcha: a new image is fetched with the same token, the dialog shows the
            // error tip, and the event is logged.
            case 786:
                //重新请求图片验证码
                AsyncTaskUtils.cancelTask(pictureCodeTask);
                pictureCodeTask = new CaptchaFetchTask();
                pictureCodeTask.execute(LoginConstants.clientName, captchaToken);
                if (pictureCodeDialog != null) {
                    pictureCodeDialog.setVerifyTip(true, "验证码填写错误");
                }
                LegoClientLog.writeClientLog(activity,"picturecode","error",LoginConstants.clientName);
                break;
            // Unknown codes show the message, stop the countdown and close the captcha dialog.
            default:
                ToastUtils.showToast(activity, loginResult.getMsg());
                stopCountdown();
                if (pictureCodeDialog != null && pictureCodeDialog.isShowing()) {
                    pictureCodeDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Does nothing until a timer exists. onFinish runs before cancel so the button can reset, and
     * the callback then hears false.
     */
    public void stopCountdown() {
        if (countdown != null) {
            countdown.onFinish();
            countdown.cancel();
            callback.onLoginStateChanged(false);
        }
    }

    /**
     * 图片验证码点击登录之后的回调，显示已发送之类
     */
    interface PictureCodeCallback {
        void onTokenReceived(String token);
        void onLoginStateChanged(boolean isStartTimer);
    }

    /**
     * 显示图片验证码
     */
    private void showPictureCodeDialog() {
        // The dialog is created once and reused; each call fetches a fresh image and replaces the
        // listener.
        if (pictureCodeDialog == null) {
            pictureCodeDialog = new AuthenticationDialog(activity);
        }
        AsyncTaskUtils.cancelTask(pictureCodeTask);
        pictureCodeTask = new CaptchaFetchTask();
        pictureCodeTask.execute(LoginConstants.clientName, captchaToken);

        pictureCodeDialog.setListener(new AuthenticationDialog.ActionListener() {
            @Override
            public void onNegative(Object obj) {
                //点击取消按钮
                stopCountdown();
                AsyncTaskUtils.cancelTask(pictureCodeTask);
                if (pictureCodeDialog != null && pictureCodeDialog.isShowing()) {
                    pictureCodeDialog.dismiss();
                }
                LegoClientLog.writeClientLog(activity,"picturecode","cancel",LoginConstants.clientName);
            }

            // Each press cancels the previous resend and starts a new task. An empty code sets the
            // tip, but the request is still built and sent.
            @Override
            public void onPositive(Object obj) {
                //点击确定按钮
                LegoClientLog.writeClientLog(activity,"picturecode","enter",LoginConstants.clientName);
                AsyncTaskUtils.cancelTask(retryTask);
                String code = pictureCodeDialog.getPhone();
                if (TextUtils.isEmpty(code) && pictureCodeDialog != null) {
                    pictureCodeDialog.setVerifyTip(true, "请输入图片验证码");
                }
                // The retry keeps its own countdown field, so a timer it starts is stopped through
                // the retry task and not through this one.
                retryTask = new PictureCodeLoginTask(activity, loadingView, account, button, loadingDialog, mobile, callback,
                        pictureCodeDialog, extra);
                retryTask.execute(LoginConstants.clientName, account, mobile, code, captchaToken, extra);
            }

            // The refresh button and onUnableClick both cancel the current fetch and load a new
            // image with the same token.
            @Override
            public void onAffirm(Object obj) {
                //点击刷新按钮
                AsyncTaskUtils.cancelTask(pictureCodeTask);
                pictureCodeTask = new CaptchaFetchTask();
                pictureCodeTask.execute(LoginConstants.clientName, captchaToken);
            }

            @Override
            public void onUnableClick(Object obj) {
                AsyncTaskUtils.cancelTask(pictureCodeTask);
                pictureCodeTask = new CaptchaFetchTask();
                pictureCodeTask.execute(LoginConstants.clientName, captchaToken);
            }
        });
        pictureCodeDialog.setDialogTitle(R.string.login_phone_verify_title);
        LegoClientLog.writeClientLog(activity,"picturecode","pageshow",LoginConstants.clientName);
        if (!pictureCodeDialog.isShowing()) {
            pictureCodeDialog.clearPhone();
            pictureCodeDialog.show();
        }
    }

    /**
     * Only asks the dialog to show the keyboard while it is visible; the dialog stays open.
     */
    public void dismissPictureCodeDialog() {
        if (pictureCodeDialog != null && pictureCodeDialog.isShowing()) {
            pictureCodeDialog.showKeyboard();
        }
    }

    /**
     * 图片验证码请求task
     */
    private class CaptchaFetchTask extends ConcurrentAsyncTask<String, Void, LoginAuthenticationBean> {
        private Exception fetchException;

        @Override
        protected void onPreExecute() {
            // Starts the refresh spin; onPostExecute always stops it, even when the fetch failed.
            if (pictureCodeDialog != null) {
                pictureCodeDialog.setRefreshAnimation(rotateAnimation, true);
            }
        }

        @Override
        protected LoginAuthenticationBean doInBackground(String... params) {
            LoginAuthenticationBean pictureVerify = null;
            String sourceUrl = params[0];
            String token = params[1];
            try {
                pictureVerify = PassportApi.getImageAuthentication(sourceUrl, token);
            } catch (Exception exception) {
                fetchException = exception;
            }
            return pictureVerify;
        }

        @Override
        protected void onPostExecute(LoginAuthenticationBean pictureVerify) {
            // Runs before any check, so the dialog must already exist when a fetch is started.
            pictureCodeDialog.setRefreshAnimation(rotateAnimation, false);
            // A failed fetch stops the spin and nothing else, with no toast and no unable view.
            if (fetchException == null) {
                if (activity == null) {
                    return;
                }
                if (activity instanceof FragmentHostActivity) {
                    if (((FragmentHostActivity) activity).isDestroyed()) {
                        return;
                    }
                }

                if (activity instanceof BaseTitleActivity) {
                    if (((BaseTitleActivity) activity).isDestroyed()) {
                        return;
                    }
                }
                //如果验证码图片有效显示对话框
                if (pictureVerify != null) {
                    // The previous image is recycled before it is replaced, so only one captcha
                    // bitmap is held. The new one is shown, and the unable view hidden, only if it
                    // is usable.
                    if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
                        captchaBitmap.recycle();
                    }
                    captchaBitmap = pictureVerify.getBitmap();
                    if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
                        pictureCodeDialog.setAffirmImage(captchaBitmap);
                        pictureCodeDialog.setUnableVisible(false);
                    }
                } else {
                    // A null bean shows the unable view, which the user can tap to fetch again,
                    // plus a network toast.
                    pictureCodeDialog.setUnableVisible(true);
                    ToastUtils.showToast(activity, R.string.network_login_unuseable);
                }
            }
        }
    }

    /**
     * Returns null until a code has been sent successfully at least once.
     */
    public CountdownTimer getCountdown() {
        return countdown;
    }

    /**
     * 在销毁此task时候做相关资源释放
     */
    public void release() {
        // Frees the captcha bitmap and stops the timer, which also reports false through the
        // callback.
        if (captchaBitmap != null && !captchaBitmap.isRecycled()) {
            captchaBitmap.recycle();
        }
        stopCountdown();
    }

    /**
     * Forwards the timer's own state changes to the callback, so the host sees the same flag the
     * button uses.
     */
    CountdownTimer.CountdownListener countdownListener = new CountdownTimer.CountdownListener() {
        @Override
        public void onCountdownStateChanged(boolean isStartTimer) {
            callback.onLoginStateChanged(isStartTimer);
        }
    };
}
