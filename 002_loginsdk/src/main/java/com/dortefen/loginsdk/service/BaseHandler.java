/*
 * Wraps an Android Handler so that queued work never keeps its owner alive. The inner handler
 * holds the owner only through a weak reference, and each message or posted Runnable passes
 * through its dispatchMessage, which drops it once the owner is collected or isFinished reports
 * true. Messages that get through reach the owner's handleMessage2, which subclasses override. The
 * other public methods forward to the wrapped Handler, which getHandler also exposes.
 */
package com.dortefen.loginsdk.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class BaseHandler {
    private final WeakHandler handler;

    /**
     * Checked on the looper thread before each delivery; returning true discards the message or
     * Runnable outright rather than keeping it for later.
     */
    public abstract boolean isFinished();

    public BaseHandler(Looper looper) {
        handler = new WeakHandler(this, looper);
    }

    /**
     * Handler() binds to the Looper of the constructing thread, so this constructor must run on a
     * thread that has called Looper.prepare (the main thread has); otherwise the Handler
     * constructor throws.
     */
    public BaseHandler() {
        handler = new WeakHandler(this);
    }

    /**
     * Static nested class, so it holds no implicit reference to an outer instance; ownerRef is its
     * only link to the owner.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<BaseHandler> ownerRef;

        public WeakHandler(BaseHandler act) {
            ownerRef = new WeakReference<BaseHandler>(act);
        }

        public WeakHandler(BaseHandler act, Looper looper) {
            super(looper);
            ownerRef = new WeakReference<BaseHandler>(act);
        }

        @Override
        public void dispatchMessage(Message msg) {
            BaseHandler handler = ownerRef.get();
            // 持有者已回收或返回true时丢弃消息
            if (handler != null) {
                if (!handler.isFinished()) {
                    super.dispatchMessage(msg);
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (ownerRef.get() == null) {
                return;
            }
            ownerRef.get().handleMessage2(msg);
        }
    }

    /**
     * No-op by default; subclasses override it to handle messages sent through the send methods.
     * It runs on the looper thread.
     */
    public void handleMessage2(Message msg) {
    }

    public final boolean postTask(Runnable r) {
        return handler.post(r);
    }

    public final boolean postTaskAtTime(Runnable r, long uptimeMillis) {
        return handler.postAtTime(r, uptimeMillis);
    }

    public final boolean postTaskAtTimeWithToken(Runnable r, Object msg, long uptimeMillis) {
        return handler.postAtTime(r, msg, uptimeMillis);
    }

    public final boolean hasPendingMessages(int what) {
        return handler.hasMessages(what);
    }

    public final boolean postTaskDelayed(Runnable r, long delayMills) {
        return handler.postDelayed(r, delayMills);
    }

    public final void removeTask(Runnable r) {
        handler.removeCallbacks(r);
    }

    public final void removeTaskWithToken(Runnable r, Object token) {
        handler.removeCallbacks(r, token);
    }

    public final boolean sendMessage(Message message) {
        return handler.sendMessage(message);
    }

    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMills) {
        return handler.sendEmptyMessageDelayed(what, delayMills);
    }

    public final boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
        return handler.sendEmptyMessageAtTime(what, uptimeMillis);
    }

    public final boolean sendMessageDelayed(Message message, long delayMills) {
        return handler.sendMessageDelayed(message, delayMills);
    }

    /**
     * Not final, so a subclass may override how scheduled sends are queued.
     */
    public boolean sendMessageAtTime(Message message, long uptimeMillis) {
        return handler.sendMessageAtTime(message, uptimeMillis);
    }

    public final Handler getHandler() {
        return handler;
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final void removeMessagesWithToken(int what, Object token) {
        handler.removeMessages(what, token);
    }

    public final void removeAllCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public Message obtainMessage() {
        return handler.obtainMessage();
    }

    public final Message obtainMessageWhat(int what) {
        return handler.obtainMessage(what);
    }

    public final Message obtainMessageWithObj(int what, Object obj) {
        return handler.obtainMessage(what, obj);
    }

    public final Message obtainMessageWithArgs(int what, int arg1, int arg2) {
        return handler.obtainMessage(what, arg1, arg2);
    }

}
