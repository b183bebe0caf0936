/*
 * An overlay with three states kept in one field: stateToLoading shows the spinner and text,
 * showMessage shows the text and button, and stateToNormal hides the whole view. Each transition
 * sets the state field and the visibility together, so getState matches what is on screen.
 * hideLoading, hide, reset and dismiss are all the same call to stateToNormal. The button closes
 * the overlay unless a listener takes over that tap.
 */
package com.dortefen.loginsdk.views.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortefen.loginsdk.R;

/**
 * 页面内的请求加载视图：盖在页面内容之上，Loading状态显示菊花+文字，Error状态显示提示文字和一个按钮。
 * Normal状态下隐藏（GONE）。显示时拦截下面内容的点击。布局中应放在FrameLayout/RelativeLayout的最后，宽高match_parent。
 */
public class RequestLoadingView extends FrameLayout {

    /**
     * 视图状态
     */
    public enum State {
        /**
         * 隐藏
         */
        Normal,

        /**
         * 加载中
         */
        Loading,

        /**
         * 显示提示信息
         */
        Error
    }

    /**
     * Starts as Normal, matching the GONE visibility set at the end of initViews.
     */
    private State state = State.Normal;
    private ProgressBar progressBar;
    private TextView messageView;
    private Button button;
    /**
     * Null means the button falls back to hiding the overlay.
     */
    private View.OnClickListener butClickListener;
    /**
     * Read once at construction from resources; used whenever the loading text is null.
     */
    private String defaultText;

    public RequestLoadingView(Context context) {
        super(context);
        initViews(context);
    }

    public RequestLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        defaultText = context.getResources().getString(R.string.request_loading_info);
        // 16dp in pixels, e.g. 48px at density 3; the message padding uses half of it.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(padding, padding, padding, padding);
        // Alpha 0xCC makes the panel about 80% opaque black, darker than the 0x66 (about 40%)
        // backdrop behind it.
        panel.setBackgroundColor(0xCC000000);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        panel.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        panel.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        button = new Button(context);
        button.setText("确定");
        // Installed once; it reads butClickListener at tap time, so setOnButClickListener still
        // works after construction.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有设置监听时，按钮只负责关闭提示
                if (butClickListener != null) {
                    butClickListener.onClick(v);
                } else {
                    stateToNormal();
                }
            }
        });
        panel.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The WRAP_CONTENT panel sits centred in the full-size overlay.
        addView(panel, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        // Clickable so that taps on the dimmed area do not reach the views underneath.
        setClickable(true);
        setBackgroundColor(0x66000000);
        // Stays hidden until the first show call.
        setVisibility(View.GONE);
    }

    public State getState() {
        return state;
    }

    /**
     * 提示状态下按钮的点击监听，null表示点击后直接隐藏
     */
    public void setOnButClickListener(View.OnClickListener listener) {
        // Takes effect on the next tap; null restores close-on-tap.
        this.butClickListener = listener;
    }

    /**
     * 使用默认文字显示加载中
     */
    public void showLoading() {
        stateToLoading(null);
    }

    public void showLoading(String text) {
        stateToLoading(text);
    }

    /**
     * 切换到加载中，text为null时显示默认文字
     */
    public void stateToLoading(String text) {
        state = State.Loading;
        progressBar.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);
        // Example: showLoading() passes null, so the resource text is shown; showLoading("") shows
        // an empty label, because only null falls back.
        messageView.setText(text != null ? text : defaultText);
        setVisibility(View.VISIBLE);
    }

    /**
     * 切换到提示状态：只显示文字和按钮
     */
    public void showMessage(String message) {
        state = State.Error;
        // Hides any spinner left over from an earlier Loading state.
        progressBar.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        messageView.setText(message);
        setVisibility(View.VISIBLE);
    }

    /**
     * 回到Normal状态并隐藏
     */
    public void stateToNormal() {
        state = State.Normal;
        // Only the container is hidden; the children keep their last text and visibility until the
        // next show call sets them again.
        setVisibility(View.GONE);
    }

    public void hideLoading() {
        stateToNormal();
    }

    public void hide() {
        stateToNormal();
    }

    public void reset() {
        stateToNormal();
    }

    public void dismiss() {
        stateToNormal();
    }
}
