package cn.jalvetix.trainfinder.service;

import cn.jalvetix.trainfinder.rules.TFActionListItem;

/**
 * The rule service (code 3) under the name the older splash screen uses. RULES_CACHE_PATH is the
 * file under the cache dir where it keeps the last rule file fetched.
 */
public abstract class ActionListService<E extends TFActionListItem> extends TFRulesServiceFromDropBox<E> {

	public static final String RULES_CACHE_PATH = NAME_RULE_XML;
}
