/*
 * Compile-time settings: a release flag, server base URLs, service timing in milliseconds, the
 * supported channel list, and the file and preference names used for a payment plugin and a
 * downloaded core jar.
 */
package cn.jalvetix.common.util;

public class Constants {
	// 是否是正式版，true表示正式版，false表示测试版
	public static final boolean RELEASE = true;
	public static final String TF_SERVER_URL = "https://dynamic.12306.cn";
	/**
	 * 88 * 1000 = 88000 ms, the length of one alarm cycle of the ticket-left service.
	 */
	public static final int TICKET_LEFT_SERVICE_ONE_CYCLE_ALARM_TIME = 88 * 1000;
	/**
	 * 5 * 1000 = 5000 ms.
	 */
	public static final int TICKET_LEFT_SERVICE_MUSIC_TIME = 5 * 1000;
	
	public static final String TF_IKA_SERVER_URL = "http://server.example/app";
	public static final String TF_IKA_FLIGHT_URL = "http://flight.example:8069";
	public static final String[] SUPPORT_CHANNEL = new String[]{"3"};
	public static final boolean IS_OPEN_TICKET_LEFT_NOTICE = true;
	public static final String ALIPAY_URL = "https://msp.alipay.com/x.htm";
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_2.5.0_1221.apk";
	public static final String TRAIN_CORE_TEMP_NAME = "ika_tf_temp_147.jar";
	public static final String TRAIN_CORE_FILE_NAME = "ika_core_147.jar";
	public static final String SP_TRAIN_CORE_VERSION = "sp_train_core_version_147";
	public static final int CORE_VERSION_ASSETS = 1;
}
