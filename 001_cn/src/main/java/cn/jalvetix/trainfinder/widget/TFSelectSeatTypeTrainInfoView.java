package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;

/**
 * The head of the seat-type and order screens: the chosen train's number, its stations and times.
 */
public class TFSelectSeatTypeTrainInfoView extends LinearLayout {

	private TextView trainNumberView;
	private TextView fromView;
	private TextView toView;

	public TFSelectSeatTypeTrainInfoView(Context context) {
		this(context, null);
	}

	public TFSelectSeatTypeTrainInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(20, 20, 20, 20);
		fromView = addText(context, Gravity.LEFT);
		trainNumberView = addText(context, Gravity.CENTER);
		toView = addText(context, Gravity.RIGHT);
	}

	private TextView addText(Context context, int gravity) {
		TextView text = new TextView(context);
		text.setGravity(gravity);
		addView(text, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return text;
	}

	public void setTicketItem(QueryTicketData ticket) {
		if (ticket == null) {
			return;
		}
		trainNumberView.setText(ticket.trainNumber + (ticket.lastTime != null ? "\n" + ticket.lastTime : ""));
		fromView.setText(ticket.startStation.name + "\n" + (ticket.startTime != null ? ticket.startTime : ""));
		toView.setText(ticket.endStation.name + "\n" + (ticket.arriveTime != null ? ticket.arriveTime : ""));
	}
}
