/*
 * Callbacks the game implements to receive each SDK result as an int code plus a message. _65SDK
 * forwards init, login, logout, account switch and anti-addiction results to the one listener it
 * holds.
 */
package com._65.sdk;

public interface I65SDKListener {

    void onInitResult(int code, String msg);

    void onLoginResult(int code, String msg);

    void onResult(int code, String msg);

    void onPayResult(int code, String msg);

    void onLogoutResult(int code, String msg);

    void onSwitchAccount(int code, String msg);

    void onExit(int code, String msg);

    void onAntiAddiction(int code, String msg);
}
