/*
 * Shows a month calendar in a dialog, with previous and next month buttons and a header giving the
 * shown year and month. The constructor inflates the layout and registers the dialog as the click
 * listener of both buttons and the cell-touch listener of the CalendarView. After setSelectedDate
 * and after each month step, the header text and the enabled state of the buttons are refreshed
 * from the CalendarView. Touching a cell turns it into a Calendar date, passes that to the
 * DateSelecetedDone callback, then dismisses the dialog 200 ms later through the handler.
 */
package cn.jalvetix.trainfinder.widget.calendarnew;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

import java.util.Calendar;

public class DateWidgetDlg extends Dialog implements View.OnClickListener, CalendarView.OnCellTouchListener {
    private Activity mContext;

    private ViewGroup mParentView;

    private Button mPreMonthBtn;
    private Button mNextMonthBtn;
    private TextView mDateView;

    private CalendarView mCalendarView;

    private DateSelecetedDone mDateSelecetedDone;

    private final static String TAG = DateWidgetDlg.class.getSimpleName();

    public interface DateSelecetedDone {
        public void dateSelected(Calendar seletedDate);
    }

    /**
     * Dismisses the dialog on any message; onTouch posts one after a 200 ms delay.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DateWidgetDlg.this.dismiss();
        }
    };

    /**
     * Static, so all instances share one value, and each new dialog overwrites it with its own
     * isSetNotice argument.
     */
    private static boolean mIsSetNoticeMode = false;

    public static boolean getIsSetNoticeMode() {
        return mIsSetNoticeMode;
    }

    public DateWidgetDlg(Activity context, DateSelecetedDone dateSelecetedDone, boolean isSetNotice) {
        super(context, R.style.tf_date_dialog_theme_just_for_date);
        mIsSetNoticeMode = isSetNotice;
        mDateSelecetedDone = dateSelecetedDone;
        mParentView = (ViewGroup)LayoutInflater.from(context).inflate(
                R.layout.tf_date_widget_new_view, null);
        mContext = context;
        mDateView = (TextView) mParentView.findViewById(R.id.tf_date_widget_date_text_view);

        mPreMonthBtn = (Button) mParentView.findViewById(R.id.tf_date_widget_btn_pre_month);
        mPreMonthBtn.setOnClickListener(this);
        mNextMonthBtn = (Button) mParentView.findViewById(R.id.tf_date_widget_btn_next_month);
        mNextMonthBtn.setOnClickListener(this);

        mCalendarView = (CalendarView) mParentView.findViewById(R.id.tf_new_calendar);
        mCalendarView.setOnCellTouchListener(this);

        this.setContentView(mParentView);
    }

    @Override
    public void show() {
        super.show();
        // Widens the dialog window to the full width of the activity's default display.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = mContext.getWindowManager().getDefaultDisplay().getWidth();
        getWindow().setAttributes(lp);
    }

    /**
     * Month from the CalendarView is zero-based, so the header adds 1 (e.g. 0 shows as 1).
     */
    public void setSelectedDate(Calendar cal) {
        mCalendarView.setSelectedDate(cal);
        mDateView.setText(mCalendarView.getYear() + "\u5e74" + String.valueOf(mCalendarView.getMonth() + 1) + "\u6708");
        refreshNextPreMontBtnAble();
    }

    /**
     * Each button is enabled only while the CalendarView reports that it can move in that
     * direction.
     */
    private void refreshNextPreMontBtnAble() {
        if (mCalendarView.isCanGotoNextMonth()) {
            mNextMonthBtn.setEnabled(true);
        } else {
            mNextMonthBtn.setEnabled(false);
        }

        if (mCalendarView.isCanGotoPreMonth()) {
            mPreMonthBtn.setEnabled(true);
        } else {
            mPreMonthBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tf_date_widget_btn_pre_month:
            mCalendarView.previousMonth();
            // Header and buttons are refreshed after the month changes, so they reflect the new
            // month.
            mDateView.setText(mCalendarView.getYear() + "\u5e74" + String.valueOf(mCalendarView.getMonth() + 1) + "\u6708");
            refreshNextPreMontBtnAble();
            break;
        case R.id.tf_date_widget_btn_next_month:
            mCalendarView.nextMonth();
            mDateView.setText(mCalendarView.getYear() + "\u5e74" + String.valueOf(mCalendarView.getMonth() + 1) + "\u6708");
            refreshNextPreMontBtnAble();
            break;
        default:
            break;
        }

    }

    @Override
    public void onTouch(Cell cell) {
        int year = mCalendarView.getYear();
        int month = mCalendarView.getMonth();
        int day = cell.getDayOfMonth();

        // A gray cell belongs to the next month (low day) or the previous month (high day)
        if (cell instanceof CalendarView.GrayCell) {
            // A low-numbered gray day can only belong to the month after, and a high one to the
            // month before. For example, while December (11) of 2020 is shown, gray day 3 becomes
            // January (0) of 2021.
            if (day < 15) {
                if (month == 11) {
                    month = 0;
                    year++;
                } else {
                    month++;
                }
            } else {
                if (month == 0) {
                    month = 11;
                    year--;
                } else {
                    month--;
                }
            }
        }

        // Starts from the current moment, so the time-of-day fields keep their current values.
        // Only the year, month and day are replaced.
        Calendar calTemp = Calendar.getInstance();
        calTemp.set(Calendar.YEAR, year);
        calTemp.set(Calendar.MONTH, month);
        calTemp.set(Calendar.DAY_OF_MONTH, day);
        mDateSelecetedDone.dateSelected(calTemp);

        mHandler.sendEmptyMessageDelayed(1, 200);
    }
}
