package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.model.item.TransitItem;
import cn.jalvetix.trainfinder.transit.TransitManager;

/**
 * 一个中转行程的进度：两段车次及各自的订单状态。
 */
public class TFMyTransitProgressActivity extends BaseActivity<BasePresenter> {

	private static final String KEY_TRANSIT_ID = "key_transit_id";

	private TextView mProgressView;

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
		mProgressView = new TextView(this);
		setContentView(mProgressView);
		refresh();
	}

	/**
	 * 重新读取行程并显示
	 */
	public void refresh() {
		refreshProgress();
	}

	public void refreshProgress() {
		int transitId = getIntent().getIntExtra(KEY_TRANSIT_ID, -1);
		for (TransitItem item : TransitManager.getInstance(this).getTransitItems()) {
			if (item.mTransitId == transitId) {
				mProgressView.setText(item.mStartDate + " " + item.mFromStationName + " - " + item.mTransitStationName1
						+ " - " + item.mToStationName + "\n" + item.mFirstTrainCode + "\n" + item.mSecondTrainCode);
			}
		}
	}
}
