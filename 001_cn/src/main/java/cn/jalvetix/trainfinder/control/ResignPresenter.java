package cn.jalvetix.trainfinder.control;

import com.jalvetix.train12306.response.GetOrderListCompletedResponse;

import java.util.Calendar;
import java.util.List;

/**
 * The presenter behind the resign passenger selection: it holds the ticket date and turns the
 * selected completed tickets into the ticket info PrepareResignAction takes.
 */
public interface ResignPresenter extends BasePresenter {

	public Calendar getTicketDate();

	public void setTicketDate(Calendar date);

	public String getTicketInfo(List<GetOrderListCompletedResponse.TicketItem> tickets);

	public void refreshSelectedTickets(List<GetOrderListCompletedResponse.TicketItem> tickets);

}
