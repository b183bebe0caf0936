/*
 * Drives a verification-code button from a CountDownTimer. The first tick saves the button's text,
 * disables it and reports the start; each later tick shows the remaining seconds; onFinish
 * restores the text, re-enables the button and reports the end. originalText doubles as the flag
 * for whether a run is in progress.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮倒计时：计时期间按钮不可点并显示剩余秒数，结束后恢复原文字并可再次点击。
 */
public class CountdownTimer extends CountDownTimer {

    private final Button button;
    private final Context context;
    private final CountdownListener listener;
    /**
     * Null between runs; set on the first tick and cleared in onFinish, so a later start saves the
     * text again.
     */
    private CharSequence originalText;

    /**
     * @param millisInFuture    总时长（毫秒）
     * @param countDownInterval 刷新间隔（毫秒）
     */
    public CountdownTimer(int millisInFuture, int countDownInterval, Button button, Context context,
                          CountdownListener listener) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.context = context;
        this.listener = listener;
    }

    /**
     * 倒计时状态回调
     */
    public interface CountdownListener {
        /**
         * @param isStartTimer true：开始计时，false：计时结束
         */
        void onCountdownStateChanged(boolean isStartTimer);
    }

    /**
     * start() 后立即回调第一次：记下按钮原文字并置为不可点
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // 页面已关闭则停止刷新
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            cancel();
            return;
        }
        if (button != null) {
            if (originalText == null) {
                originalText = button.getText();
                button.setEnabled(false);
                if (listener != null) {
                    listener.onCountdownStateChanged(true);
                }
            }
            // Rounds up so the label never drops a second early: 59001 ms gives (59001 + 999) /
            // 1000 = 60, and 59000 ms gives 59.
            button.setText((millisUntilFinished + 999) / 1000 + "秒");
        }
    }

    /**
     * 计时结束（或被提前结束）：恢复按钮
     */
    @Override
    public void onFinish() {
        if (button != null) {
            if (originalText != null) {
                button.setText(originalText);
                originalText = null;
            }
            button.setEnabled(true);
        }
        if (listener != null) {
            listener.onCountdownStateChanged(false);
        }
    }
}
