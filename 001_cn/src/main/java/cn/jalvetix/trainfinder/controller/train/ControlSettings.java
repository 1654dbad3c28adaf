package cn.jalvetix.trainfinder.controller.train;

/**
 * The rules config and the rule data under the names some controls use.
 */
public class ControlSettings {

	public static class ConfigManager extends cn.jalvetix.trainfinder.controller.train.config.ConfigManager {
		public static int getInt(String key) {
			return getConfigInt(key);
		}

		public static int[] getIntArray(String key) {
			return getConfigIntArray(key);
		}
	}

	public static class ControlResources extends cn.jalvetix.trainfinder.controller.train.support.ControlResources {
		public static String getText(String key) {
			return getString(key);
		}
	}
}
