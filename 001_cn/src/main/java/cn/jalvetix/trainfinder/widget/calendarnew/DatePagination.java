package cn.jalvetix.trainfinder.widget.calendarnew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.trainfinder.R;

import java.util.Calendar;

/**
 * The date bar of the ticket list: the day before, the date (a tap asks for the calendar) and the
 * day after. A step goes to the listener, which accepts it (true) or sets another date itself.
 */
public class DatePagination extends LinearLayout implements View.OnClickListener {

    public interface DateChangeListener {
        public boolean onDateChanged(Calendar date);
    }

    public interface OnDateSelectListener {
        public void onDateSelect();
    }

    private final Button previous;
    private final Button next;
    private final TextView dateText;
    private Calendar date = Calendar.getInstance();
    private DateChangeListener dateChangeListener;
    private OnDateSelectListener dateSelectListener;

    public DatePagination(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.tf_date_pagination_view, this);
        previous = (Button) findViewById(R.id.date_pagination_previous);
        previous.setOnClickListener(this);
        dateText = (TextView) findViewById(R.id.date_pagination_date);
        dateText.setOnClickListener(this);
        next = (Button) findViewById(R.id.date_pagination_next);
        next.setOnClickListener(this);
    }

    public void setOnDateChangeListener(DateChangeListener listener) {
        dateChangeListener = listener;
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        dateSelectListener = listener;
    }

    public void setDate(Calendar date) {
        this.date = (Calendar) date.clone();
        dateText.setText(DateFormatUtil.formatDate(this.date));
    }

    @Override
    public void onClick(View v) {
        if (v == dateText) {
            if (dateSelectListener != null) {
                dateSelectListener.onDateSelect();
            }
            return;
        }
        Calendar step = (Calendar) date.clone();
        step.add(Calendar.DATE, v == previous ? -1 : 1);
        if (dateChangeListener == null || dateChangeListener.onDateChanged(step)) {
            setDate(step);
        }
    }
}
