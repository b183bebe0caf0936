/*
 * A centred horizontal row holding a spinner and a label, both built in code. startLoading and
 * stopLoading only toggle the spinner, while setText changes the label in any state.
 */
package com.dortefen.loginsdk.views.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 菊花+文字的加载布局：左边是转圈的进度条，右边是提示文字。子视图在代码里创建，布局只需写出本类。
 */
public class NativeLoadingLayout extends LinearLayout {
    private ProgressBar progressBar;
    private TextView textView;

    public NativeLoadingLayout(Context context) {
        super(context);
        // Both constructors build the children, so the view works whether it is inflated from XML
        // or created in code.
        initViews(context);
    }

    public NativeLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // The spinner stays hidden until startLoading.
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        // An SP size makes the label follow the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Converts 10dp to pixels for the current density; on a 3.0 screen the gap is 30px.
        textParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        addView(textView, textParams);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * 显示并转动菊花
     */
    public void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏菊花，GONE的进度条不再绘制动画
     */
    public void stopLoading() {
        // GONE also removes the spinner's width, so the label recentres on its own.
        progressBar.setVisibility(View.GONE);
    }
}
