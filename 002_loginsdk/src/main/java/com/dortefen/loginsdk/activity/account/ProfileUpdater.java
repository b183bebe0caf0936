/*
 * Sends profile changes for the logged-in user to the passport service on background tasks and
 * applies what the server returns to UserLoginModel. The three public entry points all funnel into
 * startUpdate, which checks the inputs and then runs either HeadUploadTask, when an image file is
 * given, or NicknameUpdateTask for nickname and avatar-URL changes. Both tasks finish on the UI
 * thread, where they check the host Activity and the cancel flags, write the returned nickname or
 * head URL into the user model and call the shared UpdateCallback. The callback field is read only
 * when a task completes, so setCallback must run before then; cancelUpdates cancels the tasks held
 * in headTask and nicknameTask.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.text.TextUtils;

import com.dortefen.lego.clientlog.LegoClientLog;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.file.UploadFile;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.model.UpdateResultBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.UrlUtils;
import com.dortefen.loginsdk.views.base.RequestLoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存昵称 + 保存头像 显示数据加载框
 */
public class ProfileUpdater {

    private static final String TAG = ProfileUpdater.class.getSimpleName();

    /**
     * Both endpoint strings are joined from the same base and differ only in their final path
     * segment.
     */
    public static final String FACE_UPDATE_URL = UrlUtils.joinUrl("http://passport.example/", "user/face/update");
    public static final String FACE_UPDATE_URL_B = UrlUtils.joinUrl("http://passport.example/", "user/face/update_b");

    public static final String TAKE_PHOTO_TEMP_NAME = "takePhotoTemp.png";

    /**
     * 更换头像时候，存放裁剪图片的临时文件
     */
    public static final String TEMP_HEAD_NAME = "tempHead.png";

    /**
     * TYPE_URL and TYPE_FILE are passed as the type value to PassportApi: updateHeadUrl sends
     * TYPE_URL, while uploadHeadFile and updateNickname both send TYPE_FILE.
     */
    public static final int TYPE_URL = 0;
    public static final int TYPE_FILE = 1;
    public static final int SOURCE_DEFAULT = 0;
    public static final int SOURCE_CAMERA = 1;

    /**
     * 空闲状态
     */
    private static final int STATE_IDLE = 0;

    /**
     * 忙碌，正在上传
     */
    private static final int STATE_BUSY = 1;

    /**
     * 用户更改昵称的任务
     */
    private NicknameUpdateTask nicknameTask = null;
    /**
     * Holds the latest upload started by startUpdate so cancelUpdates can reach it; a retry
     * launched from the dialog creates a new task that is not stored here.
     */
    private HeadUploadTask headTask = null;

    /**
     * 上下文
     */
    private Activity activity = null;

    /**
     * 更改成功或者失败的回调
     */
    private UpdateCallback callback = null;

    public ProfileUpdater(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each check below logs an error and returns without starting a task or calling the callback,
     * so an invalid call is silent to the UI. At least one of nickname, headUrl or imageFile must
     * be non-empty, and source must be non-empty.
     */
    private void startUpdate(int type, String nickname, String headUrl, UploadFile imageFile, String source, boolean showSuccessToast) {
        // 检查参数有效性
        if (TextUtils.isEmpty(nickname) && TextUtils.isEmpty(headUrl) && imageFile == null) {
            LogFacade.logError(TAG, "nickname & headurl & headfile are null", null);
            return;
        }

        if (TextUtils.isEmpty(source)) {
            LogFacade.logError(TAG, "source is null", null);
            return;
        }

        // A non-null file takes priority: the upload runs and nickname and headUrl are dropped.
        // The file must exist on disk first. Only the nickname path receives showSuccessToast.
        if (imageFile != null) {
            if (!imageFile.getFile().exists()) {
                LogFacade.logError(TAG, "local head image file is not exist!", null);
                return;
            }
            headTask = new HeadUploadTask(type, imageFile, source);
            headTask.execute();
            return;
        }
        // Reassigning replaces the reference without cancelling an earlier task, so cancelUpdates
        // reaches only the most recent one.
        nicknameTask = new NicknameUpdateTask(type, nickname, headUrl, source, showSuccessToast);
        nicknameTask.execute();
    }

    public void updateHeadUrl(String nickname, String headUrl, boolean showSuccessToast) {
        // Uses the SDK client name as source, so the empty-source check passes whenever that
        // constant is non-empty.
        startUpdate(TYPE_URL, nickname, headUrl, null, LoginConstants.clientName, showSuccessToast);
    }

    public void uploadHeadFile(UploadFile imageFile, String source, boolean showSuccessToast) {
        // Empty nickname and headUrl with a non-null file route to HeadUploadTask; a null file
        // here leaves all three empty, and startUpdate rejects the call.
        startUpdate(TYPE_FILE, "", "", imageFile, source, showSuccessToast);
    }

    public void updateNickname(String nickname, String source, boolean showSuccessToast) {
        // Sends TYPE_FILE with no image, so the request goes through NicknameUpdateTask with an
        // empty headUrl.
        startUpdate(TYPE_FILE, nickname, "", null, source, showSuccessToast);
    }

    /**
     * 昵称更改的Task
     */
    private class NicknameUpdateTask extends ConcurrentAsyncTask<String, Void, UpdateResultBean> {

        private String nickname;
        private String headUrl;

        private Exception exception = null;

        private int type;
        private String source;
        private boolean cancelled = false;

        /**
         * 通用成功toast消息是否弹出
         */
        private boolean showSuccessToast = true;

        public NicknameUpdateTask(int type, String nickname, String headUrl, String source, boolean showSuccessToast) {
            this.nickname = nickname;
            this.headUrl = headUrl;
            this.type = type;
            this.source = source;
            this.showSuccessToast = showSuccessToast;
        }

        @Override
        protected void onPreExecute() {
            if (type == TYPE_FILE) {
            }
        }

        @Override
        protected UpdateResultBean doInBackground(String... param) {
            UpdateResultBean bean = null;
            // Any exception from PassportApi is logged and becomes a null result, which
            // onPostExecute reports with the network-unavailable toast.
            try {
                bean = PassportApi.updateProfile(type, nickname, headUrl, source);
            } catch (Exception e) {
                LogFacade.logError("LOGIN_SDK", "保存昵称异常" + e.getMessage(), null);
            }
            return bean;
        }

        @Override
        protected void onPostExecute(UpdateResultBean result) {

            // Results are dropped once the Activity is finishing or the task was cancelled through
            // cancelUpdates, so no toast or model write touches a closing screen.
            if (activity.isFinishing() || isCancelled() || cancelled) {
                return;
            }

            if (exception != null || result == null) {
                ToastUtils.showToast(activity, R.string.network_login_unuseable);
                return;
            }

            // Code 1 shows the server's own message, any other non-zero code returns silently, and
            // only code 0 counts as success. None of these failure paths calls callback.onFailure.
            if (result.getCode() == 1) {
                ToastUtils.showToast(activity, result.getMsg());
                return;
            }
            if (result.getCode() != 0) {
                return;
            }

            if (showSuccessToast) {
                ToastUtils.showToast(activity, "昵称修改成功");
            }

            String newNick = result.getData().nickname;
            String newHead = result.getData().headUrl;

            // The comparison with the stored nickname must happen before setNickName, otherwise
            // the change event would never be logged; an unchanged nickname is still written back.
            // Empty returned values leave the stored nickname or head untouched.
            if (!TextUtils.isEmpty(newNick)) {
                if (!newNick.equals(UserLoginModel.getInstance(activity).getNickName())) {
                    LegoClientLog.writeClientLog(activity, "loginnickname", "modifysuc", LoginConstants.clientName);
                }
                UserLoginModel.getInstance(activity).setNickName(newNick);
            }
            if (!TextUtils.isEmpty(newHead)) {
                UserLoginModel.getInstance(activity).setUserHead(newHead);
            }

            if (callback != null) {
                callback.onSuccess();
            }

            return;

        }
    }

    /**
     * 头像上传
     */
    private class HeadUploadTask extends ConcurrentAsyncTask<String, Void, UpdateResultBean> {

        /**
         * 任务完成或者失败的数据加载框
         */
        private RequestLoadingDialog loadingDialog = null;
        private UploadFile imageFile = null;
        private String source = null;

        private int type;
        private boolean cancelled = false;

        private Exception exception = null;

        public HeadUploadTask(int type, UploadFile imageFile, String source) {
            super();
            this.imageFile = imageFile;
            this.source = source;
            this.type = type;
        }

        @Override
        protected UpdateResultBean doInBackground(String... param) {

            UpdateResultBean result = null;
            // Fields sent with the file: the numeric type as text, the source and an empty
            // nickname. For example, TYPE_FILE gives type "1".
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", type + "");
            params.put("source", source);
            params.put("nickname", "");

            try {
                result = PassportApi.updateFace(params, imageFile);
            } catch (Exception e) {
                LogFacade.logError("LOGIN_SDK", "上传头像异常" + e.getMessage(), null);
            }

            return result;
        }

        @Override
        protected void onPreExecute() {

            // The dialog is built once per task. A back press sets this task's own cancelled flag,
            // which is separate from AsyncTask cancellation, so onPostExecute drops the result
            // even though the upload keeps running.
            if (loadingDialog == null) {
                loadingDialog = new RequestLoadingDialog(activity);
                loadingDialog.setBackPressListener(new RequestLoadingDialog.BackPressListener() {
                    @Override
                    public boolean interceptBackPress() {
                        cancelled = true;
                        loadingDialog.dismiss();
                        return true;
                    }
                });
                loadingDialog.setStateListener(new RequestLoadingDialog.DialogActionListener() {
                    @Override
                    public void onPositiveClick(RequestLoadingDialog.State state, Object tag) {
                        // Retry starts a fresh HeadUploadTask with the same type, file and source;
                        // that task builds and shows its own dialog in onPreExecute.
                        loadingDialog.dismiss();
                        new HeadUploadTask(type, imageFile, source).execute();
                    }

                    @Override
                    public void onNegativeClick(RequestLoadingDialog.State state, Object tag) {
                        // The cancel button is the only path in this class that reports onFailure.
                        loadingDialog.dismiss();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
                loadingDialog.showLoading("头像上传中...");
            }
        }

        private void showRetryPrompt() {
            // The retry prompt replaces the spinner only while the dialog is still in its Loading
            // state.
            if (loadingDialog != null && loadingDialog.getState() == RequestLoadingDialog.State.Loading) {
                loadingDialog.showResultWithCancel("", "头像上传失败，是否重试?", "重试", "取消");
            }
        }

        @Override
        protected void onPostExecute(UpdateResultBean result) {

            if (activity.isFinishing() || isCancelled() || cancelled) {
                return;
            }

            // A null result, for example after a caught exception, and code 1 both offer a retry;
            // any other non-zero code returns with the dialog left as it is.
            if (exception != null || result == null) {
                showRetryPrompt();
                return;
            }

            if (result.getCode() == 1) {
                showRetryPrompt();
                return;
            }

            if (result.getCode() != 0) {
                return;
            }

            // On code 0 the returned head URL is stored only when present, then the dialog closes
            // and onSuccess runs.
            if (result.getData() != null && !TextUtils.isEmpty(result.getData().headUrl)) {
                String newHead = result.getData().headUrl;
                UserLoginModel.getInstance(activity).setUserHead(newHead);
            }

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (callback != null) {
                callback.onSuccess();
            }

        }

    }

    /**
     * 调用更改的回调
     */
    public interface UpdateCallback {

        public void onSuccess();

        public void onFailure();
    }

    /**
     * 调用者注册回调到ProfileUpdater
     */
    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    public void cancelUpdates() {
        // Cancelling with interruption makes isCancelled true, which both onPostExecute methods
        // check, so later results are ignored. A task that was never started leaves its field null
        // and is skipped.
        if (null != headTask && !headTask.isCancelled()) {
            headTask.cancel(true);
        }
        if (null != nicknameTask && !nicknameTask.isCancelled()) {
            nicknameTask.cancel(true);
        }
    }
}
