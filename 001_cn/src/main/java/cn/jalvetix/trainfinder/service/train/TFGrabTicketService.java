package cn.jalvetix.trainfinder.service.train;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.activity.train.TFTicketListActivity;
import cn.jalvetix.trainfinder.model.item.AutoSubmitOrderItem;
import cn.jalvetix.trainfinder.provider.DatabaseHelper;

import com.jalvetix.train12306.response.AutoSubmitOrderResponse;
import com.jalvetix.train12306.response.GetOneTicketPriceResponse;
import com.jalvetix.train12306.response.QueryPassengersResponse.PassengerInfo;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;
import com.jalvetix.train12306.response.QueryTicketNewResponse.SeatInfo;
import com.jalvetix.train12306.response.SubmitOrderResponse;
import com.jalvetix.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 抢票服务：按抢票单的日期、车次和席别轮询余票（QueryTicketNewAction），有票时自动提交订单（ConfirmAutoSumbit），
 * 把抢票单的结果存库并以广播 grab_ticket_action（extra "order"）通知界面。
 */
public class TFGrabTicketService extends Service {
    private static final String TAG = "TFGrabTicketService";
    public static final String ACTION_GRAB_TICKET = "cn.jalvetix.trainfinder.receiver.train.grab_ticket_action";
    // 两次查询之间的间隔
    private static final long POLL_INTERVAL = 3000;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Map<Integer, ScheduledFuture<?>> grabs = new HashMap<Integer, ScheduledFuture<?>>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String session;
    private String clientState;

    private final IGrabTicketService.GrabTicketStub binder = new IGrabTicketService.GrabTicketStub() {

        @Override
        public void startGrab(AutoSubmitOrderItem order) {
            TFGrabTicketService.this.startGrab(order);
        }

        @Override
        public void stopGrab(AutoSubmitOrderItem order) {
            TFGrabTicketService.this.stopGrab(order);
        }

        @Override
        public void setSession(String session) {
            TFGrabTicketService.this.session = session;
        }

        @Override
        public void setClientState(String clientState) {
            TFGrabTicketService.this.clientState = clientState;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 闹钟（TFBootReceiver）带着抢票单启动服务
        AutoSubmitOrderItem order = intent == null ? null : (AutoSubmitOrderItem) intent.getParcelableExtra("order");
        if (order != null) {
            startGrab(order);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    private synchronized void startGrab(final AutoSubmitOrderItem order) {
        stopGrab(order);
        order.state = AutoSubmitOrderItem.STATE_RUNNING;
        grabs.put(order.orderId, executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                poll(order);
            }
        }, 0, POLL_INTERVAL, TimeUnit.MILLISECONDS));
    }

    private synchronized void stopGrab(AutoSubmitOrderItem order) {
        ScheduledFuture<?> grab = grabs.remove(order.orderId);
        if (grab != null) {
            grab.cancel(false);
        }
    }

    /** 查一轮：各日期中第一个选中车次的选中席别有足够的票时提交订单。 */
    private void poll(AutoSubmitOrderItem order) {
        if (!grabs.containsKey(order.orderId) || order.trainDate == null) {
            return;
        }
        order.triedTimes++;
        try {
            for (String date : order.trainDate) {
                QueryTicketNewResponse left = TrainJsEngine.getInstance().runConstructed("QueryTicketNewAction",
                        QueryTicketNewResponse.class, date, order.fromCityCode, order.toCityCode, "N");
                if (left == null || !left.isSuccessful() || left.data == null) {
                    continue;
                }
                for (QueryTicketData train : left.data) {
                    if (order.trainCode != null && !order.trainCode.contains(train.trainNumber) || train.seatArray == null) {
                        continue;
                    }
                    for (SeatInfo seat : train.seatArray) {
                        if (order.seatType != null && order.seatType.contains(seat.code) && seatsLeft(seat) >= passengerCount(order)) {
                            submit(order, date, train, seat);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "poll(): " + e);
        }
    }

    private static int seatsLeft(SeatInfo seat) {
        try {
            return Integer.parseInt(seat.count);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int passengerCount(AutoSubmitOrderItem order) {
        return order.passenger == null ? 0 : Math.max(1, order.passenger.size());
    }

    private void submit(final AutoSubmitOrderItem order, String date, QueryTicketData train, SeatInfo seat) throws Exception {
        // 余票查询不带票价：如车票列表一样取该车次的票价，确认界面按席别显示
        GetOneTicketPriceResponse prices = TrainJsEngine.getInstance().runConstructed("GetOneTicketPriceAction",
                GetOneTicketPriceResponse.class, train.trainId, train.startStation.no, train.endStation.no, date, train.seatTypes);
        if (prices != null && prices.isSuccessful()) {
            TFTicketListActivity.applyPriceJson(prices.data, train);
        }
        List<String> names = new ArrayList<String>();
        // 确认界面按乘客读席别：每人一项，以 "_" 相连；项内以 "," 分隔：席别,0,票种,姓名,证件类型,证件号,手机
        List<String> tickets = new ArrayList<String>();
        for (PassengerInfo p : order.passenger) {
            names.add(p.name);
            tickets.add(seat.code + ",0," + p.passengerTypeCode + "," + p.name + "," + p.passengerIdTypeCode + ","
                    + p.passengerIdNo + "," + (p.mobile == null ? "" : p.mobile));
        }
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("trainCode", train.trainNumber);
        info.put("from", train.startStation.code);
        info.put("to", train.endStation.code);
        info.put("seatType", seat.code);
        info.put("passengers", names);
        // 抢到的车次、乘客和提交信息，供确认界面和提交成功界面读取
        AutoSubmitOrderResponse ticket = new AutoSubmitOrderResponse();
        ticket.data = new AutoSubmitOrderResponse.AutoSubmitData();
        ticket.data.selectTrain = train;
        ticket.data.passengerInfo = order.passenger;
        ticket.data.tickerOrderInfo = JsonUtil.toJson(info);
        ticket.data.confirmData = new HashMap<String, String>();
        ticket.data.confirmData.put("passengerTicketStr", TextUtils.join("_", tickets));
        order.ticketDetails = JsonUtil.toJson(ticket);
        final SubmitOrderResponse result = TrainJsEngine.getInstance().runConstructed("ConfirmAutoSumbit",
                SubmitOrderResponse.class, "", ticket.data.tickerOrderInfo, date);
        if (result == null) {
            return;
        }
        if (result.isSuccessful() && result.data != null) {
            stopGrab(order);
            order.state = AutoSubmitOrderItem.STATE_SUCCESS;
            order.orderNo = result.data.sequenceNo;
            order.orderTime = System.currentTimeMillis();
            order.orderDetails = JsonUtil.toJson(result);
            order.message = null;
        } else if (result.code == 102) {
            // 订单要验证码：停止抢票，抢票列表按无订单号的成功状态打开确认界面，由用户输入验证码下单
            stopGrab(order);
            order.state = AutoSubmitOrderItem.STATE_SUCCESS;
            order.orderNo = null;
            order.message = null;
        } else {
            order.message = result.message;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    DatabaseHelper.getInstance(TFGrabTicketService.this).getAutoSubmitOrderDao().createOrUpdate(order);
                } catch (Exception e) {
                    LogUtils.e(TAG, "submit(): " + e);
                }
                Intent intent = new Intent(ACTION_GRAB_TICKET);
                intent.putExtra("order", order);
                sendBroadcast(intent);
            }
        });
    }
}
