/*
 * Runs the game's side of the plugin from start to end under Robolectric and prints each result
 * with a [game] prefix. The application plugin goes through its lifecycle, and the verify server
 * starts, before any login. A latch lets the run wait for the login answer. After that the run
 * submits role data, pays, logs out, shows the floating button and exits, reading back what the
 * channel SDK recorded.
 */
package com.zenvoza.usdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lion.ccpay.sdk.CCPaySdk;
import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.ISDKListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.floating.FloatingButton;
import com.zenvoza.usdk.plugin.CCPayApplicationPlugin;
import com.zenvoza.usdk.plugin.CCPaySDKPlugin;
import com.zenvoza.usdk.verify.VerifyServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The start: does the game's part under Robolectric and prints what the plug-in reports. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These calls follow ISDKApplication's order, and the plugin tests expect each step to
        // reach the channel SDK with the same arguments.
        CCPayApplicationPlugin appPlugin = new CCPayApplicationPlugin();
        appPlugin.onApplicationPluginCreate("");
        appPlugin.onProxyAttachBaseContext(app);
        appPlugin.onProxyCreate();
        appPlugin.onProxyConfigurationChanged(app.getResources().getConfiguration());
        // The server starts before login because the plugin tests expect login to fail while this
        // server is stopped.
        VerifyServer.start(app);

        // Either login callback counts the latch down, but a cancel counts nothing, so the await
        // below would then run its full 10 seconds and the run would go on anyway.
        CountDownLatch loggedIn = new CountDownLatch(1);
        CCPaySDKPlugin plugin = new CCPaySDKPlugin(app);
        plugin.setSDKListener(new ISDKListener() {
            public void onLoginSuccess(UserInfo user) { print("login success: " + user.getId() + " token " + user.getToken()); loggedIn.countDown(); }
            public void onLoginFailed(String msg) { print("login failed: " + msg); loggedIn.countDown(); }
            public void onPaySuccess() { print("pay success"); }
            public void onPayFailed(String msg) { print("pay failed: " + msg); }
            public void onPayCancel() { print("pay cancel"); }
            public void onEvent(int code, Object data) { print("event " + code); }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onCreate(activity);
        plugin.onStart(activity);
        plugin.onResume(activity);

        plugin.login(activity);
        loggedIn.await(10, TimeUnit.SECONDS);
        // The sleep lets work posted after the login callback reach the main looper, and idle then
        // runs it, so the printed calls can include showFloating.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        print("CCPay calls: " + CCPaySdk.getInstance().calls);

        GameInfo gameInfo = new GameInfo("7", "七区", "r42", "剑客", "30");
        plugin.onSubmitGameInfo(gameInfo);
        // lastArgs keeps only the latest arguments for each call name, so this prints the role
        // data just built from gameInfo.
        print("game info sent: " + CCPaySdk.getInstance().lastArgs.get("submitExtraData")[0]);
        // No pay status is scripted, so the SDK answers 201, which the plugin tests expect to end
        // in onPayFailed.
        plugin.pay(activity, new PayParams("{\"partnerTransactionNo\":\"T1\",\"productId\":\"p6\",\"customAmount\":\"6\",\"ext\":\"x\"}"));
        plugin.logout(activity);
        // The plugin tests expect null here once the game logs out.
        print("current user after logout: " + plugin.getCurrentUser());

        FloatingButton.getInstance(activity).show();
        // The shadow WindowManager lists the views added to it, which shows whether the button's
        // window was added.
        print("windows after the floating button: " + ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews());
        plugin.exit(activity, gameInfo, () -> print("exit: onSdkExit, activity finishing " + activity.isFinishing()));
        appPlugin.onTerminate();
        VerifyServer.stop();
    }

    private static void print(String line) {
        System.out.println("[game] " + line);
    }
}
