/*
 * Connects the _65SDK adapter calls to GameSDK and optional TeaAgent/EventUtils analytics.
 * parseSDKParams must run before initSDK, because initSDK and every analytics branch read aid,
 * mBuyNumber and the TT fields that it sets. The ISdkListener turns GameSDK results into _65SDK
 * result codes. A login can pass through a real-name check before sendLogin posts it to loginUrl.
 * A pay callback starts JRTTPaySend, which queries the order status, retries through mRunnable and
 * reports a completed purchase. A scheduler re-checks the player's allowed play time every mDelay
 * seconds on the main thread. The shared state is mActivity, mCuid, mAgeLevel and payOrderId.
 */
package com._65.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com._65.sdk.utils.AsynTaskDelegateBase;
import com._65.sdk.utils.ParamsUtil;
import com._65.sdk.utils.ReqTask;
import com._65.sdk.utils._65HttpUtils;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;
import com.bradara.sdk.GameSDK;
import com.bradara.sdk.bean.GameData;
import com.bradara.sdk.interfaces.ISdkListener;
import com.bradara.sdk.model.UserModel;
import com.bradara.sdk.utils.http.HttpUtil;
import com.bradara.sdk.utils.http.NetHttpUtil;
import com.bradara.sdk.utils.res.ResourceUtil;
import com.bradara.sdk.utils.toast.ToastUtil;
import com.bradara.sdk.view.dialog.NoticeUserLogoutDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All analytics branches test mBuyNumber with length(), so it must have been set from TTBUYNumber
 * before any of them run.
 */
public class XYSdk extends _65SDKAdapter2 {

    /**
     * This message code triggers the play-time limit query in mHandler.
     */
    private static final int WHAT_START = 0;
    /**
     * Counts the order-status retries started by mRunnable. The shown code only increments it, so
     * at most three retries run over the life of the object.
     */
    private int sendCount = 0;
    /**
     * Base address for order queries. It is derived from activeUrl by keeping everything up to and
     * including the last slash.
     */
    private String hostUrl;
    private String mTtappName;
    private String mTtChannel;
    private String mTtCid;
    /**
     * Only the value "1" turns on the TeaAgent and EventUtils paths.
     */
    private String mBuyNumber;
    private Activity mActivity;
    /**
     * Order id from the latest onPayCallback. JRTTPaySend reads it when the task runs, not when it
     * is created.
     */
    private String payOrderId;
    private static XYSdk instance;
    /**
     * Uid of the logged-in GameSDK user. It is sent with the time-limit and certification queries.
     */
    private String mCuid;
    private String aid;
    /**
     * Single-thread scheduler for logoutRunnable. The exit dialog shuts it down.
     */
    private ScheduledExecutorService mService;
    /**
     * Seconds between play-time checks. 180 seconds is three minutes, which matches the "180" sent
     * as the limit.
     */
    private long mDelay = 180L;
    /**
     * age_level from the certification reply, with a default of 9 when the field is missing. It
     * stays 0 if no check has set it, and that value goes out with the login and time-limit
     * requests.
     */
    private int mAgeLevel;
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_START: {
                    // 已登录时查询游戏时长限制，不允许继续游戏则弹出下线提示
                    if (!TextUtils.equals("0" ,_65SDK.getInstance().getUid())){
                        // A reply with code "0" and allow_login "0" shows the dialog. Errors and
                        // other codes are ignored, so the next scheduled run simply asks again.
                        HttpUtil.getGameLimitTime(mActivity ,mCuid, String.valueOf(mAgeLevel) , "180", new NetHttpUtil.DataCallback<JSONObject>() {
                            @Override
                            public void callbackSuccess(JSONObject paramObject) {
                                String code = paramObject.optString("code");
                                if(TextUtils.equals("0", code)){
                                    JSONObject data = paramObject.optJSONObject("data");
                                    String allow_login = data.optString("allow_login");
                                    if (TextUtils.equals("0",allow_login)){
                                        new NoticeUserLogoutDialog(mActivity).show();
                                    }
                                }
                            }

                            @Override
                            public void callbackError(String error) {

                            }
                        });
                    }

                }
            }
        }
    };
    /**
     * Posted with a 180 s delay while an order is pending. Each run creates a new JRTTPaySend,
     * because an AsyncTask can execute only once.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // 最多重新查询三次订单状态
            if(sendCount < 3){
            Log.e("mayxiaomi123","2");
            new JRTTPaySend().execute();
                sendCount = sendCount + 1;
                // Removes any other queued posts of this runnable, so pending retries collapse
                // into the one just started.
                mHandler.removeCallbacks(mRunnable);
            }
        }

    };

    /**
     * Creates the shared adapter on the first call and returns that same object on later calls.
     */
    public static XYSdk getInstance() {
        if (instance == null) {
            instance = new XYSdk();
        }
        return instance;
    }

    @Override
    protected void parseSDKParams(SDKParams params) {
        if (params.contains("TTBUYNumber")) {
            mBuyNumber = params.getString("TTBUYNumber");
        }
        if (params.contains("TTAPPName")) {
            mTtappName = params.getString("TTAPPName");
        }
        if (params.contains("TTCid")) {
            mTtCid = params.getString("TTCid");
        }
        if (params.contains("TTChannel")) {
            mTtChannel = params.getString("TTChannel");
        }
        if (params.contains("activeUrl")) {
            hostUrl = params.getString("activeUrl");
            // For example, "a/b/query.php" becomes "a/b/". If the value has no slash, lastIndexOf
            // returns -1 and the result is an empty string.
            hostUrl = hostUrl.substring(0, hostUrl.lastIndexOf("/") + 1);
        }
        if (params.contains("aid")) {
            aid = params.getString("aid");
        }
    }

    @Override
    protected void initSDK(Activity activity) {
        mActivity = activity;

        start();

        GameSDK.getInstance().init(activity, aid, listener);

        // TeaAgent is set up only when mBuyNumber is "1". mTtCid must then hold an integer string,
        // or Integer.valueOf throws NumberFormatException.
        if (mBuyNumber.length() > 0 && mBuyNumber.equals("1")) {
            TeaAgent.init(TeaConfigBuilder.create(activity).setAppName(mTtappName).setChannel(mTtChannel).setAid(Integer.valueOf(mTtCid)).createTeaConfig());
        }

        // Registers the lifecycle callback, so pause, resume and destroy reach GameSDK and
        // TeaAgent.
        _65SDK.getInstance().setActivityCallback(iActivityCallback);
        GameSDK.getInstance().setSDKListener(listener);
    }
    /**
     * Maps GameSDK codes to _65SDK codes: init 13 becomes 1 and any other init code becomes 2,
     * logout 15 becomes 8, and any login failure becomes 5.
     */
    ISdkListener listener = new ISdkListener() {
        @Override
        public void onInitCallback(int code, String result) {
            if (code == 13) {
                _65SDK.getInstance().onInitResult(1, "init success");
            } else {
                _65SDK.getInstance().onInitResult(2, "init fail");
            }
        }



        @Override
        public void onLoginCallback(final UserModel userModel) {
            Log.e("mainthread",Thread.currentThread()+"SHOW123");
            // The float button is shown on the main thread for every login callback, before the
            // login state is checked.
            _65SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("mainthread",Thread.currentThread()+"SHOW");
                    GameSDK.getInstance().showFloatButton(mActivity);
                }
            });
            if (userModel.isLogin()) {
                final String new_user = userModel.getNew_user();
                final JSONObject jsonObject = new JSONObject();
                mCuid = userModel.getUid();
                // realInfoCode 0 sends the login directly, and 1 queries certification first. Any
                // other value neither sends a login nor reports a result.
                int realInfoCode = GameSDK.getInstance().getRealInfoCode();
                if (TextUtils.equals("0" ,String.valueOf(realInfoCode))){
                    sendLogin(userModel, new_user, jsonObject);
                }else if(TextUtils.equals("1" ,String.valueOf(realInfoCode))){
                    HttpUtil.checkCertification(mActivity ,mCuid, new NetHttpUtil.DataCallback<JSONObject>() {
                        @Override
                        public void callbackSuccess(JSONObject paramObject) {
                            String code = paramObject.optString("code");
                            String msg = paramObject.optString("msg");
                            if(TextUtils.equals("0", code)){
                                JSONObject jsonData = paramObject.optJSONObject("data");
                                // age defaults to 18. When age is 0, the code reports 47 and
                                // leaves mAgeLevel unchanged. Otherwise age_level sets mAgeLevel:
                                // {age:1, age_level:0} reports 40, and a missing age_level gives 9
                                // and reports 41.
                                int age = jsonData.optInt("age", 18);
                                if (age == 0) {
                                    GameSDK.getInstance().onqueryAntiAddictionCallback(47, "已实名,已成年");
                                    sendLogin(userModel, new_user, jsonObject);
                                } else {
                                    mAgeLevel = jsonData.optInt("age_level", 9);
                                    if (mAgeLevel == 0) {
                                        GameSDK.getInstance().onqueryAntiAddictionCallback(40, "已实名,已成年");
                                    } else {
                                        GameSDK.getInstance().onqueryAntiAddictionCallback(41, "已实名,未成年");
                                    }
                                    sendLogin(userModel, new_user, jsonObject);
                                }
                            }else {
                                // If the query fails, the login is not sent and the game is told
                                // that it failed.
                                ToastUtil.showToast(mActivity ,"查询实名认证失败" + msg);
                                _65SDK.getInstance().onLoginResult(5, "login fail");
                            }

                        }

                        @Override
                        public void callbackError(String error) {
                            ToastUtil.showToast(mActivity ,"查询实名认证失败" + error);
                            _65SDK.getInstance().onLoginResult(5, "login fail");
                        }
                    });

                }
            } else {
                _65SDK.getInstance().onLoginResult(5, "login fail");
            }
        }



        @Override
        public void onSwitchAccountCallback() {
            // The switch result is posted to the main thread with code 35.
            _65SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    _65SDK.getInstance().onSwitchAccount(35, "switch sucess");
                }
            });
        }

        @Override
        public void onLogoutCallback(int code, String result) {
            // Only code 15 is forwarded. Other logout codes are dropped.
            switch (code) {
                case 15: {
                    _65SDK.getInstance().onLogoutResult(8, "logout sucess");
                    break;
                }
            }
        }

        @Override
        public void onTTResightCallback() {
            EventUtils.setRegister("mobile", true);
        }

        @Override
        public void onPayCallback(String result) {
            // An empty result or "1" is ignored. Any other string is taken as the order id and
            // starts a status query.
            if (mBuyNumber.length() > 0 && mBuyNumber.equals("1")) {
                try {
                    if (!TextUtils.isEmpty(result) && !result.equals("1")) {
                        payOrderId = result;
                        Log.e("mayxiaomi123", payOrderId + "orderid");
                        new JRTTPaySend().execute();
                        Log.e("mayxiaomi123", "1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onqueryAntiAddictionCallback(int code, String result) {
            // Codes 40, 41 and 47 are forwarded. Any other code is dropped.
            switch (code) {
                case 40:
                    _65SDK.getInstance().onAntiAddiction(40, "已成年");
                    break;
                case 41:
                    _65SDK.getInstance().onAntiAddiction(41, "未成年");
                    break;
                case 47:
                    _65SDK.getInstance().onAntiAddiction(47, "未实名");
                    break;
            }
        }
    };
    /**
     * Builds the login JSON and sends it to loginUrl through ReqTask, and JRTTAsync handles the
     * reply. The same jsonObject is filled in, whichever branch calls this.
     */
    private void sendLogin(UserModel userModel, String new_user, JSONObject jsonObject) {

        try {
            jsonObject.put("65_token", userModel.getToken());
            jsonObject.put("65_uid", mCuid);
            jsonObject.put("new_user", new_user);
            jsonObject.put("aid", aid);
            jsonObject.put("ageLevel", mAgeLevel);
            jsonObject.put("timeLimit", "180");
            jsonObject.put("isRealName", GameSDK.getInstance().getRealInfoCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ReqTask(new JRTTAsync(), ParamsUtil.loginMap(jsonObject.toString(), _65SDK.getInstance().getSDKParams()), _65SDK.getInstance().getSDKParams().getString("loginUrl")).execute();
    }

    private Runnable logoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the scheduler thread and only hands work to the main-thread handler.
            mHandler.sendEmptyMessage(WHAT_START);
        }
    };

    /**
     * Reuses the scheduler unless it is null or shut down. Each call adds another periodic task,
     * so two calls double the checks.
     */
    public void start() {
        if (mService == null || mService.isShutdown()) {
            mService = Executors.newScheduledThreadPool(1);
        }
        // Starts with no initial delay, then waits mDelay seconds after each run ends before the
        // next one.
        mService.scheduleWithFixedDelay(logoutRunnable, 0, mDelay,
                TimeUnit.SECONDS);
    }


    @Override
    public void login(Activity context) {
        GameSDK.getInstance().login();
    }

    @Override
    public void pay(Activity activity, PayParams params) {

        com.bradara.sdk.bean.PayParams pp = new com.bradara.sdk.bean.PayParams();
        pp.setPrice(params.getPrice());
        pp.setServerName(params.getServerName());
        pp.setProductName(params.getProductName());
        pp.setProductDesc(params.getProductDesc());
        pp.setExtension(params.getExtension());
        pp.setOrderID(params.getOrderID());
        pp.setOrder_ctype(_65SDK.getInstance().getSDKParams().getString("app_channel"));
        pp.setAid(aid);
        pp.setCps_id(cpsId);
        pp.setsUid(_65SDK.getInstance().getUid());
        pp.setChannelId(_65SDK.getInstance().getChannelUserId());
        pp.setsAppChannelName(_65SDK.getInstance().getAppChannelName());

        uploadSSClickPay(params);
        GameSDK.getInstance().pay(activity, pp);
    }
    private void uploadSSClickPay(final PayParams params) {
        // Runs only when mBuyNumber is "1", on its own thread. Empty role and server fields are
        // replaced with fixed placeholder names. An exception, for example from a null getter, is
        // caught and the event is skipped.
        if (mBuyNumber.length() > 0 && mBuyNumber.equals("1")) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject uploadParam = new JSONObject();
                            uploadParam.put("price" , params.getPrice());
                            uploadParam.put("extension" , params.getExtension());
                            uploadParam.put("orderId" , params.getOrderID());
                            uploadParam.put("roleId" , !params.getRoleId().isEmpty() ? params.getRoleId() : "roleID");
                            uploadParam.put("roleName" , !params.getRoleName().isEmpty() ? params.getRoleName() : "roleName");
                            uploadParam.put("serverId" , !params.getServerId().isEmpty() ? params.getServerId() : "serverId");
                            uploadParam.put("serverName" , !params.getServerName().isEmpty() ? params.getServerName() : "serverName");

                    AppLogNewUtils.onEventV3("start_click_pay" , uploadParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        }
    }

    @Override
    public void logout(Activity context) {
        _65SDK.getInstance().onLogoutResult(8, "logout sucess");
    }

    @Override
    public void switchLogin() {
        _65SDK.getInstance().onSwitchAccount(35, "switch sucess");
    }

    @Override
    public void submitExtraData(final UserExtraData extraData) {

        GameData params = new GameData();
        params.setServerName(extraData.getServerName());
        params.setServerId(extraData.getServerID() + "");
        params.setRoleLevel(extraData.getRoleLevel());
        params.setRoleName(extraData.getRoleName());

        GameSDK.getInstance().uploadGameData(params);
        subRoleMsg(extraData);
    }
    @Override
    public void showSdkFloatWindow() {
        GameSDK.getInstance().showFloatButton(mActivity);
    }

    @Override
    public void hideSdkFloatWindow() {
        // Hiding the button is posted to the main thread, while showSdkFloatWindow calls GameSDK
        // directly.
        _65SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GameSDK.getInstance().hideFloatButton();
            }
        });
    }

    @Override
    public void onAntiAddiction() {
        _65SDK.getInstance().onAntiAddiction(40, "已成年");
    }

    /**
     * Only the pause, resume and destroy callbacks do any work. The others are empty.
     */
    IActivityCallback iActivityCallback = new IActivityCallback() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {

        }

        @Override
        public void onCreate(Bundle bundle, Activity activity) {

        }

        @Override
        public void onStart(Activity activity) {

        }

        @Override
        public void onPause(Activity activity) {
            GameSDK.getInstance().onSDKPause();

            if (mBuyNumber.length() > 0 && mBuyNumber.equals("1")) {
                TeaAgent.onPause(activity);
            }

        }

        @Override
        public void onResume(Activity activity) {
            GameSDK.getInstance().onSDKResume();

            if (mBuyNumber.length() > 0 && mBuyNumber.equals("1")) {
                TeaAgent.onResume(activity);
            }
        }

        @Override
        public void onNewIntent(Intent newIntent, Activity activity) {

        }

        @Override
        public void onStop(Activity activity) {

        }

        @Override
        public void onDestroy(Activity activity) {

            // Clears the analytics user id when the activity is destroyed.
            if (mBuyNumber.length() > 0 && mBuyNumber.equals("1")) {
                TeaAgent.setUserUniqueID(null);
            }

        }

        @Override
        public void onRestart(Activity activity) {

        }

        @Override
        public void onBackPressed(Activity activity) {

        }

        @Override
        public void onConfigurationChanged(Configuration newConfig, Activity activity) {

        }

    };
    /**
     * Parses a reply the same way as the login certification check, but only updates mAgeLevel
     * (when age is non-zero). A failure only shows a toast.
     */
    private NetHttpUtil.DataCallback<JSONObject> checkIdCardCallback = new NetHttpUtil.DataCallback<JSONObject>() {
        @Override
        public void callbackSuccess(JSONObject paramObject) {
            String code = paramObject.optString("code");
            String msg = paramObject.optString("msg");
            if(TextUtils.equals("0", code)){
                JSONObject jsonData = paramObject.optJSONObject("data");
                int age = jsonData.optInt("age" , 18);
                if (age != 0){
                    mAgeLevel = jsonData.optInt("age_level" , 9);
                }
            }else {
                ToastUtil.showToast(mActivity ,"查询实名认证失败" + msg);
            }
        }

        @Override
        public void callbackError(String error) {
            ToastUtil.showToast(mActivity ,"查询实名认证失败" + error);
        }
    };
    @Override
    public void exit() {
        showExitGameAlert();
    }

    public static void getTTResight() {

    }

    // 查询订单状态，支付成功后上报购买事件，未完成时稍后重试
    class JRTTPaySend extends AsyncTask<Void, Void, String> {
        /**
         * Reads payOrderId when the task runs, so a retry queries whichever order id is current
         * at that time.
         */
        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the main thread and sends payOrderId as order_num.
            Map<String, String> payParams = new HashMap<String, String>();
            payParams.put("order_num", payOrderId);
            return _65HttpUtils.httpGet(hostUrl + "api/common/1.0.0/query_order_mgame.php", payParams);
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty result, such as from a failed request, ends the query without a retry. A
            // JSON parse error, caught below, also ends it.
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getString("code");
                    if (resultCode.equals("0")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int status = data.getInt("order_status");
                        // Status 1 or 2 reports the purchase with order_money cut to an int, so
                        // "12.99" becomes 12. Status 0 schedules a retry, and any other status
                        // stops.
                        if (status == 1 || status == 2) {
                            String order_money = data.getString("order_money");
                            Log.e("mayxiaomi123", "pay sucesss" + order_money);
                            EventUtils.setPurchase(null, null, null, 1, null, null, true, (int) Double.parseDouble(order_money));
                        } else {
                            if (status == 0) {
                                // 180 * 1000 ms is three minutes, the same interval as the
                                // play-time checks.
                                mHandler.postDelayed(mRunnable, 180 * 1000);
                            }
                        }
                    } else if (resultCode.equals("-1")) {
                        // Code "-1" also schedules a retry. Any other code stops the query.
                        mHandler.postDelayed(mRunnable, 180 * 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the login reply. It reads the uid after the base handling has run and sets it as the
     * TeaAgent user id.
     */
    class JRTTAsync extends AsynTaskDelegateBase {
        @Override
        public void execute(String result) {
            super.execute(result);
            if (mBuyNumber.length() > 0 && mBuyNumber.equals("1")) {
                TeaAgent.setUserUniqueID(_65SDK.getInstance().getUid());
            }

        }

    }

    private void showExitGameAlert() {
        final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
        // setContentView comes after show() because the dialog installs its own layout when it is
        // first shown, and that layout would replace one set earlier.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(ResourceUtil.getLayoutId(mActivity, "xy_exitg_ame_dialog"));
        Button ok = window.findViewById(ResourceUtil.getId(mActivity, "btn_ok"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming stops the scheduler, finishes the activity and ends the process.
                mService.shutdown();
                mActivity.finish();
                System.exit(0);
            }
        });
        Button cancel = window.findViewById(ResourceUtil.getId(mActivity, "btn_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog, and the scheduler keeps running.
                dlg.cancel();
            }
        });
    }
}
