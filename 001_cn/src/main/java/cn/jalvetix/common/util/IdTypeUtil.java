package cn.jalvetix.common.util;

import com.jalvetix.train12306.response.GetTicketDetailResponse.Item;

import java.util.ArrayList;
import java.util.List;

/** 证件类型、票种的名称 */
public class IdTypeUtil {

	/** 证件号以 "8" 开头的是港澳台居民居住证（代码同为 "1"）；未知代码为 "" */
	public static String getIdTypeName(String code, String idNumber) {
		if (code != null) {
			if ("1".equals(code) && idNumber != null && idNumber.startsWith("8")) {
				return "港澳台居民居住证";
			}
			// 代码 "1" 取第一项，即中国居民身份证
			for (String[] pair : DictUtil.certTypes()) {
				if (code.equals(pair[1])) {
					return pair[0];
				}
			}
		}
		return "";
	}

	public static String getCardType(String code, String idNumber) {
		return getIdTypeName(code, idNumber);
	}

	public static String getCardTypeName(String code, String idNumber) {
		return getIdTypeName(code, idNumber);
	}

	/** 票种代码的名称；未知代码为 "" */
	public static String getTicketTypeName(String code) {
		String name = DictUtil.getPassengerTypeNameMap().get(code);
		return name == null ? "" : name;
	}

	public static String getGrabTicketTypeName(String code) {
		return getTicketTypeName(code);
	}

	/** 各席别（名称、代码） */
	public static List<Item> getSeatMapItems() {
		List<Item> items = new ArrayList<Item>();
		for (String[] pair : DictUtil.seatTypes()) {
			items.add(new Item(pair[0], pair[1]));
		}
		return items;
	}

	/** 可购的票种：成人、儿童、残军 */
	public static List<Item> getHasTicketItems() {
		List<Item> items = new ArrayList<Item>();
		items.add(new Item("成人", "1"));
		items.add(new Item("儿童", "2"));
		items.add(new Item("残军", "4"));
		return items;
	}
}
