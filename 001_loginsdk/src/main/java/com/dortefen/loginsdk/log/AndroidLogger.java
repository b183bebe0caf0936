/*
 * Sends ILogger calls to Android's Log, using info level for plain messages and error level for
 * messages with a throwable, all under the tag given by setTag.
 */
package com.dortefen.loginsdk.log;

import android.util.Log;

import com.dortefen.loginsdk.external.ILogger;

/*
 * 作用：
 * 日志信息管理
 */
public class AndroidLogger implements ILogger {
    String tag;

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void log(String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void log(String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
