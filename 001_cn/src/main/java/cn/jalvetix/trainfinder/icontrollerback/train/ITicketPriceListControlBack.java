/*
 * Returns prices as a list of TFStationItem entries through getPriceListDone.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import cn.jalvetix.trainfinder.model.item.TFStationItem;

import java.util.List;

public interface ITicketPriceListControlBack extends IControlBack {
	public void getPriceListDone(List<TFStationItem> items);
}
