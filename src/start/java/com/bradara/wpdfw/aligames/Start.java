/*
 * JUnitCore cannot pass program arguments to a test, so main stores them in a system property,
 * runs the single test and exits with 0 only when it passed. The test starts the server and the
 * activity once, then replays each stored call on the newest EgretNativeAndroid instance, calling
 * report after every step. report keeps two counters across steps, so each step prints only the
 * toasts and game messages that are new since the previous step.
 */
package com.bradara.wpdfw.aligames;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Starts the app: MainActivity under Robolectric against the server stand-in. Each argument is a
 * call of the game's side, NAME or NAME=MESSAGE (such as SDKLogin, or SDKPay={...}); after each
 * step it prints what the app sent to the game, its toasts and the dialog on screen.
 * Usage: mvn -q test-compile exec:java -Dexec.args="SDKLogin"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Calls are separated by newlines, so a single call may contain '=' and spaces but no
        // newline.
        System.setProperty("start.calls", String.join("\n", args));
        Result result = JUnitCore.runClasses(Start.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private int toasts;
    private int sent;

    @Test
    public void run() throws Exception {
        StandInServer.start();
        // The permission is granted before the activity is built, so it is in place from the first
        // lifecycle call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(MainActivity.class).setup();
        report("start");
        for (String call : System.getProperty("start.calls", "").split("\n")) {
            if (call.isEmpty()) {
                continue;
            }
            // Only the first '=' splits the call. "SDKPay={"a":1}" sends the name SDKPay with the
            // whole JSON, and a call without '=' sends an empty message.
            int eq = call.indexOf('=');
            String name = eq < 0 ? call : call.substring(0, eq);
            EgretNativeAndroid.last.callFromGame(name, eq < 0 ? "" : call.substring(eq + 1));
            report(name);
        }
    }

    /** Lets the main thread work for two seconds, then prints what the user and the game see. */
    private void report(String step) throws InterruptedException {
        // This uses wall-clock time, not looper time. The main looper is idled every 20 ms, so
        // work posted from other threads runs within the two seconds.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only the newest toast's text is printed, so two toasts shown between polls appear as
            // one line.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
        }
        System.out.println("== " + step);
        java.util.List<String[]> toGame = EgretNativeAndroid.last.sentToGame;
        for (; sent < toGame.size(); sent++) {
            System.out.println("to game: " + toGame.get(sent)[0] + " " + toGame.get(sent)[1]);
        }
        // Only the latest dialog is inspected, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder texts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), texts);
            System.out.println("dialog: " + dialog.getClass().getSimpleName() + texts);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Buttons and edit fields are TextViews too. The text is printed, or the hint when the
            // text is empty, so an empty phone field prints " [请输入手机号]".
            if (text.length() > 0 || hint != null) {
                texts.append(" [").append(text.length() > 0 ? text : hint).append(']');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
