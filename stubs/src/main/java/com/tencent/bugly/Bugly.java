// Stand-in for the Bugly crash-report SDK (not available here): init does nothing; no crash is
// reported.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

	public static void init(Context context, String appId, boolean isDebug) {
	}
}
