package cn.jalvetix.trainfinder.controller.train.config;

import cn.jalvetix.trainfinder.controller.train.ActionHelper;

/**
 * Reads the configItem values of rules.xml (ActionHelper.mConfigStorage) for the screens and
 * controls. It keeps nothing of its own.
 */
public class ConfigManager {

	public ConfigManager() {
	}

	public static String getValue(String key) {
		return ActionHelper.mConfigStorage.getConfigItem(key);
	}

	public static String getString(String key) {
		return getValue(key);
	}

	public static String getConfigString(String key) {
		return getValue(key);
	}

	public static String[] getStringArray(String key) {
		return ActionHelper.mConfigStorage.getStringArr(key);
	}

	public static int getConfigInt(String key) {
		return ActionHelper.mConfigStorage.getInt(key);
	}

	public static int[] getConfigIntArray(String key) {
		return ActionHelper.mConfigStorage.getIntArr(key);
	}

	/**
	 * Called when the script engine reloads. The values belong to the rules, which stay loaded,
	 * so there is nothing to drop here.
	 */
	public static void clear() {
	}
}
