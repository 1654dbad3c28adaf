/*
 * Applies one string rule to every element of a string-array item: removing a substring, replacing
 * one substring with another, or adding a prefix. The result goes into a new item, and input that
 * is not a string array gives an error item.
 */
package cn.jalvetix.trainfinder.rules;

public class RuleItemArray2Array extends RuleItem {

	public static final String STRING_REMOVE = "string_remove";
	public static final String STRING_REPLACE = "string_replace";
	public static final String STRING_ADD_AT_HEAD = "string_add_at_head";

	public RuleItemArray2Array() {

	}

	@Override
	public DataItem setInputAndParse(DataItem item) {
		if (item == null) {
			return item;
		}

		if (ruleOrder == null || ruleValue == null) {
			return item;
		}

		DataItem newItem = new DataItem();
		// 5 is the string array data type
		if (item.dataType == 5) {
			String[] strs = item.getStringArrayData();

			if (ruleOrder.equals(STRING_REMOVE)) {
				for (int i = 0; i < strs.length; i++) {
					strs[i] = strs[i].replace(ruleValue, "");
				}
				newItem.setStringArrayData(strs);
			} else if (ruleOrder.equals(STRING_REPLACE)) {
				// The limit of -1 keeps trailing empty parts, so "a," gives ["a", ""] and "a"
				// gives ["a"]; both of these delete "a" from every element.
				String[] rst = ruleValue.split(",", -1);
				for (int i = 0; i < strs.length; i++) {
					strs[i] = strs[i].replace(rst[0], rst.length > 1 ? rst[1] : "");
				}
				newItem.setStringArrayData(strs);
			} else if (ruleOrder.equals(STRING_ADD_AT_HEAD)) {
				for (int i = 0; i < strs.length; i++) {
					// With ruleValue "X", the array ["1", "2"] becomes ["X1", "X2"].
					strs[i] =  ruleValue + strs[i];
				}
				newItem.setStringArrayData(strs);
			} else {
				// unknown rule: the input passes through unchanged
				return item;
			}
		} else {
			// Array rules accept only type 5, so any other input turns into an error item here.
			newItem.setError();
		}
		return newItem;
	}

}
