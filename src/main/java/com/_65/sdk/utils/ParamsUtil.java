/*
 * Builds the form map sent to the login server: the channel's JSON reply plus ids read from the
 * SDK settings.
 */
package com._65.sdk.utils;

import com._65.sdk.Constants;
import com._65.sdk.SDKParams;

import java.util.HashMap;
import java.util.Map;

public class ParamsUtil {

    /** Form for the loginUrl server. */
    public static Map<String, String> loginMap(String json, SDKParams params) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(Constants.JSONDATA, json);
        // The aid setting fills both GAMEID and APPID. Missing settings become null map values.
        map.put(Constants.GAMEID, params.getString("aid"));
        map.put(Constants.CHANNELID, params.getString("app_channel"));
        map.put(Constants.APPID, params.getString("aid"));
        return map;
    }
}
