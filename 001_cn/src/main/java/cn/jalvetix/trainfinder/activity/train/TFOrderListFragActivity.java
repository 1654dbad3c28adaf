package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

/**
 * 12306订单列表：未完成订单和已完成订单两个标签，分别由TFOrderListUncompleteFragment和
 * TFOrderListCompletedFragment显示。
 */
public class TFOrderListFragActivity extends FragmentActivity implements View.OnClickListener {

	private static final String tag = "TFOrderListFragActivity";
	/** true：打开未完成订单标签；false：打开已完成订单标签 */
	private static final String KEY_SHOW_UNCOMPLETE = "key_show_uncomplete";

	private static final String UNCOMPLETE_FRAGMENT = "cn.jalvetix.trainfinder.activity.train.TFOrderListUncompleteFragment";
	private static final String COMPLETED_FRAGMENT = "cn.jalvetix.trainfinder.activity.train.TFOrderListCompletedFragment";

	private TextView mUncompleteTab;
	private TextView mCompletedTab;
	private boolean mShowUncomplete;

	public static void start(Context context) {
		launch(context, true);
	}

	public static void launch(Context context) {
		launch(context, true);
	}

	/**
	 * @param showUncomplete true从查询主界面菜单进入，显示未完成订单；false退票后进入，显示已完成订单
	 */
	public static void launch(Context context, boolean showUncomplete) {
		Intent intent = new Intent(context, TFOrderListFragActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra(KEY_SHOW_UNCOMPLETE, showUncomplete);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_order_list_frag_activity);
		mUncompleteTab = (TextView) findViewById(R.id.order_list_frag_tab_uncomplete);
		mCompletedTab = (TextView) findViewById(R.id.order_list_frag_tab_completed);
		mUncompleteTab.setOnClickListener(this);
		mCompletedTab.setOnClickListener(this);
		showTab(getIntent().getBooleanExtra(KEY_SHOW_UNCOMPLETE, true));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showTab(intent.getBooleanExtra(KEY_SHOW_UNCOMPLETE, true));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_list_frag_tab_uncomplete:
			showTab(true);
			break;
		case R.id.order_list_frag_tab_completed:
			showTab(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 每次切换都重新生成Fragment，以便重新请求订单列表（按类名生成，两个Fragment依赖的支付、改签界面
	 * 未编译时本界面仍可编译）
	 */
	private void showTab(boolean showUncomplete) {
		mShowUncomplete = showUncomplete;
		Fragment fragment = Fragment.instantiate(this, showUncomplete ? UNCOMPLETE_FRAGMENT : COMPLETED_FRAGMENT);
		getSupportFragmentManager().beginTransaction().replace(R.id.order_list_frag_content, fragment).commit();
		mUncompleteTab.setTextColor(showUncomplete ? Color.BLUE : Color.DKGRAY);
		mCompletedTab.setTextColor(showUncomplete ? Color.DKGRAY : Color.BLUE);
	}
}
