/*
 * Holds the shared request and parameter key names, the address and folder for error-log uploads,
 * and the numeric plugin type codes that the SDK uses elsewhere.
 */
package com._65.sdk;

public class Constants {

	public static final String APP_CVER = "cver";
	public static final String JSONDATA = "jsondata";
	public static final String PRIVATEKEY = "privatekey";
	public static final String CHANNEL_RESULT = "channel_result";
	public static final String ACTION = "action";
	public static final String TYPE = "type";
	public static final String MAC = "mac";
	public static final String GAMEID = "gid";
	public static final String CHANNELID = "cid";
	public static final String CTYPE = "ctype";
	public static final String SERVICEID = "sid";
	public static final String APPID = "appid";
	/**
	 * Some constant names differ from their values: DEVICENO holds "equipmentid" and DEVICETOKEN
	 * holds "equipmentidfv". Match server fields by value.
	 */
	public static final String DEVICENO = "equipmentid";
	public static final String DEVICETOKEN = "equipmentidfv";

	/**
	 * sdk返回错误的提交地址
	 */
	public static String URL = "http://errorlog.example/sdk_error_log.php";
	/**
	 * 错误日志目录
	 */
	public static String ERROR_LOG_PATH = "/GameSdk_merge/errorlog/";

	/**
	 * 渠道用户插件
	 */
	public static final int PLUGIN_TYPE_USER = 1;
	/**
	 * 渠道支付插件
	 */
	public static final int PLUGIN_TYPE_PAY = PLUGIN_TYPE_USER + 1;
	/**
	 * 推送插件
	 */
	public static final int PLUGIN_TYPE_PUSH = PLUGIN_TYPE_PAY + 1;
	/**
	 * 分享插件
	 */
	public static final int PLUGIN_TYPE_SHARE = PLUGIN_TYPE_PUSH + 1;
	/**
	 * 数据分析统计插件
	 */
	public static final int PLUGIN_TYPE_ANALYTICS = PLUGIN_TYPE_SHARE + 1;
	/**
	 * 下载插件
	 */
	public static final int PLUGIN_TYPE_DOWNLOAD = PLUGIN_TYPE_ANALYTICS + 1;

}
