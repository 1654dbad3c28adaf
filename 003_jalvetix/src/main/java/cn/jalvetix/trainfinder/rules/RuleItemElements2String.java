package cn.jalvetix.trainfinder.rules;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Reads a string out of an html answer (an action whose resultType is elements). The value is a
 * css selector; the first element it selects is read.
 */
public class RuleItemElements2String extends RuleItem {

	public static final String ELEMENTS_SELECT_TEXT = "elements_select_text";
	public static final String ELEMENTS_SELECT_VALUE = "elements_select_value";
	public static final String ELEMENTS_SELECT_HTML = "elements_select_html";

	@Override
	public DataItem setInputAndParse(DataItem item) {
		if (item == null || ruleOrder == null || ruleValue == null) {
			return item;
		}
		DataItem newItem = new DataItem();
		Element root = item.getElementData();
		if (root == null) {
			newItem.setError();
			return newItem;
		}
		Elements selected = root.select(ruleValue);
		Element first = selected.first();
		if (first == null) {
			newItem.setError();
		} else if (ruleOrder.equals(ELEMENTS_SELECT_TEXT)) {
			newItem.setStringData(first.text());
		} else if (ruleOrder.equals(ELEMENTS_SELECT_VALUE)) {
			newItem.setStringData(first.val());
		} else if (ruleOrder.equals(ELEMENTS_SELECT_HTML)) {
			// every selected element, so later string rules can cut lists out of it
			newItem.setStringData(selected.outerHtml());
		} else {
			newItem.setError();
		}
		return newItem;
	}
}
