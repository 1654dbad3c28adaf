// Stand-in for the Baidu push SDK helper (not available here): starting the push service only logs.
package cn.jalvetix.trainfinder.baidupush;

import android.content.Context;
import android.util.Log;

public class BaiduUtils {

	private static final String tag = "BaiduUtils";

	public static void startBaiduPushService(Context context) {
		Log.d(tag, "startBaiduPushService(): no Baidu push SDK, nothing started");
	}
}
