/*
 * Runs an Egret native game view and bridges it to the _65SDK account and payment SDK. onCreate
 * checks GL ES support, configures the runtime and registers the script-callable interfaces. It
 * then loads the game URL, installs the SDK listener, initializes the SDK and overlays a fading
 * splash view. Script calls for login, role info, pay and logout arrive as JSON strings and go to
 * _65User or _65Pay. SDK results flow back to the script through callExternalInterface as
 * "LoginInfo", "LoginCancel" or "LoginOut". Every Activity lifecycle event is forwarded to _65SDK,
 * and Back becomes an SDK exit request.
 */
package com.bradara.wpdfw.aligames;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com._65.sdk.I65SDKListener;
import com._65.sdk.PayParams;
import com._65.sdk.UserExtraData;
import com._65.sdk._65SDK;
import com._65.sdk.plugin._65Pay;
import com._65.sdk.plugin._65User;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private final String TAG = "MainActivity";
    /**
     * Assigned in onCreate before either early return, so onResume and onPause can always call it.
     */
    private EgretNativeAndroid nativeAndroid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content view is set, which is why it precedes
        // setContentView below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题

        nativeAndroid = new EgretNativeAndroid(this);

        // On failure the activity stays open with no content, and none of the steps below run,
        // including SDK init and the listener.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        setExternalInterfaces();

        if (!nativeAndroid.initialize("https://game.example/game/index.php?td_channelid=android")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // The runtime's root frame layout becomes the whole content view; the splash is added over
        // it later.
        setContentView(nativeAndroid.getRootFrameLayout());

        // The listener is installed before init, so the init result can reach onInitResult.
        setListener();

        _65SDK.getInstance().init(this);

        // The splash layout is stacked over the game root. login() later looks it up by
        // R.id.activity_splash and removes it.
        View root = LayoutInflater.from(this).inflate(R.layout.activity_splash,null);

        addContentView(root,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

        // Fades the splash from 10% to full opacity over 3000 ms. All listener methods are empty,
        // so the splash stays until login removes it.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
        alphaAnimation.setDuration(3000);
        root.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 设置和JS交互的接口
     */
    private void setExternalInterfaces() {
        //登录
        nativeAndroid.setExternalInterface("SDKLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {


                // The message from the script is only logged; login takes no arguments from it.
                login();



                Log.d(TAG, message);
            }
        });

        //提交角色信息
        nativeAndroid.setExternalInterface("SDKInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                // message must be a JSON object carrying the role fields that submitData reads.
                submitData(message);

                Log.d(TAG, message);
            }
        });



        //SDK支付
        nativeAndroid.setExternalInterface("SDKPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {


                // The raw JSON string goes straight to pay, which parses it and starts the payment
                // on the main thread.
                pay(message);

                Log.d(TAG,message);
            }
        });


        //注销
        nativeAndroid.setExternalInterface("SDKLogout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                logout();

                Log.d(TAG,message);
            }
        });

        //充值成功
        nativeAndroid.setExternalInterface("SDKChargeSuccess", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                // A missing or non-integer "rmb" field is caught and logged, and the raw message
                // is logged either way.
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int count = jsonObject.getInt("rmb");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG,message);
            }
        });


    }

    /**
     * SDK事件监听
     */
    private void setListener() {
        _65SDK.getInstance().setSDKListener(new I65SDKListener() {
            @Override
            public void onInitResult(int code, String msg) {
                // Code 1 is success per the inline comment, and any other code shows a reconnect
                // toast. Both toasts are posted through runOnMainThread.
                switch (code) {
                    case 1://初始化成功
                        _65SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "初始化成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    default:
                        _65SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "请再次连接游戏", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onLoginResult(int code, String msg) {

                Log.d(TAG,"onLoginResult1"+code);

                // On code 4, msg must parse as JSON. The device id is added to it and the whole
                // object goes to the script as "LoginInfo". If msg is not valid JSON, only the
                // exception is logged and the script hears nothing.
                switch (code) {
                    case 4://登录成功
                        try {

                            JSONObject jsonObject = new JSONObject(msg);

                            String deviceId = getDeviceIdOrAndroidId();
                            jsonObject.put("deviceId",deviceId);

                            Log.d(TAG,"deviceId="+deviceId);

                            Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();

                            nativeAndroid.callExternalInterface("LoginInfo",jsonObject.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:

                        // Any code other than 4 sends "LoginCancel" with an empty payload.
                        nativeAndroid.callExternalInterface("LoginCancel","");

                        break;
                }
            }

            @Override
            public void onResult(int code, String msg) {

            }

            @Override
            public void onPayResult(int code, String msg) {
                Log.d(TAG,"payResult="+code);
                // Payment outcomes are only logged; nothing is passed back to the game script.
                switch (code) {
                    case 10://支付成功

                        Log.d(TAG,"支付成功");

                        break;
                    case 11://支付失败

                        Log.d(TAG,"支付失败");

                        break;
                    case 33://支付取消
                        Log.d(TAG,"支付取消");
                        break;

                    default:

                        break;

                }
            }

            @Override
            public void onLogoutResult(int code, String msg) {
                switch (code) {
                    case 8://注销成功
                        // Logout code 8 here and switch-account code 35 below both send the same
                        // "LoginOut" message to the script.
                        nativeAndroid.callExternalInterface("LoginOut","LoginOut");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSwitchAccount(int code, String msg) {
                switch (code) {
                    case 35://切换帐号成功
                        nativeAndroid.callExternalInterface("LoginOut","LoginOut");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onExit(int code, String msg) {
                // Codes 8, 34 and 42 all end the process with System.exit(0), skipping the normal
                // Activity teardown; any other code leaves the app running.
                switch (code) {
                    case 8:
                        System.exit(0);
                        break;
                    case 34://退出成功
                        System.exit(0);
                        break;
                    case 42:
                        System.exit(0);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAntiAddiction(int code, String msg) {

            }
        });
    }

    /**
     * 调用SDK支付
     * @param json 支付参数
     */
    private void pay(final String json) {

        Log.d(TAG,"pay1="+json);

        JSONObject jsonObject = null;
        try {
            // Every key read below is required. A missing key or wrong type throws JSONException,
            // which is logged, and no payment is started.
            jsonObject = new JSONObject(json);

            //入口传参
            final int amount = jsonObject.getInt("amount");
            final String subject = jsonObject.getString("subject");
            final String extrasParams = jsonObject.getString("extrasParams");
            final String cpOrderNo = jsonObject.getString("cpOrderNo");
            final String desc = jsonObject.getString("desc");
            final int gold = jsonObject.getInt("gold");
            final String userRoleName = jsonObject.getString("userRoleName");
            final String userRoleId = jsonObject.getString("userRoleId");
            final int userLevel = jsonObject.getInt("userLevel");
            final String serverName = jsonObject.getString("serverName");
            final String serverId = jsonObject.getString("serverId");
            final String userVip = jsonObject.getString("userVip");

            final String goodsId = jsonObject.getString("goodsId");

                //runOnMainThread 确保方法在主线程
                _65SDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {


                        //参数说明
                        PayParams params = new PayParams();
                        // PayParams is filled inside the main-thread runnable. Price is amount/100
                        // with integer division, so amount 650 gives 6 and amount 99 gives 0. The
                        // ratio is fixed at 100 and buy count at 1.
                        params.setBuyNum(1);//购买数量
                        //游戏币数量
                        params.setCoinNum(gold);
                        //透传参数
                        params.setExtension(extrasParams);
                        //价格
                        params.setPrice(amount/100);
                        //商品名字
                        params.setProductName(subject);
                        //商品描述
                        params.setProductDesc(desc);
                        //角色ID
                        params.setRoleId(userRoleId);
                        //角色等级
                        params.setRoleLevel(userLevel);
                        //角色名称
                        params.setRoleName(userRoleName);
                        //服务器ID
                        params.setServerId(serverId);
                        //服务器名称
                        params.setServerName(serverName);
                        //用户会员信息
                        params.setVip(userVip);
                        //商品编号
                        params.setProductId(goodsId);
                        //元宝比例
                        params.setRatio(100);//元宝比例：例如 1元=100元宝；
                        //CP接入定单号
                        params.setOrderID(cpOrderNo);
                        //应用名称
                        params.setAppName("王牌大富翁");

                        // Only starts the payment; its outcome arrives later through onPayResult.
                        _65Pay.getInstance().pay(params);

                        Log.d(TAG,"pay2");
                    }
                });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void login() {

        Log.d(TAG,"login");
        //移除启动页
        RelativeLayout root = findViewById(R.id.activity_splash);
        // The null checks let login run again after the splash is gone: the lookup then finds
        // nothing and only the SDK login is called.
        if (root != null && root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }

        _65User.getInstance().login();
    }


    private void logout() {
        // The outcome arrives in onLogoutResult, which tells the script "LoginOut" on code 8.
        _65User.getInstance().logout();
    }

    private void switchLogin() {
        _65User.getInstance().switchLogin();
    }

    private void exit() {
        _65User.getInstance().exit();
    }

    private void showSdkFloatWindow() {
        _65User.getInstance().showSdkFloatWindow();
    }

    private void hideSdkFloatWindow() {
        _65User.getInstance().hideSdkFloatWindow();
    }

    private void goToChannelGameCenter() {
        _65User.getInstance().goToChannelGameCenter(this);
    }

    private void queryAntiAddiction() {
        _65User.getInstance().queryAntiAddiction();
    }

    /**
     * 上传数据接口
     * @param json 角色信息
     */
    private void submitData(String json) {




        try {
            // All eight keys are required. A missing one or a wrong type aborts before
            // submitExtraData, and only the exception is logged.
            JSONObject jsonObject = new JSONObject(json);

                 final String userRoleLevel = jsonObject.getString("userRoleLevel");
                 final String userRoleName = jsonObject.getString("userRoleName");
                 // serverId and roleCreateTime are read as ints and userRoleLevel as a string, so
                 // the script must send them in those types.
                 final int serverId = jsonObject.getInt("serverId");
                 final String serverName = jsonObject.getString("serverName");
                 final String partyName = jsonObject.getString("partyName");
                 final String userRoleId = jsonObject.getString("userRoleId");
                 final int roleCreateTime = jsonObject.getInt("roleCreateTime");
                 final int isCreateRole = jsonObject.getInt("isCreateRole");


                    UserExtraData data = new UserExtraData();
                    data.setRoleLevel(userRoleLevel);  //游戏内角色等级
                    data.setRoleName(userRoleName);  //游戏角色昵称
                    data.setServerID(serverId); //是游戏区服务器id
                    data.setRoleID(userRoleId);    //游戏角色id
                    data.setServerName(serverName); //是游戏区服务器名称
                    data.setRolePartyName(partyName); //公会名
                    // isCreateRole 1 maps to data type 2, and any other value maps to 3.
                    data.setDataType(isCreateRole == 1 ? 2:3);
                    data.setCreateRoleTime(roleCreateTime); //创建角色的时间
                    _65User.getInstance().submitExtraData(data);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each lifecycle override calls super first and then forwards the same event to _65SDK
        // with this activity.
        _65SDK.getInstance().onRestart(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        _65SDK.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The game runtime resumes before the SDK; onPause below pauses it in the same order.
        nativeAndroid.resume();
        _65SDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
        _65SDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        _65SDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _65SDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started for this activity are forwarded to _65SDK with the same
        // codes and data.
        _65SDK.getInstance().onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents delivered to this activity are forwarded to _65SDK along with the activity.
        _65SDK.getInstance().onNewIntent(intent, this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _65SDK.getInstance().onConfigurationChanged(newConfig, this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never finishes the activity directly. The
        // SDK's exit flow reports through onExit, which ends the process only for codes 8, 34 and
        // 42.
        _65User.getInstance().exit();
    }

    private void onClickOk(int keyCode, KeyEvent event){
    }


    /**
     * 获取不到IMEI时使用ANDROID_ID
     */
    private String getDeviceIdOrAndroidId()
    {
        // getDeviceId can throw SecurityException when the phone-state permission is missing; that
        // case is caught below.
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            // 没有READ_PHONE_STATE权限时同样使用ANDROID_ID
        }
        // deviceId is null both after the caught exception and when no device id is reported;
        // either way ANDROID_ID is returned, and a non-null id is returned as is.
        if (deviceId == null)
        {
            return Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }
}
