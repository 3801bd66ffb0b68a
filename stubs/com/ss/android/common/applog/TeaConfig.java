// Stand-in for the TeaAgent analytics SDK (not served by any registry): the settings holder.
package com.ss.android.common.applog;

public class TeaConfig {
    public String appName;
    public String channel;
    public int aid;
}
