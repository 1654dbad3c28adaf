package com.jalvetix.util;

import cn.jalvetix.common.util.LogUtil;

/** 不带 tag 的日志，经 LogUtil 输出 */
public class AppLogger extends LogUtil {

	private static final String TAG = "AppLogger";

	public static void log(String msg) {
		LogUtil.log(TAG, msg);
	}

	public static void debug(String msg) {
		LogUtil.debug(TAG, msg);
	}
}
