/*
 * Runs the order confirmation and payment screen shown after tickets are ordered. Launch extras
 * pick one of three modes: a railway order already placed and read from TrainOrderSession, a
 * purchase order still to be submitted, or a pre-sale order (exceedBookingTime set). onCreate
 * draws the tickets and then chains script-engine requests, each callback starting the next:
 * insurance, then refund insurance, then the prize-draw offer; pre-sale fetches pre-sale fees
 * instead. Switches and the pay-mode dialog change flags and totals held in fields, and the ticket
 * rows are redrawn or updated in place from them. The pay button submits through PayPresenter,
 * places a platform order, or prepares railway payment, and a successful submit fills a bank list
 * whose items start SDK or Weixin payment.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.DeviceUtil;
import cn.jalvetix.common.util.DictUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.NetworkUtils;
import cn.jalvetix.common.util.PayUtil;
import cn.jalvetix.common.util.StationUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.activity.purchasing.PurOrderListActivity;
import cn.jalvetix.trainfinder.activity.purchasing.PurPayAlipayWebActivity;
import cn.jalvetix.trainfinder.controller.purchasing.PurPayOrderControl;
import cn.jalvetix.trainfinder.controller.train.config.ConfigManager;
import cn.jalvetix.trainfinder.item.PassengerJsonData;
import cn.jalvetix.trainfinder.model.item.PurInsuranceItem;
import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.model.item.TFPassengerItem;
import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.presenter.impl.PayPresenter;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.view.purchasing.PaymentView;
import cn.jalvetix.trainfinder.widget.ConfirmDialog;
import cn.jalvetix.trainfinder.widget.CustomDialog;
import cn.jalvetix.trainfinder.widget.MobileInputDialog;
import cn.jalvetix.trainfinder.widget.TFBankItem;
import cn.jalvetix.trainfinder.widget.TFGifView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.GetOrderListUncompletedResponse;
import com.jalvetix.train12306.response.GetPaySignDataResponse;
import com.jalvetix.train12306.response.NewGetInsuranceResponce;
import com.jalvetix.train12306.response.PlaceOrderToTrainPlatformResponse;
import com.jalvetix.train12306.response.QueryGotoPaymentResponse;
import com.jalvetix.train12306.response.QueryPassengersResponse;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.train12306.response.SubmitOrderResponse;
import com.jalvetix.trainPlatform.domain.Insurance;
import com.jalvetix.trainPlatform.domain.PreSaleFee;
import com.jalvetix.trainPlatform.domain.WeixinPrePayInfo;
import com.jalvetix.trainPlatform.response.CreateWXAppPayResponse;
import com.jalvetix.trainPlatform.response.GetActivityResponse;
import com.jalvetix.trainPlatform.response.GetPreSaleFeeResponse;
import com.jalvetix.trainPlatform.response.GetReturnTicketInsuranceResponce;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TFSubmitSuccessActivity extends BaseActivity<BasePresenter> implements View.OnClickListener, PaymentView {

    /**
     * Filled from GetPaySignDataResponse.sign in PaySignCallback and appended after signData as
     * "&sign=" when the SDK payment string is built.
     */
    private String paySign;
    /**
     * Signed order string from the same response; it forms the front part of the string handed to
     * payWithSdk.
     */
    private String signData;

    /**
     * Obtained from ControlFactory in onCreate and never replaced. It holds the pay-free mode, the
     * contact mobile and the notice texts, submits purchase orders, and reports back through the
     * PaymentView methods of this activity.
     */
    private PayPresenter payPresenter;

    /**
     * Inflated once by createModeDialog and reused, so the mode dialog keeps a single view tree
     * each time it is built.
     */
    private LinearLayout payModeLayout;
    /**
     * Last dialog built in onCreateDialog or handed to onPrepareDialog; the mode dialog's confirm
     * button dismisses whatever this holds at that moment.
     */
    private Dialog dialog;
    private TextView payModeSelected;
    private View payTypeLayout;
    private TextView payTypeFreeDesc;
    /**
     * Pay-mode labels by position: 0 is the pay-free label and 1 the VIP label. The mode adapter's
     * selected index and the integer returned by OrderTypeDetailActivity both index this list, and
     * InsuranceCallback rewrites position 1 depending on the insurance names received.
     */
    List<String> payTypeNames = new ArrayList<String>(0);
    /**
     * Created lazily by createModeDialog over payTypeNames; its selected index decides the mode
     * when the dialog is confirmed.
     */
    SingleSelectAdapter<String> modeAdapter;
    /**
     * Listeners attached in bindViews flip the matching chosen flag on each change event.
     */
    private Switch daifuInsuranceSwitch;
    private Switch prizeDrawSwitch;
    private Switch returnInsuranceSwitch;
    /**
     * Animated title of the prize-draw section, given a movie resource in bindViews.
     */
    private TFGifView prizeDrawView;

    /**
     * Hidden in bindViews; showBankList makes it visible and hides the ticket content and buttons
     * in its place.
     */
    private View bankListScrollView;
    /**
     * Receives one TFBankItem plus a divider for each recognised pay channel in submitOrderBack.
     */
    private ViewGroup bankListLayout;

    /**
     * Data of the railway's submit response, set only in railway mode by onCreate. Purchase and
     * pre-sale paths leave it null, so the code that reads it (fillOrderTickets, the railway
     * branches of requestInsurance and the callbacks, submitDaifuOrder) belongs to railway mode.
     */
    private SubmitOrderResponse.Order order;

    /**
     * Log tag for the LogUtil calls.
     */
    private final String tag = "TFSubmitSuccessActivity";

    /**
     * Dialog id handled by onCreateDialog and onPrepareDialog for the pay-mode dialog.
     */
    private final int defaultDialogId = 0;

    /**
     * Seconds left to pay, derived in onCreate and decremented once per countdown message.
     */
    private long remainingSeconds;
    /**
     * Minutes left, rounded up, used only in the notice text drawn by fillOrderTickets.
     */
    private int minutesLeft;
    /**
     * Payment payload kept from a successful submitOrderBack and passed as the argument of the
     * sign or Weixin pay request when a bank item is tapped; after PlaceOrderCallback it holds the
     * platform order id.
     */
    private String bankPayData;

    /**
     * Header title; showBankList retitles it for the bank list.
     */
    private TextView titleView;
    /**
     * Container of ticket rows: fillOrderTickets clears and refills it, showTickets appends to it,
     * and the two price updaters find rows in it by tag.
     */
    private LinearLayout ticketInfoLayout;
    /**
     * Enabled in onCreate for purchase modes, disabled when a fee or insurance lookup fails, when
     * order data is missing, and when the countdown reaches zero.
     */
    private Button payOrderButton;
    private Button cancelOrderButton;
    private TextView cancelSuccessText;
    private ScrollView contentScroll;
    private View buttonLayout;
    /**
     * Result of the last submitOrderBack; in purchase mode confirmQuit asks before leaving only
     * once this is true.
     */
    private boolean payBankAvailable = false;

    /**
     * True for purchase and pre-sale launches; false means the railway order kept in the session
     * is being paid.
     */
    private boolean isPurchase = false;
    /**
     * Destination station code from the launch extras, passed unchanged to
     * payPresenter.submitOrder.
     */
    private String toStationCode;

    /**
     * Whether the daifu insurance option is on; bindViews sets its starting value from the mode
     * and the pay-free extra.
     */
    private boolean daifuInsuranceChosen;
    /**
     * Whether the prize draw is on; each change is mirrored to
     * TrainOrderSession.setPlatformOrderFlag.
     */
    private boolean prizeDrawChosen;
    /**
     * Whether refund insurance is on; it selects the refund-insurance lines in each row and the
     * "Y"/"N" refund flag sent with orders.
     */
    private boolean returnInsuranceChosen;
    /**
     * Pre-sale mode flag: it skips the insurance chain, hides the prize section and changes the
     * pay-button path and which order list opens.
     */
    private boolean exceedBookingTime;
    /**
     * Seat choice string, present only when launched through launchWithSeats and null otherwise.
     */
    private String chosenSeats;

    private List<Insurance> insuranceList = null;
    /**
     * Refund-insurance offers, replaced by ReturnInsuranceCallback; rows read it by ticket index,
     * so it is expected to hold one entry per ticket.
     */
    private List<Insurance> returnInsurances = new ArrayList<Insurance>(0);
    //当前选中的保险名称
    private String selectedInsuranceName;
    //退票险价格
    private Float returnInsurancePrice;
    /**
     * Price string of the prize-draw offer from ActivityCallback; null hides the section, and the
     * prize switch parses it with Float.valueOf.
     */
    private String prizeDrawPrice;
    //预售费
    private List<PreSaleFee> preSaleFees;
    // 预售费编号
    private String preSaleFeeNo;

    //抽奖活动编号
    private String activityNo;
    /**
     * Set to true at the start of submitDaifuOrder.
     */
    private boolean payInProgress;
    //保险
    private List<NewGetInsuranceResponce.Insurance> insurances;
    //附加服务费
    private List<NewGetInsuranceResponce.Insurance> extraServiceFees;
    //总保险价
    private float insurancePriceTotal;
    //附加服务费总价
    private float extraServiceFeeTotal;
    //总票价
    private float ticketPriceTotal;
    // 总预售费总价
    private float totalPreSaleFee;

    /**
     * Packs the four launch values into extras under the keys onCreate reads; no seat extra is
     * added, so chosenSeats stays null for this launch.
     */
    public static void launch(Context context, boolean isPur, String toStationCode, boolean exceedBookingTime, boolean isPayFree) {
        Intent intent = new Intent(context, TFSubmitSuccessActivity.class);
        intent.putExtra("key_is_pur_success", isPur);
        intent.putExtra("key_to_station_code", toStationCode);
        intent.putExtra("extra_is_exceed_boking_time", exceedBookingTime);
        intent.putExtra("extra_is_pay_free", isPayFree);
        context.startActivity(intent);
    }

    /** The railway's own order just placed (TrainOrderSession's submit response), paid through the railway. */
    public static void launch(Context context) {
        // All flags false and no station code, so onCreate takes the railway branch, reads the
        // order from TrainOrderSession and starts the countdown.
        launch(context, false, null, false, false);
    }

    /**
     * Same extras as launch plus the chosen seats, which are later forwarded to
     * payPresenter.submitOrder and to the platform order's chooseSeats.
     */
    public static void launchWithSeats(Context context, boolean isPur, String toStationCode, boolean exceedBookingTime, boolean isPayFree, String chosenSeats) {
        Intent intent = new Intent(context, TFSubmitSuccessActivity.class);
        intent.putExtra("key_is_pur_success", isPur);
        intent.putExtra("key_to_station_code", toStationCode);
        intent.putExtra("extra_is_exceed_boking_time", exceedBookingTime);
        intent.putExtra("extra_is_pay_free", isPayFree);
        intent.putExtra("extra_chosen_seats", chosenSeats);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tf_submit_success);

        // Missing extras fall back to false or null, which means railway mode, no pre-sale and no
        // pay-free.
        isPurchase = getIntent().getBooleanExtra("key_is_pur_success", false);
        toStationCode = getIntent().getStringExtra("key_to_station_code");
        exceedBookingTime = getIntent().getBooleanExtra("extra_is_exceed_boking_time", false);
        boolean isPayFree = getIntent().getBooleanExtra("extra_is_pay_free", false);
        chosenSeats = getIntent().getStringExtra("extra_chosen_seats");

        // The factory result is cast to PayPresenter. The view is attached and the pay-free mode
        // seeded here, before bindViews, because bindViews reads isPayFree to label the selected
        // pay mode.
        payPresenter = (PayPresenter) ControlFactory.create(this).getControl(83, this);
        payPresenter.setView(this);
        payPresenter.setPayFree(isPayFree);
        //保险默认不选中
        daifuInsuranceChosen = false;
        returnInsuranceChosen = false;
        prizeDrawChosen = false;
        TrainOrderSession.setPlatformOrderFlag(prizeDrawChosen);

        // Order matters: position 0 must be the free label and position 1 the VIP label, since the
        // mode dialog and onActivityResult index this list by position.
        payTypeNames.add(getResources().getString(R.string.pur_titile_pay_type_free));
        payTypeNames.add(getResources().getString(R.string.pur_titile_pay_type_vip));

        // Views must be bound before the mode branch below, which touches payOrderButton and draws
        // rows.
        bindViews();
        // Immediate purchase: rows are drawn later by requestInsurance. Pre-sale:
        // requestPreSaleFee draws the rows and fetches fees. Railway: the order comes from the
        // session, the countdown starts and rows are drawn at once.
        if (isPurchase && !exceedBookingTime) {
            payOrderButton.setEnabled(true);
        } else if (isPurchase && exceedBookingTime) {
            payOrderButton.setEnabled(true);
            requestPreSaleFee();
        } else {
            order = TrainOrderSession.getSubmitOrderResponse().data;
            // 根据订座与系统时间差做倒计时
            remainingSeconds = (Long.parseLong(order.orderTime) - Long.parseLong(order.beginTime)) / 1000;
            minutesLeft = (int) Math.ceil((Double.parseDouble(order.orderTime) - Double.parseDouble(order.beginTime)) / 60000);
            // The first tick is sent immediately; the handler decrements before drawing, so the
            // button first shows one second less than remainingSeconds.
            countdownHandler.sendEmptyMessage(1);
            // Rows are drawn now without insurance lines and drawn again when
            // ReturnInsuranceCallback finishes.
            fillOrderTickets(order);
            if (minutesLeft > 10) {
            }
        }

        // 都去查询保险
        if (!exceedBookingTime) {
            // Insurance chain for railway and immediate purchase: InsuranceCallback calls
            // requestReturnInsurance, whose callback calls requestPrizeDraw. Pre-sale skips the
            // whole chain.
            requestInsurance();
        }
        // Analytics event labelled "pur" for purchase launches and "12306" otherwise.
        UmengAnalytics.onEvent(this, "submit_success_activity_create", isPurchase ? "pur" : "12306");
    }

    /**
     * 退票险
     */
    private void requestReturnInsurance() {
        // Builds comma-joined prices, passenger names and certificate numbers in ticket order,
        // from the railway order or the session ticket list depending on mode. Each trailing comma
        // is deleted, so prices 120.5 and 80 give "120.5,80". An empty ticket list makes
        // deleteCharAt(-1) throw StringIndexOutOfBoundsException.
        StringBuilder prices = new StringBuilder("");
        if (!isPurchase) {
            for (SubmitOrderResponse.OrderTicket orderTicket : order.tickets) {
                prices.append(orderTicket.price + ",");
            }
            prices.deleteCharAt(prices.length() - 1);
        } else {
            for (TFTicketInfoItem ticketInfo : TrainOrderSession.getTicketInfoList()) {
                prices.append(ticketInfo.price + ",");
            }
            prices.deleteCharAt(prices.length() - 1);
        }
        StringBuilder names = new StringBuilder("");
        if (!isPurchase) {
            for (SubmitOrderResponse.OrderTicket orderTicket : order.tickets) {
                names.append(orderTicket.passenger.name + ",");
            }
            names.deleteCharAt(names.length() - 1);
        } else {
            for (TFTicketInfoItem ticketInfo : TrainOrderSession.getTicketInfoList()) {
                names.append(ticketInfo.passengerName + ",");
            }
            names.deleteCharAt(names.length() - 1);
        }
        StringBuilder cardNos = new StringBuilder("");
        if (!isPurchase) {
            for (SubmitOrderResponse.OrderTicket orderTicket : order.tickets) {
                cardNos.append(orderTicket.passenger.certNo + ",");
            }
            cardNos.deleteCharAt(cardNos.length() - 1);
        } else {
            for (TFTicketInfoItem ticketInfo : TrainOrderSession.getTicketInfoList()) {
                cardNos.append(ticketInfo.cardId + ",");
            }
            cardNos.deleteCharAt(cardNos.length() - 1);
        }

        // Departure is the first ticket's date and start time joined by one space; in purchase
        // mode the date comes from the session's ticket date text and the time from the first
        // ticket's fromStationTime.
        String departTime = "";
        if (!isPurchase) {
            List<SubmitOrderResponse.OrderTicket> tickets = order.tickets;
            departTime = tickets.get(0).date + " " + tickets.get(0).startTime;

        } else {
            List<TFTicketInfoItem> ticketInfoLists = TrainOrderSession.getTicketInfoList();
            departTime = TrainOrderSession.getTicketDateText() + " " + ticketInfoLists.get(0).fromStationTime;
        }

        // Sent asynchronously; ReturnInsuranceCallback takes over and continues the chain with
        // requestPrizeDraw.
        TrainJsEngine.getInstance().runAsync("GetReturnTicketInsuranceAction",
                new ReturnInsuranceCallback(), prices.toString(), names.toString(), cardNos.toString(), departTime);
    }

    private void requestPrizeDraw() {
        // Last request of the chain; ActivityCallback stores the activity number and price and
        // dismisses the loading dialog that requestInsurance opened.
        TrainJsEngine.getInstance().runAsync("GetActivityAction", new ActivityCallback());
    }

    public void requestInsurance() {
        // This loading dialog stays up through the insurance and refund-insurance steps; only
        // ActivityCallback or one of the failure handlers dismisses it.
        showLoadingDialogWithMessage("获取保险信息");
        StringBuilder prices = new StringBuilder();
        StringBuilder cardTypeCodes = new StringBuilder();
        StringBuilder cardTypes = new StringBuilder();
        StringBuilder passengerTypeCodes = new StringBuilder();
        List<TFTicketInfoItem> ticketList = TrainOrderSession.getTicketInfoList();
        String passengerTypeCodeText;
        String cardTypeCodeText;
        String cardTypeText;
        String priceText;
        // Purchase branch works from the session ticket list; a null list falls through to the
        // railway branch, which reads order.
        if (isPurchase && ticketList != null) {
            // The total skips null tickets and null prices, e.g. "100" and "50.5" sum to 150.5 and
            // render as "150.5".
            float ticketPrice = 0;
            for (TFTicketInfoItem ticket : ticketList) {
                ticketPrice = ticket != null && ticket.price != null ? ticketPrice + Float.valueOf(ticket.price) : ticketPrice;
            }
            String price = String.valueOf(ticketPrice);
            // Second pass builds four parallel comma lists in ticket order; unlike the total, it
            // does not skip null entries.
            for (TFTicketInfoItem ticket : ticketList) {
                prices.append(ticket.price).append(",");
                cardTypeCodes.append(ticket.cardTypeCode).append(",");
                // The passenger type code is produced by a script function from the ticket type
                // name, one call per ticket.
                passengerTypeCodes.append((String) TrainJsEngine.getInstance().callFunction("getPassengerTypeCodeByName", ticket.ticketType)).append(",");
                cardTypes.append(ticket.cardType).append(",");
            }
            prices.deleteCharAt(prices.length() - 1);
            cardTypeCodes.deleteCharAt(cardTypeCodes.length() - 1);
            passengerTypeCodes.deleteCharAt(passengerTypeCodes.length() - 1);
            cardTypes.deleteCharAt(cardTypes.length() - 1);
            // Rows and total are drawn before the insurance request returns, so
            // updateInsurancePrices can later find these rows by tag.
            showTickets(true, ticketList, price, null, null, ConfigManager.getString("pur_submit_success_page_tips_message_bofore_submit_truely"));
            passengerTypeCodeText = passengerTypeCodes.toString();
            cardTypeCodeText = cardTypeCodes.toString();
            cardTypeText = cardTypes.toString();
            priceText = prices.toString();
        } else {
            // Railway branch: the type codes come from the order tickets themselves.
            HashMap<String, String> certTypeCodes = DictUtil.getCertTypeCodeMap();
            for (SubmitOrderResponse.OrderTicket ticket : order.tickets) {
                prices.append(ticket.price).append(",");
                // A certificate name containing the ID-card word sends code "1"; any other name is
                // looked up in the dictionary map, and a missing key appends the text "null".
                if (ticket.passenger.certName.contains("身份证")) {
                    cardTypeCodes.append("1").append(",");
                } else {
                    cardTypeCodes.append(certTypeCodes.get(ticket.passenger.certName)).append(",");
                }
                passengerTypeCodes.append(ticket.typeCode).append(",");
                cardTypes.append(ticket.passenger.certName).append(",");
            }
            prices.deleteCharAt(prices.length() - 1);
            cardTypeCodes.deleteCharAt(cardTypeCodes.length() - 1);
            passengerTypeCodes.deleteCharAt(passengerTypeCodes.length() - 1);
            cardTypes.deleteCharAt(cardTypes.length() - 1);
            passengerTypeCodeText = passengerTypeCodes.toString();
            cardTypeCodeText = cardTypeCodes.toString();
            cardTypeText = cardTypes.toString();
            priceText = prices.toString();
        }
        // Arguments are positional: prices, card type codes, passenger type codes, the fixed
        // "daigou" literal and card type names, each comma-joined in the same ticket order.
        TrainJsEngine.getInstance().runAsync("GetInsuranceNewAction", new InsuranceCallback(),
                priceText, cardTypeCodeText, passengerTypeCodeText, "daigou", cardTypeText);
    }

    public void requestPreSaleFee() {
        // PreSaleFeeCallback dismisses this dialog on every outcome.
        showLoadingDialogWithMessage("获取预售费");
        List<TFTicketInfoItem> ticketList = TrainOrderSession.getTicketInfoList();
        String price = "";
        float ticketPrice = 0;
        // A price that fails to parse ends the loop early and the sum so far is used; the
        // exception is only printed.
        try {
            for (TFTicketInfoItem ticket : ticketList) {
                ticketPrice = ticket != null && ticket.price != null ? Float.valueOf(ticket.price) + ticketPrice : ticketPrice;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        price = String.valueOf(ticketPrice);
        // The comma list is built from the same tickets; an empty list makes deleteCharAt(-1)
        // throw.
        StringBuilder prices = new StringBuilder();
        for (TFTicketInfoItem ticketItem : ticketList) {
            prices.append(ticketItem.price).append(",");
        }
        prices.deleteCharAt(prices.length() - 1);
        // Rows are drawn with the pre-sale tips text; updatePreSalePrices later fills the fee line
        // of each of these rows.
        showTickets(true, ticketList, price, null, null, ConfigManager.getString("preorder_submit_success_page_tips_message_bofore_submit_truely"));
        // PreSaleFeeCallback pairs the returned fees with tickets by index.
        TrainJsEngine.getInstance().runAsync("GetPreSaleFeeAction", new PreSaleFeeCallback(), prices.toString());
    }

    /**
     * Railway-mode renderer: it rebuilds the header, one row per ticket with insurance and
     * refund-insurance lines picked from the current mode and flags, the totals and the notice
     * text. It runs again after switch changes, mode changes and the refund-insurance result, so
     * it clears the container first to avoid duplicate rows; a null order shows an error instead.
     */
    private void fillOrderTickets(SubmitOrderResponse.Order order) {
        ticketInfoLayout.removeAllViews();
        if (order != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            String insurName = null;
            String insurPrice = null;
            if (insuranceList != null) {
                insurName = insuranceList.get(0).name;
                insurPrice = insuranceList.get(0).price;
            }

            for (int index = 0; index < order.tickets.size(); index++) {
                SubmitOrderResponse.OrderTicket ticket = order.tickets.get(index);
                // Only the first ticket fills the shared header.
                if (index == 0) {
                    if (ticket != null) {
                        TextView trainNo = (TextView) findViewById(R.id.submit_success_train_no);
                        trainNo.setText(ticket.trainNumber);
                        TextView ticketTimeFrom = (TextView) findViewById(R.id.submit_success_train_time_from);
                        if (ticket.startTime != null && ticket.startTime.length() > 0) {
                            ticketTimeFrom.setText(ticket.startTime);
                            ticketTimeFrom.setVisibility(View.VISIBLE);
                        } else {
                            ticketTimeFrom.setVisibility(View.GONE);
                        }
                        TextView ticketTimeTo = (TextView) findViewById(R.id.submit_success_train_time_to);
                        if (ticket.endTime != null && ticket.endTime.length() > 0) {
                            ticketTimeTo.setText(ticket.endTime);
                            ticketTimeTo.setVisibility(View.VISIBLE);
                        } else {
                            ticketTimeTo.setVisibility(View.GONE);
                        }
                        TextView trainFrom = (TextView) findViewById(R.id.submit_success_train_from);
                        trainFrom.setText(ticket.startStationName);
                        TextView trainTo = (TextView) findViewById(R.id.submit_success_train_to);
                        trainTo.setText(ticket.endStationName);
                        ImageView fromImg = (ImageView) findViewById(R.id.submit_success_first_img);
                        ImageView toImg = (ImageView) findViewById(R.id.submit_success_last_img);
                        // Icons follow the outbound query data: stationType 1 on the start station
                        // picks the first-station icon, 2 on the end station the last-station
                        // icon, and any other value the pass-through icon; canOrder false switches
                        // to the disabled variants. Without query data the layout's icons stay.
                        QueryTicketNewResponse.QueryTicketData queryData = TrainOrderSession.getOutboundQueryData();
                        if (queryData != null) {
                            if (queryData.canOrder) {
                                if (queryData.startStation.stationType == 1) {
                                    fromImg.setImageResource(R.drawable.trainfinder_ticket_list_item_first_station_icon);
                                } else {
                                    fromImg.setImageResource(R.drawable.trainfinder_ticket_list_item_pass_station_icon);
                                }
                                if (queryData.endStation.stationType == 2) {
                                    toImg.setImageResource(R.drawable.trainfinder_ticket_list_item_last_station_icon);
                                } else {
                                    toImg.setImageResource(R.drawable.trainfinder_ticket_list_item_pass_station_icon);
                                }
                            } else {
                                if (queryData.startStation.stationType == 1) {
                                    fromImg.setImageResource(R.drawable.trainfinder_ticket_list_item_first_station_disable_icon);
                                } else {
                                    fromImg.setImageResource(R.drawable.trainfinder_ticket_list_item_pass_station_disable_icon);
                                }
                                if (queryData.endStation.stationType == 2) {
                                    toImg.setImageResource(R.drawable.trainfinder_ticket_list_item_last_station_disable_icon);
                                } else {
                                    toImg.setImageResource(R.drawable.trainfinder_ticket_list_item_pass_station_disable_icon);
                                }
                            }
                        }
                    }
                }
                // Each ticket gets its own inflated row, added to the container after its fields
                // are set.
                View tfOrderItem = inflater.inflate(R.layout.tf_order_submit_success_item, null);
                TextView userName = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_passenger_name);
                userName.setText(ticket.passenger.name);
                TextView certName = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_card_type);
                certName.setText(ticket.passenger.certName);
                TextView ticketType = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_passenger_type);
                ticketType.setText(ticket.ticketType);
                TextView carriageInfo = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_carriage_no_and_seat_no);
                // Carriage text is the NetworkUtils-formatted carriage number followed directly by
                // the seat number.
                carriageInfo.setText(NetworkUtils.formatCarriageNumber(ticket.carriageNumber) + ticket.seatNumber);
                TextView id = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_card_id);
                id.setText(ticket.passenger.certNo);
                TextView seatType = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_seattype);
                seatType.setText(ticket.seatType);
                TextView price = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_seattype_price);
                price.setText(Html.fromHtml("￥" + ticket.price));
                // 乘车人对应保险
                TextView insurance = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_insurance_price);
                // Railway rows have no mobile to fill, so both mobile views are hidden.
                tfOrderItem.findViewById(R.id.order_submit_success_item_mobile_title).setVisibility(View.GONE);
                tfOrderItem.findViewById(R.id.order_submit_success_item_fill_mobile).setVisibility(View.GONE);
                // Pay-free mode shows the extra service fee at this ticket's index, and only in
                // purchase mode, hiding it for an empty name; VIP mode shows the insurance at the
                // same index, hiding it for a null name. When the list is shorter than the index
                // the line keeps the layout's visibility.
                if (payPresenter.isPayFree()) {
                    if (isPurchase) {
                        if (extraServiceFees != null && extraServiceFees.size() > index) {
                            String name = extraServiceFees.get(index).name;
                            if (!name.isEmpty()) {
                                insurance.setText(name + "(" + extraServiceFees.get(index).price
                                        + "元)");
                                selectedInsuranceName = name;
                                insurance.setVisibility(View.VISIBLE);
                            } else {
                                insurance.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    if (insurances != null && insurances.size() > index) {
                        String name = insurances.get(index).name;
                        if (name != null) {
                            insurance.setVisibility(View.VISIBLE);
                            insurance.setText(name + "(" + insurances.get(index).price + "元)");
                            selectedInsuranceName = name;
                        } else {
                            insurance.setVisibility(View.GONE);
                        }
                    }
                }
                // 总保险类型
                TextView insuranceType = (TextView) findViewById(R.id.pur_submit_success_total_insurance_price_lable);
                // The label follows the last name written: one containing 险 picks the insurance
                // label, one containing 通道 the channel-fee label, and otherwise the label stays as
                // it was.
                if (selectedInsuranceName!= null && selectedInsuranceName.contains("险")) {
                    insuranceType.setText(R.string.pur_title_insurance_type_ins);
                } else if (selectedInsuranceName!= null && selectedInsuranceName.contains("通道")) {
                    insuranceType.setText(R.string.pur_title_insurance_type_channel_fee);
                }
                // 总保险
                TextView insuranceTotal = (TextView) findViewById(R.id.pur_submit_success_total_insurance_price);
                // The total comes from the sums kept by InsuranceCallback: extra fees in pay-free
                // mode, insurance otherwise.
                if (payPresenter.isPayFree()) {
                    insuranceTotal.setText(Float.toString(extraServiceFeeTotal));
                } else {
                    insuranceTotal.setText(Float.toString(insurancePriceTotal));
                }
                // Purchase mode shows the pay-type row and the totals; railway mode hides the
                // pay-type row and also hides the totals in pay-free mode.
                if (isPurchase) {
                    payTypeLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.pur_insurance_price_parent_layout).setVisibility(View.VISIBLE);
                } else {
                    payTypeLayout.setVisibility(View.GONE);
                    if (payPresenter.isPayFree()) {
                        findViewById(R.id.pur_insurance_price_parent_layout).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.pur_insurance_price_parent_layout).setVisibility(View.VISIBLE);
                    }
                }
                // 乘车人对应的退票险
                TextView returnInsurance_1 = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_return_insurance_price);
                // Two refund-insurance slots: slot 1 when daifu insurance is off and slot 2 when
                // it is on, both with the entry at this ticket's index, so returnInsurances needs
                // one entry per ticket while the switch is on.
                if (returnInsuranceChosen && !daifuInsuranceChosen) {
                    returnInsurance_1.setVisibility(View.VISIBLE);
                    returnInsurance_1.setText(returnInsurances.get(index).name + "(" + Float.valueOf(returnInsurances.get(index).price) + "元)");
                } else {
                    returnInsurance_1.setVisibility(View.GONE);
                }
                TextView returnInsurance_2 = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_return_insurance_price_2);
                if (returnInsuranceChosen && daifuInsuranceChosen) {
                    returnInsurance_2.setVisibility(View.VISIBLE);
                    returnInsurance_2.setText(returnInsurances.get(index).name + "(" + Float.valueOf(returnInsurances.get(index).price) + "元)");
                } else {
                    returnInsurance_2.setVisibility(View.GONE);
                }

                ticketInfoLayout.addView(tfOrderItem);
                //分隔线
                if (index < order.tickets.size() - 1) {
                    // A divider goes between rows only, never after the last one.
                    View ticketInfo = inflater.inflate(R.layout.tf_diver_line_gray, null);
                    ticketInfoLayout.addView(ticketInfo);
                }
            }
            // The notice HTML embeds minutesLeft, e.g. 30 yields "请于30分钟内完成支付"; nbsp entities
            // indent each paragraph and two labels are coloured.
            String totalinfo = "&nbsp;&nbsp;&nbsp;&nbsp;席位已锁定，请于" + minutesLeft
                    + "分钟内完成支付,逾期订单将自动取消，若选择购买保险或参加抽奖，请于20分钟内完成支付；<br/>"
                    + "&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#EE4D1E\">改签</font>：若购买保险，用户改签车票后\n"
                    + "，请及时通知客服（400-000-0000）报备。如未及时通知，保险失效，一旦出险，自行承担后果；<br/>"
                    + "&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#EE4D1E\">退保</font>：若购买保险，用户在火车票达人以外的渠\n道退票后，需不晚于发车前3小时通知客服（400-000-0000）"
                    + "申请退保。";
            TextView infoView = (TextView) findViewById(R.id.submit_success_order_total_info);
            infoView.setText(Html.fromHtml(totalinfo));
            TextView time = (TextView) findViewById(R.id.submit_success_cost_time);
            // The travel date shown is the first ticket's date.
            time.setText(order.tickets.get(0).date);

            TextView price = (TextView) findViewById(R.id.submit_success_total_price);
            // The total shown is the order's own totalPrice string, not a sum of the row prices.
            price.setText(order.totalPrice);

            if (!isPurchase) {
            }
        } else {
            // With no order the message is shown and both buttons are disabled, so neither pay nor
            // cancel can run.
            ToastUtil.show(TFSubmitSuccessActivity.this, getString(R.string.trainfinder2_tips_get_ticket_order_info_fail));
            payOrderButton.setEnabled(false);
            cancelOrderButton.setEnabled(false);
        }
    }

    /**
     * Looks up views, sets their starting visibility and attaches the option switch listeners; it
     * reads payPresenter and the launch intent, so onCreate calls it only after both are ready.
     */
    private void bindViews() {
        View success = findViewById(R.id.success_title);
        titleView = (TextView) success.findViewById(R.id.head_title);
        titleView.setText(R.string.pur_title_order_conform);

        ticketInfoLayout = (LinearLayout) findViewById(R.id.ticket_info_parent);

        payOrderButton = (Button) findViewById(R.id.submit_success_pay_order);
        payOrderButton.setOnClickListener(this);
        cancelOrderButton = (Button) findViewById(R.id.submit_success_cancel_order);
        cancelOrderButton.setOnClickListener(this);
        // Starting layout: ticket content and buttons visible, cancel text hidden; showBankList
        // later hides the content and buttons.
        contentScroll = (ScrollView) findViewById(R.id.content_scroll);
        contentScroll.setVisibility(View.VISIBLE);
        cancelSuccessText = (TextView) findViewById(R.id.cancel_success_text);
        cancelSuccessText.setVisibility(View.GONE);
        buttonLayout = findViewById(R.id.submit_success_button_layout);
        buttonLayout.setVisibility(View.VISIBLE);

        // The pay-type row starts hidden; fillOrderTickets, updateInsurancePrices and payTypeBack
        // reveal it, and a tap opens OrderTypeDetailActivity.
        payTypeLayout = findViewById(R.id.pur_submit_success_pay_type_parent_layout);
        payTypeLayout.setOnClickListener(this);
        payTypeLayout.setVisibility(View.GONE);
        payModeSelected = (TextView) findViewById(R.id.pur_mode_selected);
        payTypeFreeDesc = (TextView) findViewById(R.id.pur_pay_type_free_desc);
        if (payPresenter.isPayFree()) {
            payModeSelected.setText(getResources().getString(R.string.pur_titile_pay_type_free));
        } else {
            payModeSelected.setText(getResources().getString(R.string.pur_titile_pay_type_vip));
        }
        // Pre-sale hides the prize section; the chain that would call ActivityCallback does not
        // run in that mode.
        if (exceedBookingTime) {
            findViewById(R.id.prize_draw_parent_layout).setVisibility(View.GONE);
        }
        // The prize, insurance and refund-insurance notice buttons open explanation pages through
        // onClick.
        findViewById(R.id.prize_draw_remine_btn).setOnClickListener(this);
        prizeDrawView = (TFGifView) findViewById(R.id.prize_draw_title);
        prizeDrawView.setMovieResource(R.drawable.tf_prize_draw);

        // 购买保险和退票险
        findViewById(R.id.daifu_insurences_remine_btn).setOnClickListener(this);
        findViewById(R.id.return_insurences_remine_btn).setOnClickListener(this);
        findViewById(R.id.return_insurance_parent_layout).setOnClickListener(this);
        daifuInsuranceSwitch = (Switch) findViewById(R.id.daifu_insurance_switch);
        returnInsuranceSwitch = (Switch) findViewById(R.id.return_insurance_switch);
        prizeDrawSwitch = (Switch) findViewById(R.id.prize_draw_switch);

        // Overrides the false set in onCreate: daifu insurance starts on in railway mode unless
        // the launch was pay-free, and off in purchase mode.
        daifuInsuranceChosen = isPurchase ? false : !getIntent().getBooleanExtra("extra_is_pay_free", false);
        // setChecked runs before the listener is attached, so this starting state does not flip
        // the flag.
        daifuInsuranceSwitch.setChecked(daifuInsuranceChosen);
        daifuInsuranceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change flips the stored flag; only railway mode redraws, because the
                // purchase-mode updater has no daifu-dependent slot.
                daifuInsuranceChosen = !daifuInsuranceChosen;
                if (!isPurchase) {
                    fillOrderTickets(order);
                }
            }
        });
        returnInsuranceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When on, the price row shows returnInsurancePrice, which must already hold a
                // value from ReturnInsuranceCallback, since unboxing a null Float throws. Railway
                // mode then redraws its rows; purchase mode updates its rows in place.
                returnInsuranceChosen = !returnInsuranceChosen;
                if (returnInsuranceChosen) {
                    findViewById(R.id.return_insurance_price_parent_layout).setVisibility(View.VISIBLE);
                    TextView returnInsurancePriceTxv = (TextView) findViewById(R.id.return_insurance_price);
                    returnInsurancePriceTxv.setText(Float.toString(returnInsurancePrice));
                } else {
                    findViewById(R.id.return_insurance_price_parent_layout).setVisibility(View.GONE);
                }
                if (!isPurchase) {
                    fillOrderTickets(order);
                } else {
                    updateInsurancePrices();
                }
            }
        });
        prizeDrawSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When on, the prize price string passes through Float.valueOf and Float.toString,
                // e.g. "2" shows "2.0"; every change also updates the session's platform-order
                // flag.
                prizeDrawChosen = !prizeDrawChosen;
                if (prizeDrawChosen) {
                    findViewById(R.id.prize_draw_price_parent_layout).setVisibility(View.VISIBLE);
                    TextView prizeDrawPriceTxv = (TextView) findViewById(R.id.prize_draw_price);
                    prizeDrawPriceTxv.setText(Float.toString(Float.valueOf(prizeDrawPrice)));
                } else {
                    findViewById(R.id.prize_draw_price_parent_layout).setVisibility(View.GONE);
                }
                TrainOrderSession.setPlatformOrderFlag(prizeDrawChosen);
            }
        });

        // The bank list stays hidden until showBankList; submitOrderBack adds its items.
        bankListScrollView = findViewById(R.id.pur_pay_bank_list_scroll_view);
        bankListScrollView.setVisibility(View.GONE);
        bankListLayout = (ViewGroup) findViewById(R.id.pur_pay_bank_list_layout_view);


    }

    @Override
    public void onResume() {
        super.onResume();
        // The header back button is bound on each resume and leads to confirmQuit, like the system
        // back key.
        View titleBack = findViewById(R.id.head_back_btn_parent_layout);
        titleBack.setOnClickListener(this);
    }

    private boolean hasAnyOptionChosen() {
        // Any option on makes railway-mode payment go through submitDaifuOrder instead of the
        // railway's own payment.
        return daifuInsuranceChosen || prizeDrawChosen || returnInsuranceChosen;
    }

    @SuppressWarnings("boxing")
    public String getContactMobile() {
        // The stored mobile is read from the core preferences under a key suffixed with the login
        // user name, so a login user must be present.
        String mobile = AppContext.getPreference("key_sp_in_core", "key_sp_register_mobile_pair_with_user_name" + TrainOrderSession.getLoginUser().userName);
        // When the stored value is missing or not a mobile number, each ticket's passenger name is
        // looked up among the favourite passengers, reloaded for every ticket, and the first valid
        // number found is returned.
        if (mobile == null || !DateFormatUtil.isMobile(mobile)) {
            // 从常用乘客中查找出票乘客的手机号
            if (order != null && order.tickets != null && order.tickets.size() > 0) {
                for (SubmitOrderResponse.OrderTicket ticket : order.tickets) {
                    if (ticket != null && ticket.passenger != null) {
                        List<TFPassengerItem> beans = loadFavoritePassengers();
                        mobile = findMobileByName(ticket.passenger.name, beans);
                        if (mobile != null && DateFormatUtil.isValidMobile(mobile)) {
                            return mobile;
                        }
                    }
                }
            }
            // Nothing valid found: null is returned rather than the rejected stored value.
            mobile = null;
        }
        return mobile;
    }

    /**
     * Returns the mobile of the first favourite whose name is exactly equal, which may itself be
     * null; a null name, an empty list or no match gives null.
     */
    private String findMobileByName(String name, List<TFPassengerItem> beans) {
        if (name != null && beans != null && beans.size() > 0) {
            for (TFPassengerItem bean : beans) {
                if (bean != null) {
                    if (bean.passenger_name != null && bean.passenger_name.equals(name)) {
                        return bean.mobile_no;
                    }
                }
            }
            return null;
        }

        return null;
    }

    /**
     * load favorite passengers from local db
     *
     * @return list
     */
    private List<TFPassengerItem> loadFavoritePassengers() {
        // Reads every passenger row through the provider and maps four columns per row; the cursor
        // is closed whenever it is non-null, and no rows or a null cursor give an empty list.
        Cursor cursor = AppContext.getContext().getContentResolver().query(FavoritesTrainsProvider.PASSENGER_URI, null, null, null, null);
        List<TFPassengerItem> beans = new ArrayList<TFPassengerItem>();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                TFPassengerItem item = new TFPassengerItem();
                item.passenger_name = cursor.getString(cursor.getColumnIndex("passenger_name"));
                item.passenger_id_no = cursor.getString(cursor.getColumnIndex("card_id"));
                item.passenger_id_type_code = cursor.getString(cursor.getColumnIndex("card_type"));
                item.mobile_no = cursor.getString(cursor.getColumnIndex("phone_number"));
                beans.add(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return beans;
    }

    public void submitDaifuOrder(String mobile) {
        payInProgress = true;

        // The platform order is built only when this config switch is exactly "Y" and the session
        // holds an uncompleted order with tickets; otherwise nothing is sent and no dialog is
        // shown.
        String isPayBySelf = ConfigManager.getString("order_pay_ika_is_use_ika_server_on_off_pay");
        if (isPayBySelf != null && "Y".equals(isPayBySelf)) {
            List<PassengerJsonData> passengerJsonDataList = TrainOrderSession.getPassengerJsonList();
            GetOrderListUncompletedResponse.UncompleteOrderItem uncompleteOrderItem = TrainOrderSession.getUncompletedOrder();

            if (uncompleteOrderItem != null && uncompleteOrderItem.orderTickets != null
                    && uncompleteOrderItem.orderTickets.size() > 0) {

                // Route, date, times and train number come from the first uncompleted ticket; the
                // station codes are looked up by name through StationUtil and used directly.
                GetOrderListUncompletedResponse.UncompleteTicketItem firstTicket = uncompleteOrderItem.orderTickets.get(0);
                String fromCityName = firstTicket.startStation;
                String toCityName = firstTicket.endStation;
                String fromCityCode = StationUtil.findByName(fromCityName).getCode();
                String toCityCode = StationUtil.findByName(toCityName).getCode();

                PurPayOrderControl.Order orderPay = new PurPayOrderControl.Order();
                // Customer id and railway user name are both the login account's user name, sent
                // together with its password.
                orderPay.customerId = TrainOrderSession.getLoginAccount().userName;
                orderPay.username_12306 = TrainOrderSession.getLoginAccount().userName;
                orderPay.password_12306 = TrainOrderSession.getLoginAccount().password;
                // The sequence number comes from the railway order, so order must be set, which
                // holds only in railway mode.
                orderPay.sequenceNo = order.sequenceNo;
                orderPay.fromStationName = fromCityName;
                orderPay.fromStationCode = fromCityCode;
                orderPay.toStationName = toCityName;
                orderPay.toStationCode = toCityCode;
                orderPay.departDate = firstTicket.date;
                orderPay.departTime = firstTicket.startTime;
                orderPay.arriveTime = firstTicket.endTime;
                orderPay.trainNo = firstTicket.trainNumber;
                orderPay.customerMobile = mobile;

                // The activity number is sent only when the prize draw is on; refund insurance is
                // always sent as "Y" or "N".
                if (prizeDrawChosen) {
                    orderPay.activityNo = activityNo;
                }
                if (returnInsuranceChosen) {
                    orderPay.needRefundTicketInsurance = "Y";
                } else {
                    orderPay.needRefundTicketInsurance = "N";
                }

                orderPay.source = "TrainFinder_Android";
                orderPay.type = "daifu";

                // Client version comes from the package manager; an empty string is sent if the
                // lookup fails.
                String versionName = "";
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionName = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                orderPay.clientVersion = versionName;

                orderPay.tickets = new ArrayList<PurPayOrderControl.Ticket>(0);

                // One platform ticket per non-null uncompleted ticket, in the same order as the
                // uncompleted list.
                for (int i = 0; i < uncompleteOrderItem.orderTickets.size(); i++) {
                    if (uncompleteOrderItem.orderTickets.get(i) != null) {

                        PurPayOrderControl.Ticket ticket = new PurPayOrderControl.Ticket();
                        // Certificate code and seat code default to the uncompleted ticket's
                        // values and are replaced by the first passenger JSON entry whose name and
                        // certificate number both match; a null JSON list is treated as empty.
                        ticket.idType = uncompleteOrderItem.orderTickets.get(i).passenger.certCode;
                        ticket.seatType = uncompleteOrderItem.orderTickets.get(i).seatTypeCode;
                        for (PassengerJsonData passengerJsonData : passengerJsonDataList != null ? passengerJsonDataList : new ArrayList<PassengerJsonData>(0)) {
                            if (passengerJsonData.name.equals(uncompleteOrderItem.orderTickets.get(i).passenger.name)
                                    && passengerJsonData.certNo.equals(uncompleteOrderItem.orderTickets.get(i).passenger.certNo)) {
                                ticket.idType = passengerJsonData.certCode;
                                ticket.seatType = passengerJsonData.seatCode;
                                break;
                            }
                        }
                        ticket.name = uncompleteOrderItem.orderTickets.get(i).passenger.name;
                        ticket.idNo = uncompleteOrderItem.orderTickets.get(i).passenger.certNo;
                        // Certificate numbers starting with 81, 82 or 83 get the fixed
                        // residence-permit type name; other numbers leave idTypeName unset.
                        if (ticket.idNo.startsWith("81") || ticket.idNo.startsWith("82")
                                || ticket.idNo.startsWith("83")) {
                            ticket.idTypeName = "港澳台居民居住证";
                        }

                        ticket.mobile = uncompleteOrderItem.orderTickets.get(i).passenger.mobile;
                        // Both price fields take the same ticket price.
                        ticket.ticketPrice = uncompleteOrderItem.orderTickets.get(i).price;
                        ticket.revisedTicketPrice = uncompleteOrderItem.orderTickets.get(i).price;
                        ticket.ticketTypeCode = uncompleteOrderItem.orderTickets.get(i).typeCode;
                        // Seat text is carriage number, 车 and seat number, e.g. "05" and "012"
                        // give "05车012".
                        ticket.seatNo = uncompleteOrderItem.orderTickets.get(i).carriageNumber + "车"
                                + uncompleteOrderItem.orderTickets.get(i).seatNumber;
                        ticket.ticketNo = uncompleteOrderItem.orderTickets.get(i).key;
                        ticket.fromCityName = uncompleteOrderItem.orderTickets.get(i).fromCityName;

                        //向服务端传递保险产品代码
                        if (insurances != null && insurances.size() > 0) {
                            // The product code is read at the ticket's index, so insurances must
                            // hold an entry per ticket. By operator precedence it is attached when
                            // the selected name contains 通道, or when the ticket type does not
                            // contain 儿童; a child ticket with an insurance name gets no code.
                            String productCode = insurances.get(i).no;
                            if (selectedInsuranceName != null && selectedInsuranceName.contains("通道")
                                    || !uncompleteOrderItem.orderTickets.get(i).type.contains("儿童")) {
                                ticket.insuranceNo = productCode;
                            }
                        }
                        orderPay.tickets.add(ticket);
                    }
                }

                // Seats are attached only when the string is non-empty.
                if (chosenSeats != null && !chosenSeats.isEmpty()) {
                    orderPay.chooseSeats = chosenSeats;
                }

                // Serialised with Jackson; if that throws, the exception is printed and a null
                // string is still passed to the action.
                ObjectMapper om = new ObjectMapper();
                String jsonStr = null;
                try {
                    jsonStr = om.writeValueAsString(orderPay);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // PlaceOrderCallback dismisses this dialog and, on success, moves on to
                // submitOrderBack.
                showLoadingDialog2();
                TrainJsEngine.getInstance().runAsync("PlaceOrderToTrainPlatformAction", new PlaceOrderCallback(),
                        jsonStr);
            }
        }
    }

    @SuppressWarnings("boxing")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.daifu_insurences_remine_btn:
                // The three notice buttons open explanation pages with texts held by the
                // presenter.
                TFInsruanceRemineActivity.start(this, payPresenter.getInsuranceNotice(), payPresenter.getInsuranceNoticeExtra());
                break;
            case R.id.return_insurences_remine_btn:
                TFReturnInsruanceRemineActivity.startReturnInsuranceRemind(this, payPresenter.getReturnInsuranceNotice());
                break;
            case R.id.prize_draw_remine_btn:
                TFPrizeDrawRemineActivity.startPrizeDrawRemine(this, payPresenter.getPrizeDrawNotice());
                break;
            case R.id.submit_success_pay_order:
                // Pre-sale: the fee number kept by PreSaleFeeCallback becomes the queue key; a
                // user with a railway or purchase login submits at once, anyone else enters a
                // mobile first.
                if (isPurchase && exceedBookingTime) {
                    TrainOrderSession.setQueueKey(preSaleFeeNo);
                    if (TrainOrderSession.hasLoginUserName() || TrainOrderSession.hasPurchaseUserName()) {
                        payPresenter.submitOrder(toStationCode, true, false, chosenSeats);
                    } else {
                        new MobileInputDialog(this, new MobileInputDialog.OnMobileInputListener() {
                            @Override
                            public void onMobileInput(String mobile) {
                                payPresenter.setMobile(mobile);
                                payPresenter.submitOrder(toStationCode, true, false,
                                        chosenSeats);
                            }
                        }, payPresenter.getDefaultMobile()).show();
                    }
                } else if (isPurchase && !exceedBookingTime) {
                    // Immediate purchase: with the prize on, its activity number goes to the
                    // session first; without a purchase user name a mobile is asked for before
                    // submitting with the refund-insurance flag.
                    if (prizeDrawChosen) {
                        TrainOrderSession.setPassengerSelectionKey(activityNo);
                    }
                    if (!TrainOrderSession.hasPurchaseUserName()) {
                        new MobileInputDialog(this, new MobileInputDialog.OnMobileInputListener() {
                            @Override
                            public void onMobileInput(String mobile) {
                                payPresenter.setMobile(mobile);
                                payPresenter.submitOrder(toStationCode, false, returnInsuranceChosen, chosenSeats);
                            }
                        }, payPresenter.getDefaultMobile()).show();
                    } else {
                        payPresenter.submitOrder(toStationCode, false, returnInsuranceChosen, chosenSeats);
                    }
                } else {

                    // Railway mode: any chosen option routes through the platform order; otherwise
                    // the railway's own payment is prepared, which needs a login.
                    if (hasAnyOptionChosen()) {
                        submitDaifuOrder(getContactMobile());
                    } else {
                        if (!TrainOrderSession.hasLoginUserName()) {
                            // 弹出登录页面
                            TFLoginFragActivity.start(this, "");
                        } else {
                            // PreparePayAction gets the order sequence number and the literal
                            // "pay"; both success and failure dismiss this dialog.
                            showLoadingDialogWithMessage("准备支付");
                            TrainJsEngine.getInstance().runAsync("PreparePayAction",
                                    new ResponseCallback<QueryGotoPaymentResponse>() {
                                        @Override
                                        public void occurException(Exception e) {
                                            dismissLoadingDialog2();
                                        }

                                        @Override
                                        public void succeed(QueryGotoPaymentResponse response) {
                                            handleSuccess(response);
                                        }

                                        @Override
                                        public void fail(QueryGotoPaymentResponse response) {
                                            handleFail(response);
                                        }

                                        public void handleSuccess(QueryGotoPaymentResponse response) {
                                            dismissLoadingDialog2();
                                            // Success opens the bank list page for this order and
                                            // closes this screen.
                                            TFPayBankListActivity.start(TFSubmitSuccessActivity.this, order.sequenceNo,
                                                    false, true, false, "", false);
                                            finish();
                                        }

                                        public void handleFail(QueryGotoPaymentResponse response) {
                                            String message = response.message;
                                            // Messages about no login, a login timeout or a login
                                            // elsewhere clear stored credentials and open login
                                            // with request code 1, which onActivityResult turns
                                            // into the order list; the message is shown in every
                                            // failure case, and a null message throws.
                                            if (message.contains("用户未登录") || message.contains("登录超时") || message.contains("其他地点登录")) {
                                                TrainOrderSession.clearLoginCredentials();
                                                Intent intent = new Intent(TFSubmitSuccessActivity.this,
                                                        TFLoginFragActivity.class);
                                                intent.putExtra("key_launch_from", "launch_from_ticket_list");
                                                startActivityForResult(intent, 1);
                                            }
                                            dismissLoadingDialog2();
                                            ToastUtil.show(TFSubmitSuccessActivity.this, message);
                                        }
                                    }, order.sequenceNo, "pay");
                        }
                    }
                }
                break;
            case R.id.bank_item:
                // The tapped view's tag is read as the bank code: SDK fetches sign data first,
                // WEIXIN needs the app installed and then requests a prepay order, and any other
                // code, WEB included, does nothing in this branch.
                String bankCode = (String) v.getTag();
                LogUtil.d(tag, "onClick():bankCode=" + bankCode);
                if ("SDK".equals(bankCode)) {
                    showLoadingDialog2();
                    TrainJsEngine.getInstance().runAsync("GetPaySignDataAction", new PaySignCallback(), bankPayData);
                } else if ("WEIXIN".equals(bankCode)) {
                    if (DeviceUtil.isWeixinInstalled(this)) {
                        showLoadingDialog2();
                        TrainJsEngine.getInstance().runAsync("CreateWXAppPayAction", new WeixinPayCallback(),
                                bankPayData, "YOUR_WEIXIN_APP_ID");
                    } else {
                        ToastUtil.showText(this, "请先安装微信，再使用微信支付");
                    }
                }
                break;
            case R.id.head_back_btn_parent_layout:
                // The header back button asks the same question as the system back key.
                confirmQuit();
                break;
            case R.id.pur_submit_success_pay_type_parent_layout:
                // The extra tells the detail page whether the label at position 1 contains 保险; the
                // chosen position comes back under request code 121.
                Intent intent = new Intent(this, OrderTypeDetailActivity.class);
                intent.putExtra("extra_has_insurance", payTypeNames.get(1).contains("保险"));
                startActivityForResult(intent, 121);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Keeps the dialog for later dismissal and preselects position 0 in pay-free mode and 1
        // otherwise; 1 - 1 and 2 - 1 turn one-based choices into zero-based positions.
        this.dialog = dialog;
        switch (id) {
            case defaultDialogId:
                if (payPresenter.isPayFree()) {
                    modeAdapter.setSelectedIndex(1 - 1);
                } else {
                    modeAdapter.setSelectedIndex(2 - 1);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case defaultDialogId:
                // Id 0 gets the pay-mode dialog, which outside taps do not close; other ids go to
                // the framework.
                this.dialog = createModeDialog(defaultDialogId);
                this.dialog.setCanceledOnTouchOutside(false);
                dialog = this.dialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Deprecated
    private Dialog createModeDialog(int id) {
        // Layout and adapter are created on first use and reused on later builds.
        if (payModeLayout == null) {
            payModeLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.tf_select_pur_mode, null);
        }
        ListView modeList = (ListView) payModeLayout.findViewById(R.id.pur_mode_list);
        if (modeAdapter == null) {
            modeAdapter = new SingleSelectAdapter<String>(this, payTypeNames);
        }
        // The selection follows the current mode; updateItems also clamps it to the list size.
        if (payPresenter.isPayFree()) {
            modeAdapter.updateItems(1 - 1, payTypeNames);
        } else {
            modeAdapter.updateItems(2 - 1, payTypeNames);
        }
        modeList.setAdapter(modeAdapter);
        modeList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only moves the highlight; the mode itself changes when the dialog is
                // confirmed.
                modeAdapter.setSelectedIndex(position);
            }
        });
        payModeLayout.findViewById(R.id.button_conform).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm: position 0 sets pay-free and position 1 VIP, both refreshing the
                // purchase rows in place; the label then takes the chosen entry and the dialog is
                // dismissed.
                if (modeAdapter.getSelectedIndex() == 1 - 1) {
                    payPresenter.setPayFree(true);
                    updateInsurancePrices();
                } else if (modeAdapter.getSelectedIndex() == 2 - 1) {
                    payPresenter.setPayFree(false);
                    updateInsurancePrices();
                }
                payModeSelected.setText(payTypeNames.get(modeAdapter.getSelectedIndex()));

                dialog.dismiss();
            }
        });
        return createDialog(payModeLayout);
    }

    private Dialog createDialog(LinearLayout layout) {
        // Wraps the given layout in a CustomDialog with no further setup.
        CustomDialog dialog = new CustomDialog(this);
        dialog.setContentView(layout);
        return dialog;
    }

    private void payWithSdk(String payInfo) {
        // SDK payment through PayUtil; the loading hooks only log, and a finished payment opens
        // the order list chosen by goToOrderList.
        PayUtil.getInstance().pay(this, new PayUtil.OnPayListener() {
            @Override
            public void showLoading() {
                LogUtil.d(tag, "OnPayListener():showLoading()");
            }

            @Override
            public void endLoading() {
                LogUtil.d(tag, "OnPayListener():endLoading()");
            }

            @Override
            public void onPayFinished() {
                goToOrderList();
            }
        }, payInfo);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the new extras, but the mode fields read in onCreate keep
        // their values.
        setIntent(intent);
    }

    /**
     * Single-choice adapter for the pay modes: it keeps one selected position and draws a selected
     * or unselected image and checked state per row.
     */
    class SingleSelectAdapter<T> extends ArrayAdapter<T> {

        private int selectedIndex;
        private LayoutInflater inflater;
        /**
         * Own list reference so updateItems can swap lists; getItem and getCount read this field
         * rather than the list given to the superclass.
         */
        private List<T> items;

        public SingleSelectAdapter(Context context, List<T> items) {
            super(context, R.layout.tf_single_select_item, items);
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * Changing the selection redraws every row so only one image shows as selected.
         */
        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        /**
         * An out-of-range index is clamped to the last item, e.g. 5 with two items becomes 1; a
         * null or empty list leaves the index as given.
         */
        @SuppressWarnings("boxing")
        public void updateItems(int selectedIndex, List<T> items) {
            this.selectedIndex = selectedIndex;
            if (items != null && items.size() > 0 && this.selectedIndex >= items.size()) {
                this.selectedIndex = items.size() - 1;
            }
            this.items = items;

            notifyDataSetChanged();
        }

        @Override
        public T getItem(int position) {
            // Returns null when the list is null or empty instead of indexing it.
            return items != null && items.size() > 0 ? items.get(position) : null;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; only missing ones are inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tf_pur_mode_select_item, null);
            }
            // Every row gets a link that opens the insurance notice page with the presenter's
            // texts.
            convertView.findViewById(R.id.insurance_remine_text).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TFInsruanceRemineActivity.start(TFSubmitSuccessActivity.this, payPresenter.getInsuranceNotice(),
                            payPresenter.getInsuranceNoticeExtra());
                }
            });
            ImageView img = (ImageView) convertView.findViewById(R.id.single_select_item_img);
            // The parent is cast to ListView so the row's checked state can mirror selectedIndex.
            ListView list = (ListView) parent;
            if (selectedIndex == position) {
                img.setImageResource(R.drawable.trainfinder_single_select_item_bg_selected);
                list.setItemChecked(position, true);
            } else {
                img.setImageResource(R.drawable.trainfinder_single_select_item_bg_unselect);
                list.setItemChecked(position, false);
            }
            return convertView;
        }

    }

    @Override
    public void signBack(boolean result, InputStream sign) {
    }

    /**
     * On success msg is handed to the web pay page; on failure it is shown as a toast.
     */
    @Override
    public void payOrderBack(boolean result, String msg) {
        if (result) {
            LogUtil.d(tag, "payOrderBack():seqNoOrErrorMsg=" + msg);
            PurPayAlipayWebActivity.start(this, msg);
        } else {
            ToastUtil.show(this, msg);
        }
    }

    @Override
    public void insuranceBack(boolean result, List<PurInsuranceItem> insurances, String freeInsuranceName,
            String freeInsuranceDesc, String vipInsuranceName, String vipInsuranceDesc) {
    }

    /**
     * Pre-sale picks the list by login: a railway login opens the railway order list, anything
     * else the purchase list. Otherwise purchase mode opens the purchase list and railway mode the
     * railway list, the same choice confirmQuit makes.
     */
    @Override
    public void goToOrderList() {
        if (exceedBookingTime) {
            if (TrainOrderSession.hasLoginUserName()) {
                TFOrderListFragActivity.start(this);
            } else {
                PurOrderListActivity.start(this);
            }
        } else {
            if (isPurchase) {
                PurOrderListActivity.start(this);
            } else {
                TFOrderListFragActivity.start(this);
            }
        }
    }

    /**
     * Reveals the pay-type row with the description formatted into the free-pay string; a false
     * result changes nothing.
     */
    @Override
    public void payTypeBack(boolean result, String payTypeDesc) {
        if (result) {
            payTypeLayout.setVisibility(View.VISIBLE);
            payTypeFreeDesc.setText(getString(R.string.pur_titile_pay_type_free_bak, payTypeDesc));
        }
    }

    /**
     * Reached from the presenter and from PlaceOrderCallback. On success it keeps the payload,
     * adds one bank item and divider per recognised key in the given order, then shows either the
     * low-stock prompt or the bank list. On failure bankPayData carries the message shown in the
     * dialog.
     */
    @Override
    public void submitOrderBack(boolean result, String bankPayData, List<TFParamItem> params, int ticketLeftCount, final String errorCode) {
        payBankAvailable = result;
        if (result) {
            this.bankPayData = bankPayData;
            if (params != null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                for (TFParamItem bank : params) {
                    TFBankItem item = new TFBankItem(this);
                    item.setBankName(bank.name);
                    item.setBankCode(bank.value);
                    item.setListener(this);
                    LogUtil.d(tag, "submitOrderBack():bank.key=" + bank.key);
                    // The key picks icon and description; keys other than SDK, WEB and WEIXIN add
                    // nothing.
                    if ("SDK".equals(bank.key)) {
                        item.setBankIcon(R.drawable.trainfinder_ic_alipay);
                        item.setBankDesc(getString(R.string.pur_tips_bank_list_item_desc_alipay_sdk));
                        bankListLayout.addView(item);
                        bankListLayout.addView(inflater.inflate(R.layout.tf_diver_line_gray, null));
                    } else if ("WEB".equals(bank.key)) {
                        item.setBankIcon(R.drawable.trainfinder_ic_alipay);
                        item.setBankDesc(getString(R.string.pur_tips_bank_list_item_desc_alipay_web));
                        bankListLayout.addView(item);
                        bankListLayout.addView(inflater.inflate(R.layout.tf_diver_line_gray, null));
                    } else if ("WEIXIN".equals(bank.key)) {
                        item.setBankIcon(R.drawable.weixin_pay);
                        item.setBankDesc(getString(R.string.pur_tips_bank_list_item_desc_weixin_sdk));
                        LogUtil.d(tag, "submitOrderBack() -- weixinDesc is "
                                + ConfigManager.getString("weixin_pay_description"));
                        // A non-empty Weixin description from config replaces the default text; an
                        // empty or missing one hides the description view.
                        String weixinDesc = ConfigManager.getString("weixin_pay_description");
                        if (weixinDesc != null && !weixinDesc.equals("")) {
                            item.getmBankDesc().setVisibility(View.VISIBLE);
                            item.setBankDesc(ConfigManager.getString("weixin_pay_description"));
                            item.refreshDesc();
                        } else {
                            item.getmBankDesc().setVisibility(View.GONE);
                        }
                        bankListLayout.addView(item);
                        bankListLayout.addView(inflater.inflate(R.layout.tf_diver_line_gray, null));
                    }

                }
            }

            // The low-stock prompt appears only outside pre-sale, for 0 to 4 tickets left;
            // closing, cancelling or confirming it all lead to the bank list. PlaceOrderCallback
            // passes 5000, which skips the prompt.
            if (!exceedBookingTime && ticketLeftCount >= 0 && ticketLeftCount < 5) {
                // 余票提示
                ConfirmDialog.build(this, new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void onClose() {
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
                }, R.string.tf_tips_ticket_left_is_not_so_much).showWithButtons(getString(R.string.trainfinder2_sure),
                        null);
            } else {
                showBankList();
            }
        } else {
            // On failure confirm checks errorCode for "1130" and then opens the hint page from a
            // script function; errorCode must not be null here.
            ConfirmDialog.buildWithText(this, new ConfirmDialog.ConfirmDialogListener() {

                @Override
                public void onClose() {
                    // do nothing
                }

                @Override
                public void onCancel() {
                    // do nothing
                }

                @Override
                public void onConfirm() {
                    if (errorCode.equals("1130")) {
                        String hint = (String) TrainJsEngine.getInstance().callFunction("getHeyanHint");
                        TFAdInfoActivity.start(TFSubmitSuccessActivity.this, hint,
                                getString(R.string.unavailable_passenger_tips), true);
                    }
                }
            }, bankPayData).showWithButtons(getString(R.string.trainfinder2_sure), null);
        }
    }

    private void showBankList() {
        // Swaps the ticket content and buttons for the bank list and titles it by mode.
        bankListScrollView.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        if (isPurchase) {
            titleView.setText(R.string.pur_titile_bank_list_title);
        } else {
            titleView.setText(R.string.daifu_titile_bank_list_title);
        }
    }

    @Override
    public void showErrorDialog(String message) {
        // Only confirming hands control back to the presenter; closing or cancelling leaves
        // everything as is.
        ConfirmDialog.buildWithText(this, new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onClose() {
                // do nothing
            }

            @Override
            public void onCancel() {
                // do nothing
            }

            @Override
            public void onConfirm() {
                payPresenter.handleErrorConfirmed();
            }
        }, message).showWithButtons(getString(R.string.trainfinder2_sure), null);
    }

    @Override
    public void onBackPressed() {
        confirmQuit();
    }

    private void confirmQuit() {
        // Railway mode always asks before leaving; purchase mode asks only after a successful
        // submit made the bank list available, and otherwise closes at once. Confirming opens the
        // order list chosen as in goToOrderList and then finishes.
        if ((payBankAvailable && isPurchase) || !isPurchase) {
            ConfirmDialog.build(this, new ConfirmDialog.ConfirmDialogListener() {

                @Override
                public void onClose() {
                    // do nothing
                }

                @Override
                public void onCancel() {
                    // do nothing
                }

                @Override
                public void onConfirm() {
                    if (exceedBookingTime) {
                        if (TrainOrderSession.hasLoginUserName()) {
                            TFOrderListFragActivity.start(TFSubmitSuccessActivity.this);
                        } else {
                            PurOrderListActivity.start(TFSubmitSuccessActivity.this);
                        }
                    } else {
                        if (isPurchase) {
                            PurOrderListActivity.start(TFSubmitSuccessActivity.this);
                        } else {
                            TFOrderListFragActivity.start(TFSubmitSuccessActivity.this);
                        }
                    }
                    finish();
                }
            }, R.string.trainfinder2_tips_sure_qiut_pay_page).showWithButtons(getString(R.string.trainfinder2_sure),
                    getString(R.string.trainfinder2_cancel));
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10086 with result 10010 opens the purchase order list and reports the payment
        // success to the presenter.
        if (requestCode == 10086 && resultCode == 10010) {
            PurOrderListActivity.start(this);
            payPresenter.handlePaySuccess();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Request 1 is the login opened after a session-expiry message; success opens the
            // railway order list and closes this screen.
            TFOrderListFragActivity.start(this);
            finish();
        } else if (requestCode == 121 && resultCode == RESULT_OK) {
            // Result 0, also the default when the extra is missing, means pay-free and any other
            // value VIP; the label is read at that position, so only 0 or 1 are expected.
            int result = data.getIntExtra("ORDER_TYPE_DETAIL_RESULT", 0);
            payPresenter.setPayFree(result == 0 ? true : false);
            payModeSelected.setText(payTypeNames.get(result));
            if (!isPurchase) {
                fillOrderTickets(order);
            } else {
                updateInsurancePrices();
            }
        }
    }

    /**
     * Handles message 1 once per second: each tick decrements first, so 125 becomes 124 and shows
     * 2 minutes 4 seconds, then reschedules after 1000 ms. At zero or below it shows 0 minutes 0
     * seconds, disables the pay button and stops rescheduling.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1: {
                    remainingSeconds--;
                    if (remainingSeconds > 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(getString(R.string.trainfinder2_value_left));
                        sb.append(remainingSeconds / 60);
                        sb.append(getString(R.string.trainfinder2_value_minute));
                        sb.append(remainingSeconds % 60);
                        sb.append(getString(R.string.trainfinder2_value_second));
                        payOrderButton.setText(getString(R.string.trainfinder2_title_pay_order) + "  (" + sb.toString()
                                + ")");
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        StringBuilder sb = new StringBuilder();
                        sb.append(getString(R.string.trainfinder2_value_left));
                        sb.append("0");
                        sb.append(getString(R.string.trainfinder2_value_minute));
                        sb.append("0");
                        sb.append(getString(R.string.trainfinder2_value_second));
                        payOrderButton.setText(getString(R.string.trainfinder2_title_pay_order) + "  (" + sb.toString()
                                + ")");
                        payOrderButton.setEnabled(false);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped so the handler does not touch views after the activity is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Result of GetPaySignDataAction: success stores sign data and sign and starts SDK payment
     * with signData + "&sign=" + sign; failures dismiss the dialog and show a message.
     */
    public class PaySignCallback extends ResponseCallback<GetPaySignDataResponse> {

        @Override
        public void fail(GetPaySignDataResponse response) {
            handleFail(response);
        }

        public void handleFail(GetPaySignDataResponse response) {
            String message = response.message;
            LogUtil.d(tag, "message=" + message);
            dismissLoadingDialog2();
            ToastUtil.show(TFSubmitSuccessActivity.this, message);
        }

        @Override
        public void occurException(Exception e) {
            dismissLoadingDialog2();
            ToastUtil.show(TFSubmitSuccessActivity.this, "网络异常，获取支付金额失败！");
        }

        @Override
        public void succeed(GetPaySignDataResponse response) {
            handleSuccess(response);
        }

        public void handleSuccess(GetPaySignDataResponse response) {
            dismissLoadingDialog2();
            signData = response.signData;
            paySign = response.sign;
            payWithSdk(signData + "&sign=" + paySign);
        }
    }

    private void startWeixinPay(WeixinPrePayInfo prePayInfo) {
        LogUtil.d(tag, "startWeixinPay() -- start");
        LogUtil.d(tag, "startWeixinPay() -- prePayInfo is " + prePayInfo);
        LogUtil.d(tag, "startWeixinPay() -- mActivityContext is " + this);
        // The API is created without an app id and registered with the id from the prepay response
        // before the request is sent.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(prePayInfo.appid);
        PayReq req = new PayReq();
        req.appId = prePayInfo.appid;
        req.partnerId = prePayInfo.partnerid;
        req.prepayId = prePayInfo.prepayid;
        req.packageValue = prePayInfo.packageValue;
        req.nonceStr = prePayInfo.noncestr;
        req.timeStamp = prePayInfo.timestamp;
        req.sign = prePayInfo.sign;
        msgApi.sendReq(req);
        // The app id is kept in the session field after sending.
        TrainOrderSession.fourthRequestId = req.appId;
        LogUtil.d(tag, "appId is " + req.appId);
        LogUtil.d(tag, req.prepayId);
        LogUtil.d(tag, req.nonceStr);
        LogUtil.d(tag, req.timeStamp);
        LogUtil.d(tag, req.packageValue);
        LogUtil.d(tag, req.sign);
    }

    /**
     * Result of GetActivityAction, the last step of the insurance chain: every outcome dismisses
     * the loading dialog; success stores the activity number and price, hiding the section for a
     * null price and otherwise showing the price with a ¥ prefix, while failures hide it.
     */
    public class ActivityCallback extends ResponseCallback<GetActivityResponse> {

        public void handleSuccess(GetActivityResponse response) {
            dismissLoadingDialog2();
            activityNo = response.no;
            prizeDrawPrice = response.price;
            if (prizeDrawPrice == null) {
                findViewById(R.id.prize_draw_parent_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.prize_draw_parent_layout).setVisibility(View.VISIBLE);
                TextView prizeDrawPriceTxv = (TextView) findViewById(R.id.prize_draw_price_txv);
                prizeDrawPriceTxv.setText("¥ " + prizeDrawPrice);
            }
        }

        public void handleFail(GetActivityResponse response) {
            findViewById(R.id.prize_draw_parent_layout).setVisibility(View.GONE);
            dismissLoadingDialog2();
        }

        @Override
        public void fail(GetActivityResponse response) {
            handleFail(response);
        }

        @Override
        public void occurException(Exception e) {
            findViewById(R.id.prize_draw_parent_layout).setVisibility(View.GONE);
            dismissLoadingDialog2();
        }

        @Override
        public void succeed(GetActivityResponse response) {
            handleSuccess(response);
        }
    }

    private class PlaceOrderCallback extends ResponseCallback<PlaceOrderToTrainPlatformResponse> {

        @Override
        public void occurException(Exception e) {
            LogUtil.d(tag, "occurException()");
            e.printStackTrace();
            dismissLoadingDialog2();
            ToastUtil.showText(TFSubmitSuccessActivity.this, "支付失败，请在未完成订单中重新支付！");
        }

        @Override
        public void succeed(PlaceOrderToTrainPlatformResponse response) {
            handleSuccess(response);
        }

        @SuppressWarnings("deprecation")
        public void handleSuccess(PlaceOrderToTrainPlatformResponse response) {
            LogUtil.d(tag, "succeed()--success,current time is " + new Date().getTime());
            LogUtil.d(tag, "succeed() -- response=" + response.toString());
            // The platform order id becomes the session's sequence number and then the pay payload
            // for submitOrderBack.
            String resultNo = response.orderId;
            TrainOrderSession.setSubmitOrderSeqNo(resultNo);
            // Pay channels come from the config array in its order; only SDK, WEB and WEIXIN
            // produce entries, and a missing array yields an empty bank list.
            String[] payBankArray = ConfigManager.getStringArray("pur_submit_success_page_bank_list_bank_array");
            List<TFParamItem> params = new ArrayList<TFParamItem>();

            if (payBankArray != null) {
                for (String bankKey : payBankArray) {
                    if ("SDK".equals(bankKey)) {
                        params.add(new TFParamItem("SDK", "支付宝", "SDK"));
                    } else if ("WEB".equals(bankKey)) {
                        params.add(new TFParamItem("WEB", "支付宝（wap）", "WEB"));
                    } else if ("WEIXIN".equals(bankKey)) {
                        params.add(new TFParamItem("WEIXIN", "微信支付", "WEIXIN"));
                    }
                }
            }
            // Reports success with the order id as payload, 5000 as the remaining count so the
            // low-stock prompt is skipped, and an empty error code.
            submitOrderBack(true, resultNo, params, 5000, "");

            dismissLoadingDialog2();
            LogUtil.d(tag, "succeed()--success end,current time is " + new Date().getTime());
        }

        public void handleFail(PlaceOrderToTrainPlatformResponse response) {
            dismissLoadingDialog2();
            ToastUtil.showText(TFSubmitSuccessActivity.this, response.message);
        }

        @Override
        public void fail(PlaceOrderToTrainPlatformResponse response) {
            handleFail(response);
        }
    }

    private class WeixinPayCallback extends ResponseCallback<CreateWXAppPayResponse> {
        public void handleFail(CreateWXAppPayResponse response) {
            dismissLoadingDialog2();
            String message = response.message;
            LogUtil.d(tag, "message=" + message);
            ToastUtil.show(TFSubmitSuccessActivity.this, message);

        }

        public void handleSuccess(CreateWXAppPayResponse response) {
            dismissLoadingDialog2();
            // Copies the response fields one to one into the prepay info that startWeixinPay
            // sends.
            WeixinPrePayInfo prePayInfo = new WeixinPrePayInfo();
            prePayInfo.appid = response.appId;
            prePayInfo.partnerid = response.partnerId;
            prePayInfo.prepayid = response.prepayId;
            prePayInfo.packageValue = response.packageInfo;
            prePayInfo.noncestr = response.nonceStr;
            prePayInfo.timestamp = response.timeStamp;
            prePayInfo.sign = response.paySign;
            startWeixinPay(prePayInfo);

        }

        @Override
        public void fail(CreateWXAppPayResponse response) {
            handleFail(response);
        }

        @Override
        public void occurException(Exception e) {
            dismissLoadingDialog2();
            ToastUtil.show(TFSubmitSuccessActivity.this, "网络异常，获取支付金额失败！");

        }

        @Override
        public void succeed(CreateWXAppPayResponse response) {
            handleSuccess(response);
        }
    }

    public class PreSaleFeeCallback extends ResponseCallback<GetPreSaleFeeResponse> {

        /**
         * Resets the ticket total, then for each priced ticket adds its price and the fee at the
         * same index. preSaleFeeNo ends as the last priced ticket's fee number, used as the queue
         * key at pay time; a parse error or missing fee stops the loop with partial totals before
         * the rows are updated.
         */
        public void handleSuccess(GetPreSaleFeeResponse response) {
            dismissLoadingDialog2();
            preSaleFees = response.preSaleFees;

            ticketPriceTotal = 0;
            List<TFTicketInfoItem> ticketInfoItems = TrainOrderSession.getTicketInfoList();
            try {
                for (int i = 0; i < ticketInfoItems.size(); i++) {
                    if (ticketInfoItems.get(i) != null) {
                        if (ticketInfoItems.get(i).price != null) {
                            ticketPriceTotal += Float.valueOf(ticketInfoItems.get(i).price);
                            totalPreSaleFee += Float.valueOf(preSaleFees.get(i).price);
                            preSaleFeeNo = preSaleFees.get(i).no;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            updatePreSalePrices();
        }

        public void handleFail(GetPreSaleFeeResponse response) {
            // Failures disable the pay button, so a pre-sale order cannot go ahead without fees.
            payOrderButton.setEnabled(false);
            ToastUtil.show(TFSubmitSuccessActivity.this, response.message);
            dismissLoadingDialog2();
        }

        @Override
        public void fail(GetPreSaleFeeResponse response) {
            handleFail(response);
        }

        @Override
        public void occurException(Exception e) {
            payOrderButton.setEnabled(false);
            ToastUtil.show(TFSubmitSuccessActivity.this, "获取预售费失败");
            dismissLoadingDialog2();
        }

        @Override
        public void succeed(GetPreSaleFeeResponse response) {
            handleSuccess(response);
        }
    }

    public class InsuranceCallback extends ResponseCallback<NewGetInsuranceResponce> {

        /**
         * Purchase mode sums ticket, insurance and extra fees pairwise by index, e.g. tickets
         * "100" and "50" with insurances "20" and "20" add 150 to the ticket total and 40 to the
         * insurance total. Railway mode sums all order ticket prices and every returned entry. The
         * loading dialog stays open because the chain continues.
         */
        public void handleSuccess(NewGetInsuranceResponce response) {
            insurances = response.insurances;
            extraServiceFees = response.extraServiceFee;

            ticketPriceTotal = 0;
            List<TFTicketInfoItem> ticketInfoItems = TrainOrderSession.getTicketInfoList();
            if (isPurchase && ticketInfoItems != null) {
                for (int i = 0; i < ticketInfoItems.size(); i++) {
                    if (ticketInfoItems.get(i) != null) {
                        if (ticketInfoItems.get(i).price != null) {
                            ticketPriceTotal += Float.valueOf(ticketInfoItems.get(i).price);
                            if (insurances != null && insurances.size() > i) {
                                insurancePriceTotal += Float.valueOf(insurances.get(i).price);
                            }
                            if (extraServiceFees != null && extraServiceFees.size() > i) {
                                extraServiceFeeTotal += Float.valueOf(extraServiceFees.get(i).price);
                            }
                        }
                    }
                }
            } else {
                for (SubmitOrderResponse.OrderTicket ticket : order.tickets) {
                    ticketPriceTotal += Float.parseFloat(ticket.price);
                }
                if (insurances != null) {
                    for (NewGetInsuranceResponce.Insurance insurance : insurances) {
                        insurancePriceTotal += Float.valueOf(insurance.price);
                    }
                }
                if (extraServiceFees != null) {
                    for (NewGetInsuranceResponce.Insurance item : extraServiceFees) {
                        extraServiceFeeTotal += Float.valueOf(item.price);
                    }
                }
            }
            boolean isvip = false;
            // Any insurance name containing 保险 keeps the VIP label at position 1, otherwise the
            // alternative VIP label is used; in VIP mode the label and totals row are shown at
            // once.
            if (insurances != null) {
                for (NewGetInsuranceResponce.Insurance insurance : insurances) {
                    if (insurance.name != null && !insurance.name.isEmpty()) {
                        if (insurance.name.contains("保险")) {
                            isvip = true;
                        }
                    }
                }
                if (!isvip) {
                    payTypeNames.set(1, getResources().getString(R.string.pur_titile_pay_type_vip2));
                } else {
                    payTypeNames.set(1, getResources().getString(R.string.pur_titile_pay_type_vip));
                }
                if (!payPresenter.isPayFree()) {
                    payModeSelected.setText(payTypeNames.get(1));
                    findViewById(R.id.pur_insurance_price_parent_layout).setVisibility(View.VISIBLE);
                }
            }
            // 保存购票人信息到本地通讯录
            saveContacts(TrainOrderSession.getPassengerCache());

            // After saving contacts the chain continues with the refund-insurance request.
            requestReturnInsurance();
        }

        public void handleFail(NewGetInsuranceResponce response) {
            // Failures disable the pay button and end the chain here.
            payOrderButton.setEnabled(false);
            ToastUtil.show(TFSubmitSuccessActivity.this, response.message);
            dismissLoadingDialog2();
        }

        @Override
        public void fail(NewGetInsuranceResponce response) {
            handleFail(response);
        }

        @Override
        public void occurException(Exception e) {
            payOrderButton.setEnabled(false);
            ToastUtil.show(TFSubmitSuccessActivity.this, "获取保险失败");
            dismissLoadingDialog2();
        }

        @Override
        public void succeed(NewGetInsuranceResponce response) {
            handleSuccess(response);
        }
    }

    /**
     * Purchase-mode renderer from session ticket items: the first item fills the header, each
     * ticket appends a row without clearing the container, then the tips text, date and total are
     * set; a null list shows the error and disables both buttons.
     */
    private void showTickets(boolean isSuccess, List<TFTicketInfoItem> ticketInfos, String price,
            String insurancePrice, String ticketTime, String totalinfo) {
        if (isSuccess && ticketInfos != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int index = 0; index < ticketInfos.size(); index++) {
                TFTicketInfoItem ticketInfo = ticketInfos.get(index);
                if (index == 0) {
                    if (ticketInfo != null) {
                        TextView trainNo = (TextView) findViewById(R.id.submit_success_train_no);
                        trainNo.setText(ticketInfo.trainNo);
                        TextView ticketTimeFrom = (TextView) findViewById(R.id.submit_success_train_time_from);
                        if (ticketInfo.fromStationTime != null && ticketInfo.fromStationTime.length() > 0) {
                            ticketTimeFrom.setText(ticketInfo.fromStationTime);
                            ticketTimeFrom.setVisibility(View.VISIBLE);
                        } else {
                            ticketTimeFrom.setVisibility(View.GONE);
                        }
                        TextView ticketTimeTo = (TextView) findViewById(R.id.submit_success_train_time_to);
                        if (ticketInfo.toStationTime != null && ticketInfo.toStationTime.length() > 0) {
                            ticketTimeTo.setText(ticketInfo.toStationTime);
                            ticketTimeTo.setVisibility(View.VISIBLE);
                        } else {
                            ticketTimeTo.setVisibility(View.GONE);
                        }
                        TextView trainFrom = (TextView) findViewById(R.id.submit_success_train_from);
                        trainFrom.setText(ticketInfo.fromStationName);
                        TextView trainTo = (TextView) findViewById(R.id.submit_success_train_to);
                        trainTo.setText(ticketInfo.toStationName);
                        ImageView fromImg = (ImageView) findViewById(R.id.submit_success_first_img);
                        ImageView toImg = (ImageView) findViewById(R.id.submit_success_last_img);
                        QueryTicketNewResponse.QueryTicketData queryData = TrainOrderSession.getOutboundQueryData();
                        if (queryData != null) {
                            if (queryData.canOrder) {
                                if (queryData.startStation.stationType == 1) {
                                    fromImg.setImageResource(R.drawable.trainfinder_ticket_list_item_first_station_icon);
                                } else {
                                    fromImg.setImageResource(R.drawable.trainfinder_ticket_list_item_pass_station_icon);
                                }
                                if (queryData.endStation.stationType == 2) {
                                    toImg.setImageResource(R.drawable.trainfinder_ticket_list_item_last_station_icon);
                                } else {
                                    toImg.setImageResource(R.drawable.trainfinder_ticket_list_item_pass_station_icon);
                                }
                            } else {
                                if (queryData.startStation.stationType == 1) {
                                    fromImg.setImageResource(R.drawable.trainfinder_ticket_list_item_first_station_disable_icon);
                                } else {
                                    fromImg.setImageResource(R.drawable.trainfinder_ticket_list_item_pass_station_disable_icon);
                                }
                                if (queryData.endStation.stationType == 2) {
                                    toImg.setImageResource(R.drawable.trainfinder_ticket_list_item_last_station_disable_icon);
                                } else {
                                    toImg.setImageResource(R.drawable.trainfinder_ticket_list_item_pass_station_disable_icon);
                                }
                            }
                        }
                    }
                }
                View tfOrderItem = inflater.inflate(R.layout.tf_order_submit_success_item, null);
                // The tag is indexForInsurance; both price updaters compare it as a String with
                // each ticket's ticketKey, so these must carry the same value for a row to be
                // updated.
                tfOrderItem.setTag(ticketInfo.indexForInsurance);
                TextView userName = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_passenger_name);
                userName.setText(ticketInfo.passengerName);
                TextView certName = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_card_type);
                String cardType = ticketInfo.cardType;
                // The full ID-card name is shortened to 身份证 for display; other names show
                // unchanged.
                if (cardType.equals("中国居民身份证")) {
                    cardType = "身份证";
                }
                certName.setText(cardType);
                TextView ticketType = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_passenger_type);
                ticketType.setText(ticketInfo.ticketType);
                TextView carriageInfo = (TextView) tfOrderItem.findViewById(
                        R.id.order_submit_success_item_carriage_no_and_seat_no);
                carriageInfo.setText(ticketInfo.carriageNumber + ticketInfo.seatNumber);
                TextView id = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_card_id);
                id.setText(ticketInfo.cardId);
                TrainOrderSession.getPassengerCache();
                // A known mobile is shown; otherwise the fill-mobile prompt appears instead.
                if (ticketInfo.mobile != null && !ticketInfo.mobile.equals("")) {
                    tfOrderItem.findViewById(R.id.order_submit_success_item_fill_mobile).setVisibility(View.GONE);
                    tfOrderItem.findViewById(R.id.order_submit_success_item_mobile).setVisibility(View.VISIBLE);
                    TextView telephone = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_mobile);
                    telephone.setText(ticketInfo.mobile);
                } else {
                    tfOrderItem.findViewById(R.id.order_submit_success_item_mobile).setVisibility(View.GONE);
                    tfOrderItem.findViewById(R.id.order_submit_success_item_fill_mobile).setVisibility(View.VISIBLE);
                }
                TextView typeName = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_seattype);
                typeName.setText(ticketInfo.seatTypeName);
                TextView priceInfo = (TextView) tfOrderItem.findViewById(R.id.order_submit_success_item_seattype_price);
                // The price string is rendered as HTML with no currency prefix.
                priceInfo.setText(Html.fromHtml(ticketInfo.price));
                ticketInfoLayout.addView(tfOrderItem);
                if (index < ticketInfos.size() - 1) {
                    View ticketInfo2 = inflater.inflate(R.layout.tf_diver_line_gray, null);
                    ticketInfoLayout.addView(ticketInfo2);
                }
            }
            TextView infoView = (TextView) findViewById(R.id.submit_success_order_total_info);
            infoView.setText(Html.fromHtml(totalinfo));
            TextView time = (TextView) findViewById(R.id.submit_success_cost_time);
            // Date comes from the session; total is the price string given by the caller.
            time.setText(TrainOrderSession.getTicketDateText());
            TextView totalPrice = (TextView) findViewById(R.id.submit_success_total_price);
            totalPrice.setText(price);
            if (!isPurchase) {
            }
        } else {
            ToastUtil.show(TFSubmitSuccessActivity.this, getString(R.string.trainfinder2_tips_get_ticket_order_info_fail));
            payOrderButton.setEnabled(false);
            cancelOrderButton.setEnabled(false);
        }
    }

    /**
     * 保存购票人信息到通讯录
     *
     * @param passengers 乘客数组
     */
    private void saveContacts(List<QueryPassengersResponse.PassengerInfo> passengers) {
        // Passengers marked "Y" are inserted under the purchase user's system id or the temporary
        // user id; those marked "N" are deleted by name and card id; null entries and other values
        // are skipped.
        if (passengers == null || passengers.size() <= 0) {
            return;
        }

        String uid = TrainOrderSession.hasPurchaseUserName() ? TrainOrderSession.getPurchaseUserSysId()
                : TrainOrderSession.getTempUserId();

        ContentResolver resolver = AppContext.getContext().getContentResolver();
        for (int i = 0; i < passengers.size(); i++) {
            QueryPassengersResponse.PassengerInfo p = passengers.get(i);
            if (p != null && "Y".equals(p.isSaveContact)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("user_login_name", uid);
                contentValues.put("passenger_name", p.name);
                contentValues.put("card_id", p.passengerIdNo);
                contentValues.put("card_type", p.passengerIdTypeCode);
                contentValues.put("phone_number", p.mobile);
                contentValues.put("passenger_type", p.getUsedPassengerTypeCode());
                resolver.insert(FavoritesTrainsProvider.FAVORITE_PASSENGER_URI, contentValues);
            } else if (p != null && "N".equals(p.isSaveContact)) {
                int rows = resolver.delete(FavoritesTrainsProvider.FAVORITE_PASSENGER_URI,
                        "passenger_name=? and card_id=?",
                        new String[] { p.name, p.passengerIdNo });
                LogUtil.d(tag, "savePassengerInfoKeyData():del:rows=" + rows);
            }
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // No base presenter is used; this activity works through the PayPresenter kept in
        // payPresenter.
        return null;
    }

    /**
     * 更新预售费相关的票价与总价显示
     */
    private void updatePreSalePrices() {
        // For each ticket it scans the rows for a matching tag, writes the price with 元 and the
        // pre-sale fee at the same index, and stops scanning once the fee line is handled; then it
        // sets both totals, a literal label, hides the pay-type row and shows the totals row.
        List<TFTicketInfoItem> ticketInfoLists = TrainOrderSession.getTicketInfoList();
        for (int i = 0; i < ticketInfoLists.size(); i++) {
            if (ticketInfoLists.get(i) != null) {
                for (int j = 0; j < ticketInfoLayout.getChildCount(); j++) {
                    ViewGroup child = (ViewGroup) ticketInfoLayout.getChildAt(j);
                    if (child.getChildCount() > 0
                            && child.getTag() != null
                            && ((String) child.getTag()).equals(ticketInfoLists.get(i).ticketKey)) {
                        //乘车人对应的预售费
                        TextView insuranceTxv = (TextView) child.findViewById(R.id.order_submit_success_item_insurance_price);
                        //票价
                        TextView priceTxv = (TextView) child.findViewById(R.id.order_submit_success_item_seattype_price);
                        if (priceTxv != null) {
                            priceTxv.setText(ticketInfoLists.get(i).price + "元");
                        }

                        if (insuranceTxv != null && preSaleFees != null) {
                            String name = preSaleFees.get(i).name;
                            if (name != null) {
                                insuranceTxv.setVisibility(View.VISIBLE);
                                insuranceTxv.setText(preSaleFees.get(i).name
                                        + "(" + preSaleFees.get(i).price + "元)");
                                selectedInsuranceName = name;
                                break;
                            } else {
                                insuranceTxv.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }
            }
        }
        //更新总价
        TextView ticketPriceTotalTxv = (TextView) findViewById(R.id.submit_success_total_price);
        ticketPriceTotalTxv.setText(Float.toString(ticketPriceTotal));
        //预售费总价
        TextView insuranceTotal = (TextView) findViewById(R.id.pur_submit_success_total_insurance_price);
        insuranceTotal.setText(Float.toString(totalPreSaleFee));
        TextView insuranceType = (TextView) findViewById(R.id.pur_submit_success_total_insurance_price_lable);
        insuranceType.setText("预售费总价：");
        payTypeLayout.setVisibility(View.GONE);
        findViewById(R.id.pur_insurance_price_parent_layout).setVisibility(View.VISIBLE);
    }


    private void updateInsurancePrices() {
        // isvip here is true in pay-free mode and selects the extra service fee list below.
        boolean isvip = payPresenter.isPayFree();
        List<TFTicketInfoItem> ticketInfoLists = TrainOrderSession.getTicketInfoList();
        for (int i = 0; i < ticketInfoLists.size(); i++) {
            if (ticketInfoLists.get(i) != null) {
                for (int j = 0; j < ticketInfoLayout.getChildCount(); j++) {
                    ViewGroup child = (ViewGroup) ticketInfoLayout.getChildAt(j);
                    if (child.getChildCount() > 0 && child.getTag() != null
                            && ((String) child.getTag()).equals(ticketInfoLists.get(i).ticketKey)) {

                        // 退票险
                        TextView returnInsurance_1 = (TextView) child.findViewById(R.id.order_submit_success_item_return_insurance_price);
                        if (returnInsuranceChosen) {
                            returnInsurance_1.setVisibility(View.VISIBLE);

                            // 只比较第一个退票险
                            Iterator<Insurance> iterator = returnInsurances.iterator();
                            // Slot 1 text is set only when the first refund-insurance price equals
                            // this ticket's price as floats, e.g. "5" and "5.0" match; otherwise
                            // the slot is shown with its previous text.
                            if (iterator.hasNext()) {
                                Insurance insurance = iterator.next();
                                if (Float.parseFloat(insurance.price) == Float.parseFloat(ticketInfoLists.get(i).price)) {
                                    returnInsurance_1.setText(insurance.name + "(" + Float.valueOf(insurance.price) + "元)");
                                }
                            }
                        } else {
                            returnInsurance_1.setVisibility(View.GONE);
                        }
                        TextView returnInsurance_2 = (TextView) child.findViewById(R.id.order_submit_success_item_return_insurance_price_2);
                        // Slot 2 takes the entry at this ticket's index, so both slots show while
                        // the switch is on.
                        if (returnInsuranceChosen) {
                            returnInsurance_2.setVisibility(View.VISIBLE);
                            returnInsurance_2.setText(returnInsurances.get(i).name
                                    + "(" + Float.valueOf(returnInsurances.get(i).price) + "元)");
                        } else {
                            returnInsurance_2.setVisibility(View.GONE);
                        }

                        //乘车人对应的保险
                        TextView insuranceTxv = (TextView) child.findViewById(R.id.order_submit_success_item_insurance_price);
                        //票价
                        TextView priceTxv = (TextView) child.findViewById(R.id.order_submit_success_item_seattype_price);
                        if (priceTxv != null) {
                            priceTxv.setText(ticketInfoLists.get(i).price + "元");
                        }

                        if (insuranceTxv != null) {
                            // Pay-free shows the extra fee at this index; VIP shows the insurance
                            // at this index and hides it for a null name. Either way scanning
                            // stops at the first matching row, and the lists must cover every
                            // index.
                            if (isvip) {
                                String name = extraServiceFees.get(i).name;
                                insuranceTxv.setText(name + "(" + extraServiceFees.get(i).price + "元)");
                                selectedInsuranceName = name;
                                insuranceTxv.setVisibility(View.VISIBLE);
                                break;
                            } else {
                                String name = insurances.get(i).name;
                                if (name != null) {
                                    insuranceTxv.setVisibility(View.VISIBLE);
                                    insuranceTxv.setText(name + "(" + insurances.get(i).price + "元)");
                                    selectedInsuranceName = name;
                                    break;
                                } else {
                                    insuranceTxv.setVisibility(View.GONE);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        //更新总价
        TextView ticketPriceTotalTxv = (TextView) findViewById(R.id.submit_success_total_price);
        // The totals are the sums kept by the callbacks; this method does not recompute them.
        ticketPriceTotalTxv.setText(Float.toString(ticketPriceTotal));

        //总保险
        TextView insuranceTotal = (TextView) findViewById(R.id.pur_submit_success_total_insurance_price);
        if (isvip) {
            insuranceTotal.setText(Float.toString(extraServiceFeeTotal));
        } else {
            insuranceTotal.setText(Float.toString(insurancePriceTotal));
        }
        //总保险类型
        TextView insuranceType = (TextView) findViewById(R.id.pur_submit_success_total_insurance_price_lable);
        // Same label rule as fillOrderTickets, based on the last name written.
        if (selectedInsuranceName!= null && selectedInsuranceName.contains("险")) {
            insuranceType.setText(R.string.pur_title_insurance_type_ins);
        } else if (selectedInsuranceName!= null && selectedInsuranceName.contains("通道")) {
            insuranceType.setText(R.string.pur_title_insurance_type_channel_fee);
        }

        // Same visibility rule as fillOrderTickets, so both renderers leave the screen in the same
        // state.
        if (isPurchase) {
            payTypeLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.pur_insurance_price_parent_layout).setVisibility(View.VISIBLE);
        } else {
            payTypeLayout.setVisibility(View.GONE);
            if (payPresenter.isPayFree()) {
                findViewById(R.id.pur_insurance_price_parent_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.pur_insurance_price_parent_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    public class ReturnInsuranceCallback extends ResponseCallback<GetReturnTicketInsuranceResponce> {

        /**
         * Result of GetReturnTicketInsuranceAction: it decides whether refund insurance is offered
         * and at what total price, redraws or updates the rows, and then requests the prize draw.
         */
        public void handleSuccess(GetReturnTicketInsuranceResponce response) {
            // Any ticket whose start or end station name contains 香港 removes the refund-insurance
            // offer.
            boolean isHongKongOrder = false;
            //判断是否为香港火车票
            if (!isPurchase) {
                for (SubmitOrderResponse.OrderTicket orderTicket : order.tickets) {
                    if (orderTicket.startStationName.contains("香港") || orderTicket.endStationName.contains("香港")) {
                        isHongKongOrder = true;
                        break;
                    }
                }
            } else {
                for (TFTicketInfoItem ticketInfo : TrainOrderSession.getTicketInfoList()) {
                    if (ticketInfo.fromStationName.contains("香港") || ticketInfo.toStationName.contains("香港")) {
                        isHongKongOrder = true;
                        break;
                    }
                }
            }

            if (!isHongKongOrder) {
                returnInsurances = response.insurances;
                findViewById(R.id.return_insurance_parent_layout).setVisibility(View.VISIBLE);
                returnInsuranceChosen = false;
                returnInsuranceSwitch.setChecked(false);
                returnInsurancePrice = 0.0F;
                // The offer total is the sum of all prices, but any zero price hides the section
                // and resets the total, e.g. "3" and "3" give 6.0 shown as "¥ 6.0", while "3" and
                // "0" hide it with 0.
                for (Insurance insurance : returnInsurances) {
                    if ((Float.valueOf(insurance.price)) == 0) {
                        findViewById(R.id.return_insurance_parent_layout).setVisibility(View.GONE);
                        returnInsuranceChosen = false;
                        returnInsurancePrice = 0.0F;
                        break;
                    } else {
                        returnInsurancePrice += Float.valueOf(insurance.price);
                    }
                }

                // The header price is written only for a nonzero total.
                if (returnInsurancePrice != 0) {
                    TextView returnInsurencePrice = (TextView) findViewById(R.id.return_insurance_price_txv);
                    returnInsurencePrice.setText("¥ " + String.valueOf(returnInsurancePrice));
                }

                // The selected-price row follows the chosen flag, which was reset above.
                if (returnInsuranceChosen) {
                    findViewById(R.id.return_insurance_price_parent_layout).setVisibility(View.VISIBLE);
                    TextView returnInsurancePriceTxv = (TextView) findViewById(R.id.return_insurance_price);
                    returnInsurancePriceTxv.setText(Float.toString(returnInsurancePrice));
                } else {
                    findViewById(R.id.return_insurance_price_parent_layout).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.return_insurance_parent_layout).setVisibility(View.GONE);
                returnInsuranceChosen = false;
                returnInsurancePrice = 0.0F;
            }
            // Rows are refreshed for the new offers before the chain moves on to the prize draw.
            if (!isPurchase) {
                fillOrderTickets(order);
            } else {
                updateInsurancePrices();
            }
            requestPrizeDraw();
        }

        public void handleFail(GetReturnTicketInsuranceResponce response) {
            // Failures only dismiss the loading dialog, so the prize-draw request is not made.
            dismissLoadingDialog2();
        }

        @Override
        public void fail(GetReturnTicketInsuranceResponce response) {
            handleFail(response);
        }

        @Override
        public void occurException(Exception e) {
            dismissLoadingDialog2();
        }

        @Override
        public void succeed(GetReturnTicketInsuranceResponce response) {
            handleSuccess(response);
        }
    }
}
