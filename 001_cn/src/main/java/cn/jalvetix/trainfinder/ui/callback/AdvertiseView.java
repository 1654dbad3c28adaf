package cn.jalvetix.trainfinder.ui.callback;

import cn.jalvetix.trainfinder.model.item.AdvertiseItem;
import cn.jalvetix.trainfinder.ui.core.ControlHost;

import java.util.List;

/**
 * A view that shows advertisements: the banner control calls it back with the items to show.
 */
public interface AdvertiseView extends ControlHost {

	void onAdvertiseItemsLoaded(List<AdvertiseItem> advertiseItems);
}
