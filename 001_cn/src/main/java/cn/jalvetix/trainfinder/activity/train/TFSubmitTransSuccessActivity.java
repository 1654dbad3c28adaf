/*
 * Shows a just-submitted two-leg train order, counts down the time left to pay, offers optional
 * add-ons (an insurance, a refund-ticket insurance and a prize draw) and then leads into payment.
 * onCreate reads the SubmitOrderResponse from the Intent and starts the countdown. When the hold
 * window exceeds ten minutes it also starts a chain of requests: fetchInsurances, then
 * insuranceCallback, fetchReturnInsurance, ReturnInsuranceCallback, fetchActivity and
 * ActivityCallback, which closes the loading dialog. The ticket list is read as two halves, first
 * leg then second leg. The three *Checked flags are shared by the switch listeners, the price
 * refreshers and the pay button, and they decide between a direct pay preparation and placing the
 * order on the platform. After the platform order, onBankListLoaded builds the payment options,
 * which end in SDK or Weixin payment.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.OrderCacheUtil;
import cn.jalvetix.common.util.StationUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.activity.purchasing.PurOrderListActivity;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.control.presenter.PayPresenter;
import cn.jalvetix.trainfinder.controller.purchasing.PurPayOrderControl;
import cn.jalvetix.trainfinder.controller.train.config.ConfigManager;
import cn.jalvetix.trainfinder.item.PassengerJsonData;
import cn.jalvetix.trainfinder.model.item.PurInsuranceItem;
import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.model.item.TFPassengerItem;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.view.payment.PaymentView;
import cn.jalvetix.trainfinder.widget.ConfirmDialog;
import cn.jalvetix.trainfinder.widget.TFBankItem;
import cn.jalvetix.trainfinder.widget.TFGifView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.GetOrderListUncompletedResponse;
import com.jalvetix.train12306.response.GetPaySignDataResponse;
import com.jalvetix.train12306.response.LcQueryTicketActionResponse;
import com.jalvetix.train12306.response.PlaceOrderToTrainPlatformResponse;
import com.jalvetix.train12306.response.QueryGotoPaymentResponse;
import com.jalvetix.train12306.response.SubmitOrderResponse;
import com.jalvetix.trainPlatform.domain.Insurance;
import com.jalvetix.trainPlatform.domain.WeixinPrePayInfo;
import com.jalvetix.trainPlatform.response.CreateWXAppPayResponse;
import com.jalvetix.trainPlatform.response.GetActivityResponse;
import com.jalvetix.trainPlatform.response.GetAllInsurancesResponce;
import com.jalvetix.trainPlatform.response.GetReturnTicketInsuranceResponce;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TFSubmitTransSuccessActivity extends BaseActivity implements PaymentView {

    /**
     * Packs the pay_free flag and the Serializable response into the Intent under the exact keys
     * that onCreate and setupViews read back, so any key change must be made in all three places.
     */
    public static void start(Context context, boolean isPayFree, SubmitOrderResponse response) {
        Intent intent = new Intent(context, TFSubmitTransSuccessActivity.class);
        intent.putExtra("pay_free", isPayFree);
        intent.putExtra("submit_order_responce", response);
        context.startActivity(intent);
    }

    /**
     * Data part of the submitted response. Its tickets list is read everywhere as first-leg
     * tickets in indexes [0, size/2) and second-leg tickets in [size/2, size).
     */
    private SubmitOrderResponse.Order order;
    private PayPresenter payPresenter;

    private TextView titleView;

    LinearLayout firstPassengerLayout;
    LinearLayout secondPassengerLayout;


    private Button payButton;
    /**
     * Seconds left to pay. timerHandler decrements it once per message, and when it is no longer
     * positive the pay button is disabled.
     */
    private long remainingSeconds;

    private Switch daifuInsuranceSwitch;
    private Switch returnInsuranceSwitch;
    private Switch prizeDrawSwitch;

    /**
     * The listeners below toggle these flags instead of reading isChecked, so each flag must start
     * equal to its switch's initial checked state or the two drift apart.
     */
    private boolean daifuInsuranceChecked;
    private boolean returnInsuranceChecked;
    private boolean prizeDrawChecked;

    /**
     * Sum of the per-ticket refund-insurance prices, set in onReturnInsuranceSuccess. It stays
     * null until that callback has run, and the return-insurance switch listener reads it.
     */
    private Float returnInsurancePrice;
    /**
     * Activity number and price come from GetActivityResponse. activityNo is sent with the
     * platform order only when the prize draw is checked.
     */
    private String activityNo;
    private String activityPrice;

    private ScrollView contentScroll;
    private View submitButtonLayout;
    private View bankListScrollView;

    /**
     * Filled by insuranceCallback. It is set to null when no insurance applies, which the null
     * checks in refreshFirstPassengerPrices and placeOrderToPlatform rely on.
     */
    private List<Insurance> daifuInsurances = new ArrayList<Insurance>();
    private List<Insurance> secondInsurances = new ArrayList<Insurance>();
    /**
     * One refund-insurance entry per ticket, in the same order as order.tickets. Both refresh
     * methods index into it by ticket position.
     */
    private List<Insurance> returnInsurances = new ArrayList<Insurance>();

    /**
     * Container that onBankListLoaded fills with one payment option and one divider per recognised
     * payment key.
     */
    private ViewGroup bankListLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tfsubmit_trans_success);
        // The extra stored by start(). A missing extra leaves response null, and the next
        // statement dereferences it.
        SubmitOrderResponse response = (SubmitOrderResponse) getIntent().getSerializableExtra(
                "submit_order_responce");
        order = response.data;
        // Stores the response in the session and in the order cache so screens opened later can
        // reach the same order.
        TrainOrderSession.setLatestSubmitOrderResponse(response);
        OrderCacheUtil.cacheOrder(response);

        // orderTime and beginTime are millisecond counts held as strings, and their difference is
        // the hold window. For example, 1000600000 minus 1000000000 gives 600000 ms, which is 600
        // seconds.
        remainingSeconds = (Long.parseLong(order.orderTime) - Long.parseLong(order.beginTime)) / 1000;
        // The same difference in minutes, rounded up. 630000 ms gives 10.5, rounded to 11, which
        // passes the check below. Exactly 600000 ms gives 10, so no insurance is fetched.
        double minutes = (Double.parseDouble(order.orderTime) - Double.parseDouble(order.beginTime)) / 60 / 1000;
        int limitMinutes = (int) Math.ceil(minutes);
        // The first message is handled at once and decrements before drawing, so the first value
        // shown is one second less than computed.
        timerHandler.sendEmptyMessage(TIMER_MESSAGE_COUNTDOWN);
        // 预订时间小于10分钟的，不能买保险
        if (limitMinutes > 10) {
            // When this fetch is skipped, the rest of the chain never runs either, including the
            // prize-draw activity fetch, because fetchActivity is reached only through the
            // insurance callbacks.
            fetchInsurances();
        }

        // initialize presenter
        payPresenter = (PayPresenter) ControlFactory.create(this).getControl(83, this);
        payPresenter.attachView(this);

        // Reset before setupViews attaches the prize-draw listener, because that listener toggles
        // the flag on every change.
        prizeDrawChecked = false;
        // setupViews expects at least two tickets in order.tickets and at least two train items in
        // TrainOrderSession.
        setupViews();
    }

    private void setupViews() {
        // The title view inside the included header. showBankList later reuses it to switch the
        // title to the bank list.
        titleView = (TextView)findViewById(R.id.success_title).findViewById(R.id.head_title);
        titleView.setText(R.string.trainfinder2_title_order_conform);
        View backView = findViewById(R.id.head_back_btn_parent_layout);
        // The on-screen back control uses the same confirmation dialog as the hardware back key in
        // onBackPressed.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuit();
            }
        });

        // Index 0 of the session's train items describes the first leg and index 1 the second.
        // Their station types choose the start and end icons.
        List<LcQueryTicketActionResponse.TrainItem> trainItems = TrainOrderSession.getTrainItems();
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
        TextView firstTimeTxv = (TextView) findViewById(R.id.subsucc_first_time);
        firstTimeTxv.setText(order.tickets.get(0).date);
        TextView firstTrainNo = (TextView) findViewById(R.id.subsuc_first_train_no);
        firstTrainNo.setText(order.tickets.get(0).trainNumber);

        ImageView startImg1 = (ImageView) findViewById(R.id.submit_success_start_img1);
        // A start stationType of 1 selects the first-station icon. Any other value selects the
        // pass-station icon.
        if (trainItems.get(0).startStation.stationType == 1) {
            startImg1.setBackgroundResource(R.drawable.trainfinder_ticket_list_item_first_station_icon);
        } else {
            startImg1.setBackgroundResource(R.drawable.trainfinder_ticket_list_item_pass_station_icon);
        }
        TextView firstStartTime = (TextView) findViewById(R.id.subsuc_first_start_time);
        firstStartTime.setText(order.tickets.get(0).startTime);

        TextView firstStartStation = (TextView) findViewById(R.id.subsuc_first_start_station);
        firstStartStation.setText(order.tickets.get(0).startStationName);

        // Holds the first leg's end time. A value longer than five characters is treated as a full
        // timestamp of the form "yyyy-MM-dd HH:mm:ss", and characters 11 to 16 give the HH:mm
        // part, so "...-.. 14:35:00" becomes "14:35".
        String beginTime = order.tickets.get(0).endTime;
        if (beginTime.length() > 5) {
            beginTime = beginTime.substring(11, 16);
        }
        ImageView endImg1 = (ImageView) findViewById(R.id.submit_success_end_img1);
        // An end stationType of 2 selects the last-station icon. Any other value selects the
        // pass-station icon.
        if (trainItems.get(0).endStation.stationType == 2 ) {
            endImg1.setBackgroundResource(R.drawable.trainfinder_ticket_list_item_last_station_icon);
        } else {
            endImg1.setBackgroundResource(R.drawable.trainfinder_ticket_list_item_pass_station_icon);
        }
        TextView firstArriveTime = (TextView) findViewById(R.id.subsuc_first_end_time);
        firstArriveTime.setText(beginTime);

        TextView firstArriveStation = (TextView) findViewById(R.id.subsuc_first_end_station);
        firstArriveStation.setText(order.tickets.get(0).endStationName);

        firstPassengerLayout = (LinearLayout) findViewById(R.id.subsuc_first_passenger_parent);
        secondPassengerLayout = (LinearLayout) findViewById(R.id.subsuc_second_passenger_parent);
        // Splits the tickets at size/2. With 4 tickets, indexes 0–1 go to the first layout and 2–3
        // to the second. With 3 tickets the split is 1 and 2.
        addPassengerViews(firstPassengerLayout, order.tickets.subList(0, order.tickets.size() / 2));
        addPassengerViews(secondPassengerLayout, order.tickets.subList(order.tickets.size() / 2, order.tickets.size()));

        // The first ticket of the second half supplies the second leg's date, train number,
        // stations and times.
        SubmitOrderResponse.OrderTicket ticket = order.tickets.get(order.tickets.size() / 2);
        TextView midTimeTxv = (TextView) findViewById(R.id.subsucc_mid_time);
        midTimeTxv.setText(ticket.date);

        TextView secondTrainNo = (TextView) findViewById(R.id.subsuc_second_train_no);
        secondTrainNo.setText(ticket.trainNumber);

        ImageView startImg2 = (ImageView) findViewById(R.id.submit_success_start_img2);
        if (trainItems.get(1).startStation.stationType == 1) {
            startImg2.setBackgroundResource(R.drawable.trainfinder_ticket_list_item_first_station_icon);
        } else {
            startImg2.setBackgroundResource(R.drawable.trainfinder_ticket_list_item_pass_station_icon);
        }
        TextView secondStartTime = (TextView) findViewById(R.id.subsuc_second_start_time);
        secondStartTime.setText(ticket.startTime);

        TextView secondStartStation = (TextView) findViewById(R.id.subsuc_second_start_station);
        secondStartStation.setText(ticket.startStationName);

        // The second leg's end time is trimmed to HH:mm with the same rule used for the first leg.
        String midTime = ticket.endTime;
        if (midTime.length() > 5) {
            midTime = midTime.substring(11, 16);
        }


        ImageView endImg2 = (ImageView) findViewById(R.id.submit_success_end_img2);
        if (trainItems.get(1).endStation.stationType == 2) {
            endImg2.setBackgroundResource(R.drawable.trainfinder_ticket_list_item_last_station_icon);
        } else {
            endImg2.setBackgroundResource(R.drawable.trainfinder_ticket_list_item_pass_station_icon);
        }
        TextView secondArriveTime = (TextView) findViewById(R.id.subsuc_second_end_time);
        secondArriveTime.setText(midTime);
        TextView secondArriveStation = (TextView) findViewById(R.id.subsuc_second_end_station);
        secondArriveStation.setText(ticket.endStationName);


        TextView totalPrice = (TextView) findViewById(R.id.submit_success_total_price);
        // Shows the order's own total string. Add-on prices are shown in their separate rows and
        // are not added here.
        totalPrice.setText(order.totalPrice);

        daifuInsuranceSwitch = (Switch) findViewById(R.id.daifu_insurance_switch);

        returnInsuranceSwitch = (Switch) findViewById(R.id.return_insurance_switch);

        prizeDrawSwitch = (Switch) findViewById(R.id.prize_draw_switch);

        findViewById(R.id.daifu_insurences_remine_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TFInsruanceRemineActivity.start(TFSubmitTransSuccessActivity.this, payPresenter.getInsuranceNotice(), payPresenter.getInsuranceTerms());
            }
        });
        // A pay_free flag of true leaves the insurance unchecked, and otherwise it starts checked.
        // Both the flag and the switch are set before the listener is attached, so the initial
        // setChecked fires no callback and they stay in step.
        daifuInsuranceChecked = !getIntent().getBooleanExtra("pay_free", false);
        daifuInsuranceSwitch.setChecked(getIntent().getBooleanExtra("pay_free", false) ? false : true);
        daifuInsuranceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag still holds the state before this change. If it was checked, the switch
                // is being turned off and the price row is hidden. Otherwise the row is shown and
                // its total is recomputed.
                if (daifuInsuranceChecked) {
                    findViewById(R.id.pur_insurance_price_parent_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.pur_insurance_price_parent_layout).setVisibility(View.VISIBLE);
                    float insurancePrice = 0;
                    if (!daifuInsurances.isEmpty()) {
                        // Counts first-leg tickets whose certificate name contains 身份证 and whose
                        // ticket type does not contain 儿童. With a price of "3" and two such
                        // tickets, insurancePrice becomes 6.0.
                        int insuranceCount = 0;
                        for (int i = 0; i < order.tickets.size() / 2; i++) {
                            if (order.tickets.get(i).passenger.certName.contains("身份证") &&
                                    !order.tickets.get(i).ticketType.contains("儿童")) {
                                insuranceCount++;
                            }
                        }
                        insurancePrice = Float.valueOf(daifuInsurances.get(0).price) * insuranceCount;
                    }
                    // When secondInsurances has entries, the total uses its first price times
                    // every ticket (for example "5" × 4 = 20.0). Otherwise it uses insurancePrice.
                    // The float is written with + "", so the row shows text like "6.0".
                    float totalPrice = !secondInsurances.isEmpty()
                            ? Float.valueOf(secondInsurances.get(0).price) * order.tickets.size() : insurancePrice;
                    ((TextView) findViewById(R.id.pur_submit_success_total_insurance_price)).setText(totalPrice + "");
                }
                // The flag is toggled only after the branch above, because that branch has to see
                // the state before the change.
                daifuInsuranceChecked = !daifuInsuranceChecked;

                // Both lists are rebuilt so each passenger row adds or drops its insurance line to
                // match the new flag.
                refreshFirstPassengerPrices();
                refreshSecondPassengerPrices();
            }
        });

        findViewById(R.id.return_insurences_remine_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TFReturnInsruanceRemineActivity.startReturnInsuranceRemind(TFSubmitTransSuccessActivity.this, payPresenter.getReturnInsuranceNotice());
            }
        });
        returnInsuranceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike the insurance switch, this one toggles first, so the branch below sees
                // the new state.
                returnInsuranceChecked = !returnInsuranceChecked;

                if (returnInsuranceChecked) {
                    findViewById(R.id.return_insurance_price_parent_layout).setVisibility(View.VISIBLE);
                    TextView returnInsurancePriceTxv = (TextView) findViewById(R.id.return_insurance_price);
                    // Shows the summed refund-insurance total computed in
                    // onReturnInsuranceSuccess.
                    returnInsurancePriceTxv.setText(Float.toString(returnInsurancePrice));
                } else {
                    findViewById(R.id.return_insurance_price_parent_layout).setVisibility(View.GONE);
                }

                refreshFirstPassengerPrices();
                refreshSecondPassengerPrices();
            }
        });


        TFGifView prizeDrawTitle = (TFGifView) findViewById(R.id.prize_draw_title);
        prizeDrawTitle.setMovieResource(R.drawable.tf_prize_draw);
        prizeDrawSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the same toggle-first order as the refund-insurance switch.
                prizeDrawChecked = !prizeDrawChecked;

                if (prizeDrawChecked) {
                    findViewById(R.id.prize_draw_price_parent_layout).setVisibility(View.VISIBLE);
                    TextView prizeDrawPriceTxv = (TextView) findViewById(R.id.prize_draw_price);
                    // Parses and reformats the activity price as a float, so "2" is shown as
                    // "2.0".
                    prizeDrawPriceTxv.setText(Float.toString(Float.valueOf(activityPrice)));
                } else {
                    findViewById(R.id.prize_draw_price_parent_layout).setVisibility(View.GONE);
                }

                // Records the choice in the session so later order steps can read whether the
                // prize draw was taken.
                TrainOrderSession.setPlatformOrderFlag(prizeDrawChecked);
            }
        });
        findViewById(R.id.prize_draw_remine_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TFPrizeDrawRemineActivity.startPrizeDrawRemine(TFSubmitTransSuccessActivity.this, payPresenter.getPrizeDrawNotice());
            }
        });


        TextView orderInfoTxv = (TextView) findViewById(R.id.submit_success_order_total_info);
        // Uses the same rounded-up minute count as onCreate and places it into the HTML notice,
        // which Html.fromHtml renders with its non-breaking-space indents and coloured font tags.
        double waitMinutes = Math.ceil((Double.parseDouble(order.orderTime) - Double.parseDouble(order.beginTime)) / 60 / 1000);
        String info = "&nbsp;&nbsp;&nbsp;&nbsp;席位已锁定，请于" + (int) waitMinutes + "分钟内完成支付,逾期订单将自动取消，若选择购买保险或参加抽奖，请于20分钟内完成支付；<br/>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#EE4D1E\">改签</font>：若购买保险，用户改签车票后\n" +
                "，请及时通知客服（400-000-0000）报备。如未及时通知，保险失效，一旦出险，自行承担后果；<br/>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#EE4D1E\">退保</font>：若购买保险，用户在火车票达人以外的渠\n" +
                "道退票后，需不晚于发车前3小时通知客服（400-000-0000）申请退保。";
        orderInfoTxv.setText(Html.fromHtml(info));

        payButton = (Button) findViewById(R.id.submit_success_pay_order);
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Any chosen add-on sends the order through the platform with a contact mobile.
                // With no add-on, PreparePayAction is run directly on the order's sequence number
                // with the argument "pay".
                if (daifuInsuranceChecked || returnInsuranceChecked || prizeDrawChecked) {
                    String mobile = findPayMobile();
                    placeOrderToPlatform(mobile);
                } else {

                    showLoadingDialogWithMessage("准备支付");
                    TrainJsEngine.getInstance().runAction("PreparePayAction", new ResponseCallback<QueryGotoPaymentResponse>() {
                        @Override
                        public void succeed(QueryGotoPaymentResponse r) {
                            dismissLoadingDialog2();
                            // On success it opens the bank list screen for this sequence number
                            // and closes this one, so back navigation does not return here.
                            TFPayBankListActivity.start(TFSubmitTransSuccessActivity.this, order.sequenceNo, false, true, false, "", false);
                            finish();
                        }

                        @Override
                        public void fail(QueryGotoPaymentResponse r) {
                            // Messages about not being logged in, a login timeout or a login from
                            // elsewhere clear the stored credentials and open login with request
                            // code 1. onActivityResult handles that result. The message is still
                            // shown as a toast afterwards.
                            if (r.message != null && (r.message.contains("用户未登录") || r.message.contains("登录超时")
                                || r.message.contains("其他地点登录"))) {

                                TrainOrderSession.clearLoginCredentials();
                                Intent intent = new Intent(TFSubmitTransSuccessActivity.this, TFLoginFragActivity.class);
                                intent.putExtra("key_launch_from", "launch_from_ticket_list");
                                startActivityForResult(intent, 1);
                            }
                            dismissLoadingDialog2();
                            ToastUtil.showToast(TFSubmitTransSuccessActivity.this, r.message);
                        }

                        @Override
                        public void occurException(Exception e) {
                            // An exception only closes the dialog and shows no message to the
                            // user.
                            dismissLoadingDialog2();
                        }
                    }, new Object[]{order.sequenceNo, "pay"});
                }
            }
        });

        contentScroll = (ScrollView)findViewById(R.id.content_scroll);
        submitButtonLayout = findViewById(R.id.submit_success_button_layout);
        // Initial state: the order summary and pay button are visible and the bank list is hidden.
        // showBankList reverses all three.
        submitButtonLayout.setVisibility(View.VISIBLE);
        bankListScrollView = findViewById(R.id.pur_pay_bank_list_scroll_view);
        bankListScrollView.setVisibility(View.GONE);
        bankListLayout = (ViewGroup)findViewById(R.id.pur_pay_bank_list_layout_view);
    }

    /**
     * Inflates one row per ticket in list order. The refresh methods depend on this, because they
     * pair child view i with ticket i of the same half.
     */
    private void addPassengerViews(LinearLayout passengerLayout, List<SubmitOrderResponse.OrderTicket> tickets) {
        for (SubmitOrderResponse.OrderTicket ticket : tickets) {
            View ticketView = getLayoutInflater().inflate(R.layout.trans_order_passenger_layout, null);
            TextView nameTxv = (TextView) ticketView.findViewById(R.id.subsucc_name);
            nameTxv.setText(ticket.passenger.name);

            TextView seatInfoTxv = (TextView) ticketView.findViewById(R.id.subsucc_seat_info);
            // Builds the seat text from the carriage number, the 车厢 suffix and the seat number,
            // for example "05车厢 12A".
            seatInfoTxv.setText(ticket.carriageNumber + "车厢 " + ticket.seatNumber);

            TextView certTypeTxv = (TextView) ticketView.findViewById(R.id.subsucc_cert_type);
            certTypeTxv.setText(ticket.passenger.certName);

            TextView certInfoTxv = (TextView) ticketView.findViewById(R.id.subsucc_cert_info);
            certInfoTxv.setText(ticket.passenger.certNo);

            TextView seatTypeTxv = (TextView) ticketView.findViewById(R.id.subsucc_seat_type);
            seatTypeTxv.setText(ticket.ticketType);

            String priceDesc = "" + ticket.seatType +
                        String.format("¥(<font color=\"#F08200\">%s</font>)", ticket.price);
            TextView seatPriceTxv = (TextView) ticketView.findViewById(R.id.subsucc_seat_price);
            seatPriceTxv.setText(Html.fromHtml(priceDesc));

            passengerLayout.addView(ticketView);
        }
    }

    /**
     * Rebuilds every first-leg row's price text from the base seat and price, so turning an add-on
     * off removes its line. It assumes the layout has exactly as many children as the first half
     * has tickets.
     */
    private void refreshFirstPassengerPrices() {
        List<SubmitOrderResponse.OrderTicket> list = order.tickets.subList(0, order.tickets.size() / 2);

        for (int i = 0; i < firstPassengerLayout.getChildCount(); i++) {
            SubmitOrderResponse.OrderTicket ticket = list.get(i);
            View ticketView = firstPassengerLayout.getChildAt(i);
            String priceDesc = "" + ticket.seatType +
                    String.format("(¥<font color=\"#F08200\">%s</font>)", ticket.price);

            // Uses the same eligibility rule as the insurance count (certificate name with 身份证,
            // ticket type without 儿童), plus a non-empty insurance list. Ineligible passengers show
            // only the seat price.
            if (daifuInsuranceChecked && daifuInsurances != null && !daifuInsurances.isEmpty() &&
                    ticket.passenger.certName.contains("身份证") &&
                    !ticket.ticketType.contains("儿童")) {
                priceDesc += (daifuInsurances.get(0).name + "(" + daifuInsurances.get(0).price + "元)");
            }
            if (returnInsuranceChecked) {
                // returnInsurances is aligned with order.tickets, so first-leg row i uses entry i.
                priceDesc += ("\n" + returnInsurances.get(i).name + "(" + Float.valueOf(returnInsurances.get(i).price) + "元)");
            }

            TextView seatPriceTxv = (TextView) ticketView.findViewById(R.id.subsucc_seat_price);
            seatPriceTxv.setText(Html.fromHtml(priceDesc));
        }
    }

    /**
     * The second-leg counterpart. Its ticket list starts at size/2, and its refund-insurance
     * entries are found by offsetting into the full list.
     */
    private void refreshSecondPassengerPrices() {
        List<SubmitOrderResponse.OrderTicket> list = order.tickets.subList(order.tickets.size() / 2, order.tickets.size());

        for (int i = 0; i < secondPassengerLayout.getChildCount(); i++) {
            SubmitOrderResponse.OrderTicket ticket = list.get(i);
            View ticketView = secondPassengerLayout.getChildAt(i);
            String priceDesc = "" + ticket.seatType +
                    String.format("(¥<font color=\"#F08200\">%s</font>)", ticket.price);
            if (daifuInsuranceChecked) {
            }
            if (returnInsuranceChecked) {
                // The offset is the first layout's child count. With two first-leg rows,
                // second-leg row 0 reads returnInsurances entry 2.
                priceDesc += ("\n" + returnInsurances.get(firstPassengerLayout.getChildCount() + i).name + "(" + Float.valueOf(returnInsurances.get(firstPassengerLayout.getChildCount() + i).price) + "元)");
            }
            TextView seatPriceTxv = (TextView) ticketView.findViewById(R.id.subsucc_seat_price);
            seatPriceTxv.setText(Html.fromHtml(priceDesc));
        }
    }

    /**
     * First tries the mobile stored in preferences under a key built from the login user name. If
     * that value is missing or fails isValidMobile, each ticket's passenger name is looked up
     * among the saved passengers, and the first match passing isMobileNumber is returned.
     * Otherwise the result is null.
     */
    public String findPayMobile() {
        String mobile = AppContext.getPreference("key_sp_in_core", "key_sp_register_mobile_pair_with_user_name" +
                TrainOrderSession.getLoginUser().userName);
        if (mobile == null || !DateFormatUtil.isValidMobile(mobile)) {
            // 登录用户信息中没有手机信息时，或者登录用户信息中的手机号不可用
            if (order != null && order.tickets != null && order.tickets.size() > 0) {
                for (SubmitOrderResponse.OrderTicket ticket : order.tickets) {
                    if (ticket != null && ticket.passenger != null) {
                        // loadPassengers is queried again for every ticket, so the saved-passenger
                        // table is read once per passenger until a match is found.
                        mobile = findMobileByName(ticket.passenger.name, loadPassengers());
                        if (mobile != null && DateFormatUtil.isMobileNumber(mobile)) {
                            return mobile;
                        }
                    }
                }
            }
            // Discards the stored value that failed validation, so an unusable number is never
            // returned.
            mobile = null;
        }

        return mobile;
    }

    /**
     * The first passenger with an exactly equal name wins, so with duplicate names the first row's
     * mobile is returned, even when it is null. A null name or an empty list gives null.
     */
    private String findMobileByName(String name, List<TFPassengerItem> PassengerList) {
        if (name != null && PassengerList != null && PassengerList.size() > 0) {
            for (TFPassengerItem passenger : PassengerList) {
                if (passenger != null && passenger.passenger_name != null && passenger.passenger_name.equals(name)) {
                    return passenger.mobile_no;
                }
            }
        }
        return null;
    }

    /**
     * Reads every row of the saved-passenger provider into TFPassengerItem objects, mapping the
     * name, card number, card type and phone columns. A null or empty cursor gives an empty list,
     * and the cursor is closed in both cases.
     */
    private List<TFPassengerItem> loadPassengers() {
        Cursor cursor = AppContext.getContext().getContentResolver().query(FavoritesTrainsProvider.PASSENGER_CONTENT_URI,
                null, null, null,
                null);
        List<TFPassengerItem> result = new ArrayList<TFPassengerItem>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                TFPassengerItem item = new TFPassengerItem();
                item.passenger_name = cursor.getString(cursor.getColumnIndex("passenger_name"));
                item.passenger_id_no = cursor.getString(cursor.getColumnIndex("card_id"));
                item.passenger_id_type_code = cursor.getString(cursor.getColumnIndex("card_type"));
                item.mobile_no = cursor.getString(cursor.getColumnIndex("phone_number"));
                result.add(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Runs only when the config switch equals "Y" and the session holds an uncompleted order with
     * tickets. It builds a PurPayOrderControl.Order, serializes it with Jackson and runs
     * PlaceOrderToTrainPlatformAction. In every other case it closes the dialog and asks the user
     * to pay from the uncompleted orders.
     */
    public void placeOrderToPlatform(String customerMobile) {
        showLoadingDialog2();
        if ("Y".equals(ConfigManager.getString("order_pay_ika_is_use_ika_server_on_off_pay"))) {
            List<PassengerJsonData> passengerJsonList = TrainOrderSession.getPassengerJsonList();
            // This local variable hides the order field, which is why the sequence number below is
            // read through this.order.
            GetOrderListUncompletedResponse.UncompleteOrderItem order = TrainOrderSession.getUncompletedOrder();
            if (order != null && order.orderTickets != null && order.orderTickets.size() > 0) {
                // The first and last tickets stand for the two legs. Their station names are
                // turned into codes through StationUtil.
                GetOrderListUncompletedResponse.UncompleteTicketItem ticketItem1 = order.orderTickets.get(0);
                GetOrderListUncompletedResponse.UncompleteTicketItem ticketItem2 = order.orderTickets.get(order.orderTickets.size() -1);

                String fromStationName = ticketItem1.startStation;
                String toStationName = ticketItem1.endStation;
                String fromStationCode = StationUtil.getStationByName(fromStationName).getCode();
                String toStationCode = StationUtil.getStationByName(toStationName).getCode();

                String fromStationName2 = ticketItem2.startStation;
                String toStationName2 = ticketItem2.endStation;
                String fromStationCode2 = StationUtil.getStationByName(fromStationName2).getCode();
                String toStationCode2 = StationUtil.getStationByName(toStationName2).getCode();

                PurPayOrderControl.Order orderInfo = new PurPayOrderControl.Order();
                orderInfo.customerId = TrainOrderSession.getLoginAccount().userName;
                orderInfo.username_12306 = TrainOrderSession.getLoginAccount().userName;
                orderInfo.password_12306 = TrainOrderSession.getLoginAccount().password;
                orderInfo.sequenceNo = this.order.sequenceNo;

                // Each two-leg field joins the first-leg and second-leg values with a comma, for
                // example "A,B" for the from-stations.
                orderInfo.fromStationName = fromStationName + "," + fromStationName2;
                orderInfo.fromStationCode = fromStationCode + "," + fromStationCode2;
                orderInfo.toStationName = toStationName + "," + toStationName2;
                orderInfo.toStationCode = toStationCode + "," + toStationCode2;
                orderInfo.departDate = ticketItem1.date + "," + ticketItem2.date;
                orderInfo.departTime = ticketItem1.startTime + "," + ticketItem2.startTime;

                String arriveTime = ticketItem1.endTime;
                String arriveTime2 = ticketItem2.endTime;
                // Uses the same HH:mm trimming for full timestamps as setupViews.
                if (ticketItem1.endTime.length() > 5) {
                    arriveTime = ticketItem1.endTime.substring(11, 16);
                }
                if (ticketItem2.endTime.length() > 5) {
                    arriveTime2 = ticketItem2.endTime.substring(11, 16);
                }
                orderInfo.arriveTime = arriveTime + "," + arriveTime2;
                orderInfo.trainNo = ticketItem1.trainNumber + "," + ticketItem2.trainNumber;
                orderInfo.customerMobile = customerMobile;
                // When the prize draw is not checked, activityNo is left unset on the order.
                if (prizeDrawChecked) {
                    orderInfo.activityNo = activityNo;
                }
                if (returnInsuranceChecked) {
                    orderInfo.needRefundTicketInsurance = "Y";
                } else {
                    orderInfo.needRefundTicketInsurance = "N";
                }

                orderInfo.source = "TrainFinder_Android";
                orderInfo.type = "daifu";
                String clientVersion = "";
                try {
                    // Reads this package's versionName. If the package is not found, clientVersion
                    // stays "".
                    PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                    clientVersion = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                orderInfo.clientVersion = clientVersion;
                orderInfo.tickets = new ArrayList<PurPayOrderControl.Ticket>();
                for (GetOrderListUncompletedResponse.UncompleteTicketItem ticketItem : order.orderTickets) {
                    PurPayOrderControl.Ticket ticket = new PurPayOrderControl.Ticket();
                    // Matches a session passenger by both name and certificate number. The first
                    // match supplies the id type and the seat code for this ticket's leg.
                    for (PassengerJsonData passenger : passengerJsonList) {
                        if (passenger.name.equals(ticketItem.passenger.name) && passenger.certNo.equals(ticketItem.passenger.certNo)) {
                            ticket.idType = passenger.certCode;
                            // The ticket's position in orderTickets picks the leg. With 4 tickets,
                            // positions 0 and 1 take seatCode and positions 2 and 3 take
                            // seatCode2.
                            if (order.orderTickets.indexOf(ticketItem) < order.orderTickets.size() / 2) {
                                ticket.seatType = passenger.seatCode;// 同行程发车
                            } else {
                                ticket.seatType = passenger.seatCode2;// 换乘发车
                            }
                            break;
                        }
                    }

                    ticket.name = ticketItem.passenger.name;
                    ticket.idNo = ticketItem.passenger.certNo;
                    ticket.ticketPrice = ticketItem.price;
                    // The revised price starts equal to the ticket price.
                    ticket.revisedTicketPrice = ticketItem.price;
                    ticket.ticketTypeCode = ticketItem.typeCode;
                    ticket.seatNo = ticketItem.carriageNumber + "车" + ticketItem.seatNumber;
                    ticket.ticketNo = ticketItem.key;
                    ticket.departDate = ticketItem.date;
                    ticket.departTime = ticketItem.startTime;
                    ticket.fromStationName = ticketItem.startStation;
                    // The departure city name comes from the JS engine's getCityName function,
                    // given the start station name.
                    String fromCityName = (String)TrainJsEngine.getInstance().invoke("getCityName", ticket.fromStationName);
                    ticket.fromCityName = fromCityName;
                    // 添加保险代码
                    if (order.orderTickets.indexOf(ticketItem) < order.orderTickets.size() / 2) {
                        // 同行程发车
                        String insuranceNo = daifuInsurances != null && !daifuInsurances.isEmpty() ? daifuInsurances.get(0).no : null;
                        if (daifuInsuranceChecked && insuranceNo != null && ticketItem.passenger.certName.contains("身份证") &&
                                !ticketItem.type.contains("儿童")) {
                            ticket.insuranceNo = insuranceNo;
                        }
                    }
                    orderInfo.tickets.add(ticket);
                }

                // If serialization throws, the stack trace is printed and orderJsonStr stays null
                // when it is handed to the action.
                ObjectMapper mapper = new ObjectMapper();
                String orderJsonStr = null;
                try {
                    orderJsonStr = mapper.writeValueAsString(orderInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // PlaceOrderCallback turns the platform's reply into the payment list or a tip.
                TrainJsEngine.getInstance().runAction("PlaceOrderToTrainPlatformAction", new PlaceOrderCallback(), new Object[]{orderJsonStr});
            } else {
                dismissLoadingDialog2();
                ToastUtil.showTip(TFSubmitTransSuccessActivity.this, "支付失败，请在未完成订单中重新支付！");
            }
        } else {
            dismissLoadingDialog2();
            ToastUtil.showTip(TFSubmitTransSuccessActivity.this, "支付失败，请在未完成订单中重新支付！");
        }
    }

    /**
     * Sends success and failure to the named handlers. An exception closes the dialog and shows
     * the generic tip to pay again from the uncompleted orders.
     */
    private class PlaceOrderCallback extends ResponseCallback<PlaceOrderToTrainPlatformResponse> {

        @Override
        public void succeed(PlaceOrderToTrainPlatformResponse responce) {
            onPlaceOrderSuccess(responce);
        }

        @Override
        public void fail(PlaceOrderToTrainPlatformResponse responce) {
            onPlaceOrderFailure(responce);
        }

        @Override
        public void occurException(Exception ex) {
            ex.printStackTrace();
            dismissLoadingDialog2();
            ToastUtil.showTip(TFSubmitTransSuccessActivity.this, "支付失败，请在未完成订单中重新支付！");
        }

        /**
         * Stores the platform order id as the session's sequence number. It then builds payment
         * options from the configured array in its order: SDK, WEB and WEIXIN are recognised, and
         * any other entry is skipped. A null array gives an empty list.
         */
        public void onPlaceOrderSuccess(PlaceOrderToTrainPlatformResponse response) {
            String orderid = response.orderId;
            TrainOrderSession.setSubmitOrderSeqNo(orderid);

            String[] platformBankArray = ConfigManager.getStringArray("pur_submit_success_page_bank_list_bank_array");
            List<TFParamItem> bankList = new ArrayList<TFParamItem>();
            if (platformBankArray != null) {
                for (String str : platformBankArray) {
                    if ("SDK".equals(str)) {
                        bankList.add(new TFParamItem("SDK", "支付宝", "SDK"));
                    }
                    else if ("WEB".equals(str)) {
                        bankList.add(new TFParamItem("WEB", "支付宝（wap）", "WEB"));
                    } else if ("WEIXIN".equals(str)) {
                        bankList.add(new TFParamItem("WEIXIN", "微信支付", "WEIXIN"));
                    }
                }
            }
            // A remainNumber of 5000 lies outside the 0–4 warning range, so onBankListLoaded goes
            // straight to showBankList.
            onBankListLoaded(true, orderid, bankList, 5000, "");
            dismissLoadingDialog2();
        }

        public void onPlaceOrderFailure(PlaceOrderToTrainPlatformResponse response) {
            dismissLoadingDialog2();
            ToastUtil.showTip(TFSubmitTransSuccessActivity.this, response.message);
        }
    }

    /**
     * Insurance is priced on the highest ticket price of each leg added together. With first-leg
     * prices 100.5 and 80 and second-leg price 60, the request sends "160.5".
     */
    private void fetchInsurances() {
        showLoadingDialogWithMessage("获取保险信息");
        // 取最大票价
        float firstPrice = 0;
        float secondPrice = 0;
        for (SubmitOrderResponse.OrderTicket ticket : order.tickets.subList(0, order.tickets.size() / 2)) {
            String price = ticket.price;
            // Starting from 0 means a leg with no parsable positive price adds 0 to the total.
            firstPrice = Float.parseFloat(price) > firstPrice ?
                    Float.parseFloat(price) : firstPrice;
        }
        for (SubmitOrderResponse.OrderTicket ticket : order.tickets.subList(order.tickets.size() / 2, order.tickets.size())) {
            String price = ticket.price;
            secondPrice = Float.parseFloat(price) > secondPrice ?
                    Float.parseFloat(price) : secondPrice;
        }
        float price = firstPrice + secondPrice;
        TrainJsEngine.getInstance().runAction("GetAllInsuranceCategoryAction", insuranceCallback, new Object[]{Float.toString(price)});
    }

    /**
     * On success with at least one insurance and at least one adult with an ID card, it fills the
     * per-unit price and the total row. Otherwise it hides the section and nulls the list. Both
     * cases refresh the prices and continue the chain. Failure and exception only close the
     * dialog, so the refund-insurance and activity steps never run.
     */
    ResponseCallback<GetAllInsurancesResponce> insuranceCallback = new ResponseCallback<GetAllInsurancesResponce>() {
        @Override
        public void succeed(GetAllInsurancesResponce responce) {
            daifuInsurances = responce.insurances;

            if (daifuInsurances != null && daifuInsurances.size() != 0 && !hasNoIdCardAdult()) {
                findViewById(R.id.daifu_insurance_parent_layout).setVisibility(View.GONE);

                TextView daifuInsurancePrice = (TextView)findViewById(R.id.daifu_insurance_price);
                // Shows the first insurance's unit price per 份, for example "￥3/份".
                daifuInsurancePrice.setText("￥" + daifuInsurances.get(0).price + "/" + "份");

                findViewById(R.id.pur_insurance_price_parent_layout).setVisibility(View.VISIBLE);
                int insuranceCount = 0;
                for (int i = 0; i < order.tickets.size() / 2; i++) {
                    if (order.tickets.get(i).passenger.certName.contains("身份证") &&
                            !order.tickets.get(i).ticketType.contains("儿童")) {
                        insuranceCount++;
                    }
                }
                // Total equals the unit price times the eligible first-leg tickets. "3" with two
                // eligible passengers gives the text "6.0".
                String totalPrice = (Float.valueOf(daifuInsurances.get(0).price) * insuranceCount) + "";
                TextView totalPriceTxv = (TextView) findViewById(R.id.pur_submit_success_total_insurance_price);
                totalPriceTxv.setText(totalPrice);
            } else {
                findViewById(R.id.daifu_insurance_parent_layout).setVisibility(View.GONE);
                // Nulling the list makes later checks in refreshFirstPassengerPrices and
                // placeOrderToPlatform skip the insurance entirely.
                daifuInsurances = null;
            }
            refreshFirstPassengerPrices();
            refreshSecondPassengerPrices();

            // Continues the request chain, and the loading dialog stays open until the activity
            // step finishes.
            fetchReturnInsurance();
        }

        @Override
        public void fail(GetAllInsurancesResponce responce) {
            dismissLoadingDialog2();
        }

        @Override
        public void occurException(Exception ex) {
            dismissLoadingDialog2();
        }
    };

    ResponseCallback<GetAllInsurancesResponce> secondInsuranceCallback = new ResponseCallback<GetAllInsurancesResponce>() {
        @Override
        public void succeed(GetAllInsurancesResponce responce) {
            secondInsurances = responce.insurances;

            if (secondInsurances != null && secondInsurances.size() != 0 && !hasNoIdCardAdult()) {
                findViewById(R.id.daifu_insurance_parent_layout).setVisibility(View.GONE);
                daifuInsuranceChecked = true;
                TextView daifuInsurancePrice = (TextView)findViewById(R.id.daifu_insurance_price);
                if (("￥" + daifuInsurances.get(0).price + "/" + "份").equals(daifuInsurancePrice.getText())) {
                    daifuInsurancePrice.setVisibility(View.GONE);

                }

                findViewById(R.id.pur_insurance_price_parent_layout).setVisibility(View.VISIBLE);
                String totalPrice = (Float.valueOf(secondInsurances.get(0).price) * order.tickets.size() / 2.0F) + "";
                TextView totalPriceTxv = (TextView) findViewById(R.id.pur_submit_success_total_insurance_price);
                if (!TextUtils.isEmpty(totalPriceTxv.getText())) {
                    float firstInsurancePrice = Float.valueOf(totalPriceTxv.getText().toString());
                    totalPrice = (Float.valueOf(secondInsurances.get(0).price) * order.tickets.size() / 2 + firstInsurancePrice) + "";
                }
                totalPriceTxv = (TextView) findViewById(R.id.pur_submit_success_total_insurance_price);
                totalPriceTxv.setText(totalPrice);
            } else {
                findViewById(R.id.daifu_insurance_parent_layout).setVisibility(View.GONE);
                secondInsurances = null;
                daifuInsuranceChecked = false;
            }
            refreshSecondPassengerPrices();

            fetchReturnInsurance();
        }

        @Override
        public void fail(GetAllInsurancesResponce responce) {
            dismissLoadingDialog2();
        }

        @Override
        public void occurException(Exception ex) {
            dismissLoadingDialog2();
        }
    };

    // true when no ticket belongs to an adult travelling with an ID card
    private boolean hasNoIdCardAdult() {
        for (int i = 0; i < order.tickets.size(); i++) {
            SubmitOrderResponse.OrderTicket ticket = order.tickets.get(i);
            String certType = ticket.passenger.certName;
            String ticketType = ticket.ticketType;
            // Returns false at the first adult ID-card ticket. An empty ticket list, or one with
            // only children or other certificates, returns true.
            if (certType.contains("身份证") && !ticketType.contains("儿童")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds four comma-joined strings aligned by ticket: prices, passenger names, certificate
     * numbers and "date startTime". Two tickets give strings such as "100,80". deleteCharAt
     * removes the trailing comma, so an empty ticket list would throw there.
     */
    private void fetchReturnInsurance() {
        StringBuilder builder1 = new StringBuilder("");
        List<SubmitOrderResponse.OrderTicket> tickets = order.tickets;
        for (SubmitOrderResponse.OrderTicket ticket : tickets) {
            builder1.append(ticket.price + ",");
        }
        builder1.deleteCharAt(builder1.length() - 1);

        StringBuilder builder2 = new StringBuilder("");
        for (SubmitOrderResponse.OrderTicket ticket : tickets) {
            builder2.append(ticket.passenger.name + ",");
        }
        builder2.deleteCharAt(builder2.length() - 1);

        StringBuilder builder3 = new StringBuilder("");
        for (SubmitOrderResponse.OrderTicket ticket : tickets) {
            builder3.append(ticket.passenger.certNo + ",");
        }
        builder3.deleteCharAt(builder3.length() - 1);

        StringBuilder builder4 = new StringBuilder("");
        for (SubmitOrderResponse.OrderTicket ticket : tickets) {
            builder4.append(ticket.date + " " + ticket.startTime + ",");
        }
        builder4.deleteCharAt(builder4.length() - 1);

        TrainJsEngine.getInstance().runAction("GetReturnTicketInsuranceAction", new ReturnInsuranceCallback(), new Object[]{
                builder1.toString(), builder2.toString(), builder3.toString(), builder4.toString() });
    }

    /**
     * Sends success to onReturnInsuranceSuccess. Failure and exception only close the dialog and
     * end the chain before fetchActivity.
     */
    public class ReturnInsuranceCallback extends ResponseCallback<GetReturnTicketInsuranceResponce> {

        @Override
        public void succeed(GetReturnTicketInsuranceResponce responce) {
            onReturnInsuranceSuccess(responce);
        }

        @Override
        public void fail(GetReturnTicketInsuranceResponce responce) {
            onReturnInsuranceFailure(responce);
        }

        @Override
        public void occurException(Exception ex) {
            dismissLoadingDialog2();
        }

        public void onReturnInsuranceSuccess(GetReturnTicketInsuranceResponce responce) {
            boolean isHongKong = false;
            // The first ticket whose start or end station name contains 香港 ends the scan.
            for (SubmitOrderResponse.OrderTicket ticket : order.tickets) {
                if (ticket.startStationName.contains("香港") ||
                        ticket.endStationName.contains("香港")) {
                    isHongKong = true;
                    break;
                }
            }

            // 过关到港澳的不给予购买退保险
            if (isHongKong) {
                findViewById(R.id.return_insurance_parent_layout).setVisibility(View.GONE);
                fetchActivity();
            } else if (!isHongKong){
                // Stores the list, shows the section and resets the switch to unchecked before the
                // price total is recomputed.
                returnInsurances = responce.insurances;
                findViewById(R.id.return_insurance_parent_layout).setVisibility(View.VISIBLE);
                returnInsuranceChecked = false;
                returnInsuranceSwitch.setChecked(false);
                returnInsurancePrice = 0f;
                // Sums the ticket prices. Any zero-priced entry hides the section, resets the
                // total to 0 and stops. For example, "2" and "3" give 5.0, while "2" and "0" give
                // 0.
                for (Insurance returnInsurance : returnInsurances) {
                    if (Float.valueOf(returnInsurance.price) == 0) {
                        findViewById(R.id.return_insurance_parent_layout).setVisibility(View.GONE);
                        returnInsuranceChecked = false;
                        returnInsurancePrice = 0f;
                        break;
                    }
                    returnInsurancePrice += Float.valueOf(returnInsurance.price);
                }
                // The label is filled only for a non-zero total. A zero total keeps the label's
                // previous text in the now hidden section.
                if (returnInsurancePrice != 0) {
                    TextView returnInsurePriceTxv = (TextView) findViewById(R.id.return_insurance_price_txv);
                    returnInsurePriceTxv.setText("¥ " + String.valueOf(returnInsurancePrice));
                }

                if (returnInsuranceChecked) {
                    findViewById(R.id.return_insurance_price_parent_layout).setVisibility(View.VISIBLE);
                    TextView returnInsurancePriceTxv = (TextView) findViewById(R.id.return_insurance_price);
                    returnInsurancePriceTxv.setText(Float.toString(returnInsurancePrice));
                } else {
                    findViewById(R.id.return_insurance_price_parent_layout).setVisibility(View.GONE);
                }

                // Both branches continue to the activity step, which is the last link of the
                // chain.
                fetchActivity();
            }
        }

        public void onReturnInsuranceFailure(GetReturnTicketInsuranceResponce responce) {
            dismissLoadingDialog2();
        }
    }

    /**
     * Requests the prize-draw activity with no arguments. ActivityCallback closes the loading
     * dialog on every outcome.
     */
    private void fetchActivity() {
        TrainJsEngine.getInstance().runAction("GetActivityAction", new ActivityCallback(), new Object[]{});
    }

    public class ActivityCallback extends ResponseCallback<GetActivityResponse> {

        @Override
        public void succeed(GetActivityResponse responce) {
            onActivitySuccess(responce);
        }

        @Override
        public void fail(GetActivityResponse responce) {
            onActivityFailure(responce);
        }

        /**
         * An exception hides the prize-draw section so no price without data can be selected.
         */
        @Override
        public void occurException(Exception ex) {
            findViewById(R.id.prize_draw_parent_layout).setVisibility(View.GONE);
            dismissLoadingDialog2();
        }

        public void onActivitySuccess(GetActivityResponse response) {
            dismissLoadingDialog2();
            activityNo = response.no;
            activityPrice = response.price;

            // A null price hides the prize-draw section. Any other value is shown as "¥ " followed
            // by the price string.
            if (activityPrice == null) {
                findViewById(R.id.prize_draw_parent_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.prize_draw_parent_layout).setVisibility(View.VISIBLE);
                TextView priceTxv = (TextView) findViewById(R.id.prize_draw_price_txv);
                priceTxv.setText("¥ " + activityPrice);
            }
        }

        public void onActivityFailure(GetActivityResponse response) {
            findViewById(R.id.prize_draw_parent_layout).setVisibility(View.GONE);
            dismissLoadingDialog2();
        }
    }

    /**
     * Obtains the signed order string for SDK payment. Failure shows the server message, and an
     * exception shows a network error.
     */
    public class PaySignCallback extends ResponseCallback<GetPaySignDataResponse> {

        @Override
        public void succeed(GetPaySignDataResponse responce) {
            onSignSuccess(responce);
        }

        @Override
        public void fail(GetPaySignDataResponse responce) {
            onSignFailure(responce);
        }

        @Override
        public void occurException(Exception ex) {
            dismissLoadingDialog2();
            ToastUtil.showToast(TFSubmitTransSuccessActivity.this, "网络异常，获取支付金额失败！");
        }

        public void onSignSuccess(GetPaySignDataResponse response) {
            dismissLoadingDialog2();
            String signData = response.signData;
            String sign = response.sign;
            // sdk 支付
            startSdkPay(signData + "&" + "sign=" + sign);
        }

        public void onSignFailure(GetPaySignDataResponse response) {
            String errorData = response.message;
            dismissLoadingDialog2();
            ToastUtil.showToast(TFSubmitTransSuccessActivity.this, errorData);
        }

    }

    /**
     * Handles the prepay reply for Weixin payment. Failure shows the server message, and an
     * exception shows a network error.
     */
    private class WeixinPayCallback extends ResponseCallback<CreateWXAppPayResponse> {

        @Override
        public void succeed(CreateWXAppPayResponse responce) {
            onWeixinSuccess(responce);
        }

        @Override
        public void fail(CreateWXAppPayResponse responce) {
            onWeixinFailure(responce);
        }

        @Override
        public void occurException(Exception ex) {
            dismissLoadingDialog2();
            ToastUtil.showToast(TFSubmitTransSuccessActivity.this, "网络异常，获取支付金额失败！");
        }

        public void onWeixinSuccess(CreateWXAppPayResponse response) {
            dismissLoadingDialog2();

            // Copies each prepay field from the response into WeixinPrePayInfo, which
            // startWeixinPay turns into a PayReq.
            WeixinPrePayInfo info = new WeixinPrePayInfo();

            info.appid = response.appId;
            info.partnerid = response.partnerId;
            info.prepayid = response.prepayId;
            info.packageValue = response.packageInfo;
            info.noncestr = response.nonceStr;
            info.timestamp = response.timeStamp;
            info.sign = response.paySign;

            startWeixinPay(info);

        }

        public void onWeixinFailure(CreateWXAppPayResponse response) {
            String errorData = response.message;
            dismissLoadingDialog2();
            ToastUtil.showToast(TFSubmitTransSuccessActivity.this, errorData);
        }

    }


    /**
     * Called by PlaceOrderCallback after a platform order. On success it adds one TFBankItem and
     * one divider for each SDK, WEB or WEIXIN key. An item with any other key is created but never
     * added. It then shows the bank list, after a low-stock warning when needed.
     */
    @Override
    public void onBankListLoaded(boolean isSuccess, final String orderId, final List<TFParamItem> paymentBankList, final int remainNumber, final String errorCode) {
        if (isSuccess) {
            if (paymentBankList != null) {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                for (final TFParamItem bank : paymentBankList) {
                    TFBankItem bankItem = new TFBankItem(this);
                    bankItem.setBankName(bank.name);
                    bankItem.setBankCode(bank.value);
                    bankItem.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the clicked view's tag. SDK requests sign data for the order
                            // id, and WEIXIN requests a prepay order when Weixin is installed.
                            // Other tag values start nothing in this handler.
                            String value = (String)v.getTag();
                            if ("SDK".equals(value)) {
                                showLoadingDialog2();
                                TrainJsEngine.getInstance().runAction("GetPaySignDataAction", new PaySignCallback(), new Object[]{orderId});
                            } else if ("WEIXIN".equals(value)) {
                                if (CalendarUtil.isWeixinInstalled(TFSubmitTransSuccessActivity.this)) {
                                    showLoadingDialog2();
                                    TrainJsEngine.getInstance().runAction("CreateWXAppPayAction", new WeixinPayCallback(), new Object[]{orderId, "YOUR_WEIXIN_APP_ID"});

                                } else {
                                    ToastUtil.showTip(TFSubmitTransSuccessActivity.this, "请先安装微信，再使用微信支付");
                                }
                            }
                        }
                    });
                    if ("SDK".equals(bank.key)) {
                        bankItem.setBankIcon(R.drawable.trainfinder_ic_alipay);
                        bankItem.setBankDesc(getString(R.string.pur_tips_bank_list_item_desc_alipay_sdk));
                        bankListLayout.addView(bankItem);
                        bankListLayout.addView(layoutInflater.inflate(R.layout.tf_diver_line_gray, null));
                    } else if ("WEB".equals(bank.key)) {
                        bankItem.setBankIcon(R.drawable.trainfinder_ic_alipay);
                        bankItem.setBankDesc(getString(R.string.pur_tips_bank_list_item_desc_alipay_web));
                        bankListLayout.addView(bankItem);
                        bankListLayout.addView(layoutInflater.inflate(R.layout.tf_diver_line_gray, null));
                    } else if ("WEIXIN".equals(bank.key)) {
                        bankItem.setBankIcon(R.drawable.weixin_pay);
                        bankItem.setBankDesc(getString(R.string.pur_tips_bank_list_item_desc_weixin_sdk));
                        // A non-empty configured Weixin description replaces the default text. A
                        // null or empty value hides the description view.
                        String info = ConfigManager.getString("weixin_pay_description");
                        if (info == null || info.equals("")) {
                            bankItem.getmBankDesc().setVisibility(View.GONE);
                        } else {
                            bankItem.getmBankDesc().setVisibility(View.VISIBLE);
                            bankItem.setBankDesc(ConfigManager.getString("weixin_pay_description"));
                            bankItem.refreshDesc();
                        }
                        bankListLayout.addView(bankItem);
                        bankListLayout.addView(layoutInflater.inflate(R.layout.tf_diver_line_gray, null));
                    }
                }
            }

            // A remainNumber from 0 to 4 shows the low-ticket warning first, and confirming,
            // cancelling or dismissing it all lead to the bank list. For example, 3 shows the
            // dialog, while 5000 or -1 go straight to the list.
            if (remainNumber >= 0 && remainNumber < 5) {
                ConfirmDialog.build(this, new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onDismiss() {
                        showBankList();
                    }

                    @Override
                    public void onCancel() {
                        showBankList();
                    }

                    @Override
                    public void onConfirm() {
                        showBankList();
                    }
                }, R.string.tf_tips_ticket_left_is_not_so_much).show(getString(R.string.trainfinder2_sure), null);
            } else {
                showBankList();
            }
        } else if (!isSuccess) {
            // On failure an alert is shown with orderId passed to buildAlert. Confirming opens the
            // hint page from the JS engine's getHeyanHint only when errorCode equals "1130".
            ConfirmDialog.buildAlert(this, new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    if (errorCode.equals("1130")) {
                        String url = (String) TrainJsEngine.getInstance().invoke("getHeyanHint");
                        TFAdInfoActivity.start(TFSubmitTransSuccessActivity.this, url, getString(R.string.unavailable_passenger_tips), true);
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onDismiss() {

                }
            }, orderId).show(getString(R.string.trainfinder2_sure), null);
        }
    }

    /**
     * Swaps the order summary and pay button for the bank list and retitles the header. No path
     * shown switches back.
     */
    private void showBankList() {
        bankListScrollView.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);
        submitButtonLayout.setVisibility(View.GONE);

        titleView.setText(R.string.daifu_titile_bank_list_title);
    }

    @Override
    public void onError(String errorMsg) {
    }

    @Override
    public void onInsurancesLoaded(boolean isSuccess, List<PurInsuranceItem> insurances, String insuranceFee,
                  String interiorFee, String total, String tips) {
    }


    /**
     * Returns null because this screen gets its presenter from ControlFactory in onCreate.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onRequestResult(boolean isSuccess, String errorMessage) {

    }

    @Override
    public void onPayResult(boolean isSuccess, String message) {
    }

    /**
     * Also reached after a completed SDK payment through startSdkPay's listener.
     */
    @Override
    public void gotoOrderList() {
        TFOrderListFragActivity.start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown messages so the handler stops updating the pay button after
        // the activity is destroyed.
        timerHandler.removeCallbacksAndMessages(null);
    }

    private static final int TIMER_MESSAGE_COUNTDOWN = 1;
    /**
     * A Handler created during field initialisation binds to the creating thread's looper, which
     * is the main thread here, so it can update views. Each message decrements once and
     * reschedules itself a second later while time remains.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_MESSAGE_COUNTDOWN:
                    remainingSeconds--;
                    if (remainingSeconds > 0) {
                        // Splits the remaining seconds into minutes and seconds. 125 seconds shows
                        // as 2 minutes and 5 seconds on the pay button.
                        String valueText = getString(R.string.trainfinder2_value_left) + remainingSeconds / 60
                                + getString(R.string.trainfinder2_value_minute)
                                + remainingSeconds % 60 + getString(R.string.trainfinder2_value_second);
                        String payText = getString(R.string.trainfinder2_title_pay_order) + "  (" + valueText + ")";
                        payButton.setText(payText);
                        timerHandler.sendEmptyMessageDelayed(TIMER_MESSAGE_COUNTDOWN, 1000);
                    } else {
                        // At zero or below it shows zero minutes and seconds, disables the pay
                        // button and does not reschedule, which stops the countdown.
                        String valueText = getString(R.string.trainfinder2_value_left) + "0"
                                + getString(R.string.trainfinder2_value_minute)
                                + "0" + getString(R.string.trainfinder2_value_second);
                        String payText = getString(R.string.trainfinder2_title_pay_order) + "  (" + valueText + ")";
                        payButton.setText(payText);
                        payButton.setEnabled(false);
                    }
                    break;
            }
        }
    };

    @Override
    public void onStreamLoaded(boolean isSuccess, InputStream data) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10086 with result 10010 opens the purchase order list and lets the presenter
        // handle the failed payment. Request 1 with RESULT_OK is the login started from the
        // PreparePayAction failure, and it opens the order list and closes this screen.
        if (requestCode == 10086 && resultCode == 10010) {
            PurOrderListActivity.start(this);
            payPresenter.handlePayFailed();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            TFOrderListFragActivity.start(this);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        confirmQuit();
    }

    /**
     * Confirming opens the order list and finishes this screen. Cancelling or dismissing leaves
     * the user on the payment page.
     */
    private void confirmQuit(){
        ConfirmDialog.build(this, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                TFOrderListFragActivity.start(TFSubmitTransSuccessActivity.this);
                finish();
            }
        }, R.string.trainfinder2_tips_sure_qiut_pay_page)
                .show(getString(R.string.trainfinder2_sure), getString(R.string.trainfinder2_cancel));
    }


    /**
     * Hands the signed order string to OrderCacheUtil's pay flow. Only completion navigates, to
     * the order list, while start and cancel do nothing here.
     */
    private void startSdkPay(final String orderInfo) {
        OrderCacheUtil.getInstance().pay(this, new OrderCacheUtil.OrderCacheListener() {
            @Override
            public void onPayStarted() {

            }

            @Override
            public void onPayCanceled() {

            }

            @Override
            public void onPayCompleted() {
                gotoOrderList();
            }
        }, orderInfo);
    }


    private void startWeixinPay(WeixinPrePayInfo info) {
        // The Weixin SDK API is created without an app id and then registered with the id from the
        // prepay reply before sending.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(info.appid);

        // Each PayReq field is copied unchanged from the prepay info, and sendReq hands the
        // request to the Weixin SDK.
        PayReq req = new PayReq();
        req.appId = info.appid;
        req.partnerId = info.partnerid;
        req.prepayId = info.prepayid;
        req.packageValue = info.packageValue;
        req.nonceStr = info.noncestr;
        req.timeStamp = info.timestamp;
        req.sign = info.sign;
        api.sendReq(req);
        // Stores the request's app id in the session field fourthRequestId.
        TrainOrderSession.fourthRequestId = req.appId;

    }
}
