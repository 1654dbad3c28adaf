package cn.jalvetix.trainfinder.activity.purchasing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jalvetix.trainfinder.R;

/**
 * Detail of an agent order that is no longer waiting for payment: the same detail as an unpaid
 * order, without its pay and cancel buttons.
 */
public class PurOrderDetailedInfoChargedFragment extends UncompleteOrderDetailFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.findViewById(R.id.pur_order_detailed_info_button_layout).setVisibility(View.GONE);
		return view;
	}
}
