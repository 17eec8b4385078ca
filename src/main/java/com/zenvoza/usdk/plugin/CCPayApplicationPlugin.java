/*
 * Forwards the host's proxied Application callbacks to the CCPay SDK; the attach, create and
 * configuration callbacks each run the Application superclass step first, then the same SDK step
 * with this object as the application.
 */
package com.zenvoza.usdk.plugin;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.zenvoza.usdk.bridge.ISDKApplication;
import com.lion.ccpay.sdk.CCPaySdk;

/**
 * CCPay SDK Application初始化插件
 */
public class CCPayApplicationPlugin extends Application implements ISDKApplication {


	@Override
	public void onApplicationPluginCreate(String appPluginString) {

	}

	/***
	 * CCPay SDK 的attachBaseContext  初始化
	 */
	@Override
	public void onProxyAttachBaseContext(Context base) {
		// Attaching the base context first gives this object a working context before the SDK
		// receives it.
		super.attachBaseContext(base);
		CCPaySdk.getInstance().attachBaseContext(this,base);

	}

	/***
	 * CCPay SDK 的onCreate  初始化
	 */
	@Override
	public void onProxyCreate() {
		super.onCreate();
		CCPaySdk.getInstance().onCreate(this);
	}

	/***
	 * CCPay SDK 的onConfigurationChanged
	 */
	@Override
	public void onProxyConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CCPaySdk.getInstance().onConfigurationChanged(this, newConfig);
	}

	/***
	 * CCPay SDK 的onTerminate
	 */
	@Override
	public void onTerminate() {
		CCPaySdk.getInstance().onTerminate();
	}
}
