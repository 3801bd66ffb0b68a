/*
 * Static wrappers around NetHttpUtil that turn any exception into a logged null. Callers such as
 * ReqTask only need to check for null.
 */
package com._65.sdk.utils;

import android.util.Log;

import com.bradara.sdk.utils.http.NetHttpUtil;

import java.util.Map;

/**
 * Plain HTTP for the _65 server; each call returns the reply body, or null on any error.
 */
public class _65HttpUtils {

    private static final String TAG = "_65HttpUtils";

    public static String httpGet(String url, Map<String, String> params) {
        try {
            String query = NetHttpUtil.encode(params);
            // With "a?x=1" and query "y=2" the URL becomes "a?x=1&y=2"; with "a" it becomes
            // "a?y=2". An empty query leaves the URL unchanged.
            if (query.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            // The only difference from httpPost is the second argument: null here, the encoded
            // form there.
            return NetHttpUtil.request(url, null);
        } catch (Exception e) {
            // The logged URL already includes the appended query.
            Log.e(TAG, "httpGet " + url, e);
            return null;
        }
    }

    public static String httpPost(String url, Map<String, String> params) {
        try {
            return NetHttpUtil.request(url, NetHttpUtil.encode(params));
        } catch (Exception e) {
            Log.e(TAG, "httpPost " + url, e);
            return null;
        }
    }
}
