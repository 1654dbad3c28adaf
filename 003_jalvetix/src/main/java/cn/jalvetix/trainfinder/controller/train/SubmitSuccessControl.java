package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.icontroller.train.ISubmitSuccessControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.ISubmitSuccessControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;
import cn.jalvetix.trainfinder.rules.DataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller of the older submit-success page: the tickets of the order just placed on the ticket
 * detail page (the order info TicketDetailControl's submit stored), then paying or cancelling it
 * through the unpaid-order actions. isForward tells the page whether it may go on (to the order,
 * or to the bank list).
 */
public class SubmitSuccessControl extends BaseControl implements ISubmitSuccessControl,
		NetworkManager.OnHttpDownloadListener {

	private static final String tag = "SubmitSuccessControl";

	private ISubmitSuccessControlBack mISubmitSuccessControlBack;

	public SubmitSuccessControl(IControlBack iSubmitSuccessControlBack) {
		this.mISubmitSuccessControlBack = (ISubmitSuccessControlBack) iSubmitSuccessControlBack;
	}

	/**
	 * The values form one flat array, each ticket taking order_submit_success_ticket_array_length
	 * slots, read in the order name, card type, card number, ticket type, train, seat type,
	 * carriage, seat, price by order_submit_success_ticket_array_index. The string passed back is
	 * the order's total.
	 */
	public void getOrderInfo() {
		DataItem orderValue = ActionHelper.mDataSource.getDataItem("res_ticket_detail_order_info_value");
		DataItem total = ActionHelper.mDataSource.getDataItem("res_ticket_detail_order_total");
		int[] index = ActionHelper.mConfigStorage.getIntArr("order_submit_success_ticket_array_index");
		int length = ActionHelper.mConfigStorage.getInt("order_submit_success_ticket_array_length");
		if (orderValue == null || !orderValue.isStringArrayOK() || index == null || index.length < 9 || length <= 0) {
			mISubmitSuccessControlBack.getOrderDataDone(false, null, null);
			return;
		}
		String[] values = orderValue.getStringArrayData();
		String orderNo = ActionHelper.mDataSource.getDataItemString("res_ticket_detail_submit_ticket_pre_2_order_id");
		List<TFTicketInfoItem> items = new ArrayList<TFTicketInfoItem>();
		for (int start = 0; start + length <= values.length; start += length) {
			TFTicketInfoItem item = new TFTicketInfoItem();
			item.passengerName = values[start + index[0]];
			item.cardType = values[start + index[1]];
			item.cardId = values[start + index[2]];
			item.ticketType = values[start + index[3]];
			item.trainNo = values[start + index[4]];
			item.seatTypeName = values[start + index[5]];
			item.carriageNumber = values[start + index[6]];
			item.seatNumber = values[start + index[7]];
			item.price = values[start + index[8]];
			item.orderNumber = orderNo;
			items.add(item);
		}
		LogUtils.e(tag, "getOrderInfo tickets=" + items.size());
		mISubmitSuccessControlBack.getOrderDataDone(!items.isEmpty(), items,
				total != null && total.isStringOK() ? total.getStringData() : null);
	}

	/** The order to pay or cancel is the one the submit gave, under the unpaid-order list's key. */
	private void putOrderSequenceNo() {
		String orderNo = ActionHelper.mDataSource.getDataItemString("res_ticket_detail_submit_ticket_pre_2_order_id");
		if (orderNo != null) {
			ActionHelper.mDataSource.putDataItem("res_order_list_sequence_no", DataItem.getStringDataItem(orderNo));
		}
	}

	public void cancelOrder() {
		putOrderSequenceNo();
		mActionHelper.runHandAction("action_order_list_cancel_uncomplete_order");
	}

	public void payOrder() {
		putOrderSequenceNo();
		// 清除之前的缓存
		ActionHelper.mDataSource.removeByKey("res_submit_success_bank_list_name");
		ActionHelper.mDataSource.removeByKey("res_submit_success_bank_list_code");
		mActionHelper.runHandAction("action_order_list_net_pay");
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		String key = mActionHelper.getCurrentRunningAction().getActionResultKey();
		if (key != null && key.equals("action_order_list_cancel_uncomplete_order")) {
			DataItem cancelRes = ActionHelper.mDataSource.getDataItem("res_order_list_cancel_uncomplete_order_success");
			mISubmitSuccessControlBack.cancelOrderDone(cancelRes != null && cancelRes.isStringOK()
					? cancelRes.getStringData() : "取消订单失败");
		} else if (key != null && key.equals("action_submit_success_net_pay")) {
			DataItem bankListNameData = ActionHelper.mDataSource.getDataItem("res_submit_success_bank_list_name");
			DataItem bankListCodeData = ActionHelper.mDataSource.getDataItem("res_submit_success_bank_list_code");
			mISubmitSuccessControlBack.payOrderDone(bankListNameData != null && bankListNameData.isStringArrayOK()
					&& bankListCodeData != null && bankListCodeData.isStringArrayOK());
		}
	}

	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

	@Override
	protected String initActionHelperActionListKey() {
		return "list_action_uncomplete_order_list";
	}
}
