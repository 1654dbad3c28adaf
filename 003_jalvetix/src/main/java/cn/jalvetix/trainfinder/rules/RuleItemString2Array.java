package cn.jalvetix.trainfinder.rules;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes a string array from a string: string_split splits it at the regex in the value,
 * string_regex_all collects every match of the regex in the value (its first group when it has
 * one).
 */
public class RuleItemString2Array extends RuleItem {

	public static final String STRING_SPLIT = "string_split";
	public static final String STRING_REGEX_ALL = "string_regex_all";

	@Override
	public DataItem setInputAndParse(DataItem item) {
		if (item == null || ruleOrder == null || ruleValue == null) {
			return item;
		}
		DataItem newItem = new DataItem();
		String str = item.getStringData();
		if (str == null) {
			newItem.setError();
		} else if (ruleOrder.equals(STRING_SPLIT)) {
			newItem.setStringArrayData(str.length() == 0 ? new String[0] : str.split(ruleValue, -1));
		} else if (ruleOrder.equals(STRING_REGEX_ALL)) {
			List<String> list = new ArrayList<String>();
			Matcher m = Pattern.compile(ruleValue).matcher(str);
			while (m.find()) {
				list.add(m.groupCount() > 0 ? m.group(1) : m.group());
			}
			newItem.setStringArrayData(list.toArray(new String[list.size()]));
		} else {
			newItem.setError();
		}
		return newItem;
	}
}
