/*
 * Drives an uncomplete-order screen: public methods start named actions through mActionHelper to
 * fetch the list, pay or cancel, and onHttpDownLoadDone runs when an action finishes, reads parsed
 * items from the shared ActionHelper.mDataSource by key and reports to the
 * IOrderListUncompleteControlBack callback. A fetch result becomes a queue-wait list with a
 * countdown, a plain message, or TFTicketInfoItem rows cut from a flat string array using a
 * configured record length and field positions. Those rows are kept in
 * mUncompleteOrderListFromOrderShowForSave, and the shown code writes res_order_list_sequence_no
 * only in the queue-wait branch. A later successful pay rebuilds ticket rows from the pay
 * response, merges them into the kept rows when the counts match, and stores the result through
 * CacheUtils, so the merge only takes effect when getUncompleteOrders ran earlier on the same
 * instance.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.commen.utils.CoreCommonUtils;
import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.icontroller.train.IOrderListUncompleteControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IOrderListUncompleteControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;
import cn.jalvetix.trainfinder.rules.DataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the download listener for its own action helper, so every action started here comes back
 * through onHttpDownLoadDone on this same object.
 */
public class OrderListUncompleteControl extends BaseControl
		implements NetworkManager.OnHttpDownloadListener, IOrderListUncompleteControl {
	
	private static final String tag = "OrderListUncompleteControl";
	/**
	 * The constructor casts the IControlBack it receives to this type, so passing any other
	 * callback throws ClassCastException at construction.
	 */
	private IOrderListUncompleteControlBack mIOrderListUncompleteControlBack;
	/**
	 * Status text that marks a resign order; isResignOrder compares each value of the fetched
	 * order array against it.
	 */
	private String mResignStatus = "";
	
	public OrderListUncompleteControl(IControlBack iOrderListUncompleteControlBack) {
		mIOrderListUncompleteControlBack = (IOrderListUncompleteControlBack) iOrderListUncompleteControlBack;
		// Read once here, so a later config change does not reach an existing instance.
		mResignStatus = ActionHelper.mConfigStorage.getConfigItem("order_list_uncomplete_order_resign_status");
	}
	
	/**
	 * Returning this routes the HTTP completion of every action this helper runs to
	 * onHttpDownLoadDone below.
	 */
	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

	/**
	 * Names the action list that the helper loads for this screen.
	 */
	@Override
	protected String initActionHelperActionListKey() {
		return "list_action_uncomplete_order_list";
	}

	/**
	 * Starts the fetch; its result is handled by getUncompleteOrderBackData when the action key
	 * comes back.
	 */
	public void getUncompleteOrders() {
		// Clears the result items of the previous fetch first, so an array left from an earlier
		// response cannot be taken as this fetch's data.
		noUsageData();
		
		mActionHelper.runHandAction("action_get_uncomplete_order_list");
	}

	/**
	 * Starts either the resign pay action or the normal net pay action; onHttpDownLoadDone reports
	 * the result under the matching key.
	 */
	public void payUncompleteOrder(boolean isResign) {
		// 清除之前的缓存
		ActionHelper.mDataSource.removeByKey("res_submit_success_bank_list_name");
		ActionHelper.mDataSource.removeByKey("res_submit_success_bank_list_code");

		if (isResign) {
			mActionHelper.runHandAction("action_order_list_resign_pay");
		} else {
			mActionHelper.runHandAction("action_order_list_net_pay");
		}
	}
	
	/**
	 * Each flag value maps to its own cancel action, and each has its own branch and callback in
	 * onHttpDownLoadDone.
	 */
	public void cancelUncompleteOrder(boolean isResign) {
		if (isResign) {
			mActionHelper.runHandAction("action_order_list_cancel_resign_uncomplete_order");
		} else {
			mActionHelper.runHandAction("action_order_list_cancel_uncomplete_order");
		}

	}

	/**
	 * Dispatches on the result key of the action now running; taskId and result are not read,
	 * because every value comes from items in mDataSource. A key matching no branch produces no
	 * callback.
	 */
	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		String key = mActionHelper.getCurrentRunningAction().getActionResultKey();
		
		if (key != null && key.equals("action_get_uncomplete_order_list")) {
			getUncompleteOrderBackData();
		} else if (key != null && key.equals("action_order_list_uncompleted_order_refresh_wait_time")) {
			DataItem waitData = ActionHelper.mDataSource.getDataItem("res_order_list_uncompleted_order_wait_time");
			if (waitData != null && waitData.isStringOK()) {
				try {
					// A non-numeric wait value throws NumberFormatException, which is caught here,
					// and then no refreshWaitTimeDone callback is sent.
					int totalSeconds = Integer.parseInt(waitData.getStringData());
					String waitTime = getMinSecFromMills(totalSeconds);
					
					// The first argument is false when the wait is zero or negative. For example,
					// 125 gives (true, "排队中,剩余2分5秒").
					mIOrderListUncompleteControlBack.refreshWaitTimeDone(totalSeconds > 0, waitTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (key != null && key.equals("action_order_list_cancel_resign_uncomplete_order")) {
			// Both cancel branches read the same success item and pass its text through; without
			// it they pass a fixed failure text.
			DataItem cancelRes = ActionHelper.mDataSource.getDataItem("res_order_list_cancel_uncomplete_order_success");
			if (cancelRes != null && cancelRes.isStringOK()) {
				mIOrderListUncompleteControlBack.cancelResignOrderDone(cancelRes.getStringData());
			} else {
				mIOrderListUncompleteControlBack.cancelResignOrderDone("取消订单失败");
			}
		} else if (key != null && key.equals("action_order_list_cancel_uncomplete_order")) {
			DataItem cancelRes = ActionHelper.mDataSource.getDataItem("res_order_list_cancel_uncomplete_order_success");
			if (cancelRes != null && cancelRes.isStringOK()) {
				mIOrderListUncompleteControlBack.cancelOrderDone(cancelRes.getStringData());
			} else {
				mIOrderListUncompleteControlBack.cancelOrderDone("取消订单失败");
			}
		} else if (key != null && key.equals("action_submit_success_net_pay")) {
			// Success needs both bank name and bank code arrays. If either is missing the error
			// item is reported, or a fixed text when that item is also absent.
			DataItem bankListNameData = ActionHelper.mDataSource.getDataItem("res_submit_success_bank_list_name");
			DataItem bankListCodeData = ActionHelper.mDataSource.getDataItem("res_submit_success_bank_list_code");
			if (bankListNameData != null && bankListNameData.isStringArrayOK()
					&& bankListCodeData != null && bankListCodeData.isStringArrayOK()) {
				mIOrderListUncompleteControlBack.payOrderDone(true, null);
			} else {
				DataItem error = ActionHelper.mDataSource.getDataItem("res_order_list_submit_success_net_pay_error1");
				if (error != null && error.isStringOK()) {
					mIOrderListUncompleteControlBack.payOrderDone(false, error.getStringData());
				} else {
					mIOrderListUncompleteControlBack.payOrderDone(false, "支付失败");
				}
				// Removes the error after it is reported, so the next attempt does not report it
				// again.
				ActionHelper.mDataSource.removeByKey("res_order_list_submit_success_net_pay_error1");
			}
		} else if (key != null && key.equals("action_order_list_resign_pay")) {
			// Success is decided by this confirm array, but saveInfoForIkaPay(true) builds tickets
			// from the separate _for_new_ui item, so the cache may be left unchanged even when
			// success is reported.
			DataItem payResData = ActionHelper.mDataSource.getDataItem("res_resign_submit_resign_pre_5_confirm_info_value");
			if (payResData != null && payResData.isStringArrayOK()) {
				saveInfoForIkaPay(true);
				mIOrderListUncompleteControlBack.payResignOrderDone(true, null);
			} else {
				mIOrderListUncompleteControlBack.payResignOrderDone(false, null);
			}
		} else if (key != null && key.equals("action_order_list_net_pay")) {
			// A submit error item takes priority. Without one, success is reported even when no
			// order array exists; in that case only the ticket caching is skipped.
			DataItem errorData = ActionHelper.mDataSource.getDataItem("res_ticket_detail_submit_order_error");
			if (errorData != null && errorData.isStringOK()) {
				mIOrderListUncompleteControlBack.payOrderDone(false, errorData.getStringData());
			} else {
				DataItem orderUncompletePayArrData = ActionHelper.mDataSource.getDataItem("res_ticket_detail_order_info_value_for_new_ui");
				DataItem orderUncompletePayGoAndBackArrDataFull = ActionHelper.mDataSource.getDataItem("res_ticket_detail_order_info_value_for_new_ui_when_go_and_back_1");
				// Either the single-trip array or the first go-and-back array is enough to start
				// caching; saveInfoForIkaPay handles each case.
				if ((orderUncompletePayArrData != null && orderUncompletePayArrData.isStringArrayOK())
						|| (orderUncompletePayGoAndBackArrDataFull != null && orderUncompletePayGoAndBackArrDataFull.isStringArrayOK())) {
					saveInfoForIkaPay(false);
				}
				mIOrderListUncompleteControlBack.payOrderDone(true, null);
			}
		}
		
	}
	
	/**
	 * Rebuilds ticket rows from the pay response and stores them through saveTicketsInfoForIkaPay.
	 * It prefers the rows kept from the last fetch, filled in with pay details, when their count
	 * matches.
	 */
	private void saveInfoForIkaPay(boolean isResign) {
		LogUtils.e(tag, "saveInfoForIkaPay(boolean isResign):isResign=" + isResign);
		DataItem orderUncompletePayArrData = null;
		if (isResign) {
			orderUncompletePayArrData = ActionHelper.mDataSource.getDataItem("res_resign_submit_resign_pre_5_confirm_info_value_for_new_ui");
		} else {
			orderUncompletePayArrData = ActionHelper.mDataSource.getDataItem("res_ticket_detail_order_info_value_for_new_ui");
		}
		if (orderUncompletePayArrData != null && orderUncompletePayArrData.isStringArrayOK()) {
			String[] orderValueArr = orderUncompletePayArrData.getStringArrayData();
			DataItem seqNoData = ActionHelper.mDataSource.getDataItem("res_order_list_sequence_no");
			DataItem orderTotalPrice = ActionHelper.mDataSource.getDataItem("res_ticket_detail_order_total_price_for_ika");
			
			// The response is a flat array of fixed-length records; config supplies the record
			// length and the 14 positions in a record where each field sits.
			int arrLength = ActionHelper.mConfigStorage.getInt("order_submit_success_ticket_array_length");
			int arrLengthResign = ActionHelper.mConfigStorage.getInt("order_submit_success_ticket_array_length_for_resign");
			int[] arrIndex = ActionHelper.mConfigStorage.getIntArr("order_submit_success_ticket_array_index");
			int[] arrIndexResign = ActionHelper.mConfigStorage.getIntArr("order_submit_success_ticket_array_index_for_resign");
			String charCarriage1 = "车";
			String charCarriage2 = "厢";
			List<TFTicketInfoItem> uncompleteOrderListData = new ArrayList<TFTicketInfoItem>();
			TFTicketInfoItem ticItem = null;
			// 改签，特殊处理
			if (isResign) {
				// Resign responses use a different layout, so both the length and the positions
				// are swapped together.
				arrLength = arrLengthResign;
				arrIndex = arrIndexResign;
			}
			// When the length is not an exact multiple of arrLength, nothing is cached at all, and
			// the go-and-back data is skipped as well.
			if (orderValueArr != null && (orderValueArr.length % arrLength) == 0) {
				for (int i = 0; i < orderValueArr.length; i++) {
					// With arrLength 14 and positions 0..13, i=15 gives 15 % 14 = 1, the card type
					// of the second record. arrIndex[0] creates the item, so it must be the lowest
					// position in a record; otherwise that field would be written to the previous
					// record's item.
					if (i % arrLength == arrIndex[0]) {
						ticItem = new TFTicketInfoItem();
						ticItem.passengerName = orderValueArr[i];
					} else if (i % arrLength == arrIndex[1]) {
						ticItem.cardType = orderValueArr[i];
					} else if (i % arrLength == arrIndex[2]) {
						ticItem.cardId = orderValueArr[i];
					} else if (i % arrLength == arrIndex[3]) {
						ticItem.trainStartDate = orderValueArr[i];
					} else if (i % arrLength == arrIndex[4]) {
						ticItem.fromStationName = orderValueArr[i];
					} else if (i % arrLength == arrIndex[5]) {
						ticItem.fromStationTime = orderValueArr[i];
					} else if (i % arrLength == arrIndex[6]) {
						ticItem.toStationName = orderValueArr[i];
					} else if (i % arrLength == arrIndex[7]) {
						ticItem.toStationTime = orderValueArr[i];
					} else if (i % arrLength == arrIndex[8]) {
						ticItem.ticketType = orderValueArr[i];
					} else if (i % arrLength == arrIndex[9]) {
						ticItem.trainNo = orderValueArr[i];
					} else if (i % arrLength == arrIndex[10]) {
						ticItem.seatType = orderValueArr[i];
					} else if (i % arrLength == arrIndex[11]) {
						ticItem.carriageNumber = orderValueArr[i];
						// Adds charCarriage1 and charCarriage2 when neither is present, so "05"
						// becomes "05车厢". getTicketKey and the merge below compare against this
						// form.
						if (ticItem.carriageNumber != null
								&& !ticItem.carriageNumber.contains(charCarriage1)
								&& !ticItem.carriageNumber.contains(charCarriage2)) {
							ticItem.carriageNumber = ticItem.carriageNumber + charCarriage1 + charCarriage2;
						}
					} else if (i % arrLength == arrIndex[12]) {
						ticItem.seatNumber = orderValueArr[i];
					} else if (i % arrLength == arrIndex[13]) {
						ticItem.price = orderValueArr[i];
						if (ticItem.price != null) {
							// Drops the currency character and thousands separators, so "1,234元"
							// becomes "1234".
							ticItem.price = ticItem.price.replace("元", "").replace(",", "");
						}
						
						// The same order-wide total is copied onto every ticket.
						if (orderTotalPrice != null) {
							ticItem.totalPrice = orderTotalPrice.getStringData();
							if (ticItem.totalPrice != null) {
								// 去掉逗号
								ticItem.totalPrice = ticItem.totalPrice.replace(",", "");
							}
						}
						
						// The key is looked up when the price position is reached, so seat number,
						// seat type, train, ticket type, passenger and carriage must sit at lower
						// positions in the record, or they are still unset here.
						ticItem.ticketKey = getTicketKey(ticItem);
					
						// Reads the sequence number that getUncompleteOrderBackData stored in its
						// queue-wait branch.
						ticItem.orderNumber = seqNoData.getStringData();
						uncompleteOrderListData.add(ticItem);
					}
				}
				
				// 往返时需要统一处理
				List<TFTicketInfoItem> uncompleteOrderListDataWhenGoAndBack = saveInfoForIkaPayWhenGoAndBack();
				// Go-and-back rows are added after the single-trip rows.
				if (uncompleteOrderListDataWhenGoAndBack != null && uncompleteOrderListDataWhenGoAndBack.size() > 0) {
					uncompleteOrderListData.addAll(uncompleteOrderListDataWhenGoAndBack);
				}
				// The merge runs only when the row count from the last fetch equals the rebuilt
				// count. The carriage is tested with contains because the rebuilt value has the
				// suffix appended, so "05" matches "05车厢".
				if (mUncompleteOrderListFromOrderShowForSave != null 
						&& mUncompleteOrderListFromOrderShowForSave.size() == uncompleteOrderListData.size()) {
					for (TFTicketInfoItem ticStep1 : mUncompleteOrderListFromOrderShowForSave) {
						for (TFTicketInfoItem ticStep2 : uncompleteOrderListData) {
							if (ticStep1.trainNo.equals(ticStep2.trainNo)
									&& ticStep1.seatType.equals(ticStep2.seatType)
									&& ticStep1.seatNumber.equals(ticStep2.seatNumber)
									&& (ticStep2.carriageNumber.contains(ticStep1.carriageNumber))
									&& ticStep1.ticketType.equals(ticStep2.ticketType)
									&& ticStep1.passengerName.equals(ticStep2.passengerName)) {
								// Copies the pay-response details into the row shown earlier and
								// stops at the first match; a shown row with no match keeps its
								// old values.
								ticStep1.cardId = ticStep2.cardId;
								ticStep1.trainStartDate = ticStep2.trainStartDate;
								ticStep1.carriageNumber = ticStep2.carriageNumber;
								ticStep1.price = ticStep2.price;
								ticStep1.totalPrice = ticStep2.totalPrice;
								ticStep1.orderNumber = ticStep2.orderNumber;
								ticStep1.fromStationTime = ticStep2.fromStationTime;
								break;
							}
						}
					}
					
					// The earlier rows are cached because they keep the ticket keys and order
					// status set during the fetch.
					saveTicketsInfoForIkaPay(mUncompleteOrderListFromOrderShowForSave);
				} else {
					saveTicketsInfoForIkaPay(uncompleteOrderListData);
				}
			} 
		} else {
			// Without a single-trip array, only go-and-back rows can be cached, and only when that
			// list is non-empty.
			List<TFTicketInfoItem> uncompleteOrderListDataWhenGoAndBack = saveInfoForIkaPayWhenGoAndBack();
			if (uncompleteOrderListDataWhenGoAndBack != null && uncompleteOrderListDataWhenGoAndBack.size() > 0) {
				saveTicketsInfoForIkaPay(uncompleteOrderListDataWhenGoAndBack);
			}

		}
	}
	
	/**
	 * Pairs outbound and return records into one list. It never returns null, and the list is
	 * empty unless both arrays exist and their record counts match.
	 */
	private List<TFTicketInfoItem> saveInfoForIkaPayWhenGoAndBack() {
		List<TFTicketInfoItem> uncompleteOrderListDataAll = new ArrayList<TFTicketInfoItem>();
		DataItem orderUncompletePayArrData1 = ActionHelper.mDataSource.getDataItem("res_ticket_detail_order_info_value_for_new_ui_when_go_and_back_1");
		DataItem orderUncompletePayArrData2 = ActionHelper.mDataSource.getDataItem("res_ticket_detail_order_info_value_for_new_ui_when_go_and_back_2");
		if (orderUncompletePayArrData1 != null && orderUncompletePayArrData1.isStringArrayOK()
				&& orderUncompletePayArrData2 != null && orderUncompletePayArrData2.isStringArrayOK()) {
			String[] orderValueArr1 = orderUncompletePayArrData1.getStringArrayData();
			String[] orderValueArr2 = orderUncompletePayArrData2.getStringArrayData();
			DataItem seqNoData = ActionHelper.mDataSource.getDataItem("res_order_list_sequence_no");
			DataItem orderTotalPrice = ActionHelper.mDataSource.getDataItem("res_ticket_detail_order_total_price_for_ika");
			
			// Outbound and return records have separate layouts: outbound uses 14 positions
			// including passenger fields, return uses 11 and has none.
			int arrLengthGoAndBack1 = ActionHelper.mConfigStorage.getInt("order_list_uncomplete_go_and_back_1_array_length");
			int arrLengthGoAndBack2 = ActionHelper.mConfigStorage.getInt("order_list_uncomplete_go_and_back_2_array_length");
			int[] arrIndexGoAndBack1 = ActionHelper.mConfigStorage.getIntArr("order_list_uncomplete_go_and_back_1_array_index");
			int[] arrIndexGoAndBack2 = ActionHelper.mConfigStorage.getIntArr("order_list_uncomplete_go_and_back_2_array_index");
			String charCarriage1 = "车";
			String charCarriage2 = "厢";
			List<TFTicketInfoItem> uncompleteOrderListData1 = new ArrayList<TFTicketInfoItem>();
			List<TFTicketInfoItem> uncompleteOrderListData2 = new ArrayList<TFTicketInfoItem>();
			// 1、去票
			if (orderValueArr1 != null && (orderValueArr1.length % arrLengthGoAndBack1) == 0) {
				// Outbound parsing follows the same record rules as the single-trip parsing in
				// saveInfoForIkaPay.
				TFTicketInfoItem ticItem = null;
				for (int i = 0; i < orderValueArr1.length; i++) {
					if (i % arrLengthGoAndBack1 == arrIndexGoAndBack1[0]) {
						ticItem = new TFTicketInfoItem();
						ticItem.passengerName = orderValueArr1[i];
					} else if (i % arrLengthGoAndBack1 == arrIndexGoAndBack1[1]) {
						ticItem.cardType = orderValueArr1[i];
					} else if (i % arrLengthGoAndBack1 == arrIndexGoAndBack1[2]) {
						ticItem.cardId = orderValueArr1[i];
					} else if (i % arrLengthGoAndBack1 == arrIndexGoAndBack1[3]) {
						ticItem.trainStartDate = orderValueArr1[i];
					} else if (i % arrLengthGoAndBack1 == arrIndexGoAndBack1[4]) {
						ticItem.fromStationName = orderValueArr1[i];
					} else if (i % arrLengthGoAndBack1 == arrIndexGoAndBack1[5]) {
						ticItem.fromStationTime = orderValueArr1[i];
					} else if (i % arrLengthGoAndBack1 == arrIndexGoAndBack1[6]) {
						ticItem.toStationName = orderValueArr1[i];
					} else if (i % arrLengthGoAndBack1 == arrIndexGoAndBack1[7]) {
						ticItem.toStationTime = orderValueArr1[i];
					} else if (i % arrLengthGoAndBack1 == arrIndexGoAndBack1[8]) {
						ticItem.ticketType = orderValueArr1[i];
					} else if (i % arrLengthGoAndBack1 == arrIndexGoAndBack1[9]) {
						ticItem.trainNo = orderValueArr1[i];
					} else if (i % arrLengthGoAndBack1 == arrIndexGoAndBack1[10]) {
						ticItem.seatType = orderValueArr1[i];
					} else if (i % arrLengthGoAndBack1 == arrIndexGoAndBack1[11]) {
						ticItem.carriageNumber = orderValueArr1[i];
						if (ticItem.carriageNumber != null
								&& !ticItem.carriageNumber.contains(charCarriage1)
								&& !ticItem.carriageNumber.contains(charCarriage2)) {
							ticItem.carriageNumber = ticItem.carriageNumber + charCarriage1 + charCarriage2;
						}
					} else if (i % arrLengthGoAndBack1 == arrIndexGoAndBack1[12]) {
						ticItem.seatNumber = orderValueArr1[i];
					} else if (i % arrLengthGoAndBack1 == arrIndexGoAndBack1[13]) {
						ticItem.price = orderValueArr1[i];
						if (ticItem.price != null) {
							ticItem.price = ticItem.price.replace("元", "").replace(",", "");
						}
						
						if (orderTotalPrice != null) {
							ticItem.totalPrice = orderTotalPrice.getStringData();
							if (ticItem.totalPrice != null) {
								// 去掉逗号
								ticItem.totalPrice = ticItem.totalPrice.replace(",", "");
							}
						}
						
						ticItem.ticketKey = getTicketKey(ticItem);
					
						ticItem.orderNumber = seqNoData.getStringData();
						uncompleteOrderListData1.add(ticItem);
					}
				}
				
			} 
			// 2、返票
			if (orderValueArr2 != null && (orderValueArr2.length % arrLengthGoAndBack2) == 0) {
				// A return record starts at the train date and has no passenger fields, so no key
				// is looked up here; passenger fields are copied in during the combine step.
				TFTicketInfoItem ticItem = null;
				for (int i = 0; i < orderValueArr2.length; i++) {
					if (i % arrLengthGoAndBack2 == arrIndexGoAndBack2[0]) {
						ticItem = new TFTicketInfoItem();
						ticItem.trainStartDate = orderValueArr2[i];
					} else if (i % arrLengthGoAndBack2 == arrIndexGoAndBack2[1]) {
						ticItem.fromStationName = orderValueArr2[i];
					} else if (i % arrLengthGoAndBack2 == arrIndexGoAndBack2[2]) {
						ticItem.fromStationTime = orderValueArr2[i];
					} else if (i % arrLengthGoAndBack2 == arrIndexGoAndBack2[3]) {
						ticItem.toStationName = orderValueArr2[i];
					} else if (i % arrLengthGoAndBack2 == arrIndexGoAndBack2[4]) {
						ticItem.toStationTime = orderValueArr2[i];
					} else if (i % arrLengthGoAndBack2 == arrIndexGoAndBack2[5]) {
						ticItem.ticketType = orderValueArr2[i];
					} else if (i % arrLengthGoAndBack2 == arrIndexGoAndBack2[6]) {
						ticItem.trainNo = orderValueArr2[i];
					} else if (i % arrLengthGoAndBack2 == arrIndexGoAndBack2[7]) {
						ticItem.seatType = orderValueArr2[i];
					} else if (i % arrLengthGoAndBack2 == arrIndexGoAndBack2[8]) {
						ticItem.carriageNumber = orderValueArr2[i];
						if (ticItem.carriageNumber != null
								&& !ticItem.carriageNumber.contains(charCarriage1)
								&& !ticItem.carriageNumber.contains(charCarriage2)) {
							ticItem.carriageNumber = ticItem.carriageNumber + charCarriage1 + charCarriage2;
						}
					} else if (i % arrLengthGoAndBack2 == arrIndexGoAndBack2[9]) {
						ticItem.seatNumber = orderValueArr2[i];
					} else if (i % arrLengthGoAndBack2 == arrIndexGoAndBack2[10]) {
						ticItem.price = orderValueArr2[i];
						if (ticItem.price != null) {
							ticItem.price = ticItem.price.replace("元", "").replace(",", "");
						}
						
						if (orderTotalPrice != null) {
							ticItem.totalPrice = orderTotalPrice.getStringData();
							if (ticItem.totalPrice != null) {
								// 去掉逗号
								ticItem.totalPrice = ticItem.totalPrice.replace(",", "");
							}
						}
					
						ticItem.orderNumber = seqNoData.getStringData();
						uncompleteOrderListData2.add(ticItem);
					}
				}
				
			}
			// combine
			if (uncompleteOrderListData1.size() == uncompleteOrderListData2.size()) {
				// Pairs by position, the i-th outbound with the i-th return. Two passengers give
				// [out1, ret1, out2, ret2].
				for (int i = 0; i < uncompleteOrderListData1.size(); i++) {
					TFTicketInfoItem tic1 = uncompleteOrderListData1.get(i);
					TFTicketInfoItem tic2 = uncompleteOrderListData2.get(i);
					if (tic1 != null && tic2 != null) {
						// The return ticket takes the outbound passenger identity, which
						// getTicketKey needs for its passenger-name match.
						tic2.passengerName = tic1.passengerName;
						tic2.cardType = tic1.cardType;
						tic2.cardId = tic1.cardId;
					}
					// Keys are computed after the copy, so the return ticket's lookup can match on
					// passenger name.
					tic1.ticketKey = getTicketKey(tic1);
					tic2.ticketKey = getTicketKey(tic2);
					uncompleteOrderListDataAll.add(tic1); // 去票
					uncompleteOrderListDataAll.add(tic2); // 返票
				}
			}
		}
		LogUtils.e(tag, "saveInfoForIkaPayWhenGoAndBack():uncompleteOrderListDataAll.size()=" + uncompleteOrderListDataAll.size());
		return uncompleteOrderListDataAll;
	}
	
	/**
	 * Turns the fetch result into one of three callbacks: a queue-wait list with a countdown, a
	 * message with no order, or parsed rows waiting for completion.
	 */
	private void getUncompleteOrderBackData() {
		int arrLength = 0;
		int[] arrIndex = null;
		DataItem orderListValueWaiting = ActionHelper.mDataSource.getDataItem("res_order_list_order_value_waiting");
		DataItem orderListValueWaitCompleted = ActionHelper.mDataSource.getDataItem("res_order_list_order_value_wait_completed_for_new_ui"); // 待完成
		DataItem orderListTitle = ActionHelper.mDataSource.getDataItem("res_order_list_order_title");
		DataItem orderListTotal = ActionHelper.mDataSource.getDataItem("res_order_list_uncomplete_order_total_time");
		// Without the title and total items no callback is sent at all.
		if (orderListTitle == null || orderListTotal == null) {
			return;
		}
		
		// Stays -1 when the wait item is missing or not a number, which sends control to the
		// non-queue branch.
		int totalSeconds = -1;
		DataItem waitData = ActionHelper.mDataSource.getDataItem("res_order_list_uncompleted_order_wait_time");
		if (waitData != null && waitData.isStringOK()) {
			try {
				totalSeconds = Integer.parseInt(waitData.getStringData());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (totalSeconds > 0) {
			if (orderListValueWaiting != null && orderListValueWaiting.isStringArrayOK()
					&& orderListTitle != null && orderListTitle.isStringArrayOK()) {
				// 未完成订单时：排队中，给出了需要等待的时间
				String[] orderListValueWaitingArr = orderListValueWaiting.getStringArrayData();
				String[] orderListTitleArr = orderListTitle.getStringArrayData();
				List<TFParamItem> orderWaitList = new ArrayList<TFParamItem>();
				// The first value takes title 0; later values alternate between title 1 at odd
				// indices and title 2 at even ones. Five values give
				// (t0,v0),(t1,v1),(t2,v2),(t1,v3),(t2,v4).
				orderWaitList.add(new TFParamItem(orderListTitleArr[0], orderListValueWaitingArr[0]));
				TFParamItem tempP = new TFParamItem();
				for (int i = 1; i < orderListValueWaitingArr.length; i++) {
					tempP = new TFParamItem();
					if (i % 2 == 1) {
						tempP.name = orderListTitleArr[1];
					} else {
						tempP.name = orderListTitleArr[2];
					}
					tempP.value = orderListValueWaitingArr[i];
					
					orderWaitList.add(tempP);
				}
				String waitTime = getMinSecFromMills(totalSeconds);
				// 设置订单号统一，去票、返票的订单号是一致的
				DataItem dataSeqNo = new DataItem();
				// The sequence number comes from config and is put into mDataSource, where
				// saveInfoForIkaPay and the completed-order parsing read it.
				dataSeqNo.setStringData(ActionHelper.mConfigStorage.getConfigItem("order_list_uncomplete_wait_order_sequence_num"));
				// 设置到数据区供 ika 支付使用
				ActionHelper.mDataSource.putDataItem("res_order_list_sequence_no", dataSeqNo);
				
				StringBuilder sb2 = new StringBuilder();
				// Joins the totals with ",\t", so ["a","b"] becomes "a,\tb".
				if (orderListTotal != null && orderListTotal.isStringArrayOK()) {
					String[] orderTotalArr = orderListTotal.getStringArrayData();
					for (int i = 0; i < orderTotalArr.length; i++) {
						if (i != 0) {
							sb2.append(",\t");
						}
						sb2.append(orderTotalArr[i]);
					}
				}
				
				mIOrderListUncompleteControlBack.getUncompleteOrdersDoneWait(orderWaitList, waitTime, sb2.toString());
			} else {
				// 未完成订单时：排队信息不完整，显示提示信息
				DataItem noUncompleteOrder = ActionHelper.mDataSource.getDataItem("res_order_list_no_uncomplete_orders");
				if (noUncompleteOrder != null && noUncompleteOrder.isStringOK()) {
					mIOrderListUncompleteControlBack.getUncompleteOrdersDoneNoOrder(noUncompleteOrder.getStringData().trim());
				} else {
					mIOrderListUncompleteControlBack.getUncompleteOrdersDoneNoOrder("获取未完成订单信息失败");
				}
			}
		} else {
			// 提示信息中不含可支付的标志时，直接显示该提示信息
			DataItem getWaitMsg = ActionHelper.mDataSource.getDataItem("res_order_list_uncompleted_order_get_wait_msg");
			// A wait message is shown directly unless it contains this configured text; when it
			// does, control falls through to parsing the order table.
			String errorMsgCanPay = ActionHelper.mConfigStorage.getConfigItem("order_list_res_order_list_uncompleted_order_get_error_msg");
			if (getWaitMsg != null && getWaitMsg.isStringOK() 
					&& !getWaitMsg.getStringData().contains(errorMsgCanPay)) {
				mIOrderListUncompleteControlBack.getUncompleteOrdersDoneNoOrder(getWaitMsg.getStringData().trim());
			} else {
				DataItem ticketKeysData = ActionHelper.mDataSource.getDataItem("res_order_list_uncomplete_ticket_key");
				// The table error is shown when no ticket-key item exists, or when keys are not an
				// array while completed-order data is present. Otherwise parsing goes on below.
				if (ticketKeysData == null || 
						(!ticketKeysData.isStringArrayOK()
						&& orderListValueWaitCompleted != null && orderListValueWaitCompleted.isStringArrayOK())) {
				
					// 显示表格中的错误提示
					DataItem errorInTableData = ActionHelper.mDataSource.getDataItem("res_order_list_uncomplete_error_msg_in_table");
					if (errorInTableData != null && errorInTableData.isStringOK()) {
						mIOrderListUncompleteControlBack.getUncompleteOrdersDoneNoOrder(errorInTableData.getStringData().trim());
					} else {
						mIOrderListUncompleteControlBack.getUncompleteOrdersDoneNoOrder("获取订单信息失败！");
					}
				} else {
					// 处理待完成订单，完成订单信息解析
					if (orderListValueWaitCompleted != null && orderListValueWaitCompleted.isStringArrayOK()) {
						// Completed-order records use their own 13-position layout. The item is
						// added at arrIndex[12], so the other fields must sit at lower positions.
						arrLength = ActionHelper.mConfigStorage.getInt("order_list_uncomplete_order_array_length");
						arrIndex = ActionHelper.mConfigStorage.getIntArr("order_list_uncomplete_order_array_index");
						List<TFTicketInfoItem> uncompleteOrderListData = new ArrayList<TFTicketInfoItem>();
						String[] orderListValueWaitCompletedArr = orderListValueWaitCompleted.getStringArrayData();
						if (orderListValueWaitCompletedArr != null 
								&& (orderListValueWaitCompletedArr.length % arrLength) == 0) {
							// Computed once over the whole array, so every row gets the same
							// resign flag.
							boolean isResign = isResignOrder(orderListValueWaitCompletedArr);
							TFTicketInfoItem ticItem = null;
							DataItem seqNoData = ActionHelper.mDataSource.getDataItem("res_order_list_sequence_no");
							for (int i = 0; i < orderListValueWaitCompletedArr.length; i++) {
								if (i % arrLength == arrIndex[0]) {
									ticItem = new TFTicketInfoItem();
									ticItem.trainStartDate = orderListValueWaitCompletedArr[i];
								} else if (i % arrLength == arrIndex[1]) {
									ticItem.trainNo = orderListValueWaitCompletedArr[i];
								} else if (i % arrLength == arrIndex[2]) {
									ticItem.fromStationName = orderListValueWaitCompletedArr[i];
								} else if (i % arrLength == arrIndex[3]) {
									ticItem.toStationName = orderListValueWaitCompletedArr[i];
								} else if (i % arrLength == arrIndex[4]) {
									ticItem.fromStationTime = orderListValueWaitCompletedArr[i];
								} else if (i % arrLength == arrIndex[5]) {
									ticItem.carriageNumber = orderListValueWaitCompletedArr[i];
								} else if (i % arrLength == arrIndex[6]) {
									ticItem.seatNumber = orderListValueWaitCompletedArr[i];
								} else if (i % arrLength == arrIndex[7]) {
									ticItem.seatType = orderListValueWaitCompletedArr[i];
								} else if (i % arrLength == arrIndex[8]) {
									ticItem.ticketType = orderListValueWaitCompletedArr[i];
								} else if (i % arrLength == arrIndex[9]) {
									ticItem.price = orderListValueWaitCompletedArr[i];
								} else if (i % arrLength == arrIndex[10]) {
									ticItem.passengerName = orderListValueWaitCompletedArr[i];
								} else if (i % arrLength == arrIndex[11]) {
									ticItem.cardType = orderListValueWaitCompletedArr[i];
								} else if (i % arrLength == arrIndex[12]) {
									ticItem.orderStatus = orderListValueWaitCompletedArr[i];
									ticItem.isResignOrderInUnComplete = isResign;
									ticItem.orderNumber = seqNoData.getStringData();
									// The n-th parsed record takes the n-th ticket key, or null
									// when there are fewer keys than records.
									ticItem.ticketKey = getTicketKeyByIndexInOrderShow(uncompleteOrderListData.size());
									
									uncompleteOrderListData.add(ticItem);
								}
							}
							// 暂存
							mUncompleteOrderListFromOrderShowForSave = uncompleteOrderListData;
						}
						String[] orderTotalArr = orderListTotal.getStringArrayData();
						StringBuilder sb2 = new StringBuilder();
						for (int i = 0; i < orderTotalArr.length; i++) {
							if (i != 0) {
								sb2.append(",\t");
							}
							sb2.append(orderTotalArr[i]);
						}
						
						// 订单剩余时间
                        String userTag = CacheUtils.getUserTag();
                        // Expiry millis are stored per user in shared preferences. The remaining
                        // time is that value minus the current time from CoreCommonUtils, and it
                        // stays 0 when the value is missing or fails to parse.
                        long remainTimeLengh = 0;
                        try {
                            String orderTime = ContextSaveUtils.getSharePreString("key_sp_in_core", "key_order_time_in_submit_for_uncomplete_list"+userTag);
                            if (orderTime!=null) {
                                long orderOutOfDateTime = Long.valueOf(orderTime);
                                long currentTime = CoreCommonUtils.getCalendarRemineTo12306(mActivityContext).getTimeInMillis();
                                remainTimeLengh = orderOutOfDateTime - currentTime ;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                        String remainTimeLengetStr = "0";
                        // Below 45 minutes (2,700,000 ms) the millis are passed as text, zero or
                        // negative included, e.g. 600000 becomes "600000"; otherwise null is
                        // passed.
                        if (remainTimeLengh<45 * 60 * 1000) {
                        	remainTimeLengetStr = String.valueOf(remainTimeLengh);
                        	// The list is empty here when the record-length check above failed,
                        	// and the kept rows then keep their earlier value.
                        	mIOrderListUncompleteControlBack.getUncompleteOrdersDoneWaitComplete(uncompleteOrderListData, 
									remainTimeLengetStr);
                        } else {
                        	mIOrderListUncompleteControlBack.getUncompleteOrdersDoneWaitComplete(uncompleteOrderListData, 
									null);
                        }
					} else {
						// 未完成订单时：没有可以进行支付的订单，显示提示信息
						DataItem noUncompleteOrder = ActionHelper.mDataSource.getDataItem("res_order_list_no_uncomplete_orders");
						if (noUncompleteOrder != null && noUncompleteOrder.isStringOK()) {
							mIOrderListUncompleteControlBack.getUncompleteOrdersDoneNoOrder(noUncompleteOrder.getStringData().trim());
						} else {
							mIOrderListUncompleteControlBack.getUncompleteOrdersDoneNoOrder("获取未完成订单信息失败");
						}
						// The loading dialog is dismissed only on this branch.
						dismissLoadingDialog();
					}
				}
			}
		}


	}
	
	// Ticket keys are listed in the same order as the tickets shown.
	private String getTicketKeyByIndexInOrderShow(int index) {
		// Returns null when there is no key array or the index is past its end.
		DataItem ticketKeys = ActionHelper.mDataSource.getDataItem("res_order_list_uncomplete_ticket_key");
		if (ticketKeys != null && ticketKeys.isStringArrayOK()) {
			String[] ticketKeyArr = ticketKeys.getStringArrayData();
			if (ticketKeyArr.length > index) {
				return ticketKeyArr[index];
			}
		}
		return null;
	}
	
	// Finds the key whose belong-info string contains all the ticket's details.
	private String getTicketKey(TFTicketInfoItem ticItem) {
		// Both the key item and the info item must exist and be arrays. contains throws
		// NullPointerException on a null argument, so all six compared ticket fields must be set.
		DataItem ticketKeys = ActionHelper.mDataSource.getDataItem("res_order_list_uncomplete_ticket_key");
		DataItem ticketKeysDecideBelongInfo = ActionHelper.mDataSource.getDataItem("res_order_list_ticket_key_decide_belong_info_array");
		if (ticketKeys == null 
				|| ticketKeysDecideBelongInfo == null 
				|| ticItem == null) {
			return null;
		} else {
			if (ticketKeys.isStringArrayOK() && ticketKeysDecideBelongInfo.isStringArrayOK()) {
				String[] ticketKeysArr = ticketKeys.getStringArrayData();
				String[] ticStringsInfoArr = ticketKeysDecideBelongInfo.getStringArrayData();
				String info;
				for (int i = 0; i < ticStringsInfoArr.length; i++) {
					info = ticStringsInfoArr[i];
					if (info != null && info.contains(ticItem.seatNumber) 
							&& info.contains(ticItem.seatType) 
							&& info.contains(ticItem.trainNo)
							&& info.contains(ticItem.ticketType)
							&& info.contains(ticItem.passengerName)
							&& info.contains(ticItem.carriageNumber)) {
						// Returns the first key in array order that appears inside the first
						// matching info string.
						for (int j = 0; j < ticketKeysArr.length; j++) {
							String ticKey = ticketKeysArr[j];
							if (ticKey != null && info.contains(ticKey)) {
								LogUtils.e(tag, "getTicketKey():ticKey=" + ticKey);
								return ticKey;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Stores the rows and sets the flag that marks a payment started from this list.
	 */
	private void saveTicketsInfoForIkaPay(List<TFTicketInfoItem> uncompleteOrderListData) {
		CacheUtils.setUncompleteOrderTicketsInfoForIkaPay(uncompleteOrderListData);
		CacheUtils.setIsPayIkaFromUncompletedOrderList(true);
	}
	
	/**
	 * 订单值中有与配置的改签状态相同的项时，视为改签订单
	 */
	private boolean isResignOrder(String[] orderValue) {
		// Exact, case-sensitive match. A null status or an empty array gives false.
		boolean ret = false;
		if (orderValue != null && orderValue.length > 0) {
			for (String s : orderValue) {
				if (s != null && mResignStatus != null && s.equals(mResignStatus)) {
					return true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Written by getUncompleteOrderBackData and read, then changed in place, by saveInfoForIkaPay.
	 */
	private List<TFTicketInfoItem> mUncompleteOrderListFromOrderShowForSave;
	/**
	 * Takes seconds: 125 gives 2 minutes and 5 seconds. A negative input such as -5 gives 0
	 * minutes and -5 seconds.
	 */
	private String getMinSecFromMills(int totalSeconds) {
		int second = totalSeconds % 60;
		int minute = totalSeconds / 60;
		
		StringBuilder sb1 = new StringBuilder();
		sb1.append("排队中,剩余").append(String.valueOf(minute)).append("分")
		.append(second).append("秒");
		return sb1.toString();
	}
	
	/**
	 * Removes the result items the fetch handler reads, so each fetch starts without arrays from
	 * earlier responses.
	 */
	private void noUsageData() {
		ActionHelper.mDataSource.removeByKey("res_order_list_no_uncomplete_orders");
		ActionHelper.mDataSource.removeByKey("res_order_list_order_title");
		ActionHelper.mDataSource.removeByKey("res_order_list_order_value_waiting");
		ActionHelper.mDataSource.removeByKey("res_order_list_order_value_wait_completed");
		ActionHelper.mDataSource.removeByKey("res_order_list_order_value_wait_completed_for_new_ui");
		ActionHelper.mDataSource.removeByKey("res_order_list_uncompleted_order_get_wait_msg");
		
	}
	
	/**
	 * Returns the configured text as it is, or whatever getConfigItem gives when the key is
	 * absent.
	 */
	public String getTipsPayInUncomplete() {
		String tips = ActionHelper.mConfigStorage.getConfigItem("pay_tips_msg_in_uncomplete_order_when_ika_paied");
		return tips;
	}
	
}
