/*
 * Holds two static helpers. dealUrl copies everything after the first '?' into DealedUrl.params,
 * fragment included, or "" when there is no '?'. getMapFromString turns such a string into pairs
 * sorted by key.
 */
package com.bradara.sdk.view.web;

import java.util.TreeMap;

/**
 * Takes a url's query, and splits a query into its pairs (values left encoded).
 */
public class DealeUrl {

    public static class DealedUrl {
        public String params;
    }

    public static DealedUrl dealUrl(String url) {
        DealedUrl dealed = new DealedUrl();
        int i = url.indexOf('?');
        dealed.params = i < 0 ? "" : url.substring(i + 1);
        return dealed;
    }

    public static TreeMap<String, String> getMapFromString(String params) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        for (String pair : params.split("&")) {
            int i = pair.indexOf('=');
            // The pair is split at its first '=' only, so "s=a=b" maps s to "a=b". A pair that
            // starts with '=' is dropped, a bare key such as "c" maps to "", and a repeated key
            // keeps its last value. For example, "b=2&a=1&c" gives {a=1, b=2, c=}; "" gives an
            // empty map.
            if (i > 0) {
                map.put(pair.substring(0, i), pair.substring(i + 1));
            } else if (i < 0 && !pair.isEmpty()) {
                map.put(pair, "");
            }
        }
        return map;
    }
}
