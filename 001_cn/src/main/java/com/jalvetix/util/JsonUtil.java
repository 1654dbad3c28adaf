package com.jalvetix.util;

import com.jalvetix.common.JsonUtils;

/** JsonUtils 的别名 */
public class JsonUtil extends JsonUtils {

	public static <T> T parse(String json, Class<T> clazz) {
		return fromJson(json, clazz);
	}
}
