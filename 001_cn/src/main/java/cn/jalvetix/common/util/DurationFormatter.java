package cn.jalvetix.common.util;

import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;
import com.jalvetix.train12306.response.QueryTicketNewResponse.SeatInfo;

/** 车次列表用：解析 "HH:mm" 形式的时刻和历时，拼出各席别余票、票价的 HTML 文字 */
public class DurationFormatter {

	private static final String COLOR_ENABLED = "#FF7F00";
	private static final String COLOR_DISABLED = "#999999";

	/** "HH:mm" 转为分钟数；无法解析时为 0 */
	public static long parseMinutes(String time) {
		if (time == null) {
			return 0;
		}
		String[] parts = time.trim().split(":");
		if (parts.length < 2) {
			return 0;
		}
		try {
			return Long.parseLong(parts[0].trim()) * 60 + Long.parseLong(parts[1].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "HH:mm" 转为毫秒数 */
	public static long parseTime(String time) {
		return parseMinutes(time) * 60000L;
	}

	/** 出发时刻或历时的比较值 */
	public static long parseTimeValue(String time) {
		return parseMinutes(time);
	}

	/** 到达时刻的比较值 */
	public static long parseArriveTimeValue(String arriveTime) {
		return parseMinutes(arriveTime);
	}

	/** 历时 "HH:mm" 写成 "X小时Y分" */
	public static CharSequence formatDuration(String lastTime) {
		return DateFormatUtil.formatDuration(parseTime(lastTime));
	}

	/** withPrice 时为票价，否则为余票 */
	public static String formatSeatsHtml(QueryTicketData data, boolean enabled, boolean shortName,
			boolean withPrice) {
		if (withPrice) {
			return buildSeatClassString(data, enabled, shortName, true, false);
		}
		return buildSeatLeftString(data, enabled, shortName, false);
	}

	/**
	 * 各席别的票价，如 "二等座 ¥100.0"；enabled 为 false 时整段灰色。
	 * withPrice 为 false 时只写席别名。ikaPriceSource 只说明票价的来源，不改变写法。
	 */
	public static String buildSeatClassString(QueryTicketData data, boolean enabled, boolean shortName,
			boolean withPrice, boolean ikaPriceSource) {
		StringBuilder sb = new StringBuilder();
		if (data == null || data.seatArray == null) {
			return "";
		}
		for (SeatInfo seat : data.seatArray) {
			if (sb.length() > 0) {
				sb.append("&nbsp;&nbsp;");
			}
			sb.append(seatName(seat, shortName));
			if (withPrice && seat.price > 0) {
				sb.append("&nbsp;¥").append(seat.price);
			}
		}
		return color(sb.toString(), enabled);
	}

	/** 各席别的余票，如 "二等座:有 硬卧:5"；有票的席别在 enabled 时标色，其余灰色 */
	public static String buildSeatLeftString(QueryTicketData data, boolean enabled, boolean shortName,
			boolean ikaPriceSource) {
		StringBuilder sb = new StringBuilder();
		if (data == null || data.seatArray == null) {
			return "";
		}
		for (SeatInfo seat : data.seatArray) {
			if (sb.length() > 0) {
				sb.append("&nbsp;&nbsp;");
			}
			String count = seat.count == null ? "--" : seat.count;
			sb.append(color(seatName(seat, shortName) + ":" + count, enabled && hasTicket(count)));
		}
		return sb.toString();
	}

	private static String seatName(SeatInfo seat, boolean shortName) {
		if (shortName && seat.shortName != null) {
			return seat.shortName;
		}
		return seat.name;
	}

	private static boolean hasTicket(String count) {
		if ("有".equals(count)) {
			return true;
		}
		try {
			return Integer.parseInt(count.trim()) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static String color(String text, boolean enabled) {
		return "<font color=\"" + (enabled ? COLOR_ENABLED : COLOR_DISABLED) + "\">" + text + "</font>";
	}
}
