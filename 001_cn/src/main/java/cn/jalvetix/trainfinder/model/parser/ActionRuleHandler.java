package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.TFActionAdapter;

/**
 * TFRulesParser under the name the older splash screen uses: reads the rule file (rules.xml
 * format) into the action lists.
 */
public class ActionRuleHandler extends TFRulesParser {

	public ActionRuleHandler(TFActionAdapter adapter) {
		super(adapter);
	}
}
