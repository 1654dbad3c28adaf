package cn.jalvetix.trainfinder.control.presenter;

import cn.jalvetix.trainfinder.icontroller.common.IAgentsControl;

/**
 * The agencies screen's presenter (AgentsControl, ControlFactory id 38) under the names the
 * screen calls; its members are in {@link IAgentsControl}.
 */
public interface AgencyListener extends IAgentsControl {

	default void locateCurrentPosition() {
		getAddress();
	}

	default void searchAgencies(String radius, String addressDesc) {
		getAgents(radius, addressDesc);
	}
}
