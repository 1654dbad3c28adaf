/*
 * Reports three outcomes to an implementer: a list of AgencyItem entries, a text description of
 * the current location, or an argument-free location failure.
 */
package cn.jalvetix.trainfinder.icontrollerback.common;

import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.model.item.AgencyItem;

import java.util.List;

public interface IAgentsControlBack extends IControlBack {
	public void getAgentsDone(List<AgencyItem> items);
	public void getCurrentLocationDescDone(String desc);
	public void getLocationFail();

}
