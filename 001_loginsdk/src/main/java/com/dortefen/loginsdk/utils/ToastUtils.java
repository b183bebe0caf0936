/*
 * Shows a short toast from any thread: a call on the main thread shows it at once, and any other
 * call posts it through one shared main-looper Handler.
 */
package com.dortefen.loginsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts that may be requested from any thread; off the main thread they are posted to it.
 */
public class ToastUtils {
    /**
     * Bound to the main looper when the class loads, so posted runnables always run on the UI
     * thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, final String msg) {
        // 空消息（如接口未返回msg）不弹出
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The toast is built on the application context so a toast posted from a background thread
        // does not hold an Activity; the caller's context is used only when no application context
        // is returned.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
