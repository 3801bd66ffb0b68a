/*
 * Callbacks the host game implements to get SDK results. EventUtil fires onLoginCallback after a
 * login and onTTResightCallback after registration.
 */
package com.bradara.sdk.interfaces;

import com.bradara.sdk.model.UserModel;

public interface ISdkListener {
    void onInitCallback(int code, String result);

    void onLoginCallback(UserModel userModel);

    void onSwitchAccountCallback();

    void onLogoutCallback(int code, String result);

    void onTTResightCallback();

    void onPayCallback(String result);

    void onqueryAntiAddictionCallback(int code, String result);
}
