package cn.jalvetix.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** 日期的解析和按格式写出 */
public class DateUtil {

	public static Calendar getCalendar() {
		return CalendarUtil.getCurrentCalendar();
	}

	/** 解析 yyyy-MM-dd；解析失败时返回今天 */
	public static Calendar parseCalendar(String date) {
		Calendar c = getCalendar();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c;
	}

	/** yyyy-MM-dd 写成 yyyy年MM月dd日；无法解析时原样返回 */
	public static String formatDate(String date) {
		try {
			return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(
					new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	/** pattern 依次接收年、月（从 1 起）、日，如 "%4d年%2d月%2d日" */
	public static String format(String pattern, Calendar c) {
		return String.format(Locale.CHINA, pattern, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}
}
