/*
 * Reports outcomes from the uncomplete-order screen: the order lists, plus cancel, pay and
 * wait-time refresh results, and cancel and pay results for resign orders. Each of the eight
 * methods carries an errMsg string. The pay, refresh and resign-pay variants add a boolean result
 * before it.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;

import java.util.List;

public interface IOrderListUncompleteControlBack extends IControlBack {
	public void getUncompleteOrdersDoneNoOrder(String errMsg);
	public void getUncompleteOrdersDoneWaitComplete(List<TFTicketInfoItem> nopayTicket, String errMsg);
	public void cancelOrderDone(String errMsg);
	public void payOrderDone(boolean result, String errMsg);
	public void refreshWaitTimeDone(boolean result, String errMsg);
	public void cancelResignOrderDone(String errMsg);
	public void payResignOrderDone(boolean result, String errMsg);
	/**
	 * Unlike the other list callback, this one adds a flag string after the wait-time parameters.
	 */
	public void getUncompleteOrdersDoneWait(List<TFParamItem> waitTime, String errMsg, String flag);
}
