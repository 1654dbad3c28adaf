package cn.jalvetix.trainfinder.view.purchasing;

import cn.jalvetix.trainfinder.model.item.PurOrderItem;
import cn.jalvetix.trainfinder.ui.core.ControlHost;

import java.io.InputStream;
import java.util.List;

/**
 * Host of PurGetOrderListControl (ControlFactory id 84), told how the agent-order list, cancel,
 * pay and refund requests ended.
 */
public interface PayListener extends ControlHost {

	public void onOrderListResult(boolean isSucceed, List<PurOrderItem> orders, String message);

	public void onCancelOrderResult(boolean isSucceed, String message);

	/** On success the message is the web pay page's address. */
	public void onPayOrderResult(boolean isSucceed, String message);

	/** The server asks the user to confirm before paying. */
	public void onPayRejected(String message);

	public void onVerifyCodeResult(boolean isSucceed, String message, InputStream codeImage);

	/** On success the message is the refund and the fee joined by ';'. */
	public void onRefundFeeResult(boolean isSucceed, String message);

	public void onRefundResult(boolean isSucceed, String message);

	public void onPaySucceeded();
}
