/*
 * Polls ticket availability for the stored train subscriptions and raises a notice when a wanted
 * seat type has tickets. A cycle starts in startNotice, which takes the unnoticed subscriptions
 * from the notices provider one at a time. For each one, a day window is clamped to the bookable
 * range and each day is queried in turn. Queries run through TrainJsEngine with one of two
 * actions. Every answer, failure or exception posts message 100 to the handler five seconds later,
 * and the handler picks the next day or train. The current task, its window and the matched-seat
 * text live in fields that all these steps share.
 */
package cn.jalvetix.trainfinder.controller.common;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.DictUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.callback.base.IControlBack;
import cn.jalvetix.trainfinder.callback.common.ITicketNoticeControlBack;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.controller.train.config.ConfigManager;
import cn.jalvetix.trainfinder.icontrol.common.ITicketNoticeControl;
import cn.jalvetix.trainfinder.model.BaseModel;
import cn.jalvetix.trainfinder.model.item.TFNoticeTicketItem;
import cn.jalvetix.trainfinder.model.item.TFTicketItem;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.train12306.response.TicketLeftResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketLeftControl extends BaseControl implements ITicketNoticeControl, BaseModel.RequestListener {

    /**
     * Text of the matched seats, rebuilt by whichever seat check last found the subscribed train;
     * showNotice passes it, trimmed, to the callback.
     */
    private StringBuilder resultSeats = new StringBuilder();
    private Context context;
    /**
     * The subscription being queried, set by saveAllParams2; the response callbacks read it when
     * they run, not when the query was sent.
     */
    private TFNoticeTicketItem ticketTask;
    private ITicketNoticeControlBack ticketNoticeCallback;
    /**
     * The day being queried, formatted by DateFormatUtil; nextDateTask and saveAllParams2 both
     * write it, and the success callbacks split it back on '-'.
     */
    private String trainDate;
    private String fromStationCode;
    private String toStationCode;
    /**
     * 0X00 for subscriptions flagged Y as students, ADULT otherwise; only the TicketLeftAction
     * path sends it.
     */
    private String studentType;
    /**
     * Position of the next subscription in the list that startNextTrainTask rebuilds on each call;
     * it only grows during a cycle, and startNotice sets it back to zero.
     */
    private int taskIndex = 0;
    /**
     * govDateStart and govDateEnd bound the bookable days and are set once in the constructor;
     * searchDateStart and searchDateEnd hold the day window of the current subscription and are
     * null until the first one is picked.
     */
    private Calendar govDateStart, govDateEnd, searchDateStart, searchDateEnd;

    /**
     * Message 100 drives the polling loop. It is posted after each query finishes, so one
     * query is in flight at a time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // When the network is down, nothing is queried and no message is reposted, so polling
            // stops until startNotice runs again.
            switch (msg.what) {
                case 100:
                    if (isNetworkAvailable()) {
                        if (hasPendingTask()) {
                            queryTickets();
                        } else {
                            // No message is posted on this branch either, so nothing in this class
                            // starts another cycle after reporting this one done.
                            ticketNoticeCallback.oneNoticeCycleDone();
                            LogUtil.d("TicketLeftControl", "mITicketNoticeControlBack.oneNoticeCycleDone()");
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public TicketLeftControl(IControlBack controlHost) {
        // The host must implement ITicketNoticeControlBack, or this cast throws
        // ClassCastException.
        ticketNoticeCallback = (ITicketNoticeControlBack) controlHost;
        taskIndex = 0;
        List<Calendar> dateCandidates = new ArrayList<Calendar>(0);
        // Student subscriptions use the student list of bookable dates. If either lookup throws
        // JSONException, the exception is printed and dateCandidates stays the empty list.
        if (TrainOrderSession.isStudentTicketGroup()) {
            try {
                dateCandidates = CalendarUtil.getStudentBookableDates();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                dateCandidates = CalendarUtil.getBookableDates();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // The lower bound is today at 01:01. A notice starting yesterday at 12:00 is before it and
        // gets clamped to today 01:01, while one starting today at 12:00 keeps its own start.
        govDateStart = CalendarUtil.now();
        govDateStart.set(Calendar.HOUR_OF_DAY, 1);
        govDateStart.set(Calendar.MINUTE, 1);

        // The upper bound is the second candidate date at 23:50; a notice window ending later is
        // cut to it.
        govDateEnd = dateCandidates.get(1);
        govDateEnd.set(Calendar.HOUR_OF_DAY, 23);
        govDateEnd.set(Calendar.MINUTE, 50);
    }

    @Override
    public void setContext(Context context) {
        // Must be set before startNotice, because the provider query and the network check both
        // use it.
        this.context = context;
    }

    @Override
    public void startNotice() {
        // Clearing the window makes the first hasPendingTask call fail in nextDateTask and take
        // the first subscription.
        taskIndex = 0;
        searchDateStart = null;
        searchDateEnd = null;
        int nowHour = CalendarUtil.now().get(Calendar.HOUR_OF_DAY);

        // Polls only from hour 7 up to hour 22 of local time. Outside those hours, or when
        // offline, it returns without querying or scheduling anything, so no cycle runs.
        if (nowHour >= 7 && nowHour < 23 && isNetworkAvailable()) {
            if (hasPendingTask()) {
                queryTickets();
            } else {
                ticketNoticeCallback.oneNoticeCycleDone();
            }
        }
    }

    private void setStudentType(String isStudent) {
        // Any value other than exactly Y, including null, gives ADULT.
        if ("Y".equals(isStudent)) {
            studentType = "0X00";
        } else {
            studentType = "ADULT";
        }
    }

    /**
     * Returns true when the fields now describe a query to run, after moving on to the next day or
     * subscription as needed.
     */
    private boolean hasPendingTask() {
        boolean hasTask = true;
        try {
            // Order matters: the remaining days of the current subscription come first, and only
            // when they run out does the next subscription start.
            if (nextDateTask()) {
                LogUtil.d("TicketLeftControl", "if(getDateTaskWhenOneTrainSelected())");
            } else if (startNextTrainTask()) {
                LogUtil.d("TicketLeftControl", "if(getSingleNetTaskToRun())");
            } else {
                hasTask = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasTask = false;
        }
        return hasTask;
    }

    /**
     * get next query date, if no next date, it will return false.
     */
    private boolean nextDateTask() {
        boolean isGotDate = true;
        LogUtil.d("TicketLeftControl", "getDateTask()");
        if (searchDateStart != null && searchDateEnd != null) {
            // Advances the start by one day in place. searchDateStart is always its own object, a
            // copy or a parsed Calendar, so the bookable bounds do not move with it.
            searchDateStart.set(Calendar.DAY_OF_YEAR, searchDateStart.get(Calendar.DAY_OF_YEAR) + 1);
            searchDateStart.set(Calendar.HOUR_OF_DAY, 1);
            searchDateStart.set(Calendar.MINUTE, 1);
            searchDateStart.set(Calendar.SECOND, 1);

            searchDateEnd.set(Calendar.HOUR_OF_DAY, 12);

            // Compares full dates. The start is at 01:01 and the end at 12:00, so the end day is
            // still queried. With a window of
            // Mar 3 to Mar 5, this queries Mar 4 and Mar 5, then stops on Mar 6.
            if (!searchDateStart.after(searchDateEnd)) {
                setTrainDate(searchDateStart);
            } else {
                isGotDate = false;
            }
        } else {
            // Both are null right after startNotice, so the first call of a cycle always falls
            // through to startNextTrainTask.
            isGotDate = false;

        }
        return isGotDate;
    }

    /**
     * get next query train
     */
    private boolean startNextTrainTask() throws Exception {
        LogUtil.d("TicketLeftControl", "getFirstDateTaskByTrainNo():mTaskIndex=" + taskIndex);
        List<TFNoticeTicketItem> ticketList = new LinkedList<TFNoticeTicketItem>();
        // The provider is queried again on every call, newest notice_start_date first, so the list
        // and taskIndex refer to the current rows.
        Cursor cursor = context.getContentResolver().query(FavoritesTrainsProvider.NOTICE_CONTENT_URI, null, null,
                null, "notice_start_date desc");
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                TFNoticeTicketItem ticketItem = new TFNoticeTicketItem();
                // Column names differ from the field names: train_no fills station_train_code and
                // train_no_3 fills train_no. The seat checks match on station_train_code.
                ticketItem.station_train_code = cursor.getString(cursor
                        .getColumnIndex("train_no"));

                ticketItem.train_no = cursor.getString(cursor
                        .getColumnIndex("train_no_3"));

                ticketItem.notice_history_date_time = cursor.getString(cursor
                        .getColumnIndex("notice_history_date_time"));

                ticketItem.is_noticed = cursor.getString(cursor
                        .getColumnIndex("is_noticed"));

                ticketItem.seat_type = cursor
                        .getString(cursor.getColumnIndex("seat_type"));

                ticketItem.from_station_name = cursor.getString(cursor
                        .getColumnIndex("start_station_name"));

                ticketItem.from_station_telecode = cursor.getString(cursor
                        .getColumnIndex("start_station_code"));

                ticketItem.to_station_name = cursor.getString(cursor
                        .getColumnIndex("to_station_name"));

                ticketItem.to_station_telecode = cursor.getString(cursor
                        .getColumnIndex("to_station_code"));

                ticketItem.start_time = cursor.getString(cursor
                        .getColumnIndex("start_time"));

                ticketItem.arrive_time = cursor.getString(cursor
                        .getColumnIndex("arrive_time"));

                ticketItem.notice_start_date = cursor.getString(cursor
                        .getColumnIndex("notice_start_date"));

                ticketItem.notice_end_date = cursor.getString(cursor
                        .getColumnIndex("notice_end_date"));

                ticketItem.id_from_create_time = cursor.getString(cursor
                        .getColumnIndex("id_create_time"));

                ticketItem.is_students_string = cursor.getString(cursor
                        .getColumnIndex("is_students"));

                // Only rows whose is_noticed is null or N are kept, so subscriptions already
                // noticed are skipped.
                if (ticketItem.is_noticed == null || "N".equals(ticketItem.is_noticed)) {
                    ticketList.add(ticketItem);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // taskIndex is advanced before the task is used, so a subscription whose window turns out
        // empty is not picked again in this cycle.
        if (taskIndex >= 0 && taskIndex < ticketList.size()) {
            TFNoticeTicketItem tempTask = ticketList.get(taskIndex);
            taskIndex++;
            if (tempTask != null) {
                LogUtil.d("TicketLeftControl",
                        "tempTask.notice_start_date=" + tempTask.notice_start_date);
                LogUtil.d("TicketLeftControl",
                        "tempTask.notice_end_date=" + tempTask.notice_end_date);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                format.parse(tempTask.notice_start_date);
                SimpleDateFormat endFormat = new SimpleDateFormat("yyyy-MM-dd");
                endFormat.parse(tempTask.notice_end_date);

                Calendar calNoticeStart = CalendarUtil.now();
                // getCalendar returns the formatter's own Calendar, which holds the date set by
                // the parse above, so the now() value is replaced. The start gets hour 12 and the
                // end hour 18 of their days.
                calNoticeStart = format.getCalendar();
                calNoticeStart.set(Calendar.HOUR_OF_DAY, 12);

                Calendar calNoticeEnd = CalendarUtil.now();
                calNoticeEnd = endFormat.getCalendar();
                calNoticeEnd.set(Calendar.HOUR_OF_DAY, 18);

                // Clamps to the bookable range: the start is the later of the notice start and
                // govDateStart, and the end is the earlier of the notice end and govDateEnd. With
                // notice days 1 to 10 and a bookable range of day 3 01:01 to day 5 23:50, the
                // window is day 3 01:01 to day 5 23:50.
                if (calNoticeStart.before(govDateStart)) {
                    // Copies keep nextDateTask, which moves searchDateStart in place, from moving
                    // the shared bounds.
                    searchDateStart = copyCalendar(govDateStart);
                } else {
                    searchDateStart = calNoticeStart;
                }

                if (calNoticeEnd.before(govDateEnd)) {
                    searchDateEnd = calNoticeEnd;
                } else {
                    searchDateEnd = copyCalendar(govDateEnd);
                }

                LogUtil.d(
                        "TicketLeftControl",
                        "calNoticeStart=" + DateFormatUtil.formatDateTime(calNoticeStart) + ", "
                                + DateFormatUtil.formatDateTime(calNoticeEnd));

                LogUtil.d(
                        "TicketLeftControl",
                        "mGovDateStart=" + DateFormatUtil.formatDateTime(govDateStart) + ", "
                                + DateFormatUtil.formatDateTime(govDateEnd));

                LogUtil.d(
                        "TicketLeftControl",
                        "mSearchDateStart=" + DateFormatUtil.formatDateTime(searchDateStart) + ","
                                + DateFormatUtil.formatDateTime(searchDateEnd));

                // Only a window whose start is strictly before its end sets the query parameters
                // for its first day. An empty window moves on to the next subscription by
                // recursion.
                if (searchDateStart.before(searchDateEnd)) {

                    saveAllParams2(tempTask, searchDateStart);
                    return true;
                } else {
                    return startNextTrainTask();
                }
            }
        }
        // Reached when taskIndex is past the last unnoticed subscription, which ends the cycle.
        return false;
    }

    private List<TFTicketItem> parseTicketList(String json) {
        // Returns null for null or empty input, for a status other than true, for an empty data
        // array, or for any JSONException. A single missing key in any entry discards the whole
        // list.
        if (json != null && json.length() > 0) {
            List<TFTicketItem> ticketitemList = new LinkedList<TFTicketItem>();
            try {
                LogUtil.d("TicketLeftControl", "getTicketLeftListData():allJsonString=" + json);

                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonNewArray = jsonObject.getJSONArray("data");
                // getString also accepts a JSON boolean, turning true into the string true.
                String custerFlag = jsonObject.getString("status");
                if ("true".equals(custerFlag) && null != jsonNewArray && jsonNewArray.length() > 0) {
                    for (int i = 0; i < jsonNewArray.length(); i++) {
                        TFTicketItem ticketItem = new TFTicketItem();
                        JSONObject retmp = (JSONObject) jsonNewArray.get(i);
                        JSONObject queryLeftNewDTOObject = retmp.getJSONObject("queryLeftNewDTO");

                        ticketItem.mmStr = retmp.getString("secretStr");

                        ticketItem.trainno3 = queryLeftNewDTOObject.getString("train_no");
                        ticketItem.station_train_code = queryLeftNewDTOObject.getString("station_train_code");
                        ticketItem.start_station_telecode = queryLeftNewDTOObject
                                .getString("start_station_telecode");
                        ticketItem.start_station_name = queryLeftNewDTOObject
                                .getString("start_station_name");
                        ticketItem.end_station_telecode = queryLeftNewDTOObject
                                .getString("end_station_telecode");
                        ticketItem.end_station_name = queryLeftNewDTOObject
                                .getString("end_station_name");
                        ticketItem.from_station_telecode = queryLeftNewDTOObject
                                .getString("from_station_telecode");
                        ticketItem.from_station_name = queryLeftNewDTOObject
                                .getString("from_station_name");
                        ticketItem.to_station_telecode = queryLeftNewDTOObject
                                .getString("to_station_telecode");
                        ticketItem.to_station_name = queryLeftNewDTOObject
                                .getString("to_station_name");
                        ticketItem.start_time_str = queryLeftNewDTOObject.getString("start_time");
                        // start_time fills both start_time_str and train_start_time.
                        ticketItem.train_start_time = queryLeftNewDTOObject.getString("start_time");
                        ticketItem.arrive_time = queryLeftNewDTOObject.getString("arrive_time");
                        ticketItem.lishi = queryLeftNewDTOObject.getString("lishi");
                        ticketItem.ypInfoDetail = queryLeftNewDTOObject.getString("yp_info");
                        ticketItem.train_date = queryLeftNewDTOObject
                                .getString("start_train_date");
                        ticketItem.location_code = queryLeftNewDTOObject.getString("location_code");
                        ticketItem.from_station_no = queryLeftNewDTOObject
                                .getString("from_station_no");
                        ticketItem.to_station_no = queryLeftNewDTOObject.getString("to_station_no");
                        ticketItem.control_day = queryLeftNewDTOObject.getString("control_day");
                        ticketItem.sale_time = queryLeftNewDTOObject.getString("sale_time");

                        // The ten seat counts are kept as the raw strings the response holds;
                        // hasAvailableSeat compares them with the markers for unavailable seats.
                        ticketItem.businessSeat = queryLeftNewDTOObject.getString("swz_num");
                        ticketItem.principalSeat = queryLeftNewDTOObject.getString("tz_num");
                        ticketItem.firstClassSeat = queryLeftNewDTOObject.getString("zy_num");
                        ticketItem.secondClassSeat = queryLeftNewDTOObject.getString("ze_num");
                        ticketItem.advancedSoftSleeper = queryLeftNewDTOObject.getString("gr_num");
                        ticketItem.softSleeper = queryLeftNewDTOObject.getString("rw_num");
                        ticketItem.hardSleeper = queryLeftNewDTOObject.getString("yw_num");
                        ticketItem.softSeat = queryLeftNewDTOObject.getString("rz_num");
                        ticketItem.hardSeat = queryLeftNewDTOObject.getString("yz_num");
                        ticketItem.noSeat = queryLeftNewDTOObject.getString("wz_num");
                        ticketItem.otherSeat = queryLeftNewDTOObject.getString("qt_num");

                        ticketitemList.add(ticketItem);
                    }
                    return ticketitemList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onRequestSucceed(String msg) {

    }

    @Override
    public void onRequestFailed(int reason, String msg) {

    }

    /**
     * The query path is chosen per call. Either way, the next poll is scheduled once the query
     * succeeds, fails or throws.
     */
    private void queryTickets() {

        // These locals snapshot the parameters only for the log line at the end. The callbacks
        // read the fields trainDate and ticketTask when they run.
        String currentTrainDate = trainDate;
        final String ckTrainNo = ticketTask.station_train_code;
        final String currentFromStationCode = fromStationCode;
        final String currentToStationCode = toStationCode;
        final String currentStudentType = studentType;
        final String currentSeatType = ticketTask.seat_type;
        // The engine is initialised with the context before getInstance is used.
        TrainJsEngine.initEngine(context);

        // Mobile mode sends QueryTicketNewAction with the date, both stations, a fixed N, false
        // and a JSON text giving the train code as trainNumber. Otherwise, TicketLeftAction takes
        // the stations, then the date and the student type, in that order.
        if (TrainOrderSession.isJsUseMobile(context)) {
            String myjson = "{\"trainNumber\":\"" + ckTrainNo + "\"}";
            TrainJsEngine.getInstance().runAction("QueryTicketNewAction",
                            new ResponseCallback() {
                                @Override
                                public void succeed(Response response) {
                                    handleSucceed((QueryTicketNewResponse) response);
                                }

                                @Override
                                public void fail(Response response) {
                                    handleFail((QueryTicketNewResponse) response);
                                }

                                @Override
                                public void occurException(Exception e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessageDelayed(100, 5 * 1000);
                                }

                                public void handleSucceed(QueryTicketNewResponse response) {
                                    LogUtil.d("TicketLeftControl", "succeed() -- response=" + response.toString());
                                    List<QueryTicketNewResponse.QueryTicketData> ticketitemList = response.data;
                                    if (ticketitemList != null) {
                                        LogUtil.d("TicketLeftControl", "mTicketItemList.size()=" + ticketitemList.size());
                                    }

                                    // On a match, the found date becomes searchDateStart, and then
                                    // showNotice moves it past the window end, so this
                                    // subscription gets no more days this cycle.
                                    if (hasOrderableSeat(ticketTask, ticketitemList)) {
                                        Calendar cal;
                                        // trainDate is split on '-' into year, month and day;
                                        // month 3 becomes Calendar.MONTH 2 because Calendar months
                                        // count from zero. Hour and minute stay as now() set them.
                                        String[] arr = trainDate.split("-");
                                        cal = CalendarUtil.now();
                                        cal.set(Calendar.YEAR, Integer.parseInt(arr[0]));
                                        cal.set(Calendar.MONTH, Integer.parseInt(arr[1]) - 1);
                                        cal.set(Calendar.DAY_OF_MONTH,
                                                Integer.parseInt(arr[2]));
                                        searchDateStart = cal;
                                        // The task gets a copy, so resetSearchDate, which changes
                                        // searchDateStart in place, does not alter it.
                                        ticketTask.currentQueryDate = copyCalendar(searchDateStart);
                                        try {
                                            LogUtil.d("TicketLeftControl", "begin to showNotice");
                                            // Exceptions from the host callback or the date reset
                                            // are printed, and the next poll is still scheduled
                                            // below.
                                            showNotice();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    // Scheduled whether or not a seat matched; this post is what
                                    // keeps the loop going.
                                    handler.sendEmptyMessageDelayed(100, 5 * 1000);
                                }

                                // A failed response still schedules the next poll.
                                public void handleFail(QueryTicketNewResponse response) {
                                    LogUtil.d("TicketLeftControl", "handleFail()");
                                    handler.sendEmptyMessageDelayed(100, 5 * 1000);
                                }
                            },
                            new Object[]{currentTrainDate, currentFromStationCode, currentToStationCode,
                                    "N", false, myjson});
        } else {
            TrainJsEngine.getInstance().runAction("TicketLeftAction",
                    new ResponseCallback() {
                        @Override
                        public void succeed(Response response) {
                            handleSucceed((TicketLeftResponse) response);
                        }

                        @Override
                        public void fail(Response response) {
                            handleFail((TicketLeftResponse) response);
                        }

                        @Override
                        public void occurException(Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessageDelayed(100, 5000L);
                        }

                        public void handleSucceed(TicketLeftResponse response) {
                            // A null list, from bad JSON or a false status, just counts as no
                            // match.
                            List<TFTicketItem> ticketitemList = parseTicketList(response.data);
                            if (ticketitemList != null) {
                                LogUtil.d("TicketLeftControl", "mTicketItemList.size()=" + ticketitemList.size());
                            }
                            // Same handling as the mobile path, but using the parsed list and the
                            // ten seat fields.
                            if (hasMatchingTicket(ticketTask, ticketitemList)) {
                                Calendar cal;
                                String[] arr = trainDate.split("-");
                                cal = CalendarUtil.now();
                                cal.set(Calendar.YEAR, Integer.parseInt(arr[0]));
                                cal.set(Calendar.MONTH, Integer.parseInt(arr[1]) - 1);
                                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(arr[2]));
                                searchDateStart = cal;
                                ticketTask.currentQueryDate = copyCalendar(searchDateStart);
                                try {
                                    showNotice();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            handler.sendEmptyMessageDelayed(100, 5000L);
                        }

                        public void handleFail(TicketLeftResponse response) {
                            LogUtil.d("TicketLeftControl", "handleFail()");
                            handler.sendEmptyMessageDelayed(100, 5000L);
                        }
                    }, new Object[]{fromStationCode, toStationCode, trainDate, studentType});
        }

        // Logged right after runAction returns, with the values captured at the start.
        LogUtil.d(
                "TicketLeftControl",
                "TicketLeftAction params : " + currentFromStationCode + ", " + currentToStationCode + ", " + currentTrainDate + ", "
                        + currentStudentType + ", " + currentSeatType);
    }

    private void showNotice() throws Exception {
        // resultSeats was filled by the seat check that just matched; trimming drops its trailing
        // space.
        ticketNoticeCallback.showTicketNotice(ticketTask, resultSeats.toString().trim());
        resetSearchDate();
    }

    private boolean hasMatchingTicket(TFNoticeTicketItem taskToSubscribe,
                                      List<TFTicketItem> ticketitemList) {
        // A train counts only when it is not null, isEnabled is true and its station_train_code
        // equals the task's.
        if (taskToSubscribe != null && ticketitemList != null && ticketitemList.size() > 0) {
            for (TFTicketItem t : ticketitemList) {
                LogUtil.d("TicketLeftControl",
                        "ticketTask.station_train_code=" + taskToSubscribe.station_train_code
                                + ", t.station_train_code=" + t.station_train_code);
                if (t != null && t.isEnabled && taskToSubscribe.station_train_code.equals(t.station_train_code)) {
                    try {
                        // The first train with a wanted seat returns true. An exception in the
                        // seat check returns false without trying the remaining trains.
                        if (hasAvailableSeat(t, taskToSubscribe)) {
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        }
        return false;
    }

    private boolean hasOrderableSeat(TFNoticeTicketItem taskToSubscribe, List<QueryTicketNewResponse.QueryTicketData> ticketitemList) {
        boolean hasSeat = false;
        if (taskToSubscribe != null && ticketitemList != null && ticketitemList.size() > 0) {
            for (QueryTicketNewResponse.QueryTicketData t : ticketitemList) {
                LogUtil.d("TicketLeftControl", "ticketTask.station_train_code=" + taskToSubscribe.station_train_code
                        + ", t.station_train_code=" + t.trainNumber);
                // Only trains with canOrder set and the same train code are checked, and
                // resultSeats is cleared for each such train.
                if (t != null && t.canOrder && taskToSubscribe.station_train_code.equals(t.trainNumber)) {
                    resultSeats = new StringBuilder();

                    for (QueryTicketNewResponse.SeatInfo seatInfo : t.seatArray) {
                        LogUtil.d("TicketLeftControl", "seatInfo.code = " + seatInfo.code);
                        // Here seat_type is compared whole: 全部 accepts every seat; otherwise the
                        // name is mapped to a seat code through DictUtil and compared with
                        // seatInfo.code.
                        if (taskToSubscribe.seat_type.equals("全部")
                                || DictUtil.getSeatTypeCodeMap().get(taskToSubscribe.seat_type).equals(seatInfo.code)) {
                            // A count of 无 means none; any other count is appended as the name
                            // followed by the count.
                            if (!seatInfo.count.equals("无")) {
                                hasSeat = true;
                                LogUtil.d("TicketLeftControl", "seatInfo.code =" + seatInfo.code);
                                resultSeats.append(seatInfo.name).append(seatInfo.count).append(" ");
                            }
                        }
                    }
                }
                // Stops at the first train that has a wanted seat, so resultSeats describes that
                // train only.
                if (hasSeat) {
                    break;
                }
            }
        }
        return hasSeat;
    }

    private boolean hasAvailableSeat(TFTicketItem ticketitemDTO,
                                     TFNoticeTicketItem taskToSubscribe) throws Exception {

        boolean isPaired = false;
        // Cleared on each call, so it holds only this train's matches.
        resultSeats = new StringBuilder();
        // These two configured texts, together with 无 and null, are the values that mark a seat
        // class as unavailable.
        String ticketclassNoSuchTicket = ConfigManager
                .getString("ticket_list_ticket_char_no_such_ticket_class");
        String ticketCanNotSale = ConfigManager
                .getString("ticket_list_ticket_char_ticket_can_not_sale");
        // seat_type may list several names separated by commas. Each name turns on its own class,
        // and 全部 turns on all ten. For 硬座,无座 with hardSeat 12 and noSeat 无, resultSeats becomes
        // 硬座12 and the result is true.
        String[] seatTypeNameList = taskToSubscribe.seat_type.split(",");
        if (seatTypeNameList != null && seatTypeNameList.length > 0) {
            for (String seatTypeName : seatTypeNameList) {
                LogUtil.d("TicketLeftControl", "isPairSeatType():seatTypeName=" + seatTypeName);
                if ("全部".equals(seatTypeName)
                        || "商务座".equals(seatTypeName)) {
                    if (ticketitemDTO.businessSeat != null
                            && !ticketitemDTO.businessSeat.equals(ticketclassNoSuchTicket)
                            && !ticketitemDTO.businessSeat
                            .equals("无")
                            && !ticketitemDTO.businessSeat.equals(ticketCanNotSale)) {
                        resultSeats.append("商务座").append(ticketitemDTO.businessSeat).append(" ");
                        isPaired = true;
                    }
                }

                if ("全部".equals(seatTypeName)
                        || "特等座".equals(seatTypeName)) {
                    if (ticketitemDTO.principalSeat != null
                            && !ticketitemDTO.principalSeat.equals(ticketclassNoSuchTicket)
                            && !ticketitemDTO.principalSeat
                            .equals("无")
                            && !ticketitemDTO.principalSeat.equals(ticketCanNotSale)) {
                        resultSeats.append("特等座").append(ticketitemDTO.principalSeat).append(" ");
                        isPaired = true;
                    }
                }

                if ("全部".equals(seatTypeName)
                        || "一等座".equals(seatTypeName)) {
                    if (ticketitemDTO.firstClassSeat != null
                            && !ticketitemDTO.firstClassSeat.equals(ticketclassNoSuchTicket)
                            && !ticketitemDTO.firstClassSeat
                            .equals("无")
                            && !ticketitemDTO.firstClassSeat.equals(ticketCanNotSale)) {
                        resultSeats.append("一等座").append(ticketitemDTO.firstClassSeat).append(" ");
                        isPaired = true;
                    }
                }

                if ("全部".equals(seatTypeName)
                        || "二等座".equals(seatTypeName)) {
                    if (ticketitemDTO.secondClassSeat != null
                            && !ticketitemDTO.secondClassSeat.equals(ticketclassNoSuchTicket)
                            && !ticketitemDTO.secondClassSeat
                            .equals("无")
                            && !ticketitemDTO.secondClassSeat.equals(ticketCanNotSale)) {
                        resultSeats.append("二等座").append(ticketitemDTO.secondClassSeat).append(" ");
                        isPaired = true;
                    }
                }

                if ("全部".equals(seatTypeName)
                        || "高级软卧".equals(seatTypeName)) {
                    if (ticketitemDTO.advancedSoftSleeper != null
                            && !ticketitemDTO.advancedSoftSleeper.equals(ticketclassNoSuchTicket)
                            && !ticketitemDTO.advancedSoftSleeper
                            .equals("无")
                            && !ticketitemDTO.advancedSoftSleeper.equals(ticketCanNotSale)) {
                        resultSeats.append("高级软卧").append(ticketitemDTO.advancedSoftSleeper).append(" ");
                        isPaired = true;
                    }
                }

                if ("全部".equals(seatTypeName)
                        || "软卧".equals(seatTypeName)) {
                    if (ticketitemDTO.softSleeper != null
                            && !ticketitemDTO.softSleeper.equals(ticketclassNoSuchTicket)
                            && !ticketitemDTO.softSleeper
                            .equals("无")
                            && !ticketitemDTO.softSleeper.equals(ticketCanNotSale)) {
                        resultSeats.append("软卧").append(ticketitemDTO.softSleeper).append(" ");
                        isPaired = true;
                    }
                }

                if ("全部".equals(seatTypeName)
                        || "硬卧".equals(seatTypeName)) {
                    if (ticketitemDTO.hardSleeper != null
                            && !ticketitemDTO.hardSleeper.equals(ticketclassNoSuchTicket)
                            && !ticketitemDTO.hardSleeper.equals("无")
                            && !ticketitemDTO.hardSleeper.equals(ticketCanNotSale)) {
                        resultSeats.append("硬卧").append(ticketitemDTO.hardSleeper).append(" ");
                        isPaired = true;
                    }
                }

                if ("全部".equals(seatTypeName)
                        || "软座".equals(seatTypeName)) {
                    if (ticketitemDTO.softSeat != null
                            && !ticketitemDTO.softSeat.equals(ticketclassNoSuchTicket)
                            && !ticketitemDTO.softSeat.equals("无")
                            && !ticketitemDTO.softSeat.equals(ticketCanNotSale)) {
                        resultSeats.append("软座").append(ticketitemDTO.softSeat).append(" ");
                        isPaired = true;
                    }
                }

                if ("全部".equals(seatTypeName)
                        || "硬座".equals(seatTypeName)) {
                    if (ticketitemDTO.hardSeat != null
                            && !ticketitemDTO.hardSeat.equals(ticketclassNoSuchTicket)
                            && !ticketitemDTO.hardSeat.equals("无")
                            && !ticketitemDTO.hardSeat.equals(ticketCanNotSale)) {
                        resultSeats.append("硬座").append(ticketitemDTO.hardSeat).append(" ");
                        isPaired = true;
                    }
                }

                if ("全部".equals(seatTypeName)
                        || "无座".equals(seatTypeName)) {
                    if (ticketitemDTO.noSeat != null
                            && !ticketitemDTO.noSeat.equals(ticketclassNoSuchTicket)
                            && !ticketitemDTO.noSeat.equals("无")
                            && !ticketitemDTO.noSeat.equals(ticketCanNotSale)) {
                        resultSeats.append("无座").append(ticketitemDTO.noSeat).append(" ");
                        isPaired = true;
                    }
                }

                if ("全部".equals(seatTypeName)
                        || "其它".equals(seatTypeName)
                        || "全部".equals(seatTypeName)) {
                    if (ticketitemDTO.otherSeat != null
                            && !ticketitemDTO.otherSeat.equals(ticketclassNoSuchTicket)
                            && !ticketitemDTO.otherSeat.equals("无")
                            && !ticketitemDTO.otherSeat.equals(ticketCanNotSale)) {
                        resultSeats.append("其它").append(ticketitemDTO.otherSeat).append(" ");
                        isPaired = true;
                    }
                }

            }
        }
        LogUtil.i("TicketLeftControl", "isPairSeatType():" + resultSeats.toString());
        // True when at least one listed class had a count not marked unavailable.
        return isPaired;
    }

    private void resetSearchDate() {
        // Moves the start two days past the window end. The next nextDateTask adds one more day
        // and finds the start after the end, so the loop moves on to the next subscription. With
        // an end on day 5, the start goes to day 7, then to day 8.
        searchDateStart.setTimeInMillis(searchDateEnd.getTimeInMillis());

        searchDateStart.add(Calendar.DAY_OF_YEAR, 2);
    }

    private void saveAllParams2(TFNoticeTicketItem taskToSubscribe, Calendar startDate) {
        // Sets every query parameter from the chosen subscription; trainDate becomes the window's
        // first day.
        ticketTask = taskToSubscribe;
        fromStationCode = taskToSubscribe.from_station_telecode;
        toStationCode = taskToSubscribe.to_station_telecode;
        trainDate = DateFormatUtil.formatDate(startDate);
        LogUtil.d("TicketLeftControl", "saveAllParams():ticketTask.train_no=" + taskToSubscribe.train_no);
        setStudentType(taskToSubscribe.is_students_string);
    }

    private void setTrainDate(Calendar newDate) {
        trainDate = DateFormatUtil.formatDate(newDate);
    }

    @Override
    protected BaseModel.RequestListener getRequestListener() {
        return this;
    }

    @Override
    protected String getRequestTag() {
        return null;
    }

    private Calendar copyCalendar(Calendar original) {
        // A null original yields the current time rather than null.
        Calendar result = CalendarUtil.now();
        if (original != null) {
            // Only the instant is copied into a new Calendar, so later set and add calls on either
            // one do not affect the other.
            result.setTimeInMillis(original.getTimeInMillis());
        }
        return result;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network counts as unavailable.
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }
}
