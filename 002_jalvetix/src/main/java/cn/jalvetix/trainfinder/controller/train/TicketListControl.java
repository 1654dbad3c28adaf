/*
 * Drives a train ticket list screen. It stores the chosen travel date and starts network actions
 * for the train list and for the fare list. It then turns the parsed result arrays that those
 * actions leave in the shared data source into TFTicketItem objects for the screen callback.
 * getTicketList picks a logged-in or not-logged-in list action, and onHttpDownLoadDone uses the
 * running action's result key to choose one of two list builders or the fare merger. Column
 * positions inside each result row come from config index arrays. Both list builders replace
 * mTicketItemList, and getPriceDataList adds fares to that same list, so fares are merged only
 * after a list result has been handled.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.text.Html;

import cn.jalvetix.commen.utils.SaveParamForFromToCityHelper;
import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.activity.train.TFTicketDetailActivity;
import cn.jalvetix.trainfinder.icontroller.train.ITicketListControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.ITicketListControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFTicketItem;
import cn.jalvetix.trainfinder.model.item.TFTicketPriceItem;
import cn.jalvetix.trainfinder.rules.DataItem;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class TicketListControl extends BaseControl implements NetworkManager.OnHttpDownloadListener,
		ITicketListControl {

	private static final String tag = "TicketListControl";

	/**
	 * Holds "无", set in the static block below; the formatText methods compare against the same
	 * literal directly rather than through this field.
	 */
	private static final String mCharNoTicket;

	/**
	 * Screen callback, cast from the IControlBack given to the constructor; every list result,
	 * fare result and error leaves this class through it.
	 */
	private ITicketListControlBack mITicketListControlBack; // 本类对应的回调接口类对象

	/**
	 * Number of days after today for which setTicketDate accepts a date and keeps the saved day
	 * offset; read once in the constructor.
	 */
	private int mTicketMaxDayLimit = 0;// 购票有效时间

	/**
	 * Built anew by each list handler and later enriched in place by getPriceDataList; null until
	 * the first list result has been handled.
	 */
	private List<TFTicketItem> mTicketItemList = null;// 车次列表

	/**
	 * Config text for a seat class the train doesn't offer; seat fields equal to it are left out
	 * of both summary strings.
	 */
	String mNoSuchTicketClass; // ---座位等级没有车票

	String mHaveTickets; // ---"有票"

	String mNoTicket;

	/**
	 * Config text that, when it appears in any seat field of a not-logged-in result, disables that
	 * train.
	 */
	String mCharTicketCanNotSale;

	static {
		mCharNoTicket = "无";
	}

	/**
	 * Seat class names used both as labels in the summaries and as markers searched for in fare
	 * entries. Their order of testing matters in getPriceDataList because 高级软卧 contains 软卧.
	 */
	private interface SeatClass {
		String businessSeat = "商务座";
		String principalSeat = "特等座";
		String firstClassSeat = "一等座";
		String secondClassSeat = "二等座";
		String advancedSoftSleeper = "高级软卧";
		String softSleeper = "软卧";
		String hardSleeper = "硬卧";
		String softSeat = "软座";
		String hardSeat = "硬座";
		String noSeat = "无座";
		String otherSeat = "其它";
	}

	/**
	 * Reads the date limit and three display texts from config and hands those texts to the screen
	 * before any list is loaded. The cast throws ClassCastException when the given callback
	 * doesn't implement ITicketListControlBack.
	 */
	public TicketListControl(IControlBack mIControlBack) {
		mITicketListControlBack = (ITicketListControlBack) mIControlBack;
		mTicketMaxDayLimit = ActionHelper.mConfigStorage
				.getInt("ticket_list_ticket_max_day_limit"); // 获取购票有效时间
		mNoSuchTicketClass = ActionHelper.mConfigStorage
				.getConfigItem("ticket_list_ticket_char_no_such_ticket_class");
		mHaveTickets = ActionHelper.mConfigStorage
				.getConfigItem("ticket_list_ticket_char_have_tickets");
		mNoTicket = ActionHelper.mConfigStorage
				.getConfigItem("ticket_list_ticket_char_no_ticket");
		mCharTicketCanNotSale = ActionHelper.mConfigStorage
				.getConfigItem("ticket_list_ticket_char_ticket_can_not_sale");
		mITicketListControlBack.configInit(mNoSuchTicketClass, mHaveTickets,
				mNoTicket);
	}

	/**
	 * Returns the cached date when setTicketDate has stored one; otherwise it returns today
	 * shifted by the day offset last saved in shared preferences. Calendar is lenient by default,
	 * so a day-of-year past the year end rolls over: day 363 plus 5 gives day 3 of the next year
	 * in a 365-day year.
	 */
	public Calendar getTicketDate() {
		Calendar now;
		if (CacheUtils.getTicketDate() != null) {
			now = CacheUtils.getTicketDate();
		} else {
			now = Calendar.getInstance();
			int days = now.get(Calendar.DAY_OF_YEAR)
					+ ContextSaveUtils.getSharePreInt("sp_ticket_buy_days",
							"sp_ticket_buy_days");
			now.set(Calendar.DAY_OF_YEAR, days);
		}
		return now;
	}

	/**
	 * Checks the picked date against today and against today plus mTicketMaxDayLimit, and reports
	 * the result to the screen as (tooEarly, tooLate). Only an in-range date is cached, stored in
	 * the data source and counted in preferences. monthOfYear is zero-based, as Calendar.MONTH
	 * expects.
	 */
	public void setTicketDate(int year, int monthOfYear, int dayOfMonth) {
		Calendar backCalender = Calendar.getInstance();
		backCalender.set(Calendar.YEAR, year);
		backCalender.set(Calendar.MONTH, monthOfYear);
		backCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		Calendar mMinC = Calendar.getInstance();
		// Only the hour is cleared; minutes, seconds and milliseconds stay at the current time, so
		// the lower bound is today at hour 0 with the current minute.
		mMinC.set(Calendar.HOUR_OF_DAY, 0);
		Calendar mMaxC = Calendar.getInstance();
		// Adding the limit to DAY_OF_MONTH relies on lenient rollover: with a limit of 20 on the
		// 25th, the bound lands 20 days later in the next month, at 23:59.
		mMaxC.set(Calendar.DAY_OF_MONTH, mMaxC.get(Calendar.DAY_OF_MONTH)
				+ mTicketMaxDayLimit);
		mMaxC.set(Calendar.HOUR_OF_DAY, 23);
		mMaxC.set(Calendar.MINUTE, 59);
		if (backCalender.before(mMinC)) {
			mITicketListControlBack.setTicketDateBack(true, false);
		} else if (backCalender.after(mMaxC)) {
			mITicketListControlBack.setTicketDateBack(false, true);
		} else {
			DataItem d = new DataItem();
			String dateString = StringUtils.formatDateWithoutTime(
					backCalender.get(Calendar.YEAR),
					backCalender.get(Calendar.MONTH),
					backCalender.get(Calendar.DAY_OF_MONTH));
			d.setStringData(dateString);
			// The Calendar goes to the cache and the formatted string goes to the shared data
			// source; getTicketDate reads the cache before anything else.
			CacheUtils.setTicketDate(backCalender);
			ActionHelper.mDataSource.putDataItem("key_ticket_list_train_date", d);
			Calendar now = Calendar.getInstance();
			// Difference of day-of-year values: today as day 100 and a chosen day 103 give 3. This
			// is saved so that getTicketDate can rebuild the same offset when no date is cached,
			// and values outside 0 to mTicketMaxDayLimit are not saved.
			int days = backCalender.get(Calendar.DAY_OF_YEAR)
					- now.get(Calendar.DAY_OF_YEAR);
			if (days >= 0 && days <= mTicketMaxDayLimit) {
				ContextSaveUtils.saveSharePre("sp_ticket_buy_days",
						"sp_ticket_buy_days", days);
			}
			mITicketListControlBack.setTicketDateBack(false, false);
		}
	}

	/**
	 * Puts the request parameters into the data source and starts one of two list actions; the
	 * answer arrives later in onHttpDownLoadDone. The fare URI is also stored here, so
	 * getPriceList depends on an earlier call to this method.
	 */
	public void getTicketList() {
		// Clears the previous logged-in result arrays, so a response that doesn't refill them
		// reaches the error branch instead of rebuilding the old list.
		notUsedInPage();
		showLoadingDialog("正在获取车次信息");
		// The train pass-type code comes from one of two config entries, chosen by the flag that
		// CacheUtils.getIsOnlyDGtrain returns.
		if (CacheUtils.getIsOnlyDGtrain()) {
			DataItem dgItem = DataItem
					.getStringDataItem(ActionHelper.mConfigStorage
							.getConfigItem("ticket_list_train_pass_type_only_d_g_code"));
			ActionHelper.mDataSource.putDataItem("key_ticket_list_train_pass_type_code",
					dgItem);
		} else {
			DataItem allItem = DataItem
					.getStringDataItem(ActionHelper.mConfigStorage
							.getConfigItem("ticket_list_train_pass_type_all_code"));
			ActionHelper.mDataSource.putDataItem("key_ticket_list_train_pass_type_code",
					allItem);
		}

		String fromPinyin = SaveParamForFromToCityHelper.getFromCity()
				.getPinyin();
		String toPinyin = SaveParamForFromToCityHelper.getToCity().getPinyin();
		int dayLength = ActionHelper.mConfigStorage
				.getInt("ticket_list_price_list_url_search_day_length");
		// A missing or non-positive config value falls back to 8 days.
		if (dayLength <= 0) {
			dayLength = 8;
		}
		// The fare query date is today plus dayLength, not the travel date; with dayLength 8 it is
		// eight days ahead.
		Calendar priceCal = Calendar.getInstance();
		priceCal.set(Calendar.DAY_OF_YEAR,
				priceCal.get(Calendar.DAY_OF_YEAR) + dayLength);
		// The path has the form from-to/date; a null pinyin on either side is written as the text
		// "null" rather than throwing.
		String ticketPriceListUri = new StringBuilder(String.valueOf(fromPinyin)).append("-")
				.append(toPinyin).append("/")
				.append(StringUtils.formatDateWithoutTime(priceCal)).toString();
		DataItem uriData = DataItem.getStringDataItem(ticketPriceListUri);
		ActionHelper.mDataSource.putDataItem("key_get_ticket_price_list_uri", uriData);

		// Logged-in users get the action whose results are read from the res_ticket_list_ticket_*
		// keys; all other users get the with-left-ticket action, which
		// getTicketListDateWhenNotLogin handles.
		if (CacheUtils.isLoginJudgeByUserData()) {
			mActionHelper.runHandAction("action_get_ticket_list");
		} else {
			mActionHelper.runHandAction("action_get_ticket_list_with_left_ticket");
		}
	}

	/**
	 * Starts the fare action, whose result reaches getPriceDataList through onHttpDownLoadDone.
	 * That method merges fares into the list built earlier, so call this after the list has been
	 * delivered.
	 */
	public void getPriceList() {
		showLoadingDialog("正在获取票价信息");
		mActionHelper.runHandAction("action_get_ticket_price_list");
	}

	/**
	 * Caches the ticket and copies its fields into separate data source keys, with a fresh
	 * DataItem for each key. The travel date is stored under both key_round_train_date and
	 * key_train_date, and the from and to names come from the chosen cities, not from the ticket.
	 * A null ticket throws NullPointerException.
	 */
	public void setSelectedTicket(TFTicketItem ticket) {
		CacheUtils.setSelectedTicket(ticket);
		DataItem data = new DataItem();
		data.setStringData(ticket.arrive_time);
		mDataSource.putDataItem("key_arrive_time", data);
		data = new DataItem();
		data.setStringData(ticket.from_station_name);
		mDataSource.putDataItem("key_from_station_name_in_ticket_detail", data);
		data = new DataItem();
		data.setStringData(ticket.from_station_telecode);
		mDataSource.putDataItem("key_from_station_telecode", data);
		data = new DataItem();
		data.setStringData(
				SaveParamForFromToCityHelper.getFromCity().getName());
		mDataSource
				.putDataItem("key_from_station_telecode_name", data);
		data = new DataItem();
		data.setStringData(ticket.lishi);
		mDataSource.putDataItem("key_lishi", data);
		data = new DataItem();
		data.setStringData(ticket.mmStr);
		mDataSource.putDataItem("key_mmStr", data);
		data = new DataItem();
		data.setStringData(CacheUtils.getTicketDateString());
		mDataSource.putDataItem("key_round_train_date", data);
		data = new DataItem();
		data.setStringData(ticket.station_train_code);
		mDataSource.putDataItem("key_station_train_code", data);
		data = new DataItem();
		data.setStringData(ticket.to_station_name);
		mDataSource.putDataItem("key_to_station_name_in_ticket_detail", data);
		data = new DataItem();
		data.setStringData(ticket.to_station_telecode);
		mDataSource.putDataItem("key_to_station_telecode", data);
		data = new DataItem();
		data.setStringData(
				SaveParamForFromToCityHelper.getToCity().getName());
		mDataSource
				.putDataItem("key_to_station_telecode_name", data);
		data = new DataItem();
		data.setStringData(CacheUtils.getTicketDateString());
		mDataSource.putDataItem("key_train_date", data);
		data = new DataItem();
		data.setStringData(ticket.train_start_time);
		mDataSource.putDataItem("key_train_start_time", data);
		data = new DataItem();
		data.setStringData(ticket.trainno3);
		mDataSource.putDataItem("key_trainno3", data);
		data = new DataItem();
		data.setStringData(ticket.ypInfoDetail);
		mDataSource.putDataItem("key_ypInfoDetail", data);
		data = new DataItem();
		data.setStringData(ticket.from_station_no);
		mDataSource.putDataItem("key_from_station_no", data);
		data = new DataItem();
		data.setStringData(ticket.to_station_no);
		mDataSource.putDataItem("key_to_station_no", data);
		data = new DataItem();
		data.setStringData(ticket.from_station_backup_1);
		mDataSource.putDataItem("key_from_station_backup_1", data);
		data = new DataItem();
		data.setStringData(ticket.to_station_backup_1);
		mDataSource.putDataItem("key_to_station_backup_1", data);
		data = new DataItem();
		data.setStringData(ticket.ticket_backup_2);
		mDataSource.putDataItem("key_ticket_backup_2", data);
		data = new DataItem();
		data.setStringData(ticket.ticket_backup_3);
		mDataSource.putDataItem("key_ticket_backup_3", data);
		data = new DataItem();
		data.setStringData(ticket.ticket_backup_4);
		mDataSource.putDataItem("key_ticket_backup_4", data);
	}

	/**
	 * Finds a disabled train's trainno3 and station telecodes in a separate result with two
	 * columns: column 1 holds the train code and column 0 the wrapped string that the inline
	 * comment shows. The first matching row that splits into at least three '#' parts sets the
	 * fields; if no row does, the item is left unchanged.
	 */
	private void getTrainno3WhenDisable(TFTicketItem ticItem) {
		DataItem ticketTrainno3Data = ActionHelper.mDataSource
				.getDataItem("res_ticket_list_ticket_trainno_only");
		if (ticItem == null || ticketTrainno3Data == null
				|| !ticketTrainno3Data.isArrayTwoDimensionalOK()) {
			return;
		}
		String[][] trainno3Arr = ticketTrainno3Data
				.getStringArrayTwoDimensionalData();
		for (String[] itemArr : trainno3Arr) {
			if (itemArr != null && itemArr.length >= 2 && itemArr[1] != null
					&& itemArr[1].equals(ticItem.station_train_code)) {
				String no3 = itemArr[0];
				if (no3 != null && no3.length() > 36) {
					// entry looks like javascript:onStopHover('trainno3#from#to')
					String[] no3FromTo = no3.replace(
							"javascript:onStopHover('", "").replace("')", "")
							.split("#");
					// E.g. javascript:onStopHover('X#Y#Z') is stripped to X#Y#Z and split into X,
					// Y and Z for trainno3, from telecode and to telecode; any further parts are
					// ignored.
					if (no3FromTo != null && no3FromTo.length >= 3) {
						ticItem.trainno3 = no3FromTo[0];
						ticItem.from_station_telecode = no3FromTo[1];
						ticItem.to_station_telecode = no3FromTo[2];
						return;
					}
				}
			}
		}
	}

	/**
	 * Handles the result of every action of this controller. The branch comes from the running
	 * action's result key, not from taskId, and the raw result string isn't read because the
	 * parsed arrays are taken from the data source.
	 */
	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		String key = mActionHelper.getCurrentRunningAction()
				.getActionResultKey();
		if ("action_get_ticket_list".equals(key)) {
			// Each index array maps a field to a column position in a result row; each size value
			// is the minimum row length needed before those positions are used.
			int[] baseInfoConfig = ActionHelper.mConfigStorage
					.getIntArr("ticket_list_ticket_base_info");
			int baseSizeConfig = ActionHelper.mConfigStorage
					.getInt("ticket_list_ticket_base_size");
			int[] leftInfoConfig = ActionHelper.mConfigStorage
					.getIntArr("ticket_list_ticket_left_info_new");
			int leftSizeConfig = ActionHelper.mConfigStorage
					.getInt("ticket_list_ticket_left_size_new");
			int[] ticketBaseInfoInLeftConfig = ActionHelper.mConfigStorage
					.getIntArr("ticket_list_ticket_base_info_in_left");
			// The list is replaced before the checks below, so after any error a later fare merge
			// sees an empty list.
			mTicketItemList = new LinkedList<TFTicketItem>();
			DataItem ticketBaseData = ActionHelper.mDataSource
					.getDataItem("res_ticket_list_ticket_base_info");
			DataItem ticketLeftData = ActionHelper.mDataSource
					.getDataItem("res_ticket_list_ticket_left_info_new");
			// When any result or config is missing, the screen gets the optional parsed error
			// text; if no error text was parsed, the method returns without any callback.
			if (ticketBaseData == null
					|| !ticketBaseData.isArrayTwoDimensionalOK()
					|| ticketLeftData == null
					|| !ticketLeftData.isArrayTwoDimensionalOK()
					|| baseInfoConfig == null || baseInfoConfig.length < 11
					|| leftInfoConfig == null || leftInfoConfig.length < 11
					|| baseSizeConfig <= 0 || leftSizeConfig <= 0
					|| ticketBaseInfoInLeftConfig == null
					|| ticketBaseInfoInLeftConfig.length <= 0) {
				DataItem errorData = ActionHelper.mDataSource
						.getDataItem("res_ticket_list_maybe_error_info");
				if (errorData != null) {
					String err = errorData.getStringData();
					mITicketListControlBack.getTicketListError(err);
				}
				return;
			}
			String[][] ticketBase = ticketBaseData
					.getStringArrayTwoDimensionalData();
			String[][] ticketLeft = ticketLeftData
					.getStringArrayTwoDimensionalData();
			TFTicketItem ticketItem;
			// Base and left rows are paired by index, so both arrays must have the same length;
			// otherwise the error path below runs.
			if (ticketBase != null && ticketBase.length > 0
					&& ticketLeft != null
					&& ticketLeft.length == ticketBase.length) {
				for (int i = 0; i < ticketBase.length; i++) {
					// Rows too short for the seat positions are skipped and produce no item, so
					// the list can be shorter than the result.
					if (ticketLeft[i].length < leftSizeConfig) {
						continue;
					}
					ticketItem = new TFTicketItem();
					ticketItem.businessSeat = ticketLeft[i][leftInfoConfig[0]];
					ticketItem.principalSeat = ticketLeft[i][leftInfoConfig[1]];
					ticketItem.firstClassSeat = ticketLeft[i][leftInfoConfig[2]];
					ticketItem.secondClassSeat = ticketLeft[i][leftInfoConfig[3]];
					ticketItem.advancedSoftSleeper = ticketLeft[i][leftInfoConfig[4]];
					ticketItem.softSleeper = ticketLeft[i][leftInfoConfig[5]];
					ticketItem.hardSleeper = ticketLeft[i][leftInfoConfig[6]];
					ticketItem.softSeat = ticketLeft[i][leftInfoConfig[7]];
					ticketItem.hardSeat = ticketLeft[i][leftInfoConfig[8]];
					ticketItem.noSeat = ticketLeft[i][leftInfoConfig[9]];
					ticketItem.otherSeat = ticketLeft[i][leftInfoConfig[10]];

					// A full base row means the train is bookable, and all descriptive fields come
					// from it. A short row marks the train disabled, takes the few displayed
					// fields from the left row instead, and then fills trainno3 and the telecodes
					// from the separate lookup.
					if (ticketBase[i].length >= baseSizeConfig) {
						ticketItem.station_train_code = ticketBase[i][baseInfoConfig[0]];
						ticketItem.lishi = ticketBase[i][baseInfoConfig[1]];
						ticketItem.train_start_time = ticketBase[i][baseInfoConfig[2]];
						ticketItem.trainno3 = ticketBase[i][baseInfoConfig[3]];
						ticketItem.from_station_telecode = ticketBase[i][baseInfoConfig[4]];
						ticketItem.to_station_telecode = ticketBase[i][baseInfoConfig[5]];
						ticketItem.arrive_time = ticketBase[i][baseInfoConfig[6]];
						ticketItem.from_station_name = ticketBase[i][baseInfoConfig[7]];
						ticketItem.to_station_name = ticketBase[i][baseInfoConfig[8]];
						ticketItem.ypInfoDetail = ticketBase[i][baseInfoConfig[9]];
						ticketItem.mmStr = ticketBase[i][baseInfoConfig[10]];
						ticketItem.isEnabled = true;
						ticketItem.from_station_no = ticketBase[i][baseInfoConfig[11]];
						ticketItem.to_station_no = ticketBase[i][baseInfoConfig[12]];
						ticketItem.from_station_backup_1 = ticketBase[i][baseInfoConfig[13]];
						ticketItem.to_station_backup_1 = ticketBase[i][baseInfoConfig[14]];
						ticketItem.ticket_backup_2 = ticketBase[i][baseInfoConfig[15]];
						ticketItem.ticket_backup_3 = ticketBase[i][baseInfoConfig[16]];
						ticketItem.ticket_backup_4 = ticketBase[i][baseInfoConfig[17]];
					} else {
						ticketItem.station_train_code = ticketLeft[i][ticketBaseInfoInLeftConfig[0]];
						ticketItem.lishi = ticketLeft[i][ticketBaseInfoInLeftConfig[1]];
						ticketItem.train_start_time = ticketLeft[i][ticketBaseInfoInLeftConfig[2]];
						ticketItem.from_station_name = ticketLeft[i][ticketBaseInfoInLeftConfig[3]];
						ticketItem.arrive_time = ticketLeft[i][ticketBaseInfoInLeftConfig[4]];
						ticketItem.to_station_name = ticketLeft[i][ticketBaseInfoInLeftConfig[5]];
						ticketItem.isEnabled = false;
						getTrainno3WhenDisable(ticketItem);
						LogUtils.e(
								tag,
								"when not enable:trainno3_from_to="
										+ ticketItem.trainno3
										+ ticketItem.from_station_telecode
										+ ticketItem.to_station_telecode);
					}

					// Start time plus duration in minutes, e.g. 08:30 and 13:45 give 510 + 825 =
					// 1335; the sum can exceed 1440 for trains arriving on a later day.
					ticketItem.arriveTimeInMinutes = getMinutesFromString(ticketItem.train_start_time)
							+ getMinutesFromString(ticketItem.lishi);

					// true selects the logged-in first/last-station result.
					getFirstLastStationData(ticketItem, true);
					ticketItem.seatClassLeftStringForAdapter = Html
							.fromHtml(getTicketLeftString(ticketItem,
									ticketItem.isEnabled));

					mTicketItemList.add(ticketItem);
				}
				// The list is delivered before any automatic navigation, so the screen already
				// holds the new items when the detail screen opens.
				mITicketListControlBack.getTicketListDone(mTicketItemList);
				setSelectedTicketAndGotoDetailAuto();
			} else {
				DataItem errorData = ActionHelper.mDataSource
						.getDataItem("res_ticket_list_maybe_error_info");
				if (errorData != null) {
					String err = errorData.getStringData();
					mITicketListControlBack.getTicketListError(err);
				}
				return;
			}
		} else if ("action_get_ticket_list_with_left_ticket".equals(key)) {
			getTicketListDateWhenNotLogin(); // 处理未登陆情况下的车次列表
		} else if ("action_get_ticket_price_list".equals(key)) {
			getPriceDataList(); // 处理获取票价列表的结果
		}
	}

	/**
	 * Reopens the detail screen for the train the user had chosen, either when the detail screen
	 * flagged the list as out of date or when a list item click was cached. The first enabled item
	 * with the same station_train_code is selected and launched. Disabled items never match, and
	 * when nothing matches there is no navigation.
	 */
	private void setSelectedTicketAndGotoDetailAuto() {
		if (CacheUtils.getIsTicketListOutOfDateFromDetail()) {
			TFTicketItem selTic = CacheUtils.getSelectedTicket();
			if (selTic == null || mTicketItemList == null) {
				return;
			}
			for (TFTicketItem item : mTicketItemList) {
				if (item.isEnabled && item.station_train_code != null
						&& (item.station_train_code
								.equals(selTic.station_train_code))) {
					setSelectedTicket(item);
					TFTicketDetailActivity.launch(mActivityContext);
					break;
				}
			}
		} else if (CacheUtils.getTicketListItemClickedTicket() != null) {
			TFTicketItem ticItem = CacheUtils
					.getTicketListItemClickedTicket();
			if (ticItem == null || mTicketItemList == null) {
				return;
			}
			for (TFTicketItem item : mTicketItemList) {
				if (item.isEnabled && item.station_train_code != null
						&& (item.station_train_code
								.equals(ticItem.station_train_code))) {
					setSelectedTicket(item);
					TFTicketDetailActivity.launch(mActivityContext);
					break;
				}
			}
		}
	}

	/**
	 * Sets the first/last-station flags from a string array result: the first entry containing
	 * trainno3 as a substring decides both flags, and the search stops there. Items without
	 * trainno3 keep both flags unchanged.
	 */
	private void getFirstLastStationData(TFTicketItem ticketItem,
			boolean isLogined) {
		DataItem firLasData = null;
		if (isLogined) {
			firLasData = ActionHelper.mDataSource
					.getDataItem("res_ticket_list_ticket_info_for_first_last_station");
		} else {
			firLasData = ActionHelper.mDataSource
					.getDataItem("res_ticket_list_not_login_ticket_info_for_first_last_station");
		}
		if (ticketItem == null || ticketItem.trainno3 == null
				|| firLasData == null || !firLasData.isStringArrayOK()) {
			return;
		}
		String[] firLasArr = firLasData.getStringArrayData();
		for (String info : firLasArr) {
			if (info != null && info.contains(ticketItem.trainno3)) {
				if (info.contains("first.gif")) {
					ticketItem.isFirstStation = true;
				}
				if (info.contains("last.gif")) {
					ticketItem.isLastStation = true;
				}
				break;
			}
		}
	}

	/**
	 * Builds a map from train code to fares out of two parallel results. It then attaches each
	 * ticket's fares and builds its priced summary before calling the screen. Arrays of unequal
	 * length also leave the map empty.
	 */
	private void getPriceDataList() {
		DataItem trainNoData = ActionHelper.mDataSource
				.getDataItem("res_get_ticket_price_list_train_no");
		DataItem priceData = ActionHelper.mDataSource
				.getDataItem("res_get_ticket_price_list_price");
		HashMap<String, TFTicketPriceItem> priceMap = new HashMap<String, TFTicketPriceItem>();

		// A missing price result leaves the map empty, so every ticket gets a null price list.
		if (trainNoData != null && priceData != null && trainNoData.isStringArrayOK()
				&& priceData.isArrayTwoDimensionalOK()) {
			String[] trainNoArr = trainNoData.getStringArrayData();
			String[][] trainPriceArr = priceData
					.getStringArrayTwoDimensionalData();
			if (trainNoArr.length == trainPriceArr.length) {
				for (int i = 0; i < trainNoArr.length; i++) {
					String trainNo = trainNoArr[i];
					TFTicketPriceItem trainPriceItem = new TFTicketPriceItem();
					String[] priceItemArr = trainPriceArr[i];
					if (priceItemArr != null) {
						// Each entry holds a class name and a price together, and the first class
						// name found wins; this is why 高级软卧 is tested before 软卧, which it
						// contains. E.g. 高级软卧1234.5 sets advancedSoftSleeper to 1234. Entries that
						// match no name are ignored.
						for (int j = 0; j < priceItemArr.length; j++) {
							String seatClassAndPrice = priceItemArr[j];
							if (seatClassAndPrice != null) {
								if (seatClassAndPrice
										.contains(SeatClass.businessSeat)) {
									trainPriceItem.businessSeat = removePointValue(seatClassAndPrice
											.replace(SeatClass.businessSeat, ""));
								} else if (seatClassAndPrice
										.contains(SeatClass.principalSeat)) {
									trainPriceItem.principalSeat = removePointValue(seatClassAndPrice
											.replace(SeatClass.principalSeat, ""));
								} else if (seatClassAndPrice
										.contains(SeatClass.firstClassSeat)) {
									trainPriceItem.firstClassSeat = removePointValue(seatClassAndPrice
											.replace(SeatClass.firstClassSeat,
													""));
								} else if (seatClassAndPrice
										.contains(SeatClass.secondClassSeat)) {
									trainPriceItem.secondClassSeat = removePointValue(seatClassAndPrice
											.replace(SeatClass.secondClassSeat,
													""));
								} else if (seatClassAndPrice
										.contains(SeatClass.advancedSoftSleeper)) {
									trainPriceItem.advancedSoftSleeper = removePointValue(seatClassAndPrice
											.replace(
													SeatClass.advancedSoftSleeper,
													""));
								} else if (seatClassAndPrice
										.contains(SeatClass.softSleeper)) {
									trainPriceItem.softSleeper = removePointValue(seatClassAndPrice
											.replace(SeatClass.softSleeper, ""));
								} else if (seatClassAndPrice
										.contains(SeatClass.hardSleeper)) {
									trainPriceItem.hardSleeper = removePointValue(seatClassAndPrice
											.replace(SeatClass.hardSleeper, ""));
								} else if (seatClassAndPrice
										.contains(SeatClass.softSeat)) {
									trainPriceItem.softSeat = removePointValue(seatClassAndPrice
											.replace(SeatClass.softSeat, ""));
								} else if (seatClassAndPrice
										.contains(SeatClass.hardSeat)) {
									trainPriceItem.hardSeat = removePointValue(seatClassAndPrice
											.replace(SeatClass.hardSeat, ""));
									// A hard seat price is also copied to noSeat when no 无座
									// price was set, so standing tickets show the hard seat fare.
									// A 无座 entry in the same row takes precedence, whichever
									// order the entries arrive in.
									if (trainPriceItem.noSeat == null) {
										trainPriceItem.noSeat = trainPriceItem.hardSeat;
									}
								} else if (seatClassAndPrice
										.contains(SeatClass.noSeat)) {
									trainPriceItem.noSeat = removePointValue(seatClassAndPrice
											.replace(SeatClass.noSeat, ""));
								} else if (seatClassAndPrice
										.contains(SeatClass.otherSeat)) {
									trainPriceItem.otherSeat = removePointValue(seatClassAndPrice
											.replace(SeatClass.otherSeat, ""));
								}
							}
						}
					}
					// A code pair such as G1/G2 maps both halves to the same fare item, and parts
					// after the second are dropped. A null code becomes the HashMap null key, and
					// a later row with the same code replaces the earlier one.
					if (trainNo != null && trainNo.contains("/")) {
						String[] nos = trainNo.split("/");
						priceMap.put(nos[0], trainPriceItem);
						priceMap.put(nos[1], trainPriceItem);
					} else {
						priceMap.put(trainNo, trainPriceItem);
					}
				}
			}
		}

		// The list summary in seatClassLeftStringForAdapter is left as it was; the priced summary
		// is kept in its own field.
		if (mTicketItemList != null && mTicketItemList.size() > 0) {
			for (TFTicketItem tic : mTicketItemList) {
				if (tic != null && tic.station_train_code != null) {
					tic.setPriceList(priceMap.get(tic.station_train_code));
					tic.seatClassPriceStringForAdapter = Html
							.fromHtml(getTicketLeftStringWithPrice(tic,
									tic.isEnabled));
				}
			}
		}
		// Called even when no list exists, in which case it passes null or an empty list.
		mITicketListControlBack.getPriceListDone(mTicketItemList);
	}

	/**
	 * Drops the decimal part by keeping the text before the first dot: 123.5 gives 123. The value
	 * 123. is returned unchanged because split drops the trailing empty part, and .5 gives an
	 * empty string. Null passes through.
	 */
	private String removePointValue(String price) {
		if (price != null && price.contains(".")) {
			String[] tempArr = price.split("\\.");
			if (tempArr != null && tempArr.length >= 2) {
				price = tempArr[0];
			}
		}
		return price;
	}

	/**
	 * Converts HH:MM to minutes, e.g. 08:05 gives 8 * 60 + 5 = 485. Null, or text without exactly
	 * one colon, gives 0. Parts that aren't digits make Integer.valueOf throw
	 * NumberFormatException, which isn't caught here.
	 */
	private int getMinutesFromString(String time) {
		if (time == null) {
			return 0;
		}
		String[] timeArr = time.split(":");
		if (timeArr == null || timeArr.length != 2) {
			return 0;
		}
		String hourS = timeArr[0];
		String minS = timeArr[1];
		if (hourS != null && hourS.length() == 2 && hourS.startsWith("0")) {
			hourS = hourS.substring(1, 2);
		}
		int hour = Integer.valueOf(hourS);
		if (minS != null && minS.length() == 2 && minS.startsWith("0")) {
			minS = minS.substring(1, 2);
		}
		int min = Integer.valueOf(minS);

		return hour * 60 + min;
	}

	/**
	 * 处理未登陆（没有左坐票数）的情况下车次列表回调结果
	 */
	private void getTicketListDateWhenNotLogin() {
		// Unlike the logged-in branch, base rows supply only trainno3 and the two telecodes, so
		// only three base positions are required, and the descriptive fields come from the left
		// row. Failures always report the fixed text 获取列表失败, and no automatic navigation to the
		// detail screen follows.
		LogUtils.e(tag, "getTicketListDateWhenNotLogin()");
		int[] baseInfoConfig = ActionHelper.mConfigStorage
				.getIntArr("notice_service_ticket_list_ticket_base_info");
		int baseSizeConfig = ActionHelper.mConfigStorage
				.getInt("notice_service_ticket_list_ticket_base_size");
		int[] leftInfoConfig = ActionHelper.mConfigStorage
				.getIntArr("ticket_list_ticket_left_info_new");
		int leftSizeConfig = ActionHelper.mConfigStorage
				.getInt("ticket_list_ticket_left_size_new");
		int[] ticketBaseInfoInLeftConfig = ActionHelper.mConfigStorage
				.getIntArr("ticket_list_ticket_base_info_in_left");
		// Replaced before validation, so an error leaves an empty list for a later fare merge.
		mTicketItemList = new LinkedList<TFTicketItem>();
		DataItem ticketBaseData = ActionHelper.mDataSource
				.getDataItem("res_ticket_list_not_login_ticket_base_info");
		DataItem ticketLeftData = ActionHelper.mDataSource
				.getDataItem("res_ticket_list_not_login_ticket_left_info_new");
		if (ticketBaseData == null
				|| !ticketBaseData.isArrayTwoDimensionalOK()
				|| ticketLeftData == null
				|| !ticketLeftData.isArrayTwoDimensionalOK()
				|| baseInfoConfig == null || baseInfoConfig.length < 3
				|| leftInfoConfig == null || leftInfoConfig.length < 11
				|| baseSizeConfig <= 0 || leftSizeConfig <= 0
				|| ticketBaseInfoInLeftConfig == null
				|| ticketBaseInfoInLeftConfig.length <= 0) {
			mITicketListControlBack.getTicketListError("获取列表失败");
			return;
		}

		String[][] ticketBase = ticketBaseData
				.getStringArrayTwoDimensionalData();
		String[][] ticketLeft = ticketLeftData
				.getStringArrayTwoDimensionalData();
		if (ticketBase == null || ticketBase.length <= 0 || ticketLeft == null
				|| ticketLeft.length != ticketBase.length) {
			mITicketListControlBack.getTicketListError("获取列表失败");
			return;
		}

		TFTicketItem ticketItem;
		for (int i = 0; i < ticketBase.length; i++) {
			if (ticketLeft[i].length < leftSizeConfig) {
				continue;
			}
			ticketItem = new TFTicketItem();
			ticketItem.businessSeat = ticketLeft[i][leftInfoConfig[0]];
			ticketItem.principalSeat = ticketLeft[i][leftInfoConfig[1]];
			ticketItem.firstClassSeat = ticketLeft[i][leftInfoConfig[2]];
			ticketItem.secondClassSeat = ticketLeft[i][leftInfoConfig[3]];
			ticketItem.advancedSoftSleeper = ticketLeft[i][leftInfoConfig[4]];
			ticketItem.softSleeper = ticketLeft[i][leftInfoConfig[5]];
			ticketItem.hardSleeper = ticketLeft[i][leftInfoConfig[6]];
			ticketItem.softSeat = ticketLeft[i][leftInfoConfig[7]];
			ticketItem.hardSeat = ticketLeft[i][leftInfoConfig[8]];
			ticketItem.noSeat = ticketLeft[i][leftInfoConfig[9]];
			ticketItem.otherSeat = ticketLeft[i][leftInfoConfig[10]];

			// A short base row leaves the train code, times and station names null. As a result
			// arriveTimeInMinutes is 0, and the first/last lookup returns early because trainno3
			// is null.
			if (ticketBase[i].length >= baseSizeConfig) {
				ticketItem.trainno3 = ticketBase[i][baseInfoConfig[0]];
				ticketItem.from_station_telecode = ticketBase[i][baseInfoConfig[1]];
				ticketItem.to_station_telecode = ticketBase[i][baseInfoConfig[2]];
				ticketItem.isEnabled = true;
				ticketItem.station_train_code = ticketLeft[i][ticketBaseInfoInLeftConfig[0]];
				ticketItem.lishi = ticketLeft[i][ticketBaseInfoInLeftConfig[1]];
				ticketItem.train_start_time = ticketLeft[i][ticketBaseInfoInLeftConfig[2]];
				ticketItem.from_station_name = ticketLeft[i][ticketBaseInfoInLeftConfig[3]];
				ticketItem.arrive_time = ticketLeft[i][ticketBaseInfoInLeftConfig[4]];
				ticketItem.to_station_name = ticketLeft[i][ticketBaseInfoInLeftConfig[5]];
			} else {
				ticketItem.isEnabled = false;
			}
			// This narrows the isEnabled set above. A train is disabled whenever any seat class
			// equals mCharTicketCanNotSale, and null seat fields never disable it.
			ticketItem.isEnabled = ticketItem.isEnabled
					&& getIsUnLoginTicketEnable(ticketItem);
			ticketItem.arriveTimeInMinutes = getMinutesFromString(ticketItem.train_start_time)
					+ getMinutesFromString(ticketItem.lishi);

			// false selects the not-logged-in first/last-station result.
			getFirstLastStationData(ticketItem, false);
			ticketItem.seatClassLeftStringForAdapter = Html
					.fromHtml(getTicketLeftString(ticketItem,
							ticketItem.isEnabled));
			mTicketItemList.add(ticketItem);
		}
		mITicketListControlBack.getTicketListDone(mTicketItemList);
	}

	/**
	 * Builds the HTML seat summary. Classes whose value is null or equals mNoSuchTicketClass are
	 * left out, and each shown class ends with two &nbsp;.
	 */
	private String getTicketLeftString(TFTicketItem ticketItem, boolean enabled) {
		StringBuilder sb = new StringBuilder();
		if (ticketItem.businessSeat != null
				&& !ticketItem.businessSeat.equals(mNoSuchTicketClass)) {
			// sb is passed in so that formatText can measure the text already built and decide
			// whether this class starts on a new line.
			sb.append(formatText(sb, SeatClass.businessSeat,
					ticketItem.businessSeat, enabled)).append("&nbsp;&nbsp;");
		}
		if (ticketItem.principalSeat != null
				&& !ticketItem.principalSeat.equals(mNoSuchTicketClass)) {
			sb.append(formatText(sb, SeatClass.principalSeat,
					ticketItem.principalSeat, enabled)).append("&nbsp;&nbsp;");
		}
		if (ticketItem.firstClassSeat != null
				&& !ticketItem.firstClassSeat.equals(mNoSuchTicketClass)) {
			sb.append(formatText(sb, SeatClass.firstClassSeat,
					ticketItem.firstClassSeat, enabled)).append(
					"&nbsp;&nbsp;");
		}
		if (ticketItem.secondClassSeat != null
				&& !ticketItem.secondClassSeat.equals(mNoSuchTicketClass)) {
			sb.append(formatText(sb, SeatClass.secondClassSeat,
					ticketItem.secondClassSeat, enabled)).append(
					"&nbsp;&nbsp;");
		}
		if (ticketItem.advancedSoftSleeper != null
				&& !ticketItem.advancedSoftSleeper.equals(mNoSuchTicketClass)) {
			sb.append(formatText(sb, SeatClass.advancedSoftSleeper,
					ticketItem.advancedSoftSleeper, enabled)).append(
					"&nbsp;&nbsp;");
		}
		if (ticketItem.softSleeper != null
				&& !ticketItem.softSleeper.equals(mNoSuchTicketClass)) {
			sb.append(
					formatText(sb, SeatClass.softSleeper,
							ticketItem.softSleeper, enabled)).append(
					"&nbsp;&nbsp;");
		}
		if (ticketItem.hardSleeper != null
				&& !ticketItem.hardSleeper.equals(mNoSuchTicketClass)) {
			sb.append(formatText(sb, SeatClass.hardSleeper,
					ticketItem.hardSleeper, enabled)).append("&nbsp;&nbsp;");
		}
		if (ticketItem.softSeat != null
				&& !ticketItem.softSeat.equals(mNoSuchTicketClass)) {
			sb.append(formatText(sb, SeatClass.softSeat, ticketItem.softSeat,
					enabled)).append("&nbsp;&nbsp;");
		}
		if (ticketItem.hardSeat != null
				&& !ticketItem.hardSeat.equals(mNoSuchTicketClass)) {
			sb.append(formatText(sb, SeatClass.hardSeat, ticketItem.hardSeat,
					enabled)).append("&nbsp;&nbsp;");
		}
		if (ticketItem.noSeat != null
				&& !ticketItem.noSeat.equals(mNoSuchTicketClass)) {
			sb.append(formatText(sb, SeatClass.noSeat, ticketItem.noSeat,
					enabled)).append("&nbsp;&nbsp;");
		}
		if (ticketItem.otherSeat != null
				&& !ticketItem.otherSeat.equals(mNoSuchTicketClass)) {
			sb.append(formatText(sb, SeatClass.otherSeat, ticketItem.otherSeat,
					enabled)).append("&nbsp;&nbsp;");
		}
		return sb.toString();
	}

	/**
	 * Priced counterpart of getTicketLeftString, with the same inclusion rule and separators. Each
	 * class shows its fare from the ticket's price list, while the seat count still decides the
	 * color and whether the class appears at all.
	 */
	private String getTicketLeftStringWithPrice(TFTicketItem ticketItem,
			boolean enabled) {
		StringBuilder sb = new StringBuilder();
		if (ticketItem.businessSeat != null
				&& !ticketItem.businessSeat.equals(mNoSuchTicketClass)) {
			sb.append(
					formatText(sb, SeatClass.businessSeat,
							ticketItem.getPriceList().businessSeat,
							ticketItem.businessSeat, enabled)).append(
					"&nbsp;&nbsp;");
		}
		if (ticketItem.principalSeat != null
				&& !ticketItem.principalSeat.equals(mNoSuchTicketClass)) {
			sb.append(
					formatText(sb, SeatClass.principalSeat,
							ticketItem.getPriceList().principalSeat,
							ticketItem.principalSeat, enabled)).append(
					"&nbsp;&nbsp;");
		}
		if (ticketItem.firstClassSeat != null
				&& !ticketItem.firstClassSeat.equals(mNoSuchTicketClass)) {
			sb.append(
					formatText(sb, SeatClass.firstClassSeat,
							ticketItem.getPriceList().firstClassSeat,
							ticketItem.firstClassSeat, enabled)).append(
					"&nbsp;&nbsp;");
		}
		if (ticketItem.secondClassSeat != null
				&& !ticketItem.secondClassSeat.equals(mNoSuchTicketClass)) {
			sb.append(
					formatText(sb, SeatClass.secondClassSeat,
							ticketItem.getPriceList().secondClassSeat,
							ticketItem.secondClassSeat, enabled)).append(
					"&nbsp;&nbsp;");
		}
		if (ticketItem.advancedSoftSleeper != null
				&& !ticketItem.advancedSoftSleeper.equals(mNoSuchTicketClass)) {
			sb.append(
					formatText(sb, SeatClass.advancedSoftSleeper,
							ticketItem.getPriceList().advancedSoftSleeper,
							ticketItem.advancedSoftSleeper, enabled)).append(
					"&nbsp;&nbsp;");
		}
		if (ticketItem.softSleeper != null
				&& !ticketItem.softSleeper.equals(mNoSuchTicketClass)) {
			sb.append(
					formatText(sb, SeatClass.softSleeper,
							ticketItem.getPriceList().softSleeper,
							ticketItem.softSleeper, enabled)).append(
					"&nbsp;&nbsp;");
		}
		if (ticketItem.hardSleeper != null
				&& !ticketItem.hardSleeper.equals(mNoSuchTicketClass)) {
			sb.append(
					formatText(sb, SeatClass.hardSleeper,
							ticketItem.getPriceList().hardSleeper,
							ticketItem.hardSleeper, enabled)).append(
					"&nbsp;&nbsp;");
		}
		if (ticketItem.softSeat != null
				&& !ticketItem.softSeat.equals(mNoSuchTicketClass)) {
			sb.append(
					formatText(sb, SeatClass.softSeat,
							ticketItem.getPriceList().softSeat,
							ticketItem.softSeat, enabled)).append(
					"&nbsp;&nbsp;");
		}
		if (ticketItem.hardSeat != null
				&& !ticketItem.hardSeat.equals(mNoSuchTicketClass)) {
			sb.append(
					formatText(sb, SeatClass.hardSeat,
							ticketItem.getPriceList().hardSeat,
							ticketItem.hardSeat, enabled)).append(
					"&nbsp;&nbsp;");
		}
		if (ticketItem.noSeat != null
				&& !ticketItem.noSeat.equals(mNoSuchTicketClass)) {
			sb.append(
					formatText(sb, SeatClass.noSeat,
							ticketItem.getPriceList().noSeat,
							ticketItem.noSeat, enabled)).append("&nbsp;&nbsp;");
		}
		if (ticketItem.otherSeat != null
				&& !ticketItem.otherSeat.equals(mNoSuchTicketClass)) {
			sb.append(
					formatText(sb, SeatClass.otherSeat,
							ticketItem.getPriceList().otherSeat,
							ticketItem.otherSeat, enabled)).append(
					"&nbsp;&nbsp;");
		}
		return sb.toString();
	}

	/**
	 * Returns false as soon as any of the eleven seat fields equals mCharTicketCanNotSale. If that
	 * config text is null, String.equals never matches and the result is true.
	 */
	private boolean getIsUnLoginTicketEnable(TFTicketItem ticketItem) {
		return !((ticketItem.businessSeat != null && ticketItem.businessSeat
				.equals(mCharTicketCanNotSale))
				|| (ticketItem.principalSeat != null && ticketItem.principalSeat
						.equals(mCharTicketCanNotSale))
				|| (ticketItem.firstClassSeat != null && ticketItem.firstClassSeat
						.equals(mCharTicketCanNotSale))
				|| (ticketItem.secondClassSeat != null && ticketItem.secondClassSeat
						.equals(mCharTicketCanNotSale))
				|| (ticketItem.advancedSoftSleeper != null && ticketItem.advancedSoftSleeper
						.equals(mCharTicketCanNotSale))
				|| (ticketItem.softSleeper != null && ticketItem.softSleeper
						.equals(mCharTicketCanNotSale))
				|| (ticketItem.hardSleeper != null && ticketItem.hardSleeper
						.equals(mCharTicketCanNotSale))
				|| (ticketItem.softSeat != null && ticketItem.softSeat
						.equals(mCharTicketCanNotSale))
				|| (ticketItem.hardSeat != null && ticketItem.hardSeat
						.equals(mCharTicketCanNotSale))
				|| (ticketItem.noSeat != null && ticketItem.noSeat
						.equals(mCharTicketCanNotSale)) || (ticketItem.otherSeat != null && ticketItem.otherSeat
				.equals(mCharTicketCanNotSale)));
	}

	/**
	 * Formats one seat class as HTML, with a leading <br> when the plain text would grow past 39
	 * characters. Plain lengths come from Html.fromHtml, so each &nbsp; counts as one character.
	 * E.g. 36 displayed characters plus a 3-character name and a 2-character count make 41, so a
	 * break is added. Once 40 or more characters are displayed, no break is added.
	 */
	private String formatText(StringBuilder sb, String seatClassName,
			String leftTic, boolean enabled) {
		String brOrNone = "";
		String tempNow = Html.fromHtml(sb.toString()).toString();
		String tempToBe = Html.fromHtml(sb.toString()).toString()
				+ seatClassName + leftTic;
		// wrap before this seat class when it would push the line past 39 chars
		if (tempNow.length() < 40 && tempToBe.length() > 39) {
			brOrNone = "<br>";
		}
		// Enabled with the literal 无: the whole label is colored. Enabled with any other count:
		// only the count is colored, in a different color. Disabled: the whole label uses the same
		// color as the 无 case. %x writes the int as hex digits for the font color.
		if (leftTic != null) {
			if (enabled) {
				if (leftTic.equals("无")) {
					return brOrNone
							+ (String.format(
									"<font color=\"#%x\">%s</font>",
									10526880,
									(new StringBuilder(seatClassName).append(" ")
											.append(leftTic)).toString()));
				} else {
					return brOrNone
							+ (new StringBuilder(seatClassName).append(" ")
									.append(String.format(
											"<font color=\"#%x\">%s</font>",
											8959232, leftTic))).toString();
				}
			} else {
				return brOrNone
						+ (String
								.format("<font color=\"#%x\">%s</font>",
										10526880,
										(new StringBuilder(seatClassName).append(" ")
												.append(leftTic)).toString()));
			}
		}
		// Reached only with a null count, which both callers rule out before calling.
		return "";
	}

	/**
	 * Priced variant: a break is considered only while sb holds no <br>, so a summary gets at most
	 * one line break. The limit is 39 with a price and 32 without, and with a null price the
	 * measured text ends in the four characters "null".
	 */
	private String formatText(StringBuilder sb, String seatClassName,
			String price, String leftTic, boolean enabled) {
		String brOrNone = "";
		String tempNow = Html.fromHtml(sb.toString()).toString();
		String tempToBe = Html.fromHtml(sb.toString()).toString()
				+ seatClassName + price;
		if (!sb.toString().contains("<br>")) {
			if (price != null) {
				if (tempNow.length() < 40 && tempToBe.length() > 39) {
					brOrNone = "<br>";
				}
			} else {
				if (tempNow.length() < 40 && tempToBe.length() > 32) {
					brOrNone = "<br>";
				}
			}
		}
		// Three outcomes: a count and a price give the price text, colored by the same rules as
		// the four-argument version. A count without a price shows 暂无票价 instead. A null count
		// gives an empty string.
		if (leftTic != null && price != null) {
			if (enabled) {
				if (leftTic.equals("无")) {
					return brOrNone
							+ (String.format(
									"<font color=\"#%x\">%s</font>",
									10526880,
									(new StringBuilder(seatClassName).append(" ").append(price)).toString()));
				} else {
					return brOrNone
							+ (new StringBuilder(seatClassName).append(" ")
									.append(String.format(
											"<font color=\"#%x\">%s</font>",
											14909440, price))).toString();
				}
			} else {
				return brOrNone
						+ (String
								.format("<font color=\"#%x\">%s</font>",
										10526880,
										(new StringBuilder(seatClassName).append(" ").append(price))
												.toString()));
			}
		} else if (leftTic != null) {
			if (enabled) {
				if (leftTic.equals("无")) {
					return brOrNone
							+ (String.format(
									"<font color=\"#%x\">%s</font>",
									10526880,
									(new StringBuilder(seatClassName)
											.append(" 暂无票价").toString())));
				} else {
					return brOrNone
							+ (new StringBuilder(seatClassName).append(" ")
									.append(String.format(
											"<font color=\"#%x\">%s</font>",
											14909440, "暂无票价"))).toString();
				}
			} else {
				return brOrNone
						+ (String.format(
								"<font color=\"#%x\">%s</font>",
								10526880,
								(new StringBuilder(seatClassName).append(" 暂无票价")
										.toString()))).toString();
			}
		}
		return "";
	}

	/**
	 * Clears only the logged-in result keys; the not-logged-in keys keep their previous contents.
	 */
	private void notUsedInPage() {
		ActionHelper.mDataSource.removeByKey("res_ticket_list_ticket_base_info");
		ActionHelper.mDataSource.removeByKey("res_ticket_list_ticket_left_info_new");
	}

	/**
	 * Sends every download result of the helper to onHttpDownLoadDone in this object.
	 */
	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

	/**
	 * Action list key handed to the base class for its helper.
	 */
	@Override
	protected String initActionHelperActionListKey() {
		return "list_action_ticket_list";
	}

	/**
	 * Only logs maxCount; no field or later call uses it.
	 */
	public void setMaxCharCountInSeatClass(int maxCount) {
		LogUtils.e(tag, "setMaxCharCountInSeatClass():maxCount=" + maxCount);
	}
}
