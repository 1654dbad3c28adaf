package cn.jalvetix.trainfinder.rules;

import cn.jalvetix.common.util.LogUtils;

/**
 * Wraps the rule made for one rule element of rules.xml. A rule of an unknown type has no rule
 * inside, and its input passes through unchanged.
 */
public class RuleItemDecorator {
	private final String tag = "RuleItemDecorator";
	private final String mType;
	private final RuleItem mRuleItem;

	public RuleItemDecorator(String type, RuleItem ruleItem) {
		mType = type;
		mRuleItem = ruleItem;
	}

	public DataItem setInputAndParse(DataItem item) {
		if (mRuleItem == null) {
			LogUtils.e(tag, "unknown rule type: " + mType);
			return item;
		}
		return mRuleItem.setInputAndParse(item);
	}
}
