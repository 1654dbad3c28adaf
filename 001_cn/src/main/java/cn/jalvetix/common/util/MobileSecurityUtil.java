package cn.jalvetix.common.util;

import android.content.Context;

/**
 * Given to the scripts as "mobileSecurity" by TrainJsEngine, with the application context. The
 * scripts' own calls on it are added with the scripts that make them.
 */
public class MobileSecurityUtil {

	private Context context;

	public MobileSecurityUtil(Context context) {
		this.context = context;
	}

}
