// Stand-in for the TeaAgent analytics SDK (not served by any registry): records events in TeaAgent.calls.
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

public class EventUtils {
    public static void setRegister(String method, boolean success) {
        TeaAgent.calls.add("setRegister " + method + " " + success);
    }

    public static void setPurchase(String type, String name, String id, int num, String channel, String currency,
                                   boolean success, int amount) {
        TeaAgent.calls.add("setPurchase " + type + " " + name + " " + id + " " + num + " " + channel + " "
                + currency + " " + success + " " + amount);
    }
}
