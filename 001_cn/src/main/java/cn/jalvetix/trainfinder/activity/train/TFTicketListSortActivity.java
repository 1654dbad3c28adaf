package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

/**
 * The ticket list's filters: seat, train type, departure and arrival time. Each box sets one of
 * TFTicketListActivity's static flags; "全部" of a group clears the others and a group left empty
 * goes back to "全部". Every change is broadcast (action_sort_changed); the list answers with the
 * number of trains left (action_sort_num_changed), shown at the top.
 */
public class TFTicketListSortActivity extends Activity implements View.OnClickListener {

	private static final int[][] GROUPS = {
			{ R.id.ticket_sort_seat_all, R.id.ticket_sort_seat_special, R.id.ticket_sort_seat_standard },
			{ R.id.ticket_sort_train_type_all, R.id.ticket_sort_train_type_high_speed,
					R.id.ticket_sort_train_type_other },
			{ R.id.ticket_sort_departure_all, R.id.ticket_sort_departure_morning,
					R.id.ticket_sort_departure_afternoon, R.id.ticket_sort_departure_evening },
			{ R.id.ticket_sort_arrival_all, R.id.ticket_sort_arrival_morning, R.id.ticket_sort_arrival_afternoon,
					R.id.ticket_sort_arrival_evening } };

	private final CheckBox[][] boxes = new CheckBox[GROUPS.length][];
	private TextView resultText;

	private BroadcastReceiver numReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showResultNum(intent.getIntExtra("sort_result_num", 0));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_ticket_list_sort_activity);
		resultText = (TextView) findViewById(R.id.ticket_sort_result_num);
		for (int g = 0; g < GROUPS.length; g++) {
			boxes[g] = new CheckBox[GROUPS[g].length];
			for (int i = 0; i < boxes[g].length; i++) {
				boxes[g][i] = (CheckBox) findViewById(GROUPS[g][i]);
				boxes[g][i].setOnClickListener(this);
			}
		}
		showFlags();
		showResultNum(getIntent().getIntExtra("sort_result_num", 0));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(numReceiver, new IntentFilter("action_sort_num_changed"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(numReceiver, new IntentFilter("action_sort_num_changed"));
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(numReceiver);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_right);
	}

	private void showResultNum(int num) {
		resultText.setText(getString(R.string.ticket_sort_result_num, num));
	}

	private boolean[] flags(int g) {
		if (g == 0) {
			return new boolean[] { TFTicketListActivity.seatFilterAll, TFTicketListActivity.seatFilterSpecial,
					TFTicketListActivity.seatFilterStandard };
		} else if (g == 1) {
			return new boolean[] { TFTicketListActivity.trainTypeFilterAll,
					TFTicketListActivity.trainTypeFilterHighSpeed, TFTicketListActivity.trainTypeFilterOther };
		} else if (g == 2) {
			return new boolean[] { TFTicketListActivity.departureTimeFilterAll, TFTicketListActivity.departureMorning,
					TFTicketListActivity.departureAfternoon, TFTicketListActivity.departureEvening };
		}
		return new boolean[] { TFTicketListActivity.arrivalTimeFilterAll, TFTicketListActivity.arrivalMorning,
				TFTicketListActivity.arrivalAfternoon, TFTicketListActivity.arrivalEvening };
	}

	private void setFlags(int g, boolean[] f) {
		if (g == 0) {
			TFTicketListActivity.seatFilterAll = f[0];
			TFTicketListActivity.seatFilterSpecial = f[1];
			TFTicketListActivity.seatFilterStandard = f[2];
		} else if (g == 1) {
			TFTicketListActivity.trainTypeFilterAll = f[0];
			TFTicketListActivity.trainTypeFilterHighSpeed = f[1];
			TFTicketListActivity.trainTypeFilterOther = f[2];
		} else if (g == 2) {
			TFTicketListActivity.departureTimeFilterAll = f[0];
			TFTicketListActivity.departureMorning = f[1];
			TFTicketListActivity.departureAfternoon = f[2];
			TFTicketListActivity.departureEvening = f[3];
		} else {
			TFTicketListActivity.arrivalTimeFilterAll = f[0];
			TFTicketListActivity.arrivalMorning = f[1];
			TFTicketListActivity.arrivalAfternoon = f[2];
			TFTicketListActivity.arrivalEvening = f[3];
		}
	}

	private void showFlags() {
		for (int g = 0; g < boxes.length; g++) {
			boolean[] f = flags(g);
			for (int i = 0; i < f.length; i++) {
				boxes[g][i].setChecked(f[i]);
			}
		}
	}

	@Override
	public void onClick(View v) {
		for (int g = 0; g < boxes.length; g++) {
			for (int i = 0; i < boxes[g].length; i++) {
				if (boxes[g][i] == v) {
					boolean[] f = flags(g);
					if (i == 0) {
						f = new boolean[f.length];
						f[0] = true;
					} else {
						f[i] = !f[i];
						boolean any = false;
						for (int k = 1; k < f.length; k++) {
							any |= f[k];
						}
						f[0] = !any;
					}
					setFlags(g, f);
				}
			}
		}
		showFlags();
		sendBroadcast(new Intent("action_sort_changed"));
	}
}
