package cn.jalvetix.trainfinder.view.train;

import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.ui.core.ControlHost;

import java.util.List;

/**
 * Host of the order-status presenter (ControlFactory id 36): told the maker's status of the orders.
 */
public interface OrderCallback extends ControlHost {

	public void onOrderStatusUpdated(List<TFOrderStatusIkaItem> statusList);
}
