/*
 * Drives real-name certification through the SDK dialogs with the real-name switch on, and checks
 * which anti-addiction codes reach the game. Most tests start with a quick register, which leads
 * to the certification form, and `certify` fills and submits that form. Before each test, a proxy
 * wraps the listener held by the `_65SDK` singleton, so every `onAntiAddiction` code is appended
 * to `codes` and still reaches the game. Private fields are read by reflection. The play-time
 * check is triggered by messaging `XYSdk`'s handler directly rather than waiting for it.
 */
package com.bradara.wpdfw.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.showedToast;

import android.os.Handler;

import com._65.sdk.I65SDKListener;
import com._65.sdk.XYSdk;
import com._65.sdk._65SDK;
import com._65.sdk.plugin._65User;
import com.bradara.sdk.ConstantValue;
import com.bradara.sdk.GameSDK;
import com.bradara.sdk.model.UserModel;
import com.bradara.sdk.utils.EventUtil;
import com.bradara.sdk.view.dialog.LoginSelect;
import com.bradara.sdk.view.dialog.NoticeUserLogoutDialog;
import com.bradara.sdk.view.dialog.RealNameIdentity;
import com.bradara.sdk.view.dialog.SaveAccountDialog;
import com.bradara.sdk.view.web.XyPayActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RealNameTest extends AppTestBase {
    /**
     * Characters 7 to 14 of this number read 19900101, so certifying with it gives an adult.
     * `formRulesAndServerCodes` also reuses it for the second submit, which the server rejects.
     */
    private static final String ADULT = "110101199001011234";
    /**
     * JUnit 4 builds a new instance for each test method, so this list starts empty every time. It
     * fills in the order the listener calls arrive.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Override
    protected void arrange() {
        // With the switch at 1, every quick register in this class is expected to stop at the
        // certification form instead of going straight to the game.
        server.setRealNameSwitch(1);
    }

    /** The game's listener drops anti-addiction codes: wrap it (it has no getter) to record them. */
    @Before
    public void recordAntiAddiction() throws Exception {
        // The game's listener must be read before `setSDKListener` replaces it, because the proxy
        // forwards every call to this object.
        I65SDKListener game = (I65SDKListener) field(_65SDK.getInstance(), "listener");
        // The proxy implements the whole `I65SDKListener` interface, so every listener method
        // passes through the handler, not only `onAntiAddiction`.
        _65SDK.getInstance().setSDKListener((I65SDKListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {I65SDKListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onAntiAddiction")) {
                        codes.add((Integer) a[0]);
                    }
                    // Forwarding every call with the same arguments keeps the game's own handling.
                    // An exception thrown by the game's method comes back wrapped by reflection.
                    return m.invoke(game, a);
                }));
    }

    /** Quick register finds age 0, asks for the real name, an adult certification logs in with 40. */
    @Test
    public void quickRegisterCertifiesThenLogsIn() throws Exception {
        // The adult certification is expected to close the form and go on to the save-account
        // dialog.
        certify(quickRegister(), "张三", ADULT);
        awaitDialog(SaveAccountDialog.class);
        String uid = new JSONObject(awaitGame("LoginInfo")).getString("uid");
        assertEquals(_65SDK.getInstance().getUid(), uid);
        // A list holding only 40 also proves that no code was sent while the form was open.
        assertEquals(Arrays.asList(40), codes);
    }

    /** Name/ID rules, server code -2 for a bad birth date, -4 when a second submit finds the user certified. */
    @Test
    public void formRulesAndServerCodes() {
        RealNameIdentity form = quickRegister();
        // Both fields empty give the empty-fields toast.
        certify(form, "", "");
        assertTrue(showedToast("姓名和身份证号不能为空"));
        // Latin letters fail the name rule.
        certify(form, "Zhang", ADULT);
        assertTrue(showedToast("姓名不合法，请重新输入"));
        // This number has 17 digits, one fewer than `ADULT`, so it fails the ID rule.
        certify(form, "张三", "11010119900101123");
        assertTrue(showedToast("身份证号不合法"));
        // This 18-digit number passes the form and reaches the server. Its characters 7 to 14 read
        // 19901301, and month 13 fails the non-lenient date parse, so the reply is -2. The toast
        // arrives asynchronously, which is why the test awaits it.
        certify(form, "张三", "110101199013011234");
        awaitToast("身份证校验失败=身份证号无效");
        // The form stays open after a server refusal, so it can be submitted again.
        assertTrue(form.isShowing());
        // The first submit certifies the account. The extra click sends a second request for an
        // account that is now certified, which gets -4, while the login from the first reply still
        // goes ahead.
        certify(form, "张三", ADULT);
        click(form, "btn_submit");
        await("-4", () -> showedToast("用户已经实名，暂不支持修改=已实名认证"));
        awaitGame("LoginInfo");
    }

    /** An uncertified session gives 47; queryAntiAddiction gives 40; its pay is certified first, then opens the pay page. */
    @Test
    public void uncertifiedSessionCertifiesBeforePay() throws Exception {
        RealNameIdentity form = quickRegister();
        // The forms never log an uncertified user in; hand the adapter the login reply this form holds.
        JSONObject reply = (JSONObject) field(form, "mJSONObject");
        // Only the reply read from the form is needed from here on.
        form.dismiss();
        EventUtil.loginResult(activity, "a", "p", 2, reply, "1");
        awaitGame("LoginInfo");
        _65User.getInstance().queryAntiAddiction();
        // 47 comes with the uncertified login, and 40 comes from `queryAntiAddiction`, in that
        // order.
        assertEquals(Arrays.asList(47, 40), codes);
        game.callFromGame("SDKPay", "{\"amount\":600,\"subject\":\"s\",\"extrasParams\":\"e\",\"cpOrderNo\":\"cp1\",\"desc\":\"d\","
                + "\"gold\":6,\"userRoleName\":\"r\",\"userRoleId\":\"1\",\"userLevel\":1,\"serverName\":\"s1\",\"serverId\":\"1\","
                + "\"userVip\":\"0\",\"goodsId\":\"g\"}");
        // An uncertified account gets a second certification form instead of the pay page.
        RealNameIdentity pay = awaitDialog(RealNameIdentity.class);
        // `getNextStartedActivity` removes the entry it returns, so null here means no activity
        // has been started yet.
        assertTrue(pay != form && shadowOf(activity).getNextStartedActivity() == null);
        certify(pay, "张三", ADULT);
        // `peek` leaves the started intent in place, so the next line can still take it with
        // `getNextStartedActivity`.
        await("pay page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(XyPayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A certified minor (41) gets the play-time notice, whose button logs out; no check once logged out. */
    @Test
    public void minorIsLoggedOutWhenPlayTimeIsUp() throws Exception {
        // `BASIC_ISO_DATE` gives 8 digits in yyyyMMdd order, which fill characters 7 to 14 of the
        // ID. A birth date exactly ten years ago certifies as age 10.
        String born = LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE);
        certify(quickRegister(), "李四", "110101" + born + "1234");
        awaitGame("LoginInfo");
        // 41 is the only code a certified minor receives at login.
        assertEquals(Arrays.asList(41), codes);
        // For a minor, the play-time check is expected to show the logout notice.
        check();
        click(awaitDialog(NoticeUserLogoutDialog.class), "btn_logout");
        awaitGame("LoginOut");
        // The count is taken after logout, so the second check can be shown to open no new dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        check();
        // This gives the second check 1.5 s of wall time, so any dialog it posted would have shown
        // before the count is compared.
        long end = System.currentTimeMillis() + 1500;
        await("quiet", () -> System.currentTimeMillis() > end);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** When the certification query after a login fails, the game gets LoginCancel instead of waiting. */
    @Test
    public void failedCertificationQueryCancelsTheGameLogin() {
        UserModel model = new UserModel();
        model.setLogin(true);
        model.setUid("100001");
        String base = ConstantValue.BASE_URL;
        // Nothing is expected to listen on port 1 of the loopback address, so the certification
        // query that follows the callback fails.
        ConstantValue.BASE_URL = "http://127.0.0.1:1/sdk/";
        try {
            // Calling the callback directly acts as a successful login for uid 100001, so only the
            // query after the login is exercised.
            GameSDK.getInstance().getSDKListener().onLoginCallback(model);
            assertEquals("", awaitGame("LoginCancel"));
        } finally {
            // `BASE_URL` is static. Restoring it in `finally` keeps later tests on the working
            // server even when the assert fails.
            ConstantValue.BASE_URL = base;
        }
    }

    /** The play-time check of XYSdk.start, sent now instead of after 180 s (mHandler is private). */
    private void check() throws Exception {
        ((Handler) field(XYSdk.getInstance(), "mHandler")).sendEmptyMessage(0);
    }

    /**
     * Opens the quick-register path from `SDKLogin` and returns the certification form that the
     * switch makes appear.
     */
    private RealNameIdentity quickRegister() {
        game.callFromGame("SDKLogin", "");
        click(awaitDialog(LoginSelect.class), "quick_register");
        return awaitDialog(RealNameIdentity.class);
    }

    /**
     * Returns right after the click without waiting, so callers await a toast, dialog or game
     * message themselves.
     */
    private void certify(RealNameIdentity form, String name, String id) {
        type(form, "et_name", name);
        type(form, "et_id", id);
        click(form, "btn_submit");
    }

    /**
     * `getDeclaredField` searches only the owner's exact runtime class, so a field declared in a
     * superclass throws `NoSuchFieldException`.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
