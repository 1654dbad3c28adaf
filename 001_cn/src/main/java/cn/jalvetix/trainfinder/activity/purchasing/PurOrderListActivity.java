/*
 * Shows the signed-in or temporary user's purchase orders as inflated rows, with Pay and Cancel
 * actions. onResume, refresh and the listed activity results all go through loadOrders, which
 * starts the async "GetOrderListFromTrainPlatformAction". OrderListCallback reorders the result
 * into orderList, then showOrders and updateBanner render it. Paying a non-pre-sale order first
 * runs an async ticket query in SeatQueryCallback. That either opens the bank list or cancels the
 * order automatically through CancelOrderCallback. payOrderId, selectedOrder, cancelRequested and
 * cancelReason carry state between a click and its callbacks, so they must be set before the async
 * request they feed.
 */
package cn.jalvetix.trainfinder.activity.purchasing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.NetworkUtils;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.activity.train.BaseActivity;
import cn.jalvetix.trainfinder.activity.train.TFLoginFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFMainFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFSearchHotelActivity;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.presenter.purchasing.ActionRequest;
import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.service.ListService2;
import cn.jalvetix.trainfinder.service.ServiceLocator;
import cn.jalvetix.trainfinder.widget.ConfirmDialog;
import cn.jalvetix.trainfinder.widget.LoginChoiceDialog;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.QueryTicketResponse;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.trainPlatform.response.GetTrainPlatformOrderListResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * One onClick handler serves the header back button, refresh, login, banner and the per-row
 * Pay/Cancel buttons, dispatched by view id; row buttons carry their Order in the view tag.
 */
public class PurOrderListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set on each Pay click from the tapped order and read later by goToBankList, so the bank list
     * always opens for the most recently tapped order, even after an async seat check.
     */
    private String payOrderId = null;

    /**
     * True from the moment handleCancelResult starts an automatic cancel until
     * CancelOrderCallback.succeed reports it. It decides whether the success toast speaks of a
     * user cancel or of a failed seat check.
     */
    private boolean cancelRequested;

    /**
     * Message that led to an automatic cancel; CancelOrderCallback compares it against one fixed
     * server text to choose its warning.
     */
    private String cancelReason;

    /**
     * Rows to render, filled by OrderListCallback.handleOrderList with to_book/to_charge orders
     * first; cleared at the start of every load.
     */
    private List<GetTrainPlatformOrderListResponse.Order> orderList = new ArrayList<GetTrainPlatformOrderListResponse.Order>(0);

    private LinearLayout orderListContainer;

    private Button refreshButton;

    private TextView headTitleView;

    private View noContentView;

    private View contentScrollView;

    private View completedListBlankView;

    private View loginButtonView;
    private ListService2<TFOrderStatusIkaItem> orderService;
    /**
     * Order whose seat availability is being checked; written by checkSeats and read by every
     * SeatQueryCallback branch, so it must be set before the query starts.
     */
    private GetTrainPlatformOrderListResponse.Order selectedOrder;
    /**
     * Order whose Pay click went through the seat-check path rather than straight to the bank
     * list.
     */
    private GetTrainPlatformOrderListResponse.Order pendingPayOrder;
    /**
     * Banner city. Seeded from the first listed order's toStationName only while empty, then
     * replaced by the mapped name in updateBanner, so later loads keep the first value.
     */
    private String cityName;

    private View bannerLayout;
    private ImageView bannerImageView ;
    private ImageView closeImageView ;
    private TextView bannerCityNameView ;
    private LinearLayout bannerTextLayout;

    /**
     * Launches this screen with a plain intent and no extras; everything shown is loaded from
     * TrainOrderSession in onResume.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, PurOrderListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected BasePresenter createPresenter() {
        return createPresenter3();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_pur_order_list);
        // The service is looked up once per activity instance under key 22 and cast to a list
        // service of order status items.
        if (orderService == null) {
            orderService = (ListService2<TFOrderStatusIkaItem>) ServiceLocator.getInstance()
                    .getService(22);
        }
        initViews();
    }

    private void initViews() {
        headTitleView = (TextView) findViewById(R.id.head_title);
        headTitleView.setText(R.string.pur_titile_order_list_title);

        refreshButton = (Button) findViewById(R.id.pur_order_list_refresh);
        refreshButton.setOnClickListener(this);

        orderListContainer = (LinearLayout) findViewById(R.id.pur_order_completed_list_order_info_parent);
        noContentView = findViewById(R.id.pur_order_list_no_content_parent_layout);
        contentScrollView = findViewById(R.id.pur_order_list_content_scroll);
        loginButtonView = findViewById(R.id.pur_order_list_login_btn);
        loginButtonView.setOnClickListener(this);

        completedListBlankView = findViewById(R.id.pur_order_completed_list_blank);
        // Stays hidden until showOrders finds at least one order.
        completedListBlankView.setVisibility(View.GONE);

        bannerLayout = findViewById(R.id.pur_bannerbg_layout);
        bannerImageView = (ImageView) findViewById(R.id.pur_bannerbg_imageView);
        bannerImageView.setOnClickListener(this);
        bannerCityNameView = (TextView) findViewById(R.id.pur_bannerbg_city_name_textView);
        bannerTextLayout = (LinearLayout) findViewById(R.id.pur_bannerbg_text_layout);

        closeImageView = (ImageView) findViewById(R.id.pur_btn_close_imageView);
        closeImageView.setOnClickListener(this);

    }

    /**
     * Builds nothing itself: it picks a user id and starts the async list request, whose callback
     * renders or reports. The loading dialog opened here is dismissed by showOrders,
     * onOrderListFailed or occurException.
     */
    private void loadOrders() {
        orderList.clear();
        showLoadingDialogWithMessage("正在获取代购订单");
        // With neither a purchase login nor a temporary id there is no user id to query, so the
        // dialog closes at once and only a toast is shown.
        if (!TrainOrderSession.hasPurchaseUserName() && TrainOrderSession.getTempUserId() == null) { // 未产生过代购订单且未登陆状态
            dismissLoadingDialog2();
            ToastUtil.showInfo(this, "请先登录或获取uid");
        } else {//登陆状态或者已经产生代购订单
            // The content area is shown before the response arrives; showOrders hides it again
            // when the result is empty.
            noContentView.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.VISIBLE);
            String userId;
            // A purchase login wins over a temporary id; the same choice is repeated in
            // confirmCancel and the seat-check callbacks.
            if (TrainOrderSession.hasPurchaseUserName()) {//登陆状态
                userId = TrainOrderSession.getPurchaseUserSysId();
            } else {
                userId = TrainOrderSession.getTempUserId();
            }
            // The JS engine runs the action asynchronously and reports to OrderListCallback with
            // the single user id argument.
            TrainJsEngine.getInstance().runAsync("GetOrderListFromTrainPlatformAction", new OrderListCallback(), new Object[]{userId});
        }
    }

    /**
     * Always rebuilds the row container from scratch, so calling it twice never duplicates rows.
     */
    private void showOrders() {
        orderListContainer.removeAllViews();
        if ((orderList != null && orderList.size() > 0)) {
            addOrderItems();
            completedListBlankView.setVisibility(View.VISIBLE);
        }

        // Empty result: the no-content view replaces the list, and the login button shows only
        // when no purchase user is signed in.
        if (orderList == null || orderList.size() == 0) {//未登陆状态下获取无代购订单或者登陆状态下获取无代购订单
            noContentView.setVisibility(View.VISIBLE);
            contentScrollView.setVisibility(View.GONE);
            if (TrainOrderSession.hasPurchaseUserName()) {
                loginButtonView.setVisibility(View.GONE);
            } else {
                loginButtonView.setVisibility(View.VISIBLE);
            }
        }

        // Closes the loading dialog opened by loadOrders on the success path.
        dismissLoadingDialog2();

    }

    /**
     * trainNos is the comma-joined text from formatTrainNos. One train number gives a month/day
     * plus HH:mm departure text from the first ticket. Several numbers (including "A,B,C,...")
     * give a fixed resource string. A parse failure propagates to addOrderItems, which then shows
     * an empty string.
     */
    private String formatDepartDateTime(List<GetTrainPlatformOrderListResponse.Ticket> tickets, String trainNos) throws ParseException {
        String timeInfo = "";
        String departureTime = "";
        String departureDate = "";
        Calendar departDateCal = null;
        Calendar timeCal = null;

        // Splitting on commas counts distinct train numbers; the "..." suffix counts as an extra
        // part, which still lands in the multi-train branch.
        String trainNoArr[] = trainNos.split(",");
        if (trainNoArr.length == 1) {
            departureDate = tickets.get(0).departDate;
            Date dateTemp = new SimpleDateFormat("yyyy-MM-dd").parse(departureDate);
            departDateCal = CalendarUtil.getCalendar();
            departDateCal.setTime(dateTemp);

            departureTime = tickets.get(0).departTime;
            dateTemp = new SimpleDateFormat("HH:mm").parse(departureTime);
            timeCal = CalendarUtil.getCalendar();
            timeCal.setTime(dateTemp);

            // Calendar months are zero-based, hence +1. Hour and minute are zero-padded by hand,
            // so a departTime of 8:5 renders as 08:05, followed by the start suffix.
            timeInfo = (departDateCal.get(Calendar.MONTH) + 1) + getResources().getString(R.string.trainfinder2_title_month)
                    + departDateCal.get(Calendar.DAY_OF_MONTH)
                    + getResources().getString(R.string.trainfinder2_title_day)
                    + " "
                    + (timeCal.get(Calendar.HOUR_OF_DAY) < 10 ? ("0" + timeCal.get(Calendar.HOUR_OF_DAY)) : timeCal.get(Calendar.HOUR_OF_DAY))
                    + ":"
                    + (timeCal.get(Calendar.MINUTE) < 10 ? ("0" + timeCal.get(Calendar.MINUTE)) : timeCal.get(Calendar.MINUTE))
                    + getResources().getString(R.string.trainfinder2_order_list_start);
        } else {
            // Multi-train orders show one generic date line instead of a single departure time.
            timeInfo = getResources().getString(R.string.trainfinder2_order_list_train_start_date_info);
        }

        return timeInfo;
    }

    /**
     * One ticket shows its name, two show both joined by "、". Three or more use a format resource
     * filled with the first name and the ticket count, e.g. 3 tickets give (firstName, 3). An
     * empty list gives "".
     */
    private String formatPassengerNames(List<GetTrainPlatformOrderListResponse.Ticket> tickets) {
        String passengerNameInfo = "";
        if (tickets.size() == 1) {
            passengerNameInfo = tickets.get(0).name;
        } else if (tickets.size() == 2) {
            passengerNameInfo = tickets.get(0).name + "、" + tickets.get(1).name;
        } else if (tickets.size() > 2) {
            passengerNameInfo = String.format(getResources().getString(R.string.trainfinder2_order_list_passenger_name),
                    tickets.get(0).name, tickets.size());
        }
        return passengerNameInfo;
    }

    //未完成订单项
    private void addOrderItems() {
        // Inflates one row per order in list order and wires the row, Pay and Cancel buttons. Each
        // view's tag holds its Order, so click handlers need no index lookup.
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup onGoingOrderItem;
        for (GetTrainPlatformOrderListResponse.Order order : orderList) {
            onGoingOrderItem = (ViewGroup) inflater.inflate(R.layout.tf_pur_order_list_item, null);

            // The row's tag is the only link from the clicked view back to its Order.
            onGoingOrderItem.setTag(order);
            onGoingOrderItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GetTrainPlatformOrderListResponse.Order order = (GetTrainPlatformOrderListResponse.Order) view.getTag();
                    // to_charge orders open the detail screen with the boolean flag true; every
                    // other status passes false.
                    if (order.status.equalsIgnoreCase("to_charge")) {
                        PurOrderDetailedInfoFragActivity.start(PurOrderListActivity.this, true, order);
                    } else {
                        PurOrderDetailedInfoFragActivity.start(PurOrderListActivity.this, false, order);
                    }
                }
            });

            TextView trainNoView = (TextView) onGoingOrderItem.findViewById(R.id.order_item_train_no);
            // The same text is reused below to decide between a single departure time and the
            // multi-train line.
            String trainNos = formatTrainNos(order.tickets);
            trainNoView.setText(trainNos);

            TextView fromStationView = (TextView) onGoingOrderItem.findViewById(R.id.order_item_from_station);
            // Origin always comes from the first ticket; the tickets list is expected to hold at
            // least one entry here.
            fromStationView.setText(order.tickets.get(0).fromStationName);

            TextView toStationView = (TextView) onGoingOrderItem.findViewById(R.id.order_item_to_station);
            toStationView.setText(formatToStations(order.tickets));

            TextView timeInfoView = (TextView) onGoingOrderItem.findViewById(R.id.order_item_train_date_and_start_time);
            String timeInfo = "";
            try {
                // A bad date or time string leaves the time line empty instead of aborting the
                // whole list.
                timeInfo = formatDepartDateTime(order.tickets, trainNos);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            timeInfoView.setText(timeInfo);

            TextView passengerNameView = (TextView) onGoingOrderItem.findViewById(R.id.order_item_passenger_name);
            String passengerNameInfo = "";
            passengerNameInfo = formatPassengerNames(order.tickets);
            passengerNameView.setText(passengerNameInfo);

            TextView totalPriceView = (TextView) onGoingOrderItem.findViewById(R.id.order_item_total_price);
            // totalCharge is concatenated as given after a space and the yuan sign, with no
            // formatting.
            String price = " ￥" + order.totalCharge;
            totalPriceView.setText(price);

            TextView saleTimeView = (TextView) onGoingOrderItem.findViewById(R.id.preorder_text);

            // Sale-time text applies only to orders tagged "预售"; other orders leave the view in
            // its layout default.
            if (order.tag != null && order.tag.equals("预售")) {
                // Finished, cancelled, unpaid or return/change-in-progress orders hide the
                // sale-time line and blank saleTime.
                if (order.status.equals("fail") || order.status.equals("success") ||
                        order.status.equals("cancel") || order.status.equals("to_charge") || order.status.equals("to_return") || order.statusDescription.equals("改签中")) {
                    saleTimeView.setVisibility(View.GONE);
                    order.saleTime = "";
                } else {
                    saleTimeView.setVisibility(View.VISIBLE);
                    if (order.saleTime != null && !order.saleTime.equals("")) {
                        try {
                            // Example: a saleTime with month index 2, day 5, 9:00 gives "3月5日9点".
                            // At 9:30 "30分" is appended, and the whole text is wrapped as
                            // "预计…完成购票".
                            Date saleTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(order.saleTime);
                            Calendar saleCal = Calendar.getInstance();
                            saleCal.setTime(saleTime);
                            int saleMonth = saleCal.get(Calendar.MONTH);
                            int saleDate = saleCal.get(Calendar.DATE);
                            int saleHour = saleCal.get(Calendar.HOUR_OF_DAY);
                            int saleMinutes = saleCal.get(Calendar.MINUTE);
                            String saleTimeInfo = (saleMonth + 1) + "月" + saleDate + "日" + saleHour + "点";
                            if (saleMinutes != 0) {
                                saleTimeInfo = saleTimeInfo + saleMinutes + "分";
                            }
                            saleTimeView.setText("预计" + saleTimeInfo + "完成购票");
                            // saleTime on the Order is overwritten with display text, so the Order
                            // handed to the detail screen on click carries the formatted sentence
                            // rather than the raw timestamp.
                            order.saleTime = "预计" + saleTimeInfo + "完成购票";
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        saleTimeView.setText(getResources().getString(R.string.trainfinder_pre_sale_ticket));
                        // Without a server sale time a fixed pre-sale resource string is shown and
                        // stored instead.
                        order.saleTime = getResources().getString(R.string.trainfinder_pre_sale_ticket);
                    }
                }
            }

            TextView orderStatusView = (TextView) onGoingOrderItem.findViewById(R.id.order_item_order_status);
            orderStatusView.setText(order.statusDescription);

            LinearLayout buttonContainerView = (LinearLayout) onGoingOrderItem.findViewById(R.id.order_list_button_layout);
            Button mPayOrderButton = (Button) onGoingOrderItem.findViewById(R.id.pay_order_button);
            // Both buttons share the activity listener; onClick finds the order through the tags
            // set below.
            mPayOrderButton.setOnClickListener(this);
            Button mCancelOrderButton = (Button) onGoingOrderItem.findViewById(R.id.cancel_order_button);
            mCancelOrderButton.setOnClickListener(this);
            ImageView orderDrawable = (ImageView) onGoingOrderItem.findViewById(R.id.order_icon);
            String orderStatus = order.status;

            // Unpaid orders show Pay and Cancel in place of the status text and use the
            // unfinished-order icon.
            if (orderStatus.equals("to_charge")) {//待支付状态
                buttonContainerView.setVisibility(View.VISIBLE);
                mPayOrderButton.setVisibility(View.VISIBLE);
                mCancelOrderButton.setVisibility(View.VISIBLE);

                orderStatusView.setVisibility(View.GONE);

                orderDrawable.setImageDrawable(getResources().getDrawable(R.drawable.trainfinder_uncomplete_order));//将订单图标设置为未完成图标
            } else if (orderStatus.equals("to_book")) {
                orderDrawable.setImageDrawable(getResources().getDrawable(R.drawable.trainfinder_uncomplete_order));
                if (order.tag != null && order.tag.equals("预售") && !order.statusDescription.equals("改签中")) {
                    buttonContainerView.setVisibility(View.VISIBLE);
                    mPayOrderButton.setVisibility(View.GONE);
                    if (order.cancelable != null && order.cancelable.equals("Y")) {
                        mCancelOrderButton.setVisibility(View.VISIBLE);
                        orderStatusView.setVisibility(View.GONE);
                    } else {
                        mCancelOrderButton.setVisibility(View.GONE);
                        orderStatusView.setVisibility(View.VISIBLE);
                        orderStatusView.setText(order.statusDescription);
                    }
                }
            } else {
                // Every other status hides the whole button row and shows the status text.
                buttonContainerView.setVisibility(View.GONE);
                orderStatusView.setVisibility(View.VISIBLE);
            }

            // Buttons are re-enabled and re-tagged on every build so they always act on this row's
            // order.
            mPayOrderButton.setEnabled(true);
            mCancelOrderButton.setEnabled(true);
            mPayOrderButton.setTag(order);
            mCancelOrderButton.setTag(order);
            orderListContainer.addView(onGoingOrderItem);
        }
    }

    /**
     * Distinct train numbers in sorted order. For tickets G2, G1, G1, D5 the set is {D5, G1, G2}
     * and the result "D5,G1,G2". A fourth distinct number stops the loop after three and appends
     * "...", giving "D5,G1,G2,...".
     */
    private String formatTrainNos(List<GetTrainPlatformOrderListResponse.Ticket> tickets) {
        TreeSet<String> trainNoSet = new TreeSet<>();
        for (GetTrainPlatformOrderListResponse.Ticket ticket : tickets) {
            trainNoSet.add(ticket.trainNo);
        }
        StringBuilder trainNoBuilder = new StringBuilder("");
        int count = 0;

        Iterator iterator = trainNoSet.iterator();
        while (iterator.hasNext()) {
            // The check runs before next(), so "..." is added only when a fourth distinct number
            // exists.
            if (count == 3) {
                trainNoBuilder.append("...");
                break;
            }

            String trainNoIte = (String) iterator.next();
            trainNoBuilder.append(trainNoIte + ",");
            count++;
        }

        String trainNoStr = trainNoBuilder.toString();
        // Drops the trailing comma left by the last append; the "..." case ends without one and is
        // kept whole.
        if (trainNoStr.endsWith(",")) {
            trainNoStr = trainNoStr.substring(0, trainNoBuilder.length() - 1);
        }
        return trainNoStr;
    }

    /**
     * Shows the first ticket's destination, with "..." when the tickets have more than one
     * distinct destination; it expects a non-empty list.
     */
    private String formatToStations(List<GetTrainPlatformOrderListResponse.Ticket> tickets) {
        TreeSet<String> toStationsSet = new TreeSet<>();
        for (GetTrainPlatformOrderListResponse.Ticket ticket : tickets) {
            toStationsSet.add(ticket.toStationName);
        }
        String toStationsStr = "";
        if (toStationsSet.size() > 1) {
            toStationsStr = tickets.get(0).toStationName + "...";
        } else {
            toStationsStr = tickets.get(0).toStationName;
        }
        return toStationsStr;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The back listener is attached here rather than in initViews; the list reloads on every
        // resume, including returns from detail, payment and login screens.
        findViewById(R.id.head_back_btn_parent_layout).setOnClickListener(this);
        loadOrders();
    }

    @Override
    public void onClick(View v) {
        // Row Pay/Cancel buttons share ids across rows, so the tagged Order, not the id,
        // identifies which order was tapped.
        switch (v.getId()) {
            case R.id.head_back_btn_parent_layout:
                goBack();
                break;
            case R.id.pur_order_list_refresh:
                reloadOrders();
                break;
            case R.id.pur_order_list_login_btn://登陆
                UmengAnalytics.onEvent(this, "click_pur_pur_order_list_login_btn");
                showLoginDialog();
                break;

            case R.id.pur_bannerbg_imageView:
                UmengAnalytics.onEvent(this, "click_order_list_banner");
                // Opens a hotel search page whose URL carries the current cityName as a query
                // parameter.
                TFSearchHotelActivity.startSearchHotel(this, "http://m.elong.com/Hotel/?ref=huocpdr&cityname=" + cityName);
                break;
            case R.id.pur_btn_close_imageView://关闭banner

                // Hiding the banner lasts only until updateBanner shows it again after a later
                // load with a non-empty city.
                bannerLayout.setVisibility(View.GONE);
                break;
            case R.id.cancel_order_button:
                if (v.getTag() != null) {
                    confirmCancel((GetTrainPlatformOrderListResponse.Order) v.getTag());
                }
                break;
            case R.id.pay_order_button:
                if (v.getTag() != null) {
                    // Stored before branching so goToBankList uses it on both paths, including
                    // after the async seat check.
                    payOrderId = ((GetTrainPlatformOrderListResponse.Order) v.getTag()).payOrderId;
                    // Pre-sale orders skip the seat check and go straight to the bank list; others
                    // are checked first and may be cancelled automatically.
                    if (((GetTrainPlatformOrderListResponse.Order) v.getTag()).tag != null && ((GetTrainPlatformOrderListResponse.Order) v.getTag()).tag.equals("预售")) {
                        goToBankList();
                    } else {
                        showLoadingDialog2();
                        // The loading dialog shown here is dismissed by handleCancelResult when
                        // the seat query answers.
                        pendingPayOrder = (GetTrainPlatformOrderListResponse.Order) v.getTag();
                        checkSeats((GetTrainPlatformOrderListResponse.Order) v.getTag());
                    }
                }

                break;
        }
    }

    /**
     * Records the order for SeatQueryCallback, then queries tickets for the order's date and
     * station codes with the flags "N" and "Y". An order without tickets sends no query, leaving
     * the loading dialog from onClick open.
     */
    public void checkSeats(GetTrainPlatformOrderListResponse.Order purOrderItem) {
        selectedOrder = purOrderItem;

        if (purOrderItem != null && purOrderItem.tickets != null && purOrderItem.tickets.size() > 0) {
            GetTrainPlatformOrderListResponse.Ticket ticketOfPurOrderItem = purOrderItem.tickets.get(0);

            if (ticketOfPurOrderItem != null) {

                // Only the order-level date and station codes are sent; the first ticket serves
                // just as a non-null guard.
                TrainJsEngine.getInstance().runAsync("QueryTicketNewAction",
                        new SeatQueryCallback(),
                        new Object[]{purOrderItem.departDate, purOrderItem.fromStationCode, purOrderItem.toStationCode, "N", "Y"});
                LogUtil.debug("PurOrderListActivity", "order.fromStationCode=" + purOrderItem.fromStationCode + ", order.toStationCode=" + purOrderItem.toStationCode + ", order.departDate" + purOrderItem.departDate);
            }
        }
    }

    /**
     * Shows the banner only when a city is known, maps the city through the JS "getCityName"
     * function, and stores the mapped name back into cityName. It then offsets the city label from
     * the screen width and an estimated text width.
     */
    private void updateBanner() {
        if (cityName != null && !cityName.equals("")) {
            bannerLayout.setVisibility(View.VISIBLE);
            cityName = (String) TrainJsEngine.getInstance().callFunction("getCityName", cityName);
            bannerCityNameView.setText(cityName);
            LinearLayout.LayoutParams textLP = (LinearLayout.LayoutParams) bannerCityNameView.getLayoutParams();
            int textSize = (int) bannerCityNameView.getPaint().getTextSize();
            // Text width is estimated as (characters + 4) × text size in pixels, e.g. 2 characters
            // at size 40 give 240.
            int textWidth = (cityName.length() + 4) * textSize;
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = wm.getDefaultDisplay().getWidth();
            int textViewLeft = 248;
            System.out.println("mBannerCityNameTextView margin: " + (screenWidth - 280 - textWidth) / 2 + textViewLeft);
            // Left margin = (screenWidth − 280 − textWidth) / 2 + 248; with a 1080-pixel screen
            // and textWidth 240 this is 280 + 248 = 528.
            textLP.setMargins((screenWidth - 280 - textWidth) / 2 + textViewLeft, 0, 0, 0);
            bannerCityNameView.setLayoutParams(textLP);
        }
    }


    /**
     * Ends the seat check. On true, the order goes to the bank list, after a warning dialog when
     * fewer than five tickets remain (number 0–4). On false, the order is cancelled automatically
     * with message recorded as the reason. orderId and userId are used only on the false path.
     */
    private void handleCancelResult(boolean cancelState, String message, int number, String orderId, String userId) {
        dismissLoadingDialog2();

        if (cancelState) {
            cancelRequested = false;
            // Negative numbers, such as the -1 from a query exception, and counts of 5 or more
            // skip the warning and open the bank list directly.
            if (number >= 0 && number < 5) {
                // Confirm, cancel and dismiss all continue to the bank list, so the dialog only
                // informs.
                ConfirmDialog confirmDialog = ConfirmDialog.showDialog(this, new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        goToBankList();
                    }

                    @Override
                    public void onCancel() {
                        goToBankList();
                    }

                    @Override
                    public void onDismiss() {
                        goToBankList();
                    }
                }, R.string.tf_tips_ticket_left_is_not_so_much);
                confirmDialog.setButtonTexts(getString(R.string.trainfinder2_sure), null);
            } else {
                goToBankList();
            }
        } else {
            // Both fields are set before the async cancel starts so CancelOrderCallback.succeed
            // can tell this automatic cancel from a user one.
            cancelReason = message;
            cancelRequested = true;
            TrainJsEngine.getInstance().runAsync("CancelOrderFromTrainPlatformAction", new CancelOrderCallback(), new Object[]{orderId, userId});
        }
    }

    /**
     * Offers two login routes; the dialog is built with false as its last argument and shown at
     * once.
     */
    private void showLoginDialog() {
        new LoginChoiceDialog(
                this, new LoginChoiceDialog.LoginChoiceListener() {
            @Override
            public void onPurchaseLogin() {
                PurUserSysLoginActivity.start(PurOrderListActivity.this);
            }

            @Override
            public void onTrainLogin() {
                // Outside service hours the train login is refused with a tip dialog instead of
                // starting login.
                if (NetworkUtils.isOutOfServiceTime()) {
                    showNotOrderableTip();
                } else {
                    TFLoginFragActivity.start(PurOrderListActivity.this, "launch_from_search_main");
                    // This screen finishes after launching train login, so returning from login
                    // does not land back here.
                    finish();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        }
                , false).show();
    }

    /**
     * Every outcome of the tip dialog, confirm, cancel or dismiss, opens the main screen.
     */
    private void showNotOrderableTip() {

        ConfirmDialog.showDialog(this,
                new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void onConfirm() {
                        TFMainFragActivity.start(PurOrderListActivity.this);
                    }

                    @Override
                    public void onCancel() {
                        TFMainFragActivity.start(PurOrderListActivity.this);
                    }

                    @Override
                    public void onDismiss() {
                        TFMainFragActivity.start(PurOrderListActivity.this);
                    }

                }, R.string.trainfinder2_title_can_not_order_12306_after_23_ika_help_you_for_slide).setButtonTexts(getString(R.string.trainfinder2_title_go_on), null);
    }

    /**
     * Asks before cancelling. Only Confirm sends the cancel request; Cancel and dismiss do
     * nothing, so cancelRequested stays false and a success shows the user-cancel toast.
     */
    private void confirmCancel(final GetTrainPlatformOrderListResponse.Order order) {
        String message = getString(R.string.pur_tips_sure_to_cancel_this_order_title);
        // An order whose status equals "Y" gets the refund-deadline wording instead of the plain
        // confirmation.
        if ("Y".equals(order.status)) {
            message = getString(R.string.trainfinder2_title_return_money_limit_date_for_cancel_pur_order);
        }
        ConfirmDialog dialog = ConfirmDialog.create(this, new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onDismiss() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                String userId;
                if (TrainOrderSession.hasPurchaseUserName()) {
                    userId = TrainOrderSession.getPurchaseUserSysId();
                } else {
                    userId = TrainOrderSession.getTempUserId();
                }
                String payOrderId = order.payOrderId;
                String cancelOrderId = order.orderId;
                // payOrderId is cancelled when present, otherwise orderId; onSeatQueryFailed uses
                // the same rule.
                if (payOrderId == null) {
                    cancelOrderId = order.orderId;
                } else {
                    cancelOrderId = payOrderId;
                }

                // No loading dialog is shown for a user cancel; the callback's failure paths still
                // call dismiss.
                TrainJsEngine.getInstance().runAsync("CancelOrderFromTrainPlatformAction",
                        new CancelOrderCallback(),
                        new Object[]{cancelOrderId, userId});
            }


        }, message);
        dialog.setButtonTexts(getString(R.string.trainfinder2_sure), getString(R.string.trainfinder2_cancel));
        dialog.show();
    }

    /**
     * Opens the bank list for the payOrderId field with the fixed source "daigou"; a null
     * payOrderId is passed through as is.
     */
    private void goToBankList() {
        PurBankListActivity.start(this, payOrderId, "daigou");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 10010 for request 10086 triggers a reload of the order list.
        if (requestCode == 10086
                && resultCode == 10010) {
            reloadOrders();//刷新代购订单列表
        } else if (requestCode == 888
                && resultCode == -1) {
            // Request 888 with RESULT_OK (-1): the login button follows the purchase-login state,
            // then the list reloads.
            if (TrainOrderSession.hasPurchaseUserName()) {
                loginButtonView.setVisibility(View.GONE);
            } else {
                // show login button
                loginButtonView.setVisibility(View.VISIBLE);
            }
            noContentView.setVisibility(View.GONE);
            reloadOrders();
        }
    }

    /**
     * Replaces the list object before loading; loadOrders clears it again, so callers always start
     * from an empty list.
     */
    private void reloadOrders() {
        orderList = new ArrayList<>(0);
        loadOrders();
    }

    @Override
    public void onBackPressed() {
        // super is not called. CLEAR_TOP with SINGLE_TOP brings an existing main screen forward
        // and finishes the activities above it in the task.
        Intent intent = new Intent(this, TFMainFragActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void goBack() {
        onBackPressed();
    }

    /**
     * Receives the order-list action's result; all three outcomes close the loading dialog, on
     * success through showOrders.
     */
    public class OrderListCallback extends ResponseCallback<GetTrainPlatformOrderListResponse> {
        @Override
        public void fail(GetTrainPlatformOrderListResponse response) {
            onOrderListFailed(response);
        }

        @Override
        public void succeed(GetTrainPlatformOrderListResponse response) {
            handleOrderList(response);
        }

        /**
         * Network or engine exceptions show a fixed warning instead of the server message.
         */
        @Override
        public void occurException(Exception ex) {
            dismissLoadingDialog2();
            ToastUtil.showWarning(PurOrderListActivity.this,
                    "网络异常，" + getString(R.string.trainfinder2_value_query_order_fail));
        }

        public void handleOrderList(GetTrainPlatformOrderListResponse response) {
            // to_book and to_charge orders are listed first. Each group keeps the server's order.
            // orderList is cleared first, so each response replaces the rows of any earlier load.
            orderList.clear();
            List<GetTrainPlatformOrderListResponse.Order> orderListResponse = response.orderArray;
            if (orderListResponse != null && orderListResponse.size() > 0) {
                List<GetTrainPlatformOrderListResponse.Order> toBookOrders = new ArrayList<>(0);
                List<GetTrainPlatformOrderListResponse.Order> otherOrders = new ArrayList<>(0);
                for (GetTrainPlatformOrderListResponse.Order order : orderListResponse) {
                    if (order.status != null && (order.status.equals("to_book") || order.status.equals("to_charge"))) {
                        toBookOrders.add(order);
                    } else {
                        otherOrders.add(order);
                    }
                }
                orderList.addAll(toBookOrders);
                orderList.addAll(otherOrders);
                // The banner city is taken only when none is set, from the first order after
                // reordering, so an unpaid or booking order wins.
                if (cityName == null || cityName.equals("")) {
                    cityName = orderList.get(0).toStationName;
                }
            }

            // Render first, then the banner, so an empty result still clears rows and shows the
            // no-content view.
            showOrders();
            updateBanner();
        }

        /**
         * Shows the server's message as given; the current rows are not cleared here.
         */
        public void onOrderListFailed(GetTrainPlatformOrderListResponse response) {
            dismissLoadingDialog2();
            String message = response.message;
            ToastUtil.showWarning(PurOrderListActivity.this, message);
        }
    }

    /**
     * Shared by user cancels from confirmCancel and automatic cancels from handleCancelResult; the
     * cancelRequested field tells them apart.
     */
    public class CancelOrderCallback extends ResponseCallback<Response> {

        @Override
        public void succeed(Response responseStatus) {
            // The list reloads before the toast so the cancelled order's row is refreshed; the
            // reload's own dialog and callbacks follow as usual.
            reloadOrders();
            // A user cancel gets the success message; an automatic cancel gets a warning
            // explaining why the order was dropped.
            if (!cancelRequested) {
                ToastUtil.showInfo(PurOrderListActivity.this, getString(R.string.trainfinder2_tips_cancel_uncomplete_order_suc));
            } else {
                // Only this exact server reason maps to the time-limit message; any other reason,
                // including the local "not enough tickets" text, shows the low-ticket warning.
                if (cancelReason != null && cancelReason.equals("选择的查询日期不在预售日期范围内")) {
                    ToastUtil.showWarning(PurOrderListActivity.this, getString(R.string.trainfinder2_exceed_the_time_limit));
                } else {
                    ToastUtil.showWarning(PurOrderListActivity.this, getString(R.string.trainfinder2_left_ticket_not_enough));
                }
                // Reset here so the next user cancel is not mistaken for an automatic one.
                cancelRequested = false;
            }
        }

        @Override
        public void fail(Response response) {
            dismissLoadingDialog2();
            String message = response.message;
            ToastUtil.showWarning(PurOrderListActivity.this, message);
        }

        @Override
        public void occurException(Exception ex) {
            dismissLoadingDialog2();
            ToastUtil.showWarning(PurOrderListActivity.this,
                    "网络异常，" + getString(R.string.trainfinder2_tips_cancel_uncomplete_order_fail));
        }
    }

    protected ActionRequest createPresenter3() {
        return null;
    }


    /**
     * Turns the ticket query for selectedOrder into a pay-or-cancel decision passed to
     * handleCancelResult; every branch reads selectedOrder, which checkSeats sets.
     */
    private class SeatQueryCallback extends ResponseCallback<QueryTicketResponse> {
        @Override
        public void fail(QueryTicketResponse response) {
            onSeatQueryFailed(response);
        }

        @Override
        public void succeed(QueryTicketResponse response) {
            checkSeatAvailability(response);
        }

        /**
         * Counts the order's tickets per seat name, finds the queried train matching
         * selectedOrder.trainNo, and takes the smallest remaining count over the seat types the
         * order uses. Example: two tickets of one seat name with 3 left gives 1, so the warning
         * dialog shows; 1 left gives -1 and the order is cancelled.
         */
        public void checkSeatAvailability(QueryTicketResponse response) {
            List<QueryTicketResponse.QueryTicketData> trainList = response.data;
            // 10000 is a sentinel: still 10000 after the loops means no matching train or seat
            // name was found, which leads to the cancel path.
            int minSeatLeftCount = 10000;
            if (trainList != null && trainList.size() > 0 && selectedOrder != null && selectedOrder.tickets != null) {

                HashMap<String, Integer> seatCountMap = new HashMap<>();
                // Seat codes are turned into display names by the JS function
                // "getSeatTypeNameByCode", so the map keys match seat.name in the query result.
                for (GetTrainPlatformOrderListResponse.Ticket ticket : selectedOrder.tickets) {
                    LogUtil.debug("PurOrderListActivity", "PurOrderListActivity:mSelectedPurOrderItem.trainNo=" + selectedOrder.trainNo);
                    if (ticket != null && ticket.seatType != null) {
                        String seatName = (String) TrainJsEngine.getInstance().callFunction("getSeatTypeNameByCode", ticket.seatType);
                        if (seatCountMap.containsKey(seatName)) {
                            int temp = seatCountMap.get(seatName);
                            temp++;
                            seatCountMap.put(seatName, temp);
                        } else {
                            seatCountMap.put(seatName, 1);
                        }
                    }
                }
                GetTrainPlatformOrderListResponse.Ticket ticketOfPurOrderItem = selectedOrder.tickets.get(0);

                // Only the first train whose number equals the order's train number is examined;
                // the break below stops the scan there.
                for (QueryTicketResponse.QueryTicketData train : trainList) {
                    LogUtil.debug("PurOrderListActivity", "PurOrderListActivity:train.trainNumber=" + train.trainNumber);
                    /* 获取冗余的无座数量 */
                    if (ticketOfPurOrderItem != null && train != null
                            && selectedOrder.trainNo != null && selectedOrder.trainNo.equals(train.trainNumber)) {
                        List<QueryTicketResponse.SeatInfo> seatList = train.seatArray;
                        // Seat counts read from the matched train; the hard-seat figure is added
                        // to the "WZ" entry below.
                        int noSeatNumber = countNoSeats(seatList);
                        int hardSeatNumber = countHardSeats(seatList);
                        LogUtil.debugObject("PurOrderListActivity", "PurOrderListActivity:seatList=", seatList);
                        LogUtil.debug("PurOrderListActivity", "PurOrderListActivity:noSeatNumber=" + noSeatNumber + ", hardSeatNumber=" + hardSeatNumber);
                        if (seatList != null && seatList.size() > 0) {
                            for (QueryTicketResponse.SeatInfo seat : seatList) {
                                if (seat != null && seat.name != null && seatCountMap.containsKey(seat.name)) {
                                    // Remaining seats after this order's own tickets are
                                    // subtracted; it can go negative when fewer seats are left
                                    // than the order holds.
                                    int leftCount = seat.count - seatCountMap.get(seat.name);
                                    // For the "WZ" seat code the hard-seat count from
                                    // countHardSeats is added, so that entry also counts seats of
                                    // those classes.
                                    if ("WZ".equals(seat.code)) {
                                        leftCount += hardSeatNumber;
                                    }
                                    // Keeps the smallest remainder across all matching seat types,
                                    // so one short seat type decides for the whole order.
                                    if (minSeatLeftCount > leftCount) {
                                        minSeatLeftCount = leftCount;
                                    }
                                    LogUtil.debug("PurOrderListActivity", "PurOrderListActivity:seat.count=" + seat.count + ", seatCountMap.get(seat.name)=" + seatCountMap.get(seat.name) + ",seat.name=" + seat.name + ", minSeatLeftCount=" + minSeatLeftCount);
                                }
                            }
                        }
                        // Stops after the first matching train.
                        break;
                    }
                }
            }
            LogUtil.debug("PurOrderListActivity", "PurOrderListActivity:minSeatLeftCount=" + minSeatLeftCount);
            String userId;
            if (TrainOrderSession.hasPurchaseUserName()) {
                userId = TrainOrderSession.getPurchaseUserSysId();
            } else {
                userId = TrainOrderSession.getTempUserId();
            }
            // Zero or more left, with at least one match, proceeds to payment; anything else
            // cancels with the low-ticket message as reason.
            if (minSeatLeftCount != 10000 && minSeatLeftCount >= 0) {
                handleCancelResult(true, null, minSeatLeftCount, selectedOrder.orderId, userId);
            } else {
                LogUtil.debug("PurOrderListActivity", "No enough left ticket");
                // The reason passed here is a local string, so CancelOrderCallback shows the
                // low-ticket warning.
                handleCancelResult(false, getString(R.string.trainfinder2_left_ticket_not_enough), minSeatLeftCount, selectedOrder.orderId, userId);
            }
        }

        /**
         * A failed query also cancels the order. The server message becomes the reason, which
         * picks the time-limit warning when it matches that exact text.
         */
        public void onSeatQueryFailed(QueryTicketResponse response) {
            String userId;
            if (TrainOrderSession.hasPurchaseUserName()) {
                userId = TrainOrderSession.getPurchaseUserSysId();
            } else {
                userId = TrainOrderSession.getTempUserId();
            }
            String payOrderId = selectedOrder.payOrderId;
            String cancelOrderId = selectedOrder.orderId;
            // payOrderId is preferred over orderId when present, the same rule as in
            // confirmCancel.
            if (payOrderId == null) {
                cancelOrderId = selectedOrder.orderId;
            } else {
                cancelOrderId = payOrderId;
            }

            handleCancelResult(false, response.message, 0, cancelOrderId, userId);
        }

        @Override
        public void occurException(Exception ex) {
            // An exception lets payment continue: number -1 skips the warning dialog and opens the
            // bank list directly. The empty userId is not used on that path.
            String userId;
            if (TrainOrderSession.hasPurchaseUserName()) {
                userId = TrainOrderSession.getPurchaseUserSysId();
            } else {
                userId = "";
            }
            handleCancelResult(true, null, -1, selectedOrder.orderId, userId);
        }
    }

    /**
     * Returns the count of the first seat entry with code "WZ", or 0 when the list is null or has
     * no such entry.
     */
    private int countNoSeats(List<QueryTicketResponse.SeatInfo> seatList) {
        int seatNumber = 0;

        if (seatList != null) {
            for (QueryTicketResponse.SeatInfo seatInfo : seatList) {
                if (seatInfo != null && "WZ".equals(seatInfo.code)) {
                    seatNumber = seatInfo.count;
                    break;
                }
            }
        }

        return seatNumber;
    }

    /**
     * Returns the count of the first seat named "硬座", "二等座" or "二等软座", whichever appears first; 0
     * when none is present or the list is null.
     */
    private int countHardSeats(List<QueryTicketResponse.SeatInfo> seatList) {
        int seatNumber = 0;

        if (seatList != null) {
            for (QueryTicketResponse.SeatInfo seat : seatList) {
                if (seat != null) {
                    if ("硬座".equals(seat.name) || "二等座".equals(seat.name)
                            || "二等软座".equals(seat.name)) {
                        seatNumber = seat.count;
                        break;
                    }
                }
            }
        }

        return seatNumber;
    }
}
