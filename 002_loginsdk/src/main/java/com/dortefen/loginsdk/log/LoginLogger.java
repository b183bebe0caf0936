/*
 * Sends each message both to logcat under the tag given by setTag and to a LogWriter that appends
 * it to a file; errors also include their stack trace.
 */
package com.dortefen.loginsdk.log;

import android.util.Log;

import com.dortefen.loginsdk.external.ILogger;

/**
 * 将日志写入本地存储介质中
 *
 * @see com.dortefen.loginsdk.log.LogWriter
 * @see com.dortefen.loginsdk.log.LogFileWriter
 */
public class LoginLogger implements ILogger, LogFlushable {
    private String tag;
    private LogWriter writer;

    public LoginLogger(String logDirName) {
        writer = new LogWriter(logDirName);
    }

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
        // The upload ends in FileUtils.deleteDir on the log directory, running on the writer's IO
        // thread.
        writer.requestUpload();
    }
}
