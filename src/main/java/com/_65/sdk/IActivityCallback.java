/*
 * Activity lifecycle hooks, each taking the activity as its last argument. _65SDK forwards start,
 * resume, pause, stop, destroy, restart, new intent, activity result and configuration changes to
 * the single registered callback.
 */
package com._65.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IActivityCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity);

    void onCreate(Bundle bundle, Activity activity);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onNewIntent(Intent newIntent, Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    /**
     * The _65SDK class shown here forwards neither onCreate nor onBackPressed.
     */
    void onBackPressed(Activity activity);

    void onConfigurationChanged(Configuration newConfig, Activity activity);
}
