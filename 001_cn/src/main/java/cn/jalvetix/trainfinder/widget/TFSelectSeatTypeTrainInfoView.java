package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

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
		LayoutInflater.from(context).inflate(R.layout.tf_select_seat_type_train_info_view, this);
		fromView = (TextView) findViewById(R.id.select_seat_type_train_info_from);
		trainNumberView = (TextView) findViewById(R.id.select_seat_type_train_info_number);
		toView = (TextView) findViewById(R.id.select_seat_type_train_info_to);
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
