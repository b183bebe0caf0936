/*
 * Builds requests whose response body is decoded to text and turned into a typed result by a
 * subclass's parseResponse, capturing cookies from the Set-Cookie header along the way. The
 * constructor builds the URL, and for method 0 it encodes the passed map onto it as query
 * parameters; getParams returns that same map minus empty keys. An optional HttpEntity holds
 * either one raw file or a set of multipart files and text fields, and bodyType keeps these two
 * kinds from being mixed on one request. Parsing runs in parseNetworkResponse, and the result
 * reaches the listener through deliverResponse.
 */
package com.dortefen.loginsdk.login.network.toolbox;

import android.text.TextUtils;

import com.dortefen.loginsdk.login.network.AuthFailureError;
import com.dortefen.loginsdk.login.network.Request;
import com.dortefen.loginsdk.login.network.VolleyError;
import com.dortefen.loginsdk.login.network.NetworkLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.cookie.BasicClientCookie;

public abstract class BaseRequest<T> extends Request<T> {

    /**
     * Records what the entity holds: NONE until a file or field is added, then RAW or MULTIPART,
     * and once one of these is chosen the other is refused.
     */
    enum BodyType {
        NONE,
        RAW,
        MULTIPART
    }

    /**
     * This is the map passed to the constructor; for method 0 it becomes URL query parameters, and
     * getParams returns it after dropping empty keys.
     */
    private final Map<String, String> headers;
    /**
     * Holds the cookies from the last parsed response; it stays null until a response is parsed,
     * and is null again when that response had no Set-Cookie header.
     */
    private List<Cookie> cookies;

    /**
     * Filled by addBodyParam and addBodyParams; getHeaders hands out this same map instance, so
     * entries added later are visible through it.
     */
    private Map<String, String> bodyParams;
    /**
     * Stays null unless setRawFile or a multipart method has run; when set, it also supplies the
     * Content-Type reported by getBodyContentType.
     */
    private HttpEntity entity;
    private BodyType bodyType = BodyType.NONE;

    public BaseRequest(int method, String url, Map<String, String> headers,
                       com.dortefen.loginsdk.login.network.ResponseListener<T> listener) {
        // for GET requests (method 0) append the params to the url
        super(method, method == 0 ? ParamsEncoder.appendParams(url, headers) : url,
                listener);
        this.headers = headers;
        bodyParams = new HashMap<String, String>();
    }

    @Override
    public com.dortefen.loginsdk.login.network.Response<T> parseNetworkResponse(com.dortefen.loginsdk.login.network.NetworkResponse response) {
        T result = null;
        try {
            // The charset comes from the Content-Type header and falls back to UTF-8; readBody
            // gunzips the stream first when Content-Encoding is gzip.
            String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            String json = new String(ParamsEncoder.readBody(response.stream, response.headers), charset);
            NetworkLog.debug("BaseRequset|return string="+json);
            result = parseResponse(json);
            parseCookies(response.headers);

        } catch (final VolleyError e) {
            // A VolleyError thrown while parsing is returned unchanged, while any other exception,
            // such as an IOException from reading or a subclass parse failure, is wrapped in a new
            // VolleyError below.
            NetworkLog.error("BaseRequest parse", e);
            return com.dortefen.loginsdk.login.network.Response.error(e);
        } catch (final Exception e) {
            NetworkLog.error("BaseRequest parse", e);
            return com.dortefen.loginsdk.login.network.Response.error(new VolleyError(e));
        }

        return com.dortefen.loginsdk.login.network.Response.success(result, null);
    }

    @Override
    protected void deliverResponse(T result) {
        // If the request was built with a null listener, the parsed result is simply dropped.
        if (getListener() != null) {
            getListener().onResponse(result);
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // drop entries with empty keys
        return ParamsEncoder.removeEmptyKeys(headers);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return bodyParams;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return super.getBody();
    }

    @Override
    public String getBodyContentType() {

        // With an entity, its own type is used, e.g. application/octet-stream for a raw file or
        // the multipart type with its boundary; without one, the body is form-urlencoded.
        return entity != null ? entity.getContentType().getValue()
            : "application/x-www-form-urlencoded";
    }

    /**
     * 返回该Request对应的Entity实体，如果不是上传文件请求，则返回null
     */
    @Override
    public HttpEntity getEntity() throws AuthFailureError {
        return entity;
    }

    public List<Cookie> getCookies() {
        return cookies;
    }

    protected List<Cookie> parseCookies(Map<String, String> headers) {
        List<Cookie> cookies = null;
        String header = headers.get("Set-Cookie");
        if (null != header) {

            // The header is split on '>', and only the first name=value match in each piece is
            // kept, with quotes stripped: 'sid="ab12"; Path=/' yields cookie sid with value ab12.
            String[] cookieParsed = header.split(">");
            Pattern pattern = Pattern.compile("([^=]+)=\"?([^\\;\"]*)\"?;?\\s?");
            cookies = new ArrayList<Cookie>();

            for (String c : cookieParsed) {
                Matcher matcher = pattern.matcher(c);

                if (matcher.find()) {
                    String key = matcher.group(1);
                    String value = matcher.group(2);
                    BasicClientCookie basicClientCookie = new BasicClientCookie(key, value);
                    cookies.add(basicClientCookie);
                }
            }
        }
        // The result is stored even when null, so a response without Set-Cookie clears the cookies
        // kept from an earlier one.
        this.cookies = cookies;
        return cookies;
    }

    /**
     * 解析返回数据的方法，由子类实现
     */
    protected abstract T parseResponse(String msg) throws Exception;

    /**
     * 添加参数
     */
    public void addBodyParams(Map<String, String> map) {
        bodyParams.putAll(map);
    }

    /**
     * 添加参数
     */
    public void addBodyParam(String key, String value) {
        bodyParams.put(key, value);
    }

    /**
     * 设置需要上传的数据流文件（可用于POST、PUT、PATCH）
     */
    public void setRawFile(File file) {
        // Only method codes 1, 2 and 7 are accepted; any other code throws before the entity is
        // touched.
        int method = getMethod();
        if (method != 1 && method != 2 && method != 7) {
            throw new IllegalArgumentException("method should be any of post, put and patch");
        }
        // A second raw file replaces the earlier FileEntity, but once a multipart part has been
        // added a raw file is refused.
        if (this.bodyType != BodyType.MULTIPART) {
            bodyType = BodyType.RAW;
            entity = new FileEntity(file, "application/octet-stream");
        } else {
            throw new IllegalArgumentException("you have already add multipart file");
        }
    }

    /**
     * 添加需要上传的二进制文件,可添加多个文件(可用于POST、PUT、PATCH)
     *
     * @param key       参数名
     * @param fileName  文件名称
     * @param file      文件
     * @param mimeType  文件的MimeType类型，默认是：application/octet-stream
     */
    public void addMultipartFile(String key, String fileName, File file, String mimeType) {
        int method = getMethod();
        if (method != 1 && method != 2 && method != 7) {
            throw new IllegalArgumentException("method should be any of post, put and patch");
        }
        if(this.bodyType == BodyType.RAW) {
            throw new IllegalArgumentException("you have already add raw file");
        }
        // The first part creates the MultipartEntity, and later calls add to that same entity, so
        // several files and fields share one body.
        this.bodyType = BodyType.MULTIPART;
        if(entity == null) {
            entity = new MultipartEntity();
        }
        if(TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }
        FileBody body = new FileBody(file, fileName, mimeType, null);
        ((MultipartEntity)entity).addPart(key, body);
    }

    /**
     * 添加需要上传的参数列表(可用于POST、PUT、PATCH)
     */
    public void addMultipartParams(Map<String, String> params) {
        int method = getMethod();
        if (method != 1 && method != 2 && method != 7) {
            throw new IllegalArgumentException("method should be any of post, put and patch");
        }
        if(this.bodyType == BodyType.RAW) {
            throw new IllegalArgumentException("you have already add raw file");
        }
        // This returns before bodyType changes, so a null or empty map leaves a request with no
        // body still free to take a raw file.
        if (params == null || params.isEmpty())
            return;
        this.bodyType = BodyType.MULTIPART;
        if(entity == null) {
            entity = new MultipartEntity();
        }
        try {
            Charset charset = Charset.forName("utf-8");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with null values are skipped; every other value becomes a UTF-8
                // text/plain part under its key.
                if (null != entry.getValue()) {
                    ((MultipartEntity) entity).addPart(entry.getKey(), new StringBody(entry.getValue(), "text/plain", charset));
                }
            }

        } catch (UnsupportedEncodingException e) {
        }
    }
}
