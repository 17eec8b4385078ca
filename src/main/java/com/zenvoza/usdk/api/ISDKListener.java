/*
 * The game's callback for login, pay and event results, which AbsSDKPlugin drops when none is set.
 */
package com.zenvoza.usdk.api;

/**
 * 游戏接收插件结果的监听
 */
public interface ISDKListener {
    void onLoginSuccess(UserInfo user);

    void onLoginFailed(String msg);

    void onPaySuccess();

    void onPayFailed(String msg);

    void onPayCancel();

    void onEvent(int code, Object data);
}
