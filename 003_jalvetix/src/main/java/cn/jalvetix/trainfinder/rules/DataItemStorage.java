package cn.jalvetix.trainfinder.rules;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The values the rule actions read and write, by key: the controllers put the input keys, the
 * parsers of each action put its result keys. Actions store from the network thread, so the map
 * is a concurrent one.
 */
public class DataItemStorage {
	private final ConcurrentHashMap<String, DataItem> mDataMap = new ConcurrentHashMap<String, DataItem>();

	public DataItemStorage() {
	}

	public DataItem getDataItem(String key) {
		return key == null ? null : mDataMap.get(key);
	}

	public void putDataItem(String key, DataItem item) {
		if (key == null) {
			return;
		}
		if (item == null) {
			mDataMap.remove(key);
		} else {
			mDataMap.put(key, item);
		}
	}

	public void removeByKey(String key) {
		if (key != null) {
			mDataMap.remove(key);
		}
	}

	public String getDataItemString(String key) {
		DataItem item = getDataItem(key);
		return item != null ? item.getStringData() : null;
	}

	public String[] getDataItemStringArray(String key) {
		DataItem item = getDataItem(key);
		return item != null ? item.getStringArrayData() : null;
	}

	public String[][] getDataItemStringTwoDimensionArray(String key) {
		DataItem item = getDataItem(key);
		return item != null ? item.getStringArrayTwoDimensionalData() : null;
	}

	public boolean isAvailableString(String key) {
		DataItem item = getDataItem(key);
		return item != null && item.isStringOK() && item.getStringData().length() > 0;
	}

	public int getDataMapSize() {
		return mDataMap.size();
	}
}
