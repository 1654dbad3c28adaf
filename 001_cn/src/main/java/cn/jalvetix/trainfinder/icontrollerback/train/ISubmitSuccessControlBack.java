/*
 * Reports results after an order is submitted: a pay flag, a cancel message, and order data with
 * an isForward flag, ticket items and a string.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;

import java.util.List;

public interface ISubmitSuccessControlBack extends IControlBack {
	public void payOrderDone(boolean isForward);
	
	public void cancelOrderDone(String string);
	
	public void getOrderDataDone(boolean isForward,List<TFTicketInfoItem> items,String string);

}
