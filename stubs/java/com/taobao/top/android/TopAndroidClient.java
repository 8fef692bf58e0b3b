/*
 * Stand-in for the vendor SDK class com.taobao.top.android.TopAndroidClient (the Taobao open
 * platform "TOP" Android SDK, which has no public Maven artifact). Written from the app's callers:
 * ShopSitesApp registers one client per app key, TopApiClientWrapper looks it up and calls
 * api(params, null, listener, false). No OAuth, session or signing: the call POSTs the form fields
 * to the gateway URL below and hands the JSON reply to exactly one listener method. The gateway
 * host is the vendor's; the JVM's proxy setting (http.proxyHost/http.proxyPort) carries the request
 * to the project's stand-in server (stubs/server).
 */
package com.taobao.top.android;

import android.content.Context;

import com.taobao.top.android.api.ApiError;
import com.taobao.top.android.api.TopApiListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class TopAndroidClient {

    /** The vendor's REST gateway (plain http, so the JVM proxy setting applies). */
    static final String GATEWAY_URL = "http://gw.api.taobao.com/router/rest";
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int READ_TIMEOUT_MS = 5000;

    private static final Map<String, TopAndroidClient> CLIENTS =
            new ConcurrentHashMap<String, TopAndroidClient>();

    private final String appKey;
    private final String appSecret;
    private final String redirectUri;
    private final Context context;

    private TopAndroidClient(Context context, String appKey, String appSecret, String redirectUri) {
        this.context = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.redirectUri = redirectUri;
    }

    /** Stores a client under appKey, replacing any earlier one. */
    public static void registerAndroidClient(Context context, String appKey, String appSecret,
            String redirectUri) {
        if (appKey == null) {
            return;
        }
        CLIENTS.put(appKey, new TopAndroidClient(context, appKey, appSecret, redirectUri));
    }

    /** The client registered under appKey, or null. */
    public static TopAndroidClient getAndroidClientByAppKey(String appKey) {
        return appKey == null ? null : CLIENTS.get(appKey);
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Calls one API method. With async false the whole exchange runs on the calling thread, and
     * exactly one of listener.onComplete / onError / onException has been called when this returns;
     * with async true the same runs on a new thread. Network and parse failures go to onException;
     * nothing is thrown. userId (a session) is not used.
     */
    public void api(final TopParameters params, final Long userId, final TopApiListener listener,
            boolean async) {
        if (listener == null) {
            return;
        }
        if (async) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    call(params, listener);
                }
            }, "top-api");
            t.setDaemon(true);
            t.start();
        } else {
            call(params, listener);
        }
    }

    private void call(TopParameters params, TopApiListener listener) {
        JSONObject json = null;
        Exception failure = null;
        try {
            if (params == null || params.getMethod() == null) {
                throw new IllegalArgumentException("no API method");
            }
            json = new JSONObject(post(formBody(params)));
        } catch (Exception e) {
            failure = e;
        }
        // The listener is called outside the try, so it is called once whatever it does.
        if (failure != null) {
            listener.onException(failure);
        } else if (json.has("error_response")) {
            listener.onError(toError(json.optJSONObject("error_response")));
        } else {
            listener.onComplete(json);
        }
    }

    private String formBody(TopParameters params) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("method", params.getMethod());
        form.put("app_key", appKey);
        form.put("timestamp", timestamp());
        form.put("v", "2.0");
        form.put("format", "json");
        List<String> fields = params.getFields();
        if (!fields.isEmpty()) {
            StringBuilder joined = new StringBuilder();
            for (String f : fields) {
                if (joined.length() > 0) {
                    joined.append(',');
                }
                joined.append(f);
            }
            form.put("fields", joined.toString());
        }
        for (Map.Entry<String, String> e : params.getParams().entrySet()) {
            form.put(e.getKey(), e.getValue());
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private static String timestamp() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return fmt.format(new Date());
    }

    private static String post(String body) throws IOException {
        byte[] out = body.getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(GATEWAY_URL).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(out);
            } finally {
                os.close();
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("gateway answered HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
            } finally {
                in.close();
            }
            return new String(buf.toByteArray(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static ApiError toError(JSONObject err) {
        ApiError error = new ApiError();
        if (err != null) {
            error.setErrorCode(err.optString("code", null));
            error.setMsg(err.optString("msg", null));
            error.setSubCode(err.optString("sub_code", null));
            error.setSubMsg(err.optString("sub_msg", null));
        }
        return error;
    }
}
