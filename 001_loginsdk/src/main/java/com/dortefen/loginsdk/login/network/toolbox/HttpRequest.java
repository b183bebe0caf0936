package com.dortefen.loginsdk.login.network.toolbox;

import com.dortefen.loginsdk.login.network.VolleyError;
import com.dortefen.loginsdk.parsers.AbstractParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A passport request: params in, the parser's bean out. Run it with RequestQueue.add.
 */
public class HttpRequest<T> extends BaseRequest<T> {

    private final AbstractParser<? extends T> parser;
    /**
     * Applied by BasicNetwork to this request only, after its timeouts.
     */
    private final Map<String, Object> protocolParams = new HashMap<String, Object>();

    public HttpRequest(int method, String url, Map<String, String> params, AbstractParser<? extends T> parser) {
        super(method, url, params, null);
        this.parser = parser;
    }

    /** A GET request. */
    public HttpRequest(String url, Map<String, String> params, AbstractParser<? extends T> parser) {
        // Method code 0 is GET.
        this(0, url, params, parser);
    }

    @Override
    protected T parseResponse(String msg) throws Exception {
        return parser.parse(msg);
    }

    /** Sets an HTTP client parameter for this request only, e.g. the cookie policy. */
    public void setParam(String name, Object value) {
        protocolParams.put(name, value);
    }

    public Map<String, Object> getProtocolParams() {
        return protocolParams;
    }

    /** Adds params sent as multipart parts beside the files. */
    public void setParams(Map<String, String> params) {
        // Adds to the multipart params; earlier ones are not cleared.
        addMultipartParams(params);
    }

    public void addFile(String key, String fileName, File file, String mimeType) {
        addMultipartFile(key, fileName, file, mimeType);
    }

    /**
     * Adds the proxy headers a web endpoint needs to keep its Set-Cookie answer on a WAP network.
     */
    public void prepare() {
        addBodyParam("X-Wap-Proxy-Cookie", "none");
    }

    void checkCanceled() throws VolleyError {
        if (isCanceled()) {
            // A cancel shows up as a plain VolleyError with message "canceled" and no response.
            throw new VolleyError("canceled");
        }
    }
}
