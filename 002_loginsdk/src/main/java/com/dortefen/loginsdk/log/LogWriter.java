/*
 * Moves log lines off the caller's thread in two stages. Public methods post messages to a
 * dedicated HandlerThread, which formats each line into a queue. A single-thread executor then
 * drains that queue into the file through a new LogFileWriter each time. A save runs once more
 * than ten lines are pending, and whenever a looper that holds the idle handler goes idle. Because
 * the executor has one thread, saves and uploads run one at a time in the order they were
 * submitted.
 */
package com.dortefen.loginsdk.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;

/**
 * LogWriter使用Handler和单线程Executor来实现异步IO，防止阻塞主线程
 *
 * @see LogFileWriter
 */
public class LogWriter {

    private static final int MSG_WRITE = 1;
    private static final int MSG_SET_IDLE_HANDLER = 2;
    private static final int MSG_UPLOAD = 3;

    private String logDirName;
    private Handler handler;
    private LogEntryFormatter formatter;
    /**
     * The message thread adds to this queue and the IO thread polls it; a blocking deque lets both
     * use it without extra locking.
     */
    private LinkedBlockingDeque<String> pendingLines;
    private Executor ioExecutor;
    private boolean stopped = false;


    /**
     * Stays registered on the log thread's looper so every idle saves again; on any other looper it
     * removes itself after one run.
     */
    private MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            Log.d(LogFacade.TAG, "active save action for idle");
            saveLogs();
            // The handler stays on the log thread and removes itself elsewhere after one save.
            return Looper.myLooper() == handler.getLooper();
        }
    };

    public LogWriter(String logDirName) {
        formatter = new LogEntryFormatter();
        pendingLines = new LinkedBlockingDeque<>();
        this.logDirName = logDirName;
        ioExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "LoginSDK-LogThread-IO");
                thread.setPriority(Thread.MAX_PRIORITY);
                return thread;
            }
        });
        HandlerThread handlerThread = new HandlerThread("LoginSDK-LogThread-Message", Thread.MAX_PRIORITY);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_WRITE:
                        writeLog(msg.obj.toString());
                        break;
                    case MSG_SET_IDLE_HANDLER:
                        setIdleHandler();
                        break;
                    case MSG_UPLOAD:
                        uploadLogs();
                        break;
                }
            }
        };
        // Two registrations: this call runs on whichever thread builds the LogWriter, and the
        // posted message registers the handler again on the log thread.
        setIdleHandler();
        handler.obtainMessage(MSG_SET_IDLE_HANDLER).sendToTarget();
    }

    private void setIdleHandler() {
        Log.d(LogFacade.TAG, "set idle handler for log");
        // Removing first keeps one queue from holding the same handler twice when this runs again.
        Looper.myQueue().removeIdleHandler(idleHandler);
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    private void writeLog(String msg) {
        if (stopped) {
            return;
        }
        pendingLines.add(formatter.format(System.currentTimeMillis(), msg));
        // Example: the eleventh pending line starts a save, while smaller batches wait for the
        // next idle moment.
        if (pendingLines.size() > 10) {
            saveLogs();
        }
    }

    private void saveLogs() {
        if (stopped) {
            Log.d(LogFacade.TAG, "LogWriter has stopped, skip save action");
            return;
        }
        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A new LogFileWriter for every save means the file is opened and closed per
                // batch. rotate runs first, so the size check sees the file before this batch is
                // added.
                LogFileWriter writer = new LogFileWriter(logDirName);
                writer.rotate();
                if (!writer.ensureOpen()) {
                    return;
                }
                // Lines added while this loop runs can still be written in the same pass.
                while (!pendingLines.isEmpty()) {
                    writer.write(pendingLines.poll());
                }
                writer.close();
            }
        });
    }

    private void uploadLogs() {
        if (stopped) {
            return;
        }
        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogFileWriter writer = new LogFileWriter(logDirName);
                    writer.uploadFile();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * thread-safe
     */
    public void write(String msg) {
        handler.obtainMessage(MSG_WRITE, msg).sendToTarget();
    }

    /**
     * thread-safe
     */
    public void requestUpload() {
        handler.obtainMessage(MSG_UPLOAD).sendToTarget();
    }

    /**
     * thread-safe
     */
    public void writeWithStackTrace(String msg, Throwable throwable) {
        write(msg + "\n" + Log.getStackTraceString(throwable));
    }

    /**
     * stop LogWriter, release resources
     */
    public void stop() {
        Log.d(LogFacade.TAG, "stop LogWriter, release resources");
        // The flag is set first so later writes, saves and uploads return early. Quitting the
        // looper drops unhandled messages, and clear discards lines not yet saved.
        stopped = true;
        handler.getLooper().quit();
        pendingLines.clear();
    }
}
