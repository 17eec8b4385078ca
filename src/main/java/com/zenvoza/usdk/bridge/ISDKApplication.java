/*
 * Application lifecycle steps that the game forwards to the channel plugin: plugin creation,
 * attachBaseContext, creation and configuration changes.
 */
package com.zenvoza.usdk.bridge;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 游戏 Application 交给渠道插件的生命周期
 */
public interface ISDKApplication {
    void onApplicationPluginCreate(String appPluginString);

    void onProxyAttachBaseContext(Context base);

    void onProxyCreate();

    void onProxyConfigurationChanged(Configuration newConfig);
}
