package cn.jalvetix.trainfinder.rules;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The configItem values of rules.xml, by key. A list value is written with "," between its items;
 * a two-dimensional one with ";" between its rows and "," between the items of a row.
 */
public class ConfigStorage {
	private final ConcurrentHashMap<String, String> mConfigMap = new ConcurrentHashMap<String, String>();

	public ConfigStorage() {
	}

	public void putConfigItem(String key, String value) {
		if (key != null && value != null) {
			mConfigMap.put(key, value);
		}
	}

	public String getConfigItem(String key) {
		return key == null ? null : mConfigMap.get(key);
	}

	public int getConfigItemSize() {
		return mConfigMap.size();
	}

	/**
	 * -1 when the key is missing or not a number.
	 */
	public int getInt(String key) {
		String value = getConfigItem(key);
		try {
			return value == null ? -1 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String[] getStringArr(String key) {
		String value = getConfigItem(key);
		return value == null ? null : value.split(",", -1);
	}

	/**
	 * Null when the key is missing or an item is not a number.
	 */
	public int[] getIntArr(String key) {
		String[] strs = getStringArr(key);
		if (strs == null) {
			return null;
		}
		int[] ints = new int[strs.length];
		try {
			for (int i = 0; i < strs.length; i++) {
				ints[i] = Integer.parseInt(strs[i].trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return ints;
	}

	public String[][] getStringArrTwoDim(String key) {
		String value = getConfigItem(key);
		if (value == null) {
			return null;
		}
		String[] rows = value.split(";");
		String[][] arr = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			arr[i] = rows[i].trim().split(",", -1);
		}
		return arr;
	}
}
