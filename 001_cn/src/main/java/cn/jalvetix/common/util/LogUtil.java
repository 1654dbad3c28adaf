package cn.jalvetix.common.util;

import android.util.Log;

import com.jalvetix.common.JsonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 日志工具：所有日志都经过 android.util.Log。LogUtils、AppLog 是它的别名。
 */
public class LogUtil {

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/** 输出 msg 及对象的 JSON 形式 */
	public static void debug(String tag, String msg, Object obj) {
		Log.d(tag, msg + JsonUtils.toJson(obj));
	}

	public static void debugObject(String tag, String msg, Object obj) {
		debug(tag, msg, obj);
	}

	public static void logObject(String tag, String msg, Object obj) {
		debug(tag, msg, obj);
	}

	public static void logList(String tag, String msg, Object list) {
		debug(tag, msg, list);
	}

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void d(String tag, String msg, Object obj) {
		debug(tag, msg, obj);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/** 读出整个 XML 流写入日志，返回内容相同的新流 */
	public static InputStream xml(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		byte[] data = out.toByteArray();
		debug("xml", new String(data, "UTF-8"));
		return new ByteArrayInputStream(data);
	}
}
