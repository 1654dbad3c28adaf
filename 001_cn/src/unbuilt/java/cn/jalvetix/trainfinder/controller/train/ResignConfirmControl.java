/*
 * Tracks the ticket types of an order being resigned and guards the chosen travel date. When
 * tickets arrive through onTicketsLoaded or buildTicketKey, it records whether any ticket has type
 * code "3" during the student period and whether any has another code. It then stores an only-"3"
 * flag in TrainOrderSession and pushes both flags to CalendarStore, which reports back through its
 * listener to the view. setTicketDate2 refuses a date outside the student period while a type "3"
 * ticket is present.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.common.util.CalendarStore;
import cn.jalvetix.common.util.CalendarStore.ResultListener;
import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.control.ResignPresenter;
import cn.jalvetix.trainfinder.model.ControlEvents.RequestListener;
import cn.jalvetix.trainfinder.view.train.ControlHost;
import cn.jalvetix.trainfinder.view.train.DateChangeListener;

import com.jalvetix.train12306.response.GetOrderListCompletedResponse.TicketItem;

import java.util.Calendar;
import java.util.List;

public class ResignConfirmControl extends BaseControl implements ResignPresenter, RequestListener {

	private DateChangeListener view;
	
	/**
	 * Flags from the last ticket list; both false until tickets arrive.
	 */
	private boolean hasStudentTicket = false;
	private boolean hasAdultTicket = false;
	
	/**
	 * Declared before ticketDateHelper because field initializers run in order, so the listener
	 * exists when it is passed to CalendarStore; it reads view only when called, after the
	 * constructor has set it.
	 */
	private ResultListener dateChangeListener = new ResultListener() {
		@Override
		public void onResult(boolean hasStudentTicket, boolean hasAdultTicket, String desc) {
			view.onDateChanged(hasStudentTicket, hasAdultTicket, desc);
		}
	};
	private CalendarStore ticketDateHelper = CalendarStore.getInstance(dateChangeListener);
	
	public ResignConfirmControl(ControlHost host) {
		this.view = (DateChangeListener) host;
	}
	
	@Override
	public void onRequestResult(int requestId, String resultId) {
		
	}

	@Override
	public void onTicketsLoaded(List<TicketItem> ticketList) {
		hasStudentTicket = hasStudentTicketIn(ticketList);
		hasAdultTicket = hasAdultTicketIn(ticketList);
		TrainOrderSession.setTicketDataList(onlyStudentTickets(ticketList));
		
		refreshTicketState();
	}
	
	/**
	 * True only in the student period, with a non-empty list holding a ticket of type "3".
	 */
	private boolean hasStudentTicketIn(List<TicketItem> ticketList){
		if (ticketList == null || ticketList.size() <= 0
				|| !CalendarUtil.isStudentPeriod()) {
			return false;
		}
		LogUtil.debug("ResignConfirmControl", "isHasAtLeastOneStudents():ticletListInOrder=", ticketList);
		for (TicketItem item : ticketList) {
			if (item != null && "3".equals(item.ticketTypeCode)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when any non-null ticket has a code other than "3", whatever the period.
	 */
	private boolean hasAdultTicketIn(List<TicketItem> ticketList){
		if (ticketList != null && ticketList.size() > 0) {
			for (TicketItem item : ticketList) {
				if (item != null && !"3".equals(item.ticketTypeCode)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True only in the student period when every non-null ticket is type "3": codes "3","3" give
	 * true and "3","1" give false. An empty or null list gives false.
	 */
	private boolean onlyStudentTickets(List<TicketItem> ticketList){
		if (ticketList != null && ticketList.size() > 0
				&& CalendarUtil.isStudentPeriod()) {
			LogUtil.debug("ResignConfirmControl", "isOnlyHasStudents():ticletListInOrder=", ticketList);
			for (TicketItem item : ticketList) {
				if (item != null && !"3".equals(item.ticketTypeCode)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public String buildTicketKey(List<TicketItem> ticketList) {
		String ticketKeys = "";

		if (ticketList != null) {
			StringBuilder sb = new StringBuilder();
			for (TicketItem item : ticketList) {
				if (item != null) {
					sb.append(item.sequenceNo).append(",").append(item.batchNo)
							.append(",").append(item.coachName).append(",")
							.append(item.seatNo).append(",")
							.append(item.trainStartDate).append("#");
				}
			}
			ticketKeys = sb.toString();
			hasStudentTicket = hasStudentTicketIn(ticketList);
			hasAdultTicket = hasAdultTicketIn(ticketList);
			TrainOrderSession.setTicketDataList(onlyStudentTickets(ticketList));
			refreshTicketState();
		}

		return ticketKeys;
	}

	@Override
	public Calendar getTicketDate2() {
		return ticketDateHelper.getTicketCalendar(super.context);
	}
	
	@Override
	protected RequestListener getListener() {
		return this;
	}

	@Override
	protected String getUrlOverride() {
		return null;
	}


	@Override
	public void setTicketDate2(Calendar newDate) {
		
		// A date is saved unless a type "3" ticket is present and the date falls outside the
		// student period; the log then shows the stored date, old or new.
		if(hasStudentTicket && !CalendarUtil.isStudentPeriod(newDate)){
			ToastUtil.showWarning(super.context, "所选日期不属于学生寒暑假区间!");
		}else{
			ticketDateHelper.saveTicketDate(super.context, newDate);
		}
		
		LogUtil.info("ResignConfirmControl", "setTicketDate():getTicketDate()="+DateFormatUtil.formatDate(getTicketDate2()));
	}

	/**
	 * Pushes the current flags to CalendarStore, which passes its result to the view through
	 * dateChangeListener.
	 */
	public void refreshTicketState(){
		ticketDateHelper.updateTicketState(super.context, hasStudentTicket, hasAdultTicket);
	}
	
}
