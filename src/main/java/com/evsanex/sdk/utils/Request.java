/*
 * Runs every SDK HTTP call through one blocking helper, send, and each public method calls it on a
 * new thread. https reports back through an Android Handler, payHttps through a static method
 * looked up by name, and uploadLogStore reports nothing. serverUrl is shared static state that
 * target reads on every call, so changing it redirects the requests started after the change.
 */
package com.evsanex.sdk.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evsanex.sdk.common.Constants.MsgWhat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 网络请求: every request runs on a worker thread.
 */
public class Request {
    /**
     * When set (e.g. "http://127.0.0.1:8080"), every request goes to this server instead of the
     * host in its URL, keeping path and query. Null sends requests where their URL says.
     */
    public static String serverUrl = null;

    /**
     * POSTs params as a form, then sends handler a Message with what = msgWhat.getWhat() and a
     * Bundle holding "result" (the body) and "extra". A failed request answers
     * {"Code":-1,"Msg":"fail：..."} so the handler reports it like a server error.
     */
    public static void https(final String url, final String method, final Map<String, String> params, final Handler handler,
                             final MsgWhat msgWhat, final String extra, final Map<String, String> headers) {
        // Starts a new thread per call with no limit on how many run at once, so answers may come
        // back out of order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = send(url, method, params, headers);
                } catch (IOException e) {
                    Logger.e("Request " + url + " failed: " + e);
                    // Responses with HTTP 400 and above also end up here, because send throws
                    // IOException for them.
                    result = "{\"Code\":-1,\"Msg\":\"fail：网络请求失败\"}";
                }
                // The Bundle carries the body and extra, since what on its own only says which
                // request finished.
                Message message = Message.obtain();
                message.what = msgWhat.getWhat();
                Bundle data = new Bundle();
                data.putString("result", result);
                data.putString("extra", extra);
                message.setData(data);
                // The Looper behind handler decides on which thread the result is handled.
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * POSTs params as a form; when className is set, its static methodName(String body, int payType)
     * gets the body.
     */
    public static void payHttps(final String url, final String method, final Map params, final String className,
                                final String methodName, final Integer payType, final Map<String, String> headers) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = send(url, method, params, headers);
                    Logger.i("payHttps " + url + " -> " + result);
                    // With no className the answer is only logged.
                    if (!Utils.isEmpty(className)) {
                        // getMethod finds only public methods, and invoke with a null target works
                        // only for static ones, so the target must be public static with
                        // parameters (String, int).
                        Method target = Class.forName(className).getMethod(methodName, String.class, int.class);
                        // A null payType is passed as 0.
                        target.invoke(null, result, payType == null ? 0 : payType);
                    }
                } catch (Exception e) {
                    Logger.e("payHttps " + url + " failed: " + e);
                }
            }
        }).start();
    }

    /**
     * GET, fire and forget.
     */
    public static void uploadLogStore(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The response body is read and then discarded.
                    send(url, "get", null, null);
                } catch (IOException e) {
                    Logger.e("uploadLogStore failed: " + e);
                }
            }
        }).start();
    }

    static String send(String url, String method, Map<?, ?> params, Map<String, String> headers) throws IOException {
        // target may replace the host with serverUrl before the connection opens.
        HttpURLConnection connection = (HttpURLConnection) new URL(target(url)).openConnection();
        // Connecting and reading each time out after 15 seconds, which ends in an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // Upper-casing lets callers pass "post" or "get".
        connection.setRequestMethod(method.toUpperCase());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        try {
            // Only POST writes a body; for any other method, params are ignored.
            if ("POST".equalsIgnoreCase(method)) {
                // form returns an empty string for null or empty params, and that empty body is
                // still written.
                byte[] body = form(params).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // For status 400 and above the error stream is read, which may be null, and the loop
            // condition allows for that. The body is then dropped and an IOException is thrown.
            try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                if (status >= 400) {
                    throw new IOException("HTTP " + status);
                }
                // Decoded as UTF-8 whatever charset the server declares.
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every exception path.
            connection.disconnect();
        }
    }

    static String target(String url) {
        // With no serverUrl, the URL is used as given.
        if (Utils.isEmpty(serverUrl)) {
            return url;
        }
        int hostStart = url.indexOf("://");
        // Without "://" the search starts at index 0, so a leading slash counts as the start of
        // the path.
        int pathStart = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return serverUrl + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    /**
     * Entries with a null value are skipped. Keys and values pass through String.valueOf and
     * URLEncoder with UTF-8, so a space becomes '+' and '&' becomes %26.
     */
    static String form(Map<?, ?> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // '&' goes only between pairs: a=1, b with a null value, then c=2, in that order,
                // give "a=1&c=2".
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return form.toString();
    }
}
