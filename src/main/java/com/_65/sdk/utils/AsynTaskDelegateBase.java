/*
 * Default reply handler that ReqTask calls on the main thread. It treats the text as a login reply
 * and reports the outcome through _65SDK. Subclasses such as the one in subRoleMsg override
 * execute to use the reply another way.
 */
package com._65.sdk.utils;

import android.util.Log;

import com._65.sdk._65SDK;

import org.json.JSONObject;

/**
 * Reads the _65 login reply: code "0" sets the uids and reports login success (4), else failure (5).
 */
public class AsynTaskDelegateBase {

    public void execute(String result) {
        _65SDK sdk = _65SDK.getInstance();
        try {
            JSONObject json = new JSONObject(result);
            // optString turns a numeric 0 into "0", so both {"code":0} and {"code":"0"} count as
            // success.
            if ("0".equals(json.optString("code"))) {
                JSONObject data = json.getJSONObject("data");
                String uid = data.getString("uid");
                sdk.setUid(uid);
                // With no cuid, the channel user id equals uid; for example, data {"uid":"12"}
                // sets both to "12".
                sdk.setChannelUserId(data.optString("cuid", uid));
                sdk.onLoginResult(4, data.toString());
                return;
            }
        } catch (Exception e) {
            Log.e("AsynTaskDelegateBase", "bad login reply: " + result, e);
        }
        // A null reply, which is how a network error arrives, is reported as "login fail".
        sdk.onLoginResult(5, result != null ? result : "login fail");
    }
}
