package cn.jalvetix.trainfinder.widget.calendarnew;

import android.app.Activity;

import java.util.Calendar;

/** The date dialog of the ticket list and the resign screens: DateWidgetDlg with a listener of its own. */
public class CalendarDialog extends DateWidgetDlg {

	public interface DateSelectListener {
		public void onDateSelected(Calendar calendar);
	}

	private boolean showFullRange;

	public CalendarDialog(Activity context, final DateSelectListener listener, boolean isSetNotice) {
		super(context, new DateSelecetedDone() {
			public void dateSelected(Calendar seletedDate) {
				listener.onDateSelected(seletedDate);
			}
		}, isSetNotice);
	}

	/** Whether every bookable day is offered, rather than a narrower window (student, resign). */
	public void setShowFullRange(boolean showFullRange) {
		this.showFullRange = showFullRange;
	}
}
