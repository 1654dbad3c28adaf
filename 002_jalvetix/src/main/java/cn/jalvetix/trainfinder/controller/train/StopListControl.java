/*
 * Fetches the stops of one train and turns each row into a TFStopItem linked to its neighbours,
 * along one of two paths chosen by the constructor used. With an IControlBack, getStopList puts
 * the selected ticket's train and station codes into the shared ActionHelper data source and runs
 * a rule action. onHttpDownLoadDone then maps the result rows through the configured column
 * indexes and reports to IStopListControlBack. With a ControlHost, requestStopList runs a script
 * action asynchronously and reports to StopListPresenter. Both paths share toStop, linkStops and
 * the minute arithmetic.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.SeatTypePresenter2;
import cn.jalvetix.trainfinder.icontroller.train.IStopListControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IStopListControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFStopItem;
import cn.jalvetix.trainfinder.model.item.TFTicketItem;
import cn.jalvetix.trainfinder.rules.DataItem;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.view.callback.StopListPresenter;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.StopListResponse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Loads the stop list of the selected ticket's train and links each stop to its neighbours.
 * Built by ControlLoader (IStopListControlBack, the rule list) or by ControlFactory (a
 * StopListPresenter, the script's QueryTrainStationAction).
 */
public class StopListControl extends BaseControl implements
		NetworkManager.OnHttpDownloadListener, IStopListControl, SeatTypePresenter2 {
	private final static String tag = "StopListControl";
	private IStopListControlBack mIStopListControlBack;
	private StopListPresenter mStopListPresenter;

	/**
	 * Train code sent with the rule-path result; getStopList sets it and onHttpDownLoadDone passes
	 * it unchanged, so it is empty until a request has been made.
	 */
	private String mTrainNo = "";

	/**
	 * Six column indexes into each result row, in the order toStop reads them; only the
	 * IControlBack constructor loads them, so only the rule path has them.
	 */
	private int mStopListConfig[];

	/**
	 * Placeholder for a missing time: an arrival of this value flags the first station, and a
	 * departure of this value flags the last.
	 */
	private final static String NO_START_ARRIVE_TIME_STRING = "----";

	public StopListControl(IControlBack iBack) {
		super();
		this.mIStopListControlBack = (IStopListControlBack) iBack;
		this.mStopListConfig = ActionHelper.mConfigStorage
				.getIntArr("stop_list_stop_info");
	}

	/**
	 * Script-path constructor; it loads no column config because requestStopList passes fixed
	 * indexes to toStop.
	 */
	public StopListControl(ControlHost host) {
		super();
		this.mStopListPresenter = (StopListPresenter) host;
	}

	/**
	 * Loads the stops of the train in TrainOrderSession's return query data, on its own start
	 * day, and hands them to the presenter; an empty list when none could be had.
	 */
	@Override
	public void requestStopList(boolean fromOrder) {
		// With no return query data or no train id, nothing is sent and the presenter is not
		// called.
		final QueryTicketNewResponse.QueryTicketData trainData = TrainOrderSession.getReturnQueryData();
		if (trainData == null || trainData.trainId == null) {
			return;
		}
		String date = trainData.startDateTime != null ? DateFormatUtil.formatDate(trainData.startDateTime)
				: TrainOrderSession.getTicketDateText();
		TrainJsEngine.getInstance().runAsync("QueryTrainStationAction", new ResponseCallback<StopListResponse>() {
			@Override
			public void succeed(StopListResponse response) {
				List<TFStopItem> stopList = new LinkedList<TFStopItem>();
				// A null data list gives an empty loop, so a success with no data still reaches
				// the presenter, with an empty list.
				for (StopListResponse.Stop stop : response.data == null ? new ArrayList<StopListResponse.Stop>(0)
						: response.data) {
					// The row is built in toStop's reading order, so the index array 0 to 5 maps
					// each field straight through.
					stopList.add(toStop(new String[] {stop.stationNo, stop.stationName, stop.arriveTime,
							stop.startTime, stop.stopoverTime, stop.isEnabled}, new int[] {0, 1, 2, 3, 4, 5}));
				}
				linkStops(stopList);
				mStopListPresenter.onStopsLoaded(trainData.trainNumber, stopList);
			}

			@Override
			public void fail(StopListResponse response) {
				// Failure and exceptions report an empty list under the same train number, so each
				// outcome of the call reaches the presenter once.
				mStopListPresenter.onStopsLoaded(trainData.trainNumber, new ArrayList<TFStopItem>(0));
			}

			@Override
			public void occurException(Exception ex) {
				mStopListPresenter.onStopsLoaded(trainData.trainNumber, new ArrayList<TFStopItem>(0));
			}
		}, trainData.trainId, trainData.startStation.code, trainData.endStation.code, date);
	}

	public void getStopList() {
		TFTicketItem selectedTic = CacheUtils.getStopsTicketItem();
		// The request is sent only when a cached ticket with trainno3 and a ticket date exist;
		// otherwise nothing is run and no callback follows.
		if (selectedTic != null && selectedTic.trainno3 != null
				&& CacheUtils.getTicketDate() != null) {
			DataItem trainNo = new DataItem();
			trainNo.setStringData(selectedTic.trainno3);
			// The inputs go into the shared static data source under fixed keys before the action
			// is run.
			ActionHelper.mDataSource.putDataItem(
					"key_stop_list_train_no", trainNo);

			DataItem trainDate = new DataItem();
			trainDate.setStringData(CacheUtils.getTicketDateString());
			ActionHelper.mDataSource.putDataItem(
					"key_stop_list_depart_date", trainDate);

			DataItem trianFromCode = new DataItem();
			trianFromCode.setStringData(selectedTic.from_station_telecode);
			ActionHelper.mDataSource
					.putDataItem(
							"key_stop_list_from_station_telecode",
							trianFromCode);

			DataItem trainToCode = new DataItem();
			trainToCode.setStringData(selectedTic.to_station_telecode);
			ActionHelper.mDataSource.putDataItem(
					"key_stop_list_to_station_telecode",
					trainToCode);

			mActionHelper
					.runHandAction("action_get_stop_list");
			// The display train code is kept for the result callback; it is a different field from
			// the trainno3 sent with the request.
			mTrainNo = selectedTic.station_train_code;
		}

	}

	@Override
	protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

	@Override
	protected String initActionHelperActionListKey() {
		return "list_action_stop_list";
	}

	@Override
	public void onHttpDownLoadDone(int item, String response) {
		// The running action's result key tells which request finished; any other key, or a
		// response other than "Success", is ignored without a callback.
		String key = mActionHelper.getCurrentRunningAction().getActionResultKey();
		if ("action_get_stop_list".equals(key)
				&& "Success".equals(response)) {
			DataItem data = ActionHelper.mDataSource
					.getDataItem("res_stop_list_stop_list_data");
			// data type 6: two-dimensional string array
			if (data == null || data.dataType != 6) {

				mIStopListControlBack.getStopListBack(mTrainNo,
						new ArrayList<TFStopItem>(0));
			} else {
				String[][] stops = data.getStringArrayTwoDimensionalData();
				if (stops != null && stops.length > 0) {
					List<TFStopItem> stopList = new LinkedList<TFStopItem>();
					for (String[] stop : stops) {
						// A row shorter than one of the first five configured indexes throws
						// ArrayIndexOutOfBoundsException here; the sixth index is read inside
						// toStop's try block, which catches it.
						stopList.add(toStop(stop, mStopListConfig));
					}
					linkStops(stopList);
					mIStopListControlBack.getStopListBack(mTrainNo, stopList);
					// The result item is removed only after a non-empty result has been delivered;
					// the empty-array branch leaves it in place.
					ActionHelper.mDataSource
							.removeByKey(
									"res_stop_list_stop_list_data");
				} else {
					mIStopListControlBack.getStopListBack(mTrainNo,
							new ArrayList<TFStopItem>(0));
				}
			}
		}
	}

	/** One stop from its row, the columns at config's indexes: id, name, arrival, departure, stay and self-enable. */
	private TFStopItem toStop(String[] stop, int[] config) {
		TFStopItem s = new TFStopItem();
		s.stopId = stop[config[0]];
		s.stopName = stop[config[1]];
		s.arriveTime = stop[config[2]];
		s.startTime = stop[config[3]];
		s.stayLong = stop[config[4]];
		// parseBoolean returns true only for "true" in any letter case, so other text, null
		// included, means not enabled; only a thrown exception, such as a row too short for the
		// sixth index, falls back to enabled.
		try {
			s.isSelfEnable = Boolean
					.parseBoolean(stop[config[5]]);

		} catch (Exception e) {
			e.printStackTrace();
			s.isSelfEnable = true;
		}
		// Example: a first stop's row with arrival "----" gets isStartStation true, and a last
		// stop's departure "----" sets isEndStation.
		if (s.arriveTime != null
				&& NO_START_ARRIVE_TIME_STRING
						.equals(s.arriveTime)) {
			s.isStartStation = true;
		} else {
			s.isStartStation = false;
		}

		if (s.startTime != null
				&& NO_START_ARRIVE_TIME_STRING
						.equals(s.startTime)) {
			s.isEndStation = true;
		} else {
			s.isEndStation = false;
		}
		return s;
	}

	/**
	 * For each stop except the last, copies the neighbours' enabled flags and the minutes to the
	 * next stop. The first stop gets no ispreEnable, and the last stop gets none of these fields.
	 * Lists of zero or one stop are left unchanged.
	 */
	private void linkStops(List<TFStopItem> stopList) {
		for (int i = 0; i < stopList.size() - 1; i++) {
			TFStopItem selfStop = stopList.get(i);
			TFStopItem nextStop = stopList.get(i + 1);
			if (i > 0) {
				TFStopItem preStop = stopList.get(i - 1);
				selfStop.ispreEnable = preStop.isSelfEnable;
				selfStop.isNextEnable = nextStop.isSelfEnable;
			}

			// This is set for index 0 as well, since the branch above only runs from index 1.
			selfStop.isNextEnable = nextStop.isSelfEnable;

			// The time runs from this stop's departure to the next stop's arrival.
			selfStop.minutesToNextStop = getMinToNextStation(
					selfStop.startTime, nextStop.arriveTime);
		}
	}

	private int getMinToNextStation(String fromTime, String toTime) {

		// Example: leaving at 23:50 (1430) and arriving at 00:10 (10) gives 1440 - 1430 + 10 = 20
		// minutes; equal times give 1440.
		int fromMin = getMinutesFromString(fromTime);
		int toMin = getMinutesFromString(toTime);

		// wraps past midnight when the next stop's time is not later
		return toMin > fromMin ? toMin - fromMin : 24 * 60 - fromMin + toMin;

	}

	/**
	 * Parses "HH:MM" into minutes since midnight. Null, or text without exactly one colon such as
	 * "----", gives 0; non-numeric parts throw NumberFormatException.
	 */
	private int getMinutesFromString(String time) {

		if (null != time) {
			String[] timeArr = time.split(":");
			if (timeArr != null && timeArr.length == 2) {
				String hourS = timeArr[0];
				String minS = timeArr[1];
				// A two-character part loses a leading zero, so "08:05" becomes 8 and 5, which is
				// 485 minutes.
				if (null != hourS && hourS.length() == 2
						&& hourS.startsWith("0")) {
					hourS = hourS.substring(1, 2);
				}
				int hour = Integer.valueOf(hourS);
				if (null != minS && minS.length() == 2
						&& minS.startsWith("0")) {
					minS = minS.substring(1, 2);
				}
				int min = Integer.valueOf(minS);

				return hour * 60 + min;
			}
		}
		return 0;
	}
}
