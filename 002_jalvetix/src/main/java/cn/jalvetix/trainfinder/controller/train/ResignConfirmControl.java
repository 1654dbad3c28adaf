/*
 * Controls the ticket change (resign) confirmation: it stores the keys of the chosen tickets,
 * keeps the travel date inside the bookable window, and starts the "list_action_resign" action
 * chain. The date result goes either to the passenger selection screen or to the confirm page's
 * callback, depending on the constructor used. The date is taken from CacheUtils, or derived from
 * today plus a saved day offset. When the second resign step's response arrives, the returned
 * stations are saved as the from/to cities and the page gets the station names or the error
 * message.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.commen.utils.SaveParamForFromToCityHelper;
import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.control.ResignPresenter;
import cn.jalvetix.trainfinder.icontroller.train.IResignComfirmControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IResignConfirmControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFFromToCityItem;
import cn.jalvetix.trainfinder.model.item.TFStationItem;
import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;
import cn.jalvetix.trainfinder.rules.DataItem;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.ui.listener.DateChangeListener;

import com.jalvetix.train12306.response.GetOrderListCompletedResponse.TicketItem;

import java.util.Calendar;
import java.util.List;

public class ResignConfirmControl extends BaseControl implements IResignComfirmControl, ResignPresenter,
		NetworkManager.OnHttpDownloadListener {
	private static final String tag = "RefundConfirmControl";

	private IResignConfirmControlBack mIRefundConfirmControlBack;
	/**
	 * Number of days after today that tickets can be bought, read from config in both constructors
	 * and used as the upper end of the date window.
	 */
	private int mTicketMaxDayLimit = 0;
	/** The passenger selection screen (presenter 32), told of the date instead of the confirm page. */
	private DateChangeListener mDateView;

	public ResignConfirmControl(ControlHost host) {
		super();
		// With this constructor mIRefundConfirmControlBack stays null, so onHttpDownLoadDone's
		// null checks skip the page callbacks and date results go only to mDateView.
		mDateView = (DateChangeListener) host;
		mTicketMaxDayLimit = ActionHelper.mConfigStorage
				.getInt("ticket_list_ticket_max_day_limit");
	}

	public ResignConfirmControl(IControlBack iResignConfirmControlBack) {
		super();

		mIRefundConfirmControlBack = (IResignConfirmControlBack) iResignConfirmControlBack;

		// The max days for buying/refunding tickets
		mTicketMaxDayLimit = ActionHelper.mConfigStorage
				.getInt("ticket_list_ticket_max_day_limit");
	}

	@Override
	public void sureResignWithSelectedPassengers(
			List<TFTicketInfoItem> ticletListInOrder) {
		// The list must not be null. An empty list returns without writing, so any key string
		// stored earlier stays in the data source.
		if (ticletListInOrder.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (TFTicketInfoItem item : ticletListInOrder) {
				if (item != null) {
					// Each non-null ticket adds its key plus ":", so two tickets give "k1:k2:"
					// with a trailing separator.
					sb.append(item.ticketKey).append(":");
				}
			}

			DataItem temp = DataItem.getStringDataItem(sb.toString());
			ActionHelper.mDataSource.putDataItem(
					"key_ticket_key_for_resign_ticket",
					temp);
		} else {
			return;
		}
	}

	@Override
	public void startResign() {
		// clear already exist indicator token
		ActionHelper.mDataSource
				.removeByKey("res_submit_success_cancel_order_success");
		// start acion
		mActionHelper
				.runHandAction("action_resign_resign_ticket_start");
	}

	@Override
	public Calendar getTicketDate() {
		Calendar now = null;
		// A date the user already chose wins; otherwise the saved day offset is applied to today.
		if (CacheUtils.getTicketDate() != null) {
			now = CacheUtils.getTicketDate();
		} else {
			// Get today
			now = Calendar.getInstance();

			// Apply delta plus
			int days = now.get(Calendar.DAY_OF_YEAR)
					+ ContextSaveUtils
							.getSharePreInt(
									"sp_ticket_buy_days",
									"sp_ticket_buy_days");
			// Calendar is lenient by default, so a day-of-year past the year's end rolls forward:
			// day 364 plus an offset of 5 gives day 369, which becomes the fourth day of the next
			// year.
			now.set(Calendar.DAY_OF_YEAR, days);

			// Save ticket date to cache
			setTicketDate(now);
		}
		// Returned even when setTicketDate found it outside the window; in that case it was
		// reported but not cached.
		return now;
	}

	@Override
	public void setTicketDate(Calendar backCalendar) {
		// Earliest date to start buy tickets, normally today
		Calendar mMinC = Calendar.getInstance();
		// Only the hour is cleared, so the lower bound is today at 00 with the current minutes and
		// seconds.
		mMinC.set(Calendar.HOUR_OF_DAY, 0);

		// The last date to buy tickets
		Calendar mMaxC = Calendar.getInstance();
		// With a limit of 30 the upper bound is 30 days from today at 23:59. A DAY_OF_MONTH past
		// the month's end rolls into the next month.
		mMaxC.set(Calendar.DAY_OF_MONTH, mMaxC.get(Calendar.DAY_OF_MONTH)
				+ mTicketMaxDayLimit);
		mMaxC.set(Calendar.HOUR_OF_DAY, 23);
		mMaxC.set(Calendar.MINUTE, 59);

		// back before valid date
		if (backCalendar.before(mMinC)) {
			setTicketDateBack(true, false, "");
		}
		// back after valid date
		else if (backCalendar.after(mMaxC)) {
			setTicketDateBack(false, true, "");
		}
		// back in between of valid date
		else {
			String res = StringUtils.formatDateWithoutTime(backCalendar);
			setTicketDateBack(false, false, res);

			// Only an in-window date is reported with its text and stored, both in CacheUtils and
			// under the train-date key the ticket list reads.
			DataItem date = new DataItem();
			String dateString = StringUtils
					.formatDateWithoutTime(backCalendar.get(Calendar.YEAR),
							backCalendar.get(Calendar.MONTH),
							backCalendar.get(Calendar.DAY_OF_MONTH));
			date.setStringData(dateString);
			CacheUtils.setTicketDate(backCalendar);
			// save ticket date
			ActionHelper.mDataSource
					.putDataItem(
							"key_ticket_list_train_date",
							date);

			// Update day to buy per user setting
			Calendar now = Calendar.getInstance();
			// Example: today is day 100 and the chosen day is 110, so 10 is saved and
			// getTicketDate later restores the same offset. The difference is on day-of-year only,
			// so a date in the next year gives a negative value and is not saved.
			int days = backCalendar.get(Calendar.DAY_OF_YEAR)
					- now.get(Calendar.DAY_OF_YEAR);
			if (days >= 0 && days <= mTicketMaxDayLimit) {
				ContextSaveUtils.saveSharePre("sp_ticket_buy_days",
						"sp_ticket_buy_days", days);
			}

		}
	}

	/** Tells the confirm page, or the passenger selection screen, whether the date is in the window. */
	private void setTicketDateBack(boolean beforeToday, boolean afterMax, String dateText) {
		// mDateView is set only by the ControlHost constructor.
		if (mDateView != null) {
			mDateView.onTicketDateChanged(beforeToday, afterMax, dateText);
		} else {
			mIRefundConfirmControlBack.setTicketDateBack(beforeToday, afterMax, dateText);
		}
	}

	/**
	 * The selected tickets as PrepareResignAction takes them: per ticket its order number, batch,
	 * carriage, seat and date, joined by ",", each ticket ending in "#".
	 */
	@Override
	public String getTicketInfo(List<TicketItem> ticketList) {
		// A null or empty list yields "".
		StringBuilder sb = new StringBuilder();
		if (ticketList != null) {
			for (TicketItem item : ticketList) {
				if (item != null) {
					// Example of one ticket: "seq,batch,coach,seat,startDate#".
					sb.append(item.sequenceNo).append(",").append(item.batchNo)
							.append(",").append(item.coachName).append(",")
							.append(item.seatNo).append(",")
							.append(item.trainStartDate).append("#");
				}
			}
		}
		return sb.toString();
	}

	/** Only a change of the date checks anything; the selection itself is read when the user confirms. */
	@Override
	public void refreshSelectedTickets(List<TicketItem> ticketList) {
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// get last action
		String key = mActionHelper.getCurrentRunningAction()
				.getActionResultKey();
		// The result key of the action now running decides the branch. The first step's response
		// needs no page work, because the chain continues to the second step.
		if (key != null
				&& key.equals("action_resign_resign_ticket_start")) {
			// ignore
		} else if (key != null
				&& key.equals("action_resign_resign_ticket_second_step")) {
			DataItem fromCodeData = ActionHelper.mDataSource
					.getDataItem("res_resign_resign_ticket_second_step_from_station_telecode");
			DataItem fromNameData = ActionHelper.mDataSource
					.getDataItem("res_resign_resign_ticket_second_step_from_station_name");
			DataItem toCodeData = ActionHelper.mDataSource
					.getDataItem("res_resign_resign_ticket_second_step_to_station_telecode");
			DataItem toNameData = ActionHelper.mDataSource
					.getDataItem("res_resign_resign_ticket_second_step_to_station_name");
			DataItem errorMsgData = ActionHelper.mDataSource
					.getDataItem("res_resign_resign_ticket_second_step_error_msg");

			// An error message takes priority over any station data in the same response.
			if (errorMsgData != null && errorMsgData.isStringOK()) {
				// enter error
				if (mIRefundConfirmControlBack != null) {
					mIRefundConfirmControlBack.confirmResignError(errorMsgData
							.getStringData());
				}

			} else if (fromNameData != null && fromNameData.isStringOK()
					&& toNameData != null && toNameData.isStringOK()
					&& fromCodeData != null && fromCodeData.isStringOK()
					&& toCodeData != null && toCodeData.isStringOK()) {
				// expect the second step good response
				TFFromToCityItem fromToCity = new TFFromToCityItem();
				fromToCity.fromCityCode = fromCodeData.getStringData();
				fromToCity.fromCityName = fromNameData.getStringData();
				fromToCity.toCityCode = toCodeData.getStringData();
				fromToCity.toCityName = toNameData.getStringData();

				// Save city into cache with convert
				TFStationItem fromStation = SaveParamForFromToCityHelper
						.getStaionFromProvider(fromToCity.fromCityCode);
				TFStationItem toStation = SaveParamForFromToCityHelper
						.getStaionFromProvider(fromToCity.toCityCode);

				// Provider entries are used only when both codes are found. If either is missing,
				// both stations are built from the raw code and name, so the pair always comes
				// from one source.
				if (fromStation != null && toStation != null) {
					// save normal
					SaveParamForFromToCityHelper.setFromCity(fromStation);
					SaveParamForFromToCityHelper.setToCity(toStation);
				} else {
					TFStationItem fromTemp = new TFStationItem();
					fromTemp.setCode(fromToCity.fromCityCode);
					fromTemp.setName(fromToCity.fromCityName);

					TFStationItem toTemp = new TFStationItem();
					toTemp.setCode(fromToCity.toCityCode);
					toTemp.setName(fromToCity.toCityName);
					SaveParamForFromToCityHelper.setFromCity(fromTemp);
					SaveParamForFromToCityHelper.setToCity(toTemp);
				}

				// set is resign at last
				CacheUtils.setIsResign(true);

				if (mIRefundConfirmControlBack != null) {
					mIRefundConfirmControlBack.confirmResignData(
							fromNameData.getStringData(),
							toNameData.getStringData());
				}
			}

		}
	}

	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		// This control receives the action chain's HTTP results itself.
		return this;
	}

	@Override
	protected String initActionHelperActionListKey() {
		return "list_action_resign";
	}

	@SuppressWarnings("unused")
	private void notUsedInPage() {
		ActionHelper.mDataSource
				.removeByKey("res_resign_resign_ticket_second_step_from_station_telecode");
		ActionHelper.mDataSource
				.removeByKey("res_resign_resign_ticket_second_step_from_station_name");
		ActionHelper.mDataSource
				.removeByKey("res_resign_resign_ticket_second_step_to_station_telecode");
		ActionHelper.mDataSource
				.removeByKey("res_resign_resign_ticket_second_step_to_station_name");

	}


}
