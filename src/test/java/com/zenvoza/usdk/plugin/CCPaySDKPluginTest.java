/*
 * Robolectric tests of the CCPay plugin against the recording CCPaySdk: its calls and lastArgs
 * show what the plugin sent, and its next fields script the next login and pay. Each test starts
 * the verify server, clears its stored keys, resets the SDK singleton and builds a fresh plugin
 * with one created activity. The plugin's listener turns every callback into a text line on a
 * queue, which the tests poll before running the main looper.
 */
package com.zenvoza.usdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.lion.ccpay.bean.PlayUserInfo;
import com.lion.ccpay.sdk.CCPaySdk;
import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.ISDKListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.verify.VerifyServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CCPaySDKPluginTest {
    /**
     * A blocking queue lets next() wait for callbacks that arrive after the call returns, from any
     * thread.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
    private Application app;
    private CCPaySdk sdk;
    private CCPaySDKPlugin plugin;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        VerifyServer.start(app);
        // The server's keys are static and outlive a test, so an entry from loginInitsOnce would
        // otherwise change later logins.
        VerifyServer.uniqueKeys.clear();
        // The SDK is reset before it is read and before the plugin is built, so calls and lastArgs
        // start empty in each test.
        CCPaySdk.reset();
        sdk = CCPaySdk.getInstance();
        plugin = new CCPaySDKPlugin(app);
        plugin.setSDKListener(new ISDKListener() {
            public void onLoginSuccess(UserInfo user) { results.add("login " + user.getId() + " " + user.getToken()); }
            public void onLoginFailed(String msg) { results.add("login failed " + msg); }
            public void onPaySuccess() { results.add("pay success"); }
            public void onPayFailed(String msg) { results.add("pay failed " + msg); }
            public void onPayCancel() { results.add("pay cancel"); }
            public void onEvent(int code, Object data) { results.add("event " + code); }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onCreate(activity);
    }

    @After
    public void tearDown() {
        VerifyServer.stop();
    }

    private String next() throws InterruptedException {
        // poll returns null after 10 seconds with no result. The idle that follows runs
        // main-looper work posted with the callback, such as toasts, before the assertions.
        String result = results.poll(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private PlayUserInfo lastExtraData() {
        return (PlayUserInfo) sdk.lastArgs.get("submitExtraData")[0];
    }

    private int autoLoginFlag() {
        // The value reads 0 when the plugin has stored no flag.
        return app.getSharedPreferences("ccpay_setting", Context.MODE_PRIVATE).getInt("showLoginDialog", 0);
    }

    @Test
    public void applicationHandsItsLifecycleToTheSdk() {
        CCPayApplicationPlugin appPlugin = new CCPayApplicationPlugin();
        Configuration config = new Configuration();
        appPlugin.onProxyAttachBaseContext(app);
        appPlugin.onProxyCreate();
        appPlugin.onProxyConfigurationChanged(config);
        appPlugin.onTerminate();
        // Index 1 is the base context argument. The next line expects the application plugin
        // itself to be passed to onCreate as the Context.
        assertSame(app, sdk.lastArgs.get("attachBaseContext")[1]);
        assertSame(appPlugin, sdk.lastArgs.get("onCreate")[0]);
        assertSame(config, sdk.lastArgs.get("onConfigurationChanged")[1]);
        assertTrue(sdk.calls.contains("onTerminate"));
    }

    @Test
    public void loginVerifiesTheTokenAndHandsTheUserToTheGame() throws Exception {
        plugin.login(activity);
        String result = next();
        // The first SDK login gets uid 10000 + 1, and the expected token has 36 hex digits and
        // dashes, the shape of a UUID string.
        assertTrue(result, result.matches("login ccpay_10001 [-0-9a-f]{36}"));
        assertEquals("ccpay_10001", plugin.getCurrentUser().getId());
        // autoLogin is true while no logout flag is stored.
        assertEquals(true, sdk.lastArgs.get("login")[1]);
        // showFloating arrives later than the login callback, so the loop polls up to 100 times at
        // 20 ms, about 2 seconds, running the looper each round.
        for (int i = 0; i < 100 && !sdk.calls.contains("showFloating"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(activity, sdk.lastArgs.get("showFloating")[0]);
    }

    @Test
    public void loginInitsOnceAndSkipsTheSdkLoginWithASession() throws Exception {
        // With a stored key, the expected user id is the server's unique key instead of
        // ccpay_10001.
        VerifyServer.uniqueKeys.put("ccpay_10001", "key-1");
        plugin.login(activity);
        assertTrue(next().startsWith("login key-1 "));
        // The second login reuses the SDK session, so login and init each stay at one call.
        plugin.login(activity);
        assertEquals(1, sdk.calls.stream().filter("login"::equals).count());
        assertEquals(1, sdk.calls.stream().filter("init"::equals).count());
    }

    @Test
    public void loginFailuresReachTheGameAndACancelReportsNothing() throws Exception {
        sdk.nextLogin = "fail";
        plugin.login(activity);
        assertEquals("login failed 登录失败.", next());
        sdk.nextLogin = "cancel";
        plugin.login(activity);
        // The SDK answers inside login, so an empty queue here shows that a cancel reported
        // nothing.
        assertTrue(results.isEmpty());
        sdk.nextToken = "";
        plugin.login(activity);
        assertEquals("login failed token 缺失", next());
        // This clears the SDK user left by the blank-token login, so the next login goes through
        // the SDK again and reaches the stopped server.
        sdk.logout(activity);
        VerifyServer.stop();
        plugin.login(activity);
        assertEquals("login failed 登录失败.", next());
        // A failed verify leaves no current user.
        assertNull(plugin.getCurrentUser());
    }

    @Test
    public void logoutFromTheSdkStoresTheFlagAndRestarts() throws Exception {
        plugin.login(activity);
        next();
        // fireLogout calls the listener that the plugin registered with setOnLoginOutListener;
        // with none registered it would throw.
        sdk.fireLogout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, autoLoginFlag());
        assertEquals("账号已注销，将重启游戏", ShadowToast.getTextOfLatestToast());
        // The stored flag makes the next SDK login ask with autoLogin false, and the flag reads 0
        // again after that login.
        plugin.login(activity);
        assertEquals(false, sdk.lastArgs.get("login")[1]);
        next();
        assertEquals(0, autoLoginFlag());
    }

    @Test
    public void logoutFromTheGameClearsTheUser() throws Exception {
        plugin.login(activity);
        next();
        plugin.logout(activity);
        // Event 23 is expected as the only result, with the SDK session ended.
        assertEquals("event 23", next());
        assertFalse(sdk.isLogin());
        assertNull(plugin.getCurrentUser());
        assertEquals("账号已注销，请重新登录.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payHandsTheOrderToTheSdk() throws Exception {
        sdk.nextPayStatus = 200;
        plugin.pay(activity, new PayParams("{\"partnerTransactionNo\":\"T1\",\"productId\":\"p6\",\"customAmount\":\"6元\",\"ext\":\"x\"}"));
        assertEquals("pay success", next());
        Object[] args = sdk.lastArgs.get("pay4OLGame");
        // The double space shows that the price argument is expected to be empty, while
        // customAmount becomes the product name.
        assertEquals("T1 p6  6元 x", args[1] + " " + args[2] + " " + args[3] + " " + args[4] + " " + args[5]);
        assertEquals(4, ((PlayUserInfo) args[6]).get("dataType"));
    }

    @Test
    public void payStatusesAndBadPayloads() throws Exception {
        String[][] cases = {{"201", "pay failed 支付失败."}, {"202", "pay failed 支付结果未知."}, {"203", "pay cancel"}};
        for (String[] c : cases) {
            sdk.nextPayStatus = Integer.parseInt(c[0]);
            plugin.pay(activity, new PayParams("{}"));
            assertEquals(c[1], next());
        }
        // A payload that is not JSON is expected to fail with a message, and a blank payload to
        // report nothing. Neither reaches the SDK, so the count stays at the 3 status cases.
        plugin.pay(activity, new PayParams("not json"));
        assertEquals("pay failed 支付异常.", next());
        plugin.pay(activity, new PayParams(""));
        assertTrue(results.isEmpty());
        assertEquals(3, sdk.calls.stream().filter("pay4OLGame"::equals).count());
    }

    @Test
    public void submitGameInfoSendsTheRole() {
        plugin.onSubmitGameInfo(new GameInfo("7", "七区", "r42", "剑客", "30"));
        // PlayUserInfo prints in the order its setters were called. roleLevelUpTime is read back
        // from the result because the plugin computes it at submit time.
        assertEquals("{dataType=3, serverID=7, serverName=七区, moneyNum=500, roleCreateTime=1507531575, roleGender=1, "
                + "roleID=r42, roleLevel=30, roleLevelUpTime=" + lastExtraData().get("roleLevelUpTime")
                + ", roleName=剑客, vip=1}", lastExtraData().toString());
    }

    @Test
    public void badNumbersAndMissingNamesFallBack() {
        plugin.onSubmitGameInfo(new GameInfo("x", "", "r1", "", "5"));
        // On the first call, server id x gives 1, the blank server name gives 1, and the blank
        // role name gives the role id r1.
        assertEquals("1 1 r1 5 r1", describe(lastExtraData()));
        plugin.onSubmitGameInfo(new GameInfo("2", null, "r2", null, "y"));
        // Missing or non-numeric values repeat the previous submission: server name 1, level 5 and
        // role name r1.
        assertEquals("2 1 r2 5 r1", describe(lastExtraData()));
        // A null exit listener is expected not to throw. Server id z keeps the previous 2.
        plugin.exit(activity, new GameInfo("z", "三区", "r3", "侠客", "9"), null);
        assertEquals("2 三区 r3 9 侠客", describe(lastExtraData()));
    }

    private String describe(PlayUserInfo info) {
        return info.get("serverID") + " " + info.get("serverName") + " " + info.get("roleID") + " "
                + info.get("roleLevel") + " " + info.get("roleName");
    }

    @Test
    public void exitConfirmsAndFinishesTheActivities() {
        boolean[] exited = {false};
        plugin.exit(activity, new GameInfo("3", "三区", "r3", "侠客", "9"), () -> exited[0] = true);
        // The SDK confirms exit inside the call, so the exit role data, killApp, the finishing and
        // the callback are all done when exit returns.
        assertEquals(5, lastExtraData().get("dataType"));
        assertEquals("侠客", lastExtraData().get("roleName"));
        assertTrue(sdk.calls.contains("killApp"));
        assertTrue(activity.isFinishing());
        assertTrue(exited[0]);
    }

    @Test
    public void lifecycleReachesTheSdkAndTracksTheActivity() {
        Intent intent = new Intent();
        plugin.onRestart(activity);
        plugin.onStart(activity);
        plugin.onResume(activity);
        plugin.onPause(activity);
        plugin.onStop(activity);
        plugin.onNewIntent(activity, intent);
        plugin.onActivityResult(activity, 1, 2, intent);
        assertSame(activity, plugin.getCurrentActivity());
        plugin.onDestroy(activity);
        // The plugin's onCreate from setUp adds nothing to this list, and onNewIntent reaches the
        // SDK as handleIntent.
        assertEquals("[onRestart, onStart, onResume, onPause, onStop, handleIntent, onActivityResult, onDestroy]",
                sdk.calls.toString());
        assertSame(intent, sdk.lastArgs.get("handleIntent")[1]);
        assertNull(plugin.getCurrentActivity());
    }
}
