package cn.jalvetix.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

/**
 * 保存应用的 Context（init 时设置）和当前在前台的 Activity，
 * 并读写以文件名区分的 SharedPreferences。ContextSaveUtils、SpUtil 是它的别名。
 */
public class AppContext {

	private static Context appContext;
	private static WeakReference<Activity> activityContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** 当前在前台的页面 */
	public static void setContext(Activity activity) {
		activityContext = new WeakReference<Activity>(activity);
		if (appContext == null) {
			init(activity);
		}
	}

	public static Context getContext() {
		return appContext;
	}

	public static Context getInstance() {
		return appContext;
	}

	public static Context get() {
		return appContext;
	}

	public static Activity getActivityContext() {
		return activityContext == null ? null : activityContext.get();
	}

	private static SharedPreferences prefs(String file) {
		return appContext.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static void putString(String file, String key, String value) {
		prefs(file).edit().putString(key, value).commit();
	}

	public static String getString(String file, String key) {
		return prefs(file).getString(key, null);
	}

	public static String readString(String file, String key) {
		return getString(file, key);
	}

	public static void saveString(String file, String key, String value) {
		putString(file, key, value);
	}

	public static String getPreference(String file, String key) {
		return getString(file, key);
	}

	public static String getValue(String file, String key) {
		return getString(file, key);
	}

	public static void setValue(String file, String key, String value) {
		putString(file, key, value);
	}

	public static void putBoolean(String file, String key, boolean value) {
		prefs(file).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String file, String key) {
		return getBoolean(file, key, false);
	}

	public static boolean getBoolean(String file, String key, boolean defValue) {
		return prefs(file).getBoolean(key, defValue);
	}

	public static void putInt(String file, String key, int value) {
		prefs(file).edit().putInt(key, value).commit();
	}

	public static int getInt(String file, String key) {
		return prefs(file).getInt(key, 0);
	}

	public static boolean contains(String file, String key) {
		return prefs(file).contains(key);
	}

	public static void remove(String file, String key) {
		prefs(file).edit().remove(key).commit();
	}
}
