package cn.jalvetix.trainfinder.ui.view;

import cn.jalvetix.trainfinder.icontrollerback.common.IAgentsControlBack;
import cn.jalvetix.trainfinder.model.item.AgencyItem;
import cn.jalvetix.trainfinder.ui.core.ControlHost;

import java.util.List;

/**
 * The agencies screen as its presenter calls it back: the calls of {@link IAgentsControlBack}
 * under the names the screen implements.
 */
public interface AgencyView extends ControlHost, IAgentsControlBack {

	void onAgenciesLoaded(List<AgencyItem> agencies);

	void onLocationAddress(String address);

	void onLocateFailed();

	default void getAgentsDone(List<AgencyItem> items) {
		onAgenciesLoaded(items);
	}

	default void getCurrentLocationDescDone(String desc) {
		onLocationAddress(desc);
	}

	default void getLocationFail() {
		onLocateFailed();
	}
}
