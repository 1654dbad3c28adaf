package cn.jalvetix.trainfinder.widget.calendarnew;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.jalvetix.common.util.CalendarUtil;

import java.util.Calendar;

/**
 * A month of days, Sunday first, six weeks. Days of the months before and after show as gray
 * cells. Only the bookable days (CalendarUtil's window, or to the agent's last pre-sale day) can be
 * touched, and the month moves only within the months of that range.
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {

    public interface OnCellTouchListener {
        public void onTouch(Cell cell);
    }

    /** A day of the month before or after the one shown. */
    public static class GrayCell extends Cell {
        public GrayCell(Context context, int dayOfMonth) {
            super(context, dayOfMonth);
            setTextColor(Color.GRAY);
        }
    }

    private final Calendar month = Calendar.getInstance();
    private Calendar selected;
    private OnCellTouchListener listener;
    /** The last day that can be touched. */
    private Calendar end = CalendarUtil.getWindowEnd();

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        build();
    }

    public void setOnCellTouchListener(OnCellTouchListener listener) {
        this.listener = listener;
    }

    /** Shows the month of cal and marks the day; null shows this month. */
    public void setSelectedDate(Calendar cal) {
        selected = cal == null ? null : (Calendar) cal.clone();
        Calendar c = cal == null ? Calendar.getInstance() : cal;
        month.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
        build();
    }

    public int getYear() {
        return month.get(Calendar.YEAR);
    }

    public int getMonth() {
        return month.get(Calendar.MONTH);
    }

    /** The last day that can be touched: the window's, or the agent's last pre-sale day. */
    public void setEnd(Calendar end) {
        this.end = end;
        build();
    }

    public boolean isCanGotoNextMonth() {
        return end.get(Calendar.YEAR) * 12 + end.get(Calendar.MONTH) > getYear() * 12 + getMonth();
    }

    public boolean isCanGotoPreMonth() {
        Calendar start = CalendarUtil.getWindowStart();
        return start.get(Calendar.YEAR) * 12 + start.get(Calendar.MONTH) < getYear() * 12 + getMonth();
    }

    public void previousMonth() {
        month.add(Calendar.MONTH, -1);
        build();
    }

    public void nextMonth() {
        month.add(Calendar.MONTH, 1);
        build();
    }

    private void build() {
        removeAllViews();
        Calendar day = (Calendar) month.clone();
        day.add(Calendar.DATE, 1 - day.get(Calendar.DAY_OF_WEEK));
        Calendar start = CalendarUtil.getWindowStart();
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                int d = day.get(Calendar.DAY_OF_MONTH);
                Cell cell = day.get(Calendar.MONTH) == getMonth() ? new Cell(getContext(), d)
                        : new GrayCell(getContext(), d);
                boolean bookable = !day.before(start) && !day.after(end);
                cell.setEnabled(bookable);
                if (bookable) {
                    cell.setOnClickListener(this);
                }
                if (selected != null && day.get(Calendar.YEAR) == selected.get(Calendar.YEAR)
                        && day.get(Calendar.DAY_OF_YEAR) == selected.get(Calendar.DAY_OF_YEAR)) {
                    cell.setSelected(true);
                    cell.setBackgroundColor(Color.LTGRAY);
                }
                row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                day.add(Calendar.DATE, 1);
            }
            addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onTouch((Cell) v);
        }
    }
}
