/*
 * Sends each message both to logcat and to a LogWriter rooted at the "loginsdk" folder, at info
 * level or at error level with the throwable; flush asks that writer to upload what it holds.
 */
package com.dortefen.loginsdk.log;

import android.util.Log;

import com.dortefen.loginsdk.external.ILogger;

/**
 * 完整日志：输出到logcat，同时异步写入本地日志文件
 *
 * @see com.dortefen.loginsdk.log.LogWriter
 * @see com.dortefen.loginsdk.log.LogFileWriter
 */
public class FullLogger implements ILogger, LogFlushable {
    private static final String LOG_DIR_NAME = "loginsdk";
    /**
     * Null until setTag is called; every logcat line uses it.
     */
    private String tag;
    private final LogWriter writer = new LogWriter(LOG_DIR_NAME);

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void log(String msg) {
        Log.i(tag, msg);
        writer.write(msg);
    }

    @Override
    public void log(String msg, Throwable e) {
        Log.e(tag, msg, e);
        writer.writeWithStackTrace(msg, e);
    }

    @Override
    public void flush() {
        writer.requestUpload();
    }
}
