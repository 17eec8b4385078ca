/*
 * Connects the CCPay SDK to the plugin base class: login, logout, payment, exit and activity
 * lifecycle calls go to CCPaySdk, and the SDK's results become the base class's notify callbacks.
 * The SDK is initialised on the first login call, not in onCreate. A successful SDK login is
 * checked again through tokenVerify on a background thread before the user is reported. Role and
 * server details from onSubmitGameInfo and exit are kept in fields and packed by getPlayUserInfo
 * into the data sent with game info, payment and exit. The showLoginDialog preference carries the
 * auto-login choice across restarts.
 */
package com.zenvoza.usdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.IExitGameListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.lion.ccpay.bean.PlayUserInfo;
import com.lion.ccpay.sdk.CCPaySdk;
import com.lion.ccsdk.SdkExitAppListener;
import com.lion.ccsdk.SdkLoginListener;
import com.lion.ccsdk.SdkLogoutListener;
import com.lion.ccsdk.SdkPayListener;
import com.lion.ccsdk.SdkUser;

import java.util.Hashtable;

import org.json.JSONObject;

/***
 * CCPay SDK 插件
 */
public class CCPaySDKPlugin extends AbsSDKPlugin {
    private final String TAG = CCPaySdk.class.getSimpleName();
    /**
     * These three are set from a successful login: the derived user id, the SDK uid and the SDK
     * token.
     */
    private String cyouUserid;
    private String ccpayUserid;
    private String ccpayToken;

    /**
     * Makes sure the SDK's init and onCreate run only once.
     */
    private boolean isOnCreateInvoked = false;


    /**
     * Defaults are used until game info arrives; roleName and serverName stay null until then.
     */
    private int serverId = 1;
    private int roleLevel = 1;
    private String roleId = "1";
    private String roleName;
    private String serverName;

	public CCPaySDKPlugin(Context context) {
		super(context);
	}
	
	@Override
	public void onApplicationCreate(Application application) {
	}

	
	@Override
	public void login(Activity activity) {
        // The SDK is set up here on first use because onCreate only calls the superclass.
        if (!isOnCreateInvoked) {
            doOnCreate(activity);
        }

        SharedPreferences sp = mContext.getSharedPreferences("ccpay_setting", Context.MODE_PRIVATE);
        // A stored 0, or no stored value, means silent auto-login; the logout listener stores 1 so
        // that the next login shows the SDK's login dialog.
        boolean isAutoLogin = sp.getInt("showLoginDialog", 0)
                == 0;

        Log.i("cgxsdk","isLogin" + CCPaySdk.getInstance().isLogin());

        // The SDK login is skipped when the SDK already has a logged-in user, but the logout
        // listener below is still registered on every call.
        if (!CCPaySdk.getInstance().isLogin()) {
            login(activity,isAutoLogin);
        }

        initCCpaySDKLoginOut();
	}

    private void initCCpaySDKLoginOut() {
        CCPaySdk.getInstance().setOnLoginOutListener(new SdkLogoutListener() {
            @Override
            public void onLoginOut() {
                // Runs on the UI thread because it shows a Toast; commit writes synchronously, so
                // the preference is stored before restartApp runs.
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences sp = mContext.getSharedPreferences(
                                "ccpay_setting", Context.MODE_PRIVATE);
                        sp.edit().putInt("showLoginDialog", 1).commit();

                        Toast.makeText(mContext,
                                "账号已注销，将重启游戏", Toast.LENGTH_SHORT).show();
                        restartApp(mContext);
                    }
                });

            }
        });
    }

    private void login(Activity activity, boolean isAutoLogin) {
        CCPaySdk.getInstance().login(activity,isAutoLogin, new SdkLoginListener() {
            @Override
            public void onLoginSuccess(final SdkUser user) {
                SharedPreferences sp = mContext.getSharedPreferences("ccpay_setting", Context.MODE_PRIVATE);
                // Resets the flag so that later launches log in automatically again.
                sp.edit().putInt("showLoginDialog", 0).commit();

                // Verification runs on a new thread, and every outcome, exceptions included, ends
                // in notifyLoginSuccess or notifyLoginFailed.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String userid = createUSDKUserId(user.uid);
                        cyouUserid = userid;
                        ccpayUserid = user.uid;
                        ccpayToken = user.token;

                        Hashtable<String, Object> params = new Hashtable<String, Object>();
                        params.put("userid", user.uid);
                        params.put("token", user.token);

                        try {
                            Activity activity = getCurrentActivity();
                            /**
                             * tokenVerify
                             * 校验CCPay登录返回的token
                             */
                            TokenVerifyResponse resp = tokenVerify(activity, userid, params);

                            if(resp!=null){
                                if(resp.isSuccess()){//登陆成功
                                    UserInfo ui;
                                    // The server's unique key is used as the user id when present;
                                    // if it is empty, the id derived from the SDK uid is used.
                                    if (TextUtils.isEmpty(resp.uSdkUniqueKey)) {
                                        ui = new UserInfo(userid, resp.uSdkToken);
                                    } else {
                                        ui = new UserInfo(resp.uSdkUniqueKey, resp.uSdkToken);
                                    }
                                    setCurrentUser(ui);
                                    notifyLoginSuccess(ui);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The SDK's floating button is shown only after
                                            // verification succeeds.
                                            CCPaySdk.getInstance().showFloating(activity);
                                        }
                                    });

                                }else{
                                    notifyLoginFailed(resp.getRespMsg());
                                }
                            }else{
                                notifyLoginFailed("登录失败.");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyLoginFailed("登录失败.");
                        }

                    }
                }).start();


            }

            @Override
            public void onLoginFail(String msg) {
                // The SDK's message is dropped and a fixed text is reported.
                notifyLoginFailed("登录失败.");
            }

            // Cancelling the login sends nothing to the listener.
            @Override
            public void onLoginCancel() {

            }
        });
    }

    @Override
	public void logout(Activity activity) {
        CCPaySdk.getInstance().logout(activity);
        setCurrentUser(null);
        sendEvent(23, null);
        showMsg("账号已注销，请重新登录.");
	}
	
	@Override
	public void pay(Activity activity, PayParams payParam) {
		String payData = payParam.getServerPayData();
        try{
            // An empty server payload skips the payment without calling any pay listener; missing
            // JSON keys become empty strings.
            if(!TextUtils.isEmpty(payData)){
                JSONObject job = new JSONObject(payData);
                String orderId = job.optString("partnerTransactionNo","");
                String productCode = job.optString("productId","");
                // The product name given to the SDK comes from the customAmount key.
                String productName = job.optString("customAmount","");
                String extraInfo = job.optString("ext","");


                // Payment sends data type 4, game info sends 3 and exit sends 5.
                PlayUserInfo playUserInfo = getPlayUserInfo(4);
                CCPaySdk.getInstance().pay4OLGame(activity, orderId, productCode, "", productName,
                        extraInfo,playUserInfo, new SdkPayListener() {
                            @Override
                            public void onPayResult(int status, String tn, String money) {
                                Log.i("cgxsdk","code = " + status + "," + tn);
                                // 200 means success, 201 failure and 203 cancel, and 202, an
                                // unknown result, is reported as a failure; any other status
                                // reports nothing.
                                switch (status) {
                                    case 200:
                                        notifyPaySuccess();
                                        break;
                                    case 201:
                                        notifyPayFailed("支付失败.");
                                        break;
                                    case 203:
                                        notifyPayCancel();
                                        break;
                                    case 202:
                                        notifyPayFailed("支付结果未知.");
                                        break;
                                }
                            }
                        });
            }
        }catch (Exception e){
            // A malformed payload or an exception thrown during the SDK call is reported as a
            // payment error.
            e.printStackTrace();
            notifyPayFailed("支付异常.");
        }

	}

    @Override
    public void exit(final Activity activity, GameInfo gameInfo, final IExitGameListener listener) {
        // Each number is parsed separately, as in onSubmitGameInfo, so a bad one keeps its previous
        // value and the role and server updates that follow still happen.
        try {
            try {
                serverId = Integer.valueOf(gameInfo.getServerId());
            }catch (Exception e){
            }
            try {
                roleLevel = Integer.valueOf(gameInfo.getRoleLevel());
            }catch (Exception e){
            }
            roleId =  TextUtils.isEmpty(gameInfo.getRoleId()) ? roleId : gameInfo.getRoleId();
            roleName = TextUtils.isEmpty(gameInfo.getRoldName()) ? (TextUtils.isEmpty(roleName) ? roleId : roleName) : gameInfo.getRoldName();
            serverName =  TextUtils.isEmpty(gameInfo.getServerName()) ? (TextUtils.isEmpty(serverName) ? (""+serverId) : serverName )
                    : gameInfo.getServerName();
        }catch (Exception e){
        }

        /** 提交游戏自定义数据 **/
        CCPaySdk.getInstance().submitExtraData(getPlayUserInfo(5));
        CCPaySdk.getInstance().exitApp(activity,true, new SdkExitAppListener() {
            @Override
            public void onExitApp() {
                // The SDK app is killed first, then all activities are finished, then the listener
                // is told, and only then is the process ended, so the listener runs before
                // killProcess.
                CCPaySdk.getInstance().killApp(activity);
                finishAllActivitys();
                if (listener != null){
                    listener.onSdkExit();
                }
                killProcess();
            }
        });

    }

    @Override
	public void onCreate(Activity activity){
        // Only the superclass runs here; SDK setup waits for the first login.
        super.onCreate(activity);
    }

	@Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        // Each lifecycle callback runs the superclass first and then passes the same call to the
        // SDK.
        CCPaySdk.getInstance().onRestart(activity);
    }

	@Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        CCPaySdk.getInstance().onStart(activity);
    }

	@Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        CCPaySdk.getInstance().onResume(activity);
    }

	@Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        CCPaySdk.getInstance().onPause(activity);
    }

	@Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        CCPaySdk.getInstance().onStop(activity);
    }

	@Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        CCPaySdk.getInstance().onDestroy(activity);
    }

	@Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity,intent);
        CCPaySdk.getInstance().handleIntent(activity,intent);
    }

	@Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        CCPaySdk.getInstance().onActivityResult(activity,requestCode, resultCode, data);
    }

    private void doOnCreate(Activity activity) {
        if (!isOnCreateInvoked) {

            // init runs before onCreate, and the flag is set only after both return, so an
            // exception leaves it false and the next login tries again.
            CCPaySdk.getInstance().init(activity);
            CCPaySdk.getInstance().onCreate(activity);
            isOnCreateInvoked = true;
        }
    }

    @Override
    public void onSubmitGameInfo(GameInfo gameInfo) {
        try {
            serverId = Integer.valueOf(gameInfo.getServerId());
        }catch (Exception e){
        }

        try {
            roleLevel = Integer.valueOf(gameInfo.getRoleLevel());
        }catch (Exception e){
        }

        roleId =  TextUtils.isEmpty(gameInfo.getRoleId()) ? roleId : gameInfo.getRoleId();
        // roleName falls back to the previous name and then to roleId; serverName falls back to
        // the previous name and then to serverId as text. With the defaults, empty names, role id
        // "abc" and server id "7", this gives roleName "abc" and serverName "7".
        roleName = TextUtils.isEmpty(gameInfo.getRoldName()) ? (TextUtils.isEmpty(roleName) ? roleId : roleName) : gameInfo.getRoldName();
        serverName =  TextUtils.isEmpty(gameInfo.getServerName()) ? (TextUtils.isEmpty(serverName) ? (""+serverId) : serverName )
                    : gameInfo.getServerName();

        // Game info is submitted with data type 3.
        CCPaySdk.getInstance().submitExtraData(getPlayUserInfo(3));
    }

    public PlayUserInfo getPlayUserInfo(int dataType) {

        PlayUserInfo playUserInfo = new PlayUserInfo();
        playUserInfo.setDataType(dataType);
        playUserInfo.setServerID(serverId);
        playUserInfo.setServerName(serverName);
        // Type 1 carries only the server fields. Every other type also carries the role id, name
        // and level, the level-up time as the current epoch seconds, and fixed values for money,
        // creation time, gender and VIP.
        if(1 != dataType)
        {
            playUserInfo.setMoneyNum(500);// 玩家游戏币数量
            playUserInfo.setRoleCreateTime(1507531575L);
            playUserInfo.setRoleGender(1);
            playUserInfo.setRoleID(roleId);
            playUserInfo.setRoleLevel(roleLevel);
            playUserInfo.setRoleLevelUpTime(System.currentTimeMillis() / 1000);
            playUserInfo.setRoleName(roleName);
            playUserInfo.setVip("1");
        }

        return playUserInfo;
    }

}
