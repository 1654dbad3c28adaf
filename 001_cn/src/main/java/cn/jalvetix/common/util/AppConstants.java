package cn.jalvetix.common.util;

/** 脚本版本与缓存文件名；版本在启动时可被更新过的脚本版本替换 */
public class AppConstants {
	/** 安装包自带脚本（res/raw/train_m、train_w）的版本 */
	public static int MOBILE_JS_VERSION = 1;
	public static int WEB_JS_VERSION = 1;
	/** 下载的新脚本存放的文件名，见 NetworkUtils.getCachePath */
	public static final String MOBILE_JS_CACHE_FILE = "train_m.js";
	public static final String WEB_JS_CACHE_FILE = "train_w.js";
}
