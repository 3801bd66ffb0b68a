/*
 * Singleton pass-through from the game's user calls to the current channel adapter. login and
 * logout add the activity stored by _65SDK. The other calls forward their arguments only.
 */
package com._65.sdk.plugin;

import android.app.Activity;

import com._65.sdk.UserExtraData;
import com._65.sdk._65SDK;
import com._65.sdk._65SDKAdapter2;

/**
 * User calls of the game, handed on to the channel adapter with the activity kept by _65SDK.
 */
public class _65User {

    private static _65User instance;

    public static _65User getInstance() {
        if (instance == null) {
            instance = new _65User();
        }
        return instance;
    }

    /**
     * Read afresh on every call, so it picks up the adapter set by _65SDK.init. Before init it is
     * null.
     */
    private _65SDKAdapter2 adapter() {
        return _65SDK.getInstance().getAdapter();
    }

    public void login() {
        adapter().login(_65SDK.getInstance().getContext());
    }

    public void logout() {
        adapter().logout(_65SDK.getInstance().getContext());
    }

    public void switchLogin() {
        adapter().switchLogin();
    }

    public void exit() {
        adapter().exit();
    }

    public void submitExtraData(UserExtraData extraData) {
        adapter().submitExtraData(extraData);
    }

    public void showSdkFloatWindow() {
        adapter().showSdkFloatWindow();
    }

    public void hideSdkFloatWindow() {
        adapter().hideSdkFloatWindow();
    }

    public void queryAntiAddiction() {
        // Forwards to the adapter's onAntiAddiction.
        adapter().onAntiAddiction();
    }

    /**
     * Uses the caller's activity, not the stored one. The base adapter only logs unless a subclass
     * overrides this.
     */
    public void goToChannelGameCenter(Activity activity) {
        adapter().goToChannelGameCenter(activity);
    }
}
