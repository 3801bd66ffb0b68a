/*
 * Each test gets a fresh app against one shared server. The server starts once with the class.
 * start resets it, lets arrange adjust it, resets the TeaAgent record and the _65SDK uid, then
 * builds MainActivity and waits for the init toast. The await helpers poll a condition while
 * idling the main looper for at most ten wall-clock seconds, so replies from background HTTP
 * threads get delivered. view, type and click act on dialog widgets by resource name.
 */
package com.bradara.wpdfw.aligames;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com._65.sdk._65SDK;
import com.bradara.sdk.ConstantValue;
import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.view.customwidget.CustomEditText;
import com.ss.android.common.applog.TeaAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Starts MainActivity as a user does, against the server stand-in, and drives its dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final StandInServer server = StandInServer.start();
    protected MainActivity activity;
    protected EgretNativeAndroid game;

    @Before
    public void start() {
        server.reset();
        // arrange runs after the reset and before the activity is built, so its server settings
        // already apply while the app initialises.
        arrange();
        TeaAgent.calls.clear();
        _65SDK.getInstance().setUid("0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fixed ANDROID_ID makes the device id predictable; LoginTest expects "a1b2c3" when the
        // phone permission is off.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        game = EgretNativeAndroid.last;
        // Each test body starts only after initialisation has reported back with this toast.
        awaitToast("初始化成功");
    }

    /** Server settings a test class needs before the app starts. */
    protected void arrange() {
    }

    protected static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // The condition is checked before the deadline, so a condition that is already true
            // passes even at the limit. Otherwise the assertion fails and names what was awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeping gives background threads time to run and post their results before the
                // next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void awaitToast(String text) {
        // Only the newest toast is compared, so a toast quickly followed by another can be missed.
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The newest shown dialog of the given class, once it is on screen. */
    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T awaitDialog(Class<T> type) {
        Dialog[] found = new Dialog[1];
        await(type.getSimpleName(), () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // The scan goes from newest to oldest and stops at the first showing instance, so an
            // older or hidden dialog of the same class is not returned.
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                    found[0] = shown.get(i);
                }
            }
            return found[0] != null;
        });
        // The cast holds because isInstance was checked.
        return (T) found[0];
    }

    /** What the app last sent to the game under this name, after waiting for it. */
    protected String awaitGame(String name) {
        String[] message = new String[1];
        await("game call " + name, () -> {
            // The scan runs over a copy, and later matches overwrite earlier ones, so the newest
            // message under that name is returned. An empty message counts as found, because only
            // null means still waiting.
            for (String[] call : game.sentToGame.toArray(new String[0][])) {
                if (call[0].equals(name)) {
                    message[0] = call[1];
                }
            }
            return message[0] != null;
        });
        return message[0];
    }

    protected <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(activity, id));
    }

    /** Test arrangement: a plain form post to the account-server stand-in; returns its reply. */
    protected static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ConstantValue.BASE_URL + path).openConnection();
        // Writing output makes HttpURLConnection send a POST. The body is the raw form string, so
        // callers must encode the values themselves.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // getInputStream throws for an error status, which fails the arranging test at once.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * Replaces the field's content directly; the id must name a CustomEditText, or the cast fails.
     */
    protected void type(Dialog dialog, String id, String text) {
        ((CustomEditText) view(dialog, id)).setContent(text);
    }

    protected void click(Dialog dialog, String id) {
        // performClick runs the listener synchronously; anything it starts over the network must
        // still be awaited.
        view(dialog, id).performClick();
    }
}
