/*
 * Turns a server login reply into a session. It saves the credentials, builds a UserModel, stores
 * it on GameSDK and notifies the game's listener, while registration only forwards a listener
 * callback.
 */
package com.bradara.sdk.utils;

import android.content.Context;

import com.bradara.sdk.GameSDK;
import com.bradara.sdk.db.UserDao;
import com.bradara.sdk.model.UserModel;

import org.json.JSONObject;

public class EventUtil {

    // Saves the account as the last login and reports the session to the listener
    public static void loginResult(Context context, String account, String pwd, int accountFlag,
                                   JSONObject reply, String newUser) {
        // A reply without a data object falls back to an empty one, so uid and token become empty
        // strings instead of throwing.
        JSONObject data = reply.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        String uid = data.optString("uid");
        new UserDao().saveLastLogin(account, pwd);
        UserModel userModel = new UserModel();
        userModel.setLogin(true);
        userModel.setUid(uid);
        userModel.setToken(data.optString("token"));
        userModel.setNew_user(newUser);
        // Set before the listener is notified, so the session is already in place when
        // onLoginCallback runs.
        GameSDK.getInstance().setUserModel(userModel);
        GameSDK.getInstance().getSDKListener().onLoginCallback(userModel);
    }

    public static void registerResult(Context context, int type, String account) {
        GameSDK.getInstance().getSDKListener().onTTResightCallback();
    }
}
