/*
 * A lazily created singleton that keeps the idfv string in the private "xy_sdk" preferences file,
 * which HttpUtil.post attaches to every request.
 */
package com.bradara.sdk.utils;

import android.content.Context;

public class SharedPreferencesHelper {
    private static final String NAME = "xy_sdk";
    private static final String KEY_IDFV = "idfv";
    private static SharedPreferencesHelper instance;

    public static synchronized SharedPreferencesHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesHelper();
        }
        return instance;
    }

    public String getIdfv(Context context) {
        // Returns an empty string until setIdfv has stored a value.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(KEY_IDFV, "");
    }

    public void setIdfv(Context context, String idfv) {
        // apply writes to disk asynchronously, but later reads in the same process already see the
        // new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(KEY_IDFV, idfv).apply();
    }
}
