/*
 * The user id and token handed to the game on login; the tests expect ids such as ccpay_10001.
 */
package com.zenvoza.usdk.api;

/**
 * 登录成功后交给游戏的用户
 */
public class UserInfo {
    private final String id;
    private final String token;

    public UserInfo(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
