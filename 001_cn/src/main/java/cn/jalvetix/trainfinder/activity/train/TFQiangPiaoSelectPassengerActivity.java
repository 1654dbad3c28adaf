package cn.jalvetix.trainfinder.activity.train;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The grab-ticket screen's date helpers, which the other screens use: the day of the week, and the
 * times at which grabbing may stop before a train leaves.
 */
public class TFQiangPiaoSelectPassengerActivity {

	private static final String[] WEEK_DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** Hours before departure at which grabbing may stop. */
	private static final int[] STOP_HOURS = { 1, 2, 3, 6, 12, 24 };

	/** The day of the week of the date, e.g. "周三". */
	public static String getWeekDayText(Calendar calendar) {
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * The departure itself, then each stop time (so many hours before departure) still after now.
	 * Only the departure means it leaves too soon to grab.
	 */
	public static List<Calendar> getTimeCalendars(Calendar now, Calendar departure) {
		List<Calendar> calendars = new ArrayList<Calendar>();
		calendars.add(departure);
		for (int hours : STOP_HOURS) {
			Calendar c = (Calendar) departure.clone();
			c.add(Calendar.HOUR_OF_DAY, -hours);
			if (c.after(now)) {
				calendars.add(c);
			}
		}
		return calendars;
	}

	/** The texts of the stop times of getTimeCalendars (without the departure), e.g. "发车前2小时 (08:35)". */
	public static List<String> getTimeStrings(Calendar now, Calendar departure) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		List<String> strings = new ArrayList<String>();
		List<Calendar> calendars = getTimeCalendars(now, departure);
		for (int i = 1; i < calendars.size(); i++) {
			strings.add("发车前" + STOP_HOURS[i - 1] + "小时 (" + format.format(calendars.get(i).getTime()) + ")");
		}
		return strings;
	}
}
