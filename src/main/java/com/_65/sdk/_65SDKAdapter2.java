/*
 * Template for a channel: _65SDK.init calls init, which records cps_id and then calls the
 * subclass's parseSDKParams and initSDK. _65User and _65Pay call the abstract user and pay
 * methods. subRoleMsg is a shared helper that posts role data with ReqTask.
 */
package com._65.sdk;

import android.app.Activity;
import android.util.Log;

import com._65.sdk.utils.AsynTaskDelegateBase;
import com._65.sdk.utils.ReqTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the channel adapter: _65SDK, _65User and _65Pay call it, XYSdk fills it in.
 */
public abstract class _65SDKAdapter2 {

    private static final String TAG = "_65SDKAdapter2";

    /**
     * Stays null when the config has no cps_id key.
     */
    protected String cpsId;

    /** Called by _65SDK.init: reads cps_id, then parseSDKParams and initSDK. */
    void init(Activity activity, SDKParams params) {
        if (params.contains("cps_id")) {
            cpsId = params.getString("cps_id");
        }
        // cpsId is already set at this point, so subclasses can read it in parseSDKParams; initSDK
        // always runs last.
        parseSDKParams(params);
        initSDK(activity);
    }

    protected abstract void parseSDKParams(SDKParams params);

    protected abstract void initSDK(Activity activity);

    public abstract void login(Activity context);

    public abstract void pay(Activity activity, PayParams params);

    public abstract void logout(Activity context);

    public abstract void switchLogin();

    public abstract void submitExtraData(UserExtraData extraData);

    public abstract void showSdkFloatWindow();

    public abstract void hideSdkFloatWindow();

    public abstract void onAntiAddiction();

    public abstract void exit();

    /**
     * Default only logs; a channel that has a game center overrides this.
     */
    public void goToChannelGameCenter(Activity activity) {
        Log.d(TAG, "goToChannelGameCenter: no game center in this channel");
    }

    /** Posts the role to the roleUrl setting; the reply is only logged. */
    protected void subRoleMsg(UserExtraData extraData) {
        _65SDK sdk = _65SDK.getInstance();
        // Form fields come straight from the current uid and the role data. Values the game never
        // set are put in as null.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", sdk.getUid());
        map.put("role_id", extraData.getRoleID());
        map.put("role_name", extraData.getRoleName());
        map.put("role_level", extraData.getRoleLevel());
        map.put("server_id", String.valueOf(extraData.getServerID()));
        map.put("server_name", extraData.getServerName());
        // The anonymous subclass replaces execute, so this reply only goes to the log and never
        // runs the base class's login handling. A missing roleUrl key passes a null URL; httpPost
        // catches the resulting failure and returns null.
        new ReqTask(new AsynTaskDelegateBase() {
            @Override
            public void execute(String result) {
                Log.d(TAG, "subRoleMsg: " + result);
            }
        }, map, sdk.getSDKParams().getString("roleUrl")).execute();
    }
}
