package cn.jalvetix.trainfinder.controller.train.support;

import cn.jalvetix.trainfinder.controller.train.ActionHelper;

/**
 * Reads the string values the rule actions and controls keep in ActionHelper.mDataSource.
 */
public class ControlResources {

	public static String getString(String key) {
		return ActionHelper.mDataSource.getDataItemString(key);
	}
}
