/*
 * Holds a ticket date as a Calendar, starts the resign, and confirms it for a chosen subset of
 * tickets.
 */
package cn.jalvetix.trainfinder.icontroller.train;

import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;

import java.util.Calendar;
import java.util.List;

public interface IResignComfirmControl extends IControl {

	public void setTicketDate(Calendar ticketDate);
	public Calendar getTicketDate();
	public void startResign();
	public void sureResignWithSelectedPassengers(List<TFTicketInfoItem> tickets);
}
