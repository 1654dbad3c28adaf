package cn.jalvetix.common.util;

import android.content.Context;

import java.util.Calendar;

/** 乘车日期（TrainOrderSession 中的购票日期）的读写；updateTicketState 把票种状态和日期交给 ResultListener */
public class CalendarStore {

	public interface ResultListener {
		void onResult(boolean first, boolean second, String message);
	}

	private final ResultListener listener;

	private CalendarStore(ResultListener listener) {
		this.listener = listener;
	}

	public static CalendarStore create(ResultListener listener) {
		return new CalendarStore(listener);
	}

	public static CalendarStore getInstance(ResultListener listener) {
		return create(listener);
	}

	public Calendar getTicketCalendar(Context context) {
		return TrainOrderSession.getTicketCalendar(context);
	}

	public Calendar getDate(Context context) {
		return getTicketCalendar(context);
	}

	public Calendar getStoredDate(Context context) {
		return getTicketCalendar(context);
	}

	public Calendar query(Context context) {
		return getTicketCalendar(context);
	}

	public void saveTicketDate(Context context, Calendar date) {
		TrainOrderSession.saveTicketDate(context, date);
	}

	public void setDate(Context context, Calendar date) {
		saveTicketDate(context, date);
	}

	/** 保存的日期已不在可售期内时，改回默认日期 */
	public void initDate(Context context) {
		if (!CalendarUtil.isAvailable(getTicketCalendar(context))) {
			saveTicketDate(context, CalendarUtil.getDefaultCalendar());
		}
	}

	public void updateTicketState(Context context, boolean hasStudentTicket, boolean hasAdultTicket) {
		if (listener != null) {
			listener.onResult(hasStudentTicket, hasAdultTicket,
					DateFormatUtil.formatDate(getTicketCalendar(context)));
		}
	}
}
