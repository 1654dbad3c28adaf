package cn.jalvetix.trainfinder.ui.listener;

/**
 * A screen told of the ticket date the user picked: whether it falls before today or after the
 * last bookable day, and otherwise the date's text.
 */
public interface DateChangeListener {

	public void onTicketDateChanged(boolean date_is_before_today, boolean date_is_after_max, String dateText);

}
