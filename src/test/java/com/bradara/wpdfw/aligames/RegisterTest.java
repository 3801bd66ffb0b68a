/*
 * Covers account register, phone register with an SMS code, and password reset, each driven
 * through the SDK dialogs from the game's `SDKLogin` call. The `arrange` hook picks server
 * settings from the running test's name. Names starting with "phone" get a server agreement text,
 * names starting with "certified" turn the real-name switch on, and all others keep the defaults.
 * `openLogin` and `openRegister` walk the dialog chain from `LoginSelect`. `agreement` opens the
 * agreement dialog from any dialog and returns its text. Some tests prepare accounts by posting to
 * the server directly, and SMS codes are read back from the server rather than a phone.
 */
package com.bradara.wpdfw.aligames;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradara.sdk.db.UserDao;
import com.bradara.sdk.view.dialog.AgreementDialog;
import com.bradara.sdk.view.dialog.FindPassword;
import com.bradara.sdk.view.dialog.LoadingDialog;
import com.bradara.sdk.view.dialog.Login;
import com.bradara.sdk.view.dialog.LoginSelect;
import com.bradara.sdk.view.dialog.PhoneRegister;
import com.bradara.sdk.view.dialog.PhoneSmsVerification;
import com.bradara.sdk.view.dialog.Register;
import com.ss.android.common.applog.TeaAgent;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {
    /**
     * `SENT` is the toast shown after a successful code request. The phone-register and
     * password-reset tests share it.
     */
    private static final String PHONE = "13800000001", SENT = "验证码发送成功，请注意查收！";
    /**
     * JUnit fills this from the running test method, and `arrange` chooses its settings from it.
     */
    @Rule
    public TestName name = new TestName();

    @Override
    protected void arrange() {
        // Matching is by prefix. `phoneRegisterLogsInWithSmsCode` gets the agreement,
        // `certifiedAccountRegistersAndLogsIn` gets the switch, and the other tests keep both
        // defaults.
        if (name.getMethodName().startsWith("phone")) {
            server.setAgreement("<b>服务器协议</b>");
        } else if (name.getMethodName().startsWith("certified")) {
            server.setRealNameSwitch(1);
        }
    }

    /** Register rules (empty, 6-22 chars, all digits) send nothing; with no server text the agreement shows raw xy_agreement. */
    @Test
    public void registerRulesAndRawAgreement() {
        Register reg = openRegister();
        // `e` is the empty-field toast and `n` is the length-and-characters toast.
        String e = "账号或者密码不能为空！", n = "账号或密码支持6-22字母数字下划线组合";
        // The array holds triples of account, password and expected toast. For example, abc12 has
        // 5 characters (under 6) and abcdefghijklmnopqrstuvw has 23 (over 22), so both give `n`.
        // The password pass1 has 5 characters and also gives `n`.
        String[] bad = {"", "pass123", e, "abc123", "", e, "abc12", "pass123", n, "abcdefghijklmnopqrstuvw", "pass123", n,
            "abc123", "pass1", n, "123456", "pass123", "账号名不能为纯数字"};
        for (int i = 0; i < bad.length; i += 3) {
            // Resetting here stops a toast from the previous triple from satisfying this triple's
            // assert.
            ShadowToast.reset();
            type(reg, "et_account", bad[i]);
            type(reg, "et_pwd", bad[i + 1]);
            click(reg, "register_login");
            // `bad[i]` is used as the failure message, so a failing assert names the account that
            // broke the rule.
            assertEquals(bad[i], bad[i + 2], ShadowToast.getTextOfLatestToast());
        }
        // The register dialog is still the newest dialog, so none of the rejected inputs moved on
        // to another dialog.
        assertSame(reg, ShadowDialog.getLatestDialog());
        assertTrue(agreement(reg).contains("注册或登录即表示您同意本协议"));
    }

    /** A taken name shows the server's msg; a new account registers, is counted and logs the game in. */
    @Test
    public void registerLogsInAndTakenNameShowsServerMsg() throws Exception {
        // Registers taken_1 on the server first, so the dialog's attempt with the same name
        // collides.
        post("regist", "account=taken_1&password=pass123");
        Register reg = openRegister();
        type(reg, "et_account", "taken_1");
        type(reg, "et_pwd", "pass123");
        click(reg, "register_login");
        // This text comes from the server's reply for an existing name.
        awaitToast("账号已存在");
        // A refused registration records no register event.
        assertFalse(TeaAgent.calls.contains("setRegister mobile true"));
        // Only the account is retyped; the password field still holds pass123.
        type(reg, "et_account", "player_1");
        click(reg, "register_login");
        assertTrue(new JSONObject(awaitGame("LoginInfo")).has("deviceId"));
        // `EventUtils.setRegister` records exactly this string for method mobile with success
        // true.
        assertTrue(TeaAgent.calls.contains("setRegister mobile true"));
        // The row flagged as the last login must belong to the new account.
        assertEquals("player_1", new UserDao().query("_LAST_LOGIN_FLAG", "1").getUserName());
    }

    /** With the real-name switch on, an account the server holds as certified logs in with its login reply. */
    @Test
    public void certifiedAccountRegistersAndLogsIn() throws Exception {
        Register reg = openRegister();
        type(reg, "et_account", "player_2");
        type(reg, "et_pwd", "pass123");
        click(reg, "register_login");
        // The main looper is not run here, so the app reads the register reply only after the server certified the account.
        JSONObject login = new JSONObject(post("login", "account=player_2&password=pass123"));
        // Polls up to 500 times, 10 ms apart (about 5 s), until login returns data. That only
        // happens once the register request has created the account.
        for (int i = 0; i < 500 && login.optJSONObject("data") == null; i++) {
            Thread.sleep(10);
            login = new JSONObject(post("login", "account=player_2&password=pass123"));
        }
        String uid = login.getJSONObject("data").getString("uid");
        // The account is certified on the server directly. The ID used is an adult's.
        post("certification", "uid=" + uid + "&name=a&id_card=110101199001011234");
        // The game's `LoginInfo` must carry the account uid as `cuid`.
        assertEquals(uid, new JSONObject(awaitGame("LoginInfo")).getString("cuid"));
    }

    /** 11-digit rule, SMS countdown, a code under 4 characters sends nothing, the code logs in; the agreement shows the server text. */
    @Test
    public void phoneRegisterLogsInWithSmsCode() throws Exception {
        game.callFromGame("SDKLogin", "");
        click(awaitDialog(LoginSelect.class), "phone_register");
        PhoneRegister pr = awaitDialog(PhoneRegister.class);
        // Ten digits, one short, so the next step is refused with a toast.
        type(pr, "et_phone", "1380000000");
        click(pr, "btn_next");
        awaitToast("请输入11位手机号");
        type(pr, "et_phone", PHONE);
        click(pr, "btn_next");
        PhoneSmsVerification sms = awaitDialog(PhoneSmsVerification.class);
        // `arrange` set this agreement for the phone test. The b tags are rendered, not kept in
        // the text read back.
        assertEquals("服务器协议", agreement(sms));
        Button get = view(sms, "get_sms_code");
        get.performClick();
        // The button is disabled at the click itself, before any server reply.
        assertFalse(get.isEnabled());
        awaitToast(SENT);
        // Advancing the main looper by 60 s runs the countdown to its end, which re-enables the
        // button.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(get.isEnabled());
        // This is the code the server stored for this phone on the last code request.
        String code = server.smsCode(PHONE);
        EditText et = view(sms, "et_code");
        // Three characters is under the 4-character minimum, so typing does not start a request
        // and no loading dialog appears.
        et.setText(code.substring(0, 3));
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        // Typing the full code submits it; no button is clicked.
        et.setText(code);
        assertTrue(new JSONObject(awaitGame("LoginInfo")).has("deviceId"));
    }

    /** Back returns to Login; a wrong code shows the server's msg; the new password then logs in. */
    @Test
    public void findPasswordSetsNewPassword() throws Exception {
        // Creates the phone account on the server first, so the reset has an account to change.
        post("get_verify_code", "phone=" + PHONE);
        post("phone_register", "phone=" + PHONE + "&code=" + server.smsCode(PHONE));
        // Going to `FindPassword` and back shows that back returns to `Login`. The second
        // `find_pwd` click then opens a fresh `FindPassword`.
        click(openLogin(), "find_pwd");
        click(awaitDialog(FindPassword.class), "back");
        click(awaitDialog(Login.class), "find_pwd");
        FindPassword fp = awaitDialog(FindPassword.class);
        type(fp, "et_phone", PHONE);
        // This request stores a new code for the phone, replacing the one used at registration.
        click(fp, "get_code");
        awaitToast(SENT);
        // Server codes run from 1000 to 9999, so 0000 never matches.
        type(fp, "et_code", "0000");
        type(fp, "et_new_pwd", "newpass1");
        click(fp, "btn_submit");
        awaitToast("验证码错误");
        // The code is read after `get_code`, because that request replaced it.
        type(fp, "et_code", server.smsCode(PHONE));
        click(fp, "btn_submit");
        awaitToast("密码修改成功，请重新登录");
        Login login = awaitDialog(Login.class);
        // The phone number serves as the account name, with the newly set password.
        type(login, "et_account", PHONE);
        type(login, "et_pwd", "newpass1");
        click(login, "login");
        awaitGame("LoginInfo");
    }

    /**
     * Takes the existing-account path from the game's login call and returns the `Login` dialog.
     */
    private Login openLogin() {
        game.callFromGame("SDKLogin", "");
        click(awaitDialog(LoginSelect.class), "exist_account");
        return awaitDialog(Login.class);
    }

    /**
     * Opens `Login` first, then the register dialog from it.
     */
    private Register openRegister() {
        click(openLogin(), "register");
        return awaitDialog(Register.class);
    }

    /**
     * Opens the agreement from the given dialog and reads its content text. It clicks
     * `ll_agreement` before returning, so the agreement dialog is not left for the caller.
     */
    private String agreement(Dialog from) {
        click(from, "tv_agreement");
        AgreementDialog d = awaitDialog(AgreementDialog.class);
        String text = ((TextView) view(d, "fy_dialog_terms_tv_content")).getText().toString();
        click(d, "ll_agreement");
        return text;
    }
}
