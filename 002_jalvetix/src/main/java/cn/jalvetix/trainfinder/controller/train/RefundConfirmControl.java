/*
 * Drives the refund-confirmation step for a completed order: getOrderData and comfirmRefund each
 * start a named hand action, and onHttpDownLoadDone routes the network reply by the running
 * action's result key. Results are read from, and later removed from, the static
 * ActionHelper.mDataSource store that RegisterControl also uses. Loading turns the ticket row into
 * a TFResignOldTicketItem plus the total-info text. Confirming returns the success message, pulls
 * the fee and amount out of the total text for the order-list control, and then clears the used
 * entries.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.IOrderListIkaControl;
import cn.jalvetix.trainfinder.icontroller.train.IRefundComfirmControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IOrderListIkaControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IRefundConfirmControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.model.item.TFResignOldTicketItem;
import cn.jalvetix.trainfinder.rules.DataItem;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RefundConfirmControl extends BaseControl implements
		IRefundComfirmControl, NetworkManager.OnHttpDownloadListener, IOrderListIkaControlBack {

	private static final String tag = "RefundConfirmControl";
	
	private IRefundConfirmControlBack mIRefundConfirmControlBack;
	private IOrderListIkaControl mIkaControl;
	
	public RefundConfirmControl(IControlBack iRefundConfirmControlBack) {
		mIRefundConfirmControlBack = (IRefundConfirmControlBack)iRefundConfirmControlBack;
		// The order-list control is looked up as controller 36 with this object as its callback,
		// which is why the class implements IOrderListIkaControlBack.
		mIkaControl = (IOrderListIkaControl)ControlLoader.getInstance(ContextSaveUtils.getAppContext()).getController(36, this);
	}

	@Override
	public void getOrderData() {
		// Drops any earlier cancel-success entry, then starts the load; the reply arrives later in
		// onHttpDownLoadDone, not in this method.
		ActionHelper.mDataSource
				.removeByKey("res_submit_success_cancel_order_success");
		mActionHelper.runHandAction("action_order_list_complete_refund_ticket");

	}

	@Override
	public void comfirmRefund() {
		mActionHelper
				.runHandAction("action_order_list_complete_confirm_refund_ticket");

	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// Both branches test the key for null first; a reply for any other action key is ignored.
		String key = mActionHelper.getCurrentRunningAction()
				.getActionResultKey();
		if (key != null
				&& key.equals("action_order_list_complete_refund_ticket")) {
			showOrderData();

		} else if (key != null
				&& key.equals("action_order_list_complete_confirm_refund_ticket")) {
			DataItem cancelSuccessData = ActionHelper.mDataSource
					.getDataItem("res_order_list_complete_refund_success_info");

			if (cancelSuccessData != null && cancelSuccessData.isStringOK()) {
				mIRefundConfirmControlBack
						.comfirmRefundBack(cancelSuccessData.getStringData());
				//add to notify ika
				noticeIkaRefund();
				
				notUsedInPage();

			} else {
				// A missing or unusable success message is reported as null, and nothing is
				// cleared or sent to the order-list control.
				mIRefundConfirmControlBack.comfirmRefundBack(null);
			}
		}

	}
	
	private void noticeIkaRefund() {
		String ticektKey = ActionHelper.mDataSource.getDataItemString("key_order_list_selected_refund_ticket_key");
		String orderNo = ActionHelper.mDataSource.getDataItemString("res_order_list_complete_order_init_refund_sequence_no");
		
		String refundTotalInfo = ActionHelper.mDataSource.getDataItemString("res_order_list_complete_refund_total_info");
		// The total text must be longer than 19 characters. The first two decimal numbers in it
		// are taken as fee and amount: "fee 2.50, refund 47.50" gives fee "2.50" and amount
		// "47.50". Whole numbers such as "47" do not match the pattern.
		if (refundTotalInfo != null && refundTotalInfo.length() > 19) {
			String fee = null;
			String amount = null;
			// the first decimal number is the fee, the second the amount
			Pattern regex = Pattern.compile("\\d+\\.\\d+");
			Matcher match = regex.matcher(refundTotalInfo);
			if (match.find()) {
				fee = match.group(0);
			}
			if (match.find()) {
				amount = match.group(0);
			}
			
			LogUtils.e(tag, "fee=" +fee + ", amount=" + amount);
			
			// The order-list control is notified only when both numbers were found.
			if (null != fee && null != amount) {
				mIkaControl.notifyIkaRefundTicket(orderNo, ticektKey, fee, amount);
			}
			
		}
	}

	private void showOrderData() {
		DataItem orderTitleValue = ActionHelper.mDataSource
				.getDataItem("res_order_list_complete_refund_person_and_ticket_info_title_value");
		// The configured index array must hold at least nine positions. Each string is tested
		// against them in order, and the first match wins. For example, an array
		// {0,1,2,3,4,5,6,7,8} sends element 0 to passenger_name. The position at index 6 fills
		// both start_station and end_station.
		int[] orderValueIndex = ActionHelper.mConfigStorage
				.getIntArr("order_refund_confirm_info_index");
		TFResignOldTicketItem ticItem = new TFResignOldTicketItem();
		if (orderTitleValue != null
				&& orderTitleValue.isStringArrayOK()
				&& orderValueIndex != null) {

			String[] orderTitleValueArr = orderTitleValue.getStringArrayData();
			for (int i = 0; i < orderTitleValueArr.length; i++) {
				if (i == orderValueIndex[0]) {
					ticItem.passenger_name = orderTitleValueArr[i];
				} else if (i == orderValueIndex[1]) {
					ticItem.passenger_id_type_name = orderTitleValueArr[i];
				} else if (i == orderValueIndex[2]) {
					ticItem.passenger_id_no = orderTitleValueArr[i];
				} else if (i == orderValueIndex[3]) {
					ticItem.ticket_type = orderTitleValueArr[i];
				} else if (i == orderValueIndex[4]) {
					ticItem.start_date = orderTitleValueArr[i];
				} else if (i == orderValueIndex[5]) {
					ticItem.train_no = orderTitleValueArr[i];
				} else if (i == orderValueIndex[6]) {
					ticItem.end_station = ticItem.start_station = orderTitleValueArr[i];
				} else if (i == orderValueIndex[7]) {
					ticItem.seat_type = orderTitleValueArr[i];
				} else if (i == orderValueIndex[8]) {
					ticItem.price = orderTitleValueArr[i];
				}
			}
			DataItem total = ActionHelper.mDataSource
					.getDataItem("res_order_list_complete_refund_total_info");
			// The ticket item is returned only together with the total text; without that text,
			// the load is reported as a failure.
			if (total != null) {
				mIRefundConfirmControlBack.getOrderDataBack(ticItem,
						total.getStringData());
			} else {
				mIRefundConfirmControlBack.getOrderDatafail();
			}

		} else {
			mIRefundConfirmControlBack.getOrderDatafail();
		}
	}

	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

	@Override
	protected String initActionHelperActionListKey() {
		return "list_action_completed_order_list";
	}

	/**
	 * Removes the entries that were just used, so a later load or confirm does not read them.
	 */
	private void notUsedInPage() {
		ActionHelper.mDataSource
				.removeByKey("res_order_list_complete_refund_person_and_ticket_info_title_value");
		ActionHelper.mDataSource
				.removeByKey("res_order_list_complete_refund_success_info");
	}

	@Override
	public void getOrderStatusBack(List<TFOrderStatusIkaItem> orderStatusList) {
		//nothing to do
	}
	
}
