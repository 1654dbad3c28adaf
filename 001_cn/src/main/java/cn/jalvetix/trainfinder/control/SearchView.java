package cn.jalvetix.trainfinder.control;

import java.util.Calendar;

/**
 * What the ticket list asks of the search presenter (ControlFactory id 2): the travel date, kept
 * and checked by the presenter, and whether a date falls in the student holiday.
 */
public interface SearchView extends BasePresenter {

	public Calendar getTicketDate();

	public void setTicketDate(Calendar date);

	public boolean isWithinStudentHoliday(Calendar date);
}
