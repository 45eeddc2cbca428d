/*
 * Builds and runs one blocking HTTP call for a RequestSpec, then turns the reply into an object of
 * the interface's class or into a ServiceError. request first checks connectivity, then calls
 * executeRequest. That method builds the URL, method, headers and form body, sends them through a
 * client from createHttpClient, stores the status in statusCode and returns the body text. request
 * then reads statusCode to choose between an error built from the body and fastjson parsing.
 * Because context and statusCode are instance fields set during a call, one instance should serve
 * one request at a time.
 */
package com.welbefen.client.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.client.R;
import com.welbefen.client.core.ServiceError;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

import unnamed.AppUtils;

public class HttpRequestHelper {
    /**
     * Set by request and read by createHttpClient to build the trust store.
     */
    Context context;
    /**
     * Written by executeRequest after each response and read back by request right after it
     * returns.
     */
    int statusCode = 0;

    /**
     * Used for both the fully configured client and the fallback client, so the user agent is
     * always sent.
     */
    private void applyUserAgent(HttpParams myParams) {
        String userAgentString = MXKit.getInstance().getUseragent();
        myParams.setParameter(CoreProtocolPNames.USER_AGENT, userAgentString);
    }

    private String executeRequest(RequestSpec rs) throws Exception {
        // get all request properties from RequestSpec;
        HttpMethod method = rs.getMethod();
        TreeMap<String, String> headers = rs.getHeaders();
        List<NameValuePair> params = rs.getParams();
        Interface ifDef = rs.getInterfaceDef();
        ifDef.getFormatFace();
        String inteface = ifDef.getFormatFace();
        if (!inteface.startsWith("http")){ // relative path: prefix the configured server host
            inteface = MXKit.getInstance().getKitConfiguration().getServerHost() + inteface;
        }

        HttpClient httpClient = createHttpClient(inteface);

        // Prepare a request object
        HttpUriRequest httpRequest = null;

        if (method == HttpMethod.GET) {

            String url = inteface;
            if (params != null) {
                StringBuilder sb = null;

                if (TextUtils.isEmpty(url) == false && url.contains("?") == false)
                    sb = new StringBuilder(url + "?");
                else
                    sb = new StringBuilder(url + "&");
                for (NameValuePair nv : params) {
                    sb.append(Uri.encode(nv.getName()) + "=" + Uri.encode(nv.getValue()) + "&");
                }
                // Drops the separator left after the last pair.
                sb.deleteCharAt(sb.length() - 1);
                url = sb.toString();
            }
            httpRequest = new HttpGet(url);
        }

        if (method == HttpMethod.POST) {
            httpRequest = new HttpPost(inteface);
        }

        if (method == HttpMethod.DELETE) {
            httpRequest = new HttpDelete(inteface);
        }

        if (method == HttpMethod.PUT) {
            httpRequest = new HttpPut(inteface);
        }

        // headers is a TreeMap, so headers are added in key order.
        if (headers != null && headers.size() > 0) {
            Set<Map.Entry<String, String>> s = headers.entrySet();
            for (Map.Entry<String, String> i : s) {
                httpRequest.addHeader(i.getKey(), i.getValue());
            }
        }

        // POST and PUT send the params as a UTF-8 form body. DELETE sends neither a body nor a
        // query string, so its params are ignored.
        if (method == HttpMethod.POST || method == HttpMethod.PUT) {
            UrlEncodedFormEntity formEntity;
            formEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            if (method == HttpMethod.POST)
                ((HttpPost) httpRequest).setEntity(formEntity);
            if (method == HttpMethod.PUT)
                ((HttpPut) httpRequest).setEntity(formEntity);
        }

        // Execute the request
        HttpResponse httpResponse;
        // A refused connection surfaces here as HttpHostConnectException, which HttpAsyncTask
        // reports with the no-network message.
        httpResponse = httpClient.execute(httpRequest);

        // Get Response status code
        statusCode = httpResponse.getStatusLine().getStatusCode();

        // Logging
        MXLog.v("ClientHttpClient", "code=" + statusCode);

        // The whole body is buffered in 8 KB chunks before decoding, so a multi-byte character is
        // never split between reads.
        // A reply without a body, such as 204 No Content, gives an empty string.
        if (httpResponse.getEntity() == null) {
            return "";
        }
        InputStream inputStream = httpResponse.getEntity().getContent();
        ByteArrayOutputStream content = new ByteArrayOutputStream();

        // Read response into a buffered stream
        int readBytes = 0;
        byte[] sBuffer = new byte[8192];
        while ((readBytes = inputStream.read(sBuffer)) != -1) {
            content.write(sBuffer, 0, readBytes);
        }

        // Return result from buffered stream
        String dataAsString = new String(content.toByteArray());

        // Close failures are only logged, because the body has already been read in full.
        try {
            inputStream.close();
            content.close();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        return dataAsString;
    }

    /**
     * Configures HTTP/1.1, UTF-8 content, 30-second connect and read timeouts and followed
     * redirects, with https sockets from TrustedTlsSocketFactory. If any step throws, for example
     * while loading the trust store, a default client carrying only the user agent is returned
     * instead.
     */
    public HttpClient createHttpClient(String url) {
        try {
            TrustedTlsSocketFactory ss = new TrustedTlsSocketFactory(context);

            ss.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            HttpConnectionParams.setSocketBufferSize(params, 8192);

            HttpClientParams.setRedirecting(params, true);

            int portNumber = Uri.parse(url).getPort();
            // no explicit port in the url: use the scheme's default port
            if (portNumber == -1) {
                if (url.startsWith("https")) {
                    portNumber = 443;
                } else {
                    portNumber = 80;
                }
            }

            applyUserAgent(params);

            SchemeRegistry schemeRegistry = new SchemeRegistry();

            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), portNumber));
            schemeRegistry.register(new Scheme("https", ss, portNumber));

            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

            return new DefaultHttpClient(cm, params);
        } catch (Exception e) {
            HttpParams myParams = new BasicHttpParams();
            applyUserAgent(myParams);
            return new DefaultHttpClient(myParams);
        }
    }

    /**
     * @param context
     * @param rs
     * @return If successful, this function returns instance of T class. If it
     * fails,then return ServiceError.
     * @throws Exception
     */
    public Object request(Context context, RequestSpec rs) throws Exception {
        // Must be set before executeRequest, which reaches createHttpClient through it.
        this.context = context;
        // A null context skips the connectivity check and goes straight to the network.
        if (context != null && !AppUtils.isNetworkConnected(context)) {
            ServiceError error = new ServiceError();
            error.setSilent(rs.isSilent());
            error.setErrors(-1);
            error.setMessage(AppUtils.getNoNetworkMessage(this.context));
            return error;
        }
        String result = executeRequest(rs);
        Class clazz = rs.getInterfaceDef().getClazz();

        Object data = null;

        ServiceError e = new ServiceError();
        // For a 404 with body {"errors":{"message":"Not found"}}, the error gets code 404 and
        // message "Not found". If "errors" is missing, optJSONObject returns null and the call on
        // it throws. That is caught, and server_error is used.
        if (statusCode >= 400) {
            e.setErrors(statusCode);
            if (result == null || result.trim().length() == 0) {
                e.setMessage(context.getString(R.string.server_error));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    e.setMessage(jsonObject.optJSONObject("errors").optString("message"));
                } catch (Exception ex) {
                    e.setMessage(context.getString(R.string.server_error));
                    MXLog.e("mx_app_warning", ex);
                }
            }
            return e;
        } else {
            // Any status below 400 is parsed into the interface's class. A parse failure
            // propagates to the caller, where HttpAsyncTask turns a JSONException into null and
            // any other exception into error -2.
            data = JSON.parseObject(result, clazz);
        }
        return data;
    }
}
