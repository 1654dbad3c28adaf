package cn.jalvetix.common.util;

import java.util.HashMap;

/** 乘客类型代码 → 名称，见 DictUtil */
public class PassengerTypeUtil {

	public static HashMap<String, String> getTypeNameMap() {
		return DictUtil.getPassengerTypeNameMap();
	}
}
