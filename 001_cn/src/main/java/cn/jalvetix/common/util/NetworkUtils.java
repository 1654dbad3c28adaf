package cn.jalvetix.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/** 网络状态、12306 服务时间和几个显示格式 */
public class NetworkUtils {

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 12306 每天 23 点到次日 7 点不办理购票业务 */
	public static boolean isOutOfServiceTime() {
		int hour = CalendarUtil.getCurrentCalendar().get(Calendar.HOUR_OF_DAY);
		return hour >= 23 || hour < 7;
	}

	public static boolean isServiceClosed() {
		return isOutOfServiceTime();
	}

	/** 下载的脚本在缓存目录中的路径 */
	public static String getCachePath(Context context, String fileName) {
		return context.getCacheDir().getAbsolutePath() + File.separator + fileName;
	}

	/** days 天的毫秒数 */
	public static long getDelayMillis(int days) {
		return days * 24L * 60 * 60 * 1000;
	}

	/** 车厢号，如 "05" 写成 "05车" */
	public static String formatCarriageNo(String no) {
		if (no == null) {
			return "";
		}
		return no.endsWith("车") ? no : no + "车";
	}

	public static String formatCarriageNumber(String no) {
		return formatCarriageNo(no);
	}

	/** "￥12.5" 写成 "￥12.50"；不是数字时原样返回 */
	public static String formatPrice(String price) {
		if (price == null) {
			return "";
		}
		String number = price.startsWith("￥") ? price.substring(1) : price;
		try {
			return "￥" + String.format(Locale.CHINA, "%.2f", Double.parseDouble(number.trim()));
		} catch (NumberFormatException e) {
			return price;
		}
	}
}
