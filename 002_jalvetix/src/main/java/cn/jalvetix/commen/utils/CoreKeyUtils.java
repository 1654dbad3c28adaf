/*
 * Holds string keys for shared preferences: the preferences file name used by the core code and
 * the names of entries stored in it. CoreCommonUtils reads and writes the time offset under
 * KEY_SP_IN_CORE.
 */
package cn.jalvetix.commen.utils;

public class CoreKeyUtils {

	//核心代码中char、boolean等类型的key类文件
	public static final String KEY_SP_IN_CORE = "key_sp_in_core";  //核心代码需要用到的sharedPreferences文件
	  
	  
	/**
	 * The value under this key is a long in milliseconds, network time minus local time.
	 */
	public static final String KEY_LOCAL_TIME_DELTA_COMPARE_WITH_NET_TIME_IN_MILLS = "key_local_time_delta_compare_with_net_time_in_mills";  //本地时间与服务器时间的毫秒数相差值
	
	public static final String KEY_ORDER_TIME_IN_SUBMIT_FOR_UNCOMPLETE_LIST = "key_order_time_in_submit_for_uncomplete_list";  //保存选票界面信息时的时间
	
	public static final String KEY_USED_VERSION_MARKETS = "key_used_version_markets";  //最新版使用到的站点库信息
  
	public static final String KEY_IS_CURRENT_USED_VERSION_MARKETS_SAVED = "key_is_current_used_version_markets_saved";  //判断最新版使用到的站点库信息是否写入过数据库的key
	
	public static final String KEY_NOTICE_DEPARTURE_TIME_BEFORE_TIME_LENGTH = "key_notice_departure_time_before_time_length";  //开往提前毫秒数
}
