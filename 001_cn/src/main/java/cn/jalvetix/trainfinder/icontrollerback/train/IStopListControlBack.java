/*
 * Returns an err string together with a list of TFStopItem entries in one call.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import cn.jalvetix.trainfinder.model.item.TFStopItem;

import java.util.List;

public interface IStopListControlBack extends IControlBack {
	public void getStopListBack(String err, List<TFStopItem> items);
}
