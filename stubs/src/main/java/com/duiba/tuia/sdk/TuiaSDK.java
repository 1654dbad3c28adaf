// Stand-in for the TuiA ad SDK (not available here): init does nothing; no ads are shown.
package com.duiba.tuia.sdk;

import android.content.Context;

public class TuiaSDK {

	public static void init(Context context) {
	}
}
