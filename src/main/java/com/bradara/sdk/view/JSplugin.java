/*
 * Keeps the pay page's order id in a static field so other classes, such as ExitDailog, can read
 * it without the bridge instance.
 */
package com.bradara.sdk.view;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * Bridge named "WebViewJs" in the pay page; the page hands over its order id.
 */
public class JSplugin {
    /**
     * volatile because the JavaScript bridge writes it on a WebView background thread while UI
     * code reads it.
     */
    private static volatile String xyOrderid;

    // A new pay page starts with no order id until its own script hands one over.
    public JSplugin(Activity activity, Handler handler) {
        xyOrderid = null;
    }

    @JavascriptInterface
    public void setXy_orderid(String id) {
        xyOrderid = id;
    }

    public static String getXy_orderid() {
        return xyOrderid;
    }
}
