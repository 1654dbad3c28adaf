/*
 * Queries status for a ticket list and sends refund or resign notices keyed by order number,
 * request sequence, agency and passenger ID, plus a new order number for resign.
 */
package cn.jalvetix.trainfinder.icontroller.train;

import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;

import java.util.List;

public interface IOrderListIkaControl extends IControl {

	public void getOrderStatus(List<TFTicketInfoItem> ticketList);
	public void notifyIkaRefundTicket(String orderNumber, String reqSequenceNo,
			String agencyNo, String passengerIDNo);
	public void notifyIkaResignTicket(String orderNumber, String reqSequenceNo,
			String agencyNo, String passengerIDNo, String newOrderNo);
}
