package com.jalvetix.util;

import com.jalvetix.common.JsonUtils;

/** 把对象写成 JSON 文字，用于日志 */
public class Utils {

	public static String toString(Object obj) {
		return JsonUtils.toJson(obj);
	}
}
