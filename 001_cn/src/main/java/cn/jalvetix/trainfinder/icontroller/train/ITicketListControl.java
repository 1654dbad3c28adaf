/*
 * Ticket-list state and actions: the date, a max char count for seat classes, the chosen ticket,
 * and loading tickets and prices.
 */
package cn.jalvetix.trainfinder.icontroller.train;

import cn.jalvetix.trainfinder.model.item.TFTicketItem;

import java.util.Calendar;

public interface ITicketListControl extends IControl {

	/**
	 * Takes year, month, day, the reverse of ISearchMainControl.setTicketDate.
	 */
	public void setTicketDate(int year, int month, int day);
	public void setMaxCharCountInSeatClass(int max);
	public void getPriceList();
	public void setSelectedTicket(TFTicketItem ticket);
	public Calendar getTicketDate();
	public void getTicketList();
}
