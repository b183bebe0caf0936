/*
 * Runs one file pass for LogWriter under <external storage>/.loginsdk/<folderName>, in this order:
 * rotate, ensureOpen, write each line, close. Every entry point first checks that external storage
 * is mounted and reports problems to logcat instead of throwing. rotate copies log.txt to a
 * timestamped backup in the same folder once the file reaches the size limit. uploadFile removes
 * the whole folder, backups included.
 */
package com.dortefen.loginsdk.log;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dortefen.loginsdk.utils.deviceinfo.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * LogFileWriter 管理对外存的日志写入操作，如果文件超过大小限制自动备份
 * 备份文件与log.txt存放在同一文件夹
 * <p>
 * .loginsdk/{folderName}/log.txt
 * .loginsdk/{folderName}/log-{timestamp}.backup
 *
 * @see com.dortefen.loginsdk.log.LogWriter
 */
public class LogFileWriter {

    private static final String FOLDER_NAME = ".loginsdk";
    private static final String FILE_NAME = "log.txt";
    /**
     * 100 KB: a file of 102400 bytes or more is rotated on the next pass.
     */
    private static final long MAX_FILE_SIZE = 100 * 1024;
    private FileWriter writer;
    private String folderName;

    public LogFileWriter(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Only removes this writer's log directory through FileUtils.deleteDir; no file is read or
     * sent here.
     */
    public void uploadFile() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d(LogFacade.TAG, "external storage card does not exist");
            return;
        }
        // 删除整个日志目录
        FileUtils.deleteDir(getLogDirPath());
    }

    public void rotate() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d(LogFacade.TAG, "external storage card does not exist");
            return;
        }
        File folder = getLogDir();
        if (folder == null) {
            Log.d(LogFacade.TAG, "unable to create log folder");
            return;
        }
        File file = findLogFile(folder);
        if (file == null) {
            Log.d(LogFacade.TAG, "log file does not exist");
            return;
        }
        if (file.length() < MAX_FILE_SIZE) {
            return;
        }
        // The original is deleted only after a successful copy, so a failed copy leaves log.txt to
        // grow and be tried again on the next pass. Example: a 120000-byte log.txt becomes
        // log-<millis>.backup, and the next open creates a fresh empty log.txt.
        File backup = new File(folder, "log-" + System.currentTimeMillis() + ".backup");
        boolean success = FileUtils.copyFile(file, backup);
        if (success) {
            file.delete();
        }
    }

    private void openWriter() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d(LogFacade.TAG, "external storage card does not exist");
            return;
        }
        File folder = getLogDir();
        if (folder == null) {
            Log.d(LogFacade.TAG, "unable to create log folder");
            return;
        }
        File file = findLogFile(folder);
        if (file == null) {
            Log.d(LogFacade.TAG, "log file does not exist");
            return;
        }
        try {
            // Append mode keeps the lines from earlier passes.
            writer = new FileWriter(file, true);
            Log.d(LogFacade.TAG, "open new file writer");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens lazily and can be called repeatedly. It returns false while storage, the folder or the
     * file is unavailable, and in that case write does nothing.
     */
    public boolean ensureOpen() {
        if (writer == null) {
            openWriter();
        }
        if (writer == null) {
            return false;
        } else {
            return true;
        }
    }

    @NonNull
    public void write(String msg) {
        // IO failures are printed and swallowed, so one failed line does not stop the remaining
        // ones.
        try {
            if (writer == null) {
                return;
            }
            writer.write(msg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * close IO stream, release resources
     */
    public void close() {
        // Flushes before closing and still closes if the flush fails. Call this only after
        // ensureOpen returned true.
        try {
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Nullable
    private File findLogFile(File folder) {
        File logFile = new File(folder, FILE_NAME);
        // Creates an empty log.txt when it is missing. The second check catches a path that exists
        // as a directory, which createNewFile cannot replace.
        if (!logFile.exists() || !logFile.isFile()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        if (logFile.exists() && logFile.isFile()) {
            return logFile;
        }
        return null;
    }

    @Nullable
    private File getLogDir() {
        File folder = new File(getLogDirPath());
        if (!folder.exists() || !folder.isDirectory()) {
            // mkdirs is tried twice before null is returned.
            boolean mkdir = folder.mkdirs();
            if (!mkdir) {
                mkdir = folder.mkdirs();
            }
            if (!mkdir) {
                return null;
            }
        }
        return folder;
    }

    @NonNull
    private String getLogDirPath() {
        StringBuilder folderPathBuilder = new StringBuilder();
        // Example: a folder name of "demo" gives <external storage>/.loginsdk/demo.
        folderPathBuilder.append(Environment.getExternalStorageDirectory())
                .append(File.separator).append(FOLDER_NAME).append(File.separator).append(folderName);
        folderPathBuilder.trimToSize();
        return folderPathBuilder.toString();
    }
}
