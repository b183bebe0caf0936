/*
 * Shows a modal phone-entry panel with a clickable image set through setAffirmImage, a refresh
 * spinner, a hint line, a phone field and two buttons. Each tap goes to an ActionListener together
 * with a tag the caller chooses. Opening and closing are animated. show starts the enter animation
 * and, 500 ms later on the main-looper handler, focuses the phone field and raises the keyboard.
 * dismiss only starts the exit animation, and onAnimationEnd removes the window. A dismiss that
 * arrives during the enter animation is retried every 100 ms, and every edit to the phone field
 * passes through filterPhone.
 */
package com.dortefen.loginsdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.service.ActivityHandler;
import com.dortefen.loginsdk.views.base.NativeLoadingLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AuthenticationDialog extends Dialog implements View.OnClickListener, Animation.AnimationListener {
    
    /**
     * Opaque value passed unchanged to each ActionListener callback; the dialog itself never reads
     * it.
     */
    private Object tag;
    
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the button, image and unable-text taps; when null, only the negative button still
     * reacts, by dismissing.
     */
    private ActionListener listener;
    
    View contentWrap;
    NativeLoadingLayout loadingLayout;
    View messageLayout;
    TextView messageView;
    TextView unableView;
    EditText phoneEdit;
    TextView verifyTip;
    View buttonPanel;
    Button positiveButton;
    Button negativeButton;
    View leftSpacer;
    View rightSpacer;
    View dividerView;
    View affirmView;
    View refreshView;
    Activity activity;

    /**
     * Both animations report to this dialog, and onAnimationEnd tells them apart by identity, so
     * these references must keep pointing at the same objects.
     */
    Animation enterAnimation;
    Animation exitAnimation;
    /**
     * When set and returning true, the Back key is swallowed and the dialog stays open.
     */
    private BackInterceptor backInterceptor;
    
    
    /**
     * Cancel on outside touch is off, so the dialog closes only through Back, a button handler or
     * dismiss. Views are inflated here, so the setters and getters work before show.
     */
    public AuthenticationDialog(Activity activitys) {
        super(activitys, R.style.RequestDialog);
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loginsdk_dialog_enter);
        enterAnimation.setInterpolator(new OvershootEaseInterpolator());
        enterAnimation.setAnimationListener(this);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loginsdk_dialog_out);
        exitAnimation.setAnimationListener(this);
        setCanceledOnTouchOutside(false);
        activity = activitys;
        initViews(activity);
    }
    
    
    /**
     * Runs the delayed dismiss and keyboard tasks on the main thread. The override reports the
     * host as finished when the dialog has no context or its Activity context is finishing, and
     * treats any non-Activity context as still alive.
     */
    private ActivityHandler handler = new ActivityHandler(Looper.getMainLooper()) {

        @Override
        public boolean isActivityFinished() {
            if (AuthenticationDialog.this.getContext() == null) {
                return true;
            }
            
            if (AuthenticationDialog.this.getContext() instanceof Activity) {
                return ((Activity) AuthenticationDialog.this.getContext()).isFinishing();
            } else {
                return false;
            }
        }
    };

    /**
     * Calls dismiss again, so a dismiss requested during the enter animation keeps retrying until
     * that animation has ended.
     */
    private Runnable dismissTask = new Runnable() {

        @Override
        public void run() {
            LoginLogger.log("hh", "runnable");
            dismiss();
        }
    };
    
    public void setTitleRes(int resId) {
        ((TextView) findViewById(R.id.title)).setText(resId);
    }

    public void setAffirmImage(Bitmap bitmap) {
        if (bitmap != null) {
            ((ImageView) findViewById(R.id.get_affirm_view)).setImageBitmap(bitmap);
        }
    }
    
    /**
     * Returns the already filtered text, since the watcher rewrites the field after every edit.
     */
    public String getPhone() {
        return phoneEdit.getText().toString();
    }
    
    public void clearPhone() {
        phoneEdit.setText("");
    }
    
    /**
     * 0 and 4 are View.VISIBLE and View.INVISIBLE; INVISIBLE keeps the view's space in the layout.
     * isVisible must not be null, because it is unboxed.
     */
    public void setUnableVisible(Boolean isVisible){
        int visibleInt = (isVisible) ? 0 : 4;
        unableView.setVisibility(visibleInt);
    }
    
    /**
     * Besides toggling the hint, this always empties the phone field, whatever isVisible is.
     */
    public void setVerifyTip(Boolean isVisible, String message){
        int visibleInt = (isVisible) ? 0 : 4;
        verifyTip.setVisibility(visibleInt);
        phoneEdit.setText("");
        verifyTip.setText(message);
    }
    
    private void initViews(Context context) {

        // Inflated with no parent, so the root's size comes from the LayoutParams given to
        // addContentView below.
        View convertView = LayoutInflater.from(context).inflate(R.layout.loginsdk_authentication_dialog, null);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        
        addContentView(convertView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ((TextView) findViewById(R.id.title)).setText("提示");
        
        contentWrap = findViewById(R.id.content_wrap);
        loadingLayout = (NativeLoadingLayout)findViewById(R.id.loading_dialog_content_layout);
        messageLayout = findViewById(R.id.message_layout);
        messageView = (TextView) findViewById(R.id.message);
        unableView = (TextView) findViewById(R.id.verified_img_unable);
        unableView.setOnClickListener(this);
        buttonPanel = findViewById(R.id.buttonPanel);
        positiveButton = (Button) findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(this);
        negativeButton = (Button) findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(this);
        leftSpacer = findViewById(R.id.leftSpacer);
        rightSpacer = findViewById(R.id.rightSpacer);
        dividerView = findViewById(R.id.dialog_btn_divider);
        affirmView = findViewById(R.id.get_affirm_view);
        refreshView = findViewById(R.id.refresh_affirm_view);
        verifyTip = (TextView)findViewById(R.id.verify_tip);
        affirmView.setOnClickListener(this);

        phoneEdit = (LoginAutoClearEditView) findViewById(R.id.affirm_retrieve_phone);

        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String tempStr = phoneEdit.getText().toString();
                String result = filterPhone(tempStr.toString());

                // setText fires this watcher again, but the second pass finds nothing left to
                // strip, so the recursion stops after one round. For example, pasting "138
                // 0000-1111" leaves "13800001111", and setSelection puts the cursor after the last
                // character.
                if (!tempStr.equals(result)) {
                    phoneEdit.setText(result);
                    phoneEdit.setSelection(result.length());
                }
            }
        });
    }
    
    /**
     * The caller supplies the rotation animation. Hiding the spinner also clears that animation
     * from the view.
     */
    public void setRefreshVisible(Animation animationRotate,Boolean isVisible){
        if(isVisible){
            refreshView.setVisibility(View.VISIBLE);
            refreshView.startAnimation(animationRotate);
        }else{
            refreshView.setVisibility(View.INVISIBLE);
            refreshView.clearAnimation();
        }
    }

    /**
     * Deletes every character that is not an ASCII letter, a digit or a CJK ideograph in
     * U+4E00..U+9FA5, so spaces, dashes, plus signs and punctuation all go. For example, "+86
     * 138-0000" becomes "861380000".
     */
    public static String filterPhone(String phone) throws PatternSyntaxException {
        String PHONE_REPLACE = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(PHONE_REPLACE);
        Matcher m = p.matcher(phone);
        return m.replaceAll("").trim();
    }
   
    public interface BackInterceptor {
        boolean shouldIntercept();
    }
    
    public void setBackInterceptor(BackInterceptor backInterceptor) {
        this.backInterceptor = backInterceptor;
    }
    
    public EditText getPhoneEdit(){
        return phoneEdit;
    }

    @Override
    public void show() {
        // super.show comes first so that the window and dialog_layout exist before the animation
        // is attached.
        super.show();
        // reset makes the enter animation replay from its start on every show. If the dialog is
        // showing, the animation starts at once; otherwise setAnimation leaves it to run when the
        // view is next drawn.
        enterAnimation.reset();
        if (isShowing()) {
            findViewById(R.id.dialog_layout).startAnimation(enterAnimation);
        } else {
            findViewById(R.id.dialog_layout).setAnimation(enterAnimation);
        }
        // The phone field is focused and the keyboard raised 500 ms after show.
        handler.postDelayedTask(showKeyboardTask, 500);
    }
    
    @Override
    public void onBackPressed() {
        // With no interceptor, or when it returns false, the normal Dialog back handling runs.
        if (backInterceptor != null) {
            if (backInterceptor.shouldIntercept()) {
                return;
            }
        }
        super.onBackPressed();
    }
    
    @Override
    public void dismiss() {
        LoginLogger.log("zzp", "dismiss");
        // While an animation is running, there are two cases. During the enter animation, the
        // request is retried in 100 ms through dismissTask. During the exit animation, the call is
        // ignored, so repeated dismiss calls do not restart the exit.
        if (!isAnimationFinished()) {
            if (findViewById(R.id.dialog_layout).getAnimation() == enterAnimation ) {
                handler.postDelayedTask(dismissTask, 100);
            }
            return;
        }
        // reset lets the exit animation replay if the dialog is shown and dismissed again;
        // onAnimationEnd closes the window itself.
        exitAnimation.reset();
        findViewById(R.id.dialog_layout).startAnimation(exitAnimation);
    }
    
    public interface ActionListener {
        void onNegativeClick(Object tag);
        void onPositiveClick(Object tag);
        void onAffirmClick(Object tag);
        void onUnableClick(Object tag);
    }
    
    @Override
    public void onClick(View v) {
        // Taps are routed by view id; only the negative button has a fallback when no listener is
        // set.
        if (v.getId() == R.id.positiveButton) {
            if (listener != null) {
                listener.onPositiveClick(tag);
            }
        } else if (v.getId() == R.id.negativeButton) {
            if (listener != null) {
                listener.onNegativeClick(tag);
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.get_affirm_view) {
            if (listener != null) {
                listener.onAffirmClick(tag);
            }
        } else if (v.getId() == R.id.verified_img_unable) {
            if (listener != null) {
                listener.onUnableClick(tag);
            }
        }
    }
    

    @Override
    public void onAnimationEnd(Animation animation) {
        // This calls super.dismiss rather than dismiss, because this class's dismiss would see the
        // ended animation and start the exit animation all over again.
        if (animation == exitAnimation) {
            LoginLogger.log("zzp", "onAnimationEnd.......");
            super.dismiss();
        } else if (animation == enterAnimation) {
            
        }
    }
    

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
    
    /**
     * True when dialog_layout has never had an animation attached, or when the attached one has
     * ended.
     */
    private boolean isAnimationFinished() {
        Animation animation = findViewById(R.id.dialog_layout).getAnimation(); 
        return animation == null || animation.hasEnded();
    }
    
    /**
     * showSoftInput needs phoneEdit to hold focus, hence requestFocus comes before it.
     */
    private Runnable showKeyboardTask = new Runnable() {
        public void run() {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            phoneEdit.requestFocus();
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                    phoneEdit, 0);
        }
    };
    
    /**
     * Unlike showKeyboardTask, this changes the Activity window's soft-input mode rather than the
     * dialog's, and it acts at once instead of after a delay.
     */
    public void requestPhoneFocus() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        if (phoneEdit != null) {
            phoneEdit.requestFocus();
            imm.showSoftInput(phoneEdit, 0);
        }
    }
}
