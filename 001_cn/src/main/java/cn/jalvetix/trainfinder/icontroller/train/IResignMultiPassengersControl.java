/*
 * Single action: confirm a resign for the tickets the user selected, passed as a list.
 */
package cn.jalvetix.trainfinder.icontroller.train;

import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;

import java.util.List;

public interface IResignMultiPassengersControl extends IControl {

	public void sureResignWithSelectedPassengers(List<TFTicketInfoItem> tickets);

}
