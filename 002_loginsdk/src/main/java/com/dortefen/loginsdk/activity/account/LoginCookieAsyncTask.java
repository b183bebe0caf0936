/*
 * Logs a user in by turning a bind or login URL into session cookies. doInBackground fetches a
 * LoginCookieResult through PassportApi, and onPostExecute, on the UI thread, stores the account
 * in UserLoginModel and then branches on the result code. On "0" it syncs the cookies, saves the
 * login state and bind flags, and starts the nested BasicInfoTask. That task loads the profile,
 * overwrites the stored head, nickname and bind states, and finally notifies or finishes the
 * activity. Codes "9" and "11" push a verification fragment, so setFragmentManager must be called
 * before execute. The constructor chosen sets useOldDialog, which decides whether loadingDialog or
 * loadingView is driven.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.model.LoginCookieResult;
import com.dortefen.loginsdk.model.UserInfoBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.utils.CookieUtils;
import com.dortefen.loginsdk.utils.OfflineAlertUtils;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.views.PassportPwdDialog;
import com.dortefen.loginsdk.views.RequestOldLoadingDialog;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Cookie login async task
 */
public class LoginCookieAsyncTask extends ConcurrentAsyncTask<String, Void, LoginCookieResult> {

    /**
     * Set only by the RequestLoadingView constructor; every use is null-checked because the
     * PassportPwdDialog constructor leaves it null.
     */
    private RequestLoadingView loadingView;
    /**
     * Set by the constructors that mark useOldDialog. onPreExecute and onPostExecute call it
     * without a null check on that path, so those constructors need a non-null dialog.
     */
    public RequestOldLoadingDialog loadingDialog;
    /**
     * Used only on result code "410", where it is dismissed after the timeout toast.
     */
    public PassportPwdDialog oldLoadingView;

    private Activity activity;

    /**
     * Holds the exception caught in doInBackground; the result is then null, so onPostExecute
     * takes the failure branch.
     */
    private Exception lastException;

    /**
     * 用户名
     */
    private String account;

    /**
     * Supplied through setPpu; saved as the nickname on success and passed to the verification
     * fragments next to the server's PPU.
     */
    private String ppu;

    /**
     * Passed to getAppBindInfo and TelVerifyFragment, and written through setPassword when
     * non-empty; only the view and PassportPwdDialog constructors set it.
     */
    private String domain;

    private String extraParam;

    private String password;

    private LoginCookieResult cookieResult;

    private int loginType;

    /**
     * 是否使用旧的加载对话框
     */
    private boolean useOldDialog;

    /**
     * Saved to preferences on success when non-empty and handed to both verification fragments.
     */
    private String userHead;

    /**
     * Names of the accounts already bound; "qq", "wechat" and "sina" each set a stored flag, and
     * other names are ignored.
     */
    private ArrayList<String> bindTypes;

    /**
     * Required for codes "9" and "11"; when it is null those codes only show a toast.
     */
    private FragmentManager fragmentManager;

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setPpu(String ppu) {
        this.ppu = ppu;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    /**
     * Delegates to the five-argument constructor, so useOldDialog is true and loadingDialog must
     * be supplied.
     */
    public LoginCookieAsyncTask(Activity activity, RequestOldLoadingDialog loadingDialog, int loginType, String account, String password,String extraParam){
        this(activity, loadingDialog, loginType, account, password);
        this.extraParam = extraParam;
    }

    /**
     * Like the six-argument form, plus the head image and bind types that onPostExecute saves on
     * success.
     */
    public LoginCookieAsyncTask(Activity activity, RequestOldLoadingDialog loadingDialog, int loginType, String account, String password, String extraParam, String userHead, ArrayList<String> allBindType){
        this(activity, loadingDialog, loginType, account, password);
        this.extraParam = extraParam;
        this.userHead = userHead;
        this.bindTypes = allBindType;
    }

    /**
     * Base form for the old-dialog path; domain stays null, so no password is written and
     * getAppBindInfo receives a null domain.
     */
    public LoginCookieAsyncTask(Activity activity, RequestOldLoadingDialog loadingDialog, int loginType,
                                String account, String password) {
        this.loadingDialog = loadingDialog;
        this.activity = activity;
        this.loginType = loginType;
        this.account = account;
        this.password = password;
        this.useOldDialog = true;
    }

    /**
     * New-view path: useOldDialog is false, so loadingView drives the loading state and no success
     * toast is suppressed.
     */
    public LoginCookieAsyncTask(Activity activity, RequestLoadingView loadingView, String account, String domain,
                                String extraParam) {
        this.loadingView = loadingView;
        this.activity = activity;
        this.account = account;
        this.extraParam = extraParam;
        this.domain = domain;
        this.useOldDialog = false;
    }

    /**
     * loadingView stays null here, so no loading indicator is shown or hidden; this dialog is only
     * dismissed on code "410".
     */
    public LoginCookieAsyncTask(Activity activity, PassportPwdDialog oldLoadingView, String account, String domain,
                                String extraParam) {
        this.oldLoadingView = oldLoadingView;
        this.activity = activity;
        this.account = account;
        this.extraParam = extraParam;
        this.domain = domain;
        this.useOldDialog = false;
    }

    @Override
    protected void onPreExecute() {
        // The old path reports progress through the dialog's onResult; the new path only shows the
        // view when one was given.
        if (useOldDialog) {
            loadingDialog.onResult(activity.getString(R.string.login_wait_alert));
        } else {
            if (loadingView != null) {
                loadingView.showLoading(activity.getString(R.string.login_wait_alert));
            }
        }
    }

    @Override
    protected LoginCookieResult doInBackground(String... params) {
        LogFacade.logInfo("login", "getOuthLoginCookie");
        String sourceUrl = "";
        String token = "";
        String extra = "";
        // The argument count picks the fields: one gives the URL, two add the token, three add the
        // extra string. Any other count leaves the URL empty, so no request is made and null is
        // returned.
        if (1 == params.length) {
            sourceUrl = params[0];
        } else if (2 == params.length) {
            sourceUrl = params[0];
            token = params[1];
        } else if (3 == params.length) {
            sourceUrl = params[0];
            token = params[1];
            extra = params[2];
        }
        LoginCookieResult result = null;
        try {
            // An empty URL skips the network call and result stays null, which onPostExecute
            // treats as a bind failure.
            if (!TextUtils.isEmpty(sourceUrl)) {
                LogFacade.logInfo("login", "Cookie url " + sourceUrl);
                result = PassportApi.getAppBindInfo(sourceUrl, token, domain, extra);
                if (result != null && result.getCookies() != null) {
                    result.setCookies(result.getCookies());
                }
            }
        } catch (Exception e) {
            // The exception is logged and kept rather than rethrown, so the task still completes
            // with a null result.
            lastException = e;
            LogFacade.logError(activity.getClass().getSimpleName(), "", e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(LoginCookieResult result) {
        // A finishing activity ends the flow early, before the loading UI is hidden or any state
        // is saved.
        if (activity.isFinishing()) {
            return;
        }
        if (useOldDialog) {
            loadingDialog.onCancel();
        } else {
            if (loadingView != null) {
                loadingView.hideLoading();
            }
        }

        // The account is saved as the user name before the result is examined, so even a failed
        // attempt overwrites it.
        UserLoginModel.getInstance(activity.getApplicationContext()).setUserName(account);
        if(!TextUtils.isEmpty(domain)){
            UserLoginModel.getInstance(activity.getApplicationContext()).setPassword(domain);
        }
        // A null result or null cookies go to the failure branch. A non-null result with a null
        // code falls through with only the loading UI hidden.
        if (result != null && result.getCookies() != null) {
            LogFacade.logInfo("Alice", "code = " + result.getResultCode());
            if (result.getResultCode() != null) {
                if ("0".equals(result.getResultCode())) {
                    // The PPU is read from private preferences right after the sync. If it is
                    // empty the flow stops after a log line: no toast, no push service and no
                    // BasicInfoTask.
                    CookieUtils.syncCookies(activity, result.getCookies());
                    LogFacade.logInfo("LoginCookieAsyncTask", "cookies synced");
                    if (TextUtils.isEmpty(LoginPrivatePreferencesUtils.getPPU())) {
                        LogFacade.logError("login", "getPPU null", null);
                        return;
                    }
                    CookieUtils.setLastLoginTime(System.currentTimeMillis());
                    showLoginSuccessToast();
                    UserLoginModel.getInstance(activity).startPushService();
                    UserLoginModel.getInstance(activity).setNickName(ppu);
                    UserLoginModel.getInstance(activity).setUserHead(userHead);
                    // The four arguments match BasicInfoTask's params[0..3]: client name, device
                    // id, PPU and return URL.
                    BasicInfoTask basicInfoTask = new BasicInfoTask();
                    basicInfoTask.execute(LoginConstants.clientName,
                            LoginNavigator.getDeviceId(activity.getApplicationContext()),
                            LoginPrivatePreferencesUtils.getPPU(),
                            "http://passport.example/");
                    // A non-null list, even an empty one, records that bind info was obtained;
                    // flags are only ever set to true here.
                    if (null != bindTypes) {
                        for (String bindType : bindTypes) {
                            if ("qq".equals(bindType)) {
                                LoginPrivatePreferencesUtils.saveQQBindState(true);
                            } else if ("wechat".equals(bindType)) {
                                LoginPrivatePreferencesUtils.saveWxBindState(true);
                            } else if ("sina".equals(bindType)) {
                                LoginPrivatePreferencesUtils.saveSinaBindState(true);
                            }
                        }
                        LoginPrivatePreferencesUtils.saveGetBindSuccess(true);
                    } else {
                        LoginPrivatePreferencesUtils.saveGetBindSuccess(false);
                    }
                    if(!TextUtils.isEmpty(userHead)){
                        LoginPrivatePreferencesUtils.saveUserHead(userHead);
                    }

                    // Closes the old-style dialog if it is still showing once the success steps
                    // have run.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } else if ("-4".equals(result.getResultCode())) {
                    // -4 时不做提示
                } else if ("410".equals(result.getResultCode())) {
                    // Code "410" means the login timed out: toast, then close the
                    // PassportPwdDialog if one was given.
                    Toast.makeText(activity, "登录超时，请重新登录", 0).show();
                    if (oldLoadingView != null) {
                        oldLoadingView.dismiss();
                    }
                } else if ("9".equals(result.getResultCode())) {
                    // Without a FragmentManager the safeguard page cannot be pushed, so a toast
                    // replaces it.
                    if (fragmentManager == null) {
                        Toast.makeText(activity, "该页面不支持FragmentActivity", 0).show();
                        return;
                    }
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    LogFacade.logInfo("LoginCookieAsyncTask", "result.getCode()=" + result.getResultCode());
                    PassportSafeGuardFragment passportSafeGuardFragment = new PassportSafeGuardFragment();
                    // newInstance replaces the instance built on the previous line; it receives
                    // the server's verify token and PPU plus the local ppu and head.
                    passportSafeGuardFragment = PassportSafeGuardFragment.newInstance(result.getVerifyToken(), result.getPpu(), ppu, userHead, true, "", "", "");
                    fragmentTransaction.setCustomAnimations(R.anim.loginsdk_push_left_in, R.anim.loginsdk_push_left_out, R.anim.loginsdk_push_right_in, R.anim.loginsdk_push_right_out);
                    fragmentTransaction.replace(R.id.container, passportSafeGuardFragment);
                    fragmentTransaction.addToBackStack(null);
                    // commitAllowingStateLoss lets the transaction go through even if the activity
                    // has already saved its state, where commit would throw.
                    fragmentTransaction.commitAllowingStateLoss();

                } else if ("11".equals(result.getResultCode())) {
                    if (fragmentManager == null) {
                        Toast.makeText(activity, "该页面不支持FragmentActivity", 0).show();
                        return;
                    }
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    TelVerifyFragment telVerifyFragment = new TelVerifyFragment();
                    // Same flow as code "9", but the phone-verification page also gets the domain.
                    telVerifyFragment = TelVerifyFragment.newInstance(result.getVerifyToken(), result.getPpu(), ppu, userHead, domain, true, "", "", "");
                    fragmentTransaction.setCustomAnimations(R.anim.loginsdk_push_left_in, R.anim.loginsdk_push_left_out, R.anim.loginsdk_push_right_in, R.anim.loginsdk_push_right_out);
                    fragmentTransaction.replace(R.id.container, telVerifyFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();

                }
                else
                {
                    // Any other code shows a failure toast that includes the code, e.g. "code
                    // =5,…".
                    Toast.makeText(activity, "code =" + result.getResultCode() + ",登录失败，请重新登录！", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else {
            // The log names which of the two checks failed; both useOldDialog branches show the
            // same bind-failure toast.
            LogFacade.logError("login", result != null ? "cookie null" : "result null", null);
            if (useOldDialog) {
                Toast.makeText(activity, R.string.login_bind_failure, 0).show();
            } else {
                Toast.makeText(activity, R.string.login_bind_failure, 0).show();
            }
        }

    }

    /**
     * 显示登录成功的提示toast
     */
    private void showLoginSuccessToast() {
        // The toast is shown only on the new-view path, and only when the activity's simple class
        // name is BindNickNameActivity; BasicInfoTask shows its own success toast later.
        if (useOldDialog) {
            return;
        }
        if ("BindNickNameActivity".equals(activity.getClass().getSimpleName())) {
            Toast.makeText(activity, R.string.login_success_login, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取Cookie中的uid
     *
     * @param cookies Cookie数组
     * @return uid
     */
    private String extractUid(List<Cookie> cookies) {
        // Finds the first cookie named PPU, splits its value on '&', and URL-decodes the text
        // after the first '=' in the first part containing "UID". Example: "a=1&UID=42&b=2" gives
        // "42". A missing cookie, no match or an empty result gives "0", and cookies must be
        // non-null.
        String uid = "0";
        String cookieValue = null;

        Cookie cookie;
        String param;
        for (Cookie value : cookies) {
            cookie = value;
            if (cookie.getName().equals("PPU")) {
                cookieValue = cookie.getValue();
                LogFacade.logInfo("passport", "cookieValue=" + cookieValue);
                break;
            }
        }

        if (!TextUtils.isEmpty(cookieValue)) {
            String[] params = cookieValue.split("&");
            for (String value : params) {
                param = value;
                if (param.contains("UID")) {
                    // If the part has no '=', indexOf returns -1 and the whole part is decoded; a
                    // part like "XUID=7" also matches because contains is used.
                    uid = URLDecoder.decode(param.substring(param.indexOf("=") + 1, param.length()));
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(uid)) {
            return "0";
        } else {
            return uid;
        }
    }

    /**
     * 获取用户信息task
     */
    private class BasicInfoTask extends
            ConcurrentAsyncTask<String, Void, UserInfoBean> {

        /**
         * Set when getUserInfo throws; any exception sends onPostExecute straight to the finish
         * step.
         */
        private Exception basicInfoException;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected UserInfoBean doInBackground(String... params) {
            UserInfoBean basicInfoBean = null;
            // Positions must match the execute call in the outer onPostExecute; the request itself
            // uses only the device id and PPU.
            String source = params[0];
            String android_id = params[1];
            String ppu = params[2];
            String returnUrl = params[3];
            try {
                basicInfoBean = PassportApi.getUserInfo(android_id, ppu);


            } catch (Exception e) {
                this.basicInfoException = e;
                LogFacade.logInfo("bob", "getbasicinfo exception " + e.getMessage());
            }

            return basicInfoBean;
        }

        @Override
        protected void onPostExecute(UserInfoBean basicInfoResult) {
            // A null or finishing activity returns here, so neither the listener nor finish is
            // reached.
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
            } else {
                return;
            }
            // Success needs no exception, a non-null bean and code 0; a non-null bean with another
            // code goes to the else-if.
            if (basicInfoException == null && basicInfoResult != null && basicInfoResult.getCode() == 0) {
                //获取用户基本信息成功
                if (basicInfoResult.getData() != null) {
                    // The stored head is always replaced, with an empty string when the profile
                    // has no face, so an earlier head is not kept.
                    if (basicInfoResult.getFace() != null && !"".equals(basicInfoResult.getFace())) {
                        LoginPrivatePreferencesUtils.saveUserHead(basicInfoResult.getFace());
                    } else {
                        LoginPrivatePreferencesUtils.saveUserHead("");
                    }
                    if (!TextUtils.isEmpty(basicInfoResult.getNickname())) {
                        UserLoginModel.getInstance(activity).setNickName(basicInfoResult.getNickname());
                    }

                    // Each flag is written true or false, overriding what bindTypes set earlier;
                    // the phone number is stored or cleared along with the phone flag.
                    if (basicInfoResult.isWeixinverified()) {
                        LoginPrivatePreferencesUtils.saveWxBindState(true);
                    } else {
                        LoginPrivatePreferencesUtils.saveWxBindState(false);
                    }
                    if (basicInfoResult.isQqverified()) {
                        LoginPrivatePreferencesUtils.saveQQBindState(true);
                    } else {
                        LoginPrivatePreferencesUtils.saveQQBindState(false);
                    }
                    if (basicInfoResult.isVerifiedmobile()) {
                        LoginPrivatePreferencesUtils.saveTelBindState(true);
                        LoginPrivatePreferencesUtils.saveUserPhone(basicInfoResult.getMobile());
                    } else {
                        LoginPrivatePreferencesUtils.saveTelBindState(false);
                        LoginPrivatePreferencesUtils.saveUserPhone("");
                    }
                    // Bind info counts as fetched only when the profile carries data.
                    LoginPrivatePreferencesUtils.saveGetBindSuccess(true);
                } else {
                    LoginPrivatePreferencesUtils.saveGetBindSuccess(false);
                }

                ToastUtils.showToast(activity, "登录成功");

            } else if (basicInfoException == null && basicInfoResult != null) {
                //取用户基本信息失败
                switch (basicInfoResult.getCode()) {
                    case 40:
                        UserLoginModel.getInstance(activity).logout();
                        break;
                }
                OfflineAlertUtils.logoutIfInvalid(activity, basicInfoResult.getCode(), basicInfoResult.getMsg());
            }

            // Reached on success, on server failure and on exception alike. The activity either
            // handles navigation through the listener or is finished with RESULT_OK and its own
            // intent.
            if (activity instanceof OnLoginFinishedListener) {
                ((OnLoginFinishedListener) activity).onLoginFinished();
            } else {
                activity.setResult(Activity.RESULT_OK, activity.getIntent());
                activity.finish();
            }

        }
    }

    /**
     * Lets the host activity take over navigation instead of being finished by BasicInfoTask.
     */
    public interface OnLoginFinishedListener {
        /**
         * 当SDK内部登录流程走完时回调,在此需要填写登录结束后的跳转逻辑
         */
        void onLoginFinished();
    }
}
