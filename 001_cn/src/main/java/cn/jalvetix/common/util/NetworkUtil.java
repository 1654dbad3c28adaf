package cn.jalvetix.common.util;

import java.util.Calendar;

/** NetworkUtils 的别名 */
public class NetworkUtil extends NetworkUtils {

	public static Calendar getNowCalendar() {
		return CalendarUtil.getCurrentCalendar();
	}
}
