/*
 * Drives the ticket-rebooking screen by starting named actions through mActionHelper and reading
 * their parsed results back from the shared ActionHelper.mDataSource when the download listener
 * fires. initDetail loads seat, card, ticket type and price data plus the old order.
 * refreshVerifyCode fetches the verification image. submitOrder clears stale result keys and
 * passenger parameters, writes up to five passengers' fields and the typed code, then starts the
 * first submit step. onHttpDownLoadDone branches on the running action's result key and reports
 * outcomes to the IResignTicketDetailControlBack callback, including a queue wait time and a saved
 * order timestamp on confirmation.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.jalvetix.commen.utils.CoreCommonUtils;
import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.trainfinder.icontroller.train.IResignTicketDetailControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IResignTicketDetailControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFPassengerItem;
import cn.jalvetix.trainfinder.model.item.TFResignOldTicketItem;
import cn.jalvetix.trainfinder.model.item.TFTicketCardSeatTypeItem;
import cn.jalvetix.trainfinder.rules.DataItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ResignTicketDetailControl extends BaseControl implements
		IResignTicketDetailControl, NetworkManager.OnHttpDownloadListener {

	private static final String tag = "ResignTicketDetailControl";

	/**
	 * Receives every result of this controller; set once in the constructor by casting the
	 * IControlBack argument.
	 */
	private IResignTicketDetailControlBack mIResignTicketDetailControlBack;

	/**
	 * Raw price strings from the last detail load; each entry starts with a seat name and is
	 * matched by prefix against mSupportedSeatType names.
	 */
	private String[] mTicketPrice;

	/**
	 * Rows of [code, name] pairs, converted to list items by getTypeListFromArray.
	 */
	private String[][] mCardType;

	private String[][] mTicketType;

	/**
	 * Same [code, name] row shape as mCardType; the name column may be overwritten with a
	 * price-bearing label during the detail load.
	 */
	private String[][] mSupportedSeatType;

	/**
	 * Ordered field names from config that define the layout of each passenger's comma-joined
	 * ticket string in getPassengerTicket.
	 */
	private String[] mPassengerTicketConfig;

	/**
	 * Maps each old-ticket field to its position within one record of the flat old-order array;
	 * convertTicketArrayValueToListObj reads entries 0 to 13.
	 */
	private int[] mOldTicketInfoIndex;

	/**
	 * Number of slots each old ticket occupies in the flat array; used as the modulus when walking
	 * it.
	 */
	private int mOldTicketInfoLength;

	/**
	 * The argument must also implement IResignTicketDetailControlBack, or the cast throws
	 * ClassCastException; the three config values are read once here and reused for every load and
	 * submit.
	 */
	public ResignTicketDetailControl(IControlBack iResignTicketDetailControlBack) {

		mIResignTicketDetailControlBack = (IResignTicketDetailControlBack) iResignTicketDetailControlBack;

		mPassengerTicketConfig = ActionHelper.mConfigStorage
				.getStringArr("ticket_detail_passenger_tickets");
		mOldTicketInfoIndex = ActionHelper.mConfigStorage
				.getIntArr("order_resign_old_ticket_info_index");
		mOldTicketInfoLength = ActionHelper.mConfigStorage
				.getInt("order_resign_old_ticket_info_length");
	}

	public void initDetail() {
		// Both cache flags are set before the action starts, so any code reading them during the
		// detail load sees this flow as a rebooking one.
		CacheUtils.setIsPayFromOrderList(false);
		CacheUtils.setIsResign(true);

		mActionHelper.runHandAction("action_resign_get_ticket_detail");
	}

	/**
	 * The image comes back asynchronously in the action_resign_verify_code branch of
	 * onHttpDownLoadDone.
	 */
	public void refreshVerifyCode() {

		mActionHelper.runHandAction("action_resign_verify_code");
	}

	public void submitOrder(List<TFPassengerItem> passengerList, String text) {
		// Removes results from any earlier submit so that the branches in onHttpDownLoadDone only
		// see messages produced by this attempt.
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_submit_order_error");
		ActionHelper.mDataSource.removeByKey("res_ticket_detail_order_info_title");
		ActionHelper.mDataSource.removeByKey("res_ticket_detail_order_info_value");
		ActionHelper.mDataSource.removeByKey("res_ticket_detail_order_total");
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_submit_ticket_pre_2_msg");
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_submit_ticket_pre_2_order_id");
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_submit_ticket_resign_pre_1_err_msg");
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_submit_ticket_resign_pre_1_msg");
		ActionHelper.mDataSource
				.removeByKey("res_resign_submit_resign_pre_3_err_msg");
		ActionHelper.mDataSource
				.removeByKey("res_resign_submit_resign_pre_4_get_wait_time_msg");
		ActionHelper.mDataSource
				.removeByKey("res_resign_submit_resign_pre_4_get_wait_time_order_id");
		ActionHelper.mDataSource
				.removeByKey("res_resign_submit_resign_pre_4_get_wait_time_wait_time");

		// Passenger keys are cleared before being written, so a previous attempt with more
		// passengers leaves no leftover entries behind.
		clearParamDataSource();

		savePassengerInfoKeyData(passengerList);
		// 验证码
		ActionHelper.mDataSource.putDataItem("input_ticketdetail_randCode",
				DataItem.getStringDataItem(text));

		// Submission begins with step pre_1; its result and those of later steps arrive in
		// onHttpDownLoadDone.
		mActionHelper.runHandAction("action_resign_submit_resign_pre_1");
	}

	/**
	 * Ignores the taskId and result arguments; instead it reads the running action's result key
	 * and fetches that action's outputs by name from ActionHelper.mDataSource.
	 */
	@Override
	public void onHttpDownLoadDone(int taskId, String result) {

		String actionKey = mActionHelper
				.getCurrentRunningAction().getActionResultKey();

		if (actionKey != null
				&& actionKey.equals("action_resign_get_ticket_detail")) {// 获取到订单信息

			String passengerInfoLoginTimeoutConfig = ActionHelper.mConfigStorage
					.getConfigItem("ticket_detail_res_ticket_detail_login_timeout_string");
			DataItem passengerInfoLoginTimeoutData = ActionHelper.mDataSource
					.getDataItem("res_resign_get_ticket_get_passenger_login_timeout_string");

			// A login timeout is recognised only when the returned string exactly equals the
			// configured timeout text; in that case none of the detail data is examined.
			if (passengerInfoLoginTimeoutData != null
					&& passengerInfoLoginTimeoutData.isStringOK()
					&& passengerInfoLoginTimeoutConfig
							.equals(passengerInfoLoginTimeoutData
									.getStringData())) {

				mIResignTicketDetailControlBack.initBackTimeout();
			} else {

				DataItem ticketDetailInitErrorData = ActionHelper.mDataSource
						.getDataItem("res_resign_ticket_detail_init_error");

				DataItem cardType = ActionHelper.mDataSource
						.getDataItem("res_resign_ticket_detail_card_type");
				DataItem supportedSeatType = ActionHelper.mDataSource
						.getDataItem("res_resign_ticket_detail_supported_seat_type");
				DataItem ticketPrice = ActionHelper.mDataSource
						.getDataItem("res_resign_ticket_detail_ticket_price");
				DataItem ticketType = ActionHelper.mDataSource
						.getDataItem("res_resign_ticket_detail_ticket_type");
				DataItem oldOrderTitle = ActionHelper.mDataSource
						.getDataItem("res_resign_old_order_title");
				DataItem oldOrderValue = ActionHelper.mDataSource
						.getDataItem("res_resign_old_order_value");

				DataItem submitParam = ActionHelper.mDataSource
						.getDataItem("res_resign_ticket_detail_get_submit_params_before_submit");

				// All six result items must be present and of the right shape; otherwise the else
				// branch reports failure with whatever init error text exists, possibly null.
				if (cardType != null && cardType.isArrayTwoDimensionalOK()
						&& supportedSeatType != null
						&& supportedSeatType.isArrayTwoDimensionalOK()
						&& ticketPrice != null
						&& ticketPrice.isStringArrayOK() && ticketType != null
						&& ticketType.isArrayTwoDimensionalOK()
						&& oldOrderTitle != null && oldOrderTitle.isDataOK()
						&& oldOrderValue != null && oldOrderValue.isDataOK()) {

					// An init error string takes precedence over otherwise valid data, so the
					// screen shows the error instead of the types.
					if (ticketDetailInitErrorData != null
							&& ticketDetailInitErrorData.isStringOK()) {

						mIResignTicketDetailControlBack.initBackTypes(false,
								null, null, null, null,
								ticketDetailInitErrorData.getStringData());
						return;
					}

					mTicketPrice = ticketPrice.getStringArrayData();
					mCardType = cardType.getStringArrayTwoDimensionalData();
					mTicketType = ticketType
							.getStringArrayTwoDimensionalData();
					mSupportedSeatType = supportedSeatType
							.getStringArrayTwoDimensionalData();

					// The prices, card types and supported seat types must each have at least one
					// entry; ticket types are not checked for emptiness here.
					if (mTicketPrice == null || mTicketPrice.length <= 0
							|| mCardType == null || mCardType.length <= 0
							|| mSupportedSeatType == null
							|| mSupportedSeatType.length <= 0) {

						mIResignTicketDetailControlBack.initBackTypes(false,
								null, null, null, null,
								ticketDetailInitErrorData != null ? ticketDetailInitErrorData
										.getStringData() : null);
						return;
					}

					// Replaces each seat name with the first price entry that starts with it, cut
					// just after its first ")". Example: name "A" and entry "A(12.5)rest" give ")"
					// at index 6, so the name becomes "A(12.5)". When several entries match, the
					// name is updated each time and later matches must start with the
					// already-updated label.
					for (int i = 0; i < mSupportedSeatType.length; i++) {

						for (int j = 0; j < mTicketPrice.length; j++) {

							// Requires each seat row to have at least two columns; the length
							// check keeps substring within bounds.
							if (mTicketPrice[j] != null
									&& mSupportedSeatType[i][1] != null
									&& mTicketPrice[j].length() >= mSupportedSeatType[i][1]
											.length()) {

								String temp = mTicketPrice[j].substring(0,
										mSupportedSeatType[i][1].length());

								if (temp != null
										&& temp.equals(mSupportedSeatType[i][1])) {

									String s = mTicketPrice[j];

									if (mTicketPrice[j] != null) {
										// 截取到第一个)
										int index = mTicketPrice[j].indexOf(")");
										// With no ")" (index -1) or one at position 0, the whole
										// price entry is kept as the new label.
										if (index > 0
												&& index < mTicketPrice[j]
														.length()) {
											s = mTicketPrice[j].substring(0,
													index + 1);
										}
									}
									mSupportedSeatType[i][1] = s;
								}
							}
						}
					}

					// Types are reported before the old order, so the callback receives
					// initBackTypes first and then initBackPassengerInfo.
					mIResignTicketDetailControlBack.initBackTypes(true,
							getTypeListFromArray(mCardType),
							getTypeListFromArray(mSupportedSeatType),
							getTypeListFromArray(mTicketType), mTicketPrice,
							null);

					if (submitParam != null) {
						submitParam.getStringArrayTwoDimensionalData();
					}

					// 原订票信息
					oldOrderTitle.getStringArrayData();
					// The flat value array holds all old tickets back to back; it is split into
					// one item per ticket below.
					String[] oldTicketInfoValue = oldOrderValue
							.getStringArrayData();
					mIResignTicketDetailControlBack
							.initBackPassengerInfo(convertTicketArrayValueToListObj(oldTicketInfoValue));
				} else {
					mIResignTicketDetailControlBack.initBackTypes(false, null,
							null, null, null,
							ticketDetailInitErrorData != null ? ticketDetailInitErrorData
									.getStringData() : null);
				}
			}
		} else if (actionKey != null
				&& actionKey.equals("action_resign_verify_code")) {
			DataItem randCodeData = ActionHelper.mDataSource
					.getDataItem("res_resign_verify_code");

			// The image is decoded only when the item's dataType is 3; any other case passes null
			// so the view always gets a reply.
			if (randCodeData != null
					&& randCodeData.dataType == 3) {
				Bitmap mVerifyCodeBitmap = BitmapFactory
						.decodeStream(randCodeData.getInputStreamData());
				mIResignTicketDetailControlBack
						.refreshVerifyCodeBack(mVerifyCodeBitmap);
			} else {
				mIResignTicketDetailControlBack.refreshVerifyCodeBack(null);
			}

		} else if (actionKey != null
				&& actionKey.equals("action_resign_submit_resign_pre_1")) {
			DataItem errMsgData = ActionHelper.mDataSource
					.getDataItem("res_ticket_detail_submit_ticket_resign_pre_1_err_msg");
			DataItem msgData = ActionHelper.mDataSource
					.getDataItem("res_ticket_detail_submit_ticket_resign_pre_1_msg");

			// An error field of exactly "Y" counts as no error and falls through to the plain
			// message; when neither is usable, no callback is made for this step.
			if (errMsgData != null && errMsgData.isStringOK()
					&& !"Y".equals(errMsgData.getStringData())) {

				mIResignTicketDetailControlBack.submitOrderBackError(errMsgData
						.getStringData());
			} else if (msgData != null && msgData.isStringOK()) {
				mIResignTicketDetailControlBack.submitOrderBackError(msgData
						.getStringData());
			}

		} else if (actionKey != null
				&& actionKey.equals("action_resign_submit_resign_pre_3")) {

			DataItem errMsgData = ActionHelper.mDataSource
					.getDataItem("res_resign_submit_resign_pre_3_err_msg");

			// Only an error text other than "Y" is reported; success produces no callback here.
			if (errMsgData != null && errMsgData.isStringOK()
					&& !"Y".equals(errMsgData.getStringData())) {

				mIResignTicketDetailControlBack.submitOrderBackError(errMsgData
						.getStringData());

			}
		} else if (actionKey != null
				&& actionKey
						.equals("action_resign_submit_resign_pre_4_get_wait_time")) {

			DataItem msgData = ActionHelper.mDataSource
					.getDataItem("res_resign_submit_resign_pre_4_get_wait_time_msg");
			DataItem orderIdData = ActionHelper.mDataSource
					.getDataItem("res_resign_submit_resign_pre_4_get_wait_time_order_id");

			// The message is checked first, then an order id, so the wait time is shown only when
			// neither is present.
			if (msgData != null && msgData.isStringOK()) {
				mIResignTicketDetailControlBack.submitOrderBackError(msgData
						.getStringData());
			} else if (orderIdData != null && orderIdData.isStringOK()) {
				// 提交订单成功
			} else {

				DataItem waitTimeData = ActionHelper.mDataSource
						.getDataItem("res_resign_submit_resign_pre_4_get_wait_time_wait_time");

				if (waitTimeData != null && waitTimeData.isStringOK()) {
					// The wait time must be a decimal integer string, or parseInt throws
					// NumberFormatException out of this listener. Example: 125 gives minute 2 and
					// seconds 5.
					int totalSeconds = Integer.parseInt(waitTimeData
							.getStringData());
					int minute = totalSeconds / 60;
					int seconds = totalSeconds % 60;

					StringBuilder sb = new StringBuilder();
					sb.append("排队中,剩余").append(String.valueOf(minute))
							.append("分").append(seconds).append("秒");
					// The same text goes to both the loading dialog and the callback, so the two
					// stay in step.
					showLoadingDialog(sb.toString());
					mIResignTicketDetailControlBack.submitOrderBackWaitTime(sb
							.toString());
				}
			}
		} else if (actionKey != null
				&& actionKey
						.equals("action_resign_submit_resign_pre_5_confirm_info")) {

			DataItem confirmInfoTitle = ActionHelper.mDataSource
					.getDataItem("res_resign_submit_resign_pre_5_confirm_info_title");
			DataItem confirmInfoValue = ActionHelper.mDataSource
					.getDataItem("res_resign_submit_resign_pre_5_confirm_info_value");
			DataItem confirmInfoNotice = ActionHelper.mDataSource
					.getDataItem("res_resign_submit_resign_pre_5_confirm_info_notice");

			// Success is reported only when the title and value arrays and the notice string are
			// all valid; otherwise this step produces no callback.
			if (confirmInfoTitle != null && confirmInfoTitle.isStringArrayOK()
					&& confirmInfoValue != null
					&& confirmInfoValue.isStringArrayOK()
					&& confirmInfoNotice != null
					&& confirmInfoNotice.isStringOK()) {

				mIResignTicketDetailControlBack.submitOrderBackSuccess();

				// Saves the order time plus 2,700,000 ms, which is 45 minutes, under a key
				// suffixed with the current user tag, so each user keeps their own value.
				Calendar orderTime = CoreCommonUtils
						.getCalendarRemineTo12306(mActivityContext);
				String userTag = CacheUtils.getUserTag();
				ContextSaveUtils.saveSharePre(
						"key_sp_in_core",
						"key_order_time_in_submit_for_uncomplete_list"
								+ userTag,
						String.valueOf(orderTime.getTimeInMillis()
								+ 2700000L));
			}
		}
	}

	/**
	 * Numbers passengers from 1 in list order; putPassengerParamDatas writes keys only for indexes
	 * 1 to 5, so a sixth or later passenger produces no entries.
	 */
	private void savePassengerInfoKeyData(
			List<TFPassengerItem> selectedPassengerList) {
		if (selectedPassengerList != null && selectedPassengerList.size() > 0) {
			for (int i = 0; i < selectedPassengerList.size(); i++) {

				TFPassengerItem p = selectedPassengerList.get(i);

				putPassengerParamDatas(String.valueOf(i + 1), p);
			}
		}
	}

	/**
	 * Walks the flat array, using i modulo mOldTicketInfoLength to find each value's field through
	 * mOldTicketInfoIndex. A ticket is added only when its price slot is reached, so trailing
	 * values of an incomplete record are dropped. Example: length 14 with indexes 0 to 13 turns 28
	 * values into two tickets. mOldTicketInfoLength must be non-zero, and oldTicketInfoValue must
	 * not be null.
	 */
	private List<TFResignOldTicketItem> convertTicketArrayValueToListObj(
			String[] oldTicketInfoValue) {

		List<TFResignOldTicketItem> oldTicketList = new ArrayList<TFResignOldTicketItem>();
		TFResignOldTicketItem tic = new TFResignOldTicketItem();
		String charCarriage1 = "车";
		String charCarriage2 = "厢";
		for (int i = 0; i < oldTicketInfoValue.length; i++) {

			// The checks form an else-if chain, so if two configured indexes were equal only the
			// earlier field would receive the value.
			if ((i % mOldTicketInfoLength) == mOldTicketInfoIndex[0]) {
				tic.passenger_name = oldTicketInfoValue[i];
			} else if ((i % mOldTicketInfoLength) == mOldTicketInfoIndex[1]) {
				tic.passenger_id_type_name = oldTicketInfoValue[i];
			} else if ((i % mOldTicketInfoLength) == mOldTicketInfoIndex[2]) {
				tic.passenger_id_no = oldTicketInfoValue[i];
			} else if ((i % mOldTicketInfoLength) == mOldTicketInfoIndex[3]) {
				tic.start_date = oldTicketInfoValue[i];
			} else if ((i % mOldTicketInfoLength) == mOldTicketInfoIndex[4]) {
				tic.start_station = oldTicketInfoValue[i];
			} else if ((i % mOldTicketInfoLength) == mOldTicketInfoIndex[5]) {
				tic.start_time = oldTicketInfoValue[i];
			} else if ((i % mOldTicketInfoLength) == mOldTicketInfoIndex[6]) {
				tic.end_station = oldTicketInfoValue[i];
			} else if ((i % mOldTicketInfoLength) == mOldTicketInfoIndex[7]) {
				tic.end_time = oldTicketInfoValue[i];
			} else if ((i % mOldTicketInfoLength) == mOldTicketInfoIndex[8]) {
				tic.ticket_type = oldTicketInfoValue[i];
			} else if ((i % mOldTicketInfoLength) == mOldTicketInfoIndex[9]) {
				tic.train_no = oldTicketInfoValue[i];
			} else if ((i % mOldTicketInfoLength) == mOldTicketInfoIndex[10]) {
				tic.seat_type = oldTicketInfoValue[i];
			} else if ((i % mOldTicketInfoLength) == mOldTicketInfoIndex[11]) {
				tic.carrage_num = oldTicketInfoValue[i];

				// A carriage value containing neither unit character gets both appended; a value
				// that already contains either one is left as is.
				if (tic.carrage_num != null
						&& !tic.carrage_num.contains(charCarriage1)
						&& !tic.carrage_num.contains(charCarriage2)) {

					tic.carrage_num = tic.carrage_num + charCarriage1
							+ charCarriage2;
				}
			} else if ((i % mOldTicketInfoLength) == mOldTicketInfoIndex[12]) {
				tic.seat_num = oldTicketInfoValue[i];
			} else if ((i % mOldTicketInfoLength) == mOldTicketInfoIndex[13]) {
				tic.price = oldTicketInfoValue[i];

				// The item is added and then replaced by a new instance, so each ticket in the
				// list is its own object.
				oldTicketList.add(tic);
				tic = new TFResignOldTicketItem();
			}

		}

		return oldTicketList;
	}

	/**
	 * Each row must have at least two entries, code in column 0 and name in column 1; a null array
	 * gives null rather than an empty list.
	 */
	private List<TFTicketCardSeatTypeItem> getTypeListFromArray(
			String[][] typeArray) {

		if (typeArray != null) {
			List<TFTicketCardSeatTypeItem> list = new ArrayList<TFTicketCardSeatTypeItem>();

			for (int i = 0; i < typeArray.length; i++) {
				TFTicketCardSeatTypeItem listItem = new TFTicketCardSeatTypeItem();
				String[] item = typeArray[i];
				listItem.typeName = item[1];
				listItem.typeCode = item[0];
				list.add(listItem);
			}

			return list;

		} else {
			return null;
		}
	}

	/**
	 * Routes the action helper's download results back to this controller's onHttpDownLoadDone.
	 */
	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

	/**
	 * Names the action list the base class uses, which holds the action keys run by this
	 * controller.
	 */
	@Override
	protected String initActionHelperActionListKey() {
		return "list_action_resign";
	}

	@SuppressWarnings("unused")
	private void notUsedInPage() {
		// Removes the non-rebooking ticket-detail result keys and the passenger parameters.
		ActionHelper.mDataSource.removeByKey("res_ticket_detail_passenger_info");
		ActionHelper.mDataSource.removeByKey("res_ticket_detail_card_type");
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_supported_seat_type");
		ActionHelper.mDataSource.removeByKey("res_ticket_detail_ticket_price");
		ActionHelper.mDataSource.removeByKey("res_ticket_detail_ticket_type");
		ActionHelper.mDataSource.removeByKey("res_ticketdetail_randCode");
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_submit_order_error");
		ActionHelper.mDataSource.removeByKey("res_ticket_detail_login_timeout_string");

		clearParamDataSource();
	}

	/**
	 * Writes seven keys for one passenger, named by its position: the composed ticket string plus
	 * card number, card type, mobile, name, seat and ticket type codes. Only "1" to "5" match; any
	 * other index writes nothing.
	 */
	public void putPassengerParamDatas(String mPassengerIndex,
			TFPassengerItem passenger) {

		if (mPassengerIndex.equals("1")) {
			ActionHelper.mDataSource.putDataItem(
					"key2_passengerTickets_1",
					DataItem.getStringDataItem(getPassengerTicket(mPassengerIndex, passenger)));

			ActionHelper.mDataSource.putDataItem("key2_passenger_1_cardno",
					DataItem.getStringDataItem(passenger.passenger_id_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_1_cardtype",
					DataItem.getStringDataItem(passenger.passenger_id_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_1_mobileno",
					DataItem.getStringDataItem(passenger.mobile_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_1_name",
					DataItem.getStringDataItem(passenger.passenger_name));
			ActionHelper.mDataSource.putDataItem("key2_passenger_1_seat",
					DataItem.getStringDataItem(passenger.seat_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_1_ticket",
					DataItem.getStringDataItem(passenger.ticket_type_code));

		} else if (mPassengerIndex.equals("2")) {
			ActionHelper.mDataSource.putDataItem("key2_passengerTickets_2",
					DataItem.getStringDataItem(getPassengerTicket(mPassengerIndex, passenger)));

			ActionHelper.mDataSource.putDataItem("key2_passenger_2_cardno",
					DataItem.getStringDataItem(passenger.passenger_id_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_2_cardtype",
					DataItem.getStringDataItem(passenger.passenger_id_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_2_mobileno",
					DataItem.getStringDataItem(passenger.mobile_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_2_name",
					DataItem.getStringDataItem(passenger.passenger_name));
			ActionHelper.mDataSource.putDataItem("key2_passenger_2_seat",
					DataItem.getStringDataItem(passenger.seat_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_2_ticket",
					DataItem.getStringDataItem(passenger.ticket_type_code));

		} else if (mPassengerIndex.equals("3")) {
			ActionHelper.mDataSource.putDataItem("key2_passengerTickets_3",
					DataItem.getStringDataItem(getPassengerTicket(mPassengerIndex, passenger)));

			ActionHelper.mDataSource.putDataItem("key2_passenger_3_cardno",
					DataItem.getStringDataItem(passenger.passenger_id_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_3_cardtype",
					DataItem.getStringDataItem(passenger.passenger_id_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_3_mobileno",
					DataItem.getStringDataItem(passenger.mobile_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_3_name",
					DataItem.getStringDataItem(passenger.passenger_name));
			ActionHelper.mDataSource.putDataItem("key2_passenger_3_seat",
					DataItem.getStringDataItem(passenger.seat_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_3_ticket",
					DataItem.getStringDataItem(passenger.ticket_type_code));

		} else if (mPassengerIndex.equals("4")) {
			ActionHelper.mDataSource.putDataItem("key2_passengerTickets_4",
					DataItem.getStringDataItem(getPassengerTicket(mPassengerIndex, passenger)));

			ActionHelper.mDataSource.putDataItem("key2_passenger_4_cardno",
					DataItem.getStringDataItem(passenger.passenger_id_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_4_cardtype",
					DataItem.getStringDataItem(passenger.passenger_id_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_4_mobileno",
					DataItem.getStringDataItem(passenger.mobile_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_4_name",
					DataItem.getStringDataItem(passenger.passenger_name));
			ActionHelper.mDataSource.putDataItem("key2_passenger_4_seat",
					DataItem.getStringDataItem(passenger.seat_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_4_ticket",
					DataItem.getStringDataItem(passenger.ticket_type_code));

		} else if (mPassengerIndex.equals("5")) {
			ActionHelper.mDataSource.putDataItem("key2_passengerTickets_5",
					DataItem.getStringDataItem(getPassengerTicket(mPassengerIndex, passenger)));

			ActionHelper.mDataSource.putDataItem("key2_passenger_5_cardno",
					DataItem.getStringDataItem(passenger.passenger_id_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_5_cardtype",
					DataItem.getStringDataItem(passenger.passenger_id_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_5_mobileno",
					DataItem.getStringDataItem(passenger.mobile_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_5_name",
					DataItem.getStringDataItem(passenger.passenger_name));
			ActionHelper.mDataSource.putDataItem("key2_passenger_5_seat",
					DataItem.getStringDataItem(passenger.seat_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_5_ticket",
					DataItem.getStringDataItem(passenger.ticket_type_code));

		}
	}

	/**
	 * Builds the passenger's ticket string by following mPassengerTicketConfig in order and
	 * joining values with commas. Example: config ["selectSeatTypeIndex", "seatDetail",
	 * "passengerName"] with seat code "1", no seat detail and name "N" gives "1,0,N". A null or
	 * empty config gives "".
	 */
	private String getPassengerTicket(String mPassengerIndex,
			TFPassengerItem passenger) {

		if (mPassengerTicketConfig != null && mPassengerTicketConfig.length > 0) {
			DataItem seatDetail = null;
			if (mPassengerIndex.equals("1")) {
				seatDetail = ActionHelper.mDataSource.getDataItem("res_passenger_1_seat_detail");
			} else if (mPassengerIndex.equals("2")) {
				seatDetail = ActionHelper.mDataSource.getDataItem("res_passenger_2_seat_detail");
			} else if (mPassengerIndex.equals("3")) {
				seatDetail = ActionHelper.mDataSource.getDataItem("res_passenger_3_seat_detail");
			} else if (mPassengerIndex.equals("4")) {
				seatDetail = ActionHelper.mDataSource.getDataItem("res_passenger_4_seat_detail");
			} else if (mPassengerIndex.equals("5")) {
				seatDetail = ActionHelper.mDataSource.getDataItem("res_passenger_5_seat_detail");

			}
			
			// Defaults to "0" when no seat detail string exists for this passenger index,
			// including indexes outside 1 to 5.
			String seatDetailS = "0";
			if (seatDetail != null && seatDetail.isStringOK()) {
				seatDetailS = seatDetail.getStringData();
			}

			// 车厢 席别 儿童票 姓名 证件选项 证件号 手机号 是否记住乘客
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mPassengerTicketConfig.length; i++) {
				if (mPassengerTicketConfig[i] != null) {
					if (mPassengerTicketConfig[i]
							.equals("selectSeatTypeIndex")) {

						sb.append(passenger.seat_type_code).append(",");

					} else if (mPassengerTicketConfig[i].equals("seatDetail")) { // 车厢

						sb.append(seatDetailS).append(",");

					} else if (mPassengerTicketConfig[i]
							.equals("selectTicketTypeIndex")) { // 票种

						sb.append(passenger.ticket_type_code).append(",");

					} else if (mPassengerTicketConfig[i]
							.equals("passengerName")) { // 姓名

						sb.append(passenger.passenger_name).append(",");

					} else if (mPassengerTicketConfig[i]
							.equals("selectCardTypeIndex")) { // 证件类型

						sb.append(passenger.passenger_id_type_code).append(",");

					} else if (mPassengerTicketConfig[i]
							.equals("cetificateNum")) { // 证件号

						sb.append(passenger.passenger_id_no).append(",");

					} else if (mPassengerTicketConfig[i].equals("mobile")) { // 手机号码

						sb.append(passenger.mobile_no).append(",");

					} else if (mPassengerTicketConfig[i]
							.equals("mIsSaveAsContact")) { // 是否记住此乘客

						sb.append(passenger.isSaveContact).append(",");

					} else {
						// 从dataSource 取该配置项对应的数据
						DataItem findKeyData = ActionHelper.mDataSource
								.getDataItem(mPassengerTicketConfig[i]);

						if (findKeyData != null && findKeyData.isStringOK()) {
							sb.append(findKeyData.getStringData()).append(",");
						}
					}
				}
			}

			// Drops the comma after the last appended field.
			sb.deleteCharAt(sb.length() - 1);

			return sb.toString();
		}

		return "";
	}

	/**
	 * Removes all 35 passenger parameter keys (seven per slot for slots 1 to 5), the same set that
	 * putPassengerParamDatas can write.
	 */
	private void clearParamDataSource() {
		ActionHelper.mDataSource.removeByKey("key2_passengerTickets_1");
		ActionHelper.mDataSource.removeByKey("key2_passenger_1_cardno");
		ActionHelper.mDataSource.removeByKey("key2_passenger_1_cardtype");
		ActionHelper.mDataSource.removeByKey("key2_passenger_1_mobileno");
		ActionHelper.mDataSource.removeByKey("key2_passenger_1_name");
		ActionHelper.mDataSource.removeByKey("key2_passenger_1_seat");
		ActionHelper.mDataSource.removeByKey("key2_passenger_1_ticket");

		ActionHelper.mDataSource.removeByKey("key2_passengerTickets_2");
		ActionHelper.mDataSource.removeByKey("key2_passenger_2_cardno");
		ActionHelper.mDataSource.removeByKey("key2_passenger_2_cardtype");
		ActionHelper.mDataSource.removeByKey("key2_passenger_2_mobileno");
		ActionHelper.mDataSource.removeByKey("key2_passenger_2_name");
		ActionHelper.mDataSource.removeByKey("key2_passenger_2_seat");
		ActionHelper.mDataSource.removeByKey("key2_passenger_2_ticket");

		ActionHelper.mDataSource.removeByKey("key2_passengerTickets_3");
		ActionHelper.mDataSource.removeByKey("key2_passenger_3_cardno");
		ActionHelper.mDataSource.removeByKey("key2_passenger_3_cardtype");
		ActionHelper.mDataSource.removeByKey("key2_passenger_3_mobileno");
		ActionHelper.mDataSource.removeByKey("key2_passenger_3_name");
		ActionHelper.mDataSource.removeByKey("key2_passenger_3_seat");
		ActionHelper.mDataSource.removeByKey("key2_passenger_3_ticket");

		ActionHelper.mDataSource.removeByKey("key2_passengerTickets_4");
		ActionHelper.mDataSource.removeByKey("key2_passenger_4_cardno");
		ActionHelper.mDataSource.removeByKey("key2_passenger_4_cardtype");
		ActionHelper.mDataSource.removeByKey("key2_passenger_4_mobileno");
		ActionHelper.mDataSource.removeByKey("key2_passenger_4_name");
		ActionHelper.mDataSource.removeByKey("key2_passenger_4_seat");
		ActionHelper.mDataSource.removeByKey("key2_passenger_4_ticket");

		ActionHelper.mDataSource.removeByKey("key2_passengerTickets_5");
		ActionHelper.mDataSource.removeByKey("key2_passenger_5_cardno");
		ActionHelper.mDataSource.removeByKey("key2_passenger_5_cardtype");
		ActionHelper.mDataSource.removeByKey("key2_passenger_5_mobileno");
		ActionHelper.mDataSource.removeByKey("key2_passenger_5_name");
		ActionHelper.mDataSource.removeByKey("key2_passenger_5_seat");
		ActionHelper.mDataSource.removeByKey("key2_passenger_5_ticket");
	}

}
