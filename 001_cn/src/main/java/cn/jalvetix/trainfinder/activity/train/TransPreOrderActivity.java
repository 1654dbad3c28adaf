/*
 * Runs the booking screen for a two-leg transfer trip: it shows both trains from the MidItem
 * passed in the intent, loads seat prices for each leg and the user's contacts, and lets the user
 * pick one seat type per leg and up to five passengers. Submitting runs two asynchronous
 * TrainJsEngine actions in order. First a pre-place action runs; its reply decides whether a
 * seat-position dialog appears. Then either the place action runs or the JSON is handed to
 * TFPlaceOrderActivity. The selected seat views seat1View and seat2View, the selectedPassengers
 * list and the pendingRequests counter are shared state read by the callbacks and the JSON
 * builders. Login-expiry replies open the login screen with request codes 1, 2 or 3, and
 * onActivityResult resumes the matching step.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.SeatCodeUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.item.PassengerJsonData;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.control.purchasing.SubmitOrderView;
import cn.jalvetix.trainfinder.widget.TFContactItemView;
import cn.jalvetix.trainfinder.widget.TFContactMoreView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.GetOneTicketPriceResponse;
import com.jalvetix.train12306.response.GetTicketDetailResponse;
import com.jalvetix.train12306.response.LcQueryTicketActionResponse;
import com.jalvetix.train12306.response.PrePlaceOrderResponse;
import com.jalvetix.train12306.response.QueryPassengersResponse;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.train12306.response.SubmitOrderResponse;
import com.jalvetix.trainPlatform.response.GetAllInsurancesResponce;
import com.jalvetix.util.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中转车票预定
 */
public class TransPreOrderActivity extends BaseActivity {

    /**
     * Transfer itinerary read from the intent in onCreate; trains index 0 is the first leg and
     * index 1 the second, and nearly every view and request here reads both, so it must hold at
     * least two trains.
     */
    private LcQueryTicketActionResponse.MidItem midItem;
    /**
     * Seat price items from the session ticket detail, narrowed by filterPriceItems when the
     * session is a student ticket group.
     */
    private List<GetTicketDetailResponse.PriceItem> priceItems;
    /**
     * Read only through isStudentTicketAvailable, which decides how passengers with type code "3"
     * are handled in selection, validation and the order JSON.
     */
    private SubmitOrderView studentTicketChecker;
    private GetTicketDetailResponse.TicketDetail ticketDetail;
    private TextView vipPriceText;
    /**
     * Outstanding per-leg price lookups: set to 2 in queryTicketPrices, decremented once per leg
     * on every success or fallback path, and the loading dialog closes when it reaches zero.
     */
    private int pendingRequests;
    /**
     * Holds the first leg's seat rows; its tag 1 is set just before filling so the seat click
     * listener can tell which leg a tapped seat belongs to.
     */
    private LinearLayout seatsLayout1;
    private LinearLayout seatsLayout2;
    /**
     * Currently highlighted seat view for the first leg, null until a seat is chosen; its tag is
     * the SeatInfo whose code, name and price feed the order JSON and the insurance query.
     */
    private View seat1View;
    private View seat2View;
    private ViewGroup contactsParent;
    private TextView noContactsText;
    /**
     * Full contact list from the server plus passengers added locally; the contact grid is built
     * from it and selectedPassengers holds the chosen subset.
     */
    private List<QueryPassengersResponse.PassengerInfo> passengers;

    /**
     * Seat-position dialog created by showSeatDialog; its cancel, confirm and back-key handlers
     * dismiss it.
     */
    Dialog seatDialog;
    /**
     * Seat checkboxes: rows 1 and 2 belong to the first leg, rows 3 and 4 to the second. Each is
     * assigned only when showSeatDialog displays its row, so they stay null for hidden rows.
     */
    CheckBox seatCheck1A;
    CheckBox seatCheck1B;
    CheckBox seatCheck1C;
    CheckBox seatCheck1D;
    CheckBox seatCheck1F;
    CheckBox seatCheck2A;
    CheckBox seatCheck2B;
    CheckBox seatCheck2C;
    CheckBox seatCheck2D;
    CheckBox seatCheck2F;
    CheckBox seatCheck3A;
    CheckBox seatCheck3B;
    CheckBox seatCheck3C;
    CheckBox seatCheck3D;
    CheckBox seatCheck3F;
    CheckBox seatCheck4A;
    CheckBox seatCheck4B;
    CheckBox seatCheck4C;
    CheckBox seatCheck4D;
    CheckBox seatCheck4F;
    /**
     * True when the normal submit button started the order, false for the VIP button; forwarded to
     * TFPlaceOrderActivity or TFSubmitTransSuccessActivity.
     */
    private boolean normalSubmit = false;

    /**
     * Opens this screen with the chosen transfer option stored as the serializable extra
     * "mid_item", which onCreate reads back.
     */
    public static void start(Context context, LcQueryTicketActionResponse.MidItem midItem) {
        Intent i = new Intent(context, TransPreOrderActivity.class);
        i.putExtra("mid_item", midItem);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_pre_order);
        // midItem must be read before initViews, which dereferences it for every header view.
        midItem = (LcQueryTicketActionResponse.MidItem) getIntent().getSerializableExtra("mid_item");
        // Obtains the control that answers isStudentTicketAvailable; its submit callback is left
        // empty because this screen only queries availability through it.
        studentTicketChecker = (SubmitOrderView) ControlFactory.create(this).getControl(
                82,
                new cn.jalvetix.trainfinder.callback.purchasing.SubmitOrderCallback() {

                    @Override
                    public void onSubmitResult(boolean succeeded, String message) {
                    }
                });
        studentTicketChecker.setContextToControl(this);
        // Views are bound before the price queries start, because the price callbacks write into
        // seatsLayout1 and seatsLayout2.
        initViews();

        ticketDetail = TrainOrderSession.getTicketDetail();
        if (ticketDetail != null) {
            priceItems = ticketDetail.seatTypeArray;

            // In a student ticket group only the seat types allowed for type "3" are kept;
            // filterPriceItems may return null if no candidate list exists.
            if (TrainOrderSession.isStudentTicketGroup()) {
                priceItems = filterPriceItems("3", ticketDetail.seatTypeArray);
            }
        }
        // Starts the two per-leg price lookups and the contact lookup in parallel.
        queryTicketPrices();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.head_title)).setText("车票预订");
        // Both leg dates are shown as year-month-day in Chinese form followed by the weekday text
        // from TFQiangPiaoSelectPassengerActivity; the second leg uses middleDate.
        Calendar calendar = midItem.trainDate;
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy年MM月dd日", Locale.CHINESE);
        String date = sdf.format(calendar.getTime());
        ((TextView) findViewById(R.id.trans_order_time1)).setText(date + " " + TFQiangPiaoSelectPassengerActivity.getWeekDayText(calendar));
        calendar = midItem.middleDate;
        date = sdf.format(calendar.getTime());
        ((TextView) findViewById(R.id.trans_order_time2)).setText(date + " " + TFQiangPiaoSelectPassengerActivity.getWeekDayText(calendar));
        ((TextView) findViewById(R.id.trans_train_no_txv1)).setText(midItem.trains.get(0).trainNumber);
        ((TextView) findViewById(R.id.trans_train_no_txv2)).setText(midItem.trains.get(1).trainNumber);
        ImageView iv = (ImageView) findViewById(R.id.trans_start_iv1);
        // stationType 1 picks the first-station icon for a departure station and 2 the
        // last-station icon for an arrival station; any other value falls back to the pass-through
        // icon.
        if (midItem.trains.get(0).startStation.stationType == 1) {
            iv.setBackgroundResource(R.drawable.trainfinder_ticket_list_item_first_station_icon);
        } else {
            iv.setBackgroundResource(R.drawable.trainfinder_ticket_list_item_pass_station_icon);
        }
        iv = (ImageView) findViewById(R.id.trans_end_iv1);
        if (midItem.trains.get(0).endStation.stationType == 2) {
            iv.setBackgroundResource(R.drawable.trainfinder_ticket_list_item_last_station_icon);
        } else {
            iv.setBackgroundResource(R.drawable.trainfinder_ticket_list_item_pass_station_icon);
        }
        iv = (ImageView) findViewById(R.id.trans_start_iv2);
        if (midItem.trains.get(1).startStation.stationType == 1) {
            iv.setBackgroundResource(R.drawable.trainfinder_ticket_list_item_first_station_icon);
        } else {
            iv.setBackgroundResource(R.drawable.trainfinder_ticket_list_item_pass_station_icon);
        }
        iv = (ImageView) findViewById(R.id.trans_end_iv2);
        if (midItem.trains.get(1).endStation.stationType == 2) {
            iv.setBackgroundResource(R.drawable.trainfinder_ticket_list_item_last_station_icon);
        } else {
            iv.setBackgroundResource(R.drawable.trainfinder_ticket_list_item_pass_station_icon);
        }
        ((TextView) findViewById(R.id.trans_from_txv))
                .setText(midItem.trains.get(0).startStation.name);
        ((TextView) findViewById(R.id.trans_from_time_txv))
                .setText(midItem.startTime);
        ((TextView) findViewById(R.id.trans_mid1_txv))
                .setText(midItem.trains.get(0).endStation.name);
        ((TextView) findViewById(R.id.trans_mid1_time_txv))
                .setText(midItem.trains.get(0).arriveTime);
        ((TextView) findViewById(R.id.trans_from_txv2))
                .setText(midItem.trains.get(1).startStation.name);
        ((TextView) findViewById(R.id.trans_from_time_txv2))
                .setText(midItem.trains.get(1).startTime);
        ((TextView) findViewById(R.id.trans_to_txv))
                .setText(midItem.trains.get(1).endStation.name);
        ((TextView) findViewById(R.id.trans_to_time_txv))
                .setText(midItem.arriveTime);
        // The seat rows and contact grid are filled later by the price and passenger callbacks.
        seatsLayout1 = (LinearLayout) findViewById(R.id.trans_order_seats_layout1);
        seatsLayout2 = (LinearLayout) findViewById(R.id.trans_order_seats_layout2);
        contactsParent = (ViewGroup) findViewById(
                R.id.ticket_detail_contacts_parent);
        noContactsText = (TextView) findViewById(R.id.trans_order_no_contacts);
        findViewById(R.id.trans_add_passenger_layout).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Before opening the add screen, the session receives the selected
                        // passengers filtered by getEligiblePassengers; the added passenger comes
                        // back through onActivityResult with result 101 or 103.
                        TrainOrderSession.setCheckedPassengers(getEligiblePassengers());
                        TFPassengerAddActivity.startAddPassenger(TransPreOrderActivity.this, false, true);
                    }
                });
        findViewById(R.id.trans_edit_passenger_layout).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TFPassengerShowActivity.start(TransPreOrderActivity.this, false, false);
                    }
                });
        findViewById(R.id.trans_submit_normal).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before submitOrder so that every later step of this submission
                // forwards the chosen purchase mode.
                normalSubmit = true;
                submitOrder();
            }
        });
        findViewById(R.id.trans_submit_vip).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                normalSubmit = false;
                submitOrder();
            }
        });
        vipPriceText = (TextView) findViewById(R.id.trans_submit_vip_txt);
    }

    /**
     * Passengers chosen for this order, capped at five by securityCheckForPassenger and the
     * contact click handler; it may contain locally added child passengers.
     */
    private List<QueryPassengersResponse.PassengerInfo> selectedPassengers = new ArrayList<>();

    /**
     * Returns a fresh list without null entries, so callers can iterate it while removing from
     * selectedPassengers itself without disturbing the loop.
     */
    private List<QueryPassengersResponse.PassengerInfo> getSelectedPassengers() {
        List<QueryPassengersResponse.PassengerInfo> passengers = new ArrayList<>();
        for (int i = 0; i < selectedPassengers.size(); i++) {
            QueryPassengersResponse.PassengerInfo passenger = selectedPassengers.get(i);
            if (passenger != null) {
                passengers.add(passenger);
            }
        }

        return passengers;
    }

    /**
     * Keeps passengers whose used type code is "1", plus type "3" passengers when student tickets
     * are unavailable; every other passenger is dropped.
     */
    private List<QueryPassengersResponse.PassengerInfo> getEligiblePassengers() {
        List<QueryPassengersResponse.PassengerInfo> passengers = getSelectedPassengers();
        // Walks backwards so removing index i does not shift the entries still to be checked.
        for (int i = passengers.size() - 1; i >= 0; --i) {
            QueryPassengersResponse.PassengerInfo passengerInfo = passengers.get(i);
            String type = passengerInfo.getUsedPassengerTypeCode();
            if (passengerInfo == null
                    || !"1".equals(type) && !("3".equals(type) && !studentTicketChecker.isStudentTicketAvailable())) {
                passengers.remove(i);
            }
        }
        return passengers;
    }

    /**
     * Validates passengers and both seat choices, blocks students from seat types outside the
     * student candidate list, then sends the pre-place request whose callback continues the order.
     */
    private void submitOrder() {
        if (selectedPassengers.isEmpty()) {
            ToastUtil.show(this, "请选择乘客");
        } else if (seat1View == null || seat2View == null) {
            ToastUtil.show(this, "请选择座位类型");
        } else {
            // The JS engine returns one string of allowed student seat codes, and a leg's seat is
            // legal when its code occurs in it; for example, with candidates "34" a chosen code
            // "O" is illegal.
            String candidateSeats = (String) TrainJsEngine.getInstance()
                    .callFunction("getStudentSeatCandidateCodeString");
            for (QueryPassengersResponse.PassengerInfo passengerInfo : selectedPassengers) {
                boolean seat1Illegal = !candidateSeats.contains(
                        ((LcQueryTicketActionResponse.SeatInfo)seat1View.getTag()).code);
                boolean seat2Illegal = !candidateSeats.contains(
                        ((LcQueryTicketActionResponse.SeatInfo)seat2View.getTag()).code);
                // Only passengers whose used type is "3" are checked; the first illegal leg named
                // in the toast is the first leg when both are illegal, and the order stops there.
                if ("3".equals(passengerInfo.getUsedPassengerTypeCode()) && (seat1Illegal || seat2Illegal)) {
                    ToastUtil.show(this, "学生不能购买" + (seat1Illegal ? ((LcQueryTicketActionResponse.SeatInfo)seat1View.getTag()).name: ((LcQueryTicketActionResponse.SeatInfo)seat2View.getTag()).name));
                    return;
                }
            }
            ObjectMapper mapper = new ObjectMapper();
            List<PassengerJsonData> jsonData = buildPassengerJsonData();
            // If serialization fails the JSON stays an empty string and the request is still sent
            // with it.
            String passengerJson = "";
            try {
                passengerJson = mapper.writeValueAsString(jsonData);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }

            String orderListJson = "";
            ArrayList<PreOderJsonTrain> jsonTrains = buildTrainJsonList();
            try {
                orderListJson = mapper.writeValueAsString(jsonTrains);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            showLoadingDialog2();
            // The passenger JSON objects are kept in the session for later order screens.
            TrainOrderSession.setPassengerJsonList(jsonData);
            // Pre-place step: PrePlaceOrderCallback gets the train list so it can compare each
            // leg's seat code with the seat-choice info in the reply.
            TrainJsEngine.getInstance().runAsync("LcPrePlaceOrderAction",
                    new PrePlaceOrderCallback(jsonTrains),
                    "", passengerJson, orderListJson);
        }
    }

    private void queryTicketPrices() {
        Log.e("tf", "index=" + midItem.scretstr);
        // Counts only the two price lookups; the contact lookup started below does not touch this
        // counter.
        pendingRequests = 2;
        showLoadingDialog2();
        // First leg uses trainDate; SeatPriceCallback falls back to queryFirstTrainIkaPrice if
        // this lookup fails or returns no usable prices.
        TrainJsEngine.getInstance().runAsync("GetOneTicketPriceAction",
                new SeatPriceCallback(0, midItem.trains.get(
                        0).seatArray),
                midItem.trains.get(0).trainId,
                midItem.trains.get(0).startStation.no,
                midItem.trains.get(0).endStation.no,
                DateFormatUtil.formatDate(midItem.trainDate),
                midItem.trains.get(0).seatTypes);
        // Second leg is priced with middleDate, the departure date of the connecting train.
        TrainJsEngine.getInstance().runAsync("GetOneTicketPriceAction",
                new SeatPriceCallback(1, midItem.trains.get(
                        1).seatArray),
                midItem.trains.get(1).trainId,
                midItem.trains.get(1).startStation.no,
                midItem.trains.get(1).endStation.no,
                DateFormatUtil.formatDate(midItem.middleDate),
                midItem.trains.get(1).seatTypes);
        // Contacts load independently of prices; PassengersCallback fills the contact grid.
        TrainJsEngine.getInstance().runAsync("GetPassengersActionWithoutToken", new PassengersCallback());
    }

    /**
     * Fallback price lookup for the first leg by station names, compact trainDate and train
     * number; TrainSeatPriceCallback reads the reply keyed by that train number.
     */
    private void queryFirstTrainIkaPrice() {
          TrainJsEngine.getInstance().runAsync(
                    "GetIkaTicketPriceAction",
                    new TrainSeatPriceCallback(0, midItem.trains.get(0).seatArray,
                            midItem.trains.get(0).trainNumber),
                    new Object[] { midItem.trains.get(0).startStation.name,
                            midItem.trains.get(0).endStation.name,
                            DateFormatUtil.formatCompactDate(midItem.trainDate),
                            midItem.trains.get(0).trainNumber });
    }

    /**
     * Same fallback for the second leg, but the date comes from the train's own startDate string
     * with its dashes removed instead of from middleDate.
     */
    private void querySecondTrainIkaPrice() {
        TrainJsEngine.getInstance().runAsync(
                "GetIkaTicketPriceAction",
                new TrainSeatPriceCallback(1, midItem.trains.get(1).seatArray,
                        midItem.trains.get(1).trainNumber),
                new Object[]{midItem.trains.get(1).startStation.name,
                        midItem.trains.get(1).endStation.name,
                        midItem.trains.get(1).startDate.replace("-", ""),
                        midItem.trains.get(1).trainNumber
                });
    }

    /**
     * Handles the pre-place reply: on success it decides whether the seat-position dialog is
     * needed, on failure it routes to the order list, the login screen or a toast.
     */
    class PrePlaceOrderCallback extends ResponseCallback<PrePlaceOrderResponse> {
        /**
         * The train JSON sent with the request, kept to read each leg's chosen seat type code.
         */
        private ArrayList<PreOderJsonTrain> trainList;

        public PrePlaceOrderCallback(ArrayList<PreOderJsonTrain> jsonTrains) {
            this.trainList = jsonTrains;
        }

        @Override
        public void fail(PrePlaceOrderResponse t) {
            dismissLoadingDialog2();
            String msg = t.message;
            if (StringUtils.isNotEmpty(msg)) {
                // An unfinished-order message sends the user to the order list instead of showing
                // the raw text.
                if (msg.contains("未处理的订单")) {
                    ToastUtil
                            .show(getApplicationContext(),
                                    "您还有未完成的订单需要处理");
                    TFOrderListFragActivity.start(TransPreOrderActivity.this);
                } else if (t.message.contains("用户未登录") || t.message.contains("登录超时") || t.message.contains("其他地点登录")) {
                    TrainOrderSession.clearLoginCredentials();
                    Intent intent = new Intent(TransPreOrderActivity.this, TFLoginFragActivity.class);
                    intent.putExtra("key_launch_from",
                            "launch_from_ticket_list");
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtil.show(getApplicationContext(), msg);
                }
            } else {
                // An empty failure message gets a generic retry text.
                ToastUtil.show(getApplicationContext(), "无法进入订单填写界面，请重新尝试");
            }
        }

        @Override
        public void succeed(PrePlaceOrderResponse t) {
            dismissLoadingDialog2();
            // chooseStr holds one part per leg separated by "#"; in each part split on "_", index
            // 1 is compared with "Y" and index 2 is searched for the leg's seat code. For example
            // "p_Y_OM" with seat code "M" opens the dialog.
            String[] arr = t.chooseStr.split("#");
            String[] arr1 = arr[0].split("_");
            String[] arr2 = arr[1].split("_");
            if (("Y".equals(arr1[1]) && arr1[2].contains(trainList.get(0).seatTypeCode))
            || ("Y".equals(arr2[1]) && arr2[2].contains(trainList.get(1).seatTypeCode))) {
                // The dialog is shown if either leg allows seat choice for its chosen seat type;
                // the reply's ifShowPassCode flag is carried along to placeOrder.
                showSeatDialog(arr1[1], arr1[2], arr2[1], arr2[2], trainList, "Y".equals(t.ifShowPassCode));
            } else {
                // Neither leg allows seat choice, so the order goes on with no seat positions.
                placeOrder("", "", "Y".equals(t.ifShowPassCode));
            }
        }

        @Override
        public void occurException(Exception e) {
            dismissLoadingDialog2();
            ToastUtil.show(getApplicationContext(), e.getMessage());
        }

    }

    /**
     * Rebuilds the passenger and train JSON from the current selections and either hands off to
     * TFPlaceOrderActivity or sends the place-order action; trainCode and listTrain are the
     * seat-position strings for the first and second leg, empty for no preference.
     */
    private void placeOrder(String trainCode, String listTrain, boolean showPassCode) {
        showLoadingDialog2();
        ObjectMapper mapper = new ObjectMapper();
        List<PassengerJsonData> jsonData = buildPassengerJsonData();
        String passengerJson = "";
        try {
            passengerJson = mapper.writeValueAsString(jsonData);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        String orderListJson = "";
        // Needs seat1View and seat2View set, which submitOrder checks before the pre-place step.
        ArrayList<PreOderJsonTrain> jsonTrains = buildTrainJsonList();
        try {
            orderListJson = mapper.writeValueAsString(jsonTrains);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        // 每趟车: 车次_选座(未选为*)#
        String chooseSeats = jsonTrains.get(0).trianNo + "_" + (TextUtils.isEmpty(trainCode) ? "*" : trainCode)
                + "#" + jsonTrains.get(1).trianNo + "_" + (TextUtils.isEmpty(listTrain) ? "*" : listTrain) + "#";
        // chooseSeats joins each leg as trainNo_choice with "#" after each, "*" meaning no choice;
        // for train numbers G1 and K2 with trainCode "1A2F" and an empty listTrain it is
        // "G1_1A2F#K2_*#".
        String verifyPassCode = "N";
        // When the reply asks for a pass code, the JSON and seat string go to TFPlaceOrderActivity
        // and this screen finishes.
        if (showPassCode) {
            TFPlaceOrderActivity.startTransPlaceOrder(this, normalSubmit, passengerJson, orderListJson, chooseSeats);
            dismissLoadingDialog2();
            finish();
        } else if (chooseSeats.isEmpty()) {
            TrainJsEngine.getInstance().runAsync("LcPlaceOrderAction",
                    new SubmitOrderCallback("", ""), "", passengerJson, orderListJson,
                    verifyPassCode);
        } else {
            // The seat strings are also given to SubmitOrderCallback so they can be saved for a
            // retry after login.
            TrainJsEngine.getInstance().runAsync("LcPlaceOrderAction",
                    new SubmitOrderCallback(trainCode, listTrain), "", passengerJson, orderListJson,
                    verifyPassCode, chooseSeats);
        }
    }

    /**
     * Handles the final place-order reply: success opens the transfer success screen, failures
     * route by message text.
     */
    class SubmitOrderCallback extends ResponseCallback<SubmitOrderResponse> {

        /**
         * Seat-position strings of this attempt, stored in the session before login so the order
         * can be placed again with the same seats.
         */
        String retryFirst;
        String retrySecond;

        public SubmitOrderCallback(String trainCode, String listTrain) {
            retryFirst = trainCode;
            retrySecond = listTrain;
        }

        @Override
        public void fail(SubmitOrderResponse t) {
            dismissLoadingDialog2();
            String msg = t.message;
            if (StringUtils.isNotEmpty(msg)) {
                // A queueing message means the order is already being processed, so the user is
                // sent to the order list.
                if (msg.contains("正在排队")) {
                    ToastUtil.show(TransPreOrderActivity.this, msg);
                    TFOrderListFragActivity.start(TransPreOrderActivity.this);
                } else if (msg.contains("未处理的订单")) {
                    ToastUtil.show(getApplicationContext(), "您还有未完成的订单需要处理");
                    TFOrderListFragActivity.start(TransPreOrderActivity.this);
                } else if (t.message.contains("用户未登录") || t.message.contains("登录超时") || t.message.contains("其他地点登录")) {
                    // The two seat strings are saved under these session keys; onActivityResult
                    // reads them back for request code 2.
                    TrainOrderSession.setTrainCode(retryFirst);
                    TrainOrderSession.setPendingOrderId(retrySecond);
                    TrainOrderSession.clearLoginCredentials();
                    Intent intent = new Intent(TransPreOrderActivity.this, TFLoginFragActivity.class);
                    intent.putExtra("key_launch_from",
                            "launch_from_ticket_list");
                    startActivityForResult(intent, 2);
                } else {
                    ToastUtil.show(getApplicationContext(), msg);
                }
            } else {
                ToastUtil.show(getApplicationContext(), "无法进入订单填写界面，请重新尝试");
            }
        }

        @Override
        public void succeed(SubmitOrderResponse t) {
            dismissLoadingDialog2();
            Log.e("tf", "submitorder=" + t.data);
            // The reply and the purchase mode go to the success screen, and this screen finishes
            // so back does not return to a placed order.
            TFSubmitTransSuccessActivity.start(TransPreOrderActivity.this, normalSubmit, t);
            finish();
        }

        @Override
        public void occurException(Exception e) {
            dismissLoadingDialog2();
            ToastUtil.show(getApplicationContext(), e.getMessage());
        }

    }

    /**
     * First-choice price lookup for one leg; any failure, missing data, a status other than
     * "true", empty prices or a fill error falls back to the matching second lookup.
     */
    class SeatPriceCallback extends
            ResponseCallback<GetOneTicketPriceResponse> {

        /**
         * The leg's seat list from midItem; fillSeatLayout changes this same list, and the
         * fallback lookup receives it again.
         */
        private List<LcQueryTicketActionResponse.SeatInfo> seatList;
        private int trainIndex;

        public SeatPriceCallback(int index, List<LcQueryTicketActionResponse.SeatInfo> seatList) {
            this.seatList = seatList;
            this.trainIndex = index;
        }

        @Override
        public void fail(GetOneTicketPriceResponse t) {
            if (trainIndex == 0) {
                queryFirstTrainIkaPrice();
            } else {
                querySecondTrainIkaPrice();
            }
        }

        @Override
        public void succeed(GetOneTicketPriceResponse t) {
            // t.data is a JSON string whose "status" must equal the string "true" and whose "data"
            // object holds the prices.
            if (!TextUtils.isEmpty(t.data)) {
                try {
                    JSONObject json = new JSONObject(t.data);
                    if ("true".equals(json.getString("status"))) {
                        JSONObject priceJson = json.getJSONObject("data");
                        if (priceJson != null && priceJson.length() > 0) {
                            if (trainIndex == 0) {
                                // The tag must be set before filling, because fillSeatLayout
                                // auto-clicks the first seat and the click listener reads this
                                // tag.
                                seatsLayout1.setTag(1);
                                // valueType 0: prices are read as strings under the code converted
                                // by SeatCodeUtil.
                                fillSeatLayout(seatsLayout1, seatList, priceJson, 0);
                                // Only this success path decrements here; every fallback path
                                // decrements in TrainSeatPriceCallback instead, so each leg counts
                                // exactly once.
                                if (--pendingRequests == 0) {
                                    dismissLoadingDialog2();
                                }
                            } else {
                                seatsLayout2.setTag(2);
                                fillSeatLayout(seatsLayout2, seatList, priceJson, 0);
                                if (--pendingRequests == 0) {
                                    dismissLoadingDialog2();
                                }
                            }
                        } else if (trainIndex == 0) {
                            queryFirstTrainIkaPrice();
                        } else {
                            querySecondTrainIkaPrice();
                        }
                    } else if (trainIndex == 0) {
                        queryFirstTrainIkaPrice();
                    } else {
                        querySecondTrainIkaPrice();
                    }
                } catch (JSONException je) {
                    // A JSONException also covers the "no price" exception thrown by createSeatRow
                    // when a row has no prices, so a priceless reply also falls back.
                    je.printStackTrace();
                    if (trainIndex == 0) {
                        queryFirstTrainIkaPrice();
                    } else {
                        querySecondTrainIkaPrice();
                    }
                }
            } else if (trainIndex == 0) {
                queryFirstTrainIkaPrice();
            } else {
                querySecondTrainIkaPrice();
            }
        }

        @Override
        public void occurException(Exception e) {
            if (trainIndex == 0) {
                queryFirstTrainIkaPrice();
            } else {
                querySecondTrainIkaPrice();
            }
        }

    }

    /**
     * Fallback price reply for one leg; it always decrements pendingRequests, fills the seat rows
     * even without prices, and has no further fallback.
     */
    class TrainSeatPriceCallback extends ResponseCallback<GetOneTicketPriceResponse> {

        private List<LcQueryTicketActionResponse.SeatInfo> seatList;
        private int trainIndex;
        private String trainNumber;

        public TrainSeatPriceCallback(int index, List<LcQueryTicketActionResponse.SeatInfo> seatList, String trainNumber) {
            this.seatList = seatList;
            this.trainIndex = index;
            this.trainNumber = trainNumber;
        }

        @Override
        public void fail(GetOneTicketPriceResponse t) {
            // Shows the server's failure message; the leg's seat rows stay as they were.
            ToastUtil.show(getApplicationContext(), t.message);
            if (--pendingRequests == 0) {
                dismissLoadingDialog2();
            }
        }

        @Override
        public void succeed(GetOneTicketPriceResponse t) {
            try {
                if (!TextUtils.isEmpty(t.data)) {
                    JSONObject json = new JSONObject(t.data);
                    // The prices sit under a key equal to the leg's train number.
                    json = json.getJSONObject(trainNumber);
                    if (trainIndex == 0) {
                        seatsLayout1.setTag(1);
                        fillSeatLayout(seatsLayout1, seatList, json, 1);
                    } else {
                        seatsLayout2.setTag(2);
                        fillSeatLayout(seatsLayout2, seatList, json, 1);
                    }
                } else {
                    // With empty data the seats are still laid out with a null price object, so
                    // they appear without prices; createSeatRow then throws, which the catch below
                    // only logs.
                    if (trainIndex == 0) {
                        seatsLayout1.setTag(1);
                        fillSeatLayout(seatsLayout1, seatList, null, 1);
                    } else {
                        seatsLayout2.setTag(2);
                        fillSeatLayout(seatsLayout2, seatList, null, 1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the try so a JSON error still releases the loading dialog.
            if (--pendingRequests == 0) {
                dismissLoadingDialog2();
            }
        }

        @Override
        public void occurException(Exception e) {
            if (--pendingRequests == 0) {
                dismissLoadingDialog2();
            }
        }

    }

    /**
     * Drops unavailable seats from seatList in place, lays the rest out in rows of at most three,
     * and auto-selects the first seat.
     */
    private void fillSeatLayout(LinearLayout layout,
            List<LcQueryTicketActionResponse.SeatInfo> seatList, JSONObject priceJson, int valueType) throws JSONException {
        // Backward loop so removals do not skip entries; entries whose count is 无 or whose name is
        // 无座 are removed from the caller's list itself.
        for (int i = seatList.size() - 1; i >= 0; --i) {
            if ("无".equals(seatList.get(i).count) || "无座".equals(seatList.get(i).name)) {
                seatList.remove(i);
            }
        }
        // Clears rows from any earlier fill so a fallback refill does not duplicate them.
        layout.removeAllViews();
        // Rows are cut at three: 5 seats give rows of 3 and 2, 8 seats give 3, 3 and 2. More than
        // nine seats add no row, and neither does an empty list.
        if (seatList.size() > 0 && seatList.size() <= 3) {
            layout.addView(createSeatRow(
                    seatList, priceJson, valueType));
        } else if (seatList.size() > 3 && seatList.size() <= 6) {
            layout.addView(createSeatRow(
                    seatList.subList(0, 3), priceJson, valueType));
            layout.addView(createSeatRow(
                    seatList.subList(3, seatList.size()), priceJson, valueType));
        } else if (seatList.size() > 6 && seatList.size() <= 9) {
            layout.addView(createSeatRow(
                    seatList.subList(0, 3), priceJson, valueType));
            layout.addView(createSeatRow(
                    seatList.subList(3, 6), priceJson, valueType));
            layout.addView(createSeatRow(
                    seatList.subList(6, seatList.size()), priceJson, valueType));
        }
        // Clicking the first seat makes it the leg's selection through the click listener, so each
        // leg starts with a seat chosen once its layout has a seat.
        if (layout.getChildCount() > 0
                && ((LinearLayout) layout.getChildAt(0)).getChildCount() > 0) {
            ((LinearLayout) layout.getChildAt(0)).getChildAt(0).performClick();
        }
    }

    /**
     * Builds one horizontal row of seat views, each tagged with its SeatInfo and wired to the
     * selection listener; throws JSONException when no seat in the row got a price.
     */
    private LinearLayout createSeatRow(
            List<LcQueryTicketActionResponse.SeatInfo> seatList, JSONObject priceJson, int valueType) throws JSONException {
        LinearLayout seatsRow = new LinearLayout(this);
        seatsRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        seatsRow.setOrientation(LinearLayout.HORIZONTAL);
        seatsRow.setGravity(Gravity.CENTER_VERTICAL);
        // total counts seats laid out and failed those without a price; they decide the "no price"
        // exception below.
        int total = 0;
        int failed = 0;
        for (int i = 0; i < seatList.size(); i++) {
            // Seats with count 无 are skipped and not counted.
            if ("无".equals(seatList.get(i).count)) {
                continue;
            }
            total++;
            View seatView = getLayoutInflater().inflate(
                    R.layout.trans_seat_type_layout, null);
            ((TextView) seatView.findViewById(R.id.trans_seat_type_txv))
                    .setText(seatList.get(i).name);
            // 座位简码F转为4，A转为6
            if (seatList.get(i).code.equals("F")) seatList.get(i).code = "4";
            // The code is changed on the shared SeatInfo, so later lookups, the insurance price
            // and the order JSON all use the converted code.
            if (seatList.get(i).code.equals("A")) seatList.get(i).code = "6";
            String price = "";
            // valueType 1 reads a number under the raw code and prints it, for example 553.5
            // becomes "553.5".
            if (valueType == 1) {
                if (priceJson != null && priceJson.has(seatList.get(i).code)) {
                    price = String.valueOf(priceJson.getDouble(seatList.get(i).code));
                } else {
                    failed++;
                }
            } else {
                // valueType 0 checks for the raw code but reads the string stored under the
                // SeatCodeUtil-converted code.
                if (priceJson != null && priceJson.has(seatList.get(i).code)) {
                    price = priceJson.getString(SeatCodeUtil.convertCode(seatList.get(i).code));
                } else {
                    failed++;
                }
            }
            if (!TextUtils.isEmpty(price)) {
                ((TextView) seatView.findViewById(R.id.trans_seat_price_txv))
                .setText(price);
                // The displayed price may carry a "¥" sign, which is stripped before parsing;
                // "¥553.5" is stored as 553.5 and later summed by queryInsurancePrice.
                seatList.get(i).price = Double.parseDouble(price.replace("¥", ""));
            }
            // A count of 有 is shown as is; any other count gets the 张 suffix, so "12" shows as
            // "12张".
            if ("有".equals(seatList.get(i).count)) {
                ((TextView) seatView.findViewById(R.id.trans_seat_no_txv))
                        .setText(seatList.get(i).count);
            } else {
                ((TextView) seatView.findViewById(R.id.trans_seat_no_txv))
                        .setText(seatList.get(i).count + "张");
            }
            seatView.setTag(seatList.get(i));
            seatView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicking an already selected seat of either leg does nothing and sends no
                    // new insurance query.
                    if (seat1View == v || seat2View == v) {
                        return;
                    }
                    // Seat view, then its row, then seatsLayout1 or seatsLayout2, whose tag 1 or 2
                    // picks the leg.
                    View lay = (View) v.getParent().getParent();
                    if ((int) lay.getTag() == 1) {
                        // The previous selection of this leg is reset to the unchecked style
                        // before the new one is highlighted.
                        if (seat1View != null) {
                            seat1View
                                    .setBackgroundResource(R.drawable.shape_seat_type_unchecked);
                            ((TextView) seat1View
                                    .findViewById(R.id.trans_seat_type_txv))
                                            .setTextColor(Color.parseColor("#4E5370"));
                            ((TextView) seat1View
                                    .findViewById(R.id.trans_seat_price_txv))
                                            .setTextColor(Color.parseColor("#4E5370"));
                            ((TextView) seat1View
                                    .findViewById(R.id.trans_seat_no_txv))
                                            .setTextColor(Color.parseColor("#4E5370"));
                            seat1View
                                    .findViewById(R.id.trans_seat_chose_img)
                                    .setVisibility(View.INVISIBLE);
                        }
                        v.setBackgroundResource(R.drawable.shape_seat_type_checked);
                        ((TextView) v.findViewById(R.id.trans_seat_type_txv))
                                .setTextColor(Color.WHITE);
                        ((TextView) v.findViewById(R.id.trans_seat_price_txv))
                                .setTextColor(Color.WHITE);
                        ((TextView) v.findViewById(R.id.trans_seat_no_txv))
                                .setTextColor(Color.WHITE);
                        v.findViewById(R.id.trans_seat_chose_img).setVisibility(
                                View.VISIBLE);
                        // Only this leg's selection changes; the other leg keeps its seat.
                        seat1View = v;
                    } else {
                        if (seat2View != null) {
                            seat2View
                                    .setBackgroundResource(R.drawable.shape_seat_type_unchecked);
                            ((TextView) seat2View
                                    .findViewById(R.id.trans_seat_type_txv))
                                            .setTextColor(Color.parseColor("#4E5370"));
                            ((TextView) seat2View
                                    .findViewById(R.id.trans_seat_price_txv))
                                            .setTextColor(Color.parseColor("#4E5370"));
                            ((TextView) seat2View
                                    .findViewById(R.id.trans_seat_no_txv))
                                            .setTextColor(Color.parseColor("#4E5370"));
                            seat2View
                                    .findViewById(R.id.trans_seat_chose_img)
                                    .setVisibility(View.INVISIBLE);
                        }
                        v.setBackgroundResource(R.drawable.shape_seat_type_checked);
                        ((TextView) v.findViewById(R.id.trans_seat_type_txv))
                                .setTextColor(Color.WHITE);
                        ((TextView) v.findViewById(R.id.trans_seat_price_txv))
                                .setTextColor(Color.WHITE);
                        ((TextView) v.findViewById(R.id.trans_seat_no_txv))
                                .setTextColor(Color.WHITE);
                        v.findViewById(R.id.trans_seat_chose_img).setVisibility(
                                View.VISIBLE);
                        seat2View = v;
                    }
                    // The insurance price depends on both seat prices, so it is re-queried after
                    // each change; it is skipped until both legs and a passenger are chosen.
                    queryInsurancePrice();
                }
            });
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.rightMargin = 20;
            lp.bottomMargin = 10;
            lp.topMargin = 10;
            seatsRow.addView(seatView, lp);
        }
        // Reached also when every seat lacks a price in the JSON; fillSeatLayout callers treat it
        // as a failed price reply.
        if (total == failed) {
            throw new JSONException("no price");
        }
        return seatsRow;
    }

    /**
     * Rebuilds the contact grid from contacts whose status is 已通过 or 请报验, three per row, with a
     * "more" toggle when there are more than six, then re-marks selected contacts.
     */
    private void showPassengers(List<QueryPassengersResponse.PassengerInfo> data,
            boolean isShowAll) {
        List<QueryPassengersResponse.PassengerInfo> filteredData = new ArrayList<>();
        for (QueryPassengersResponse.PassengerInfo p : data) {
            if ("已通过".equals(p.status) || "请报验".equals(p.status)) {
                filteredData.add(p);
            }
        }
        if (filteredData.size() > 0) {
            contactsParent.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            ViewGroup parent = (ViewGroup) inflater.inflate(
                    R.layout.tf_contact_item_row_layout, null);
            // Without isShowAll more than six contacts are cut to five so the sixth slot holds the
            // more view; exactly six are all shown.
            int end;
            if (isShowAll) {
                end = filteredData.size();
            } else if (filteredData.size() > 6) {
                end = 5;
            } else {
                end = filteredData.size();
            }
            QueryPassengersResponse.PassengerInfo info;
            for (int i = 0; i < end; i++) {
                info = filteredData.get(i);
                if (info != null) {
                    TFContactItemView contactItem = new TFContactItemView(this);
                    contactItem.setPassengerData(info);
                    contactItem.setOnClickListener(passengerClickListener);
                    // Index 0, 3, 6... starts a new row; the row is added to the grid when its
                    // third item arrives or when the last item is handled below.
                    if (i % 3 == 0) {
                        parent = (ViewGroup) inflater.inflate(
                                R.layout.tf_contact_item_row_layout, null);
                        // add contact view
                        parent.addView(contactItem);
                    } else if (i % 3 == 2 && i != end - 1) {
                        // add contact view
                        parent.addView(contactItem);

                        // Each child gets weight 1 so the three items share the row width equally.
                        for (int j = 0; j < parent.getChildCount(); j++) {
                            LinearLayout layout = (LinearLayout) parent.getChildAt(j);
                            layout.setLayoutParams(new LinearLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT, 1));
                        }
                        contactsParent.addView(parent);
                        contactsParent.addView(inflater.inflate(
                                R.layout.tf_diver_line_gray_tiny, null));
                    } else {
                        // add contact view
                        parent.addView(contactItem);
                    }
                    // The last item pads the row: with 7 contacts collapsed, end is 5, the second
                    // row holds two contacts and gets the visible more view as its third cell.
                    if (i == end - 1) {

                        // childCount is read before padding; a row with one contact gets an
                        // invisible spacer and the more view, so every row keeps three cells.
                        int childCount = parent.getChildCount();
                        TFContactMoreView moreView = new TFContactMoreView(this);
                        moreView.setVisibility(View.INVISIBLE);
                        moreView.setEnabled(false);
                        TFContactMoreView moreView2 = new TFContactMoreView(this);
                        moreView2.setVisibility(View.INVISIBLE);
                        moreView2.setEnabled(false);
                        TFContactMoreView contactMoreView = new TFContactMoreView(this);

                        // The more view is only visible and clickable when more than six contacts
                        // exist; it remembers the current expanded state for the click handler.
                        if (filteredData.size() > 6) {
                            contactMoreView.setVisibility(View.VISIBLE);
                            contactMoreView.setEnabled(true);
                            contactMoreView.setOnClickListener(passengerClickListener);
                            contactMoreView.setIsShowAll(isShowAll);
                        } else {
                            contactMoreView.setVisibility(View.INVISIBLE);
                            contactMoreView.setEnabled(false);
                        }

                        if (childCount == 1) {
                            parent.addView(moreView2);
                            parent.addView(contactMoreView);
                        } else if (childCount == 2) {
                            parent.addView(contactMoreView);
                        } else if (childCount == 3) {
                            for (int j = 0; j < parent.getChildCount(); j++) {
                                LinearLayout layout = (LinearLayout) parent.getChildAt(j);
                                layout.setLayoutParams(new LinearLayout.LayoutParams(
                                        LayoutParams.MATCH_PARENT,
                                        LayoutParams.WRAP_CONTENT, 1));
                            }

                            // A full last row with more than six contacts is closed off, and the
                            // more view goes on its own new row after two invisible spacers.
                            if (filteredData.size() > 6) {
                                contactsParent.addView(parent);
                                contactsParent.addView(inflater.inflate(
                                        R.layout.tf_diver_line_gray_tiny, null));

                                parent = (ViewGroup) inflater.inflate(
                                        R.layout.tf_contact_item_row_layout, null);
                                parent.addView(moreView);
                                parent.addView(moreView2);
                                parent.addView(contactMoreView);
                            }
                        }

                        // Whatever row is left open, padded or new, gets equal weights and is
                        // added to the grid.
                        for (int j = 0; j < parent.getChildCount(); j++) {
                            LinearLayout layout = (LinearLayout) parent.getChildAt(j);
                            layout.setLayoutParams(new LinearLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT, 1));
                        }
                        contactsParent.addView(parent);
                    }
                }
            }
            // Newly built item views start unmarked, so selection marks are reapplied from
            // selectedPassengers.
            refreshPassengerSelection();
            noContactsText.setVisibility(View.GONE);
            contactsParent.setVisibility(View.VISIBLE);
        } else {
            noContactsText.setVisibility(View.VISIBLE);

            contactsParent.setVisibility(View.GONE);
        }
    }

    /**
     * Handles taps on contact items and on the more view, telling them apart by view id.
     */
    OnClickListener passengerClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 更多联系人
                case -16777214:
                    // Toggles between the collapsed and full grid by rebuilding it from
                    // passengers.
                    TFContactMoreView contactMoreView = (TFContactMoreView) v;
                    if (contactMoreView.getIsShowAll()) {
                        showPassengers(passengers, false);
                        contactMoreView.setIsShowAll(false);
                    } else if (!contactMoreView.getIsShowAll()) {
                        showPassengers(passengers, true);
                        contactMoreView.setIsShowAll(true);
                    }
                    break;
                // 联系人
                case -16777215:
                    // A sixth new passenger is refused before any change; deselecting stays
                    // possible at the cap.
                    if (selectedPassengers.size() == 5
                            && !selectedPassengers.contains((QueryPassengersResponse.PassengerInfo) v.getTag())) {
                        ToastUtil
                                .showTip(TransPreOrderActivity.this,
                                        getString(R.string.trainfinder2_tips_add_passenger_form_max));
                        return;
                    }
                    QueryPassengersResponse.PassengerInfo info = (QueryPassengersResponse.PassengerInfo) v
                            .getTag();
                    TFContactItemView contactItemView = (TFContactItemView) v;
                    // Deselecting also removes locally added child passengers tied to this adult,
                    // then refreshes the insurance price.
                    if (selectedPassengers.contains(info)) {
                        selectedPassengers.remove(info);
                        contactItemView.setPassengerSelect(false);

                        //取消选择成人乘客时同时移除对应的儿童乘客
                        removeChildPassengers(info);
                        queryInsurancePrice();
                        break;
                    } else if ("3".equals(info.passengerTypeCode) && !studentTicketChecker.isStudentTicketAvailable()) {
                        if (securityCheckForPassenger(info)) {
                            contactItemView.setPassengerSelect(true);
                            info.setUsedPassengerTypeCode("1");
                            //选择儿童乘客同时将对应的成人加入已选乘客
                            addAdultForChildPassenger(info);
                        }
                        ToastUtil.showTip(TransPreOrderActivity.this,
                                getString(R.string.tf_tips_can_not_buy_students_ticket));
                    } else {
                        if (securityCheckForPassenger(info)) {
                            contactItemView.setPassengerSelect(true);
                            //选择儿童乘客同时将对应的成人加入已选乘客
                            addAdultForChildPassenger(info);
                        }
                    }
                    // Marked selected again after either branch above, then the insurance price is
                    // refreshed for the new passenger count.
                    contactItemView.setPassengerSelect(true);
                    queryInsurancePrice();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Goes through each row of the contact grid and marks each TFContactItemView selected or not
     * by matching its passenger against getSelectedPassengers.
     */
    private void refreshPassengerSelection() {
        List<QueryPassengersResponse.PassengerInfo> checkedInfos = getSelectedPassengers();
        for (int i = 0; i < contactsParent.getChildCount(); i++) {
            ViewGroup childView = (ViewGroup) contactsParent
                    .getChildAt(i);
            if (childView != null && childView.getChildCount() > 0) {
                for (int j = 0; j < childView.getChildCount(); j++) {
                    ViewGroup parent = (ViewGroup) childView
                            .getChildAt(j);
                    if (parent != null
                            && parent instanceof TFContactItemView) {
                        TFContactItemView view = (TFContactItemView) parent;
                        QueryPassengersResponse.PassengerInfo info = view
                                .getPassengerData();

                        if (isPassengerChecked(info, checkedInfos)) {
                            view.setPassengerSelect(true);
                        } else {
                            view.setPassengerSelect(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides whether a shown contact is among the checked passengers and, on a normal match,
     * copies the checked entry's type code and status onto the shown contact.
     */
    private boolean isPassengerChecked(QueryPassengersResponse.PassengerInfo info,
            List<QueryPassengersResponse.PassengerInfo> checkedInfos) {
        if (info != null && checkedInfos != null) {
            for (QueryPassengersResponse.PassengerInfo cp : checkedInfos) {

                // If either side is a locally added child, only an equal non-null temp id counts
                // as a match, so a child never matches its adult.
                if (info.isTempAddedChildrenPassenger || cp.isTempAddedChildrenPassenger) {

                    if (info.tempAddedChildrenPassengerId != null
                            && info.tempAddedChildrenPassengerId
                            .equals(cp.tempAddedChildrenPassengerId)) {

                        return true;
                    }
                } else if (info.passengerIdNo != null
                        && info.passengerIdNo
                        .equals(cp.passengerIdNo)
                        && info.name != null
                        && cp.name != null
                        && info.name.trim().equals(cp.name.trim())

                        && info.passengerIdTypeCode != null
                        && cp.passengerIdTypeCode != null
                        && info.passengerIdTypeCode
                        .equals(cp.passengerIdTypeCode)
                        ) {
                    // Copying type and status keeps the grid item in step with the selection; for
                    // example a used type set to "1" stays on the selected entry while its base
                    // type is copied here.
                    info.passengerTypeCode = cp.passengerTypeCode;
                    info.status = cp.status;
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * When an adult is deselected, also deselects locally added children with the same id number
     * and name, then refreshes the grid marks.
     */
    private void removeChildPassengers(QueryPassengersResponse.PassengerInfo info) {
        //  如果取消选择的是儿童乘客，直接return
        if (info == null || info.isTempAddedChildrenPassenger) {
            return;
        }
        //  根据选择要取消选择的成人乘客的身份证信息遍历儿童乘客列表并删除其中的对应的儿童乘客
        List<QueryPassengersResponse.PassengerInfo> checkedInfos = getSelectedPassengers();
        // Iterates a copy from getSelectedPassengers, so removing from selectedPassengers inside
        // the loop is allowed.
        for (QueryPassengersResponse.PassengerInfo cp : checkedInfos) {
            if (cp != null && cp.isTempAddedChildrenPassenger
                    && cp.passengerIdNo != null
                    && cp.passengerIdNo.equals(info.passengerIdNo)
                    && cp.name != null
                    && cp.name.equals(info.name)
                    ) {
                selectedPassengers.remove(cp);
            }
        }
        refreshPassengerSelection();
    }

    /**
     * When a locally added child is selected, makes sure an adult with the same name and id number
     * whose used type is "1" is selected too, taking it from passengers if needed.
     */
    private void addAdultForChildPassenger(QueryPassengersResponse.PassengerInfo info) {
        //  如果选择的是儿童乘客，判断对应的成人是否已被选择，如果没有则从联系人中找到并加入已选乘客
        if (info == null || !info.isTempAddedChildrenPassenger) {
            return;
        }

        // Set when such an adult is already in selectedPassengers, so it is not added twice.
        boolean isContain = false;
        for (QueryPassengersResponse.PassengerInfo p : selectedPassengers) {
            if (p != null && !p.isTempAddedChildrenPassenger && "1".equals(p.getUsedPassengerTypeCode())) {
                if (info.name != null && info.name.equals(p.name)
                        && info.passengerIdNo != null
                        && info.passengerIdNo.equals(p.passengerIdNo)) {
                    isContain = true;
                    break;
                }
            }
        }
        if (!isContain && passengers != null) {
            for (QueryPassengersResponse.PassengerInfo p : passengers) {
                if (p != null && !p.isTempAddedChildrenPassenger && "1".equals(p.getUsedPassengerTypeCode())) {
                    if (info.name != null && info.name.equals(p.name)
                            && info.passengerIdNo != null
                            && info.passengerIdNo.equals(p.passengerIdNo)) {
                        // Adding the adult is still subject to the five-passenger cap; if the cap
                        // is hit only a tip is shown.
                        securityCheckForPassenger(p);
                        break;
                    }
                }
            }
        }
        refreshPassengerSelection();
    }

    /**
     * Adds the passenger when fewer than five are selected and returns true; at five it shows the
     * max tip and returns false without adding.
     */
    private boolean securityCheckForPassenger(QueryPassengersResponse.PassengerInfo info) {
        if (selectedPassengers.size() < 5) {
            selectedPassengers.add(info);
        } else {
            ToastUtil.showTip(this, getString(R.string.trainfinder2_tips_add_passenger_form_max));
            return false;
        }

        return true;
    }

    /**
     * Keeps the price items whose code matches a seat allowed for the passenger type: "2" and "4"
     * use their own seat lists, "3" uses the student candidates only when student tickets are
     * available, and all else uses the type one list.
     */
    private List<GetTicketDetailResponse.PriceItem> filterPriceItems(String type,
                                                   List<GetTicketDetailResponse.PriceItem> items) {
        if (items != null && type != null && ticketDetail != null && ticketDetail.seatMap != null) {
            List<GetTicketDetailResponse.Item> candidates = null;
            if ("1".equals(type)) {
                candidates = ticketDetail.seatMap.seatsForTicketOne;
            } else if ("2".equals(type)) {
                candidates = ticketDetail.seatMap.seatsForTicketTwo;
            } else if ("3".equals(type)) {
                if (studentTicketChecker.isStudentTicketAvailable()) {
                    candidates = TFTicketDetailSelectPassengerActivity.getStudentSeatCandidates();
                } else {
                    candidates = ticketDetail.seatMap.seatsForTicketOne;
                }
            } else if ("4".equals(type)) {
                candidates = ticketDetail.seatMap.seatsForTicketFour;
            } else {
                candidates = ticketDetail.seatMap.seatsForTicketOne;
            }
            // No candidate list for the type means null is returned instead of the unfiltered
            // items.
            if (candidates == null) {
                return null;
            }
            List<GetTicketDetailResponse.PriceItem> temp = new ArrayList<>();
            // Input order is kept and each price item is added at most once, at its first matching
            // candidate.
            for (GetTicketDetailResponse.PriceItem price : items) {
                for (GetTicketDetailResponse.Item item : candidates) {
                    if (item != null && price != null && price.code != null && price.code.equals(item.code)) {
                        temp.add(price);
                        break;
                    }
                }
            }
            items = temp;
        }

        return items;
    }

    /**
     * Sums both leg seat prices and asks for insurance offers for that amount, for example 553.5 +
     * 120.0 is sent as "673.5".
     */
    private void queryInsurancePrice() {
        if (selectedPassengers != null && !selectedPassengers.isEmpty()
                && seat1View != null && seat2View != null) {
            double price = ((LcQueryTicketActionResponse.SeatInfo) seat1View.getTag()).price;
            price += ((LcQueryTicketActionResponse.SeatInfo) seat2View.getTag()).price;
            TrainJsEngine.getInstance()
                    .runAsync("GetAllInsuranceCategoryAction",
                            insuranceCallback,
                            Double.toString(price));
        }
    }

    /**
     * Only the first offer returned is shown; failures and exceptions leave the VIP text
     * unchanged.
     */
    ResponseCallback<GetAllInsurancesResponce> insuranceCallback = new ResponseCallback<GetAllInsurancesResponce>() {

        @Override
        public void fail(GetAllInsurancesResponce t) {

        }

        @Override
        public void succeed(GetAllInsurancesResponce t) {
            if (t != null && t.insurances != null && t.insurances.size() > 0) {
                // The VIP button text shows the first offer's name and price per person.
                vipPriceText.setText("VIP极速购票 " + t.insurances.get(0).name + ":¥"
                        + t.insurances.get(0).price + "/人");
            }
        }

        @Override
        public void occurException(Exception e) {

        }

    };

    /**
     * Loads the user's contacts; on a login-related failure it opens login with request code 3 and
     * loads again after a successful login.
     */
    private class PassengersCallback extends
            ResponseCallback<QueryPassengersResponse> {

        @Override
        public void fail(QueryPassengersResponse t) {
            // A null message or one without any login marker is shown as a toast; only login
            // markers trigger the login screen.
            if (t.message == null || !t.message.contains("用户未登录") && !t.message.contains("登录超时") && !t.message.contains("其他地点登录")) {
                ToastUtil.show(getApplicationContext(), t.message);
            } else {
                TrainOrderSession.clearLoginCredentials();
                Intent intent = new Intent(TransPreOrderActivity.this, TFLoginFragActivity.class);
                intent.putExtra("key_launch_from",
                        "launch_from_ticket_list");
                startActivityForResult(intent, 3);
            }

        }

        @Override
        public void succeed(QueryPassengersResponse t) {
            // With null data only the empty-contacts text is shown and passengers stays as before.
            if (t.data == null) {
                findViewById(R.id.trans_order_no_contacts).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.trans_order_no_contacts).setVisibility(View.GONE);
                passengers = t.data;
                // The contact list is also kept in the session, and onActivityResult reads it back
                // for request code 18.
                TrainOrderSession.setPassengerList(t.data);
                showPassengers(passengers, false);
            }
        }

        @Override
        public void occurException(Exception e) {

        }

    }

    /**
     * Routes by result code first for added passengers (101 and 103), then by the request codes
     * 18, 1, 2 and 3; the last three resume the step that needed a login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101: 添加普通乘客，103: 添加儿童乘客
        if (resultCode == 101
                || resultCode == 103) {
            QueryPassengersResponse.PassengerInfo info = (QueryPassengersResponse.PassengerInfo) data
                    .getSerializableExtra("extra_PASSENGER");
            // A child added here gets a temp id from the current time in milliseconds;
            // isPassengerChecked and removeChildPassengers rely on this id and flag.
            if (resultCode == 103) {
                info.isTempAddedChildrenPassenger = true;
                info.tempAddedChildrenPassengerId = String
                        .valueOf(CalendarUtil.getNow().getTimeInMillis());
            } else {
                info.isTempAddedChildrenPassenger = false;
            }
            // Student passengers while student tickets are unavailable are still selected with a
            // tip. In a student group, non-students get a tip and are not selected. Everyone else
            // is selected unless their status is 未通过 or 待核验.
            if ("3".equals(info.passengerTypeCode) && !studentTicketChecker.isStudentTicketAvailable()) {
                securityCheckForPassenger(info);
                ToastUtil.showTip(this, getString(R.string.tf_tips_can_not_buy_students_ticket));
            } else if (TrainOrderSession.isStudentTicketGroup() && !"3".equals(info.passengerTypeCode)) {
                ToastUtil.showTip(this, getString(R.string.tf_tips_only_students_can_buy_tickets));
            } else if (info != null && !"未通过".equals(info.status) && !"待核验".equals(info.status)) {
                securityCheckForPassenger(info);
            }
            if (passengers == null) {
                passengers = new ArrayList<>();
            }
            // The new passenger is added to the contact list whether or not it was selected, and
            // the grid is shown expanded.
            passengers.add(info);
            showPassengers(passengers, true);
        } else if (requestCode == 18) {
            if (resultCode == RESULT_OK) {
                // The contact list is reloaded from the session after the other screen returns OK.
                passengers = TrainOrderSession.getPassengerList();
                if (TrainOrderSession.hasLoginUserName()) {
                    List<QueryPassengersResponse.PassengerInfo> checkedPasengers = getSelectedPassengers();
                    if (checkedPasengers != null) {
                        for (QueryPassengersResponse.PassengerInfo p : checkedPasengers) {
                            // When a login user name is present, locally added children still
                            // selected are put back into the reloaded list so they stay visible.
                            if (p.isTempAddedChildrenPassenger && !passengers.contains(p)) {
                                passengers.add(p);
                            }
                        }
                    }
                }
                showPassengers(passengers, false);
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Resumes the whole submission after the login started by PrePlaceOrderCallback.
                submitOrder();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Places the order again with the seat strings saved by SubmitOrderCallback before
                // login, without the pass-code hand-off.
                placeOrder(TrainOrderSession.getTrainCode(), TrainOrderSession.getPendingOrderId(), false);
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                TrainJsEngine.getInstance().runAsync("GetPassengersActionWithoutToken", new PassengersCallback());
            }
        }
    }

    /**
     * Builds one JSON object per selected passenger; every passenger gets the same two seat codes,
     * one from each leg's selected seat, so both seat views must be set.
     */
    private List<PassengerJsonData> buildPassengerJsonData() {
        List<PassengerJsonData> requestData = new ArrayList<>();
        for (QueryPassengersResponse.PassengerInfo passenger : selectedPassengers) {
            PassengerJsonData passengerData = new PassengerJsonData();
            passengerData.name = passenger.name;
            passengerData.certCode = passenger.passengerIdTypeCode;
            passengerData.certNo = passenger.passengerIdNo;
            passengerData.gender = passenger.sexCode;
            passengerData.gatValidDateEnd = passenger.validDateEnd;
            passengerData.gatBornDate = passenger.bornDate;
            passengerData.countryCode = passenger.countryCode;
            // Used type "3" is sent only when student tickets are available; otherwise such a
            // passenger is sent as type "1".
            if ("3".equals(passenger.getUsedPassengerTypeCode())) {
                passengerData.passengerTypeCode = studentTicketChecker.isStudentTicketAvailable() ?
                        passenger.getUsedPassengerTypeCode() : "1";
            } else {
                passengerData.passengerTypeCode = passenger.getUsedPassengerTypeCode();
            }
            // A null mobile is sent as an empty string.
            passengerData.mobile = passenger.mobile != null ? passenger.mobile : "";
            passengerData.seatCode = ((LcQueryTicketActionResponse.SeatInfo)seat1View.getTag()).code;
            passengerData.seatCode2 = ((LcQueryTicketActionResponse.SeatInfo) seat2View.getTag()).code;
            passengerData.isSave = "Y";
            requestData.add(passengerData);
        }
        return requestData;
    }

    /**
     * Builds the two-leg train list for the order actions: the first leg runs from the origin to
     * the transfer station, the second from the transfer station to the destination.
     */
    private ArrayList<PreOderJsonTrain> buildTrainJsonList() {
        ArrayList<PreOderJsonTrain> trainList = new ArrayList<>();
        PreOderJsonTrain first = new PreOderJsonTrain();
        first.trianNo = midItem.trains.get(0).trainNumber;
        first.trainId = midItem.trains.get(0).trainId;
        first.seatTypeCode = ((LcQueryTicketActionResponse.SeatInfo)seat1View.getTag()).code;
        first.seatTypeName = ((LcQueryTicketActionResponse.SeatInfo)seat1View.getTag()).name;
        // The first leg's date is the train's startDate with all dashes removed.
        first.startDate = midItem.trains.get(0).startDate.replaceAll("-", "");
        first.startStationCode = midItem.fromStationCode;
        first.endStationCode = midItem.middleStationCode;
        trainList.add(first);

        PreOderJsonTrain second = new PreOderJsonTrain();
        second.trianNo = midItem.trains.get(1).trainNumber;
        second.trainId = midItem.trains.get(1).trainId;
        second.seatTypeCode = ((LcQueryTicketActionResponse.SeatInfo)seat2View.getTag()).code;
        second.seatTypeName = ((LcQueryTicketActionResponse.SeatInfo)seat2View.getTag()).name;
        Calendar c = midItem.middleDate;
        // The second leg's date is built as yyyyMMdd from middleDate; Calendar.MONTH counts from
        // zero, so MONTH 2 gives "03", and day 5 gives "05".
        String month = (c.get(Calendar.MONTH) + 1 < 10) ? "0" + (c.get(Calendar.MONTH) + 1) : "" + (c.get(Calendar.MONTH) + 1);
        String day = (c.get(Calendar.DAY_OF_MONTH) < 10) ?"0" + c.get(Calendar.DAY_OF_MONTH) : "" + c.get(Calendar.DAY_OF_MONTH);
        second.startDate = c.get(Calendar.YEAR) + month + day;
        second.startStationCode = midItem.middleStationCode;
        second.endStationCode = midItem.endStationCode;
        trainList.add(second);

        return trainList;
    }

    /**
     * One leg of the order as serialized by Jackson into the order-list JSON; seatTypeCode is also
     * what PrePlaceOrderCallback and showSeatDialog compare with the seat-choice info.
     */
    public static class PreOderJsonTrain implements Serializable {

        public String trianNo;
        public String trainId;
        public String seatTypeCode;
        public String seatTypeName;
        public String startDate;
        public String startStationCode;
        public String endStationCode;
    }

    /**
     * Shows the seat-position dialog: each leg's rows appear only when its flag is "Y" and its
     * candidate string contains the leg's seat code, with a second row when there are at least two
     * passengers.
     */
    private void showSeatDialog(String isShowCheckedSeats1, String candidateSeats1, String isShowCheckedSeats2, String candidateSeats2,
                                                    final ArrayList<PreOderJsonTrain> trains, final boolean isShowPassCode) {
        String bookType1 = trains.get(0).seatTypeCode;
        String bookType2 = trains.get(1).seatTypeCode;
        final String show1 = isShowCheckedSeats1;
        final String show2 = isShowCheckedSeats2;
        // The passenger count is fixed when the dialog opens and used for row visibility, the
        // title count and the completeness check.
        final int pcount = selectedPassengers.size();
        View loadingView = getLayoutInflater().inflate(
                R.layout.choose_trans_seats_view, null);
        loadingView.findViewById(R.id.choose_seats_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        seatDialog.dismiss();
                        // Cancelling clears the recorded selections so a later dialog starts
                        // empty; no order is placed.
                        firstTrainSelections.clear();
                        secondTrainSelections.clear();
                    }
                });
        loadingView.findViewById(R.id.choose_seats_confirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        String choose1 = "";
                        // Same visibility condition as when the rows were bound, so the checkboxes
                        // read here are never null.
                        if ("Y".equals(show1) && candidateSeats1.contains(trains.get(0).seatTypeCode)) {
                            choose1 = choose1
                                    + (seatCheck1A.isChecked() ? "1A" : "")
                                    + (seatCheck1B.isChecked() ? "1B" : "")
                                    + (seatCheck1C.isChecked() ? "1C" : "")
                                    + (seatCheck1D.isChecked() ? "1D" : "")
                                    + (seatCheck1F.isChecked() ? "1F" : "");
                            if (pcount >= 2) {
                                choose1 = choose1
                                        + (seatCheck2A.isChecked() ? "2A" : "")
                                        + (seatCheck2B.isChecked() ? "2B" : "")
                                        + (seatCheck2C.isChecked() ? "2C" : "")
                                        + (seatCheck2D.isChecked() ? "2D" : "")
                                        + (seatCheck2F.isChecked() ? "2F" : "");
                            }
                        }
                        String choose2 = "";
                        if ("Y".equals(show2) && candidateSeats2.contains(trains.get(1).seatTypeCode)) {
                            choose2 = choose2
                                    + (seatCheck3A.isChecked() ? "1A" : "")
                                    + (seatCheck3B.isChecked() ? "1B" : "")
                                    + (seatCheck3C.isChecked() ? "1C" : "")
                                    + (seatCheck3D.isChecked() ? "1D" : "")
                                    + (seatCheck3F.isChecked() ? "1F" : "");
                            if (pcount >= 2) {
                                choose2 = choose2
                                        + (seatCheck4A.isChecked() ? "2A" : "")
                                        + (seatCheck4B.isChecked() ? "2B" : "")
                                        + (seatCheck4C.isChecked() ? "2C" : "")
                                        + (seatCheck4D.isChecked() ? "2D" : "")
                                        + (seatCheck4F.isChecked() ? "2F" : "");
                            }
                        }

                        // A leg's choice must be empty or cover every passenger at two characters
                        // each: with 2 passengers "1A" fails, while "1A2C" and "" pass.
                        if (("Y".equals(show1) && choose1.length() > 0 && choose1.length() < pcount * 2)
                                || ("Y".equals(show2) && choose2.length() > 0 && choose2.length() < pcount * 2)) {
                            ToastUtil.show(TransPreOrderActivity.this,
                                    getString(R.string.tf_choose_seat_uncompleted));
                        } else {
                            seatDialog.dismiss();
                            firstTrainSelections.clear();
                            secondTrainSelections.clear();
                            // Selections are cleared before placing the order; choose1 and choose2
                            // become the per-leg seat strings in placeOrder.
                            placeOrder(choose1, choose2, isShowPassCode);
                        }
                    }
                });
        // Title count sums passengers over legs flagged "Y", for example 2 passengers with only
        // the first leg flagged gives 2, both flagged gives 4.
        int acount = "Y".equals(isShowCheckedSeats1) ? pcount : 0;
        acount += "Y".equals(isShowCheckedSeats2) ? pcount : 0;
        ((TextView)loadingView.findViewById(R.id.choose_seats_title)).setText(getString(R.string.tf_choose_seat_num, acount));
        ((TextView)loadingView.findViewById(R.id.choose_seats_first_train)).setText(midItem.trains.get(0).startStation.name + "-" + midItem.trains.get(0).endStation.name);
        if ("Y".equals(isShowCheckedSeats1) && candidateSeats1.contains(trains.get(0).seatTypeCode)) {
            seatCheck1A = ((CheckBox)loadingView.findViewById(R.id.choose_seats_1a));
            seatCheck1B = ((CheckBox)loadingView.findViewById(R.id.choose_seats_1b));
            seatCheck1C = ((CheckBox)loadingView.findViewById(R.id.choose_seats_1c));
            seatCheck1D = ((CheckBox)loadingView.findViewById(R.id.choose_seats_1d));
            seatCheck1F = ((CheckBox)loadingView.findViewById(R.id.choose_seats_1f));
            // Each checkbox is its own tag, so the selection lists store the checkboxes and can
            // later uncheck them directly.
            seatCheck1A.setTag(seatCheck1A);
            seatCheck1B.setTag(seatCheck1B);
            seatCheck1C.setTag(seatCheck1C);
            seatCheck1D.setTag(seatCheck1D);
            seatCheck1F.setTag(seatCheck1F);
            seatCheck1A.setOnCheckedChangeListener(firstTrainSeatListener);
            seatCheck1B.setOnCheckedChangeListener(firstTrainSeatListener);
            seatCheck1C.setOnCheckedChangeListener(firstTrainSeatListener);
            seatCheck1D.setOnCheckedChangeListener(firstTrainSeatListener);
            seatCheck1F.setOnCheckedChangeListener(firstTrainSeatListener);

            // Seat type "M" hides position B, and "9" hides both B and D; the second row follows
            // the same rule.
            if (bookType1.equals("M")) {
                seatCheck1B.setVisibility(View.GONE);
            } else if (bookType1.equals("9")) {
                seatCheck1B.setVisibility(View.GONE);
                seatCheck1D.setVisibility(View.GONE);
            }
            // Row 2 shares firstTrainSeatListener with row 1, so the limit of one seat per
            // passenger counts both rows of the leg together.
            if (pcount >= 2) {
                loadingView.findViewById(R.id.choose_seats_layout2).setVisibility(View.VISIBLE);
                seatCheck2A = ((CheckBox) loadingView.findViewById(R.id.choose_seats_2a));
                seatCheck2B = ((CheckBox) loadingView.findViewById(R.id.choose_seats_2b));
                seatCheck2C = ((CheckBox) loadingView.findViewById(R.id.choose_seats_2c));
                seatCheck2D = ((CheckBox) loadingView.findViewById(R.id.choose_seats_2d));
                seatCheck2F = ((CheckBox) loadingView.findViewById(R.id.choose_seats_2f));
                seatCheck2A.setTag(seatCheck2A);
                seatCheck2B.setTag(seatCheck2B);
                seatCheck2C.setTag(seatCheck2C);
                seatCheck2D.setTag(seatCheck2D);
                seatCheck2F.setTag(seatCheck2F);
                seatCheck2A.setOnCheckedChangeListener(firstTrainSeatListener);
                seatCheck2B.setOnCheckedChangeListener(firstTrainSeatListener);
                seatCheck2C.setOnCheckedChangeListener(firstTrainSeatListener);
                seatCheck2D.setOnCheckedChangeListener(firstTrainSeatListener);
                seatCheck2F.setOnCheckedChangeListener(firstTrainSeatListener);

                if (bookType1.equals("M")) {
                    seatCheck2B.setVisibility(View.GONE);
                } else if (bookType1.equals("9")) {
                    seatCheck2B.setVisibility(View.GONE);
                    seatCheck2D.setVisibility(View.GONE);
                }
            } else {
                loadingView.findViewById(R.id.choose_seats_layout2).setVisibility(View.GONE);
            }
        } else {
            loadingView.findViewById(R.id.choose_seats_layout1).setVisibility(View.GONE);
            loadingView.findViewById(R.id.choose_seats_layout2).setVisibility(View.GONE);
        }
        ((TextView)loadingView.findViewById(R.id.choose_seats_second_train)).setText(midItem.trains.get(1).startStation.name + "-" + midItem.trains.get(1).endStation.name);
        // The second leg's rows 3 and 4 follow the same rules using bookType2 and
        // secondTrainSeatListener; its choice string also numbers rows from 1.
        if ("Y".equals(isShowCheckedSeats2) && candidateSeats2.contains(trains.get(1).seatTypeCode)) {
            seatCheck3A = ((CheckBox)loadingView.findViewById(R.id.choose_seats_3a));
            seatCheck3B = ((CheckBox)loadingView.findViewById(R.id.choose_seats_3b));
            seatCheck3C = ((CheckBox)loadingView.findViewById(R.id.choose_seats_3c));
            seatCheck3D = ((CheckBox)loadingView.findViewById(R.id.choose_seats_3d));
            seatCheck3F = ((CheckBox)loadingView.findViewById(R.id.choose_seats_3f));
            seatCheck3A .setTag(seatCheck3A );
            seatCheck3B.setTag(seatCheck3B);
            seatCheck3C.setTag(seatCheck3C);
            seatCheck3D.setTag(seatCheck3D);
            seatCheck3F.setTag(seatCheck3F);
            seatCheck3A.setOnCheckedChangeListener(secondTrainSeatListener);
            seatCheck3B.setOnCheckedChangeListener(secondTrainSeatListener);
            seatCheck3C.setOnCheckedChangeListener(secondTrainSeatListener);
            seatCheck3D.setOnCheckedChangeListener(secondTrainSeatListener);
            seatCheck3F.setOnCheckedChangeListener(secondTrainSeatListener);
            if (bookType2.equals("M")) {
                seatCheck3B.setVisibility(View.GONE);
            } else if (bookType2.equals("9")) {
                seatCheck3B.setVisibility(View.GONE);
                seatCheck3D.setVisibility(View.GONE);
            }
            if (pcount >= 2) {
                loadingView.findViewById(R.id.choose_seats_layout4).setVisibility(View.VISIBLE);
                seatCheck4A = ((CheckBox) loadingView.findViewById(R.id.choose_seats_4a));
                seatCheck4B = ((CheckBox) loadingView.findViewById(R.id.choose_seats_4b));
                seatCheck4C = ((CheckBox) loadingView.findViewById(R.id.choose_seats_4c));
                seatCheck4D = ((CheckBox) loadingView.findViewById(R.id.choose_seats_4d));
                seatCheck4F = ((CheckBox) loadingView.findViewById(R.id.choose_seats_4f));
                seatCheck4A.setTag(seatCheck4A);
                seatCheck4B.setTag(seatCheck4B);
                seatCheck4C.setTag(seatCheck4C);
                seatCheck4D.setTag(seatCheck4D);
                seatCheck4F.setTag(seatCheck4F);
                seatCheck4A.setOnCheckedChangeListener(secondTrainSeatListener);
                seatCheck4B.setOnCheckedChangeListener(secondTrainSeatListener);
                seatCheck4C.setOnCheckedChangeListener(secondTrainSeatListener);
                seatCheck4D.setOnCheckedChangeListener(secondTrainSeatListener);
                seatCheck4F.setOnCheckedChangeListener(secondTrainSeatListener);
                if (bookType2.equals("M")) {
                    seatCheck4B.setVisibility(View.GONE);
                } else if (bookType2.equals("9")) {
                    seatCheck4B.setVisibility(View.GONE);
                    seatCheck4D.setVisibility(View.GONE);
                }
            } else {
                loadingView.findViewById(R.id.choose_seats_layout4).setVisibility(View.GONE);
            }
        } else {
            loadingView.findViewById(R.id.choose_seats_layout3).setVisibility(View.GONE);
            loadingView.findViewById(R.id.choose_seats_layout4).setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.mAlertDialog);
        builder.setView(loadingView);
        seatDialog = builder.create();
        // Outside touches are ignored; only the buttons and the back key close the dialog.
        seatDialog.setCanceledOnTouchOutside(false);
        seatDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // The back key dismisses the dialog and clears the selections, like cancel.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    firstTrainSelections.clear();
                    secondTrainSelections.clear();
                    return true;
                } else {
                    return false;
                }
            }
        });
        seatDialog.show();
    }

    /**
     * Checkboxes currently checked for each leg, oldest first; the listeners use them to enforce
     * one seat per passenger.
     */
    List<Object> firstTrainSelections = new ArrayList<>();
    List<Object> secondTrainSelections = new ArrayList<>();

    // 选中的座位数超过乘客数时取消前一个选中的座位
    CompoundButton.OnCheckedChangeListener firstTrainSeatListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // When checking pushes the count past the passenger count, the one checked just before
            // is unchecked. With 2 passengers and A, B, C checked in order, B is unchecked and its
            // listener call removes it, leaving A and C.
            if (isChecked) {
                firstTrainSelections.add(buttonView.getTag());
                if (firstTrainSelections.size() > selectedPassengers.size()) {
                    ((CheckBox) firstTrainSelections.get(firstTrainSelections.size() - 2)).setChecked(false);
                }
            } else {
                // Unchecking, by the user or by the rule above, removes the checkbox from the
                // list.
                firstTrainSelections.remove(buttonView.getTag());
            }
        }
    };
    /**
     * Same one-seat-per-passenger rule for the second leg's rows 3 and 4.
     */
    CompoundButton.OnCheckedChangeListener secondTrainSeatListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                secondTrainSelections.add(buttonView.getTag());
                if (secondTrainSelections.size() > selectedPassengers.size()) {
                    ((CheckBox) secondTrainSelections.get(secondTrainSelections.size() - 2)).setChecked(false);
                }
            } else {
                secondTrainSelections.remove(buttonView.getTag());
            }
        }
    };

    /**
     * No presenter is supplied; the requests are started through TrainJsEngine and the callbacks
     * held here.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
