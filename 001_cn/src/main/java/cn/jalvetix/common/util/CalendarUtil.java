package cn.jalvetix.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.jalvetix.commen.utils.CoreCommonUtils;
import cn.jalvetix.trainfinder.controller.train.config.ConfigManager;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 当前时间（与 12306 对时后的北京时间）、可订票日期和学生票时段。
 */
public class CalendarUtil {

	/** 当前时间，按保存的 12306 时差校正 */
	public static Calendar getCurrentCalendar(Context context) {
		return CoreCommonUtils.getCalendarRemineTo12306(context);
	}

	public static Calendar getCurrentCalendar() {
		return getCurrentCalendar(AppContext.getContext());
	}

	public static Calendar now() {
		return getCurrentCalendar();
	}

	public static Calendar getNow() {
		return getCurrentCalendar();
	}

	public static Calendar newCalendar() {
		return getCurrentCalendar();
	}

	public static Calendar getCalendar() {
		return getCurrentCalendar();
	}

	public static Calendar getNowCalendar(Activity activity) {
		return getCurrentCalendar(activity);
	}

	/** 默认的乘车日期：今天 */
	public static Calendar getDefaultCalendar() {
		return getCurrentCalendar();
	}

	/** 可订票的第一天：今天 0 点 */
	public static Calendar getWindowStart() {
		Calendar c = getCurrentCalendar();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** 可订票的最后一天的 23:59:59，天数取 CacheUtils.getMaxDaysLimit() */
	public static Calendar getWindowEnd() {
		Calendar c = getWindowStart();
		c.add(Calendar.DATE, CacheUtils.getMaxDaysLimit());
		c.add(Calendar.MILLISECOND, -1);
		return c;
	}

	/**
	 * 代购预售的最后一天的 23:59:59，天数取规则配置 ticket_list_ticket_pre_sale_max_day_limit，
	 * 不少于可订票的天数
	 */
	public static Calendar getPreSaleEnd() {
		Calendar c = getWindowStart();
		c.add(Calendar.DATE, Math.max(CacheUtils.getMaxDaysLimit(),
				ConfigManager.getConfigInt("ticket_list_ticket_pre_sale_max_day_limit")));
		c.add(Calendar.MILLISECOND, -1);
		return c;
	}

	/** 可选的第一天和最后一天（调用方以 get(1) 取最后一天）：可订票之后到代购预售的最后一天 */
	public static List<Calendar> getDefaultDates() throws JSONException {
		List<Calendar> dates = new ArrayList<Calendar>();
		dates.add(getWindowStart());
		dates.add(getPreSaleEnd());
		return dates;
	}

	/** 12306 可订票的第一天和最后一天 */
	public static List<Calendar> getResignDates() throws JSONException {
		List<Calendar> dates = new ArrayList<Calendar>();
		dates.add(getWindowStart());
		dates.add(getWindowEnd());
		return dates;
	}

	/** 可订票日期中在学生票时段内的第一天和最后一天 */
	public static List<Calendar> getStudentDates() throws JSONException {
		List<Calendar> dates = new ArrayList<Calendar>();
		Calendar end = getWindowEnd();
		for (Calendar c = getWindowStart(); !c.after(end); c.add(Calendar.DATE, 1)) {
			if (isStudentPeriod(c)) {
				if (dates.size() == 2) {
					dates.remove(1);
				}
				dates.add((Calendar) c.clone());
			}
		}
		return dates;
	}

	/** 学生票时段：暑假 6 月至 9 月，寒假 12 月至次年 3 月 */
	public static boolean isStudentPeriod(Calendar c) {
		int month = c.get(Calendar.MONTH);
		return (month >= Calendar.JUNE && month <= Calendar.SEPTEMBER)
				|| month == Calendar.DECEMBER || month <= Calendar.MARCH;
	}

	public static boolean isInStudentPeriod() {
		return isStudentPeriod(getCurrentCalendar());
	}

	/** 日期在可订票范围内 */
	public static boolean isAvailable(Calendar c) {
		return c != null && !c.before(getWindowStart()) && !c.after(getWindowEnd());
	}

	public static boolean isDateValid(Calendar c) {
		return isAvailable(c);
	}

	/** 售票时间内（不在 NetworkUtils 的停售时段） */
	public static boolean isSaleOpen() {
		return !NetworkUtils.isOutOfServiceTime();
	}

	public static boolean isWeixinInstalled(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
