package cn.jalvetix.trainfinder.rules;

/**
 * One rule of a parser: turns the DataItem it is given into a new one, following its order (what
 * to do) and value (with what). RuleItemFactory picks the subclass from the rule's type.
 */
public abstract class RuleItem {
	public String ruleOrder;
	public String ruleValue;

	public RuleItem() {
	}

	public abstract DataItem setInputAndParse(DataItem item);
}
