package cn.jalvetix.trainfinder.widget.calendarnew;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** One day in a CalendarView's month grid. */
public class Cell extends TextView {

    private final int dayOfMonth;

    public Cell(Context context, int dayOfMonth) {
        super(context);
        this.dayOfMonth = dayOfMonth;
        setText(String.valueOf(dayOfMonth));
        setGravity(Gravity.CENTER);
        setPadding(0, 12, 0, 12);
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }
}
