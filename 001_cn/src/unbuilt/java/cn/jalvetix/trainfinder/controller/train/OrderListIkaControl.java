/*
 * Keeps the local store of upcoming trains in step with the user's completed orders and sends
 * order requests through a list service. saveFavoriteTrains first deletes stored trains that no
 * longer match an issued, paid or changed ticket, then inserts each such ticket whose departure is
 * still ahead and not yet stored for that passenger, and finally broadcasts the departure-notice
 * intent. Replies come back through onRequestFinished, which hands the first order adapter's list
 * to the host.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.trainfinder.callback.train.ControlHost;
import cn.jalvetix.trainfinder.callback.train.OrderCallback;
import cn.jalvetix.trainfinder.control.OrderListView;
import cn.jalvetix.trainfinder.model.ControlEvents;
import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.model.param.TFOrderResignIkaParams;
import cn.jalvetix.trainfinder.model.parser.adapter.TFOrderStatusIkaAdapter;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.service.ListService2;
import cn.jalvetix.trainfinder.service.ServiceLocator;

import com.jalvetix.train12306.response.GetOrderListCompletedResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListIkaControl extends BaseControl implements
        OrderListView, ControlEvents.RequestListener {

    /**
     * Request ids start at 0; onRequestFinished compares each reply's id against them to choose a
     * branch.
     */
    private int orderListRequestId = 0;
    private int noticeRequestId = 0;
    private int resignRequestId = 0;

    private OrderCallback orderListCallback;
    private ListService2<TFOrderStatusIkaItem> listService;

    public OrderListIkaControl(ControlHost controlHost) {
        this.orderListCallback = (OrderCallback) controlHost;

        // The field has no initializer, so this is true in the constructor and the service from
        // slot 22 is always fetched and cast unchecked.
        if (listService == null) {
            listService = (ListService2<TFOrderStatusIkaItem>) (ServiceLocator
                    .getInstance().getService(22));
        }
    }


    /**
     * Builds a JSON body with userName under "order" and one ticket object under "tickets". The
     * arguments go to keys that differ from their names: modicheType as "type", earlyStation as
     * "fee", earlyTrainTime as "amount". A null userName or ticketBatchKey sends nothing.
     */
    @Override
    public void resignTicket(String userName, String ticketBatchKey,
                             String modicheType, String earlyStation, String earlyTrainTime) {
        if (userName == null || ticketBatchKey == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("key", ticketBatchKey);
            jsonObject2.put("type", modicheType);
            jsonObject2.put("fee", earlyStation);
            jsonObject2.put("amount", earlyTrainTime);
            jsonArray.put(jsonObject2);

            jsonObject.put("order", userName);
            jsonObject.put("tickets", jsonArray);

            LogUtil.debug("OrderListIkaControl", "ticParamJson=" + jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The returned id is kept so the reply can be told apart in onRequestFinished.
        TFOrderResignIkaParams params = new TFOrderResignIkaParams(jsonObject.toString());
        resignRequestId = listService.submit(params, this);

    }

    /**
     * For the order-list id only the first result is used, cast to TFOrderStatusIkaAdapter; a null
     * or empty result list reports nothing. finishRequest runs for every id.
     */
    @Override
    public void onRequestFinished(int requestId, String response) {
        if (orderListRequestId == requestId) {
            if (listService.getResults() != null
                    && listService.getResults().size() > 0) {
                TFOrderStatusIkaAdapter adapter = (TFOrderStatusIkaAdapter) listService.getResults().get(0);
                if (adapter != null) {

                    orderListCallback.onOrdersLoaded(adapter.getList());
                }

            }
        } else if (requestId == noticeRequestId) {

        } else if (requestId == resignRequestId) {

        }

        finishRequest();

    }

    /**
     * Deletion runs before insertion, so rows whose tickets are gone are removed before new ones
     * are added. Only tickets whose trimmed status is issued, paid or changed are considered.
     */
    @Override
    public void saveFavoriteTrains(List<GetOrderListCompletedResponse.OrderItem> orderList) {
        ContentResolver cr = AppContext.getInstance().getContentResolver();
        removeStaleTrains(orderList);
        Calendar curCal = CalendarUtil.now();
        for (GetOrderListCompletedResponse.OrderItem order : orderList) {
            for (GetOrderListCompletedResponse.TicketItem ticket : order.tickets) {
                if (order != null && ticket != null && ticket.ticketStatusName != null
                        && ("已出票".equals(ticket.ticketStatusName.trim())
                        || "已支付".equals(ticket.ticketStatusName.trim())
                        || "改签票".equals(ticket.ticketStatusName.trim()))) {

                    // 发车日期时间（带时分）
                    String dateTime = ticket.trainStartDate;
                    String dateOnly = ticket.trainDate;//发车日期
                    String timeOnly = ticket.fromStationTime;//发车时间
                    LogUtil.debug("OrderListIkaControl", "1 dateTime=" + dateTime + ", dateOnly=" + dateOnly
                            + ", timeOnly=" + timeOnly);
                    // A start value in "yyyy-MM-dd HH:mm" form splits at the space into its date
                    // and time, replacing trainDate and fromStationTime; without exactly one space
                    // the separate fields are kept.
                    if (dateTime != null && dateTime.contains(" ")) {
                        String[] splitDate = dateTime.split(" ");
                        if (splitDate != null) {
                            if (splitDate.length == 2) {
                                dateOnly = splitDate[0];
                                timeOnly = splitDate[1];
                            }
                        }
                    }

                    // The full start value must parse with this pattern; otherwise the exception
                    // is caught and that ticket is skipped. Only departures after the time
                    // captured before the loop are inserted.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        LogUtil.debug("OrderListIkaControl", "dateTime=" + dateTime);
                        Date date = format.parse(dateTime);
                        Calendar cal = CalendarUtil.now();
                        cal.setTime(date);
                        // isTrainSaved matches on train, date and passenger, so the same train on
                        // one date can be stored once per passenger.
                        if (cal.after(curCal) && !isTrainSaved(cr, ticket.trainCode, dateOnly, ticket.passengerName)) {

                            ContentValues values = new ContentValues();
                            values.put("train_no", ticket.trainCode);
                            values.put("train_date", dateOnly);
                            values.put("train_start_time", timeOnly);
                            values.put("station_from", ticket.fromStationName);
                            values.put("station_to", ticket.toStationName);
                            values.put("passenger_name", ticket.passengerName);
                            values.put("order_status", ticket.ticketStatusName);
                            values.put("is_had_noticed", "N");

                            // Stores the parsed departure as epoch milliseconds beside the text
                            // fields.
                            values.put("id_from_train_date_time", cal.getTimeInMillis());//发车时间毫秒数
                            cr.insert(FavoritesTrainsProvider.CONTENT_URI, values);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // 发送广播:发车提醒
        AppContext.getInstance().sendBroadcast(new Intent("cn.jalvetix.trainfinder.service.train.notice_departure_time"));
    }
    /**
     * 删除与订单中车票不匹配的列车提醒
     * @param orderList 订单列表
     */
    private void removeStaleTrains(List<GetOrderListCompletedResponse.OrderItem> orderList) {
        ContentResolver cr = AppContext.getInstance().getContentResolver();
        Cursor cur =  cr.query(FavoritesTrainsProvider.CONTENT_URI, null, null, null ,null);
        if (cur != null) {
            if (orderList != null) {
                // A stored row counts as matched when any issued, paid or changed ticket has the
                // same train code and a start value containing the stored date. Otherwise every
                // row with that train number and date is deleted, whatever the passenger. A null
                // orderList skips deletion, but the cursor is still closed.
                for (int i = 0; i < cur.getCount(); i++) {
                    cur.moveToPosition(i);
                    String trainNo = cur.getString(cur.getColumnIndex("train_no"));
                    String trainDate = cur.getString(cur.getColumnIndex("train_date"));

                    boolean isMatched = false;
                    for (GetOrderListCompletedResponse.OrderItem order : orderList) {
                        for (GetOrderListCompletedResponse.TicketItem ticket : order.tickets) {
                            LogUtil.debug("OrderListIkaControl", "ticItem.ticketStatusName=" + (ticket != null ? ticket.ticketStatusName : null));
                            if (ticket != null && ticket.ticketStatusName != null
                                    && ("已出票".equals(ticket.ticketStatusName.trim())
                                    || "已支付".equals(ticket.ticketStatusName.trim())
                                    || "改签票".equals(ticket.ticketStatusName.trim()))) {
                                if (trainNo != null && trainNo.equals(ticket.trainCode)) {
                                    if (trainDate != null && ticket.trainStartDate != null) {
                                        if (ticket.trainStartDate.contains(trainDate)) {
                                            isMatched = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    }
                    if (!isMatched) {
                        String where = "train_no=? and train_date=?";
                        String[] selectionArgs = new String[] {trainNo, trainDate};
                        cr.delete(FavoritesTrainsProvider.CONTENT_URI, where, selectionArgs);
                        LogUtil.debug("OrderListIkaControl", "deleteUnuseableTrain():" + trainNo + "," + trainDate);
                    }

                }
            }
            cur.close();
        }

    }



    /**
     * A null train, date or passenger, or a null cursor, gives false, which lets the caller
     * insert. The cursor is closed in finally after the count is read.
     */
    private boolean isTrainSaved(ContentResolver cr, String trainNo, String trainDate, String passengerName) {
        if (trainNo == null || trainDate == null || passengerName == null) {
            return false;
        }
        Cursor cur = cr.query(FavoritesTrainsProvider.CONTENT_URI, null,
                "train_no=? and train_date=? and passenger_name=?",
                new String[] {trainNo, trainDate, passengerName}, null);
        if (cur == null) {
            return false;
        }
        try {
            return cur.getCount() > 0;
        } finally {
            cur.close();
        }
    }

    /**
     * Gives this control to the base class as its response callback.
     */
    @Override
    protected ControlEvents.RequestListener getResponseCallback() {
        return this;
    }

    @Override
    protected String getActionName() {
        return null;
    }
}
