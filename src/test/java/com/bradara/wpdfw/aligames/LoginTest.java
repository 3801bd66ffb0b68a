/*
 * Drives the login dialogs end to end. Each test sends SDKLogin from the game, clicks through
 * LoginSelect, Login or QuickLogin by widget id, and checks the toasts and the messages the app
 * sends back, mainly LoginInfo and LoginCancel. Accounts are created on the server with post
 * before the app is used, and the server is reset before each test.
 */
package com.bradara.wpdfw.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com._65.sdk._65SDK;
import com._65.sdk.utils.AsynTaskDelegateBase;
import com.bradara.sdk.GameSDK;
import com.bradara.sdk.model.UserModel;
import com.bradara.sdk.view.dialog.LoadingDialog;
import com.bradara.sdk.view.dialog.Login;
import com.bradara.sdk.view.dialog.LoginSelect;
import com.bradara.sdk.view.dialog.QuickLogin;
import com.bradara.sdk.view.dialog.SaveAccountDialog;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


public class LoginTest extends AppTestBase {

    /** Quick register logs the game in; without the phone permission the game gets ANDROID_ID as deviceId. */
    @Test
    public void quickRegisterLogsTheGameIn() throws Exception {
        // The permission is withdrawn in the telephony shadow, so the device id sent to the game
        // must come from the ANDROID_ID that AppTestBase set.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        game.callFromGame("SDKLogin", "");
        // The splash view must be gone once the game asks for login.
        assertNull(activity.findViewById(R.id.activity_splash));
        LoginSelect select = awaitDialog(LoginSelect.class);
        click(select, "quick_register");
        // Quick register ends in SaveAccountDialog, and the saved picture is checked below:
        // exactly one file in the external pictures folder.
        awaitDialog(SaveAccountDialog.class);
        JSONObject info = new JSONObject(awaitGame("LoginInfo"));
        assertEquals("a1b2c3", info.getString("deviceId"));
        // The uid sent to the game must match the one _65SDK holds after login.
        assertEquals(_65SDK.getInstance().getUid(), info.getString("uid"));
        File[] pictures = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
    }

    /** An init code other than 13 tells the player to reconnect. */
    @Test
    public void initFailureToastsReconnect() {
        // 14 is any code other than 13. The listener is called directly, so no server reply is
        // involved.
        GameSDK.getInstance().getSDKListener().onInitCallback(14, "x");
        awaitToast("请再次连接游戏");
    }

    /** A refused or missing _65 login reply gives LoginCancel and no uid. */
    @Test
    public void failedLoginReplyCancelsTheGameLogin() {
        UserModel model = new UserModel();
        model.setLogin(true);
        model.setUid("100001");
        // The server refuses this token, and that refusal produces the first LoginCancel.
        model.setToken("bad");
        GameSDK.getInstance().getSDKListener().onLoginCallback(model);
        assertEquals("", awaitGame("LoginCancel"));
        // The list is cleared so the second awaitGame can only see a new LoginCancel.
        game.sentToGame.clear();
        // Executing the task with null covers the case of no login reply, which must also cancel.
        new AsynTaskDelegateBase().execute(null);
        assertEquals("", awaitGame("LoginCancel"));
        // The uid stays at the "0" set in AppTestBase.start, so neither failure stored one.
        assertEquals("0", _65SDK.getInstance().getUid());
    }

    /** Account login checks empty fields, shows the server's refusal, then logs in. */
    @Test
    public void accountLoginRulesAndSuccess() throws Exception {
        post("regist", "account=player1&password=secret1");
        Login login = openLogin();
        click(login, "login");
        // Empty fields are refused before any request is made, which is why no LoadingDialog may
        // be showing.
        awaitToast("账号或密码不能为空！");
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
        type(login, "et_account", "player1");
        type(login, "et_pwd", "wrong");
        click(login, "login");
        // The server's refusal text is shown as a toast.
        awaitToast("密码错误");
        type(login, "et_pwd", "secret1");
        click(login, "login");
        assertTrue(new JSONObject(awaitGame("LoginInfo")).has("deviceId"));
        // A successful login closes the Login dialog.
        assertFalse(login.isShowing());
    }

    /** A second login offers the saved account, switches to LoginSelect and back, logs in again. */
    @Test
    public void quickLoginUsesTheLastAccount() throws Exception {
        post("regist", "account=player2&password=secret2");
        Login login = openLogin();
        type(login, "et_account", "player2");
        type(login, "et_pwd", "secret2");
        click(login, "login");
        // This uid is kept to check that quick login signs in as the same user.
        String uid = new JSONObject(awaitGame("LoginInfo")).getString("uid");
        // The list is cleared so the later awaitGame sees only the second login's LoginInfo.
        game.sentToGame.clear();
        game.callFromGame("SDKLogin", "");
        QuickLogin quick = awaitDialog(QuickLogin.class);
        // QuickLogin must offer the account of the last successful login.
        assertEquals("player2", ((TextView) view(quick, "tv_account")).getText().toString());
        click(quick, "switch_account");
        LoginSelect select = awaitDialog(LoginSelect.class);
        // When LoginSelect is reached from QuickLogin it shows its back button; after a first
        // SDKLogin it is invisible, as openLogin checks.
        assertEquals(View.VISIBLE, view(select, "back").getVisibility());
        click(select, "back");
        // Back must lead to a QuickLogin again. "player2" is not 11 digits, so it logs in with
        // flag 3.
        click(awaitDialog(QuickLogin.class), "btn_enter");
        assertEquals(uid, new JSONObject(awaitGame("LoginInfo")).getString("uid"));
    }

    /**
     * Opens account login the way a first-time user does, and checks on the way that LoginSelect
     * has no back button.
     */
    private Login openLogin() {
        game.callFromGame("SDKLogin", "");
        LoginSelect select = awaitDialog(LoginSelect.class);
        assertEquals(View.INVISIBLE, view(select, "back").getVisibility());
        click(select, "exist_account");
        return awaitDialog(Login.class);
    }
}
