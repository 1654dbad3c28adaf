package cn.jalvetix.trainfinder.rules;

/**
 * Makes a two-dimensional string array from a string array: array_split splits each item at the
 * regex in the value into one row.
 */
public class RuleItemArray2TwoDim extends RuleItem {

	public static final String ARRAY_SPLIT = "array_split";

	@Override
	public DataItem setInputAndParse(DataItem item) {
		if (item == null || ruleOrder == null || ruleValue == null) {
			return item;
		}
		DataItem newItem = new DataItem();
		String[] strs = item.getStringArrayData();
		if (strs != null && ruleOrder.equals(ARRAY_SPLIT)) {
			String[][] rows = new String[strs.length][];
			for (int i = 0; i < strs.length; i++) {
				rows[i] = strs[i].split(ruleValue, -1);
			}
			newItem.setStringArrayTwoDimensionalData(rows);
		} else {
			newItem.setError();
		}
		return newItem;
	}
}
