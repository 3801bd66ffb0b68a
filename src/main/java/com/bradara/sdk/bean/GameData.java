/*
 * Plain string holder for the role details GameSDK.uploadGameData sends to the account server. All
 * four fields are Strings, including the server id and level, and they start as null.
 */
package com.bradara.sdk.bean;

// Role data sent to the account server
public class GameData {
    private String serverName;
    /**
     * A String, unlike the int server id in UserExtraData.
     */
    private String serverId;
    private String roleLevel;
    private String roleName;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
