/*
 * Wraps each account-server operation as a form of named fields, posted to a path under
 * ConstantValue.BASE_URL through NetHttpUtil, whose callback gets the parsed JSON reply on the
 * main thread. Every public method builds its fields with form and hands them to post, which fills
 * in the app id from GameSDK and the stored idfv before sending. Event tracking calls share the
 * "event" path and differ only in the event name, so adding an event means one more wrapper around
 * baseEven.
 */
package com.bradara.sdk.utils.http;

import android.content.Context;

import com.bradara.sdk.ConstantValue;
import com.bradara.sdk.GameSDK;
import com.bradara.sdk.bean.GameData;
import com.bradara.sdk.utils.SharedPreferencesHelper;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

// Account server calls: POST BASE_URL + path, each with aid and idfv
public class HttpUtil {
    private static final String EVEN_REGIST_MENU_SHOW = "even_regist_menu_show";
    private static final String EVEN_QUICK_REGIST_CLICK = "even_quick_regist_click";

    public static void init(Context ctx, String aid, NetHttpUtil.DataCallback<JSONObject> cb) {
        post(ctx, "init", form("aid", aid), cb);
    }

    public static void login(Context ctx, String account, String pwd, String token, NetHttpUtil.DataCallback<JSONObject> cb) {
        post(ctx, "login", form("account", account, "password", pwd), cb);
    }

    public static void regist(Context ctx, String account, String pwd, NetHttpUtil.DataCallback<JSONObject> cb) {
        post(ctx, "regist", form("account", account, "password", pwd), cb);
    }

    /**
     * The idfv given here is sent as is, because post adds the stored one only when the form lacks
     * the key. A null idfv still counts as present and goes out as an empty value.
     */
    public static void getAccount(Context ctx, String pwd, String idfa, String idfv, NetHttpUtil.DataCallback<JSONObject> cb) {
        post(ctx, "get_account", form("password", pwd, "idfa", idfa, "idfv", idfv), cb);
    }

    public static void getVerifyCode(Context ctx, String phone, NetHttpUtil.DataCallback<JSONObject> cb) {
        post(ctx, "get_verify_code", form("phone", phone), cb);
    }

    public static void phoneNumberRegister(Context ctx, String phone, String code, NetHttpUtil.DataCallback<JSONObject> cb) {
        post(ctx, "phone_register", form("phone", phone, "code", code), cb);
    }

    public static void findPassword(Context ctx, String phone, String code, String newPwd, NetHttpUtil.DataCallback<JSONObject> cb) {
        post(ctx, "find_password", form("phone", phone, "code", code, "password", newPwd), cb);
    }

    public static void checkCertification(Context ctx, String uid, NetHttpUtil.DataCallback<JSONObject> cb) {
        post(ctx, "check_certification", form("uid", uid), cb);
    }

    public static void certification(Context ctx, String uid, String name, String idCard, NetHttpUtil.DataCallback<JSONObject> cb) {
        post(ctx, "certification", form("uid", uid, "name", name, "id_card", idCard), cb);
    }

    public static void getGameLimitTime(Context ctx, String uid, String ageLevel, String time, NetHttpUtil.DataCallback<JSONObject> cb) {
        post(ctx, "game_limit_time", form("uid", uid, "age_level", ageLevel, "time", time), cb);
    }

    public static void uploadGameData(Context ctx, GameData data, NetHttpUtil.DataCallback<JSONObject> cb) {
        // Each getter's value goes straight into the form, and a null one is later encoded as an
        // empty value by NetHttpUtil.encode.
        post(ctx, "role", form("server_id", data.getServerId(), "server_name", data.getServerName(),
                "role_name", data.getRoleName(), "role_level", data.getRoleLevel()), cb);
    }

    public static void getRegisterEvent(Context ctx, NetHttpUtil.DataCallback<JSONObject> cb) {
        baseEven(ctx, EVEN_REGIST_MENU_SHOW, cb);
    }

    public static void getQuickRegisterButtonClickEvent(Context ctx, NetHttpUtil.DataCallback<JSONObject> cb) {
        baseEven(ctx, EVEN_QUICK_REGIST_CLICK, cb);
    }

    /**
     * Shared by the event helpers: posts to the event path with the name in the "event" field.
     */
    public static void baseEven(Context ctx, String eventName, NetHttpUtil.DataCallback<JSONObject> cb) {
        post(ctx, "event", form("event", eventName), cb);
    }

    public static void sendQuickQuestMessage(Context ctx, String msg, NetHttpUtil.DataCallback<JSONObject> cb) {
        post(ctx, "error", form("message", msg), cb);
    }

    /**
     * Reads the varargs as key, value pairs in order, and LinkedHashMap keeps that order in the
     * encoded body. A trailing unpaired key is dropped because the loop needs both i and i + 1,
     * e.g. form("a", "1", "b") yields only a=1. A repeated key keeps its last value.
     */
    private static Map<String, String> form(String... kv) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    // aid and idfv are added unless the call passed its own
    private static void post(Context ctx, String path, Map<String, String> params, NetHttpUtil.DataCallback<JSONObject> cb) {
        // Checking with containsKey rather than the value means a caller-supplied aid or idfv wins
        // even when null.
        if (!params.containsKey("aid")) {
            params.put("aid", GameSDK.getInstance().getAid());
        }
        if (!params.containsKey("idfv")) {
            params.put("idfv", SharedPreferencesHelper.getInstance().getIdfv(ctx));
        }
        // The path is joined to BASE_URL with no separator added, e.g. BASE_URL followed directly
        // by "login".
        NetHttpUtil.post(ConstantValue.BASE_URL + path, params, cb);
    }
}
