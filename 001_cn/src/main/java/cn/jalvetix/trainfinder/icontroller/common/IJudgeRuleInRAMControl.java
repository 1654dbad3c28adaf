package cn.jalvetix.trainfinder.icontroller.common;

import cn.jalvetix.trainfinder.icontroller.train.IControl;

public interface IJudgeRuleInRAMControl extends IControl {

	public boolean isRuleInRAM();

	public boolean isRuleInRAM(String keyActionList);
}
