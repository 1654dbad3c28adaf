package cn.jalvetix.trainfinder.widget;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.model.item.TFPassengerItem;

import com.jalvetix.train12306.response.QueryPassengersResponse;

/**
 * One contact in the booking screens' contact grid (three to a row): the name with a check mark
 * when the passenger is on the order form. Its id is the one the screens' click listeners switch
 * on, and its tag is the passenger.
 */
public class TFContactItemView extends LinearLayout {

	private TextView nameText;
	private QueryPassengersResponse.PassengerInfo passenger;

	public TFContactItemView(Activity activity) {
		super(activity);
		setId(-16777215);
		setGravity(Gravity.CENTER);
		setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		nameText = new TextView(activity);
		nameText.setGravity(Gravity.CENTER_VERTICAL);
		nameText.setPadding(10, 20, 10, 20);
		addView(nameText);
		setPassengerSelect(false);
	}

	public void setPassengerData(QueryPassengersResponse.PassengerInfo passenger) {
		this.passenger = passenger;
		setTag(passenger);
		nameText.setText(passenger != null ? passenger.name : "");
	}

	/** The older booking screen's contact; it is the tag, and getPassengerData stays null. */
	public void setPassengerData(TFPassengerItem passenger) {
		this.passenger = null;
		setTag(passenger);
		nameText.setText(passenger != null ? passenger.passenger_name : "");
	}

	public QueryPassengersResponse.PassengerInfo getPassengerData() {
		return passenger;
	}

	public void setPassengerSelect(boolean selected) {
		setSelected(selected);
		nameText.setCompoundDrawablesWithIntrinsicBounds(selected
				? R.drawable.trainfinder_button_bg_login_user_save_password_save
				: R.drawable.trainfinder_button_bg_login_user_save_password_unsave, 0, 0, 0);
	}
}
