/*
 * Checks behaviour around a session. This covers role uploads to the account and `_65` servers,
 * logout and account switch, the exit dialog, the float button across lifecycle and hide/show
 * calls, charge messages, the uncaught-error logger and the game-center call. Most tests first log
 * in through quick register and require a uid other than "0". The float button is found by its
 * text in the activity's view tree. Role uploads are read from `server.roles`, where each entry is
 * a side prefix, a space and the JSON of the request's form.
 */
package com.bradara.wpdfw.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.view.View;

import com._65.sdk.Constants;
import com._65.sdk._65SDK;
import com._65.sdk.log.Log;
import com._65.sdk.plugin._65User;
import com.bradara.sdk.view.dialog.LoginSelect;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

public class SessionTest extends AppTestBase {

    /**
     * "0" is the uid the SDK reports once logged out, as `logoutSendsLoginOut` asserts, so any
     * other value means a login took place.
     */
    private void login() {
        game.callFromGame("SDKLogin", "");
        click(awaitDialog(LoginSelect.class), "quick_register");
        awaitGame("LoginInfo");
        assertNotEquals("0", uid());
    }

    private static String uid() {
        return _65SDK.getInstance().getUid();
    }

    /**
     * Collects every view under the decor view whose text contains the switch label. A duplicated
     * float button would therefore show up as a second entry.
     */
    private ArrayList<View> floatButtons() {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "切换", View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /**
     * Returns the first entry with the given prefix. For side "65" the prefix plus space is 3
     * characters, so `substring(3)` leaves only the JSON.
     */
    private JSONObject role(String side) throws Exception {
        for (String r : server.roles) {
            if (r.startsWith(side + " ")) {
                return new JSONObject(r.substring(side.length() + 1));
            }
        }
        throw new AssertionError("no " + side + " role in " + server.roles);
    }

    /** SDKInfo reaches the account server and the _65 server. */
    @Test
    public void roleDataReachesBothServers() throws Exception {
        login();
        game.callFromGame("SDKInfo", new JSONObject().put("userRoleLevel", "12").put("userRoleName", "龙王")
                .put("serverId", 3).put("serverName", "一区").put("partyName", "帮").put("userRoleId", "r9")
                .put("roleCreateTime", 1700000000).put("isCreateRole", 1).toString());
        // Both uploads are asynchronous, so the test waits until exactly two entries have arrived.
        await("roles", () -> server.roles.size() == 2);
        JSONObject sdk = role("sdk");
        // `role_name`, `server_id` and `role_level` are the keys the account server receives for
        // the game's `userRoleName`, `serverId` and `userRoleLevel`.
        assertEquals("龙王", sdk.getString("role_name"));
        assertEquals("3", sdk.getString("server_id"));
        assertEquals("12", sdk.getString("role_level"));
        JSONObject r65 = role("65");
        assertEquals("龙王", r65.getString("role_name"));
        assertEquals("r9", r65.getString("role_id"));
        // The `_65` upload carries the uid the SDK currently holds.
        assertEquals(uid(), r65.getString("uid"));
    }

    /** SDKLogout sends LoginOut and clears the uid. */
    @Test
    public void logoutSendsLoginOut() {
        login();
        game.callFromGame("SDKLogout", "");
        // The message sent with `LoginOut` is the word LoginOut itself.
        assertEquals("LoginOut", awaitGame("LoginOut"));
        assertEquals("0", uid());
    }

    /** The float button and switchLogin both send LoginOut. */
    @Test
    public void switchAccountSendsLoginOut() {
        login();
        // `get(0)` throws if no float button was found after login.
        View button = floatButtons().get(0);
        button.performClick();
        awaitGame("LoginOut");
        assertEquals("0", uid());
        // The float button hides once the account is switched.
        assertEquals(View.GONE, button.getVisibility());
        // Clearing the recorded messages stops the next `awaitGame` from matching the first
        // `LoginOut` again.
        game.sentToGame.clear();
        _65User.getInstance().switchLogin();
        awaitGame("LoginOut");
    }

    /** Back key shows the exit dialog; cancel closes it, ok finishes and exits. */
    @Test
    public void backKeyAsksBeforeExit() {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog, "btn_cancel");
        // Cancel closes only the dialog; the activity must not start finishing.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        SecurityManager old = System.getSecurityManager();
        // `checkExit` throws, turning `System.exit` into an exception the test can catch.
        // `checkPermission` is left empty so every other permission is granted and the runner
        // keeps working.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(ShadowDialog.getLatestDialog(), "btn_ok");
            // Reached only if the ok button returns without calling `System.exit`.
            fail("no System.exit");
        } catch (SecurityException e) {
            // The message carries the exit status, which must be 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in `finally` so later tests run without the exit trap.
            System.setSecurityManager(old);
        }
        // Finishing is already true even though the exception stopped the code at `System.exit`,
        // so finish ran before the exit call.
        assertTrue(activity.isFinishing());
    }

    /** Float window after login, around pause/resume, and hide/show calls. */
    @Test
    public void floatWindowFollowsLifecycleAndCalls() {
        login();
        View button = floatButtons().get(0);
        Instrumentation life = ShadowInstrumentation.getInstrumentation();
        // A pause hides the button and a resume shows it again.
        life.callActivityOnPause(activity);
        assertEquals(View.GONE, button.getVisibility());
        life.callActivityOnResume(activity);
        assertEquals(View.VISIBLE, button.getVisibility());
        _65User.getInstance().hideSdkFloatWindow();
        assertEquals(View.GONE, button.getVisibility());
        // After `hideSdkFloatWindow`, a pause and resume leave the button hidden until
        // `showSdkFloatWindow` is called.
        life.callActivityOnPause(activity);
        life.callActivityOnResume(activity);
        assertEquals(View.GONE, button.getVisibility());
        _65User.getInstance().showSdkFloatWindow();
        assertEquals(View.VISIBLE, button.getVisibility());
        // Showing again reuses the same button instead of adding a second one.
        assertEquals(1, floatButtons().size());
    }

    /** SDKChargeSuccess, good or bad JSON, leaves the game working. */
    @Test
    public void chargeSuccessKeepsTheGameGoing() {
        game.callFromGame("SDKChargeSuccess", "{\"rmb\":6}");
        game.callFromGame("SDKChargeSuccess", "not json");
        // Reaching the login dialog afterwards shows that neither message, including the malformed
        // one, broke the game's calls into the SDK.
        game.callFromGame("SDKLogin", "");
        awaitDialog(LoginSelect.class);
    }

    /** Uncaught errors go to the error log until Log.destroy. */
    @Test
    public void uncaughtErrorsAreLoggedUntilDestroyed() throws Exception {
        File dir = new File(activity.getFilesDir() + Constants.ERROR_LOG_PATH);
        // The default handler at this point is expected to be the SDK's logger. Calling it
        // directly records an error without ending the test thread.
        Thread.UncaughtExceptionHandler logger = Thread.getDefaultUncaughtExceptionHandler();
        logger.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File[] files = dir.listFiles();
        // Exactly one file for one error, which assumes the directory held no earlier log.
        assertEquals(1, files.length);
        assertTrue(new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains("boom"));
        Log.destroy();
        // `Log.destroy` must replace the default handler with a different one.
        assertNotSame(logger, Thread.getDefaultUncaughtExceptionHandler());
    }

    /** goToChannelGameCenter reaches the adapter, which only logs it. */
    @Test
    public void gameCenterReachesTheAdapter() {
        _65User.getInstance().goToChannelGameCenter(activity);
        assertFalse(ShadowLog.getLogsForTag("_65SDKAdapter2").isEmpty());
    }
}
