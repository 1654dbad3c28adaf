package cn.jalvetix.trainfinder.rules;

import java.util.LinkedList;
import java.util.List;

/**
 * One parser of an action: runs its rules in order over the action's answer and stores what the
 * last rule gives under its storage key.
 */
public class ParserItem {
	private String mStorageKey;
	private final List<RuleItemDecorator> mRuleList = new LinkedList<RuleItemDecorator>();

	public ParserItem() {
	}

	public void setStorageKey(String key) {
		mStorageKey = key;
	}

	public void addRuleItem(RuleItemDecorator rule) {
		mRuleList.add(rule);
	}

	public void parse(DataItem input, DataItemStorage storage) {
		DataItem item = input;
		for (RuleItemDecorator rule : mRuleList) {
			item = rule.setInputAndParse(item);
		}
		if (item == null) {
			item = new DataItem();
		}
		storage.putDataItem(mStorageKey, item);
	}
}
