/*
 * Returns order statuses as a list of TFOrderStatusIkaItem entries through getOrderStatusBack.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;

import java.util.List;

public interface IOrderListIkaControlBack extends IControlBack {
	public void getOrderStatusBack(List<TFOrderStatusIkaItem> items);
}
