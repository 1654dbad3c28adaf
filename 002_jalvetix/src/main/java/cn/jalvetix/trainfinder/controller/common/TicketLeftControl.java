/*
 * Watches saved ticket-alert entries and, for each day in each entry's date range, queries
 * remaining seats and reports a matching seat class through the notice callback. startAllTask
 * resets the entry index and day window, then getSingleNetTaskToRun either advances to the next
 * day of the current entry or loads the next unnoticed entry from the provider and writes its
 * query parameters into the shared data source before the action runs. Each download result is
 * parsed and checked in onHttpDownLoadDone, which always posts a delayed handler message. That
 * message starts the next step, so requests run one at a time about five seconds apart until no
 * task is left and oneNoticeCycleDone is called. setServiceContextToControl must be called before
 * startAllTask, because the provider query and the connectivity check both use that context.
 */
package cn.jalvetix.trainfinder.controller.common;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.controller.train.ActionHelper;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.icontroller.common.ITicketNoticeControl;
import cn.jalvetix.trainfinder.icontrollerback.common.ITicketNoticeControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFNoticeTicketItem;
import cn.jalvetix.trainfinder.model.item.TFTicketItem;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.rules.DataItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Receives download results through the listener it hands to its action helper, and answers to the
 * owner only through the notice callback given to the constructor.
 */
public class TicketLeftControl extends BaseControl implements NetworkManager.OnHttpDownloadListener,
        ITicketNoticeControl {

    private static final String tag = "TicketLeftControl";

    /**
     * Service context for the content resolver and the connectivity service; it stays null until
     * setServiceContextToControl is called.
     */
    private Context mContextService;

    private ITicketNoticeControlBack mITicketNoticeControlBack;

    /**
     * Entry whose parameters were last written by saveAllParams; the seat check and the notice
     * both use it.
     */
    private TFNoticeTicketItem mCurrentTaskTicket;

    /**
     * Day window for the current entry: the start moves forward one day per request, and the entry
     * is finished once the start passes the end.
     */
    private Calendar mSearchDateStart;
    private Calendar mSearchDateEnd;

    /**
     * Bookable window, from today at 01:01 to the last allowed day at 23:50, fixed when the object
     * is built; each entry's own range is clipped to it.
     */
    private Calendar mGovDateStart;
    private Calendar mGovDateEnd;

    /**
     * A requested seat type equal to this string matches every seat class in isPairSeatType.
     */
    private static final String mCharAllSeat = "全部";
    /**
     * Text listing the available classes and their counts; isPairSeatType rebuilds it and
     * showNotice passes it on.
     */
    private StringBuilder seatLeftToShow = new StringBuilder();

    /**
     * Position of the next entry in the filtered provider list; it goes up by one each time an
     * entry is taken, whether or not that entry has any day left to query.
     */
    private int mTaskIndex = 0;
    /**
     * Default only; the constructor replaces it with the configured limit.
     */
    private int mMaxDaysLimit = 11;

    /** 延迟执行网络请求消息 */
    private static final int MSG_DELAY_RUN_NET_REQUEST = 100;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this object; each message runs the next step of the cycle.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DELAY_RUN_NET_REQUEST) {
                // With no network the message is dropped, so neither a new request nor
                // oneNoticeCycleDone follows until startAllTask is called again.
                if (isConnectInternet()) {
                    // True means the parameters for one more request are already in the data
                    // source, and the action reads them.
                    if (getSingleNetTaskToRun()) {
                        mActionHelper.runHandAction("action_notice_service_get_ticket_left");
                    } else {
                        // No day and no entry is left, so the owner is told that the pass over all
                        // entries is finished.
                        mITicketNoticeControlBack.oneNoticeCycleDone();
                        LogUtils.e(tag, "mITicketNoticeControlBack.oneNoticeCycleDone()");
                    }
                }
            }
            super.handleMessage(msg);
        }

    };

    /**
     * The argument must also implement ITicketNoticeControlBack, or the cast throws
     * ClassCastException.
     */
    public TicketLeftControl(IControlBack iTicketNoticeControlBack) {
        // 强制转型成接口
        mITicketNoticeControlBack = (ITicketNoticeControlBack) iTicketNoticeControlBack;
        mTaskIndex = 0;

        // Number of days from today, today included, that can be queried; it sets the end of the
        // bookable window.
        mMaxDaysLimit = ActionHelper.mConfigStorage.getInt("ticket_list_ticket_max_day_limit");

        mGovDateStart = Calendar.getInstance();
        mGovDateStart.set(Calendar.HOUR_OF_DAY, 1);
        // Only hour and minute are set; seconds and milliseconds keep the current time, which the
        // day-key comparisons ignore.
        mGovDateStart.set(Calendar.MINUTE, 1);

        mGovDateEnd = Calendar.getInstance();
        mGovDateEnd.set(Calendar.HOUR_OF_DAY, 23);
        mGovDateEnd.set(Calendar.MINUTE, 50);

        // A lenient Calendar carries an overflowing day into the next month: with a limit of 11
        // and today the 25th of a 30-day month, DATE becomes 35, which is the 5th of the next
        // month.
        mGovDateEnd.set(Calendar.DATE, mGovDateEnd.get(Calendar.DATE) + mMaxDaysLimit - 1);
    }

    public void setServiceContextToControl(Context context) {
        mContextService = context;
    }

    /**
     * Starts a new pass from the first unnoticed entry; a request is sent only between 07:00 and
     * 22:59 and only when a network is available.
     */
    public void startAllTask() {

        mTaskIndex = 0;

        // Clearing the window makes the first selection skip the next-day path and load an entry.
        mSearchDateStart = null;
        mSearchDateEnd = null;

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // Outside these hours nothing runs and no callback is made, so the pass does not start.
        if (hour >= 7 && hour < 23) {
            if (isConnectInternet()) {
                if (getSingleNetTaskToRun()) {
                    mActionHelper.runHandAction("action_notice_service_get_ticket_left");
                } else {
                    mITicketNoticeControlBack.oneNoticeCycleDone();
                }
            }
        }
    }

    public void startSingleTrainTask(String trainNo) {
    }

    /**
     * Tries the next day of the current entry first and, when that entry is used up, moves to the
     * next entry. Any exception, such as a date that does not parse, returns false and so ends the
     * pass.
     */
    private boolean getSingleNetTaskToRun() {

        boolean isNeedTask = false;

        try {

            if (getDateTaskWhenOneTrainSelected()) {
                isNeedTask = true;
            } else if (getFirstDateTaskByTrainNo()) {
                isNeedTask = true;
                LogUtils.e(tag, "if(getSingleNetTaskToRun())");
                // 获得任务成功
            } else {
                isNeedTask = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            isNeedTask = false;
        }

        return isNeedTask;

    }

    /**
     * Moves the search start forward one day and reports whether it is still on or before the end
     * day; it returns false when no entry is loaded yet.
     */
    private boolean getDateTaskWhenOneTrainSelected() {
        boolean isHaveTask = true;
        LogUtils.e(tag, "getDateTask()");
        if (mSearchDateStart != null && mSearchDateEnd != null) {
            // Setting DAY_OF_YEAR one past the last day of the year rolls into the next year on a
            // lenient Calendar, and dayKey still orders the two days correctly.
            mSearchDateStart.set(Calendar.DAY_OF_YEAR, mSearchDateStart.get(Calendar.DAY_OF_YEAR) + 1);

            mSearchDateStart.set(Calendar.HOUR_OF_DAY, 1);
            mSearchDateStart.set(Calendar.MINUTE, 1);
            mSearchDateStart.set(Calendar.SECOND, 1);

            // Comparison goes through dayKey, so only the day counts here and the hours set above
            // do not change the result.
            mSearchDateEnd.set(Calendar.HOUR_OF_DAY, 12);

            if (dayKey(mSearchDateStart) <= dayKey(mSearchDateEnd)) {
                // Only the date changes; station codes and the empty train number stay from the
                // saveAllParams call for this entry.
                saveDateParams(mSearchDateStart);
                isHaveTask = true;
            } else {
                isHaveTask = false;
            }
        } else {
            isHaveTask = false;
        }
        return isHaveTask;
    }

    /**
     * Reads every saved entry, newest notice_start_date first, and keeps the ones not yet noticed.
     * It takes the entry at mTaskIndex and clips its date range to the bookable window, then saves
     * the query parameters. The list is rebuilt on each call, so the index counts positions in the
     * current filtered order.
     */
    private boolean getFirstDateTaskByTrainNo() throws Exception {

        LogUtils.e(tag, "getFirstDateTaskByTrainNo():mTaskIndex=" + mTaskIndex);
        boolean isHaveTask = false;
        // 返回查询结果
        List<TFNoticeTicketItem> ticketList = new LinkedList<TFNoticeTicketItem>();
        Cursor mCur = mContextService.getContentResolver().query(
                FavoritesTrainsProvider.URI_NOTICE_TICKET, null, null, null,
                "notice_start_date desc");
        // An empty or null cursor yields no task, which ends the pass.
        if (mCur != null && mCur.getCount() > 0) {
            mCur.moveToFirst();

            for (int i = 0; i < mCur.getCount(); i++) {
                mCur.moveToPosition(i);

                TFNoticeTicketItem mT = new TFNoticeTicketItem();
                mT.station_train_code = mCur.getString(mCur
                        .getColumnIndex("train_no"));
                mT.train_no = mCur
                        .getString(mCur
                                .getColumnIndex("train_no_3"));

                mT.notice_history_date_time = mCur
                        .getString(mCur
                                .getColumnIndex("notice_history_date_time"));

                mT.is_noticed = mCur
                        .getString(mCur
                                .getColumnIndex("is_noticed"));

                mT.seat_type = mCur
                        .getString(mCur
                                .getColumnIndex("seat_type"));
                mT.from_station_name = mCur
                        .getString(mCur
                                .getColumnIndex("start_station_name"));
                mT.from_station_telecode = mCur
                        .getString(mCur
                                .getColumnIndex("start_station_code"));
                mT.to_station_name = mCur
                        .getString(mCur
                                .getColumnIndex("to_station_name"));
                mT.to_station_telecode = mCur
                        .getString(mCur
                                .getColumnIndex("to_station_code"));
                mT.start_time = mCur
                        .getString(mCur
                                .getColumnIndex("start_time"));
                mT.arrive_time = mCur
                        .getString(mCur
                                .getColumnIndex("arrive_time"));
                mT.notice_start_date = mCur
                        .getString(mCur
                                .getColumnIndex("notice_start_date"));
                mT.notice_end_date = mCur
                        .getString(mCur
                                .getColumnIndex("notice_end_date"));

                mT.id_from_create_time = mCur
                        .getString(mCur
                                .getColumnIndex("id_create_time"));

                // Entries marked with any value other than null or "N" are left out of the queue.
                if (mT.is_noticed == null || "N".equals(mT.is_noticed)) {
                    ticketList.add(mT);
                }
            }
            mCur.close();

            // An index past the end of the list means every entry has been taken in this pass.
            if (mTaskIndex >= 0 && mTaskIndex < ticketList.size()) {

                TFNoticeTicketItem tempTask = ticketList.get(mTaskIndex);

                // The index moves forward before the range is checked, so an entry with an empty
                // range is not chosen again.
                mTaskIndex++;

                if (tempTask != null) {

                    LogUtils.e(tag, "tempTask.notice_start_date=" + tempTask.notice_start_date);
                    LogUtils.e(tag, "tempTask.notice_end_date=" + tempTask.notice_end_date);

                    SimpleDateFormat dfNoticeStart = new SimpleDateFormat("yyyy-MM-dd");
                    // After parse, each format's own calendar holds the parsed day at midnight;
                    // one format per date keeps the two calendars separate.
                    dfNoticeStart.parse(tempTask.notice_start_date);

                    SimpleDateFormat dfNoticeEnd = new SimpleDateFormat("yyyy-MM-dd");
                    dfNoticeEnd.parse(tempTask.notice_end_date);

                    Calendar calNoticeStart = Calendar.getInstance();
                    calNoticeStart = dfNoticeStart.getCalendar();

                    Calendar calNoticeEnd = Calendar.getInstance();
                    calNoticeEnd = dfNoticeEnd.getCalendar();

                    // The start becomes the later of the entry start and today. The gov value is
                    // copied, so advancing the search start never moves mGovDateStart.
                    if (dayKey(calNoticeStart) <= dayKey(mGovDateStart)) {
                        mSearchDateStart = getNewCalendarInstanceCodeValue(mGovDateStart);
                    } else {
                        mSearchDateStart = calNoticeStart;
                    }

                    // The end becomes the earlier of the entry end and the last bookable day. For
                    // example, a range from three days ago to twenty days ahead, with a limit of
                    // 11, gives today through today plus 10.
                    if (dayKey(calNoticeEnd) <= dayKey(mGovDateEnd)) {
                        mSearchDateEnd = calNoticeEnd;
                    } else {
                        mSearchDateEnd = getNewCalendarInstanceCodeValue(mGovDateEnd);
                    }

                    if (dayKey(mSearchDateStart) <= dayKey(mSearchDateEnd)) {
                        saveAllParams(tempTask, mSearchDateStart);
                        isHaveTask = true;
                    } else {
                        // The range is empty, for example an entry that ended before today, so
                        // this recursion tries the next entry. Each call raises mTaskIndex, which
                        // bounds the depth by the list size.
                        isHaveTask = getFirstDateTaskByTrainNo();
                    }
                }

            }
        } else {
            if (mCur != null) {
                mCur.close();
            }
            isHaveTask = false;
        }

        return isHaveTask;
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {

        // Result columns are read only when the action now running is the ticket-left query; for
        // any other action the list stays null and no seat check is made.
        String key = mActionHelper.getCurrentRunningAction().getActionResultKey();

        List<TFTicketItem> mTicketItemList = null;

        if ("action_notice_service_get_ticket_left".equals(key)) {
            // 车次信息配置
            int[] baseInfoConfig = ActionHelper.mConfigStorage
                    .getIntArr("notice_service_ticket_list_ticket_base_info");
            // 车次信息最大配置
            int baseSizeConfig = ActionHelper.mConfigStorage
                    .getInt("notice_service_ticket_list_ticket_base_size");
            // 剩票信息配置
            int[] leftInfoConfig = ActionHelper.mConfigStorage.getIntArr("ticket_list_ticket_left_info_new");
            // 剩票信息最大配置
            int leftSizeConfig = ActionHelper.mConfigStorage.getInt("ticket_list_ticket_left_size_new");
            // 车次基本信息在剩票二维数组中的位置
            int[] ticketBaseInfoInLeftConfig = ActionHelper.mConfigStorage
                    .getIntArr("ticket_list_ticket_base_info_in_left");

            mTicketItemList = new LinkedList<TFTicketItem>();
            DataItem ticketBaseData = ActionHelper.mDataSource
                    .getDataItem("res_notice_service_ticket_list_ticket_base_info");
            DataItem ticketLeftData = ActionHelper.mDataSource
                    .getDataItem("res_notice_service_ticket_list_ticket_left_info");

            // Every config array must exist and be long enough for the indices used below;
            // leftInfoConfig needs 11 entries for seat classes 0 to 10.
            if (ticketBaseData != null && ticketBaseData.isArrayTwoDimensionalOK()
                    && ticketLeftData != null && ticketLeftData.isArrayTwoDimensionalOK()
                    && baseInfoConfig != null && baseInfoConfig.length >= 3 && leftInfoConfig != null
                    && leftInfoConfig.length >= 11 && baseSizeConfig > 0 && leftSizeConfig > 0
                    && ticketBaseInfoInLeftConfig != null && ticketBaseInfoInLeftConfig.length > 0) {

                String[][] ticketBase = ticketBaseData.getStringArrayTwoDimensionalData();
                String[][] ticketLeft = ticketLeftData.getStringArrayTwoDimensionalData();

                // Base and left rows are paired by position, so both arrays must have the same
                // number of rows.
                if (ticketBase != null && ticketBase.length > 0 && ticketLeft != null
                        && ticketLeft.length == ticketBase.length) {

                    for (int i = 0; i < ticketBase.length; i++) {
                        // 如果剩票数据行正确
                        if (ticketLeft[i].length >= leftSizeConfig) {
                            TFTicketItem ticketItem = new TFTicketItem();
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

                            // A short base row still adds the item, but marked disabled, and
                            // isHaveSeat ignores disabled items.
                            if (ticketBase[i].length >= baseSizeConfig) {
                                ticketItem.trainno3 = ticketBase[i][baseInfoConfig[0]];
                                ticketItem.from_station_telecode = ticketBase[i][baseInfoConfig[1]];
                                ticketItem.to_station_telecode = ticketBase[i][baseInfoConfig[2]];
                                ticketItem.isEnabled = true;
                                // Train code, stations and times come from columns of the left
                                // row, picked by the base-in-left index config.
                                ticketItem.station_train_code = ticketLeft[i][ticketBaseInfoInLeftConfig[0]];
                                ticketItem.lishi = ticketLeft[i][ticketBaseInfoInLeftConfig[1]];
                                ticketItem.train_start_time = ticketLeft[i][ticketBaseInfoInLeftConfig[2]];
                                ticketItem.from_station_name = ticketLeft[i][ticketBaseInfoInLeftConfig[3]];
                                ticketItem.arrive_time = ticketLeft[i][ticketBaseInfoInLeftConfig[4]];
                                ticketItem.to_station_name = ticketLeft[i][ticketBaseInfoInLeftConfig[5]];
                            } else {
                                ticketItem.isEnabled = false;
                            }

                            mTicketItemList.add(ticketItem);
                        }
                    }
                }
            }

        }

        if ("action_notice_service_get_ticket_left".equals(key)) {
            // seat_type以逗号分隔，取值为'全部,商务座,特等座,一等座,二等座,高级软卧,软卧,硬卧,软座,硬座,无座,其它'
            if (isHaveSeat(mCurrentTaskTicket, mTicketItemList)) {
                try {
                    showNotice();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Posted after every result, matched or not; this delay is what spaces the requests and
        // moves the cycle on.
        mHandler.sendEmptyMessageDelayed(MSG_DELAY_RUN_NET_REQUEST, 5 * 1000);
    }

    /**
     * Passes a copy of the search day so the callback cannot move the window, then pushes the
     * start past the end so the entry's other days are skipped.
     */
    private void showNotice() throws Exception {
        mITicketNoticeControlBack.showNotice(mCurrentTaskTicket,
                getNewCalendarInstanceCodeValue(mSearchDateStart), seatLeftToShow.toString());
        endDateTaskIfGetNotice();
    }

    /**
     * Finds the enabled result whose train code equals the entry's and stops at the first one with
     * a wanted seat free. When it returns true, seatLeftToShow describes that train.
     */
    private boolean isHaveSeat(TFNoticeTicketItem ticketTask, List<TFTicketItem> ticketResultList) {
        boolean isHaveSeat = false;
        if (ticketTask != null && ticketResultList != null && ticketResultList.size() > 0) {
            for (TFTicketItem t : ticketResultList) {
                if (t != null && t.isEnabled && ticketTask.station_train_code.equals(t.station_train_code)) {
                    try {
                        isHaveSeat = isPairSeatType(t, ticketTask);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // For example, a null seat_type throws inside isPairSeatType, and that
                        // counts as no seat.
                        return false;
                    }
                    if (isHaveSeat) {
                        break;
                    }
                }
            }
        }
        return isHaveSeat;
    }

    /**
     * Splits the entry's comma-separated seat types and checks each wanted class against the
     * result. A class counts as free when its value is not null and differs from the two
     * configured markers and from char0. For example, with seat types "二等座,无座", a secondClassSeat
     * of "12" and a noSeat equal to char0, the result is true and the text is "二等座12 ".
     */
    private boolean isPairSeatType(TFTicketItem ticketItem, TFNoticeTicketItem task)
            throws Exception {

        boolean isPairSeat = false;
        String char0 = "无";
        String charNoSuchTicketClass = ActionHelper.mConfigStorage
                .getConfigItem("ticket_list_ticket_char_no_such_ticket_class");
        String charCanNotSale = ActionHelper.mConfigStorage
                .getConfigItem("ticket_list_ticket_char_ticket_can_not_sale");

        // Started fresh on every call, so text from an earlier train or task never stays behind.
        seatLeftToShow = new StringBuilder();

        String[] seatType = task.seat_type.split(",");
        if (seatType != null && seatType.length > 0) {
            for (String s : seatType) {

                LogUtils.e(tag, "isPairSeatType():seatType=" + s);

                // When "全部" and a named class both appear in the list, that class is tested twice
                // and its text is appended twice.
                if ((mCharAllSeat.equals(s) || "商务座".equals(s)) && ticketItem.businessSeat != null
                        && (!ticketItem.businessSeat.equals(charNoSuchTicketClass))
                        && (!ticketItem.businessSeat.equals(char0))
                        && (!ticketItem.businessSeat.equals(charCanNotSale))) {
                    isPairSeat = true;
                    seatLeftToShow.append("商务座").append(ticketItem.businessSeat).append(" ");
                }

                if ((mCharAllSeat.equals(s) || "特等座".equals(s)) && ticketItem.principalSeat != null
                        && (!ticketItem.principalSeat.equals(charNoSuchTicketClass))
                        && (!ticketItem.principalSeat.equals(char0))
                        && (!ticketItem.principalSeat.equals(charCanNotSale))) {
                    isPairSeat = true;
                    seatLeftToShow.append("特等座").append(ticketItem.principalSeat).append(" ");
                }

                if ((mCharAllSeat.equals(s) || "一等座".equals(s)) && ticketItem.firstClassSeat != null
                        && (!ticketItem.firstClassSeat.equals(charNoSuchTicketClass))
                        && (!ticketItem.firstClassSeat.equals(char0))
                        && (!ticketItem.firstClassSeat.equals(charCanNotSale))) {
                    isPairSeat = true;
                    seatLeftToShow.append("一等座").append(ticketItem.firstClassSeat).append(" ");
                }

                if ((mCharAllSeat.equals(s) || "二等座".equals(s)) && ticketItem.secondClassSeat != null
                        && (!ticketItem.secondClassSeat.equals(charNoSuchTicketClass))
                        && (!ticketItem.secondClassSeat.equals(char0))
                        && (!ticketItem.secondClassSeat.equals(charCanNotSale))) {
                    isPairSeat = true;
                    seatLeftToShow.append("二等座").append(ticketItem.secondClassSeat).append(" ");
                }

                if ((mCharAllSeat.equals(s) || "高级软卧".equals(s)) && ticketItem.advancedSoftSleeper != null
                        && (!ticketItem.advancedSoftSleeper.equals(charNoSuchTicketClass))
                        && (!ticketItem.advancedSoftSleeper.equals(char0))
                        && (!ticketItem.advancedSoftSleeper.equals(charCanNotSale))) {
                    isPairSeat = true;
                    seatLeftToShow.append("高级软卧").append(ticketItem.advancedSoftSleeper).append(" ");
                }

                if ((mCharAllSeat.equals(s) || "软卧".equals(s)) && ticketItem.softSleeper != null
                        && (!ticketItem.softSleeper.equals(charNoSuchTicketClass))
                        && (!ticketItem.softSleeper.equals(char0))
                        && (!ticketItem.softSleeper.equals(charCanNotSale))) {
                    isPairSeat = true;
                    seatLeftToShow.append("软卧").append(ticketItem.softSleeper).append(" ");
                }

                if ((mCharAllSeat.equals(s) || "硬卧".equals(s)) && ticketItem.hardSleeper != null
                        && (!ticketItem.hardSleeper.equals(charNoSuchTicketClass))
                        && (!ticketItem.hardSleeper.equals(char0))
                        && (!ticketItem.hardSleeper.equals(charCanNotSale))) {
                    isPairSeat = true;
                    seatLeftToShow.append("硬卧").append(ticketItem.hardSleeper).append(" ");
                }

                if ((mCharAllSeat.equals(s) || "软座".equals(s)) && ticketItem.softSeat != null
                        && (!ticketItem.softSeat.equals(charNoSuchTicketClass))
                        && (!ticketItem.softSeat.equals(char0))
                        && (!ticketItem.softSeat.equals(charCanNotSale))) {
                    isPairSeat = true;
                    seatLeftToShow.append("软座").append(ticketItem.softSeat).append(" ");
                }

                if ((mCharAllSeat.equals(s) || "硬座".equals(s)) && ticketItem.hardSeat != null
                        && (!ticketItem.hardSeat.equals(charNoSuchTicketClass))
                        && (!ticketItem.hardSeat.equals(char0))
                        && (!ticketItem.hardSeat.equals(charCanNotSale))) {
                    isPairSeat = true;
                    seatLeftToShow.append("硬座").append(ticketItem.hardSeat).append(" ");
                }

                if ((mCharAllSeat.equals(s) || "无座".equals(s)) && ticketItem.noSeat != null
                        && (!ticketItem.noSeat.equals(charNoSuchTicketClass))
                        && (!ticketItem.noSeat.equals(char0))
                        && (!ticketItem.noSeat.equals(charCanNotSale))) {
                    isPairSeat = true;
                    seatLeftToShow.append("无座").append(ticketItem.noSeat).append(" ");
                }

                if ((mCharAllSeat.equals(s) || "其它".equals(s) || mCharAllSeat.equals(s))
                        && ticketItem.otherSeat != null
                        && (!ticketItem.otherSeat.equals(charNoSuchTicketClass))
                        && (!ticketItem.otherSeat.equals(char0))
                        && (!ticketItem.otherSeat.equals(charCanNotSale))) {
                    isPairSeat = true;
                    seatLeftToShow.append("其它").append(ticketItem.otherSeat).append(" ");
                }

            }
        }

        LogUtils.d(tag, "isPairSeatType():" + seatLeftToShow.toString());

        return isPairSeat;
    }

    /**
     * Example: with an end of 30 April the start becomes 2 May, and the next step adds one more
     * to make 3 May, which is beyond the end.
     */
    private void endDateTaskIfGetNotice() {
        // 为了让日期任务结束的简单一些，这里设置为结束日期加2
        mSearchDateStart.setTimeInMillis(mSearchDateEnd.getTimeInMillis());
        // Calendar.add rolls the month and year over, so the start ends up two days past the end.
        // The next day step then finds no day left and moves to the next entry.
        mSearchDateStart.add(Calendar.DATE, 2);
    }

    /** The day as year and day of year, so that days compare across the new year. */
    private static int dayKey(Calendar c) {
        // Day of year is at most 366, below 1000, so keys follow calendar order: day 366 of a year
        // gives year*1000+366, and day 1 of the next year gives (year+1)*1000+1, which is larger.
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Saves the entry as the current task and writes the four parameters that the query action
     * reads from the shared data source.
     */
    private void saveAllParams(TFNoticeTicketItem ticketTask, Calendar searchDate) {
        mCurrentTaskTicket = ticketTask;
        // 第一步，将查询的出发站代码，存入到数据和参数中
        DataItem fromCodeData = new DataItem();
        fromCodeData.setStringData(ticketTask.from_station_telecode);
        ActionHelper.mDataSource.putDataItem("key_notice_service_ticket_list_from_station_telecode",
                fromCodeData);

        // 第二步，将查询的到达站代码，存入到数据和参数中
        DataItem toCodeData = new DataItem();
        toCodeData.setStringData(ticketTask.to_station_telecode);
        ActionHelper.mDataSource.putDataItem("key_notice_service_ticket_list_to_station_telecode",
                toCodeData);

        // 第三步，将查询的日期，存入到数据和参数中
        DataItem dateData = new DataItem();
        dateData.setStringData(StringUtils.formatDateWithoutTime(searchDate));
        ActionHelper.mDataSource.putDataItem("key_notice_service_ticket_list_train_date", dateData);

        // 第四步，全部查询的车票信息，不必限制车次号
        DataItem trainNoData = new DataItem();
        // An empty train number requests every train on the route; the wanted train is picked out
        // later by station_train_code in isHaveSeat.
        trainNoData.setStringData("");
        ActionHelper.mDataSource.putDataItem("key_notice_service_ticket_list_train_no", trainNoData);

    }

    /**
     * Only the date parameter is replaced, for later days of the same entry.
     */
    private void saveDateParams(Calendar searchDate) {
        DataItem dateData = new DataItem();
        dateData.setStringData(StringUtils.formatDateWithoutTime(searchDate));
        ActionHelper.mDataSource.putDataItem("key_notice_service_ticket_list_train_date", dateData);
    }

    @Override
    protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
        // Routes the action helper's download results to onHttpDownLoadDone.
        return this;
    }

    @Override
    protected String initActionHelperActionListKey() {
        return "list_action_notice_service";
    }

    /**
     * Returns true when no earlier notice is recorded. For an entry already noticed, it returns
     * true only once more than five minutes have passed since the recorded notice time, for
     * example 10:06 after a notice at 10:00. A time that does not parse also gives true.
     */
    private boolean canNoticeConsiderHistoryCal(String noticeHistory) {

        LogUtils.e(tag,
                "canNoticeConsiderHistoryCal():noticeHistory=" + noticeHistory + "@"
                        + mCurrentTaskTicket.station_train_code);
        if (noticeHistory == null || noticeHistory.length() <= 1) {
            return true;
        }

        try {
            if (mCurrentTaskTicket != null && mCurrentTaskTicket.isNoticed()) {

                String noticeHisTime = mCurrentTaskTicket.notice_history_date_time;

                SimpleDateFormat dfNoticeHis = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                dfNoticeHis.parse(noticeHisTime);

                Calendar his = Calendar.getInstance();
                his = dfNoticeHis.getCalendar();

                // Setting MINUTE past 59 carries into the hour on a lenient Calendar, so 10:58
                // plus 5 becomes 11:03.
                his.set(Calendar.MINUTE, his.get(Calendar.MINUTE) + 5);

                Calendar now = Calendar.getInstance();

                LogUtils.e(tag, "noticeHisTime=" + StringUtils.formatDateWithoutTime(his));
                LogUtils.e(tag, "now=" + StringUtils.formatDateWithoutTime(now));

                if (his.before(now)) {
                    return true;
                } else {
                    return false;
                }

            } else if (mCurrentTaskTicket == null || mCurrentTaskTicket.isNoticed()) {

                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Returns a new Calendar at the same instant, so changes to the copy never reach the source; a
     * null source gives the current time.
     */
    private Calendar getNewCalendarInstanceCodeValue(Calendar cal) {
        Calendar temp = Calendar.getInstance();
        if (cal != null) {
            temp.setTimeInMillis(cal.getTimeInMillis());
        }
        return temp;
    }

    /**
     * 判断网络是否可用
     * 
     * @return 如果网络可用则返回true
     */
    private boolean isConnectInternet() {
        ConnectivityManager conManager = (ConnectivityManager) mContextService
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, which counts as not
        // connected.
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        return networkInfo != null ? networkInfo.isAvailable() : false;
    }
}
