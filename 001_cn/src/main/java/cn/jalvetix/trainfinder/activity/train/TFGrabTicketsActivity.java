/*
 * Lets the user set up an automatic ticket grab (route, day, train filter, seat filter, passengers
 * and their ticket types) and saves it as an AutoSubmitOrderItem through an ORMLite DAO, handing
 * the saved order back to the caller as the result. Most of the state lives in static caches
 * (CacheUtil, TrainOrderSession, StationUtil) rather than in fields. initFromIntent first clears
 * the caches and then seeds them from the launch extras or from an order being edited. The train,
 * seat and passenger pickers write their choices into the same caches, and onActivityResult and
 * onResume read them back to redraw the labels and passenger rows. saveOrder reads the caches and
 * passengerRows together, so these must agree when the start button is tapped.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.common.util.AppLog;
import cn.jalvetix.common.util.AppUtil;
import cn.jalvetix.common.util.CacheUtil;
import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.DateUtil;
import cn.jalvetix.common.util.DictUtil;
import cn.jalvetix.common.util.PassengerTypeUtil;
import cn.jalvetix.common.util.StationUtil;
import cn.jalvetix.common.util.TicketDialogHelper;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.callback.train.GrabCallback;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.LegacyControl;
import cn.jalvetix.trainfinder.control.PresenterFactory;
import cn.jalvetix.trainfinder.view.listener.DialogCallback;
import cn.jalvetix.trainfinder.model.UserModel;
import cn.jalvetix.trainfinder.model.item.AutoSubmitOrderItem;
import cn.jalvetix.trainfinder.model.item.TFUserItem;
import cn.jalvetix.trainfinder.provider.DatabaseHelper;
import cn.jalvetix.trainfinder.widget.ConfirmDialog;

import com.jalvetix.train12306.domain.Station;
import com.jalvetix.train12306.response.GetTicketDetailResponse.Item;
import com.jalvetix.train12306.response.QueryPassengersResponse;
import com.jalvetix.train12306.response.QueryPassengersResponse.PassengerInfo;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;
import com.jalvetix.train12306.response.QueryTicketNewResponse.SeatInfo;
import com.jalvetix.util.Utils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @Description: 抢票主界面
 */
public class TFGrabTicketsActivity extends BaseActivity implements
        View.OnClickListener,
        TicketDialogHelper.Callback,
        DialogCallback, GrabCallback {
    private static final String LOG_TAG = TFGrabTicketsActivity.class
            .getSimpleName();
    private Button headDeleteButton;
    private TextView titleText;
    private TextView stationFromText;
    private TextView stationToText;
    private TextView trainDateText;
    private ViewGroup trainDateParent;
    /**
     * 车次
     */
    private TextView trainTypeText;
    private ViewGroup trainTypeParent;
    private TextView seatTypeText;
    private ViewGroup seatTypeParent;
    private ViewGroup passengerFormsParent;
    private Button startGrabButton;
    private String startStationNo;
    private String endStationNo;
    /**
     * Copied unchanged into the saved order; it is 0 when the launch carried no "seal_time" extra.
     */
    private long sealTime;
    /**
     * Forwarded to the login screen as "key_block_username" whenever ensureLoggedIn opens it.
     */
    private boolean blockUsername;

    /**
     * One entry per passenger row currently on screen, in display order; saveOrder builds its
     * passenger and ticketType lists from this order.
     */
    private List<PassengerRow> passengerRows;
    /**
     * The three fixed ticket choices offered in the type dialog; its first entry's code is the
     * dialog's default when no row has been picked.
     */
    private List<Item> ticketTypes;
    private Dialog dialog;
    private TicketDialogHelper dialogHelper;
    // 选取车票类型时是哪个乘客
    private PassengerRow passengerToSelectType;

    boolean enabled = true;

    /**
     * Set in onCreate; saveOrder writes through it, so it must exist before the start button can
     * be used.
     */
    private Dao<AutoSubmitOrderItem, Integer> orderDao;

    /**
     * Only switches the title and start button text; the saved order is a grab either way.
     */
    private boolean preorder = false;

    private boolean paused = false;

    /**
     * Ticket type codes from an order being edited, indexed in step with that order's passengers;
     * null for a new grab.
     */
    private List<String> passengerTypeCodes;

    /**
     * Clears every cache first so filters and passengers from an earlier grab do not show up here,
     * then refills them from whichever extras are present.
     */
    private void initFromIntent() {
        CacheUtil.setPassengers(null);
        CacheUtil.setTrainFilter(null);
        CacheUtil.setSeatFilter(null);
        TrainOrderSession.setAvailableSeats(null);
        blockUsername = getIntent().getBooleanExtra("block_username", false);
        preorder = getIntent().getBooleanExtra("preorder", false);
        sealTime = getIntent().getLongExtra("seal_time", 0);
        String trainNo = getIntent().getStringExtra("selected_train");
        startStationNo = getIntent().getStringExtra("start_station_no");
        endStationNo = getIntent().getStringExtra("end_station_no");
        // A single train number from the launch becomes a one-entry train filter that holds only
        // the train number.
        if (trainNo != null) {
            List<QueryTicketData> trainFilter = new ArrayList<QueryTicketNewResponse.QueryTicketData>();
            QueryTicketData train = new QueryTicketData();
            train.trainNumber = trainNo;
            trainFilter.add(train);
            CacheUtil.setTrainFilter(trainFilter);
        }
        Object seatExtra = getIntent().getSerializableExtra("selected_seat");
        // Only a SeatInfo extra turns into a seat filter; any other type stored under this key is
        // ignored.
        SeatInfo seat = seatExtra instanceof SeatInfo ? (SeatInfo) seatExtra : null;
        if (seat != null) {
            List<SeatInfo> seatFilter = new ArrayList<QueryTicketNewResponse.SeatInfo>();
            seatFilter.add(seat);
            CacheUtil.setSeatFilter(seatFilter);
        }
        // A grab opened from the list to edit shows its own route, day, trains, seats and passengers.
        AutoSubmitOrderItem order = getIntent().getParcelableExtra("order");
        // When an order is being edited, its stored values replace the plain extras read above.
        if (order != null) {
            AppUtil.saveFromStation(this, station(order.fromCity, order.fromCityCode));
            AppUtil.saveToStation(this, station(order.toCity, order.toCityCode));
            // Only the first date is used, and it is expected in the "yyyy-MM-dd" form that
            // saveOrder writes. A month part of "03" becomes Calendar month 2, because Calendar
            // months count from zero.
            String[] day = order.trainDate.get(0).split("-");
            Calendar date = CalendarUtil.getCurrentCalendar();
            date.set(Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[2]));
            TrainOrderSession.saveTicketDate(this, date);
            // A null trainCode means the order accepts any train, so no train filter is set in
            // that case.
            if (order.trainCode != null) {
                List<QueryTicketData> trainFilter = new ArrayList<QueryTicketNewResponse.QueryTicketData>();
                for (String code : order.trainCode) {
                    QueryTicketData train = new QueryTicketData();
                    train.trainNumber = code;
                    trainFilter.add(train);
                }
                CacheUtil.setTrainFilter(trainFilter);
            }
            List<SeatInfo> seatFilter = new ArrayList<QueryTicketNewResponse.SeatInfo>();
            // Seat names are recovered by matching each code against the values of the seat type
            // map. If several keys match, the last one found wins; if none matches, the name stays
            // null.
            for (String code : order.seatType) {
                SeatInfo orderSeat = new SeatInfo();
                orderSeat.code = code;
                for (Map.Entry<String, String> type : DictUtil.getSeatTypeCodeMap().entrySet()) {
                    orderSeat.name = code.equals(type.getValue()) ? type.getKey() : orderSeat.name;
                }
                seatFilter.add(orderSeat);
            }
            CacheUtil.setSeatFilter(seatFilter);
            // The order's passenger list is wrapped in a new list, so that the list placed in the
            // cache is not the order's own list.
            CacheUtil.setPassengers(new ArrayList<PassengerInfo>(order.passenger));
            passengerTypeCodes = order.ticketType;
        }
        ticketTypes = new ArrayList<Item>();
        ticketTypes.add(new Item("成人", "1"));
        ticketTypes.add(new Item("儿童", "2"));
        ticketTypes.add(new Item("残军", "4"));
    }

    /**
     * Builds a Station that carries only a name and a code, which is all that saveOrder and the
     * labels read from it.
     */
    private static Station station(String name, String code) {
        Station station = new Station();
        station.setName(name);
        station.setCode(code);
        return station;
    }

    /**
     * initFromIntent has to run first, because the rows built below come from
     * CacheUtil.getPassengers, which it resets and seeds.
     */
    private void initViews() {
        initFromIntent();
        headDeleteButton = (Button) this.findViewById(R.id.head_delete);
        headDeleteButton.setOnClickListener(this);

        titleText = (TextView) this.findViewById(R.id.head_title);
        titleText.setText(preorder ? R.string.trainfinder2_title_preorder_ticket : R.string.trainfinder2_title_grab_title);
        startGrabButton = (Button) this.findViewById(R.id.grab_ticket_start_auto_grab_btn);
        startGrabButton.setOnClickListener(this);
        startGrabButton.setText(preorder ? R.string.trainfinder_grab_action_preorder : R.string.trainfinder2_title_grab_ticket);

        stationFromText = (TextView) this
                .findViewById(R.id.grab_tickets_station_from_title);
        stationToText = (TextView) this
                .findViewById(R.id.grab_tickets_station_to_title);

        trainDateText = (TextView) this.findViewById(R.id.grab_train_date);
        trainDateParent = (ViewGroup) this
                .findViewById(R.id.grab_train_date_parent);

        trainTypeText = (TextView) this.findViewById(R.id.grab_train_type);
        trainTypeParent = (ViewGroup) this
                .findViewById(R.id.grab_train_type_parent);

        seatTypeText = (TextView) this.findViewById(R.id.grab_seat_type);
        seatTypeParent = (ViewGroup) this
                .findViewById(R.id.grab_seat_type_parent);

        passengerFormsParent = (ViewGroup) this.findViewById(R.id.grab_passenger_forms_parent_layout);
        List<PassengerInfo> passengersSelected = CacheUtil.getPassengers();
        int passengerCount = passengersSelected == null ? 0 : passengersSelected.size();

        passengerRows = new ArrayList<PassengerRow>(passengerCount);
        if (passengerCount > 0) {
            for (int i = 0; i < passengerCount; i++) {
                PassengerInfo passenger = passengersSelected.get(i);
                String passengerTypeCode = passenger.passengerTypeCode;
                // The edited order's ticket type for the same index wins over the passenger's own
                // type code. Both lists were written side by side by saveOrder, so they have the
                // same length.
                if (this.passengerTypeCodes != null && this.passengerTypeCodes.get(i) != null) {
                    passengerTypeCode = this.passengerTypeCodes.get(i);
                }

                // 每一个显示为一行
                PassengerRow passengerRow = new PassengerRow(passenger,
                        passengerTypeCode);
                passengerRows.add(passengerRow);
                passengerFormsParent.addView(passengerRow.getRowView());
            }
        } else {
            // With no passengers, a hint view fills the area instead. removePassengerRow and
            // onActivityResult restore the same hint when the list empties again.
            View itsView = getLayoutInflater().inflate(R.layout.tf_grab_ticket_notification, passengerFormsParent, false);
            passengerFormsParent.addView(itsView);
        }

        stationFromText.setOnClickListener(this);
        stationToText.setOnClickListener(this);
        trainDateParent.setOnClickListener(this);
        trainTypeParent.setOnClickListener(this);
        seatTypeParent.setOnClickListener(this);
        View swapBtn =  findViewById(R.id.grab_tickets_swap_from_to_station);
        swapBtn.setOnClickListener(this);
        findViewById(R.id.grab_add_passenger_btn).setOnClickListener(this);
    }

    /**
     * Returns the login state read right after starting the dialog or login screen, so it is false
     * while the user still has to log in. The caller's action then does not run, and the user has
     * to tap again after returning; the login result comes back with request code 1.
     */
    private boolean ensureLoggedIn() {
        // 如果没有登录或者登录限制，进入登录界面
        if (CacheUtil.needsRelogin()) {
            // An expired session gets a confirmation first; confirming clears the cached user and
            // UserModel before the login screen opens.
            ConfirmDialog.create(this, new ConfirmDialog.Listener() {

                        @Override
                        public void onConfirm() {
                            CacheUtil.setUser((TFUserItem) null);
                            UserModel.clear();
                            Intent intent = new Intent(TFGrabTicketsActivity.this, TFLoginFragActivity.class);
                            intent.putExtra("key_launch_from",
                                    "launch_from_ticket_list");
                            intent.putExtra("key_block_username",
                                    blockUsername);
                            startActivityForResult(intent,
                                    1);
                        }

                        @Override
                        public void onSecondary() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, R.string.trainfinder2_confirm_grab_ticket,
                    R.string.trainfinder2_login,
                    R.string.trainfinder2_cancel).show();
        } else if (!CacheUtil.isLoggedIn()) {
            Intent intent = new Intent(TFGrabTicketsActivity.this, TFLoginFragActivity.class);
            intent.putExtra("key_launch_from",
                    "launch_from_ticket_list");
            intent.putExtra("key_block_username",
                    blockUsername);
            startActivityForResult(intent,
                    1);
        }
        return CacheUtil.isLoggedIn();
    }

    /**
     * Every click branch in onClick is gated by this check, and it currently always passes.
     */
    private boolean isActionAllowed() {
        return  true;
    }

    /**
     * Font size follows name length. For the departure station: 1–3 characters get 28, 4 get 22,
     * anything longer gets 18, and empty text gets 15. The arrival station is sized the same way.
     */
    private void adjustStationTextSize() {
        if (null != stationFromText.getText()) {
            String stationFrom = stationFromText.getText().toString();
            if (stationFrom.length() > 0 && stationFrom.length() <= 3) {
                stationFromText.setTextSize(28);
            } else if (stationFrom.length() > 3 && stationFrom.length() <= 4) {
                stationFromText.setTextSize(22);
            } else if (stationFrom.length() > 4) {
                stationFromText.setTextSize(18);
            } else {
                stationFromText.setTextSize(15);
            }
        }
        if (null != stationToText.getText()) {
            String stationTo = stationToText.getText().toString();
            if (stationTo.length() > 0 && stationTo.length() <= 3) {
                stationToText.setTextSize(28);
            } else if (stationTo.length() > 3 && stationTo.length() <= 4) {
                stationToText.setTextSize(22);
            } else if (stationTo.length() > 4) {
                stationToText.setTextSize(18);
            } else {
                stationToText.setTextSize(15);
            }
        }
    }

    /**
     * Joins the filtered train numbers with commas and then deletes the trailing one, so a filter
     * of G1 and D5 shows "G1,D5". A non-empty list guarantees that there is a comma to delete.
     */
    private void updateTrainTypeText() {
        List<QueryTicketData> trainFilter = CacheUtil.getTrainFilter();
        if (trainFilter == null || trainFilter.isEmpty()) {
            trainTypeText.setText(R.string.trainfinder2_title_grab_no_limit);
        } else {
            StringBuilder trains = new StringBuilder("");
            for (QueryTicketNewResponse.QueryTicketData train : trainFilter) {
                trains.append(train.trainNumber + ",");
            }
            trains.deleteCharAt(trains.length() - 1);
            trainTypeText.setText(trains);
        }
    }

    /**
     * Same joining as the train label, but trimmed with substring; a seat whose name is null shows
     * the text "null".
     */
    private void updateSeatTypeText() {
        List<SeatInfo> seatFilter = CacheUtil.getSeatFilter();
        if (seatFilter == null || seatFilter.isEmpty()) {
            seatTypeText.setText(R.string.trainfinder2_title_grab_no_limit);
        } else {
            StringBuilder text = new StringBuilder("");
            for (SeatInfo seat : seatFilter) {
                text.append(seat.name + ",");
            }
            String typeStr = text.toString();
            typeStr = typeStr.substring(0, typeStr.length() - 1);
            seatTypeText.setText(typeStr);
        }
    }

    /**
     * The factory is asked for presenter id 89, and the result is cast to LegacyControl;
     * getPresenter calls this on every use instead of keeping the result.
     */
    protected LegacyControl createPresenter() {
        return (LegacyControl) PresenterFactory.getInstance(this)
                .create(89, this);
    }

    /**
     * Pairs one passenger with the ticket type chosen for them and owns that passenger's inflated
     * row view. The row view and its delete button both carry this object as their tag, so onClick
     * can get it back from the clicked view.
     */
    private class PassengerRow {
        private ViewGroup rowView;
        private TextView nameText;
        private View deleteButton;

        private TextView typeText;
        private String passengerType;

        private QueryPassengersResponse.PassengerInfo passenger;

        @SuppressWarnings("unchecked")
        public PassengerRow(QueryPassengersResponse.PassengerInfo passenger, String passengerType) {
            super();

            this.passenger = passenger;
            this.passengerType = passengerType;
            rowView = (ViewGroup) LayoutInflater.from(TFGrabTicketsActivity.this)
                    .inflate(
                            R.layout.tf_grab_added_passengers_passenger_info_layout,
                            null);

            // 把该row放在根view的tag里，用于封装数据
            rowView.setTag(this);
            rowView.setOnClickListener(TFGrabTicketsActivity.this);

            deleteButton = rowView
                    .findViewById(R.id.grab_passenger_info_delete_btn);
            nameText = (TextView) rowView
                    .findViewById(R.id.grab_passenger_info_passenger_name);

            typeText = (TextView) rowView.findViewById(R.id.grab_ticket_type);
            // 在此处更新页面控件内容
            if (passenger != null) {
                String passengerName = passenger.name;
                if (passengerName != null) {
                    // ASCII dots and bullet characters in names are shown as the middle dot "·".
                    passengerName = passengerName.replace(".", "·")
                                                .replace("•", "·");
                }
                nameText.setText(passengerName);
                // The label is looked up by type code; an unknown code leaves the label empty
                // (null text).
                typeText.setText((CharSequence) PassengerTypeUtil
                        .getTypeNameMap().get(this.passengerType));
            }

            deleteButton.setOnClickListener(TFGrabTicketsActivity.this);
            deleteButton.setTag(this);
        }

        public PassengerInfo getPassenger() {
            return passenger;
        }

        @SuppressWarnings("unchecked")
        public void setPassengerType(String type) {
            passengerType = type;
            typeText.setText((CharSequence) PassengerTypeUtil
                    .getTypeNameMap().get(type));
        }

        public ViewGroup getRowView() {
            return rowView;
        }

        public String getPassengerType() {
            return passengerType;
        }

        /**
         * True when the chosen type differs from the passenger's own type code; this requires
         * passenger.passengerTypeCode to be non-null.
         */
        public boolean isTypeOverridden() {
            return passenger.passengerTypeCode.equals(passengerType) ? false :
                    true;
        }
    }

    /**
     * Removes the row from all three places it lives: the view tree, the cached selection and
     * passengerRows. All three must stay in step, because onActivityResult rebuilds rows from the
     * cache and saveOrder reads passengerRows.
     */
    private void removePassengerRow(PassengerRow passengerRow) {
        if (passengerRow != null) {
            // view中移除
            passengerFormsParent.removeView(passengerRow.getRowView());
            // 没有乘客时显示提示
            if (passengerFormsParent.getChildCount() == 0) {
                View itsView = getLayoutInflater().inflate(R.layout.tf_grab_ticket_notification, passengerFormsParent, false);
                passengerFormsParent.addView(itsView);
            }
            // select passengers中移除
            List<PassengerInfo> selected = CacheUtil.getPassengers();
            if (selected != null) {
                selected.remove(passengerRow.getPassenger());
            }
            // passengerRows中移除
            passengerRows.remove(passengerRow);

        }
    }

    /**
     * Saves the grab (the one being edited, else a new one) with the chosen stations, date, trains (none
     * means any), seats (none means every seat of the chosen trains) and passengers, set to running, and
     * returns it to the list, which starts grabbing it.
     */
    private void saveOrder() {
        Station from = StationUtil.getFromStation(this);
        Station to = StationUtil.getToStation(this);
        List<SeatInfo> seats = CacheUtil.getSeatFilter();
        // An empty seat filter falls back to the seats stored in TrainOrderSession. initFromIntent
        // cleared that value, so it is only present if another screen set it afterwards.
        if (seats == null || seats.isEmpty()) {
            seats = TrainOrderSession.getAvailableSeats();
        }
        // The checks run in order (from station, to station, seats, passengers), and only the
        // first one that fails is reported.
        if (from == null) {
            ToastUtil.show(this, getString(R.string.trainfinder2_error_no_from));
            return;
        } else if (to == null) {
            ToastUtil.show(this, getString(R.string.trainfinder2_error_no_to));
            return;
        } else if (seats == null || seats.isEmpty()) {
            ToastUtil.show(this, "请选择席别");
            return;
        } else if (passengerRows == null || passengerRows.isEmpty()) {
            ToastUtil.show(this, "请添加乘客");
            return;
        }
        // Reusing the order from the launch extra lets createOrUpdate update that stored row
        // rather than insert a second one.
        AutoSubmitOrderItem order = getIntent().getParcelableExtra("order");
        if (order == null) {
            order = new AutoSubmitOrderItem();
        }
        // The owner is the saved login name, or the empty string when none is stored.
        order.owner = getSharedPreferences("sp_user_config", Context.MODE_PRIVATE)
                .getString("tag_user_login_name", "");
        order.type = AutoSubmitOrderItem.TYPE_GRAB;
        order.state = AutoSubmitOrderItem.STATE_RUNNING;
        order.sealTime = sealTime;
        // Editing restarts the grab: the state goes back to running and the try count to zero.
        order.triedTimes = 0;
        order.fromCity = from.getName();
        order.fromCityCode = from.getCode();
        order.toCity = to.getName();
        order.toCityCode = to.getCode();
        Calendar date = StationUtil.getTrainDate(this);
        order.trainDate = new ArrayList<String>();
        // When no date was chosen, the current time is used; the "yyyy-MM-dd" form is the one
        // initFromIntent parses back when editing.
        order.trainDate.add(DateFormatUtil.format(date == null ? CalendarUtil.now() : date, "yyyy-MM-dd",
                Locale.CHINA));
        List<QueryTicketData> trains = CacheUtil.getTrainFilter();
        // Reset to null first, so an edited order whose train filter was cleared goes back to
        // accepting any train.
        order.trainCode = null;
        if (trains != null && !trains.isEmpty()) {
            order.trainCode = new ArrayList<String>();
            for (QueryTicketData train : trains) {
                order.trainCode.add(train.trainNumber);
            }
        }
        order.seatType = new ArrayList<String>();
        for (SeatInfo seat : seats) {
            order.seatType.add(seat.code);
        }
        order.passenger = new ArrayList<PassengerInfo>();
        order.ticketType = new ArrayList<String>();
        StringBuilder names = new StringBuilder();
        // Passengers and ticket types are added at the same index. passengerName joins the names
        // with commas, for example "A,B".
        for (PassengerRow row : passengerRows) {
            order.passenger.add(row.getPassenger());
            order.ticketType.add(row.getPassengerType());
            names.append(names.length() > 0 ? "," : "").append(row.getPassenger().name);
        }
        order.passengerName = names.toString();
        // On a database error the failure is logged and the screen stays open with no result set.
        try {
            orderDao.createOrUpdate(order);
        } catch (SQLException e) {
            AppLog.e(LOG_TAG, "saveOrder(): " + e);
            return;
        }
        // The caller receives the saved order under "order".
        setResult(RESULT_OK, new Intent().putExtra("order", order));
        finish();
    }

    protected BasePresenter getPresenter() {
        return createPresenter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.d(LOG_TAG, "onActivityResult()");
        if (requestCode == 18 &&
                resultCode == RESULT_OK) {// 从乘客界面返回,把选择的乘客添加到乘客表单
            // Every passenger row is rebuilt from the cached selection. The old rows are only
            // checked to carry over ticket types the user had changed by hand.
            passengerFormsParent.removeAllViews();

            List<PassengerInfo> passengerSelected = CacheUtil.getPassengers();
            AppLog.d(LOG_TAG, "onActivityResult:passengersSelected=" + Utils.toString(passengerSelected));
            int passengerCount = passengerSelected == null ? 0 : passengerSelected.size();
            List<PassengerRow> newPassengerRows = new ArrayList<PassengerRow>(passengerCount);

            if (passengerCount > 0) {
                for (QueryPassengersResponse.PassengerInfo passenger : passengerSelected) {
                    PassengerRow passengerRow = new PassengerRow(passenger, passenger.passengerTypeCode);
                    newPassengerRows.add(passengerRow);

                    // A type is carried over only from a row whose type was overridden, and only
                    // when the ID number, name and ID type code all match; the first such row
                    // wins.
                    for (PassengerRow row : passengerRows) {
                        QueryPassengersResponse.PassengerInfo existedPassenger = row.getPassenger();
                        if (row.isTypeOverridden()) {
                            if (passenger.passengerIdNo != null
                                    && passenger.passengerIdNo.equals(existedPassenger.passengerIdNo)
                                    && passenger.name != null
                                    && passenger.name.equals(existedPassenger.name)
                                    && passenger.passengerIdTypeCode != null
                                    && passenger.passengerIdTypeCode.equals(existedPassenger.passengerIdTypeCode)) {
                                passengerRow.setPassengerType(row.getPassengerType());
                                break;
                            }
                        }
                    }
                    passengerFormsParent.addView(passengerRow.getRowView());
                }
            } else {
                View itsView = getLayoutInflater().inflate(R.layout.tf_grab_ticket_notification, passengerFormsParent, false);
                passengerFormsParent.addView(itsView);
            }

            // The old rows are cleared and then replaced by the new list, which becomes what
            // saveOrder reads.
            passengerRows.clear();
            passengerRows = newPassengerRows;
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {// 从席别选择界面返回
            updateSeatTypeText();
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {// 从车次选择界面返回
            updateTrainTypeText();
        } else if (requestCode == 1
                && resultCode == RESULT_OK) {
            // 重新登录成功.
            SharedPreferences userConfig = getSharedPreferences("sp_user_config", Context.MODE_PRIVATE);
            userConfig.getString("tag_user_login_name", "");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 乘客添加
            case R.id.grab_add_passenger_btn:
                if (isActionAllowed() && ensureLoggedIn()) {
                    TFPassengerShowActivity.launch(this);
                }
                break;
            // 乘客行，选择车票类型
            case R.id.grab_view:
                if (isActionAllowed()) {
                    // The tag holds the tapped PassengerRow. showDialog(0) calls onCreateDialog
                    // only the first time and onPrepareDialog on every showing.
                    passengerToSelectType = (PassengerRow) v.getTag();
                    showDialog(0);
                }
                break;
            case R.id.grab_passenger_info_delete_btn:
                if (isActionAllowed()) {
                    PassengerRow row = (PassengerRow) v.getTag();
                    removePassengerRow(row);
                }
                break;
            // 车次选择
            case R.id.grab_train_type_parent:
                if (isActionAllowed()) {
                    // Picking trains needs both stations set and their codes to differ; otherwise
                    // a toast names the first problem found.
                    if (StationUtil.getFromStation(this) == null) {
                        ToastUtil.show(this, this.getString(R.string.trainfinder2_error_no_from));
                    } else if (StationUtil.getToStation(this) == null) {
                        ToastUtil.show(this, this.getString(R.string.trainfinder2_error_no_to));
                    } else if (StationUtil.getFromStation(this).getCode() != null && StationUtil.getFromStation(this).getCode().equals(
                            StationUtil.getToStation(this).getCode())) {
                        ToastUtil.show(this, this.getString(R.string.trainfinder2_tips_submit_ticket_from_to_station_equal));
                    } else {
                        TFGrabTicketsTrainNoActivity.start(this);
                    }
                }
                break;
            case R.id.grab_seat_type_parent:
                if (isActionAllowed()) {
                    TFGrabTicketsSeatTypeActivity.start(this);
                }
                break;
            case R.id.grab_ticket_start_auto_grab_btn:
                UmengAnalytics.onEvent(this, "click_start_grab_ticket");
                // Saving only happens if the user is already logged in. If ensureLoggedIn had to
                // open the login screen, the user taps start again after returning.
                if (isActionAllowed() && ensureLoggedIn()) {
                    saveOrder();
                }
                break;
            case R.id.head_back_btn_parent_layout:
                onBackPressed();
                break;
        }
    }

    /**
     * setContentView must come before initViews, which looks up views by id. initViews must come
     * before the dialog helper, because initFromIntent builds the ticketTypes list the helper
     * receives.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_grab_tickets_activity);
        initViews();
        final String broadcastAction = "cn.jalvetix.trainfinder.receiver.train.grab_ticket_action";
        IntentFilter intentFilter = new IntentFilter(broadcastAction);
        dialogHelper = new TicketDialogHelper(this, ticketTypes, null, null, this);
        orderDao = DatabaseHelper.getInstance(this).getOrderDao();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                String passengerType = passengerToSelectType == null ? ticketTypes.get(0).code
                        : passengerToSelectType.getPassengerType();
                dialog = this.dialog = dialogHelper.createDialog(passengerType);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 0:
                String passengerType = passengerToSelectType == null ? ticketTypes.get(0).code
                        : passengerToSelectType.getPassengerType();
                dialogHelper.bindDialog(passengerType);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // 后退
        this.findViewById(R.id.head_back_btn_parent_layout).setOnClickListener(
                this);
        // 车站选择
        Station fromStation = StationUtil.getFromStation(this);
        Station toStation = StationUtil.getToStation(this);

        updateTrainTypeText();
        updateSeatTypeText();

        if (fromStation != null) {
            stationFromText.setText(fromStation.getName());
        } else {
            stationFromText.setText(this.getString(R.string.trainfinder2_title_not_select_station));
        }
        if (toStation != null) {
            stationToText.setText(toStation.getName());
        } else {
            stationToText.setText(this.getString(R.string.trainfinder2_title_not_select_station));
        }
        adjustStationTextSize();

        // 日期选择
        if (StationUtil.getTrainDate(this) != null) {
            String dateString = DateUtil.format("%4d年%2d月%2d日",
                    StationUtil.getTrainDate(this));
            trainDateText.setText(dateString);
        }
        AppLog.d(LOG_TAG, "onResume()");

    }

    /**
     * Opens this screen for editing an existing order; the order's own seal time is passed along,
     * and the edited order comes back under "order" with RESULT_OK.
     */
    public static void launchForOrder(Activity activity,
            AutoSubmitOrderItem order, int requestCode, boolean blockUsername) {
        Intent intent = new Intent(activity, TFGrabTicketsActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("preorder", false);
        intent.putExtra("seal_time", order.sealTime);
        intent.putExtra("block_username", blockUsername);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens a blank grab screen for a result; without order, train or seat extras, every filter
     * starts empty.
     */
    public static void launchFromList(Activity activity,
            boolean launchFromList, int requestCode, boolean blockUsername) {
        Intent intent = new Intent(activity, TFGrabTicketsActivity.class);
        intent.putExtra("launch_from_list", launchFromList);
        intent.putExtra("block_username", blockUsername);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Start grabbing activity with selected seat and train no.
     *
     * @param seat
     *         , could be null.
     * @param trainNo
     *         , could be null.
     */
    public static void startGrabWithSelection(Context context, String trainNo,
            String seat) {
        // Delegates with blockUsername false and a seal time of 0.
        startGrabWithSealTime(context, trainNo, seat, false, 0);
    }

    /**
     * Started with startActivity rather than for a result, so the result set by saveOrder is not
     * delivered to any caller.
     */
    public static void startGrabWithSealTime(Context context, String trainNo,
            String seat, boolean blockUsername, long sealTime) {
        Intent intent = new Intent(context, TFGrabTicketsActivity.class);
        intent.putExtra("selected_train", trainNo);
        intent.putExtra("selected_seat", seat);
        intent.putExtra("preorder", false);
        intent.putExtra("seal_time", sealTime);
        intent.putExtra("block_username", blockUsername);
        context.startActivity(intent);
    }

    @Override
    public void onTrainSelected(@SuppressWarnings("rawtypes") String code, String name) {
    }

    @Override
    public void onSeatSelected(String code, String name) {
    }

    /**
     * Applies the chosen code to the row tapped last. dismissDialog(0) hides the dialog but keeps
     * it, so onPrepareDialog can rebind it on the next showing.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void onTypeSelected(String code, String name) {
        if (passengerToSelectType != null) {
            passengerToSelectType.setPassengerType(code);
        }
        dismissDialog(0);
    }

    @Override
    public void onPassengerSelected(PassengerInfo passenger) {
    }

    @SuppressWarnings({"rawtypes", "serial"})
    @Override
    public void onTicketItemSelected(Item item) {
    }
}
