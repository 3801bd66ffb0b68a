/*
 * Holds the logged-in session that EventUtil.loginResult fills from the server reply and the
 * caller's new-user marker before passing it to the listener.
 */
package com.bradara.sdk.model;

public class UserModel {
    private boolean isLogin;
    private String uid;
    private String token;
    /**
     * Kept as the String handed to loginResult, with no parsing or checks here.
     */
    private String new_user;

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNew_user() {
        return new_user;
    }

    public void setNew_user(String new_user) {
        this.new_user = new_user;
    }
}
