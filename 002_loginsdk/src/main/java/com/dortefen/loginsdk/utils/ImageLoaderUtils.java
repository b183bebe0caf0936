/*
 * Downloads images over HTTP(S) and keeps them in a disk cache directory, through a process-wide
 * instance that init must create before getInstance is called. init picks internal or external
 * storage. The constructor builds a pooled Apache HttpClient and prepares the cache folder with a
 * .nomedia entry. loadImage either decodes a response straight into a Bitmap or, when caching,
 * streams it into a temporary .download file. That file is then renamed to a key derived from the
 * URI path and query, and isCached, getCachedPath and getCacheFile resolve the same key.
 * getCacheCapability measures and then empties the cache.
 */
package com.dortefen.loginsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.login.network.toolbox.SecureSocketFactory;
import com.dortefen.loginsdk.utils.deviceinfo.FileUtils;
import com.dortefen.loginsdk.utils.log.LogTagUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageLoaderUtils {
    private static final String TAG = LogTagUtils.makeLogTag(ImageLoaderUtils.class);

    public static final int TYPE_A = 9;
    public static final int TYPE_B = 10;
    public static final int TYPE_C = 11;

    /**
     * Assigned only by init, and replaced on every call to it.
     */
    private static ImageLoaderUtils instance;

    private HttpClient httpClient;
    private File cacheDir;

    public DiskState diskState;

    public enum DiskState {
        ExternalDisk,
        InternalDisk
    }

    /**
     * Throws instead of creating lazily, because construction needs a Context; init has to run
     * first.
     */
    public static ImageLoaderUtils getInstance() {
        if (instance == null) {
            throw new RuntimeException("the ImageLoaderUtils is null");
        } else {
            return instance;
        }
    }

    /**
     * Prefers external storage when it is mounted. Otherwise it uses internal storage only if more
     * than 500 MB is free there, and picks external anyway when less is free. Example: no SD card
     * and 300 MB free internally gives ExternalDisk. If querying the state throws, storage is
     * treated as removed.
     */
    public static void init(Context context) {
        String sdCardState = "";
        try {
            sdCardState = Environment.getExternalStorageState();
        } catch (Exception e) {
            sdCardState = "removed";
        }

        if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
            instance = new ImageLoaderUtils(context, DiskState.ExternalDisk);
        } else {
            long AvailableSpaceMb = FileUtils.getAvailableSpaceMb(context.getFilesDir());
            if (AvailableSpaceMb > 500) {
                instance = new ImageLoaderUtils(context, DiskState.InternalDisk);
            } else {
                instance = new ImageLoaderUtils(context, DiskState.ExternalDisk);
            }

        }

    }

    /**
     * 返回缓存大小(MB)，并清空缓存目录
     */
    public double getCacheCapability(Context context) {
        double capability = FileUtils.getFolderSizeMb(cacheDir);
        LogFacade.logInfo(TAG, "Cache capability : " + capability + "MB");
        deleteRecursively(cacheDir);
        ensureDirectory(cacheDir);
        ensureNoMediaFile(cacheDir);
        return capability;
    }

    /**
     * Create an image loader whose cache directory lives on the given disk.
     * 
     * @param context
     * @param diskState internal or external storage
     */
    private ImageLoaderUtils(Context context, DiskState diskState) {
        this.diskState = diskState;
        File dir = null;
        if (diskState == DiskState.InternalDisk) {
            dir = context.getFilesDir();
        } else {
            dir = Environment.getExternalStorageDirectory();
        }

        // The timeout is in seconds: 10 becomes 10000 ms connect and read timeouts in
        // createHttpParams.
        httpClient = createHttpClient(10);
        // The cache folder LoginConfig.IMAGE_CACHE_DIR sits under the chosen root, which is either
        // the app files dir or the external storage root.
        File c = new File(dir, LoginConfig.IMAGE_CACHE_DIR);
        ensureDirectory(c);
        ensureNoMediaFile(c);
        cacheDir = c;

    }

    /**
     * Builds a client whose thread-safe connection pool is shared by all callers. It uses plain
     * sockets on port 80 and SecureSocketFactory on 443. Redirects are turned off, so a 3xx
     * response reaches the caller as-is and loadImage treats it as a failure.
     */
    public static BaseHttpClient createHttpClient(int timeout) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SecureSocketFactory sslSocketFactory = createSslSocketFactory();
        registry.register(new Scheme("https", sslSocketFactory, 443));

        HttpParams params = createHttpParams(timeout);
        HttpClientParams.setRedirecting(params, false);

        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);

        BaseHttpClient client = new PooledHttpClient(manager, params);
        return client;
    }

    /**
     * The timeout is in seconds and is multiplied by 1000 for the connect and read timeouts (10
     * gives 10000 ms). A caller waits at most 1000 ms for a pooled connection. The pool allows 128
     * connections overall and 32 per route.
     */
    private static final HttpParams createHttpParams(int timeout) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, timeout * 1000);
        HttpConnectionParams.setSoTimeout(params, timeout * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // 此处使用tcp无延迟,优化网络请求速度
        HttpConnectionParams.setTcpNoDelay(params, true);

        ConnManagerParams.setTimeout(params, 1000);
        ConnManagerParams.setMaxTotalConnections(params, 128);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(32));

        return params;
    }

    /**
     * 创建使用系统默认证书校验的sslsocketfactory
     */
    private static SecureSocketFactory createSslSocketFactory() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e1) {
            LogFacade.logError4(TAG, e1.getMessage(), e1);
        }
        try {
            sslContext.init(null, null, null);
        } catch (KeyManagementException e) {
            LogFacade.logError4(TAG, e.getMessage(), e);
        }
        SecureSocketFactory ssf = new SecureSocketFactory(sslContext.getSocketFactory());
        ssf.applyHostnameVerifier(SecureSocketFactory.HOSTNAME_VERIFIER);
        return ssf;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * Recreates the directory if it was removed, for example by deleteRecursively; unlike
     * getCacheCapability, it does not restore .nomedia.
     */
    public void ensureCacheDir() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Closes expired pooled connections first. An UnknownHostException is replaced by one carrying
     * a user-facing message. On other I/O errors the request is aborted, releasing its connection,
     * and the error is rethrown.
     */
    HttpResponse execute(HttpRequestBase request) throws IOException {
        try {
            ClientConnectionManager connectionManager = httpClient.getConnectionManager();
            connectionManager.closeExpiredConnections();
            return httpClient.execute(request);
        } catch (UnknownHostException e) {
            throw new UnknownHostException("网络有问题，请重试");
        } catch (IOException e) {
            request.abort();
            throw e;
        }
    }

    /**
     * Decodes the body only for HTTP 200. Other responses have their entity consumed so the pooled
     * connection can be reused. Every caught failure is logged and yields null, as does a body
     * BitmapFactory cannot decode.
     */
    public Bitmap requestBitmap(HttpGet httpGet) {

        Bitmap bmp = null;

        InputStream inputStream = null;
        try {
            LogFacade.logInfo("58", "AppApiRequest: ");

            HttpResponse hr = httpClient.execute(httpGet);
            // 检查请求状态
            if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                inputStream = hr.getEntity().getContent();
                bmp = BitmapFactory.decodeStream(inputStream);
            } else if (hr.getEntity() != null) {
                hr.getEntity().consumeContent();
            }

        } catch (IllegalArgumentException e) {
            LogFacade.logError("network", "IllegalArgumentException", e);

        } catch (IOException ioe) {
            LogFacade.logError("network", "IOException", ioe);
        } catch (Exception e) {
            LogFacade.logInfo("network", "Exception=" + e);
        } finally {
            // clear this resource
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

        }
        return bmp;
    }

    // 提取cookie信息

    public List<Cookie> getCookies2() {
        // Returns the client's cookie store list; the cast requires the client built by
        // createHttpClient to be an AbstractHttpClient.
        AbstractHttpClient httpClient2 = (AbstractHttpClient) httpClient;
        CookieStore cookiestore = httpClient2.getCookieStore();
        List<Cookie> cookies = cookiestore.getCookies();
        StringBuffer sb = new StringBuffer();
        for (Cookie cookieii : cookies) {
            String name = cookieii.getName();
            String value = cookieii.getValue();

            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                sb.append(name + "=");
                sb.append(value + ";");
            }
        }
        return cookies;
    }

    /**
     * With cacheImage true, the body is written to disk and null is returned; with false, it is
     * decoded and returned. Non-200 responses and caught errors also give null. An
     * IllegalArgumentException, such as HttpGet rejecting a malformed URI, returns early, and the
     * finally block still closes the stream and logs.
     */
    public Bitmap loadImage(Uri uri, boolean cacheImage) {

        Bitmap bmp = null;

        InputStream inputStream = null;
        try {
            LogFacade.logInfo("58", "Requesting: " + uri);

            HttpGet httpGet = new HttpGet(uri.toString());
            HttpResponse hr = httpClient.execute(httpGet);
            // 检查请求状态
            if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                inputStream = hr.getEntity().getContent();
                if (cacheImage) {
                    storeStream(toCacheKey(uri), inputStream);
                } else {
                    bmp = BitmapFactory.decodeStream(inputStream);
                }
                
                LogFacade.logInfo("58", "Request successful: " + uri);
            } else if (hr.getEntity() != null) {
                hr.getEntity().consumeContent();
            }

        } catch (IllegalArgumentException e) {
            LogFacade.logError("network", "IllegalArgumentException", e);
            return bmp;
        } catch (IOException ioe) {
            LogFacade.logError("network", "IOException", ioe);
        } catch (Exception e) {
            LogFacade.logInfo("network", "Exception=" + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore input stream close action error.
                }
            }
            LogFacade.logInfo("58", "Request finished: " + uri);
        }
        return bmp;
    }

    public void cacheImage(Uri uri) {
        // Blocks the calling thread for the whole download, and the response is never decoded.
        loadImage(uri, true);
    }

    /**
     * Writes to key + .download first and renames to the final key only after the whole body is
     * copied, so isCached never sees a partial file. On IOException the temporary file is deleted.
     */
    public void storeStream(String storeKey, InputStream ins) {
        LogFacade.logInfo("58", "store: " + storeKey);
        InputStream in = new BufferedInputStream(ins);
        File tempFile = getCacheFile(storeKey + DOWNLOAD_SUFFIX);
        OutputStream out = null;
        long fileSize = 0;
        try {
            out = new BufferedOutputStream(new FileOutputStream(tempFile));
            byte[] buffer = new byte[2048];
            int count;
            while ((count = in.read(buffer)) > 0) {
                // Checked once per 2048-byte chunk, so an interrupted thread stops within one
                // buffer and the temp file is removed by the IOException handler.
                if (Thread.currentThread().isInterrupted()) {
                    out.close();
                    throw new IOException("the download is canceled!");
                }
                out.write(buffer, 0, count);
                fileSize += count;
            }
            out.close();
            // Makes sure the cache directory exists before the rename into it.
            ensureDirectory(cacheDir);
            File storeFile = getCacheFile(storeKey);

            tempFile.renameTo(storeFile);

            LogFacade.logInfo("network", "store complete: " + storeKey);

        } catch (IOException e) {
            LogFacade.logError("network", "store failed to store: " + storeKey, e);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ee) {
                }
            }
            if (tempFile.exists()) {
                tempFile.delete();
            }
            return;
        } catch (Exception innere) {
            LogFacade.logError("network", "store failed to store: " + storeKey, innere);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ee) {
                }
            }
            return;
        }

    }

    /**
     * 判断uri是否保存在本地
     * 
     * @param uri
     * @return true，本地可以获取；false,不可从本地获取
     */
    public boolean isCached(Uri uri) {
        return getCacheFile(toCacheKey(uri)).exists();
    }

    /**
     * 返回图片缓存地址 return the LocalPath of the Image Uri
     * 
     * @param uri
     */
    public String getCachedPath(Uri uri) {
        return cacheDir.toString() + File.separator + toCacheKey(uri);
    }

    private String toCacheKey(Uri uri) {
        String cacheKey = null;
        if (uri != null) {
            cacheKey = Uri.encode(uri.getPath() + "?" + uri.getQuery());
        }

        return cacheKey;
    }

    private static final void ensureDirectory(File f) {
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Android's media scanner skips folders containing a .nomedia entry, which keeps cached images
     * out of galleries.
     */
    private static final void ensureNoMediaFile(File f) {
        File nomedia = new File(f, NOMEDIA_FILE);
        if (!nomedia.exists())
            nomedia.mkdirs();
    }

    /**
     * Resolves any key directly under cacheDir, including the temporary .download names.
     */
    public File getCacheFile(String storeKey) {
        String path = cacheDir.toString() + File.separator + storeKey;
        return new File(path);
    }

    /**
     * 清空缓存，递归删除缓存目录下的文件
     * 
     * @param file
     */
    public static void deleteRecursively(File file) {
        // Removes files and directories bottom-up, including the starting directory. A path that
        // is neither a file nor a directory, such as one that does not exist, is ignored.
        if (file.isFile()) {
            file.delete();
            return;
        } else if (!file.isDirectory()) {
            return;
        }
        File[] subFiles = file.listFiles();
        if (subFiles == null || subFiles.length == 0) {
            file.delete();
            return;
        }
        for (int i = 0; i < subFiles.length; i++) {
            deleteRecursively(subFiles[i]);
        }
        file.delete();
    }

    private static final String DOWNLOAD_SUFFIX = ".download";
    private static final String NOMEDIA_FILE = ".nomedia";
    private static final int DEFAULT_TIMEOUT_SECONDS = 10;

}
