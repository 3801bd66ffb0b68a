/*
 * Follows a payment from the game through the pay page to the purchase report. payAndClose sends
 * SDKPay and opens the XyPayActivity that MainActivity requested. It then hands the server's order
 * id to the page's WebViewJs object and closes the page, after which the app queries the order. An
 * unpaid answer leaves a retry 180 s ahead on the main looper, and the tests reach it by advancing
 * looper time with idleFor. TeaAgent.calls records analytics calls as strings, and last reads the
 * newest one. The other tests cover the pay page's error page, link handling, back-key dialog and
 * scheme launching.
 */
package com.bradara.wpdfw.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com._65.sdk.XYSdk;
import com._65.sdk._65SDK;
import com.bradara.sdk.ConstantValue;
import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.view.JSplugin;
import com.bradara.sdk.view.dialog.ExitDailog;
import com.bradara.sdk.view.dialog.LoginSelect;
import com.bradara.sdk.view.web.XyPayActivity;
import com.ss.android.common.applog.TeaAgent;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

public class PayTest extends AppTestBase {
    /**
     * The order the game pays for; the pay url is expected to carry price=6 and order_id=cp1 built
     * from it.
     */
    private static final String PAY = "{\"amount\":600,\"subject\":\"s\",\"extrasParams\":\"e\",\"cpOrderNo\":\"cp1\",\"desc\":\"d\","
            + "\"gold\":6,\"userRoleName\":\"r\",\"userRoleId\":\"1\",\"userLevel\":1,\"serverName\":\"s1\",\"serverId\":\"1\","
            + "\"userVip\":\"0\",\"goodsId\":\"g\"}";

    /** Login, pay page makes the order, unpaid is retried, paid is reported once; analytics on the way. */
    @Test
    public void paidOrderIsReportedAsPurchase() throws Exception {
        assertTrue(TeaAgent.calls.contains("init wpdfw android 1001"));
        // Pause and resume must each be forwarded to TeaAgent as its latest call.
        getInstrumentation().callActivityOnPause(activity);
        assertEquals("onPause", last());
        getInstrumentation().callActivityOnResume(activity);
        assertEquals("onResume", last());
        game.callFromGame("SDKLogin", "");
        click(awaitDialog(LoginSelect.class), "quick_register");
        awaitGame("LoginInfo");
        // After login, TeaAgent must hold the same uid as the app.
        assertTrue(TeaAgent.calls.contains("setUserUniqueID " + _65SDK.getInstance().getUid()));
        String id = payAndClose();
        // The page's pay click is recorded together with the order's cpOrderNo.
        await("click event", () -> last().startsWith("onEventV3 start_click_pay") && last().contains("\"orderId\":\"cp1\""));
        server.markPaid(id);
        // Advancing looper time by 180 s runs the retry that payAndClose left, and the server now
        // answers paid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        await("purchase of the order's money", () -> last().equals("setPurchase null null null 1 null null true 6"));
        // A new page closed before its script ran hands over no order id: the paid order is not reported again.
        Intent next = new Intent(activity, XyPayActivity.class).putExtra(ConstantValue.WEBVIEWURL, ConstantValue.PAY_URL);
        // This is a fresh page whose script never ran, so closing it must add no TeaAgent call
        // within a wall-clock second.
        XyPayActivity page = Robolectric.buildActivity(XyPayActivity.class, next).setup().get();
        int calls = TeaAgent.calls.size();
        page.findViewById(ResourceUtil.getId(page, "close_webview")).performClick();
        long end = System.currentTimeMillis() + 1000;
        // The wait uses wall-clock time while idling, so any background query has time to report.
        await("a second", () -> System.currentTimeMillis() > end);
        assertEquals(calls, TeaAgent.calls.size());
    }

    /** An unpaid order is re-queried every 180 s, three times at most. */
    @Test
    public void unpaidOrderIsRetriedThreeTimesOnly() throws Exception {
        String id = payAndClose();
        // payAndClose made the first query. Each pass runs one retry, which still finds the order
        // unpaid and leaves another retry.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
            awaitRetry();
        }
        // The order is marked paid only after the third retry, and the next due time must bring no
        // purchase report.
        server.markPaid(id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        long end = System.currentTimeMillis() + 1000;
        await("a second", () -> System.currentTimeMillis() > end);
        assertFalse(String.join(",", TeaAgent.calls).contains("setPurchase"));
        // Duration.ZERO means no task is left scheduled on the main looper, so the retrying has
        // stopped.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());
    }

    /** A failing pay url shows error.html; a link to another host opens outside the page; a key asks before leaving. */
    @Test
    public void pageErrorAndExitDialog() {
        // Port 1 on localhost refuses the connection, so the page fails to load.
        Intent intent = new Intent(activity, XyPayActivity.class).putExtra(ConstantValue.WEBVIEWURL, "http://127.0.0.1:1/pay");
        XyPayActivity page = Robolectric.buildActivity(XyPayActivity.class, intent).setup().get();
        WebView wv = page.findViewById(ResourceUtil.getId(page, "wv"));
        await("error page", () -> "file:///android_asset/error.html".equals(shadowOf(wv).getLastLoadedUrl()));
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // A link to the same host is loaded in the WebView.
        client.shouldOverrideUrlLoading(wv, "http://127.0.0.1:1/next");
        assertEquals("http://127.0.0.1:1/next", shadowOf(wv).getLastLoadedUrl());
        // A link to another host is not loaded in the page; it starts an activity with that url as
        // data.
        client.shouldOverrideUrlLoading(wv, "http://other.example/page");
        assertEquals("http://127.0.0.1:1/next", shadowOf(wv).getLastLoadedUrl());
        assertEquals("http://other.example/page", shadowOf(page).getNextStartedActivity().getDataString());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The back key is consumed and opens ExitDailog instead of leaving the page.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        ExitDailog exit = awaitDialog(ExitDailog.class);
        click(exit, "btn_stay");
        // Choosing to stay closes the dialog and keeps the page open.
        assertFalse(exit.isShowing() || page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        click(awaitDialog(ExitDailog.class), "btn_leave");
        assertTrue(page.isFinishing());
    }

    /** The url's scheme parameter is decoded and opened when an app takes it. */
    @Test
    @Config(shadows = Starts.class)
    public void skipSchemeOpensTheDecodedScheme() throws Exception {
        String scheme = "alipays://platformapi/startApp?x=1";
        // The scheme parameter is url-encoded inside the pay url, and skipScheme must decode it.
        String url = "http://x/pay?scheme=" + URLEncoder.encode(scheme, "utf-8");
        Starts.started = null;
        // With no app resolving the scheme, the url is still claimed, but nothing is started.
        assertTrue(XyPayActivity.skipScheme(activity, url));
        assertNull(Starts.started);
        // Once an activity resolves the intent, the decoded scheme is started through
        // startActivityIfNeeded.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)), new ResolveInfo());
        assertTrue(XyPayActivity.skipScheme(activity, url));
        assertEquals(scheme, Starts.started.getDataString());
        // A url without a scheme parameter is not claimed.
        assertFalse(XyPayActivity.skipScheme(activity, "http://x/pay?a=1"));
    }

    /** Pays from the game, lets the page make its order and hand it over, closes; the first query finds it unpaid. */
    private String payAndClose() throws Exception {
        // sendCount never resets in the app; only reflection gives each test a fresh count.
        Field count = XYSdk.class.getDeclaredField("sendCount");
        count.setAccessible(true);
        // The value is set on the XYSdk singleton before SDKPay is sent.
        count.setInt(XYSdk.getInstance(), 0);
        game.callFromGame("SDKPay", PAY);
        // The shadow holds the intent MainActivity started, and the pay page is built from that
        // intent here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String url = intent.getStringExtra(ConstantValue.WEBVIEWURL);
        // The url is the assertion message, so a failure shows what was built.
        assertTrue(url, url.startsWith(ConstantValue.PAY_URL) && url.contains("price=6") && url.contains("order_id=cp1"));
        XyPayActivity page = Robolectric.buildActivity(XyPayActivity.class, intent).setup().get();
        WebView wv = page.findViewById(ResourceUtil.getId(page, "wv"));
        await("pay page", () -> url.equals(shadowOf(wv).getLastLoadedUrl()));
        // This is the order the page created on the server when it loaded; it is handed to the
        // page's WebViewJs object the way the page's script would.
        String id = server.lastOrderId();
        ((JSplugin) shadowOf(wv).getJavascriptInterface("WebViewJs")).setXy_orderid(id);
        page.findViewById(ResourceUtil.getId(page, "close_webview")).performClick();
        assertTrue(page.isFinishing());
        // Closing the page with an order id makes the app query the order, and the first answer is
        // unpaid.
        awaitRetry();
        assertFalse(String.join(",", TeaAgent.calls).contains("setPurchase"));
        return id;
    }

    /** Waits for a query answered unpaid: it leaves a retry 180 s ahead on the main looper. */
    private static void awaitRetry() {
        // getLastScheduledTaskTime and uptimeMillis share the looper clock, so their difference is
        // how far ahead the newest task lies. At least 180000 ms means a retry was just queued.
        await("retry in 180 s", () -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis()
                - SystemClock.uptimeMillis() >= 180000);
    }

    /** Robolectric records no startActivityIfNeeded; this shadow does. */
    @Implements(Activity.class)
    public static class Starts extends ShadowActivity {
        static Intent started;

        @Implementation
        protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
            // The intent is kept in a static so the test can read it; returning true reports the
            // start as done.
            started = intent;
            return true;
        }
    }

    private static String last() {
        // Reads under the list's own lock, and returns "" for an empty list so the string checks
        // in await never index -1.
        synchronized (TeaAgent.calls) {
            return TeaAgent.calls.isEmpty() ? "" : TeaAgent.calls.get(TeaAgent.calls.size() - 1);
        }
    }
}
