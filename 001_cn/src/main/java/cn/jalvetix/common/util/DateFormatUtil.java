package cn.jalvetix.common.util;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期格式与输入校验。读流、网络图片、手机号等与 StringUtils 相同（它的别名）。
 */
public class DateFormatUtil extends StringUtils {

	public static String format(Calendar cal, String pattern, Locale locale) {
		return new SimpleDateFormat(pattern, locale).format(cal.getTime());
	}

	/** yyyy-MM-dd */
	public static String format(Calendar cal) {
		return formatDateWithoutTime(cal);
	}

	public static String formatDate(Calendar cal) {
		return formatDateWithoutTime(cal);
	}

	public static String formatDate(int year, int month, int day) {
		return formatDateWithoutTime(year, month, day);
	}

	public static String formatDate(Calendar cal, String pattern, Locale locale) {
		return format(cal, pattern, locale);
	}

	public static String formatCalendar(Calendar cal) {
		return formatDateWithoutTime(cal);
	}

	/** yyyyMMdd */
	public static String formatCompactDate(Calendar cal) {
		return format(cal, "yyyyMMdd", Locale.CHINA);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String formatDateTime(Calendar cal) {
		return format(cal, "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	}

	/** 毫秒数写成“x小时y分” */
	public static String formatDuration(long millis) {
		long minutes = millis / 60000L;
		long hours = minutes / 60;
		minutes = minutes % 60;
		if (hours > 0) {
			return hours + "小时" + minutes + "分";
		}
		return minutes + "分";
	}

	/** 比较以点分隔的版本号：a 新返回 1，相同返回 0，旧返回 -1 */
	public static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (va != vb) {
				return va > vb ? 1 : -1;
			}
		}
		return 0;
	}

	/** 清空会话时调用；日期格式不缓存状态，无需清理 */
	public static void reset() {
	}

	public static String getNameFromPath(String path) {
		return getFileNameFromUrl(path);
	}

	public static String readStream(InputStream in) {
		return streamToString(in);
	}

	public static boolean loadImage(ImageView view, String url, Context context, boolean fitSize,
			BaseAdapter adapter, int width, int height) {
		return showNetPicture(view, url, context, fitSize, adapter, width, height);
	}

	public static boolean isMobileNumber(String mobile) {
		return isValidMobile(mobile);
	}

	public static boolean isMobile(String mobile) {
		return isValidMobile(mobile);
	}

	/** 手机号或带区号的固定电话 */
	public static boolean isValidContact(String phone) {
		return isValidMobile(phone) || (phone != null && phone.trim().matches("0\\d{2,3}-?\\d{7,8}"));
	}

	public static boolean isValidName(String name) {
		return isValidPassengerName(name);
	}

	/** 姓名长度：汉字按 2 计，3 到 30 */
	public static boolean isNameLengthValid(String name) {
		if (name == null) {
			return false;
		}
		int len = 0;
		for (char c : name.trim().toCharArray()) {
			len += c > 0xff ? 2 : 1;
		}
		return len >= 3 && len <= 30;
	}

	public static boolean isValidEmail(String email) {
		return email != null && email.trim().matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 18 位身份证号（校验末位）或 15 位旧号 */
	public static boolean isValidIdCardNo(String no) {
		if (no == null) {
			return false;
		}
		no = no.trim();
		if (no.matches("\\d{15}")) {
			return true;
		}
		if (!no.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		String check = "10X98765432";
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (no.charAt(i) - '0') * weight[i];
		}
		return Character.toUpperCase(no.charAt(17)) == check.charAt(sum % 11);
	}

	/** 港澳通行证：H 或 M 开头加 8 到 10 位数字 */
	public static boolean isValidHkMacaoNo(String no) {
		return no != null && no.trim().matches("[HMhm]\\d{8,10}");
	}

	/** 台湾通行证：8 位或 10 位 */
	public static boolean isValidTaiwanNo(String no) {
		return no != null && no.trim().matches("\\d{8}|[\\dA-Za-z]{10}");
	}

	/** 护照：5 到 17 位字母或数字 */
	public static boolean isValidPassportNo(String no) {
		return no != null && no.trim().matches("[A-Za-z0-9]{5,17}");
	}
}
