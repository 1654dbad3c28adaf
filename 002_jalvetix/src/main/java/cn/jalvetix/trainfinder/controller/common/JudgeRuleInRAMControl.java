/*
 * Reports whether the rule data held in static fields of ActionHelper is loaded in memory. Both
 * checks need non-null rules with more than 10 action lists, a config store with more than 10
 * items, and a non-null data source. The keyed check also needs a non-empty action list under the
 * given key. The class sends no requests, so it returns null for both base-class hooks.
 */
package cn.jalvetix.trainfinder.controller.common;

import cn.jalvetix.trainfinder.controller.train.ActionHelper;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.icontroller.common.IJudgeRuleInRAMControl;
import cn.jalvetix.trainfinder.icontrollerback.common.IJudgeRuleInRAMControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;

public class JudgeRuleInRAMControl extends BaseControl implements
		IJudgeRuleInRAMControl {

	private IJudgeRuleInRAMControlBack mIJudgeRuleInRAMControlBack;

	public JudgeRuleInRAMControl(IControlBack iJudgeRuleInRAMControlBack) {
		this.mIJudgeRuleInRAMControlBack = (IJudgeRuleInRAMControlBack) iJudgeRuleInRAMControlBack;
	}

	@Override
	public boolean isRuleInRAM() {
		// Example: 11 action lists and 11 config items pass, while 10 of either fails. The
		// data-source test accepts any non-negative size, so it mainly asks for a non-null source.
		return (ActionHelper.mRules != null && ActionHelper.mRules.mActionListMap != null
				&& ActionHelper.mRules.mActionListMap.size() > 10
				&& ActionHelper.mConfigStorage != null
				&& ActionHelper.mConfigStorage.getConfigItemSize() > 10
				&& ActionHelper.mDataSource != null && ActionHelper.mDataSource.getDataMapSize() >= 0) ? true
				: false;
	}

	@Override
	public boolean isRuleInRAM(String keyActionList) {
		return (ActionHelper.mRules!=null&&ActionHelper.mRules.mActionListMap!=null
				&&ActionHelper.mRules.mActionListMap.size()>10&&ActionHelper.mConfigStorage!=null&&ActionHelper.mConfigStorage.getConfigItemSize()>10
				&&ActionHelper.mDataSource!=null&&ActionHelper.mDataSource.getDataMapSize()>=0&&keyActionList!=null
				&&ActionHelper.mRules.mActionListMap.containsKey(keyActionList)
				&&ActionHelper.mRules.mActionListMap.get(keyActionList)!=null
				&&ActionHelper.mRules.mActionListMap.get((keyActionList)).size()>0)?true:false;
	}

	@Override
	protected String initActionHelperActionListKey() {
		return null;
	}

	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		// No download listener is registered, because this control starts no downloads.
		return null;
	}
}
