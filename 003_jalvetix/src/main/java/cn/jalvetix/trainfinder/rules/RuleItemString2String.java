/*
 * Turns one string item into a new string item, using the operation named in ruleOrder with
 * ruleValue as its argument. The operations are removal, literal or regex replacement, regex
 * extraction, substring cuts, appending and creating a fixed string. One of them appends a value
 * looked up by key in the shared ActionHelper data source. Input that is not a string gives an
 * error item, and an unknown order copies the string unchanged.
 */
package cn.jalvetix.trainfinder.rules;

import cn.jalvetix.trainfinder.controller.train.ActionHelper;
import cn.jalvetix.trainfinder.html.HtmlUtils;

public class RuleItemString2String extends RuleItem {

	public static final String STRING_CREATE_STRING = "string_create_string";
	public static final String STRING_REMOVE = "string_remove";
	public static final String STRING_REPLACE = "string_replace";
	public static final String STRING_REGEX = "string_regex";
	public static final String STRING_SUB_LENGTH = "string_sub_length";
	public static final String STRING_SUB_LENGTH_WITH_INDEX = "string_sub_length_with_index";
	public static final String STRING_ADD = "string_add";

	public static final String STRING_REMOVE_ALL = "string_remove_all";
	public static final String STRING_REMOVE_BLANK_AND_ADD_X = "string_remove_blank_and_add_x";
	public static final String STRING_SUBSTRING_FROM_TO_LAST = "string_substring_from_to_last";
	public static final String STRING_SUBSTRING_FROM_TO_FIRST = "string_substring_from_to_first";
	public static final String STRING_ADD_FROM_KEY = "string_add_from_key";

	public RuleItemString2String() {
		
	}

	@Override
	public DataItem setInputAndParse(DataItem item) {
		if(item == null){
			return item;
		}
		
		if (ruleOrder == null || ruleValue == null) {
			return item;
		}

		DataItem newItem = new DataItem();

		// Creating a string ignores the input's type and content, so this rule works even when the
		// input is not a string.
		if (ruleOrder.equals(STRING_CREATE_STRING)) {
			newItem.setStringData(ruleValue);

		} else if (item.dataType == 1) {
			// 1 is the string data type
			String str = item.getStringData();

			if (ruleOrder.equals(STRING_REMOVE)) {
				str = str.replace(ruleValue, "");
				if (str != null) {
					newItem.setStringData(str);
				} else {
					newItem.setError();
				}
			} else if (ruleOrder.equals(STRING_REGEX)) {
				str = HtmlUtils.regex(str, ruleValue);
				if (str != null && str.length() > 0) {
					newItem.setStringData(str);
				} else {
					newItem.setError();
				}
			} else if (ruleOrder.equals(STRING_ADD)) {

				// Appending never yields an empty result unless both parts are empty.
				str += ruleValue;
				if (str != null && str.length() > 0) {
					newItem.setStringData(str);
				} else {
					newItem.setError();
				}
			} else if (ruleOrder.equals(STRING_SUB_LENGTH)) {
				// A length outside 1..length keeps the whole string: "hello" with "3" gives "hel",
				// while "10" or "0" gives "hello".
				int l = Integer.parseInt(ruleValue);
				if (l > 0 && l <= str.length()) {
					str = str.substring(0, l);
				}
				if (str != null) {
					newItem.setStringData(str);
				} else {
					newItem.setError();
				}
			} else if (ruleOrder.equals(STRING_REMOVE_BLANK_AND_ADD_X)) {
				// Each run of whitespace, together with one comma just before it, becomes
				// ruleValue: "a, b  c" with "x" gives "axbxc".
				str = str.replaceAll(",?\\s+", ruleValue);
				if (str != null && str.length() > 0) {
					newItem.setStringData(str);
				} else {
					newItem.setError();
				}
			} else if (ruleOrder.equals(STRING_SUB_LENGTH_WITH_INDEX)) {

				if (ruleValue.contains(",")) {

					// ruleValue is "start,length": "2,3" on "abcdef" gives "cde". A range that
					// does not fit inside the string keeps the whole string.
					String[] ra = ruleValue.split(",");
					int startIndex = Integer.parseInt(ra[0]);
					int len = Integer.parseInt(ra[1]);
					if (len > 0 && startIndex >= 0 && startIndex < str.length() && len <= str.length() - startIndex) {
						str = str.substring(startIndex, startIndex + len);
					}
					if (str != null) {
						newItem.setStringData(str);
					} else {
						newItem.setError();
					}
				} else {
					newItem.setError();
				}

			} else if (ruleOrder.equals(STRING_REPLACE)) {
				if (ruleValue.contains(",")) {
					// This split has no limit, so trailing empty parts are dropped. "a," therefore
					// yields one part, and the string stays unchanged rather than having "a"
					// deleted.
					String[] rst = ruleValue.split(",");

					if (rst != null && rst.length > 1) {
						str = str.replace(rst[0], rst[1]);
					}
					if (str != null) {
						newItem.setStringData(str);
					} else {
						newItem.setError();
					}
				} else {
					newItem.setError();
				}
			} else if (ruleOrder.equals(STRING_REMOVE_ALL)) {

				if (ruleValue != null) {
					// Unlike STRING_REMOVE, ruleValue is used as a regular expression here, so
					// characters such as "." or "|" act as pattern symbols.
					str = str.replaceAll(ruleValue, "");
					if (str != null) {
						newItem.setStringData(str);
					} else {
						newItem.setError();
					}
				} else {
					newItem.setError();
				}
			} else if (ruleOrder.equals(STRING_SUBSTRING_FROM_TO_LAST)) {

				if (ruleValue != null) {
					// The result runs from the first match to the end and includes the marker:
					// "ab:cd" with ":" gives ":cd". No match gives an error.
					int re = str.indexOf(ruleValue);
					if (re >= 0 && re < str.length()) {
						str = str.substring(re, str.length());
						newItem.setStringData(str);
					} else {
						newItem.setError();
					}
				} else {
					newItem.setError();
				}
			} else if (ruleOrder.equals(STRING_SUBSTRING_FROM_TO_FIRST)) {

				if (ruleValue != null) {
					int re = str.indexOf(ruleValue);
					if (re >= 0 && re < str.length()) {
						// The result runs up to the first match and leaves the marker out: "ab:cd"
						// with ":" gives "ab". A match at index 0 gives an empty string, not an
						// error.
						str = str.substring(0, re);
						newItem.setStringData(str);
					} else {
						newItem.setError();
					}
				} else {
					newItem.setError();
				}
			} else if (ruleOrder.equals(STRING_ADD_FROM_KEY)) {

				// ruleValue is a key into the shared data source, not literal text. A missing key
				// appends nothing, so the input passes through unchanged.
				String s = ActionHelper.mDataSource.getDataItemString(ruleValue);
				s = (s == null) ? "" : s;
				str += s;

				if (str != null && str.length() > 0) {
					newItem.setStringData(str);
				} else {
					newItem.setError();
				}
			} else {
				// An unrecognised order still returns a new item that holds the same string.
				newItem.setStringData(str);
			}

		} else {
			newItem.setError();
		}
		return newItem;
	}
	
}
