/* Stand-in for the CCPay channel SDK (not served by any registry): only what the plug-in calls. */
package com.lion.ccpay.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.lion.ccpay.bean.PlayUserInfo;
import com.lion.ccsdk.SdkExitAppListener;
import com.lion.ccsdk.SdkLoginListener;
import com.lion.ccsdk.SdkLogoutListener;
import com.lion.ccsdk.SdkPayListener;
import com.lion.ccsdk.SdkUser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Signs in made users, answers pay as unpaid and confirms exit; records every call it is handed. */
public class CCPaySdk {
    private static CCPaySdk instance = new CCPaySdk();

    /** The name of each call in order, and the arguments of the last call of each name. */
    public final List<String> calls = new CopyOnWriteArrayList<String>();
    public final Map<String, Object[]> lastArgs = new ConcurrentHashMap<String, Object[]>();

    /** Set only by a test's own call: the next login ("fail", "cancel", null signs in), its token, the next pay status. */
    public String nextLogin;
    public String nextToken;
    public int nextPayStatus = 201;

    private SdkUser user;
    private int userCount;
    private SdkLogoutListener logoutListener;

    public static CCPaySdk getInstance() {
        return instance;
    }

    /** A new SDK, as after the game's process restarts. */
    public static void reset() {
        instance = new CCPaySdk();
    }

    private void record(String name, Object... args) {
        calls.add(name);
        lastArgs.put(name, args);
        Log.i("CCPaySdk", name + Arrays.toString(args));
    }

    public void attachBaseContext(Application application, Context base) { record("attachBaseContext", application, base); }
    public void onCreate(Context context) { record("onCreate", context); }
    public void onConfigurationChanged(Application application, Configuration config) { record("onConfigurationChanged", application, config); }
    public void onTerminate() { record("onTerminate"); }
    public void init(Activity activity) { record("init", activity); }
    public void onRestart(Activity activity) { record("onRestart", activity); }
    public void onStart(Activity activity) { record("onStart", activity); }
    public void onResume(Activity activity) { record("onResume", activity); }
    public void onPause(Activity activity) { record("onPause", activity); }
    public void onStop(Activity activity) { record("onStop", activity); }
    public void onDestroy(Activity activity) { record("onDestroy", activity); }
    public void handleIntent(Activity activity, Intent intent) { record("handleIntent", activity, intent); }
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { record("onActivityResult", activity, requestCode, resultCode, data); }
    public void showFloating(Activity activity) { record("showFloating", activity); }
    public void submitExtraData(PlayUserInfo info) { record("submitExtraData", info); }
    public void killApp(Activity activity) { record("killApp", activity); }

    public boolean isLogin() {
        return user != null;
    }

    public void setOnLoginOutListener(SdkLogoutListener listener) {
        logoutListener = listener;
    }

    public void login(Activity activity, boolean autoLogin, SdkLoginListener listener) {
        record("login", activity, autoLogin);
        String result = nextLogin;
        nextLogin = null;
        if ("fail".equals(result)) {
            listener.onLoginFail("login failed");
        } else if ("cancel".equals(result)) {
            listener.onLoginCancel();
        } else {
            user = new SdkUser();
            user.uid = String.valueOf(10000 + ++userCount);
            user.token = nextToken != null ? nextToken : UUID.randomUUID().toString();
            nextToken = null;
            listener.onLoginSuccess(user);
        }
    }

    public void logout(Activity activity) {
        record("logout", activity);
        user = null;
    }

    /** The player logs out in the SDK's own screens. */
    public void fireLogout() {
        user = null;
        logoutListener.onLoginOut();
    }

    public void pay4OLGame(Activity activity, String orderId, String productCode, String price, String productName,
                           String extraInfo, PlayUserInfo info, SdkPayListener listener) {
        record("pay4OLGame", activity, orderId, productCode, price, productName, extraInfo, info);
        int status = nextPayStatus;
        nextPayStatus = 201;
        listener.onPayResult(status, orderId, productName);
    }

    public void exitApp(Activity activity, boolean confirm, SdkExitAppListener listener) {
        record("exitApp", activity, confirm);
        listener.onExitApp();
    }
}
