package cn.jalvetix.trainfinder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.controller.callback.StopListPresenter;
import cn.jalvetix.trainfinder.model.item.TFStopItem;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.StopListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stop panel under a ticket-list row. Which trains have their panel open is kept statically by
 * train number, so it survives row recycling. The stops are loaded once per train through the
 * script's QueryTrainStationAction and handed to the StopDataListener; when they fail to load, the
 * panel says so until it is opened again.
 */
public class TFStopListWdgView extends LinearLayout {

	public interface StopDataListener extends StopListPresenter {
	}

	private static final Set<String> shownPanels = new HashSet<String>();
	private static final Map<String, List<TFStopItem>> loadedStops = new HashMap<String, List<TFStopItem>>();

	private StopDataListener listener;

	public TFStopListWdgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setVisibility(GONE);
	}

	public static void clearShowNoticeStopListPanel() {
		shownPanels.clear();
	}

	public static void setToggleShowNoticeStopListPanel(String trainNo) {
		if (!shownPanels.remove(trainNo)) {
			shownPanels.add(trainNo);
		}
		if (loadedStops.get(trainNo) == null) {
			loadedStops.remove(trainNo);
		}
	}

	public static boolean isShowNoticeStopListPanel(String trainNo) {
		return shownPanels.contains(trainNo);
	}

	public void setStopDataBack(StopDataListener listener) {
		this.listener = listener;
	}

	/** Shows this train's stops when its panel is open, else hides the panel. */
	public void retrieveAndShow(String trainNo) {
		removeAllViews();
		if (!isShowNoticeStopListPanel(trainNo)) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		List<TFStopItem> stops = loadedStops.get(trainNo);
		if (stops == null && loadedStops.containsKey(trainNo)) {
			TextView failText = new TextView(getContext());
			failText.setText(R.string.layout_ticket_list_item_stoplist_fail);
			addView(failText);
		} else if (stops != null) {
			for (TFStopItem stop : stops) {
				addView(new TFStopViewItem(getContext(), stop, true));
				addView(new TFStopRoadViewItem(getContext(), stop, true));
			}
		}
	}

	/** The row's train; its stops are loaded when its panel is open and they are not yet here. */
	public void setTrainTag(final QueryTicketNewResponse.QueryTicketData data) {
		if (data == null || !isShowNoticeStopListPanel(data.trainNumber) || loadedStops.containsKey(data.trainNumber)) {
			return;
		}
		loadedStops.put(data.trainNumber, new ArrayList<TFStopItem>(0));
		TrainJsEngine.getInstance().runAsync("QueryTrainStationAction", new ResponseCallback<StopListResponse>() {
			@Override
			public void succeed(StopListResponse response) {
				List<TFStopItem> stops = new ArrayList<TFStopItem>();
				if (response.data != null) {
					for (StopListResponse.Stop s : response.data) {
						TFStopItem item = new TFStopItem();
						item.stopId = s.stationNo;
						item.stopName = s.stationName;
						item.arriveTime = s.arriveTime;
						item.startTime = s.startTime;
						item.stayLong = s.stopoverTime;
						item.isSelfEnable = Boolean.parseBoolean(s.isEnabled);
						item.isStartStation = "----".equals(s.arriveTime);
						item.isEndStation = "----".equals(s.startTime);
						stops.add(item);
					}
				}
				loadedStops.put(data.trainNumber, stops);
				if (listener != null) {
					listener.onStopListBack(data.trainNumber, stops);
				}
			}

			@Override
			public void fail(StopListResponse response) {
				failed();
			}

			@Override
			public void occurException(Exception ex) {
				failed();
			}

			private void failed() {
				loadedStops.put(data.trainNumber, null);
				if (listener != null) {
					listener.onStopListChanged();
				}
			}
		}, data.trainId, data.startStation.code, data.endStation.code,
				DateFormatUtil.formatDate(TrainOrderSession.getTicketCalendar(getContext())));
	}
}
