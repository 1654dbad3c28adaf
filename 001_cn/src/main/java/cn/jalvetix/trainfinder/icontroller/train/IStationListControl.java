/*
 * Loads the station list and records the chosen from or to station, or both at once from a
 * used-history item.
 */
package cn.jalvetix.trainfinder.icontroller.train;

import cn.jalvetix.trainfinder.model.item.TFStationItem;
import cn.jalvetix.trainfinder.model.item.TFStationItemUsedHistory;

public interface IStationListControl extends IControl {

	public void setFromCity(TFStationItem city);
	public void setToCity(TFStationItem city);
	public void getStationList();
	public void setFromToCity(TFStationItemUsedHistory city);
}
