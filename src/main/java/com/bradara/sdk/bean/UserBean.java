package com.bradara.sdk.bean;

public class UserBean {
    private String userName;
    private String password;
    private String uid;
    private String lastLoginFlag;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLastLoginFlag() {
        return lastLoginFlag;
    }

    public void setLastLoginFlag(String lastLoginFlag) {
        this.lastLoginFlag = lastLoginFlag;
    }
}
