/*
 * Feeds the ticket list: tickets, prices, an error message, a two-flag date result, and an init
 * call carrying the train date, from and to.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import cn.jalvetix.trainfinder.model.item.TFTicketItem;

import java.util.List;

public interface ITicketListControlBack extends IControlBack {
	public void getTicketListDone(List<TFTicketItem> tickets);
	public void getPriceListDone(List<TFTicketItem> priceList);
	public void getTicketListError(String msg);
	public void setTicketDateBack(boolean isForward, boolean leftTicket);
	public void configInit(String trainDate, String from, String to);
}
