/*
 * Wraps a LoginDialog that asks for a password and an image captcha, and hands both to a
 * PwdInputListener once they pass local checks. showPwdDialog starts a CaptchaLoadTask on every
 * call; the task fetches the captcha image for the bean's vcode key. Tapping the image, or calling
 * refreshVcode with a new bean, cancels any running task and starts a fresh one. Each loaded
 * result replaces the shown bitmap and recycles the previous one. dismiss closes the dialog,
 * recycles the bitmap, cancels the task and reports onCancelled.
 */
package com.dortefen.loginsdk.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.account.UserAccountFragmentActivity;
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.model.LoginAuthenticationBean;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.views.base.LoginDialog;
import com.dortefen.loginsdk.views.base.RecycleImageView;

/**
 * 输入密码窗口
 */
public class PassportPwdDialog {
    private static final String TAG = PassportPwdDialog.class.getSimpleName();
    /**
     * Supplies the vcode key for every captcha request. It is replaced by each refreshVcode call,
     * whose bean also provides the toast message.
     */
    private PassportCommonBean bean;
    private PwdInputListener listener; // 密码输入回调
    private Context context;
    private LoginDialog dialog;
    private EditText pwdInput, vcodeInput;
    private TextView unableText;
    private RecycleImageView vcodeImage, refreshImage;
    /**
     * Values read from the two inputs the last time the confirm button was pressed.
     */
    private String pwd, vcode;
    /**
     * Captcha bitmap currently shown. It is recycled before being replaced, and again in dismiss.
     */
    private Bitmap vcodeBitmap;
    private Animation rotateAnim;
    private CaptchaLoadTask captchaTask; 
    
    /**
     * 输入密码监听器
     */
    public interface PwdInputListener {
        
        /**
         * 密码输入确认
         * @param pwd 密码
         * @param vcode 验证码
         * @param pwdDialog 密码对话框
         * @see PassportPwdDialog
         */
        void onInputConfirmed(String pwd, String vcode, PassportPwdDialog pwdDialog);
        
        /**
         * 取消
         */
        void onCancelled();
    }
    
    /**
     *
     * @param bean 通用Bean
     * @see PassportCommonBean
     */
    public PassportPwdDialog(PassportCommonBean bean){
        this.bean = bean;
    }
    
    /**
     * 显示密码对话框
     * 
     * @param c 上下文
     * @param l 监听器
     * @see PwdInputListener
     */
    public void showPwdDialog(Context c, PwdInputListener l) {
        // Without a bean or a listener nothing is shown. The captcha request needs the bean's key,
        // and the buttons call the listener.
        if (bean == null || l == null) {
            return;
        }
        context = c;
        listener = l;
        
        View view = null;
        // Views are looked up only while no dialog exists, so later calls keep the fields set on
        // the first call.
        if (dialog == null) {
            view = LayoutInflater.from(context).inflate(R.layout.loginsdk_input_pwd_dialog, null);
            pwdInput = (EditText) view.findViewById(R.id.login_input_pwd);
            vcodeInput = (EditText) view.findViewById(R.id.login_input_vcode);
            vcodeImage = (RecycleImageView) view.findViewById(R.id.get_affirm_view);
            refreshImage = (RecycleImageView) view.findViewById(R.id.refresh_affirm_view);
            unableText = (TextView) view.findViewById(R.id.verified_img_unable);
        }
        
        // A new captcha is requested on every call, so showing the dialog again also refreshes the
        // image. The parameters are the client name and then the vcode key, in the order
        // doInBackground reads them.
        captchaTask = new CaptchaLoadTask();
        captchaTask.execute(new String[]{LoginConfig.clientName, bean.getVcodekey()});
        
        // The handler reads the bean field at click time, so a bean swapped in by refreshVcode is
        // used for the next image.
        vcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(captchaTask != null){
                    captchaTask.cancel(true);
                }
                captchaTask = new CaptchaLoadTask();
                captchaTask.execute(new String[]{LoginConfig.clientName, bean.getVcodekey()});
            }
        });
        
        // The dialog and its buttons are built only on the first call; later calls reuse its
        // custom view.
        if (dialog == null) {
            LoginDialog.Builder builder = new LoginDialog.Builder(context);
            builder.setTitle("请输入密码");
            builder.setCustomView(view);
            // The button in the negative slot acts as confirm. Its handler never dismisses by
            // itself; the listener receives this instance so it can call refreshVcode or dismiss.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pwd = pwdInput.getText().toString();
                    vcode = vcodeInput.getText().toString();
                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtils.showToast(context, "密码未填写");
                    } else if (TextUtils.isEmpty(vcode)){
                        ToastUtils.showToast(context, "验证码未填写");
                    } else if (!pwd.matches("^(.){6,16}$")) {
                        ToastUtils.showToast(context, "密码不少于6位或超过16位");
                    } else {
                        listener.onInputConfirmed(pwd, vcode, PassportPwdDialog.this);
                    }
                }
            });
            builder.setPositiveButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel goes through dismiss, which also frees the bitmap, cancels the
                    // captcha task and tells the listener onCancelled.
                    dismiss();
                }
            });
            dialog = builder.create();
        }
        
        if(!dialog.isShowing()){
            dialog.show();
        }
    }
    
    /**
     * 刷新图像验证码
     * 
     * @param bean 传递参数
     * @see PassportCommonBean
     */
    public void refreshVcode(PassportCommonBean bean){
        // A null bean changes nothing; even the toast is skipped.
        if(bean == null){
            return;
        }
        this.bean = bean;
        if(captchaTask != null){
            captchaTask.cancel(true);
        }
        captchaTask = new CaptchaLoadTask();
        captchaTask.execute(new String[]{LoginConfig.clientName, bean.getVcodekey()});
        // The toast uses the context stored by showPwdDialog, so refreshVcode expects
        // showPwdDialog to have run first.
        ToastUtils.showToast(context, bean.getMsg());
    }
    
    /**
     * 加载图像验证码
     */
    private class CaptchaLoadTask extends ConcurrentAsyncTask<String, Void, LoginAuthenticationBean>{
        
        /**
         * Set when the API call throws. onPostExecute then only stops the spinner and leaves the
         * other views as they are.
         */
        private Exception loadError;
        
        @Override
        protected void onPreExecute() {
            // The refresh icon spins while the request runs. onPostExecute stops it first, before
            // any other check.
            rotateAnim = AnimationUtils.loadAnimation(context, R.anim.loginsdk_area_refresh_rotate);
            refreshImage.startAnimation(rotateAnim);
        }
        
        @Override
        protected LoginAuthenticationBean doInBackground(String... params) {
            String id = params[0];
            String key = params[1];
            
            LoginAuthenticationBean result = null;

            try {
                result = PassportApi.getImageAuthentication(id, key);
            } catch (Exception e) {
                loadError = e;
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(LoginAuthenticationBean result) {
            
            refreshImage.clearAnimation();
            
            // The cast assumes the context passed to showPwdDialog is an Activity.
            if (loadError != null || (Activity) context == null) {
                return;
            }
            
            // The destroyed check applies only when the host is a UserAccountFragmentActivity.
            // Other hosts skip it.
            if ((Activity) context instanceof UserAccountFragmentActivity) {
                if (((Activity) context).isDestroyed()) {
                    return;
                }
            }
            
            if (result != null) {
                // The old bitmap is recycled before the new one takes its place, so only one
                // captcha bitmap is held at a time.
                if (vcodeBitmap != null && !vcodeBitmap.isRecycled()) {
                    vcodeBitmap.recycle();
                }
                vcodeBitmap = result.getBitmap();
                if (vcodeBitmap != null && !vcodeBitmap.isRecycled()) {
                    vcodeImage.setImageBitmap(vcodeBitmap);
                    unableText.setVisibility(View.GONE);
                }
            }else{
                // A null result with no exception shows the unavailable label and a network toast.
                unableText.setVisibility(View.VISIBLE);
                ToastUtils.showToast(context, R.string.network_login_unuseable);
            }
        }
    }
    
    /**
     * 销毁密码框
     */
    public void dismiss(){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        if (vcodeBitmap != null && !vcodeBitmap.isRecycled()) {
            vcodeBitmap.recycle();
        }
        
        if (captchaTask != null) {
            captchaTask.cancel(true);
        }
        
        // onCancelled fires on every dismiss, so showPwdDialog must have set the listener before
        // this runs.
        listener.onCancelled();
    }
}
