package cn.jalvetix.trainfinder.activity.train;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.AppUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.domain.Station;
import com.jalvetix.train12306.response.LcQueryTicketActionResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 中转联程：出发站到到达站经一个中转站的两程车次，点击一项进入联程预订（TransPreOrderActivity）。
 */
public class TFSelectTransitActivity extends BaseActivity<BasePresenter> implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private List<LcQueryTicketActionResponse.MidItem> mMidItems = new ArrayList<LcQueryTicketActionResponse.MidItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_select_transit_activity);
		mListView = (ListView) findViewById(R.id.select_transit_list);
		mListView.setOnItemClickListener(this);

		Station start = AppUtil.getStartStation(this);
		Station dest = AppUtil.getEndStation(this);
		((TextView) findViewById(R.id.select_transit_title)).setText(start.getName() + " - " + dest.getName());
		showLoadingDialogWithMessage(getString(R.string.select_transit_loading));
		TrainJsEngine.getInstance().runAsync("LcQueryTicketAction", new LcQueryCallback(),
				DateFormatUtil.formatDate(TrainOrderSession.getTicketCalendar(this)), start.getCode(), dest.getCode());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The order's success screen shows the chosen journey's trains from the session.
		TrainOrderSession.setTrainItems(mMidItems.get(position).trains);
		TransPreOrderActivity.start(this, mMidItems.get(position));
	}

	private class LcQueryCallback extends ResponseCallback<LcQueryTicketActionResponse> {

		@Override
		public void succeed(LcQueryTicketActionResponse response) {
			dismissLoadingDialog2();
			mMidItems = response.data != null ? response.data : new ArrayList<LcQueryTicketActionResponse.MidItem>();
			List<String> lines = new ArrayList<String>();
			for (LcQueryTicketActionResponse.MidItem item : mMidItems) {
				LcQueryTicketActionResponse.TrainItem first = item.trains.get(0);
				LcQueryTicketActionResponse.TrainItem second = item.trains.get(1);
				lines.add(first.trainNumber + " " + first.startStation.name + " " + first.startTime + " - "
						+ first.endStation.name + " " + first.arriveTime + "\n" + second.trainNumber + " "
						+ second.startStation.name + " " + second.startTime + " - " + second.endStation.name + " "
						+ second.arriveTime);
			}
			mListView.setAdapter(new ArrayAdapter<String>(TFSelectTransitActivity.this,
					android.R.layout.simple_list_item_1, lines));
			findViewById(R.id.select_transit_empty).setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public void fail(LcQueryTicketActionResponse response) {
			dismissLoadingDialog2();
			ToastUtil.show(TFSelectTransitActivity.this, response.message);
			findViewById(R.id.select_transit_empty).setVisibility(View.VISIBLE);
		}

		@Override
		public void occurException(Exception ex) {
			dismissLoadingDialog2();
			ToastUtil.show(TFSelectTransitActivity.this, ex.getMessage() != null ? ex.getMessage() : ex.toString());
			findViewById(R.id.select_transit_empty).setVisibility(View.VISIBLE);
		}
	}
}
