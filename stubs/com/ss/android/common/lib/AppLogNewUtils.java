// Stand-in for the TeaAgent analytics SDK (not served by any registry): records events in TeaAgent.calls.
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

import org.json.JSONObject;

public class AppLogNewUtils {
    public static void onEventV3(String event, JSONObject params) {
        TeaAgent.calls.add("onEventV3 " + event + " " + params);
    }
}
