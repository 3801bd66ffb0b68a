package com._65.sdk.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP for the _65 server; each call returns the reply body, or null on any error.
 */
public class _65HttpUtils {

    private static final String TAG = "_65HttpUtils";

    public static String httpGet(String url, Map<String, String> params) {
        try {
            String query = encode(params);
            if (query.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            return request(url, null);
        } catch (Exception e) {
            Log.e(TAG, "httpGet " + url, e);
            return null;
        }
    }

    public static String httpPost(String url, Map<String, String> params) {
        try {
            return request(url, encode(params));
        } catch (Exception e) {
            Log.e(TAG, "httpPost " + url, e);
            return null;
        }
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = e.getValue() == null ? "" : e.getValue();
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return sb.toString();
    }

    // GET when body is null, else a form POST
    private static String request(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
