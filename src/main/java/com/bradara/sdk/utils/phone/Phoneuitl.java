/*
 * Adds FLAG_FULLSCREEN to the activity's window and never clears it, so undoing it needs a
 * separate clear.
 */
package com.bradara.sdk.utils.phone;

import android.app.Activity;
import android.view.WindowManager;

public class Phoneuitl {

    // Shows the activity's window fullscreen
    public static void getScreenFlag(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
