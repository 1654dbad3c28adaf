/*
 * Reads a server's date over HTTP, stores the offset between a supplied network time and the local
 * clock in shared preferences, and applies that offset to a GMT+8 calendar. Until
 * saveTimeDeltaCompareTo12306 has stored an offset, getCalendarRemineTo12306 returns plain local
 * time.
 */
package cn.jalvetix.commen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.TimeZone;

public class CoreCommonUtils {
	
	private static final String tag = "CoreCommonUtils";
	
	
	
	/**
	 * Returns the response's Date header in epoch milliseconds, or -1 if the URL or the connection
	 * fails; URLConnection.getDate gives 0 when the header is missing.
	 */
	public static long getNetTime() {
		URL url = null;// 取得资源对象
		try {
			url = new URL("http://www.baidu.com");
			URLConnection uc = url.openConnection();// 生成连接对象
			uc.connect(); // 发出连接
			long ld = uc.getDate(); // 取得网站日期时间

			return ld;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	//将网络时间与本地时间的毫秒差值保存到本地  
	public static void saveTimeDeltaCompareTo12306(Context mContext, String mills) {
		try {
			// A non-numeric mills throws NumberFormatException, which the catch swallows, so
			// nothing is saved.
			long millsLong = Long.valueOf(mills);
			SharedPreferences sp = mContext.getSharedPreferences(CoreKeyUtils.KEY_SP_IN_CORE, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			// Stores network minus local in milliseconds: network 1,000,500 and local 1,000,000
			// store 500. getTimeInMillis is an epoch value, so the GMT+8 zone does not change the
			// difference.
			ed.putLong(CoreKeyUtils.KEY_LOCAL_TIME_DELTA_COMPARE_WITH_NET_TIME_IN_MILLS, millsLong - Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00")).getTimeInMillis());
			ed.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//获得更准确的日历对象，时间与12306保持一致【GMT+8:00】
	public static Calendar getCalendarRemineTo12306(Context mContext) {
		Calendar calTemp = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		if (mContext!=null) {
			SharedPreferences sp = mContext.getSharedPreferences(CoreKeyUtils.KEY_SP_IN_CORE, Context.MODE_PRIVATE);
			if (sp.contains(CoreKeyUtils.KEY_LOCAL_TIME_DELTA_COMPARE_WITH_NET_TIME_IN_MILLS)) {
				long delta = sp.getLong(CoreKeyUtils.KEY_LOCAL_TIME_DELTA_COMPARE_WITH_NET_TIME_IN_MILLS, 0);
				
				// Adding the stored delta moves the local instant onto the network one: local
				// 1,000,000 with delta 500 becomes 1,000,500.
				long nowTimeMills = calTemp.getTimeInMillis() + delta;
				calTemp.setTimeInMillis(nowTimeMills);
			}
			return calTemp;
		}
		return calTemp;
	}
}
