package cn.jalvetix.common.util;

import android.app.Activity;
import android.content.Context;

/** AppContext 的别名（旧名字） */
public class ContextSaveUtils extends AppContext {

	public static Context getAppContext() {
		return getContext();
	}

	public static void saveSharePre(String file, String key, String value) {
		putString(file, key, value);
	}

	public static void saveSharePre(String file, String key, int value) {
		putInt(file, key, value);
	}

	public static void saveSharePre(String file, String key, boolean value) {
		putBoolean(file, key, value);
	}

	public static String getSharePreString(String file, String key) {
		return getString(file, key);
	}

	public static int getSharePreInt(String file, String key) {
		return getInt(file, key);
	}

	public static boolean getSharePreBoolean(String file, String key) {
		return getBoolean(file, key);
	}

	public static boolean isContainsKeyInSharePre(String file, String key) {
		return contains(file, key);
	}

	public static void deleteSharePre(String file, String key) {
		remove(file, key);
	}

	/** 关闭前台页面并结束进程 */
	public static void exitApp() {
		Activity activity = getActivityContext();
		if (activity != null) {
			activity.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
