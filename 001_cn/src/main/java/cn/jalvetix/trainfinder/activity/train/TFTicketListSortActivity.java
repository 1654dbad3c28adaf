package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The ticket list's filters: seat, train type, departure and arrival time. Each box sets one of
 * TFTicketListActivity's static flags; "全部" of a group clears the others and a group left empty
 * goes back to "全部". Every change is broadcast (action_sort_changed); the list answers with the
 * number of trains left (action_sort_num_changed), shown at the top.
 */
public class TFTicketListSortActivity extends Activity implements View.OnClickListener {

	private static final String[][] GROUPS = { { "席别", "全部", "特等/商务/一等", "其它" },
			{ "车型", "全部", "高铁/动车", "其它" }, { "出发时间", "全部", "上午", "下午", "晚上" },
			{ "到达时间", "全部", "上午", "下午", "晚上" } };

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
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		resultText = new TextView(this);
		root.addView(resultText);
		for (int g = 0; g < GROUPS.length; g++) {
			TextView title = new TextView(this);
			title.setText(GROUPS[g][0]);
			root.addView(title);
			boxes[g] = new CheckBox[GROUPS[g].length - 1];
			for (int i = 0; i < boxes[g].length; i++) {
				CheckBox box = new CheckBox(this);
				box.setText(GROUPS[g][i + 1]);
				box.setOnClickListener(this);
				boxes[g][i] = box;
				root.addView(box);
			}
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(root);
		setContentView(scroll);
		showFlags();
		showResultNum(getIntent().getIntExtra("sort_result_num", 0));
		registerReceiver(numReceiver, new IntentFilter("action_sort_num_changed"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(numReceiver);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(cn.jalvetix.trainfinder.R.anim.umeng_fb_slide_in_from_right,
				cn.jalvetix.trainfinder.R.anim.umeng_fb_slide_out_from_right);
	}

	private void showResultNum(int num) {
		resultText.setText("共" + num + "趟车次");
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
