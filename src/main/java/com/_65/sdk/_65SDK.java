/*
 * Central singleton between the game and the channel adapter. onAppAttachBaseContext loads the
 * asset settings first; init then stores the activity, picks the XYSdk adapter and runs its init
 * with those settings. _65User and _65Pay read the adapter and the stored activity from here.
 * Adapter results come back through the on*Result methods, which pass them to the listener and
 * reset uid on logout or switch. Lifecycle calls are relayed to the optional activity callback.
 */
package com._65.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Channel layer entry: keeps the settings, the activity and the adapter, and hands results to the
 * game's I65SDKListener.
 */
public class _65SDK {

    private static final String TAG = "_65SDK";
    private static final String CONFIG_FILE = "_65_sdk_config.properties";
    /**
     * Created lazily by getInstance; the null check takes no lock.
     */
    private static _65SDK instance;

    private SDKParams sdkParams;
    private Activity context;
    private _65SDKAdapter2 adapter;
    private I65SDKListener listener;
    private IActivityCallback activityCallback;
    /**
     * "0" both at start and after logout or account switch. subRoleMsg sends this value as uid.
     */
    private String uid = "0";
    /**
     * Filled from the login reply's cuid, falling back to uid.
     */
    private String channelUserId;

    public static _65SDK getInstance() {
        if (instance == null) {
            instance = new _65SDK();
        }
        return instance;
    }

    /**
     * Must run before init, since init passes sdkParams to the adapter. On any read failure it
     * only logs, and still builds SDKParams from an empty or partly loaded Properties. Missing
     * keys then read as null instead of throwing.
     */
    public void onAppAttachBaseContext(Application application, Context context) {
        Properties props = new Properties();
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            try {
                props.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "read " + CONFIG_FILE + " failed", e);
        }
        sdkParams = new SDKParams(props);
    }

    public void onAppCreate(Application application) {
        Log.d(TAG, "onAppCreate");
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        Log.d(TAG, "onAppConfigurationChanged");
    }

    public void onTerminate() {
        Log.d(TAG, "onTerminate");
    }

    /**
     * Stores the activity that _65User and _65Pay later pass to the adapter. The adapter's init
     * sets cps_id, then runs parseSDKParams and initSDK. If onAppAttachBaseContext never ran,
     * sdkParams is null here.
     */
    public void init(Activity activity) {
        this.context = activity;
        adapter = XYSdk.getInstance();
        adapter.init(activity, sdkParams);
    }

    public void setSDKListener(I65SDKListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(IActivityCallback callback) {
        this.activityCallback = callback;
    }

    public _65SDKAdapter2 getAdapter() {
        return adapter;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public Activity getContext() {
        return context;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    /**
     * Returns null when the app_channel key is missing from the config file.
     */
    public String getAppChannelName() {
        return sdkParams.getString("app_channel");
    }

    /**
     * Runs the task inline when already on the main thread, otherwise posts it to the main looper.
     * Callers cannot rely on it having finished when this returns.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Results that arrive before setSDKListener are dropped, not queued.
     */
    public void onInitResult(int code, String msg) {
        if (listener != null) {
            listener.onInitResult(code, msg);
        }
    }

    public void onLoginResult(int code, String msg) {
        if (listener != null) {
            listener.onLoginResult(code, msg);
        }
    }

    /**
     * uid is reset before the listener is told, so the listener already sees "0".
     */
    public void onLogoutResult(int code, String msg) {
        uid = "0";
        if (listener != null) {
            listener.onLogoutResult(code, msg);
        }
    }

    public void onSwitchAccount(int code, String msg) {
        // Same reset as logout, so a role submitted after a switch carries uid "0" until the next
        // login sets it.
        uid = "0";
        if (listener != null) {
            listener.onSwitchAccount(code, msg);
        }
    }

    public void onAntiAddiction(int code, String msg) {
        if (listener != null) {
            listener.onAntiAddiction(code, msg);
        }
    }

    /**
     * Each lifecycle forwarder does nothing until setActivityCallback has been called.
     */
    public void onStart(Activity activity) {
        if (activityCallback != null) {
            activityCallback.onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        if (activityCallback != null) {
            activityCallback.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (activityCallback != null) {
            activityCallback.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (activityCallback != null) {
            activityCallback.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (activityCallback != null) {
            activityCallback.onDestroy(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (activityCallback != null) {
            activityCallback.onRestart(activity);
        }
    }

    public void onNewIntent(Intent intent, Activity activity) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent, activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data, activity);
        }
    }

    public void onConfigurationChanged(Configuration newConfig, Activity activity) {
        if (activityCallback != null) {
            activityCallback.onConfigurationChanged(newConfig, activity);
        }
    }
}
