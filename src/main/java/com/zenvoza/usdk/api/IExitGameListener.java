/*
 * The plugin runs this callback after the channel confirms the exit.
 */
package com.zenvoza.usdk.api;

/**
 * 渠道确认退出后回调游戏
 */
public interface IExitGameListener {
    void onSdkExit();
}
