package cn.jalvetix.trainfinder.rules;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The action lists of rules.xml: list key to that list's actions by action key.
 */
public class Rules {
	public ConcurrentHashMap<String, HashMap<String, ActionItem>> mActionListMap = new ConcurrentHashMap<String, HashMap<String, ActionItem>>();

	public Rules() {
	}
}
