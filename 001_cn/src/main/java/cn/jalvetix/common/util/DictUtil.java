package cn.jalvetix.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** 乘客类型、证件类型、席别的名称与代码 */
public class DictUtil {

	private static final String[][] PASSENGER_TYPES = {
			{ "成人", "1" }, { "儿童", "2" }, { "学生", "3" }, { "残军", "4" } };

	private static final String[][] CERT_TYPES = {
			{ "中国居民身份证", "1" }, { "外国人永久居留身份证", "H" }, { "港澳台居民居住证", "1" },
			{ "港澳通行证", "C" }, { "台湾通行证", "G" }, { "护照", "B" } };

	private static final String[][] SEAT_TYPES = {
			{ "商务座", "9" }, { "特等座", "P" }, { "一等座", "M" }, { "二等座", "O" },
			{ "高级软卧", "6" }, { "软卧", "4" }, { "硬卧", "3" }, { "软座", "2" }, { "硬座", "1" },
			{ "无座", "WZ" } };

	/** 名称 → 代码 */
	private static HashMap<String, String> nameToCode(String[][] pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String[] pair : pairs) {
			map.put(pair[0], pair[1]);
		}
		return map;
	}

	/** 代码 → 名称 */
	private static HashMap<String, String> codeToName(String[][] pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String[] pair : pairs) {
			if (!map.containsKey(pair[1])) {
				map.put(pair[1], pair[0]);
			}
		}
		return map;
	}

	/** 证件名称 → 证件代码 */
	public static HashMap<String, String> getCertTypeCodeMap() {
		return nameToCode(CERT_TYPES);
	}

	/** 乘客类型名称 → 代码 */
	public static HashMap<String, String> getPassengerTypeCodeMap() {
		return nameToCode(PASSENGER_TYPES);
	}

	/** 乘客类型代码 → 名称 */
	public static HashMap<String, String> getPassengerTypeNameMap() {
		return codeToName(PASSENGER_TYPES);
	}

	public static HashMap<String, String> getPassengerTypes() {
		return getPassengerTypeNameMap();
	}

	public static List<String> getPassengerTypeNames() {
		List<String> names = new ArrayList<String>();
		for (String[] pair : PASSENGER_TYPES) {
			names.add(pair[0]);
		}
		return names;
	}

	/** 代购下单可选的乘客类型 */
	public static List<String> getPurPassengerTypeNames() {
		return new ArrayList<String>(Arrays.asList("成人", "儿童"));
	}

	/** 席别名称 → 代码 */
	public static HashMap<String, String> getSeatTypeCodeMap() {
		return nameToCode(SEAT_TYPES);
	}

	static String[][] certTypes() {
		return CERT_TYPES;
	}

	static String[][] seatTypes() {
		return SEAT_TYPES;
	}
}
