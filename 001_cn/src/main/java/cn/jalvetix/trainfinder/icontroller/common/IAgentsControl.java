package cn.jalvetix.trainfinder.icontroller.common;

import cn.jalvetix.trainfinder.icontroller.train.IControl;

public interface IAgentsControl extends IControl {

	public void getAddress();

	public void getAgents(String radius, String addressDesc);
}
