package cn.jalvetix.trainfinder.widget;

import android.app.Activity;
import android.app.AlertDialog;

import cn.jalvetix.trainfinder.R;

import com.jalvetix.trainPlatform.response.GetTrainPlatformOrderListResponse;

/**
 * "更多" on an agent order's detail screen: the order's number, state, time and contact mobile,
 * which the detail itself does not show. Empty fields are left out.
 */
public class OrderMoreDialog {

	private final AlertDialog dialog;

	public OrderMoreDialog(Activity activity, GetTrainPlatformOrderListResponse.Order order) {
		StringBuilder text = new StringBuilder();
		if (order != null) {
			addLine(text, "订单号", order.orderId);
			addLine(text, "订单状态", order.statusDescription);
			addLine(text, "下单时间", order.createdAt);
			addLine(text, "联系手机", order.customerMobile);
		}
		dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.layout_pur_order_detailed_info_more_btn)
				.setMessage(text.toString())
				.setPositiveButton(R.string.trainfinder2_sure, null)
				.create();
	}

	private static void addLine(StringBuilder text, String name, String value) {
		if (value != null && !value.equals("")) {
			text.append(name).append("：").append(value).append("\n");
		}
	}

	public void show() {
		dialog.show();
	}
}
