/*
 * Shows the details of one order in a fragment chosen by a boolean extra. start() hands over the
 * order and the launching list activity through static fields, not the intent, so onCreate depends
 * on start() having run first. showOrderFragment picks PurOrderDetailedInfoChargedFragment when
 * isToCharge is false and UncompleteOrderDetailFragment when it is true, gives it the pending
 * order and puts it into the container. The more button opens OrderMoreDialog for the same order.
 * closeListActivity lets another screen finish the list activity until onDestroy clears that
 * reference.
 */
package cn.jalvetix.trainfinder.activity.purchasing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.widget.OrderMoreDialog;

import com.jalvetix.trainPlatform.response.GetTrainPlatformOrderListResponse;

import java.util.HashMap;

public class PurOrderDetailedInfoFragActivity extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * Static and shared by all instances; each call to start() overwrites it.
	 */
	private static GetTrainPlatformOrderListResponse.Order pendingOrder;
	
	/**
	 * Set by start() and cleared in onDestroy. closeListActivity checks it for null before using
	 * it.
	 */
	private static PurOrderListActivity listActivity;
	
	private boolean isToCharge;
	
	private TextView titleView;
	
	private HashMap<String, Fragment> fragmentCache = new HashMap<String, Fragment>();
	
	public static void start(Context context, boolean isToCharge, GetTrainPlatformOrderListResponse.Order order) {
		Intent intent = new Intent(context, PurOrderDetailedInfoFragActivity.class);
		intent.putExtra("key_is_to_charge", isToCharge);
		
		pendingOrder = order;
		// Throws ClassCastException if the caller is not a PurOrderListActivity, before the intent
		// is sent.
		listActivity = (PurOrderListActivity) context;
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_pur_order_detailed_info_activity);
		// A missing extra reads as false, which selects the charged-order fragment.
		isToCharge = getIntent().getBooleanExtra("key_is_to_charge", false);
		initViews();
		showOrderFragment();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UmengAnalytics.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UmengAnalytics.onResume(this);
	}
	
	private void initViews() {
		titleView = (TextView)findViewById(R.id.head_title);
		titleView.setText(R.string.trainfinder2_pop_win_item_order_detailed_info);
		
		View view1 = findViewById(R.id.head_train_icon);
		View view2 = findViewById(R.id.head_arrow_icon);
		// The listeners are set only when the layout has both header views; each view closes this
		// screen.
		if(view1 != null && view2 != null){
			view1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PurOrderDetailedInfoFragActivity.this.finish();
				}
			});
			
			view2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PurOrderDetailedInfoFragActivity.this.finish();
				}
			});
		}
		
		findViewById(R.id.pur_order_detailed_info_more_btn).setOnClickListener(this);
	}
	
	private void showOrderFragment() {
		FragmentManager fragMgr = getSupportFragmentManager();
		fragMgr.findFragmentById(R.id.order_detailed_info_activity_parent_layout);
		Fragment targetFrag = null;
		
		// A false isToCharge selects PurOrderDetailedInfoChargedFragment; a true value selects
		// UncompleteOrderDetailFragment.
		if (!isToCharge) {
			if(fragmentCache.containsKey("key_to_charge_order_frag")) {
				targetFrag = fragmentCache.get("key_to_charge_order_frag");
			} else {
				targetFrag = new PurOrderDetailedInfoChargedFragment();
			}
			((PurOrderDetailedInfoChargedFragment) targetFrag).setOrder(pendingOrder);
		} else {
			if(fragmentCache.containsKey("key_charged_order_frag")) {
				targetFrag = fragmentCache.get("key_charged_order_frag");
			} else {
				targetFrag = new UncompleteOrderDetailFragment();
			}
			((UncompleteOrderDetailFragment) targetFrag).setOrder(pendingOrder);
		}
		
		if (targetFrag == null) {
			return;
		}
		
		// Any exception from the transaction, such as the IllegalStateException from committing
		// after state is saved, is printed and swallowed, and the container stays as it was.
		try {
			FragmentTransaction fragTrans = fragMgr.beginTransaction();
			fragTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragTrans.replace(R.id.order_detailed_info_activity_parent_layout, targetFrag);
			fragTrans.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pur_order_detailed_info_more_btn:
			UmengAnalytics.onEvent(PurOrderDetailedInfoFragActivity.this, "click_pur_order_detailed_info_more");
			showMoreDialog(pendingOrder);
			break;
		}
	}
	
	public void showMoreDialog(GetTrainPlatformOrderListResponse.Order pendingOrder2) {
		// Uses the passed order, not the static field. The more button passes pendingOrder, so
		// both are the same there.
		OrderMoreDialog dialog = new OrderMoreDialog(this, pendingOrder2);
		dialog.show();
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		listActivity = null;
	}
	
	public void closeListActivity() {
		// After onDestroy has cleared listActivity, this call does nothing.
		if (listActivity != null) {
			listActivity.finish();
		}
	}
}
