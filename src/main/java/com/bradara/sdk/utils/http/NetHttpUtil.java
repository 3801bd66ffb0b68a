/*
 * A minimal HTTP client. post runs a form request on a cached pool of daemon threads, parses the
 * body as JSON, and hands either the object or an error string to a DataCallback on the main
 * looper. encode builds the URL-encoded body, and request performs the blocking exchange with
 * fixed timeouts, treating any status other than 200 as a failure. request does blocking network
 * I/O, so Android requires it to run off the main thread, which post ensures.
 */
package com.bradara.sdk.utils.http;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NetHttpUtil {

    /**
     * Exactly one of the two methods runs per request, and it always runs on the main thread.
     */
    public interface DataCallback<T> {
        void callbackSuccess(T paramObject);

        void callbackError(String error);
    }

    /**
     * The cached pool starts a thread per concurrent request and reuses idle ones, and daemon
     * threads do not keep the process alive.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xy-http");
            t.setDaemon(true);
            return t;
        }
    });

    // Posts the form on a background thread; the callback (may be null) runs on the main thread
    public static void post(final String url, final Map<String, String> params,
                            final DataCallback<JSONObject> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                String error = null;
                try {
                    // Any failure, whether network, non-200 status or a body that is not a JSON
                    // object, ends up as the exception's toString in error.
                    result = new JSONObject(request(url, encode(params)));
                } catch (Exception e) {
                    error = e.toString();
                }
                // With a null callback the request still runs, but its outcome is dropped.
                if (callback == null) {
                    return;
                }
                // Copied into finals so the main-thread Runnable can capture them.
                final JSONObject reply = result;
                final String err = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // result is null exactly when an exception was caught, so a non-null reply
                        // means success.
                        if (reply != null) {
                            callback.callbackSuccess(reply);
                        } else {
                            callback.callbackError(err);
                        }
                    }
                });
            }
        });
    }

    // k1=v1&k2=v2, URL-encoded as UTF-8 (null values as "")
    public static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = e.getValue() == null ? "" : e.getValue();
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    // GET when form is null, else a form POST; the reply body, or an exception
    public static String request(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10 s to connect and 15 s per read. Exceeding either throws, which post reports
            // through callbackError.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body is written and closed before getResponseCode, which completes the
                // request and reads the status.
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } finally {
            // disconnect runs on every path, including the throw for a non-200 status.
            conn.disconnect();
        }
    }
}
