/*
 * Forwards application lifecycle events to _65SDK. It sets up multidex, the SDK log and the static
 * instance in attachBaseContext, which runs before onCreate.
 */
package com._65.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

public class _65Application extends Application {
    private static _65Application instance;

	@Override
	public void onCreate() {
		super.onCreate();
        Log.w("xy","onCreate()");
		_65SDK.getInstance().onAppCreate(this);
	}

    public static _65Application getInstance() {
        // Returns the object stored by attachBaseContext. A call made before that creates a bare
        // Application that is attached to no context.
        if (instance == null) {
            instance = new _65Application();
        }
        return instance;
    }


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        // Installs multidex before any _65SDK code runs, so classes in secondary dex files can be
        // loaded.
        MultiDex.install(this);
        com._65.sdk.log.Log.init(base);
        Log.w("xy","attachBaseContext()");
        _65SDK.getInstance().onAppAttachBaseContext(this, base);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        Log.w("xy","onConfigurationChanged()");
		_65SDK.getInstance().onAppConfigurationChanged(this, newConfig);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		_65SDK.getInstance().onTerminate();
		// The log is closed only after _65SDK has handled termination.
		com._65.sdk.log.Log.destroy();
	}

}
