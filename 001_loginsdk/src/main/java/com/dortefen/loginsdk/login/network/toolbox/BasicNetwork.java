/*
 * Runs a Request over a shared apache HttpClient and returns a fully buffered NetworkResponse.
 * performRequest builds the client request through createHttpRequest, executes it, reads the whole
 * body and merges repeated headers with convertHeaders. It turns any non-2xx status into a
 * ServerError. Timeouts go to the request's retry policy, which either lets the loop try again
 * with a longer timeout or throws; other I/O failures end the call at once.
 */
package com.dortefen.loginsdk.login.network.toolbox;

import android.content.Context;

import com.dortefen.loginsdk.login.network.AuthFailureError;
import com.dortefen.loginsdk.login.network.LengthTrackingInputStream;
import com.dortefen.loginsdk.login.network.LoginNetworkManager;
import com.dortefen.loginsdk.login.network.Network;
import com.dortefen.loginsdk.login.network.NetworkError;
import com.dortefen.loginsdk.login.network.NetworkLog;
import com.dortefen.loginsdk.login.network.NetworkResponse;
import com.dortefen.loginsdk.login.network.NoConnectionError;
import com.dortefen.loginsdk.login.network.Request;
import com.dortefen.loginsdk.login.network.ServerError;
import com.dortefen.loginsdk.login.network.TimeoutError;
import com.dortefen.loginsdk.login.network.VolleyError;
import com.dortefen.loginsdk.utils.ImageLoaderUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Network over the apache http client; one client, and so one cookie store, for all requests.
 */
public class BasicNetwork implements Network {

    private final HttpClient httpClient;
    private final LoginNetworkManager networkManager;

    private BasicNetwork(HttpClient httpClient, LoginNetworkManager networkManager) {
        this.httpClient = httpClient;
        this.networkManager = networkManager;
    }

    /**
     * @param timeoutSeconds connect and read timeout of the client
     */
    public static Network create(Context context, int timeoutSeconds, LoginNetworkManager networkManager) {
        // The client comes from ImageLoaderUtils; the context argument is not used here.
        return new BasicNetwork(ImageLoaderUtils.createHttpClient(timeoutSeconds), networkManager);
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // Each pass rebuilds the request, so a retry picks up the timeout the policy raised on the
        // previous pass.
        while (true) {
            try {
                HttpUriRequest httpRequest = createHttpRequest(request);
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                Map<String, String> headers = convertHeaders(httpResponse.getAllHeaders());
                HttpEntity entity = httpResponse.getEntity();
                // The body is read fully into memory; a missing entity gives an empty body of
                // length 0.
                byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
                NetworkResponse response = new NetworkResponse(httpResponse.getStatusLine().getStatusCode(), headers,
                        new LengthTrackingInputStream(new ByteArrayInputStream(body), body.length));
                // A 404 or a 302, for instance, ends up as a ServerError that carries this
                // response, headers and body included.
                if (response.statusCode < 200 || response.statusCode > 299) {
                    throw new ServerError(response);
                }
                return response;
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                // The policy throws the TimeoutError once retries run out; otherwise the loop runs
                // again.
                request.getRetryPolicy().retry(new TimeoutError());
            } catch (UnknownHostException e) {
                throw new NoConnectionError(e);
            } catch (IOException e) {
                NetworkLog.error("performRequest " + request.getUrl(), e);
                throw new NetworkError(e);
            }
        }
    }

    private HttpUriRequest createHttpRequest(Request<?> request) throws AuthFailureError {
        HttpEntity entity = request.getEntity();
        String url = request.getUrl();
        // With an entity, such as a multipart upload, only BaseRequest params are moved into the
        // query string.
        if (entity != null) {
            // the file or multipart entity is the body, so the plain params go in the query
            url = ParamsEncoder.appendParams(url, getParams(request));
        }
        HttpUriRequest httpRequest;
        // Codes 0, 2 and 3 map to GET, PUT and DELETE; 1, 7 and any other code become POST.
        switch (request.getMethod()) {
            case 0:
                httpRequest = new HttpGet(url);
                break;
            case 2:
                httpRequest = new HttpPut(url);
                break;
            case 3:
                httpRequest = new HttpDelete(url);
                break;
            default:
                httpRequest = new HttpPost(url);
                break;
        }
        // GET and DELETE cannot carry a body, so for them any entity or form body is dropped.
        if (httpRequest instanceof HttpEntityEnclosingRequest) {
            if (entity == null) {
                // The form body is built only when no ready entity was given; a null body leaves
                // the request without an entity.
                byte[] body = request.getBody();
                if (body != null) {
                    ByteArrayEntity byteEntity = new ByteArrayEntity(body);
                    byteEntity.setContentType(request.getBodyContentType());
                    entity = byteEntity;
                }
            }
            ((HttpEntityEnclosingRequest) httpRequest).setEntity(entity);
        }
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            httpRequest.setHeader(header.getKey(), header.getValue());
        }
        // Set after the request's own headers, so it replaces any nettype header the request
        // supplied.
        httpRequest.setHeader("nettype", networkManager.getNetworkType());
        // The same value bounds both connecting and each socket read; for the default policy that
        // is 30000 ms.
        int timeout = request.getRetryPolicy().getCurrentTimeout();
        HttpConnectionParams.setConnectionTimeout(httpRequest.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(httpRequest.getParams(), timeout);
        // Per-request client parameters go last, so they override the timeouts above when they use
        // the same keys.
        if (request instanceof HttpRequest) {
            for (Map.Entry<String, Object> param : ((HttpRequest<?>) request).getProtocolParams().entrySet()) {
                httpRequest.getParams().setParameter(param.getKey(), param.getValue());
            }
        }
        return httpRequest;
    }

    private static Map<String, String> getParams(Request<?> request) throws AuthFailureError {
        if (request instanceof BaseRequest) {
            return ((BaseRequest<?>) request).getParams();
        }
        return null;
    }

    /**
     * Several headers of one name are joined, Set-Cookie with '>', others with ','. Names are
     * case-insensitive, as in HTTP, so "Set-Cookie" also finds a "Set-cookie" header.
     */
    private static Map<String, String> convertHeaders(Header[] headers) {
        Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Header header : headers) {
            String old = result.get(header.getName());
            if (old == null) {
                result.put(header.getName(), header.getValue());
            } else {
                // Two Set-Cookie headers "a=1" and "b=2" become "a=1>b=2", while other repeated
                // names join with commas; the key keeps the spelling of the first header of that
                // name.
                String separator = "Set-Cookie".equalsIgnoreCase(header.getName()) ? ">" : ",";
                result.put(header.getName(), old + separator + header.getValue());
            }
        }
        return result;
    }
}
