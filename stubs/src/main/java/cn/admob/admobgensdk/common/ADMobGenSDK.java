// Stand-in for the ADMobGen ad SDK (not available here): initialising it only records the config;
// no ads are loaded or shown.
package cn.admob.admobgensdk.common;

import android.content.Context;

import cn.admob.admobgensdk.entity.ADMobGenSdkConfig;

public class ADMobGenSDK {

	private static final ADMobGenSDK INSTANCE = new ADMobGenSDK();

	private ADMobGenSdkConfig config;

	public static ADMobGenSDK instance() {
		return INSTANCE;
	}

	public void initSdk(Context context, ADMobGenSdkConfig config) {
		this.config = config;
	}
}
