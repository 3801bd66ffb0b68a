/*
 * Shared keys and endpoints for the account layer. Intent extra names link GameSDK.openPay to
 * XyPayActivity. Server base URLs and event names are also kept here.
 */
package com.bradara.sdk;

public class ConstantValue {
    // Intent extra keys for XyPayActivity
    public static final String WEBVIEWURL = "webview_url";
    public static final String PAYORDERID = "pay_order_id";
    // Account server and pay page
    public static String BASE_URL = "http://127.0.0.1:18765/sdk/";
    public static String PAY_URL = "http://127.0.0.1:18765/pay";

    // Event names sent to the account server
    public static class Even {
        public static final String closeeven_regist_meum_three_icon = "closeeven_regist_meum_three_icon";
        public static final String even_phone_regist_1step = "even_phone_regist_1step";
        public static final String even_phone_regist_click_getCodeButton = "even_phone_regist_click_getCodeButton";
        public static final String even_phone_regist_codeSendSussec = "even_phone_regist_codeSendSussec";
    }
}
