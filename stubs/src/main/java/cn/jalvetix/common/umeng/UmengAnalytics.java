// Stand-in for the Umeng analytics SDK (not available here): the app's Umeng helper; events and page views are only logged.
package cn.jalvetix.common.umeng;

import android.content.Context;
import android.util.Log;

public class UmengAnalytics {

	private static final String TAG = "UmengAnalytics";

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "onEvent " + eventId + " " + label);
	}

	public static void trackEvent(Context context, String eventId) {
		onEvent(context, eventId);
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "onPageEnd " + page);
	}

	public static void onPageResume(String page) {
		onPageStart(page);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
