package cn.jalvetix.common.util;

/**
 * Where the app's servers are. By default the hosts written in the code are used as they are; the
 * system property "trainfinder.server" (such as http://127.0.0.1:8080) sends every request to that
 * one server instead, with the original host as the first path segment:
 * https://kyfw.12306.cn/otn/x becomes http://127.0.0.1:8080/kyfw.12306.cn/otn/x
 */
public final class ServerSetting {

	public static final String PROPERTY = "trainfinder.server";

	private ServerSetting() {
	}

	public static String url(String url) {
		String server = System.getProperty(PROPERTY);
		if (server == null || url == null || url.startsWith(server)) {
			return url;
		}
		int i = url.indexOf("://");
		return i < 0 ? url : server + "/" + url.substring(i + 3);
	}
}
