package com.dortefen.loginsdk.activity.account.cropper.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dortefen.loginsdk.utils.PicUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * 裁剪页面的文件工具：Uri转文件，关闭流
 */
public class CropFileUtil {

    /**
     * A file:// Uri maps straight to its path; a content:// Uri is looked up in the media store.
     * Returns null when no path is found.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        // Schemes other than file and content, and content Uris given without a context, leave
        // path null.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null) {
            path = PicUtils.getFilePathFromUri(context, uri);
        }
        // An empty path counts as not found.
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is swallowed. Runtime exceptions from close still propagate.
            closeable.close();
        } catch (IOException e) {
            // 忽略关闭异常
        }
    }
}
