package cn.jalvetix.common.util;

/** 席别代码转为票价数据里的键：单个数字的代码前加 "A"（如 "3" → "A3"），其余不变 */
public class SeatCodeUtil {

	public static String convertCode(String code) {
		if (code != null && code.length() == 1 && Character.isDigit(code.charAt(0))) {
			return "A" + code;
		}
		return code;
	}

	public static String toSeatKey(String code) {
		return convertCode(code);
	}
}
