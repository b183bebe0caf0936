/*
 * Shows a dialog with a title, a loading spinner, a message area and up to two buttons, driven by
 * a three-value State. onResult and showDefaultLoading switch it to Loading, showing the spinner
 * and hiding the buttons. showResult and showResultWithCancel switch it to Result, with a message
 * and one or two buttons. onCancel, or a back press that closes the dialog, returns it to Normal.
 * Button clicks go to a ResultListener together with the current state and a tag. onCancel posts
 * its dismissal through a main-looper handler, and every show call removes any such pending
 * dismissal first.
 */
package com.dortefen.loginsdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.service.BaseHandler;
import com.dortefen.loginsdk.views.base.DialogCallback;
import com.dortefen.loginsdk.views.base.NativeLoadingLayout;

/**
 * 菊花+提示信息对话框
 */
public class RequestOldLoadingDialog extends Dialog implements android.view.View.OnClickListener, DialogCallback {
    
    /**
     * 对话框状态
     */
    public enum State {
        /**
         * 正常状态
         */
        Normal, 
        
        /**
         * 加载中
         */
        Loading, 
        
        /**
         * 显示结果
         */
        Result
    }
    
    /**
     * 对话框结果监听器
     */
    public interface ResultListener {
        
        /**
         * 正面/中立按钮点击事件
         * 
         * @param state
         *      目前所处的状态，参见 {@link State}
         * @param tag
         *      处于当前对话框结果来源的数据<p>
         *      通过监听 {@link RequestOldLoadingDialog#onResult(String)} 或其他方式
         *      调用 {@link RequestOldLoadingDialog#onCancel()} 而无结果，此对象为空
         * @see State
         */
        void onPositiveClick(State state, Object tag);
        
        /**
         * 负面按钮点击事件
         * 
         * @param state
         *      目前所处的状态，参见 {@link State}
         * @param tag
         *      处于当前对话框结果来源的数据
         *      同上 {@link ResultListener#onPositiveClick} 注解
         * @see State
         */
        void onNegativeClick(State state, Object tag);
    }
    
    /**
     * 对话框取消时的拦截器
     */
    public interface CancelInterceptor {
        
        /**
         * 是否拦截
         * 
         * @return 是否执行拦截
         */
        boolean shouldIntercept();
    }
    
    /**
     * Set by showResult, showResultWithCancel or setTag, and cleared by onResult and onCancel. It
     * is passed unchanged to the listener on button clicks.
     */
    private Object tag;
    
    /**
     * 获取处于当前对话框结果来源的数据
     * 
     * @see State
     */
    public Object getTag() {
        return tag;
    }
    
    /**
     * 设置处于当前对话框结果来源的数据
     * 
     * @see State
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Starts as Normal. onResult ignores calls while the state is Loading.
     */
    private State state = State.Normal;
    private ResultListener resultListener;
    /**
     * Default loading message, read once from resources and used by showDefaultLoading.
     */
    private final String loadingText;
    
    /**
     * 获取当前对话框状态，参见 {@link State}
     * 
     * @return 当前状态
     * @see State
     */
    public State getState() {
        return state;
    }
    
    /**
     * 设置结果监听器 {@link ResultListener}
     * 
     * @see ResultListener
     */
    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }
    
    public RequestOldLoadingDialog(Context context) {
        super(context, R.style.RequestDialog);
        
        // Touches outside the dialog do not close it. A back press still can, unless the cancel
        // interceptor blocks it.
        setCanceledOnTouchOutside(false);
        loadingText = context.getResources().getString(R.string.request_loading_info);
        
        // Views are built in the constructor, so the fields below are ready before the first show
        // and setTitleRes can be called straight away.
        initViews(context);
    }
    
    /**
     * Replaces the title text set in initViews.
     */
    public void setTitleRes(int resid) {
        ((TextView)findViewById(R.id.title)).setText(resid);
    }
    
    View contentWrap;
    NativeLoadingLayout loadingLayout;
    View messageLayout;
    TextView messageView;
    View buttonPanel;
    Button positiveButton;
    Button negativeButton;
    View leftSpacer;
    View rightSpacer;
    View dividerView;
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogRoot = inflater.inflate(R.layout.loginsdk_request_dialog, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
        // The root is added at full width and wrapped height. The progress layout is inflated
        // against contentPanel with attachToRoot false, then added by hand so it takes that
        // panel's layout params.
        addContentView(dialogRoot, params);
        
        ((TextView)findViewById(R.id.title)).setText("提示");
        LinearLayout content = (LinearLayout) findViewById(R.id.contentPanel);
        View progressView = inflater.inflate(R.layout.loginsdk_request_dialog_progress, content, false);
        content.addView(progressView);
        
        contentWrap = findViewById(R.id.content_wrap);
        
        loadingLayout = (NativeLoadingLayout) findViewById(R.id.loading_dialog_content_layout);
        
        messageLayout = findViewById(R.id.message_layout);
        messageView = (TextView)findViewById(R.id.message);
        
        buttonPanel = findViewById(R.id.buttonPanel);
        
        positiveButton = (Button) findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(this);
        negativeButton = (Button)findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(this);
        
        leftSpacer = findViewById(R.id.leftSpacer);
        rightSpacer = findViewById(R.id.rightSpacer);
        
        dividerView = findViewById(R.id.dialog_btn_divider);
    }
    
    private CancelInterceptor cancelInterceptor;
    
    /**
     * 设置取消拦截器，参见 {@link CancelInterceptor}
     * 
     * @param cancelInterceptor 取消拦截器
     * @see CancelInterceptor
     */
    public void setCancelInterceptor(CancelInterceptor cancelInterceptor) {
        this.cancelInterceptor = cancelInterceptor;
    }
    
    @Override
    public void onBackPressed() {
        // When the interceptor returns true, the back press is swallowed and the dialog keeps its
        // current state.
        if(cancelInterceptor != null && cancelInterceptor.shouldIntercept()){
            return;
        }else{
            super.onBackPressed();
            // Dialog back handling closes the dialog only when it is cancelable. The spinner is
            // stopped and the state reset only if the dialog has actually gone, so a
            // non-cancelable dialog keeps loading.
            if (!isShowing()) {
                loadingLayout.stopLoading();
                state = State.Normal;
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.positiveButton) {
            if (resultListener != null) {
                resultListener.onPositiveClick(state, tag);
            }
        } else if (v.getId() == R.id.negativeButton) {
            // With a listener set, the negative button only reports the click and the listener
            // decides whether to close. Without a listener it just dismisses. The positive button
            // never dismisses by itself.
            if (resultListener != null) {
                resultListener.onNegativeClick(state, tag);
                return;
            }
            
            dismiss();
        }
    }
    
    /**
     * 取消任务
     */
    @Override
    public void onCancel() {
        if (isShowing()) {
            handler.removeTask(dismissTask);
            // The dismiss is posted rather than called directly. Any earlier pending one is
            // removed first, so at most one is queued.
            handler.postTask(dismissTask);
            loadingLayout.stopLoading();
        }
        state = State.Normal;
        // The tag is cleared even when the dialog was not showing, so a later click reports null.
        tag = null;
    }
    
    /**
     * 使用默认提示信息显示加载中
     */
    public void showDefaultLoading(){
        onResult(loadingText);
    }
    
    /**
     * Main-looper handler for dismissTask. isFinished returns true once the context is null or its
     * Activity is finishing; a non-Activity context counts as not finished.
     */
    private BaseHandler handler = new BaseHandler(Looper.getMainLooper()) {
        @Override
        public boolean isFinished() {
            if (getContext() == null){
                return true;
            }
            return (getContext() instanceof Activity) ?  ((Activity) getContext()).isFinishing() : false;
        }
    };

    @Override
    public void onResult(String message) {
        // A repeat call while loading is ignored, so the first message stays. For example,
        // showDefaultLoading followed by onResult("x") keeps the default text.
        if (state == State.Loading) {
            return;
        }
        
        state = State.Loading;
        
        tag = null;
        // A dismissal posted by onCancel and not yet run is dropped, so it cannot close the dialog
        // that is reopened here.
        handler.removeTask(dismissTask);

        if (!isShowing()) {
            show();
        }

        buttonPanel.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startLoading();
        // A null message keeps whatever text the spinner already shows.
        if(null != message){
            loadingLayout.setText(message);
        }
        messageLayout.setVisibility(View.GONE);
    }
    
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    
    /**
     * 显示结果
     * 
     * @param tag 自定义标签
     * @param event 事件（在message视图显示）
     * @param ok 仅确定
     * @see State
     */
    public void showResult(Object tag, String event, String ok) {

        // Unlike onResult, the result methods have no state guard and can be called from any
        // state, Loading included.
        state = State.Result;
        
        this.tag = tag;
        handler.removeTask(dismissTask);
        
        if (!isShowing()) {
            show();
        }
        
        loadingLayout.setVisibility(View.GONE);
        loadingLayout.stopLoading();
        messageLayout.setVisibility(View.VISIBLE);
        messageView.setText(event);
        messageView.requestLayout();
        
        buttonPanel.setVisibility(View.VISIBLE);
        // Single-button layout: the negative button and divider are hidden, and both spacers are
        // shown around the positive button.
        negativeButton.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        leftSpacer.setVisibility(View.VISIBLE);
        rightSpacer.setVisibility(View.VISIBLE);
        positiveButton.setText(ok);
    }
    
    /**
     * 显示结果及取消按钮
     * 
     * @param tag 自定义标签
     * @param event 事件（在message视图显示）
     * @param ok 确定按钮文字
     * @param cancel 取消按钮文字
     * @see State
     */
    public void showResultWithCancel(Object tag, String event,
            String ok, String cancel) {

        state = State.Result;
        
        this.tag = tag;
        handler.removeTask(dismissTask);
        
        if (!isShowing()) {
            show();
        }
        
        loadingLayout.setVisibility(View.GONE);
        loadingLayout.stopLoading();

        messageLayout.setVisibility(View.VISIBLE);
        messageView.setText(event);

        buttonPanel.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        // Two-button layout: the spacers are hidden and the divider separates the positive and
        // negative buttons.
        leftSpacer.setVisibility(View.GONE);
        rightSpacer.setVisibility(View.GONE);
        positiveButton.setText(ok);
        negativeButton.setText(cancel);
    }
    
}
