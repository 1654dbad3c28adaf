package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.model.item.TransitItem;
import cn.jalvetix.trainfinder.transit.TransitManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的中转：当前登录用户保存的中转行程，点击一项进入该行程的进度界面。
 */
public class TFMyTransitActivity extends BaseActivity<BasePresenter> implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private List<TransitItem> mTransitItems = new ArrayList<TransitItem>();

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, TFMyTransitActivity.class));
	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_my_transit_activity);
		mListView = (ListView) findViewById(R.id.my_transit_list);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次回到本界面都重新读取，进度界面可能已删除或更新了行程
		mTransitItems = new ArrayList<TransitItem>(TransitManager.getInstance(this).getTransitItems());
		List<String> lines = new ArrayList<String>();
		for (TransitItem item : mTransitItems) {
			lines.add(item.mStartDate + " " + item.mFromStationName + " - " + item.mTransitStationName1 + " - "
					+ item.mToStationName + "\n" + item.mFirstTrainCode + " / " + item.mSecondTrainCode);
		}
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
		findViewById(R.id.my_transit_empty).setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TFMyTransitProgressActivity.launch(this, mTransitItems.get(position).mTransitId);
	}
}
