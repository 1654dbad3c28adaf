package cn.jalvetix.trainfinder.activity.train;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.domain.Station;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 中转车次：按中转站把行程分成两程（起点→中转站，中转站→终点），在车票日期分别查询两程的车次，
 * 选定的第一程次日到达中转站时按到达日期重查第二程；各选一趟后进入中转方案地图（TFTransitTrainListMapActivity），
 * 由它在提交时用checkTransferTime检查换乘时间。
 * 站点列表为 [起点, 中转站, 中转站, 终点]。
 */
public class InterTransferActivity extends BaseActivity<BasePresenter> implements View.OnClickListener {

	private static final String TAG = "InterTransferActivity";

	/** 到达中转站后至少留出的换乘时间（分钟）。 */
	private static final int MIN_TRANSFER_MINUTES = 20;

	private ArrayList<Station> mStationList;
	private ListView[] mListViews = new ListView[2];
	private List<List<QueryTicketData>> mTrains = new ArrayList<List<QueryTicketData>>();
	private QueryTicketData[] mSelected = new QueryTicketData[2];
	/** 各程查询的日期 */
	private String[] mDates = new String[2];

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inter_transfer_activity);
		mStationList = (ArrayList<Station>) getIntent().getSerializableExtra("inter_transfer_station_list");
		mListViews[0] = (ListView) findViewById(R.id.inter_transfer_first_list);
		mListViews[1] = (ListView) findViewById(R.id.inter_transfer_second_list);
		findViewById(R.id.inter_transfer_submit_button).setOnClickListener(this);
		if (mStationList == null || mStationList.size() != 4) {
			ToastUtil.showToast(this, getString(R.string.inter_transfer_no_station));
			return;
		}
		((TextView) findViewById(R.id.inter_transfer_first_title)).setText(getString(R.string.inter_transfer_first,
				mStationList.get(0).getName(), mStationList.get(1).getName()));
		((TextView) findViewById(R.id.inter_transfer_second_title)).setText(getString(R.string.inter_transfer_second,
				mStationList.get(2).getName(), mStationList.get(3).getName()));
		showLoadingDialogWithMessage("正在查询车次");
		for (int leg = 0; leg < 2; leg++) {
			mTrains.add(new ArrayList<QueryTicketData>());
			queryLeg(leg, TrainOrderSession.getTicketDateText());
		}
	}

	/** 查询一程的车次：第leg程从站点2*leg到站点2*leg+1。 */
	private void queryLeg(final int leg, final String date) {
		mDates[leg] = date;
		TrainJsEngine.getInstance().runAsync("QueryTicketNewAction", new ResponseCallback<QueryTicketNewResponse>() {
			@Override
			public void succeed(QueryTicketNewResponse response) {
				showTrains(leg, date, response.data);
			}

			@Override
			public void fail(QueryTicketNewResponse response) {
				ToastUtil.showToast(InterTransferActivity.this, response.message);
				showTrains(leg, date, null);
			}

			@Override
			public void occurException(Exception ex) {
				LogUtil.log(TAG, "queryLeg() -- " + ex);
				ToastUtil.showToast(InterTransferActivity.this, "网络异常，查询车次失败！");
				showTrains(leg, date, null);
			}
		}, new Object[] { date, mStationList.get(2 * leg).getCode(), mStationList.get(2 * leg + 1).getCode(), "N" });
	}

	private void showTrains(int leg, String date, List<QueryTicketData> trains) {
		if (!date.equals(mDates[leg])) {
			return;
		}
		List<QueryTicketData> list = mTrains.get(leg);
		list.clear();
		List<String> lines = new ArrayList<String>();
		if (trains != null) {
			for (QueryTicketData train : trains) {
				setDateTimes(train, date);
				list.add(train);
				lines.add(train.trainNumber + " " + train.startStation.name + " " + train.startTime + " - "
						+ train.endStation.name + " " + train.arriveTime);
			}
		}
		final ListView listView = mListViews[leg];
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, lines));
		final int thisLeg = leg;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelected[thisLeg] = mTrains.get(thisLeg).get(position);
				listView.setItemChecked(position, true);
				// 第二程的日期随第一程到达中转站的日期
				if (thisLeg == 0 && !DateFormatUtil.formatDate(mSelected[0].arriveDateTime).equals(mDates[1])) {
					mSelected[1] = null;
					mListViews[1].setAdapter(null);
					showLoadingDialogWithMessage("正在查询车次");
					queryLeg(1, DateFormatUtil.formatDate(mSelected[0].arriveDateTime));
				}
			}
		});
		if (mListViews[0].getAdapter() != null && mListViews[1].getAdapter() != null) {
			dismissLoadingDialog2();
		}
	}

	/** 出发时刻为日期加出发时间，到达时刻为出发时刻加历时（lastTime，"HH:mm"）。 */
	private static void setDateTimes(QueryTicketData train, String date) {
		String[] day = date.split("-");
		String[] start = train.startTime.split(":");
		Calendar startDateTime = Calendar.getInstance();
		startDateTime.clear();
		startDateTime.set(Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[2]),
				Integer.parseInt(start[0]), Integer.parseInt(start[1]));
		train.startDateTime = startDateTime;
		String[] last = train.lastTime.split(":");
		Calendar arriveDateTime = (Calendar) startDateTime.clone();
		arriveDateTime.add(Calendar.MINUTE, Integer.parseInt(last[0]) * 60 + Integer.parseInt(last[1]));
		train.arriveDateTime = arriveDateTime;
	}

	/** 后一程在前一程到达中转站至少MIN_TRANSFER_MINUTES分钟后出发时为true。 */
	public static boolean checkTransferTime(QueryTicketData from, QueryTicketData to) {
		long minutes = (to.startDateTime.getTimeInMillis() - from.arriveDateTime.getTimeInMillis()) / 60000;
		return minutes >= MIN_TRANSFER_MINUTES;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.inter_transfer_submit_button) {
			if (mSelected[0] == null || mSelected[1] == null) {
				ToastUtil.showToast(this, getString(R.string.inter_transfer_select_both));
				return;
			}
			TFTransitTrainListMapActivity.launch(this, getString(R.string.inter_transfer_save), mSelected[0],
					mSelected[1], mStationList);
		}
	}
}
