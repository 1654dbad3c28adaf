/*
 * Hands a list of TFStationItem entries to the implementer.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import cn.jalvetix.trainfinder.model.item.TFStationItem;

import java.util.List;

public interface IStationListControlBack extends IControlBack {
	public void getStationListDone(List<TFStationItem> items);
}
