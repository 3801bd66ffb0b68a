/*
 * A WebView that turns JavaScript on as it is inflated from a layout, so pages loaded into it can
 * run scripts without further setup.
 */
package com.bradara.sdk.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the pay page, with JavaScript on.
 */
public class CircleWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public CircleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
