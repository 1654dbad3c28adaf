package cn.jalvetix.trainfinder.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvetix.train12306.response.QueryPassengersResponse.PassengerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick the passengers of an order out of the contacts; the ticked ones go back to
 * the listener when confirmed.
 */
public class PassengerSelectDialog extends Dialog {

	public interface PassengerSelectListener {
		public void onPassengersConfirmed(List<PassengerInfo> selectedPassengers);
	}

	private List<PassengerInfo> passengers;
	private ListView listView;

	public PassengerSelectDialog(Context context, List<PassengerInfo> passengers,
			List<PassengerInfo> selectedPassengers, final PassengerSelectListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.passengers = passengers != null ? passengers : new ArrayList<PassengerInfo>();
		List<String> names = new ArrayList<String>();
		for (PassengerInfo p : this.passengers) {
			names.add(p.name);
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		listView = new ListView(context);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, names));
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button confirm = new Button(context);
		confirm.setText(android.R.string.ok);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<PassengerInfo> checked = new ArrayList<PassengerInfo>();
				for (int i = 0; i < PassengerSelectDialog.this.passengers.size(); i++) {
					if (listView.isItemChecked(i)) {
						checked.add(PassengerSelectDialog.this.passengers.get(i));
					}
				}
				dismiss();
				listener.onPassengersConfirmed(checked);
			}
		});
		layout.addView(confirm);
		setContentView(layout);
		setSelectedPassengers(selectedPassengers);
	}

	/** Ticks the passengers already on the order (same name and certificate number). */
	public void setSelectedPassengers(List<PassengerInfo> selectedPassengers) {
		for (int i = 0; i < passengers.size(); i++) {
			boolean checked = false;
			PassengerInfo p = passengers.get(i);
			if (selectedPassengers != null) {
				for (PassengerInfo s : selectedPassengers) {
					if (s != null && p.passengerIdNo != null && p.passengerIdNo.equals(s.passengerIdNo)
							&& p.name != null && p.name.equals(s.name)) {
						checked = true;
					}
				}
			}
			listView.setItemChecked(i, checked);
		}
	}
}
