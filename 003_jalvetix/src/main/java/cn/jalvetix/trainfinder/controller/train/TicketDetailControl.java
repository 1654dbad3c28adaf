/*
 * Drives the ticket-detail (order) screen by running named actions through an action helper and
 * reading their results from a shared data source when each HTTP download completes. getInitInfo
 * starts loading passengers, card, seat and ticket types and prices, and onHttpDownLoadDone turns
 * those items into lists for the screen callback. submitTicketOrder clears earlier submit results
 * and passenger slots, writes up to five passengers' parameters and the captcha text into the data
 * source, then starts the first pre-submit action. onHttpDownLoadDone branches on the key of the
 * action that just finished, and reports failures, queue waits or success through the callback.
 * Static flags in CacheUtils are reset here and read by other screens.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.jalvetix.commen.utils.CoreCommonUtils;
import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.DialogUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.activity.train.TFOrderListFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketDetailActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketListActivity;
import cn.jalvetix.trainfinder.icontroller.train.ITicketDetailControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.ITicketDetailControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFPassengerItem;
import cn.jalvetix.trainfinder.model.item.TFTicketCardSeatTypeItem;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.rules.DataItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Controller that builds request parameters into ActionHelper.mDataSource and turns downloaded
 * result items into callbacks on ITicketDetailControlBack.
 */
public class TicketDetailControl extends BaseControl implements
		NetworkManager.OnHttpDownloadListener, ITicketDetailControl {

	private static final String tag = "TicketDetailControl";

	/**
	 * Screen callback; the constructor casts the IControlBack it receives to this type, so the
	 * caller must pass an ITicketDetailControlBack.
	 */
	private ITicketDetailControlBack mITicketDetailControlBack;

	/**
	 * Ordered field tokens read from config; getPassengerTicket emits one comma-separated value
	 * per token to build each passenger's ticket string.
	 */
	private String[] mPassengerTicketConfig;

	/**
	 * Price strings from the init result; their leading text is matched against seat names to
	 * attach a price to each seat type.
	 */
	private String[] mTicketPrice;
	/**
	 * Rows of [code, name] pairs, which getTypeListFromArray turns into TFTicketCardSeatTypeItem
	 * lists.
	 */
	private String[][] mCardType;
	private String[][] mTicketType;
	/**
	 * Seat type rows whose name column is rewritten in place to name plus price once prices are
	 * matched.
	 */
	private String[][] mSupportedSeatType;

	/**
	 * Column positions inside each raw passenger row; entries 0 to 6 map to letter, mobile, id
	 * number, id type, name, passenger type and record count.
	 */
	private int[] mPassengerInfoIndex;
	/**
	 * Minimum raw passenger row length; shorter rows are skipped when parsing.
	 */
	private int mPassengerInfoLength;

	public TicketDetailControl(IControlBack mITicketDetailControlBack) {
		super();
		this.mITicketDetailControlBack = (ITicketDetailControlBack) mITicketDetailControlBack;
		// Config is read once here, so changes to these config keys take effect only for
		// controllers created afterwards.
		mPassengerTicketConfig = ActionHelper.mConfigStorage
				.getStringArr("ticket_detail_passenger_tickets");
		mPassengerInfoIndex = ActionHelper.mConfigStorage
				.getIntArr("ticket_detail_passenger_info_index");
		mPassengerInfoLength = ActionHelper.mConfigStorage
				.getInt("ticket_detail_passenger_info_length");
		// Clears the flag that tells the ticket list it went out of date, so a stale true from an
		// earlier detail page is not seen.
		CacheUtils.setIsTicketListOutOfDateFromDetail(false);
	}

	/**
	 * Starts loading the page data; results come back through onHttpDownLoadDone under the keys of
	 * the running actions.
	 */
	public void getInitInfo() {
		CacheUtils.setIsTicketListOutOfDateFromDetail(false);
		showLoadingDialog("正在准备订单");
		// Drops any error text from a previous load so the error check after this load only sees a
		// new message.
		ActionHelper.mDataSource.removeByKey("res_ticket_detail_init_error");
		mActionHelper.runHandAction("action_get_ticket_get_passenger_info");
		CacheUtils.setIsResign(false);
	}

	/**
	 * Runs the action that reloads the captcha and token; the bitmap arrives in the
	 * action_ticket_detail_rand_code branch of onHttpDownLoadDone.
	 */
	public void refreshVerifyCodeAndToken() {
		mActionHelper.runHandAction("action_refresh_ticket_detail_token");
	}

	/**
	 * Submission entry point; the clear must come before the save, or result items and passenger
	 * slots from an earlier attempt would be read again.
	 */
	public void submitTicketOrder(List<TFPassengerItem> items,
			String randCodeString) {
		clearParamDataSource();

		savePassengerInfoKeyData(items);

		// The captcha text the user typed is stored under the key the submit actions read.
		ActionHelper.mDataSource.putDataItem("input_ticketdetail_randCode",
				DataItem.getStringDataItem(randCodeString));
		showLoadingDialog("正在提交订单");
		// Only the first pre-submit step is started here; each step's outcome is handled in its
		// own branch of onHttpDownLoadDone.
		mActionHelper.runHandAction("action_submit_order_pre_0");
	}

	/**
	 * Writes each passenger into numbered parameter slots starting at 1, records the first five
	 * mobile numbers, and inserts one provider row per passenger; a null or empty list changes
	 * nothing.
	 */
	private void savePassengerInfoKeyData(List<TFPassengerItem> items) {
		if (items != null && items.size() > 0) {
			List<String> mPassengerMobiles = new ArrayList<String>();
			for (int i = 0; i < items.size(); i++) {
				TFPassengerItem item = items.get(i);
				putPassengerParamDatas(String.valueOf(i + 1), item);
				// Only five mobile numbers are kept, matching the five slots
				// putPassengerParamDatas fills.
				if (i < 5) {
					mPassengerMobiles.add(item.mobile_no);
				}

				// 代购记录保存信息
				ContentResolver cr = ContextSaveUtils.getAppContext()
						.getContentResolver();
				// Each passenger also becomes a row with name, id number, id type and phone,
				// inserted through the content provider.
				ContentValues values = new ContentValues();
				values.put("passenger_name", item.passenger_name);
				values.put("card_id", item.passenger_id_no);
				values.put("card_type", item.passenger_id_type_code);
				values.put("phone_number", item.mobile_no);
				cr.insert(
						FavoritesTrainsProvider.URI_PASSENGER_TICKET_INFO_FOR_IKA_USING,
						values);
			}
			// This runs after the loop, so it replaces the single-number list each
			// putPassengerParamDatas call stored along the way.
			CacheUtils.setPassengersMobile(mPassengerMobiles);
		}
	}

	/**
	 * Maps each row to an item with row[0] as code and row[1] as name; a null array gives null,
	 * and an empty one gives an empty list.
	 */
	private List<TFTicketCardSeatTypeItem> getTypeListFromArray(
			String[][] mArray) {
		if (mArray != null) {
			List<TFTicketCardSeatTypeItem> listResult = new ArrayList<TFTicketCardSeatTypeItem>();

			for (int i = 0; i < mArray.length; i++) {
				TFTicketCardSeatTypeItem listItem = new TFTicketCardSeatTypeItem();
				String[] item = mArray[i];
				listItem.typeName = item[1];
				listItem.typeCode = item[0];
				listResult.add(listItem);
			}
			return listResult;
		} else {
			return null;
		}

	}

	/**
	 * Called when a download finishes; the key of the currently running action picks the branch,
	 * and each branch reads only that action's result items from the data source.
	 */
	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// getCurrentRunningAction is dereferenced directly, so a running action must exist when
		// this callback fires.
		String actionKey = mActionHelper.getCurrentRunningAction()
				.getActionResultKey();
		DataItem di = null;
		if (actionKey != null
				&& actionKey.equals("action_get_ticket_detail_param_js")) {// js
			// nothing to handle for the js parameter action
		} else if (actionKey != null
				&& actionKey.equals("action_get_ticket_detail")) {// init
			// Resets the out-of-date flag before the new init result is judged, so only this
			// response can set it again.
			CacheUtils.setIsTicketListOutOfDateFromDetail(false);
			String mTicketListLoginTimeout = ActionHelper.mConfigStorage
					.getConfigItem("ticket_detail_res_ticket_detail_login_timeout_string");
			// The block below runs unless the stored login-timeout text is a string item equal to
			// the configured timeout text; on a match no callback fires here.
			di = ActionHelper.mDataSource
					.getDataItem("res_ticket_detail_login_timeout_string");
			// 仅在未登录超时时处理结果
			if (di == null
					|| di.dataType != 1
					|| di.getStringData() == null
					|| (!mTicketListLoginTimeout.equals(di.getStringData()))) {

				// Read before validation so its text can be reported if the init items are
				// missing.
				DataItem ticketDetailInitErrorData = ActionHelper.mDataSource
						.getDataItem("res_ticket_detail_init_error");

				DataItem passengerInfo = ActionHelper.mDataSource
						.getDataItem("res_ticket_detail_passenger_info");
				DataItem cardType = ActionHelper.mDataSource
						.getDataItem("res_ticket_detail_card_type");
				DataItem supportedSeatType = ActionHelper.mDataSource
						.getDataItem("res_ticket_detail_supported_seat_type");
				DataItem ticketPrice = ActionHelper.mDataSource
						.getDataItem("res_ticket_detail_ticket_price");
				DataItem ticketType = ActionHelper.mDataSource
						.getDataItem("res_ticket_detail_ticket_type");

				// All five items must be present and well formed; one failure sends the whole load
				// down the error path.
				if (passengerInfo == null
						|| !passengerInfo.isArrayTwoDimensionalOK()
						|| cardType == null
						|| !cardType.isArrayTwoDimensionalOK()
						|| supportedSeatType == null
						|| !supportedSeatType.isArrayTwoDimensionalOK()
						|| ticketPrice == null
						|| !ticketPrice.isStringArrayOK()
						|| ticketType == null
						|| !ticketType.isArrayTwoDimensionalOK()) {

					// A missing error item gives a null message, which skips the keyword checks
					// and is passed through to the callback as null.
					String errorMsg = ticketDetailInitErrorData != null ? ticketDetailInitErrorData
							.getStringData() : null;

					String mAlreadyHasOrderErrorMsg = ActionHelper.mConfigStorage
							.getConfigItem("submit_order_error_msg_already_has_order");
					String mTicketListOutOfDateErrorMsg = ActionHelper.mConfigStorage
							.getConfigItem("submit_order_error_msg_ticket_list_out_of_time");
					String mAccountNotActiveErrorMsg = ActionHelper.mConfigStorage
							.getConfigItem("submit_order_error_msg_account_not_active");
					LogUtils.e(tag, "errorMsg=" + errorMsg
							+ ",alreadyHasOrder=" + mAlreadyHasOrderErrorMsg
							+ ",ticketListOutOfDate="
							+ mTicketListOutOfDateErrorMsg);
					LogUtils.e(
							tag,
							"CacheUtils.getIsTicketListOutOfDateFromDetail()="
									+ CacheUtils
											.getIsTicketListOutOfDateFromDetail());
					// The configured texts are matched as substrings of the server message, and
					// each check needs its own config text to be non-null.
					if (errorMsg != null
							&& mAlreadyHasOrderErrorMsg != null
							&& mTicketListOutOfDateErrorMsg != null) {
						// For an existing order, the toast and jump happen only if the context is
						// the detail activity; the callback at the end of this block still fires
						// afterwards with the same message.
						if (errorMsg.contains(mAlreadyHasOrderErrorMsg)) {
							// 如果已有订单，则提示用户，跳转至订单列表并关闭当前页面
							Activity mActContext = (Activity) mActivityContext;
							if (mActContext instanceof TFTicketDetailActivity) {
								DialogUtils.showToastShort(mActContext,
										errorMsg);
								TFOrderListFragActivity.launch(mActContext,
										true);
								mActContext.finish();
							}
						} else if (errorMsg
								.contains(mTicketListOutOfDateErrorMsg)) {
							// 如果车票列表已过期，则提示用户，跳转至车票列表并关闭当前页面
							Activity mActContext = (Activity) mActivityContext;
							// The flag is set even when the context is not the detail activity, so
							// the ticket list can tell it was sent back from here.
							CacheUtils.setIsTicketListOutOfDateFromDetail(true);
							if (mActContext instanceof TFTicketDetailActivity) {
								DialogUtils.showToastShort(mActContext,
										errorMsg);
								TFTicketListActivity.launch(mActContext);
								mActContext.finish();

								// Removed after finishing so the next load does not see this error
								// again; this branch also falls through to the failure callback
								// below.
								ActionHelper.mDataSource
										.removeByKey("res_ticket_detail_init_error");
							}
						}
						// 增加邮件激活Tips
						else if (mAccountNotActiveErrorMsg != null
								&& errorMsg.contains(mAccountNotActiveErrorMsg)) {
							// Builds a longer hint for an inactive account; this is the only
							// keyword branch that returns before the generic failure callback.
							StringBuilder tips = new StringBuilder();
							// The saved register email is looked up in the "register" preferences
							// under the email key plus the logged-in user name; if none is saved,
							// a generic phrase is used instead of an address.
							String registEmail = ContextSaveUtils
									.getSharePreString(
											"register",
											RegisterControl.KEY_REGIST_EMAIL
													+ CacheUtils
															.getLoginUserNamePassword().userName);
							tips.append(errorMsg.trim());
							tips.append("请登录");
							if (registEmail != null
									&& registEmail.length() > 0) {
								tips.append(registEmail);
							} else {
								tips.append("注册时填写的");
							}
							tips.append("邮箱激活帐号！如未能激活，请尝试: \n1、检查您电子邮件信箱中的垃圾箱或广告箱，"
									+ "激活邮件有可能被误认为垃圾邮件被过滤; \n2、使用本帐号重新登录www.12306.cn网站，"
									+ "请按照提示点击“重发激活邮件”，并到邮箱进行激活。");
							mITicketDetailControlBack
									.getInitInfoDone(false, null, null, null,
											null, null, tips.toString());
							return;
						}
					}
					// Generic failure, also reached after the existing-order and out-of-date
					// branches and when no keyword matches.
					mITicketDetailControlBack.getInitInfoDone(false, null,
							null, null, null, null, errorMsg);
					return;
				}

				// From here all five items passed validation, so reading their data is expected to
				// succeed.
				mTicketPrice = ticketPrice.getStringArrayData();

				List<TFPassengerItem> mList = new ArrayList<TFPassengerItem>();
				String[][] mDataStore = passengerInfo
						.getStringArrayTwoDimensionalData();

				// Rows that are null, shorter than mPassengerInfoLength, or met with a null or
				// empty index array are dropped without error.
				for (int i = 0; i < mDataStore.length; i++) {

					String[] mDataStoreOne = mDataStore[i];
					if (mDataStoreOne != null
							&& mDataStoreOne.length >= mPassengerInfoLength
							&& mPassengerInfoIndex != null
							&& mPassengerInfoIndex.length > 0) {

						TFPassengerItem item = new TFPassengerItem();

						// Reads positions 0 to 6 of mPassengerInfoIndex, so the configured index
						// array needs at least seven entries.
						item.first_letter = mDataStoreOne[mPassengerInfoIndex[0]];
						item.mobile_no = mDataStoreOne[mPassengerInfoIndex[1]];
						item.passenger_id_no = mDataStoreOne[mPassengerInfoIndex[2]];
						item.passenger_id_type_code = mDataStoreOne[mPassengerInfoIndex[3]];
						item.passenger_name = mDataStoreOne[mPassengerInfoIndex[4]];
						// Spaces are removed from the name as well as trimmed, for example " Li
						// Ming " becomes "LiMing".
						if (item.passenger_name != null) {
							item.passenger_name = item.passenger_name.trim()
									.replaceAll(" ", "");
						}
						item.passenger_type = mDataStoreOne[mPassengerInfoIndex[5]];
						item.recordCount = mDataStoreOne[mPassengerInfoIndex[6]];

						// Passengers repeated with the same name and id number keep only their
						// first occurrence.
						if (!isContainsInAddedList(item, mList)) {
							mList.add(item);
						}
					}
				}
				mCardType = cardType.getStringArrayTwoDimensionalData();
				mTicketType = ticketType.getStringArrayTwoDimensionalData();
				mSupportedSeatType = supportedSeatType
						.getStringArrayTwoDimensionalData();

				// An empty price, card type or seat type array ends in a failure callback with no
				// message.
				if (mTicketPrice != null && mTicketPrice.length > 0) {

					if (mCardType != null && mCardType.length > 0) {

						if (mSupportedSeatType != null
								&& mSupportedSeatType.length > 0) {

							// For each seat, any price string that starts with the seat name
							// replaces it, cut after the first ")"; for example, name "A" and
							// price "A(10)x" give "A(10)".
							for (int i = 0; i < mSupportedSeatType.length; i++) {
								for (int j = 0; j < mTicketPrice.length; j++) {
									if (mTicketPrice[j] != null) {
										// Prices shorter than the seat name cannot match and are
										// skipped.
										if (mSupportedSeatType[i][1] != null
												&& mTicketPrice[j].length() >= mSupportedSeatType[i][1]
														.length()) {
											String temp = mTicketPrice[j]
													.substring(
															0,
															mSupportedSeatType[i][1]
																	.length());
											if (temp != null
													&& temp.equals(mSupportedSeatType[i][1])) {
												String s = mTicketPrice[j];
												if (mTicketPrice[j] != null) {
													// With no ")" or one at position 0, index is not
													// positive and the whole price string is used.
													int index = mTicketPrice[j]
															.indexOf(")");
													if (index > 0
															&& index < mTicketPrice[j]
																	.length())
														s = mTicketPrice[j]
																.substring(
																		0,
																		index + 1);
												}
												// The name is replaced inside the loop, so later
												// prices are compared against the already rewritten
												// name.
												mSupportedSeatType[i][1] = s;
											}
										}
									}
								}
							}
							// Success passes the deduplicated passengers, three type lists and the
							// raw prices, with no message.
							mITicketDetailControlBack.getInitInfoDone(true,
									mList,
									getTypeListFromArray(mCardType),
									getTypeListFromArray(mSupportedSeatType),
									getTypeListFromArray(mTicketType),
									mTicketPrice, null);

						} else {
							mITicketDetailControlBack.getInitInfoDone(false,
									null, null, null, null, null, null);
						}

					} else {
						mITicketDetailControlBack.getInitInfoDone(false, null,
								null, null, null, null, null);
					}

				} else {
					mITicketDetailControlBack.getInitInfoDone(false, null,
							null, null, null, null, null);
				}

			}
		} else if (actionKey != null && actionKey.equals("action_ticket_detail_rand_code")) {// 获取验证码
			// Captcha result; only an item with dataType 3 is decoded as an image stream, and
			// anything else reports a null bitmap.
			di = ActionHelper.mDataSource.getDataItem("res_ticketdetail_randCode");
			if (di != null && di.dataType == 3) {
				Bitmap mVerifyCodeBitmap = BitmapFactory
						.decodeStream(di.getInputStreamData());
				mITicketDetailControlBack
						.refreshVerifyCodeAndTokenDone(mVerifyCodeBitmap);
			} else {
				mITicketDetailControlBack.refreshVerifyCodeAndTokenDone(null);
			}
		} else if (actionKey != null && actionKey.equals("action_submit_order")) {// 提交订单

			// Final submit result: an error item, payment data and order info values are all read
			// to decide the outcome.
			di = ActionHelper.mDataSource.getDataItem("res_ticket_detail_submit_order_error");

			DataItem payTranData = ActionHelper.mDataSource
					.getDataItem("res_pay_tran_data");
			DataItem orderInfoValue = ActionHelper.mDataSource
					.getDataItem("res_ticket_detail_order_info_value");

			// Failure needs an error string and also missing payment or order info, so an error
			// text alongside complete order data still counts as success.
			if (di != null
					&& di.isStringOK()
					&& (payTranData == null || !payTranData.isStringOK()
							|| orderInfoValue == null || !orderInfoValue
								.isStringArrayOK())) {
				mITicketDetailControlBack.submitTicketOrderDone(false, di
						.getStringData().trim());
				return;
			} else {
				// On success the time difference is saved from the start-time item, and a reminder
				// time is stored for the user's incomplete order list.
				mITicketDetailControlBack.submitTicketOrderDone(true, null);
				String beginTime = ActionHelper.mDataSource
						.getDataItemString("res_resign_submit_resign_confirm_resign_start_time");
				CoreCommonUtils.saveTimeDeltaCompareTo12306(mActivityContext,
						beginTime);

				// Calendar comes from CoreCommonUtils after the time difference above is saved, so
				// the order matters.
				Calendar calendar = CoreCommonUtils
						.getCalendarRemineTo12306(mActivityContext);
				// The stored value adds 2700000 ms, which is 45 minutes, to that calendar time, as
				// a millisecond string keyed per user tag.
				String userTag = CacheUtils.getUserTag();
				// 保存订单时间，加上45分钟
				ContextSaveUtils.saveSharePre(
						"key_sp_in_core",
						"key_order_time_in_submit_for_uncomplete_list"
								+ userTag, String.valueOf(calendar.getTimeInMillis()
								+ 2700000L));
			}

		} else if (actionKey != null && actionKey.equals("action_submit_order_pre_0")) {// 提交论证第一步，验证

			// First pre-submit step: any error text other than "Y" fails; otherwise a plain
			// message item fails with that message.
			di = ActionHelper.mDataSource
					.getDataItem("res_ticket_detail_submit_ticket_pre_0_err_msg");

			DataItem msgItem = ActionHelper.mDataSource
					.getDataItem("res_ticket_detail_submit_ticket_pre_0_msg");

			if (di != null && di.isStringOK() && !"Y".equals(di.getStringData())) {
				mITicketDetailControlBack.submitTicketOrderDone(false,
						di.getStringData());
			} else if(msgItem != null && msgItem.isStringOK()){
				mITicketDetailControlBack.submitTicketOrderDone(false,
						msgItem.getStringData());
			}

		}  else if (actionKey != null && actionKey.equals("action_submit_order_pre_1")) {// 提交论证第二步,检查用户

			// Second pre-submit step fails only on an error text that is not "Y"; otherwise
			// nothing is reported from here.
			di = ActionHelper.mDataSource
					.getDataItem("res_ticket_detail_submit_ticket_pre_1_err_msg");

			if (di != null && di.isStringOK() && !"Y".equals(di.getStringData())) {
				mITicketDetailControlBack.submitTicketOrderDone(false,
						di.getStringData());
			}

		} else if (actionKey != null && actionKey.equals("action_submit_order_pre_2")) {// 提交论证第三步

			// Third step, in priority order: a message means failure, an order id means no
			// callback, and a wait time means queue progress.
			DataItem waitTimeItem = ActionHelper.mDataSource
					.getDataItem("res_ticket_detail_submit_ticket_pre_2_wait_time");

			DataItem msgData = ActionHelper.mDataSource
					.getDataItem("res_ticket_detail_submit_ticket_pre_2_msg");

			DataItem orderIdData = ActionHelper.mDataSource.getDataItem("res_ticket_detail_submit_ticket_pre_2_order_id");

			if (msgData != null && msgData.isStringOK()){
				mITicketDetailControlBack.submitTicketOrderDone(false, msgData.getStringData());

			}else if(orderIdData != null && orderIdData.isStringOK()){
				//提交订单成功，没有等待时间和错误msg
			}else if (waitTimeItem != null && waitTimeItem.isStringOK()) {

				// The wait time is parsed as whole seconds; for example, 125 gives 2 minutes 5
				// seconds in the queue text.
				try {
					int time = Integer
							.parseInt(waitTimeItem.getStringData());
					int m = time / 60;
					int s = time % 60;
					StringBuilder builder = new StringBuilder();
					builder.append("排队中,剩余").append(String.valueOf(m))
							.append("分").append(s).append("秒");
					// The same text updates the loading dialog and goes to the callback; a
					// non-numeric wait time is caught and only printed.
					showLoadingDialog(builder.toString());

					mITicketDetailControlBack.submitTicketWaitTime(builder.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Duplicate check on both name and id number; a null item or list counts as not contained.
	 */
	private boolean isContainsInAddedList(TFPassengerItem item,
			List<TFPassengerItem> mList) {
		if (item != null && mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				TFPassengerItem added = mList.get(i);
				if (added != null
						&& added.passenger_name != null
						&& added.passenger_name.equals(item.passenger_name)
						&& added.passenger_id_no != null
						&& added.passenger_id_no.equals(item.passenger_id_no)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returning this routes the action helper's download results to onHttpDownLoadDone.
	 */
	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

	/**
	 * Config key of the action list this controller's helper runs.
	 */
	@Override
	protected String initActionHelperActionListKey() {
		return "list_action_ticket_detail";
	}

	/**
	 * Writes one passenger's ticket string, id number, id type, mobile, name, seat and ticket
	 * codes under slot keys "key2_passenger_N_..."; only "1" to "5" write anything.
	 */
	public void putPassengerParamDatas(String mPassengerIndex,
			TFPassengerItem item) {
		// The list is local, so every call replaces the cached mobiles with at most this one
		// number, and an index outside 1 to 5 stores an empty list.
		List<String> mPassengerMobiles = new ArrayList<String>();
		if (mPassengerIndex.equals("1")) {
			ActionHelper.mDataSource.putDataItem("key2_passengerTickets_1",
					DataItem.getStringDataItem(getPassengerTicket(
							mPassengerIndex, item)));
			ActionHelper.mDataSource.putDataItem("key2_passenger_1_cardno",
					DataItem.getStringDataItem(item.passenger_id_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_1_cardtype",
					DataItem.getStringDataItem(item.passenger_id_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_1_mobileno",
					DataItem.getStringDataItem(item.mobile_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_1_name",
					DataItem.getStringDataItem(item.passenger_name));
			ActionHelper.mDataSource.putDataItem("key2_passenger_1_seat",
					DataItem.getStringDataItem(item.seat_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_1_ticket",
					DataItem.getStringDataItem(item.ticket_type_code));

			mPassengerMobiles.add(item.mobile_no);

		} else if (mPassengerIndex.equals("2")) {
			ActionHelper.mDataSource.putDataItem("key2_passengerTickets_2",
					DataItem.getStringDataItem(getPassengerTicket(
							mPassengerIndex, item)));
			ActionHelper.mDataSource.putDataItem("key2_passenger_2_cardno",
					DataItem.getStringDataItem(item.passenger_id_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_2_cardtype",
					DataItem.getStringDataItem(item.passenger_id_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_2_mobileno",
					DataItem.getStringDataItem(item.mobile_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_2_name",
					DataItem.getStringDataItem(item.passenger_name));
			ActionHelper.mDataSource.putDataItem("key2_passenger_2_seat",
					DataItem.getStringDataItem(item.seat_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_2_ticket",
					DataItem.getStringDataItem(item.ticket_type_code));

			mPassengerMobiles.add(item.mobile_no);

		} else if (mPassengerIndex.equals("3")) {
			ActionHelper.mDataSource.putDataItem("key2_passengerTickets_3",
					DataItem.getStringDataItem(getPassengerTicket(
							mPassengerIndex, item)));
			ActionHelper.mDataSource.putDataItem("key2_passenger_3_cardno",
					DataItem.getStringDataItem(item.passenger_id_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_3_cardtype",
					DataItem.getStringDataItem(item.passenger_id_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_3_mobileno",
					DataItem.getStringDataItem(item.mobile_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_3_name",
					DataItem.getStringDataItem(item.passenger_name));
			ActionHelper.mDataSource.putDataItem("key2_passenger_3_seat",
					DataItem.getStringDataItem(item.seat_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_3_ticket",
					DataItem.getStringDataItem(item.ticket_type_code));

			mPassengerMobiles.add(item.mobile_no);

		} else if (mPassengerIndex.equals("4")) {
			ActionHelper.mDataSource.putDataItem("key2_passengerTickets_4",
					DataItem.getStringDataItem(getPassengerTicket(
							mPassengerIndex, item)));
			ActionHelper.mDataSource.putDataItem("key2_passenger_4_cardno",
					DataItem.getStringDataItem(item.passenger_id_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_4_cardtype",
					DataItem.getStringDataItem(item.passenger_id_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_4_mobileno",
					DataItem.getStringDataItem(item.mobile_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_4_name",
					DataItem.getStringDataItem(item.passenger_name));
			ActionHelper.mDataSource.putDataItem("key2_passenger_4_seat",
					DataItem.getStringDataItem(item.seat_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_4_ticket",
					DataItem.getStringDataItem(item.ticket_type_code));

			mPassengerMobiles.add(item.mobile_no);

		} else if (mPassengerIndex.equals("5")) {
			ActionHelper.mDataSource.putDataItem("key2_passengerTickets_5",
					DataItem.getStringDataItem(getPassengerTicket(
							mPassengerIndex, item)));
			ActionHelper.mDataSource.putDataItem("key2_passenger_5_cardno",
					DataItem.getStringDataItem(item.passenger_id_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_5_cardtype",
					DataItem.getStringDataItem(item.passenger_id_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_5_mobileno",
					DataItem.getStringDataItem(item.mobile_no));
			ActionHelper.mDataSource.putDataItem("key2_passenger_5_name",
					DataItem.getStringDataItem(item.passenger_name));
			ActionHelper.mDataSource.putDataItem("key2_passenger_5_seat",
					DataItem.getStringDataItem(item.seat_type_code));
			ActionHelper.mDataSource.putDataItem("key2_passenger_5_ticket",
					DataItem.getStringDataItem(item.ticket_type_code));

			mPassengerMobiles.add(item.mobile_no);

		}

		CacheUtils.setPassengersMobile(mPassengerMobiles);
	}

	/**
	 * Joins one value per config token with commas; known tokens read fields of the passenger, and
	 * any other token is looked up as a data source key.
	 */
	private String getPassengerTicket(String mPassengerIndex,
			TFPassengerItem item) {
		// With no token config, the ticket string is empty.
		if (mPassengerTicketConfig != null && mPassengerTicketConfig.length > 0) {

			DataItem seatItem = null;

			if (mPassengerIndex.equals("1")) {
				seatItem = ActionHelper.mDataSource
						.getDataItem("res_passenger_1_seat_detail");
			} else if (mPassengerIndex.equals("2")) {
				seatItem = ActionHelper.mDataSource
						.getDataItem("res_passenger_2_seat_detail");
			} else if (mPassengerIndex.equals("3")) {
				seatItem = ActionHelper.mDataSource
						.getDataItem("res_passenger_3_seat_detail");
			} else if (mPassengerIndex.equals("4")) {
				seatItem = ActionHelper.mDataSource
						.getDataItem("res_passenger_4_seat_detail");
			} else if (mPassengerIndex.equals("5")) {
				seatItem = ActionHelper.mDataSource
						.getDataItem("res_passenger_5_seat_detail");
			}
			// Seat detail falls back to "0" when the slot's seat detail item is missing or not a
			// string.
			String mSeatDetail = "0";
			if (seatItem != null && seatItem.isStringOK()) {
				mSeatDetail = seatItem.getStringData();
			}
			StringBuilder builder = new StringBuilder();
			DataItem findKeyData = null;
			// A null field is appended as the text "null", while a token whose data item is
			// missing is left out with no empty slot; for example, tokens seat, seatDetail and
			// name with seat "1" and no detail give "1,0,X".
			for (int i = 0; i < mPassengerTicketConfig.length; i++) {
				if (mPassengerTicketConfig[i] != null) {
					if (mPassengerTicketConfig[i]
							.equals("selectSeatTypeIndex")) {
						builder.append(item.seat_type_code).append(",");
					} else if (mPassengerTicketConfig[i].equals("seatDetail")) {
						builder.append(mSeatDetail).append(",");
					} else if (mPassengerTicketConfig[i]
							.equals("selectTicketTypeIndex")) {
						builder.append(item.ticket_type_code).append(",");
					} else if (mPassengerTicketConfig[i]
							.equals("passengerName")) {
						builder.append(item.passenger_name).append(",");
					} else if (mPassengerTicketConfig[i]
							.equals("selectCardTypeIndex")) {
						builder.append(item.passenger_id_type_code).append(",");
					} else if (mPassengerTicketConfig[i]
							.equals("cetificateNum")) {
						builder.append(item.passenger_id_no).append(",");
					} else if (mPassengerTicketConfig[i].equals("mobile")) {
						builder.append(item.mobile_no).append(",");
					} else if (mPassengerTicketConfig[i]
							.equals("mIsSaveAsContact")) {
						builder.append(item.isSaveContact).append(",");
					} else {
						findKeyData = ActionHelper.mDataSource
								.getDataItem(mPassengerTicketConfig[i]);
						if (findKeyData != null && findKeyData.isStringOK()) {
							builder.append(findKeyData.getStringData()).append(
									",");
						}
					}
				}
			}

			// 去掉末尾的逗号
			if (builder.length() > 0) {
				// Removes the trailing comma left by the last appended value.
				builder.deleteCharAt(builder.length() - 1);
			}

			return builder.toString();
		} else {
			return "";
		}

	}

	/**
	 * Clears every submit-step result and all five passenger slots, so a submit with fewer
	 * passengers carries nothing from an earlier one.
	 */
	private void clearParamDataSource() {

		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_submit_ticket_pre_0_err_msg");
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_submit_ticket_pre_0_msg");
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_submit_ticket_pre_1_err_msg");

		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_submit_ticket_pre_2_wait_time");

		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_submit_ticket_pre_2_msg");
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_submit_ticket_pre_2_order_id");

		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_submit_order_error");
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_order_info_title");
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_order_info_value");
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_order_total");

		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_submit_ticket_pre_2_msg");
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_submit_ticket_pre_2_order_id");
		// All seven keys of each of the five slots are removed, the same keys
		// putPassengerParamDatas writes.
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

	private void notUsedInPage() {
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_passenger_info");
		ActionHelper.mDataSource.removeByKey("res_ticket_detail_card_type");
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_supported_seat_type");
		ActionHelper.mDataSource.removeByKey("res_ticket_detail_ticket_price");
		ActionHelper.mDataSource.removeByKey("res_ticket_detail_ticket_type");
		ActionHelper.mDataSource.removeByKey("res_ticketdetail_randCode");
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_submit_order_error");
		ActionHelper.mDataSource
				.removeByKey("res_ticket_detail_login_timeout_string");
		clearParamDataSource();
	}
}
