/*
 * Base class for channel plugins. The game calls the abstract login, logout, pay, exit and
 * role-submit methods, and a subclass reports results back through the protected notify and
 * sendEvent helpers, which reach the one ISDKListener if it is set. The activity callbacks keep a
 * list of created activities and track the current one, for the subclass and for
 * finishAllActivitys. tokenVerify is a blocking HTTP call, so callers run it off the main thread,
 * while UI work is posted to the main looper.
 */
package com.zenvoza.usdk.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenvoza.usdk.R;
import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.IExitGameListener;
import com.zenvoza.usdk.api.ISDKListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.util.MainHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/***
 * 渠道插件基类：游戏通过它调用渠道，渠道结果经它回到游戏
 */
public abstract class AbsSDKPlugin {
    protected Context mContext;
    /**
     * This field is null until setSDKListener is called, and every notify helper checks it first.
     */
    private ISDKListener listener;
    /**
     * A subclass sets this through setCurrentUser; the plugin tests expect it to be null after a
     * failed login or a logout.
     */
    private UserInfo currentUser;
    private Activity currentActivity;
    /**
     * onCreate adds an activity here and onDestroy removes one entry, so an activity created twice
     * stays listed after one destroy.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public AbsSDKPlugin(Context context) {
        mContext = context;
    }

    public void setSDKListener(ISDKListener listener) {
        this.listener = listener;
    }

    public abstract void onApplicationCreate(Application application);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, PayParams payParams);

    public abstract void exit(Activity activity, GameInfo gameInfo, IExitGameListener listener);

    public abstract void onSubmitGameInfo(GameInfo gameInfo);

    /**
     * A new activity also becomes the current one.
     */
    public void onCreate(Activity activity) {
        activities.add(activity);
        currentActivity = activity;
    }

    /**
     * Empty defaults for subclasses; the plugin tests expect the CCPay plugin to forward each of
     * these to the SDK.
     */
    public void onRestart(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    /**
     * The activity resumed most recently becomes current again, even if it was created earlier.
     */
    public void onResume(Activity activity) {
        currentActivity = activity;
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    /**
     * current is cleared only when the destroyed activity is current, so destroying a background
     * activity keeps the current one.
     */
    public void onDestroy(Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    protected void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    /**
     * A zero-delay post queues the task on the main looper even when it is called from there, so
     * the task runs after the current message, not inline.
     */
    protected void runOnUiThread(Runnable task) {
        MainHandler.postDelayed(task, 0);
    }

    protected void showMsg(final String msg) {
        // A Toast has to be made on a Looper thread, so posting it lets background callers show
        // messages.
        runOnUiThread(() -> Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * 渠道用户在 USDK 中的 id：渠道名_渠道uid
     */
    protected String createUSDKUserId(String channelUserId) {
        // For example, the tests' channel string with uid 10001 gives ccpay_10001.
        return mContext.getString(R.string.usdk_channel) + "_" + channelUserId;
    }

    /**
     * 把渠道登录结果交给验证服务器校验；服务器不可达时抛出异常
     */
    protected TokenVerifyResponse tokenVerify(Activity activity, String userId, Hashtable<String, Object> params)
            throws Exception {
        // The body starts with usdkUserId and then adds key=value for each entry, with only the
        // values URL-encoded. A Hashtable holds no null keys or values, and its iteration order is
        // not defined, so the order of the parameters can vary.
        StringBuilder body = new StringBuilder("usdkUserId=").append(URLEncoder.encode(userId, "UTF-8"));
        for (Map.Entry<String, Object> e : params.entrySet()) {
            body.append('&').append(e.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(mContext.getString(R.string.usdk_verify_url))
                .openConnection();
        // The connect and the reads each time out after 5 seconds and then throw.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        // With doOutput set, writing the body makes HttpURLConnection send a POST.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for HTTP error statuses, and a body that is not JSON throws
        // JSONException. Missing fields read as false or an empty string.
        try (InputStream in = conn.getInputStream()) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            TokenVerifyResponse resp = new TokenVerifyResponse();
            resp.success = json.optBoolean("success");
            resp.respMsg = json.optString("msg");
            resp.uSdkUniqueKey = json.optString("uSdkUniqueKey");
            resp.uSdkToken = json.optString("uSdkToken");
            return resp;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Each callback runs on the caller's thread, so the subclass chooses the thread.
     */
    protected void notifyLoginSuccess(UserInfo user) {
        if (listener != null) {
            listener.onLoginSuccess(user);
        }
    }

    protected void notifyLoginFailed(String msg) {
        if (listener != null) {
            listener.onLoginFailed(msg);
        }
    }

    protected void notifyPaySuccess() {
        if (listener != null) {
            listener.onPaySuccess();
        }
    }

    protected void notifyPayFailed(String msg) {
        if (listener != null) {
            listener.onPayFailed(msg);
        }
    }

    protected void notifyPayCancel() {
        if (listener != null) {
            listener.onPayCancel();
        }
    }

    /**
     * The plugin tests expect code 23 here after the game logs out.
     */
    protected void sendEvent(int code, Object data) {
        if (listener != null) {
            listener.onEvent(code, data);
        }
    }

    protected void finishAllActivitys() {
        // The loop runs over a copy, so an onDestroy that reaches this plugin during finish cannot
        // change the list being iterated.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
        currentActivity = null;
    }

    protected void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 重新打开游戏的启动页，再结束当前进程
     */
    protected void restartApp(Context context) {
        // The launch intent is null when the package has no launcher activity, and then the
        // process is only killed. CLEAR_TASK needs NEW_TASK, and together they start the game in a
        // fresh task.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        // Nothing after this line runs, because the process ends.
        killProcess();
    }

    /**
     * 验证服务器的答复
     */
    public static class TokenVerifyResponse {
        /**
         * tokenVerify fills every field from the JSON reply.
         */
        private boolean success;
        private String respMsg;
        public String uSdkUniqueKey;
        public String uSdkToken;

        public boolean isSuccess() {
            return success;
        }

        public String getRespMsg() {
            return respMsg;
        }
    }
}
