/*
 * Appends text lines to a dated log file under the app cache directory, doing each write in a
 * background service. enqueueLog puts the text in an Intent and starts the service. IntentService
 * then runs onHandleIntent for each Intent in turn on one worker thread, which passes the text to
 * appendLine. onCreate sets the shared static log path before any Intent is handled.
 */
package com.dortefen.loginsdk.login.network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 专门负责写Log
 */
public class LogWriteService extends IntentService {
    private static final String LOG_TAG = "WriteLogService";
    private static final String LOG_DIR_NAME = "/commonlibs";
    private static final int MAX_LOG_FILES = 5;
    /**
     * Set only while null, so the date in the file name comes from the first onCreate in the
     * process, and later instances keep writing to that file.
     */
    private static String currentLogPath;

    public LogWriteService() {
        super("ActionLogService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (currentLogPath == null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String nameStr = format.format(new Date());
            currentLogPath = getCacheDir().toString() + LOG_DIR_NAME + "/log" + nameStr;
            /**
             * 1.判断目录是否存在，若不存在，创建目录
             * 2.判断当前目录中日志文件的数量是否大于MAX_LOG_FILES,如果大于就删除历史最久的文件
             */
            File dirfile = new File(getCacheDir().toString() + LOG_DIR_NAME);
            // A failure while listing or deleting is logged here and does not stop the service
            // from starting.
            try {
                if (!dirfile.exists()) {
                    dirfile.mkdir();
                } else {
                    // Only one file, the one with the smallest lastModified, is removed per
                    // onCreate, and only when the directory holds more than MAX_LOG_FILES entries:
                    // with 7 files, one is deleted and 6 remain.
                    if (dirfile.list().length > MAX_LOG_FILES) {
                        //日志文件大于5个，删除历史最久的文件
                        File ff = null;
                        File[] array = dirfile.listFiles();
                        for (File file : array) {
                            if (ff == null) {
                                ff = file;
                            } else if (ff.lastModified() > file.lastModified()) {
                                ff = file;
                            }
                        }
                        ff.delete();
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "delete log file", e);
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Exceptions from the base onStart, which queues the Intent for the worker thread, are
        // logged instead of propagating.
        try {
            super.onStart(intent, startId);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "", ex);
        }
    }

    // 将Intent中的内容追加写入当天的日志文件
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String content = intent.getStringExtra("content");
            appendLine(currentLogPath, content);
        } catch (Exception ex) {
            Log.d(LOG_TAG, "onHandleIntent" + ex.getMessage(), ex);
        }
    }

    // 将对象顺序入队列写入日志
    public static void enqueueLog(Context context, String content) {
        // A null context or null content is dropped silently, with no service start.
        if (null == context || null == content) {
            return;
        }
        Intent intent = new Intent(context, LogWriteService.class);
        intent.putExtra("content", content);
        context.startService(intent);
    }

    public static void appendLine(String path, String line) throws IOException {
        PrintWriter ps = null;
        try {
            File file = new File(path);

            // If the file is missing and cannot be created, the line is dropped with a log
            // message; other failures below are also logged, not thrown.
            if (file != null && !file.exists() && !file.createNewFile()) {
                Log.e(LOG_TAG, "Unable to create new log file");
                return;
            }

            // Opened in append mode, so each call adds one line after the existing content; the
            // writer is closed after every line.
            FileOutputStream fos = new FileOutputStream(file, true);
            if (fos != null) {
                ps = new PrintWriter(fos);
            } else {
                Log.e(LOG_TAG, "Failed to create the log file" + " (no stream)");
            }
            if (ps != null) {
                try {
                    ps.println(line);
                    ps.flush();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "", e);
                } finally {
                    ps.close();
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
