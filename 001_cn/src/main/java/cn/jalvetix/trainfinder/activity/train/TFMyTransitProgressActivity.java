package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.model.item.TransitItem;
import cn.jalvetix.trainfinder.transit.TransitManager;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.GetOrderListCompletedResponse;
import com.jalvetix.train12306.response.GetOrderListUncompletedResponse;

import java.text.ParseException;

/**
 * 一个中转行程的进度：两段车次及各自的订单状态（未下单、待支付、已完成），未下单的一段可预订，待支付的一段可支付。
 */
public class TFMyTransitProgressActivity extends BaseActivity<BasePresenter> {

	private static final String KEY_TRANSIT_ID = "key_transit_id";

	private LinearLayout mProgressLayout;

	public static void launch(Activity activity, int transitId) {
		Intent intent = new Intent(activity, TFMyTransitProgressActivity.class);
		intent.putExtra(KEY_TRANSIT_ID, transitId);
		activity.startActivity(intent);
	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_my_transit_progress_activity);
		mProgressLayout = (LinearLayout) findViewById(R.id.my_transit_progress_layout);
		refreshProgress();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 向12306查询未完成订单和已完成订单，据此更新各段的订单状态后重新显示
	 */
	public void refresh() {
		if (!TrainOrderSession.hasLoginUserName()) {
			refreshProgress();
			return;
		}
		TrainJsEngine.getInstance().runAsync("QueryIncompleteOrderAction",
				new ResponseCallback<GetOrderListUncompletedResponse>() {
					@Override
					public void succeed(GetOrderListUncompletedResponse response) {
						queryCompletedOrders(response.data);
					}

					@Override
					public void fail(GetOrderListUncompletedResponse response) {
						refreshProgress();
					}

					@Override
					public void occurException(Exception ex) {
						refreshProgress();
					}
				});
	}

	private void queryCompletedOrders(final GetOrderListUncompletedResponse.UncompleteOrderItem uncompleted) {
		TrainJsEngine.getInstance().runAsync("QueryCompleteOrdersAction",
				new ResponseCallback<GetOrderListCompletedResponse>() {
					@Override
					public void succeed(GetOrderListCompletedResponse response) {
						TransitManager.getInstance(TFMyTransitProgressActivity.this).syncOrderStatus(uncompleted,
								response.data);
						refreshProgress();
					}

					@Override
					public void fail(GetOrderListCompletedResponse response) {
						refreshProgress();
					}

					@Override
					public void occurException(Exception ex) {
						refreshProgress();
					}
				});
	}

	/**
	 * 按本地保存的行程重新显示两段车次和订单状态
	 */
	public void refreshProgress() {
		int transitId = getIntent().getIntExtra(KEY_TRANSIT_ID, -1);
		mProgressLayout.removeAllViews();
		for (TransitItem item : TransitManager.getInstance(this).getTransitItems()) {
			if (item.mTransitId == transitId) {
				TextView title = (TextView) getLayoutInflater().inflate(R.layout.tf_my_transit_progress_text,
						mProgressLayout, false);
				title.setText(item.mStartDate + " " + item.mFromStationName + " - " + item.mTransitStationName1
						+ " - " + item.mToStationName);
				mProgressLayout.addView(title);
				addLeg(item, 0, getString(R.string.my_transit_progress_first), item.mFirstTrainCode,
						item.mFirstTrainNo, item.mStartDate, item.mStartTime, item.mFromStationName,
						item.mFromStationCode, item.mTransitStationName1, item.mTransitStationCode1,
						item.mFirstOrderStatus, item.mSequenceNo1);
				addLeg(item, 1, getString(R.string.my_transit_progress_second), item.mSecondTrainCode,
						item.mSecondTrainNo, item.mTransitStartDate, item.mTransitStartTime, item.mTransitStationName2,
						item.mTransitStationCode2, item.mToStationName, item.mToStationCode, item.mSecondOrderStatus,
						item.mSequenceNo2);
			}
		}
	}

	/**
	 * 一段车次：状态0未下单（可预订），1待支付（可支付），2已完成
	 */
	private void addLeg(final TransitItem item, final int slot, String name, String trainCode, final String trainNo,
			final String date, String time, String fromName, final String fromCode, String toName, final String toCode,
			int status, final String sequenceNo) {
		TextView legView = (TextView) getLayoutInflater().inflate(R.layout.tf_my_transit_progress_text, mProgressLayout,
				false);
		legView.setText(name + " " + trainCode + " " + date + " " + time + " " + fromName + " - " + toName + " "
				+ getString(status == 2 ? R.string.my_transit_progress_done
						: status == 1 ? R.string.my_transit_progress_unpaid : R.string.my_transit_progress_not_ordered));
		mProgressLayout.addView(legView);
		if (status == 2) {
			return;
		}
		Button action = (Button) getLayoutInflater().inflate(R.layout.tf_my_transit_progress_action, mProgressLayout,
				false);
		action.setText(status == 1 ? R.string.my_transit_progress_pay : R.string.my_transit_progress_book);
		action.setTag(slot);
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TransitManager manager = TransitManager.getInstance(TFMyTransitProgressActivity.this);
				manager.setSelectedTransitId(item.mTransitId);
				if (sequenceNo != null) {
					manager.payOrder(date, fromCode, toCode, trainNo, sequenceNo, slot);
				} else {
					// 预订页按会话里的乘车日期下单
					try {
						TrainOrderSession.saveTicketDate(TFMyTransitProgressActivity.this, manager.parseDate(date));
					} catch (ParseException e) {
						e.printStackTrace();
						return;
					}
					manager.queryTrainAndOrder(date, fromCode, toCode, trainNo, slot);
				}
			}
		});
		mProgressLayout.addView(action);
	}
}
