package com.dortefen.loginsdk.login.network.toolbox;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Splits a URL into scheme, host, path, query parameters and fragment, and rebuilds it. Parameters
 * keep their insertion order.
 */
public class UrlBuilder {
    private static final int NO_INDEX = -1;
    private String baseUrl;
    private String scheme;
    private String host;
    private String path;
    private LinkedHashMap<String, String> params;
    private String fragment;
    private String cachedUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Leaves params null. Only the parsing constructor with a non-empty URL creates the map that
     * putParam, getParam and the other parameter methods need.
     */
    public UrlBuilder() {
        super();
    }

    public UrlBuilder(String url) {
        if (TextUtils.isEmpty(url))
            return;
        this.cachedUrl = url;

        // The first ':' anywhere marks the end of the scheme, or -1 if there is none. The
        // extractors below then start scanning from that index.
        int schemeEnd = findSchemeEnd(url);
        scheme = extractScheme(url, schemeEnd);
        host = extractHost(url, schemeEnd);
        path = extractPath(url, schemeEnd);
        // Parameter names and values are stored decoded, so buildEncodedUrl encodes them once.
        params = parseParams(url, schemeEnd);
        fragment = extractFragment(url, schemeEnd);
    }

    public void putParam(String key, String value) {
        params.put(key, value);
        cachedUrl = null;
    }

    public String removeParam(String key) {
        cachedUrl = null;
        return params.remove(key);
    }

    public String getScheme() {
        return nullToEmpty(scheme);
    }

    public String getHost() {
        return nullToEmpty(host);
    }

    public String getPath() {
        return nullToEmpty(path);
    }

    public String getFragment() {
        return fragment;
    }

    private String nullToEmpty(String string) {
        return string == null ? "" : string;
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
        cachedUrl = null;
    }

    public void setHost(String host) {
        this.host = host;
        cachedUrl = null;
    }

    public void setPath(String path) {
        this.path = path;
        cachedUrl = null;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
        cachedUrl = null;
    }

    public boolean hasParam(String key) {
        return params.containsKey(key);
    }

    public String buildWithoutQuery() {
        return buildUrl(scheme, host, path, null, null);
    }

    /**
     * 本方法不能用于apache http 方式的网络请求，若使用apache http方式请求，请使用<code>buildEncodedUrl</code>
     */
    @Override
    public String toString() {
        // Setters and putParam clear cachedUrl, which forces a rebuild here.
        if (cachedUrl == null) {
            String query = buildQueryString();
            cachedUrl = buildUrl(scheme, host, path, query, fragment);
        }
        return cachedUrl;
    }

    /**
     * 编码并生成Url，此Url可递交给Apache http进行网络请求
     */
    public String buildEncodedUrl() {
        String query = encodeParams();
        return buildUrl(scheme, host, path, query, fragment);
    }

    public static String buildUrl(String scheme, String host, String path, String query, String fragment) {
        StringBuilder sb = new StringBuilder();

        // Without a scheme, the whole result is "".
        if (TextUtils.isEmpty(scheme)) {
            //do not build an illegal url
            return sb.toString();
        }

        sb.append(scheme).append("://").append(host).append(path);
        if (TextUtils.isEmpty(query) && TextUtils.isEmpty(fragment)) {
            return sb.toString();
        }
        if (TextUtils.isEmpty(query) && !TextUtils.isEmpty(fragment)) {
            return sb.append("?#").append(fragment).toString();
        }

        sb.append("?").append(query);
        if (TextUtils.isEmpty(fragment)) {
            return sb.toString();
        }

        return sb.append("#").append(fragment).toString();
    }

    /**
     * 编码参数
     */
    public String encodeParams() {
        // Names and values are form-encoded as UTF-8 and joined with '&'. No leading '?' is added,
        // because buildUrl adds it.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        String queryString = URLEncodedUtils.format(pairs, HTTP.UTF_8);
        return queryString;
    }

    /**
     * 生成查询字符<code>query</code>字符串
     */
    public String buildQueryString() {
        // Values are not encoded. Empty keys are dropped, and a null or empty value gives "k=".
        // For example, {a=1, b=null} gives "a=1&b=".
        if (params == null || params.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            if (TextUtils.isEmpty(entry.getValue())) {
                sb.append(entry.getKey()).append("=").append("&");
                continue;
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }

        if (sb.length() > 0) {
            // 去掉最后一个'&'
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 找到Scheme的结束位置
     *
     * @param s the string to parse
     */
    private int findSchemeEnd(String s) {
        int index = s.indexOf(':');
        return index;
    }

    /**
     * 抽取出scheme
     *
     * @param s        the string to parse
     * @return the scheme
     */
    private String extractScheme(String s, int endIndex) {
        if (endIndex == NO_INDEX) {
            return null;
        }
        return s.substring(0, endIndex);
    }

    /**
     * 抽取出Host
     *
     * @param s        the string to parse
     */
    private String extractHost(String s, int endIndex) {
        final int len = s.length();
        if (len > endIndex + 2 &&
                s.charAt(endIndex + 1) == '/' &&
                s.charAt(endIndex + 2) == '/') {
            //连续两个'/'说明有主机名、用户名、密码和端口信息
            int index;
            for (index = endIndex + 3; index < len; index++) {//the host/userinfo part starts here
                char c = s.charAt(index);
                if (c == '/') {
                    break;
                }
                if (c == '?') {//a query may come after the path
                    break;
                }
                if (c == '#') {
                    break;
                }
            }

            return s.substring(endIndex + 3, index);
        }
        return null;
    }

    /**
     * 抽取出Path
     *
     * @param s        the string to parse
     * @return the path of the URL, may start with '/' or be empty string
     */
    private String extractPath(String s, int endIndex) {
        final int len = s.length();
        int index = 0;

        // "scheme:" with nothing after it, or a ':' not followed by '/', gives a null path.
        if (endIndex > -1) {
            if (endIndex + 1 == len) {
                //':' is at the end of the url string
                return null;
            }
            if (s.charAt(endIndex + 1) != '/') {
                //“http:xxx.com”
                return null;
            }
        }

        if (len > endIndex + 2 &&
                s.charAt(endIndex + 1) == '/' &&
                s.charAt(endIndex + 2) == '/') {
            //主机部分（host/userinfo)
            int index2;
            for (index2 = endIndex + 3; index2 < len; index2++) {
                char c = s.charAt(index2);
                if (c == '/') {
                    break;
                }
                if (c == '?') {//no path before the query
                    return "";
                }
                if (c == '#') {
                    return "";
                }
            }
            index = index2;
        } else {
            // With no "//" authority, the path starts right after the ':'.
            index = endIndex + 1;
        }

        int index2;
        for (index2 = index; index2 < len; index2++) {//the URI path part starts here
            char c = s.charAt(index2);
            if (c == '?') {//a query may come after the path
                break;
            }
            if (c == '#') {
                break;
            }
        }

        return s.substring(index, index2);
    }

    /**
     * 抽取出query
     *
     * @param s        the string to parse
     * @return the query part of the URL, or <code>null</code> if the URL does
     * not contain a query part; the query part of the URL, or
     * <code>null</code> if there was no '?' in the URL; or an empty
     * string if there was no data after the '?'
     */
    private String extractQuery(String s, int endIndex) {
        // The search starts at the scheme end, or at 0 when no ':' was found.
        int index1 = s.indexOf('?', endIndex);
        if (index1 == NO_INDEX) {
            //no '?' indicates no query part
            return null;
        }

        //check if the '?' indicator for the query part is before the hash (if any)
        int index2 = findFragmentStart(s, endIndex);
        if (index2 == NO_INDEX) {
            //there is no hash => everything after the '?' is the query
            return s.substring(index1 + 1);
        }
        // A '?' that comes after '#' belongs to the fragment.
        if (index2 < index1) {
            //everything after the hash mark is the fragment => no query indicated
            return null;
        }

        //the query is between the '?' and the hash mark (part after '?',but before '#')
        return s.substring(index1 + 1, index2);
    }

    /**
     * 分析参数
     */
    private LinkedHashMap<String, String> parseParams(String url, int endIndex) {
        String queryStr = extractQuery(url, endIndex);
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        if (queryStr == null) {
            return paramsMap;
        }

        // split drops trailing empty strings. An inner "&&" yields an empty key with a null value,
        // which buildQueryString later skips.
        String[] params = queryStr.split("\\&");
        if (params == null || params.length == 0) {
            return paramsMap;
        }
        for (String param : params) {
            String[] kv = param.split("\\=");
            // A pair with more than one '=', such as "t=a=b", is dropped. Both "k" and "k=" store
            // a null value. A repeated key overwrites the earlier value but keeps the first
            // position.
            if (kv == null || kv.length == 0 || kv.length > 2) {
                continue;
            }
            if (kv.length == 1) {
                paramsMap.put(URLDecoder.decode(kv[0]), null);
            } else {
                paramsMap.put(URLDecoder.decode(kv[0]), URLDecoder.decode(kv[1]));
            }
        }
        return paramsMap;
    }

    /**
     * 从‘#'开始
     *
     * @param s        the string to parse
     */
    private int findFragmentStart(String s, int startPos) {
        return s.indexOf('#', startPos);
    }

    /**
     * 抽取fragment
     *
     * @param s        the string to parse
     */
    private String extractFragment(String s, int startPos) {
        int index = findFragmentStart(s, startPos);
        if (index == NO_INDEX) {
            return null;
        }
        return s.substring(index + 1);
    }

    /**
     * 根据路径后缀判断是否是图片URL
     */
    public boolean isImageUrl() {
        // The suffix check is case-sensitive, so ".JPG" or ".jpeg" are not treated as images.
        String postfix = (path != null && (path.endsWith(".png") ||
                path.endsWith(".jpg") || path.endsWith(".gif"))) ? path : null;
        return postfix != null;
    }

}
