package cn.jalvetix.common.util;

public class KeyUtils {
	//sp in core
	public final static String KEY_SP_IN_APK = "key_sp_in_core";
	
	public final static String KEY_NOTICE_DEPARTURE_TIME_BEFORE_TIME_LENGTH = "key_notice_departure_time_before_time_length";
	
}
