package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.model.item.TFTicketItem;

/**
 * One seat class of a train in the ticket list: its name and what is left ("有", a count or "无").
 * haveTicketType is 0 when there are tickets, 1 for a count and 2 when there are none; a class
 * with none is drawn in red.
 */
public class TFSeatClassItem extends LinearLayout {

	private TextView mNameView;
	private TextView mTicketView;
	private int mSeatClassType;

	public TFSeatClassItem(Context context, String seatClassName, int haveTicketType, String ticketText,
			boolean isEnabled, boolean isSelected) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float textSize = context.getResources().getDimension(R.dimen.tf_text_size_ticket_item_seat_class_item);
		mNameView = new TextView(context);
		mNameView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
		mNameView.setText(seatClassName);
		addView(mNameView);
		mTicketView = new TextView(context);
		mTicketView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
		mTicketView.setText(ticketText);
		mTicketView.setTextColor(context.getResources().getColor(
				haveTicketType == 2 ? R.color.tf_red : R.color.tf_text_normal_color));
		addView(mTicketView);
		setPadding(0, 0, 12, 0);
		setEnabled(isEnabled);
		setSelected(isSelected);
	}

	public void addClickListener(View.OnClickListener listener) {
		setOnClickListener(listener);
	}

	/** The seat class, 1 (business) to 11, in the order the list adds them. */
	public void setSeatClassType(int seatClassType) {
		mSeatClassType = seatClassType;
	}

	/** The train the seat class belongs to, for the click listener. */
	public void setMyTag(TFTicketItem ticketItem) {
		setTag(ticketItem);
	}
}
