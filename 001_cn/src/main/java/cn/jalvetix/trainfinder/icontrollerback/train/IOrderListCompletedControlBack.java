/*
 * Reports completed-order results: an error message when no orders exist, grouped tickets, and
 * argument-free resign and refund confirmations.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;

import java.util.List;

public interface IOrderListCompletedControlBack extends IControlBack {
	public void getCompletedOrdersDoneNoOrder(String errMsg);
	/**
	 * Each inner list holds one group of TFTicketInfoItem entries.
	 */
	public void getCompletedOrdersDone(List<List<TFTicketInfoItem>> ticketInfo);
	public void resignOrderDone();
	public void refundOrderDone();
}
