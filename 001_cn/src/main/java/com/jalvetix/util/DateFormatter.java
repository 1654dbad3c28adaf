package com.jalvetix.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 按给定格式写出日期 */
public class DateFormatter {

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String format(Calendar cal, String pattern) {
		return format(cal.getTime(), pattern);
	}
}
