package cn.jalvetix.trainfinder.widget.calendarnew;

import android.app.Activity;

import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.trainfinder.R;

import java.util.Calendar;

/** The date dialog of the ticket list and the resign screens: DateWidgetDlg with a listener of its own. */
public class CalendarDialog extends DateWidgetDlg {

    public interface DateSelectListener {
        public void onDateSelected(Calendar calendar);
    }

    public CalendarDialog(Activity context, final DateSelectListener listener, boolean isSetNotice) {
        super(context, new DateSelecetedDone() {
            public void dateSelected(Calendar seletedDate) {
                listener.onDateSelected(seletedDate);
            }
        }, isSetNotice);
    }

    /**
     * Whether every day up to the agent's last pre-sale day is offered, rather than the railway's window
     * (student, resign).
     */
    public void setShowFullRange(boolean showFullRange) {
        ((CalendarView) findViewById(R.id.tf_new_calendar)).setEnd(showFullRange ? CalendarUtil.getPreSaleEnd()
                : CalendarUtil.getWindowEnd());
    }
}
