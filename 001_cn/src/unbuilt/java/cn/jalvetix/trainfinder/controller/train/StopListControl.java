/*
 * Loads and shows the stop list of the train selected on TrainOrderSession. loadStopList picks a
 * departure date, limited to the system's end date, and publishes the train and station parameters
 * into ControlResources. It then runs the script action "QueryTrainStationAction" asynchronously.
 * A successful response goes through handleStopListResponse, which builds TFStopItem entries and
 * links each one to its neighbours. Every path ends in one view.showStopList call carrying the
 * trainNumber field; failures pass an empty list.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.SeatTypePresenter2;
import cn.jalvetix.trainfinder.view.control.ControlHost;
import cn.jalvetix.trainfinder.view.control.StopListPresenter;
import cn.jalvetix.trainfinder.controller.train.registry.ControlResources;
import cn.jalvetix.trainfinder.entity.PrefValue;
import cn.jalvetix.trainfinder.model.ControlEvents;
import cn.jalvetix.trainfinder.model.item.TFStopItem;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.StopListResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class StopListControl extends BaseControl implements
        SeatTypePresenter2, ControlEvents.RequestListener {

    private StopListPresenter view;
    private String trainNumber = "";

    public StopListControl(ControlHost host) {
        super();
        // Throws ClassCastException unless the host implements StopListPresenter.
        view = (StopListPresenter) host;
    }

    @Override
    public void loadStopList(boolean fromOrder) {
        final QueryTicketNewResponse.QueryTicketData trainData = TrainOrderSession.getSelectedTicketData();
        // Without a selected train or train id the method returns without calling the view, so the
        // view gets no stop list at all.
        if (trainData == null || trainData.trainId == null)
            return;

        Calendar beginCalendar = TrainOrderSession.getDepartCalendar(context);
        if (beginCalendar == null)
            return;
        List<Calendar> startEndCalendars = null;
        try {
            // If the calendar bounds fail to parse, the exception is printed and the list stays
            // null, so the date is used without limiting.
            startEndCalendars = CalendarUtil.getStartEndCalendars();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int result = 0;

        // The bounds must be exactly two entries, with the end at index 1. For example, a
        // departure three days after the end date is replaced by the end date. An equal or earlier
        // date is kept.
        if (startEndCalendars != null && startEndCalendars.size() == 2) {
            Calendar systemEndCalendar = startEndCalendars.get(1);
            result = beginCalendar.compareTo(systemEndCalendar);
            if (result > 0) {
                beginCalendar = systemEndCalendar;
            }
        }

        // Each key gets its own PrefValue, so later puts do not change values already stored. The
        // values match the script arguments passed below.
        PrefValue pv = new PrefValue();
        pv.setValue(trainData.trainId);
        ControlResources.put("key_stop_list_train_no", pv);

        // depart date.
        pv = new PrefValue();
        pv.setValue(DateFormatUtil.formatDate(beginCalendar));
        ControlResources.put("key_stop_list_depart_date", pv);

        // from
        pv = new PrefValue();
        pv.setValue(trainData.startStation.code);
        ControlResources.put("key_stop_list_from_station_telecode", pv);

        // to
        pv = new PrefValue();
        pv.setValue(trainData.endStation.code);
        ControlResources.put("key_stop_list_to_station_telecode", pv);

        // Stored in a field because the asynchronous callbacks label their result with it; a later
        // loadStopList call overwrites it.
        trainNumber = trainData.trainNumber;

        TrainJsEngine.getInstance().runAsync("QueryTrainStationAction",
                new ResponseCallback<StopListResponse>() {
                    @Override
                    public void succeed(StopListResponse response) {
                        handleStopListSuccess(response);
                    }

                    public void handleStopListSuccess(StopListResponse response) {
                        LogUtil.debug("StopListControl", "succeed() -- response is " + response);
                        LogUtil.debug("StopListControl", "QueryTrainStationAction:" + "succeed():response.data.size()=" + (response.data == null ? 0 : response.data.size()));
                        handleStopListResponse(response);
                    }

                    @Override
                    public void fail(StopListResponse response) {
                        handleStopListFailure(response);
                    }

                    public void handleStopListFailure(StopListResponse response) {
                        LogUtil.debug("StopListControl", "fail() -- response is " + response);
                        // A failed response and an exception both show an empty list under the
                        // train number, never a partial one.
                        view.showStopList(trainNumber, new ArrayList<TFStopItem>(0));
                    }

                    @Override
                    public void occurException(Exception ex) {
                        LogUtil.debug("StopListControl", "occurException() -- start");
                        view.showStopList(trainNumber, new ArrayList<TFStopItem>(0));
                    }
                },
                trainData.trainId, trainData.startStation.code, trainData.endStation.code, DateFormatUtil.formatDate(beginCalendar));


    }

    private void handleStopListResponse(StopListResponse stopListResponse) {
        LogUtil.debug("StopListControl", "newGetStopListDataBack() -- start");

        // Null or empty data shows an empty list and skips building items.
        if (stopListResponse.data == null || stopListResponse.data.size() <= 0) {
            view.showStopList(trainNumber, new ArrayList<TFStopItem>(0));
            return;
        }

        List<TFStopItem> tfStopItems = new LinkedList<TFStopItem>();

        for (StopListResponse.Stop s : stopListResponse.data) {
            TFStopItem tfStopItem = new TFStopItem();
            tfStopItem.stopId = s.stationNo;
            tfStopItem.stopName = s.stationName;
            tfStopItem.arriveTime = s.arriveTime;
            tfStopItem.startTime = s.startTime;
            tfStopItem.stayLong = s.stopoverTime;
            try {
                // Boolean.parseBoolean gives true only for "true" in any letter case; null or any
                // other text gives false.
                tfStopItem.isSelfEnable = Boolean.parseBoolean(s.isEnabled);
            } catch (Exception e) {
                e.printStackTrace();
                tfStopItem.isSelfEnable = true;
            }
            // An arrival time of "----" marks the first station.
            if (tfStopItem.arriveTime != null && "----".equals(tfStopItem.arriveTime)) {
                tfStopItem.isStartStation = true;
            } else {
                tfStopItem.isStartStation = false;
            }
            // The last station has either a departure time of "----" or an arrival time equal to
            // its departure time.
            if ((tfStopItem.startTime != null && "----".equals(tfStopItem.startTime))
                    || (tfStopItem.arriveTime != null && tfStopItem.arriveTime.equals(tfStopItem.startTime))) {
                tfStopItem.isEndStation = true;
            } else {
                tfStopItem.isEndStation = false;
            }

            tfStopItems.add(tfStopItem);
        }

        //  set the previous stop and next stop.
        for (int i = 0; i < tfStopItems.size() - 1; i++) {
            // The loop stops at the second-to-last item, so the last stop never gets next-stop
            // fields or minutesToNextStop. A list with a single stop skips the loop entirely.
            TFStopItem selfStop = tfStopItems.get(i);
            TFStopItem nextStop = tfStopItems.get(i + 1);

            // Only stops after the first copy the previous stop's enabled flag, so the first stop
            // keeps the default ispreEnable.
            if (i > 0) {
                TFStopItem preStop = tfStopItems.get(i - 1);
                selfStop.ispreEnable = preStop.isSelfEnable;
                selfStop.isNextEnable = nextStop.isSelfEnable;
            }
            selfStop.isNextEnable = nextStop.isSelfEnable;
            // Measures from this stop's departure to the next stop's arrival, wrapping past
            // midnight where needed.
            selfStop.minutesToNextStop = minutesBetween(selfStop.startTime, nextStop.arriveTime);
            LogUtil.debug("StopListControl", "selfStop.minutesToNextStop=" + selfStop.minutesToNextStop);
        }

        view.showStopList(trainNumber, tfStopItems);
    }

    @Override
    public void onRequestFinished(int tid, String result) {
        // Reads the controller's current action name, so a current action must exist whenever a
        // request finishes.
        if ("action_get_stop_list".equals(controller.getCurrentAction().getName())) {

            if ("Success".equals(result)) {

            }
        }
    }

    /**
     * A later right-hand time gives the plain difference; otherwise the span is taken to cross
     * midnight. For example, 23:50 (1430) to 00:20 (20) gives 1440 - 1430 + 20 = 30. Equal times
     * give 1440.
     */
    private int minutesBetween(String timeL, String timeR) {
        int minutesL = parseTimeToMinutes(timeL);
        int minutesR = parseTimeToMinutes(timeR);
        if (minutesR > minutesL) {
            return minutesR - minutesL;
        } else {
            return (24 * 60 - minutesL) + minutesR;
        }
    }

    /**
     * Turns "HH:MM" into minutes after midnight, for example "12:05" gives 12 * 60 + 5 = 725. Null
     * text, or text without exactly one colon such as "----", gives 0. Non-numeric parts around a
     * colon make Integer.valueOf throw NumberFormatException.
     */
    private int parseTimeToMinutes(String time) {
        int minutes = 0;
        if (time != null) {
            //parse time string, ex: 12:05;
            String[] timeArray = time.split(":");
            if (timeArray == null || timeArray.length != 2) { // time format error
                return minutes;
            }
            String hours = timeArray[0];
            String minute = timeArray[1];
            //parse hours
            if (hours != null && hours.length() == 2 && hours.startsWith("0")) {
                hours = hours.substring(1, 2);
            }
            int h = Integer.valueOf(hours);
            //parse minute
            if (minute != null && minute.length() == 2 && minute.startsWith("0")) {
                minute = minute.substring(1, 2);
            }
            int m = Integer.valueOf(minute);

            minutes = h * 60 + m;
        }
        return minutes;
    }

    @Override
    protected ControlEvents.RequestListener getRequestListener() {

        return this;
    }

    @Override
    protected String getActionListKey() {
        // Names the action list that BaseControl's controller runs for the stop list page.
        return "list_action_stop_list";
    }
}
