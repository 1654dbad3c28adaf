// Stand-in for the zalverio ad SDK's configuration (not available here): nothing in this app
// configures the SDK, so it answers the SDK defaults: no context, the default download-tip type and
// no custom download-tip layout.
package zalverio.library.config;

import android.content.Context;

public class AdmAdConfig {

	private static final AdmAdConfig INSTANCE = new AdmAdConfig();

	private Context context;

	// DownloadTipType.TYPE_DEFAULT: show the tip when not on WiFi
	private int downloadTipType = 2;

	private int downLoadTipLayoutRes;

	public static AdmAdConfig getInstance() {
		return INSTANCE;
	}

	public Context getContext() {
		return context;
	}

	public int getDownloadTipType() {
		return downloadTipType;
	}

	public int getDownLoadTipLayoutRes() {
		return downLoadTipLayoutRes;
	}
}
