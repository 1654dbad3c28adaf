package cn.jalvetix.trainfinder.rules;

import java.util.HashMap;

import cn.jalvetix.trainfinder.model.item.Item;

/**
 * One actionList of rules.xml: its key and its actions by action key.
 */
public class TFActionListItem extends Item {
	private String mListKey;
	private final HashMap<String, ActionItem> mActionList = new HashMap<String, ActionItem>();

	public TFActionListItem() {
		super();
	}

	public void setListKey(String key) {
		mListKey = key;
	}

	public String getListKey() {
		return mListKey;
	}

	public void addActionItem(ActionItem item) {
		if (item != null && item.actionKey != null) {
			mActionList.put(item.actionKey, item);
		}
	}

	public HashMap<String, ActionItem> getActionList() {
		return mActionList;
	}
}
