/*
 * Loads the completed orders for a recent window of months and turns the server's flat result
 * array into ticket items. It groups those items by order number and hands them to the callback,
 * and it also syncs upcoming trips into a departure-reminder table. getCompletedOrders clears
 * stale results, stores the date range in the shared data source and starts an action chain. When
 * the action whose result key is the completed-order one finishes, onHttpDownLoadDone parses the
 * result, saves reminders and then groups and sorts the orders. Every step reads and writes
 * ActionHelper.mDataSource and mConfigStorage through string keys.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.icontroller.train.IOrderListCompletedControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IOrderListCompletedControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.rules.DataItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 已完成订单控制类
 */
public class OrderListCompletedControl extends BaseControl implements NetworkManager.OnHttpDownloadListener, IOrderListCompletedControl {

    private static final String tag = "OrderListCompletedControl";
    private IOrderListCompletedControlBack mIOrderListCompletedControlBack;
    /**
     * Status and action texts are loaded from config in the constructor and compared against
     * parsed fields to decide whether a ticket can be refunded or rescheduled.
     */
    private String mStatusPayed = "";
    private String mStatusResigned = "";
    private String mActionRefund = "";
    /**
     * Sorts order groups by the departure time of each group's first ticket, latest first; a null
     * or empty group, or a null first ticket, compares as equal to anything.
     */
    final Comparator<List<TFTicketInfoItem>> orderListListComparator = new Comparator<List<TFTicketInfoItem>>() {
        public int compare(List<TFTicketInfoItem> object1, List<TFTicketInfoItem> object2) {
            int result = 0;
            if (object1 == null || object1.size() <= 0 || object2 == null || object2.size() <= 0) {
                return result;
            }
            TFTicketInfoItem tic1 = object1.get(0);
            TFTicketInfoItem tic2 = object2.get(0);
            if (tic1 == null || tic2 == null) {
                return result;
            }
            if (tic1.departureDateTimeInMills < tic2.departureDateTimeInMills) {
                result = 1;
            } else if (tic1.departureDateTimeInMills > tic2.departureDateTimeInMills) {
                result = -1;
            }
            return result;
        }
    };

    /**
     * The callback must implement IOrderListCompletedControlBack, because the cast below throws
     * ClassCastException for any other IControlBack.
     */
    public OrderListCompletedControl(IControlBack iOrderListCompletedControlBack) {
        super();
        mIOrderListCompletedControlBack = (IOrderListCompletedControlBack) iOrderListCompletedControlBack;
        mStatusPayed = ActionHelper.mConfigStorage.getConfigItem("order_list_completed_order_status_had_payed_order");
        mStatusResigned = ActionHelper.mConfigStorage.getConfigItem("order_list_completed_order_status_had_resign_order");
        mActionRefund = ActionHelper.mConfigStorage.getConfigItem("order_list_completed_order_action_refund_order");
        dismissLoadingDialog();
    }

    /**
     * Cursor for the no-argument getCompleteTicketkey; it starts at -1 so that the first call
     * returns element 0.
     */
    private int mComPleteTicketKeyIndex = -1;

    public void getCompletedOrders() {
        // Stale result keys are removed first, so a failed or empty reply cannot be parsed as a
        // previous query's orders.
        noUsageData();
        dismissLoadingDialog();
        Calendar c = Calendar.getInstance();
        String now = StringUtils.formatDateWithoutTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                                                       c.get(Calendar.DAY_OF_MONTH));
        // The window defaults to one month when the config value is zero or negative. Calendar is
        // lenient, so a negative month rolls into the year before: with the current month index 1
        // and a config of 3, MONTH is set to -2, which resolves to index 10 of the previous year.
        int monthConfig = ActionHelper.mConfigStorage.getInt("order_list_complete_order_search_months");
        if (monthConfig > 0) {
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) - monthConfig);
        } else {
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
        }
        String before = StringUtils.formatDateWithoutTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
            .get(Calendar.DAY_OF_MONTH));
        DataItem nowData = new DataItem();
        nowData.setStringData(now);
        ActionHelper.mDataSource.putDataItem("key_order_list_complete_order_to_date", nowData);
        DataItem beforeData = new DataItem();
        beforeData.setStringData(before);
        ActionHelper.mDataSource.putDataItem("key_order_list_complete_order_from_date", beforeData);
        // This starts the action chain; the parsed result arrives later through
        // onHttpDownLoadDone, not from this call.
        mActionHelper.runHandAction("action_order_list_get_token_for_complete_order");
    }

    public void resignCompletedOrder(String ticketKey) {
        DataItem temp = new DataItem();
        temp.setStringData(ticketKey);
        ActionHelper.mDataSource.putDataItem("key_order_list_selected_refund_ticket_key", temp);
        DataItem temp2 = new DataItem();
        // The reschedule key is the selected ticket key followed by a colon, while the refund key
        // holds the bare ticket key.
        temp2.setStringData(ticketKey + ":");
        ActionHelper.mDataSource.putDataItem("key_ticket_key_for_resign_ticket", temp2);
        mIOrderListCompletedControlBack.resignOrderDone();
    }

    public void refundCompletedOrder(String ticketKey) {
        DataItem temp = new DataItem();
        temp.setStringData(ticketKey);
        ActionHelper.mDataSource.putDataItem("key_order_list_selected_refund_ticket_key", temp);
        mIOrderListCompletedControlBack.refundOrderDone();
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Downloads from earlier steps of the chain, such as the token request, only get logged;
        // parsing runs just for the completed-order action.
        String key = mActionHelper.getCurrentRunningAction().getActionResultKey();
        if (key != null && key.equals("action_order_list_get_complete_order")) {
            getCompletedOrderBackData();
            dismissLoadingDialog();
        }
        LogUtils.e(tag, "onHttpDownLoadDone():key=" + key);
    }

    private void getCompletedOrderBackData() {
        DataItem orderListValue = ActionHelper.mDataSource
            .getDataItem("res_order_list_complete_order_value_for_new_ui");
        if (orderListValue != null && orderListValue.isStringArrayOK()) {
            String[] orderListValueArr = orderListValue.getStringArrayData();
            // arrIndex maps 14 field slots (start date through order action) to offsets inside one
            // record of arrLength consecutive strings.
            int[] arrIndex = ActionHelper.mConfigStorage.getIntArr("order_list_completed_order_array_index");
            int arrLength = ActionHelper.mConfigStorage
                .getInt("order_list_completed_order_array_length");
            List<TFTicketInfoItem> listData = new ArrayList<TFTicketInfoItem>();
            // data is correct
            if (orderListValueArr != null && orderListValueArr.length % arrLength == 0) {
                TFTicketInfoItem ticItem = null;
                // The pattern carries no year, so each parsed date gets the formatter's default
                // year, which the code below replaces.
                SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日HH:mm开"); // time of departure 发车时间

                Calendar nowTime = Calendar.getInstance();
                for (int i = 0; i < orderListValueArr.length; i++) {
                    // A record starts at offset arrIndex[0], where a new item is created. The
                    // offset arrIndex[13] finishes the item, so the other offsets must fall
                    // between them for their fields to land on the current item before it is
                    // evaluated and added.
                    if ((i % arrLength) == arrIndex[0]) {
                        ticItem = new TFTicketInfoItem();
                        ticItem.trainStartDate = orderListValueArr[i];
                    } else if ((i % arrLength) == arrIndex[1]) {
                        ticItem.trainNo = orderListValueArr[i];
                    } else if ((i % arrLength) == arrIndex[2]) {
                        ticItem.fromStationName = orderListValueArr[i];
                    } else if ((i % arrLength) == arrIndex[3]) {
                        ticItem.toStationName = orderListValueArr[i];
                    } else if ((i % arrLength) == arrIndex[4]) {
                        ticItem.fromStationTime = orderListValueArr[i];
                    } else if ((i % arrLength) == arrIndex[5]) {
                        ticItem.carriageNumber = orderListValueArr[i];
                    } else if ((i % arrLength) == arrIndex[6]) {
                        ticItem.seatNumber = orderListValueArr[i];
                    } else if ((i % arrLength) == arrIndex[7]) {
                        ticItem.seatType = orderListValueArr[i];
                    } else if ((i % arrLength) == arrIndex[8]) {
                        ticItem.ticketType = orderListValueArr[i];
                    } else if ((i % arrLength) == arrIndex[9]) {
                        ticItem.price = orderListValueArr[i];
                    } else if ((i % arrLength) == arrIndex[10]) {
                        ticItem.passengerName = orderListValueArr[i];
                    } else if ((i % arrLength) == arrIndex[11]) {
                        ticItem.cardType = orderListValueArr[i];
                    } else if ((i % arrLength) == arrIndex[12]) {
                        ticItem.orderStatus = orderListValueArr[i];
                        // The status is cut at the first "(": "X(Y)" becomes "X". If "(" is the
                        // first character, the cut would be empty, so the original text is kept.
                        if (ticItem.orderStatus != null && ticItem.orderStatus.contains("(")) {
                            String sTemp = ticItem.orderStatus.substring(0, ticItem.orderStatus.indexOf("("));
                            if (sTemp != null && sTemp.length() > 0) {
                                ticItem.orderStatus = sTemp;
                            }
                        }
                    } else if ((i % arrLength) == arrIndex[13]) {
                        ticItem.orderAction = orderListValueArr[i];
                        // A ticket key is looked up only when the action text matches the refund
                        // action. A paid status then allows both refund and reschedule, a
                        // rescheduled status allows refund only, and any other status allows
                        // neither.
                        if (ticItem.orderAction != null && ticItem.orderAction.trim().equals(mActionRefund)) {
                            ticItem.ticketKey = getCompleteTicketkey(ticItem);
                            if (ticItem.orderStatus != null && mStatusPayed.equals(ticItem.orderStatus)) {
                                ticItem.isCanRefundInCompleted = true;
                                ticItem.isCanResignInCompleted = true;
                            } else if (ticItem.orderStatus != null
                                       && mStatusResigned.equals(ticItem.orderStatus)) {
                                ticItem.isCanRefundInCompleted = true;
                                ticItem.isCanResignInCompleted = false;
                            } else {
                                ticItem.isCanRefundInCompleted = false;
                                ticItem.isCanResignInCompleted = false;
                            }
                        } else {
                            ticItem.isCanRefundInCompleted = false;
                            ticItem.isCanResignInCompleted = false;
                        }
                        // The order number must be resolved here, after the status is trimmed,
                        // because matching requires the order's info string to contain the status
                        // text.
                        ticItem.orderNumber = getOrderNoByTicketInfo(ticItem);
                        try {
                            // Date and time strings are concatenated to fit the formatter. For
                            // example, "01月05日" plus "08:30开" parses to month index 0, day 5,
                            // 08:30.
                            String dateTime = ticItem.trainStartDate + ticItem.fromStationTime;
                            Date dateDeparture = formatter.parse(dateTime);
                            Calendar calDeparture = Calendar.getInstance();
                            calDeparture.setTime(dateDeparture);

                            // Calendar.MONTH is zero-based, so 11 is December and 0 is January. A
                            // January departure seen in December is placed in the next year, a
                            // December departure seen in January in the previous year; every
                            // other departure gets the current year.
                            if (nowTime.get(Calendar.MONTH) == 11 && calDeparture.get(Calendar.MONTH) == 0) {
                                calDeparture.set(Calendar.YEAR, nowTime.get(Calendar.YEAR) + 1);
                            } else if (nowTime.get(Calendar.MONTH) == 0 && calDeparture.get(Calendar.MONTH) == 11) {
                                calDeparture.set(Calendar.YEAR, nowTime.get(Calendar.YEAR) - 1);
                            } else {
                                calDeparture.set(Calendar.YEAR, nowTime.get(Calendar.YEAR));
                            }
                            ticItem.departureDateTimeInMills = calDeparture.getTimeInMillis();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Items with the rescheduled status are hidden from both the displayed
                        // list and the reminder sync.
                        if (ticItem.orderStatus == null || !"已改签".equals(ticItem.orderStatus)) {// 对已改签的做隐藏处理
                            listData.add(ticItem);
                        }
                    }
                }
                // 保存订单到闹钟提醒列表
                saveTicketInfoToSetNotice(listData);
                // Reminders are saved from the ungrouped list, and then the same items are grouped
                // by order and sorted before they reach the callback.
                mIOrderListCompletedControlBack.getCompletedOrdersDone(divideOrderListToMap(listData));
                return;
            } else {
                // no complete orders
                DataItem noCompleteOrder = ActionHelper.mDataSource.getDataItem("res_order_list_no_complete_orders");
                // This branch covers a null array or a length that is not a multiple of arrLength.
                // The callback receives the server's no-order message instead of a list.
                mIOrderListCompletedControlBack.getCompletedOrdersDoneNoOrder(noCompleteOrder
                    .getStringData());
            }
        } else {
            // no complete orders
            DataItem noCompleteOrder = ActionHelper.mDataSource.getDataItem("res_order_list_no_complete_orders");
            mIOrderListCompletedControlBack.getCompletedOrdersDoneNoOrder(noCompleteOrder.getStringData());
        }
    }

    /**
     * 按订单号将订单列表分组，并按发车时间降序排列各组
     * @param orderList
     * @return grouped order list
     */
    private List<List<TFTicketInfoItem>> divideOrderListToMap(List<TFTicketInfoItem> orderList) {
        // Items with a null order number are dropped. Items whose order number came back as "" all
        // share one group.
        HashMap<String, List<TFTicketInfoItem>> orderListMap = new HashMap<String, List<TFTicketInfoItem>>();
        if (orderList != null) {
            TFTicketInfoItem item;
            // Walking the list backwards makes each group hold its tickets in reverse of their
            // parsed order, and the comparator then reads a group's time from that last-parsed
            // ticket.
            for (int i = orderList.size() - 1; i >= 0; i--) {
                item = orderList.get(i);
                if (item != null && item.orderNumber != null) {
                    if (orderListMap.containsKey(item.orderNumber)) {
                        orderListMap.get(item.orderNumber).add(item);
                    } else {
                        List<TFTicketInfoItem> list = new ArrayList<TFTicketInfoItem>();
                        list.add(item);
                        orderListMap.put(item.orderNumber, list);
                    }
                }
            }
        }
        List<List<TFTicketInfoItem>> orderListList = new ArrayList<List<TFTicketInfoItem>>();
        Iterator<String> it = orderListMap.keySet().iterator();
        while (it != null && it.hasNext()) {
            String key = it.next();
            orderListList.add(orderListMap.get(key));
        }
        // HashMap iteration order is unspecified, but Collections.sort is stable, so groups whose
        // departure times are equal keep that arbitrary order.
        Collections.sort(orderListList, orderListListComparator); // list sort
        return orderListList;
    }

    /**
     * The two data arrays are parallel: the order-number string at index i belongs to the info
     * string at index i.
     */
    private String getOrderNoByTicketInfo(TFTicketInfoItem ticItem) {
        DataItem dataTicketInfo = ActionHelper.mDataSource
            .getDataItem("res_order_list_complete_order_forms_contains_order_no_and_tickets");
        DataItem dataOrderNo = ActionHelper.mDataSource
            .getDataItem("res_order_list_complete_order_forms_contains_order_no");
        if (dataTicketInfo.isStringArrayOK() && dataOrderNo.isStringArrayOK() && ticItem != null
            && ticItem.trainNo != null && ticItem.seatNumber != null && ticItem.passengerName != null
            && ticItem.trainStartDate != null && ticItem.orderStatus != null) {
            String[] infoArr = dataTicketInfo.getStringArrayData();
            String[] orderNoArr = dataOrderNo.getStringArrayData();
            String info;
            for (int i = 0; i < infoArr.length; i++) {
                info = infoArr[i];
                if (info == null)
                    continue;
                // The first info string that contains the train number, seat, passenger, start
                // date and status decides the order. A later order that matches as well is never
                // reached.
                if (info.contains(ticItem.trainNo)
                    && info.contains(ticItem.seatNumber)
                    && info.contains(ticItem.passengerName)
                    && info.contains(ticItem.trainStartDate)
                    && info.contains(ticItem.orderStatus)) {
                    String orderNo = orderNoArr[i];
                    // Only strings longer than 15 characters are used, and the trimmed characters
                    // 4 through 13 are taken. A 16-character string therefore yields at most 10
                    // characters.
                    if (orderNo != null && orderNo.length() > 15) {
                        return orderNo.substring(4, 14).trim();
                    }
                }
            }
        }
        // An empty string is returned when nothing matches, and divideOrderListToMap then groups
        // it like any other order number.
        return "";
    }

    /**
     * Each call advances the shared cursor by one, so successive calls walk the key array in
     * order. Once the cursor passes the end, every call returns null.
     */
    private String getCompleteTicketkey() {
        DataItem ticketKeyData = ActionHelper.mDataSource
            .getDataItem("res_order_list_complete_ticket_key");
        String[] orderTickeyKeyArr = ticketKeyData.getStringArrayData();
        if (orderTickeyKeyArr != null && orderTickeyKeyArr.length > 0) {
            mComPleteTicketKeyIndex++;
            if (mComPleteTicketKeyIndex < orderTickeyKeyArr.length) {
                return orderTickeyKeyArr[mComPleteTicketKeyIndex];
            }
        }
        return null;
    }

    /**
     * Finds the info string describing this exact seat, then returns the first ticket key that
     * appears inside it. Returns null when no info string matches or when no key occurs in the
     * matching string.
     */
    private String getCompleteTicketkey(TFTicketInfoItem ticItem) {

        if (ticItem != null) {
            DataItem ticketKeyData = ActionHelper.mDataSource
                .getDataItem("res_order_list_complete_ticket_key");
            String[] orderTickeyKeyArr = ticketKeyData.getStringArrayData();
            String[] ticketInfo = ActionHelper.mDataSource
                .getDataItemStringArray("res_order_list_complete_order_info_for_decide_wiche_tickey_a_ticket_has");
            if (ticketInfo != null && orderTickeyKeyArr != null) {
                for (String infoItem : ticketInfo) {
                    if (infoItem != null && infoItem.contains(ticItem.carriageNumber)
                        && infoItem.contains(ticItem.seatNumber)
                        && infoItem.contains(ticItem.passengerName)
                        && infoItem.contains(ticItem.trainNo)) {
                        for (String keyItem : orderTickeyKeyArr) {
                            if (keyItem != null) {
                                if (infoItem.contains(keyItem)) {
                                    return keyItem;
                                }
                            }
                        }
                    }
                }
            }

        }

        return null;
    }

    /**
     * 保存已完成订单 到 闹钟提醒内
     * @param orderList
     */
    private void saveTicketInfoToSetNotice(List<TFTicketInfoItem> orderList) {
        ContentResolver cr = ContextSaveUtils.getAppContext().getContentResolver();
        // Stale reminder rows are deleted before new ones are inserted, so the table follows the
        // current list.
        deleteUnuseableTrain(orderList);
        for (TFTicketInfoItem orderItem : orderList) {
            if (orderItem == null || orderItem.orderStatus == null) {
                continue;
            }
            // Only issued, paid and changed-ticket statuses create reminders. The same three
            // checks appear in deleteUnuseableTrain, so both methods must be changed together.
            if ("已出票".equals(orderItem.orderStatus.trim()) || "已支付".equals(orderItem.orderStatus.trim())
                || "改签票".equals(orderItem.orderStatus.trim())) {
                String dateTime = orderItem.trainStartDate + orderItem.fromStationTime;
                SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日HH:mm开"); // time of departure 发车时间
                try {
                    Calendar nowTime = Calendar.getInstance();
                    LogUtils.e(tag, "dateTime=" + dateTime);
                    Date dateDeparture = formatter.parse(dateTime);
                    Calendar calDeparture = Calendar.getInstance();
                    calDeparture.setTime(dateDeparture);
                    // The year is inferred the same way as in getCompletedOrderBackData, so
                    // reminder times match the list's sort times.
                    if (nowTime.get(Calendar.MONTH) == 11 && calDeparture.get(Calendar.MONTH) == 0) {
                        calDeparture.set(Calendar.YEAR, nowTime.get(Calendar.YEAR) + 1);
                    } else if (nowTime.get(Calendar.MONTH) == 0 && calDeparture.get(Calendar.MONTH) == 11) {
                        calDeparture.set(Calendar.YEAR, nowTime.get(Calendar.YEAR) - 1);
                    } else {
                        calDeparture.set(Calendar.YEAR, nowTime.get(Calendar.YEAR));
                    }

                    // Trips that have already departed are skipped, and each new row starts as not
                    // yet noticed, with the departure time in milliseconds.
                    if (calDeparture.after(nowTime)) {// 还没安全出行的
                        ContentValues values = new ContentValues();
                        values.put("train_no", orderItem.trainNo);
                        values.put("train_date", orderItem.trainStartDate);
                        values.put("train_start_time", orderItem.fromStationTime);
                        values.put("station_from", orderItem.fromStationName);
                        values.put("station_to", orderItem.toStationName);
                        values.put("passenger_name", orderItem.passengerName);
                        values.put("order_status", orderItem.orderStatus);
                        values.put("is_had_noticed", "N");
                        values.put("id_from_train_date_time",
                                   calDeparture.getTimeInMillis());
                        cr.insert(FavoritesTrainsProvider.URI_ORDER_INFO_FOR_NOTICE_DEPARTURE, values);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // send message to service
        ContextSaveUtils.getAppContext().sendBroadcast(
            new Intent("cn.jalvetix.trainfinder.service.train.notice_departure_time"));
    }

    /**
     * 删除不在当前订单列表中的提醒数据
     */
    private void deleteUnuseableTrain(List<TFTicketInfoItem> orderList) {
        ContentResolver cr = ContextSaveUtils.getAppContext().getContentResolver();
        Cursor cur = cr.query(FavoritesTrainsProvider.URI_ORDER_INFO_FOR_NOTICE_DEPARTURE, null, null, null, null);
        if (cur != null && orderList != null) {
            // A reminder row survives only if some item with a qualifying status has the same
            // train number and the same train date. The row's other columns play no part in the
            // match.
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                String trainNo = cur.getString(cur.getColumnIndex("train_no"));
                String trainDate = cur.getString(cur.getColumnIndex("train_date"));
                boolean isContains = false;
                for (TFTicketInfoItem item : orderList) {
                    if (item.orderStatus == null) {
                        continue;
                    }
                    if ("已出票".equals(item.orderStatus.trim()) || "已支付".equals(item.orderStatus.trim())
                        || "改签票".equals(item.orderStatus.trim())) {
                        if (trainNo != null && trainNo.equals(item.trainNo)) {
                            if (trainDate != null && trainDate.equals(item.trainStartDate)) {
                                isContains = true;
                                break;
                            }
                        }
                    }
                }
                if (!isContains) {
                    // The delete is keyed on train number and date, so it removes every row for
                    // that train and day, including rows for other passengers.
                    cr.delete(FavoritesTrainsProvider.URI_ORDER_INFO_FOR_NOTICE_DEPARTURE,
                              "train_no=? and train_date=?", new String[] { trainNo, trainDate });
                    LogUtils.e(tag, "deleteUnuseableTrain():" + trainNo + "," + trainDate);
                }
            }
            cur.close();
        }
    }

    /**
     * No usage data 数据无用后应清空
     */
    private void noUsageData() {
        // These are the result keys that the parse step and the ticket-key lookups read back.
        // Clearing them makes a new query start from nothing.
        ActionHelper.mDataSource.removeByKey("res_order_list_no_complete_orders");
        ActionHelper.mDataSource.removeByKey("res_order_list_complete_order_value_for_new_ui");
        ActionHelper.mDataSource.removeByKey("res_order_list_complete_order_title");
        ActionHelper.mDataSource.removeByKey("res_order_list_complete_order_value");
        ActionHelper.mDataSource.removeByKey("res_order_list_complete_ticket_key");
    }

    @Override
    protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
        // This object is handed to the action helper as its download listener, which is how
        // onHttpDownLoadDone gets called.
        return this;
    }

    @Override
    protected String initActionHelperActionListKey() {
        // Names the config list of actions that the helper runs for this screen.
        return "list_action_completed_order_list";
    }
}
