package cn.jalvetix.trainfinder.rules;

import java.util.Map;

/**
 * Makes the rule of one rule element from its attributes "type", "order" and "value". The types:
 * elements2string, string2string, string2array, array2array and array2twodim, each named after
 * the data it takes and the data it gives.
 */
public class RuleItemFactory {
	public static final String TYPE_ELEMENTS_2_STRING = "elements2string";
	public static final String TYPE_STRING_2_STRING = "string2string";
	public static final String TYPE_STRING_2_ARRAY = "string2array";
	public static final String TYPE_ARRAY_2_ARRAY = "array2array";
	public static final String TYPE_ARRAY_2_TWO_DIM = "array2twodim";

	public static RuleItemDecorator getRlueItem(Map<String, String> params) {
		String type = params.get("type");
		RuleItem rule = null;
		if (TYPE_ELEMENTS_2_STRING.equals(type)) {
			rule = new RuleItemElements2String();
		} else if (TYPE_STRING_2_STRING.equals(type)) {
			rule = new RuleItemString2String();
		} else if (TYPE_STRING_2_ARRAY.equals(type)) {
			rule = new RuleItemString2Array();
		} else if (TYPE_ARRAY_2_ARRAY.equals(type)) {
			rule = new RuleItemArray2Array();
		} else if (TYPE_ARRAY_2_TWO_DIM.equals(type)) {
			rule = new RuleItemArray2TwoDim();
		}
		if (rule != null) {
			rule.ruleOrder = params.get("order");
			rule.ruleValue = params.get("value");
		}
		return new RuleItemDecorator(type, rule);
	}
}
