/*
 * Holds the server and role fields that the game fills in, kept as text in final fields. The
 * plugin tests expect non-numeric ids or levels to fall back rather than fail.
 */
package com.zenvoza.usdk.api;

/**
 * 游戏角色与区服信息，由游戏填写
 */
public class GameInfo {
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;

    public GameInfo(String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoldName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }
}
