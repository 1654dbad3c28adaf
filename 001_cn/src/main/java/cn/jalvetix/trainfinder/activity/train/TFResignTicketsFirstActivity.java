/*
 * Collects the new arrival station, travel date and only-DG filter for changing an existing
 * ticket, starting from the original trip passed in the intent. initData turns the passed station
 * names into Station objects and saves them, and the date, through AppUtil and TrainOrderSession.
 * onResume reloads from there the destination picked in the station list and the date held by the
 * SearchView presenter. On confirm, a purchase order goes straight to the ticket list; otherwise
 * the script engine's PrepareResignAction runs first and the ticket list opens only on success. A
 * login-related failure sends the user to the login screen and, after a successful login, to the
 * order list.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.common.util.AppUtil;
import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.DateUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.StationUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.StationManager;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.ui.control.SearchPresenter;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.control.SearchView;
import cn.jalvetix.trainfinder.item.Bulletin;
import cn.jalvetix.trainfinder.model.item.CheckVerisonData;
import cn.jalvetix.trainfinder.widget.calendarnew.CalendarDialog;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.domain.Station;
import com.jalvetix.train12306.response.ResignPrepareResponse;
import com.jalvetix.train12306.response.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TFResignTicketsFirstActivity extends BaseActivity implements SearchPresenter, View.OnClickListener
{
    private String logTag = TFResignTicketsFirstActivity.class.getSimpleName();

    /**
     * Intent extra keys written by startResign and read by initData; both sides must use the same
     * key for each value.
     */
    private static final String RESIGN_EXTRA_IS_PUR_ORDER = "extra_resign_is_pur_order";
    private static final String RESIGN_EXTRA_IS_TRANSITION = "extra_resign_is_transition";
    private static final String RESIGN_EXTRA_SEQUENCE_NO = "extra_resign_sequence_no";
    private static final String RESIGN_EXTRA_TICKET_INFO = "extra_resign_ticket_info";
    private static final String RESIGN_EXTRA_FROM_STATION_CODE = "extra_resign_from_station_code";
    private static final String RESIGN_EXTRA_TO_STATION_CODE = "extra_resign_to_station_code";
    private static final String RESIGN_EXTRA_TRAIN_DATE = "extra_resign_train_date";

    /**
     * Request code for the login screen opened when PrepareResignAction fails for a login reason;
     * onActivityResult matches on it.
     */
    private static final int REQUEST_CODE_LOGIN = 1;

    /**
     * Picks the confirm path in onClick: true skips PrepareResignAction and opens the ticket list
     * directly.
     */
    private boolean purchaseOrder;
    /**
     * When true, initViews greys out the destination row and gives it no click listener, so the
     * arrival station cannot be changed from this screen.
     */
    private boolean transition;
    private String sequenceNo;
    private String ticketInfo;
    private String trainDate;
    private String fromStationCode;
    private String toStationCode;
    /**
     * Arrival code as first resolved in initData and never reassigned; submitResign compares the
     * current toStationCode with it to tell whether the destination changed.
     */
    private String initialToStationCode;
    private String fromStationName;
    private String toStationName;

    private TextView fromCityView;
    private TextView toCityView;
    private TextView ticketDateView;
    private ImageView onlyDGImage;

    private CalendarDialog calendarDialog;

    private Station fromStation;
    private Station toStation;

    /**
     * Passed to the station list; the only picker this screen opens is the destination one, which
     * sets it to 2 first.
     */
    private int stationSelectType = 1;
    /**
     * Parsed from the train-date extra in initData and read by initViews, so initData must run
     * first.
     */
    private Calendar trainCalendar;

    @Override
    protected BasePresenter createPresenter()
    {
        return buildPresenter();
    }

    /**
     * Packs the original trip into extras; the from/to arguments are read back as station names in
     * initData. With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing instance of this
     * screen in the task are closed.
     */
    public static void startResign(Context context, boolean purchaseOrder, boolean transition, String sequenceNo,
                                   String ticketInfo, String trainDate, String fromStationCode, String toStationCode)
    {
        Intent intent = new Intent(context, TFResignTicketsFirstActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra(RESIGN_EXTRA_IS_PUR_ORDER, purchaseOrder);
        intent.putExtra(RESIGN_EXTRA_IS_TRANSITION, transition);

        intent.putExtra(RESIGN_EXTRA_FROM_STATION_CODE, fromStationCode);
        intent.putExtra(RESIGN_EXTRA_TO_STATION_CODE, toStationCode);
        intent.putExtra(RESIGN_EXTRA_TRAIN_DATE, trainDate);
        intent.putExtra(RESIGN_EXTRA_SEQUENCE_NO, sequenceNo);
        intent.putExtra(RESIGN_EXTRA_TICKET_INFO, ticketInfo);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_resign_tickets_first_activity);

        // initData must run before initViews, which reads the station names, the transition flag
        // and trainCalendar that it sets.
        initData();
        initViews();
    }

    @Override
    public void onResume()
    {
        LogUtil.debug(logTag, "onResume()");
        UmengAnalytics.onPageResume(getClass().getSimpleName());

        // The presenter takes the travel date kept in the session (the ticket's date, or the one picked).
        ((SearchView) presenter).setTicketDate(TrainOrderSession.getTicketCalendar(this));

        fromCityView.setText(fromStationName);
        // The destination is reloaded from AppUtil on every resume, so a station chosen in the
        // station list replaces the one from initData; when none is stored, the placeholder text
        // shows and toStationCode keeps its previous value.
        Station toStation = AppUtil.getToStation(this);
        if (null != toStation)
        {
            toCityView.setText(toStation.getName());
            toStationCode = toStation.getCode();
        }
        else {
            toCityView.setText(getString(R.string.trainfinder2_title_not_select_station));
        }
        this.toStation = toStation;
        AppUtil.saveToStation(this, toStation);

        // Shows the presenter's date through DateFormatUtil, replacing the yyyy-MM-dd text set in
        // initViews.
        if (null != ((SearchView) presenter).getTicketDate())
        {
            Calendar cale = ((SearchView) presenter).getTicketDate();
            String showDate = DateFormatUtil.formatDate(cale.get(Calendar.YEAR), cale.get(Calendar.MONTH),
                    cale.get(Calendar.DATE));
            ticketDateView.setText(showDate);
        }

        if (null != TrainOrderSession.getLoginUser())
        {
            LogUtil.debug(logTag, "" + TrainOrderSession.getLoginUser().realName);
        }

        // Keeps the only-DG icon in step with the stored flag, which toggleOnlyDG also writes.
        if (CacheUtils.getIsOnlyDGtrain())
        {
            onlyDGImage.setImageResource(R.drawable.trainfinder_is_only_d_g_train_open);
        }
        else {
            onlyDGImage.setImageResource(R.drawable.trainfinder_is_only_d_g_train_close);
        }

        // Sets the resign flag in CacheUtils again on every resume.
        CacheUtils.setIsResign(true);

        super.onResume();
    }

    /**
     * The from/to extras hold station names; each is looked up with StationUtil.getStationByName
     * to fill a Station with code, pinyin, short pinyin and, when present, a hot index parsed as
     * an int. Both Stations are saved through AppUtil and the parsed date through
     * TrainOrderSession, where onResume reads them back.
     */
    private void initData()
    {
        Intent intent = getIntent();

        purchaseOrder = intent.getBooleanExtra(RESIGN_EXTRA_IS_PUR_ORDER, false);
        transition = intent.getBooleanExtra(RESIGN_EXTRA_IS_TRANSITION, false);
        sequenceNo = intent.getStringExtra(RESIGN_EXTRA_SEQUENCE_NO);
        ticketInfo = intent.getStringExtra(RESIGN_EXTRA_TICKET_INFO);

        fromStationName = intent.getStringExtra(RESIGN_EXTRA_FROM_STATION_CODE);
        fromStationCode = StationUtil.getStationByName(fromStationName).getCode();

        toStationName = intent.getStringExtra(RESIGN_EXTRA_TO_STATION_CODE);
        toStationCode = StationUtil.getStationByName(toStationName).getCode();
        initialToStationCode = StationUtil.getStationByName(toStationName).getCode();

        fromStation = new Station();
        fromStation.setName(fromStationName);
        fromStation.setCode(fromStationCode);
        fromStation.setNamePinyin(StationUtil.getStationByName(fromStationName).getPinyin());
        String fromHotIndex = StationUtil.getStationByName(fromStationName).getindex();
        // The hot index may be absent; the Station's hot index is then left unset.
        if (null != fromHotIndex)
        {
            fromStation.setHotIndex(Integer.parseInt(fromHotIndex));
        }
        fromStation.setNameShortPinyin(StationUtil.getStationByName(fromStationName).getJianPin());
        AppUtil.saveFromStation(TFResignTicketsFirstActivity.this, fromStation);

        toStation = new Station();
        toStation.setName(toStationName);
        toStation.setCode(toStationCode);
        toStation.setNamePinyin(StationUtil.getStationByName(toStationName).getPinyin());
        String toHotIndex = StationUtil.getStationByName(toStationName).getindex();
        if (null != toHotIndex)
        {
            toStation.setHotIndex(Integer.parseInt(toHotIndex));
        }
        toStation.setNameShortPinyin(StationUtil.getStationByName(toStationName).getJianPin());
        AppUtil.saveToStation(TFResignTicketsFirstActivity.this, toStation);

        trainDate = intent.getStringExtra(RESIGN_EXTRA_TRAIN_DATE);
        trainCalendar = DateUtil.parseCalendar(trainDate);
        // This becomes the session date that onResume hands to the presenter.
        TrainOrderSession.saveTicketDate(this, trainCalendar);
    }

    private void initViews()
    {
        ((TextView) findViewById(R.id.head_title)).setText("改签");

        fromCityView = (TextView) findViewById(R.id.city_from);
        fromCityView.setText(fromStationName);

        toCityView = (TextView) findViewById(R.id.city_to);
        toCityView.setText(toStationName);

        TextView toStationTitleView = (TextView) findViewById(R.id.station_to_title);
        if (transition)
        {
            toStationTitleView.setTextColor(getResources().getColor(R.color.gray_text_color));
            toCityView.setTextColor(getResources().getColor(R.color.gray_text_color));
        }
        else
        {
            toStationTitleView.setTextColor(getResources().getColor(R.color.trainfinder_gray_text_first));
            toCityView.setTextColor(getResources().getColor(R.color.tf_text_content_color));
            toCityView.setOnClickListener(this);
        }

        ticketDateView = (TextView) findViewById(R.id.ticket_date);

        // Shows trainCalendar's day in yyyy-MM-dd form; formatting, parsing and formatting again
        // with the same pattern gives the same text.
        Date date = new Date(trainCalendar.getTimeInMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = sdf.format(date);
        try
        {
            date = sdf.parse(dateStr);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        ticketDateView.setText(sdf.format(date));

        View ticketDateParentView = findViewById(R.id.ticket_date_parent);
        ticketDateParentView.setOnClickListener(this);

        onlyDGImage = (ImageView) findViewById(R.id.ticket_only_d_g_img_view);
        onlyDGImage.setOnClickListener(this);

        findViewById(R.id.resign_sure_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.city_to:
                LogUtil.debug(logTag, "city_to");
                UmengAnalytics.onEvent(TFResignTicketsFirstActivity.this, "click_resign_cityto");
                // Only the destination can be picked here; the choice comes back through AppUtil
                // and is read in onResume.
                stationSelectType = 2;
                TFStationListActivity.start2(TFResignTicketsFirstActivity.this, stationSelectType);
            break;

            case R.id.ticket_date_parent:
                UmengAnalytics.onEvent(TFResignTicketsFirstActivity.this, "click_resign_date_dlg");
                showDatePicker();
            break;

            case R.id.ticket_only_d_g_img_view:
                UmengAnalytics.onEvent(TFResignTicketsFirstActivity.this, "click_resign_only_d_g");
                toggleOnlyDG();
            break;

            case R.id.resign_sure_button:
                // Equal codes are rejected with a toast; if either code is null the check is
                // skipped and submission goes on.
                if (null != fromStationCode && null != toStationCode)
                {
                    if (fromStationCode.equals(toStationCode))
                    {
                        ToastUtil.show(this, getString(R.string.trainfinder2_tips_submit_ticket_from_to_station_equal));
                        return;
                    }
                }

                // Records the station pair in history and caches both cities before either path
                // leaves this screen.
                StationManager.init(getApplicationContext()).addHistory(fromStation, toStation);

                CacheUtils.setFromCity(StationUtil.findStation(fromStationCode));
                CacheUtils.setToCity(StationUtil.findStation(toStationCode));

                // Non-purchase orders need PrepareResignAction to succeed before the ticket list
                // opens; purchase orders open it at once with the same arguments.
                if (!purchaseOrder)
                {
                    submitResign();
                }
                else
                {
                    TFTicketListActivity.start3(this, true, fromStationCode, toStationCode);
                }
            break;
        }
    }

    /**
     * The dialog is built once and reused, and each call preselects the presenter's current date.
     * A picked date is saved to the session and the presenter, so onResume and later pickers see
     * it; the listener itself does not change the date row text.
     */
    private void showDatePicker()
    {
        if (null == calendarDialog)
        {
            calendarDialog = new CalendarDialog(this, new CalendarDialog.DateSelectListener()
            {
                @Override
                public void onDateSelected(Calendar calendar)
                {
                    TrainOrderSession.saveTicketDate(TFResignTicketsFirstActivity.this, calendar);

                    ((SearchView) presenter).setTicketDate(calendar);

                    LogUtil.debug(logTag, "dateSelected:" + DateFormatUtil.formatCalendar(calendar));
                }
            }, false);
            calendarDialog.setShowFullRange(false);
        }

        Calendar currTicketCale = ((SearchView) presenter).getTicketDate();
        calendarDialog.setSelectedDate(currTicketCale);
        calendarDialog.show();
    }

    /**
     * Flips the stored only-DG flag and swaps the icon to match, so onResume shows the same state
     * later.
     */
    private void toggleOnlyDG()
    {
        if (CacheUtils.getIsOnlyDGtrain())
        {
            CacheUtils.setIsOnlyDGtrain(false);
            onlyDGImage.setImageResource(R.drawable.trainfinder_is_only_d_g_train_close);
        }
        else
        {
            CacheUtils.setIsOnlyDGtrain(true);
            onlyDGImage.setImageResource(R.drawable.trainfinder_is_only_d_g_train_open);
        }
    }

    /**
     * Asks ControlFactory for control 2, with this screen as the callback target, and casts it to
     * SearchView; every later use of presenter in this class relies on that cast.
     */
    protected SearchView buildPresenter()
    {
        return (SearchView) ControlFactory.create(this).getControl(2, this);
    }

    /**
     * Only the in-range case writes newTicketDate to the date row; the two out-of-range cases show
     * a toast and nothing else.
     */
    @Override
    public void onDateCheckFailed(boolean checkOrder, boolean checkBeforeOrder, String newTicketDate)
    {
        if (checkOrder)//代表乘车日期在今天之前.
        {
            ToastUtil.show(TFResignTicketsFirstActivity.this, getString(R.string.trainfinder2_tips_submit_ticket_ticket_date_is_before_today));
        }
        else
        {
            if (checkBeforeOrder)//代表乘车日期在最大乘车日期之后
            {
                ToastUtil.show(TFResignTicketsFirstActivity.this, getString(R.string.trainfinder2_tips_submit_ticket_ticket_date_is_after_max));
            }
            else//乘车日期在合理范围中
            {
                ticketDateView.setText(newTicketDate);
            }
        }
    }

    @Override
    public void onVersionChecked(CheckVerisonData checkVerisonData)
    {
        //do nothing
    }

    @Override
    public void onBulletin(Bulletin bulletin)
    {
        //do nothing
    }

    /**
     * Shows a loading dialog, starts the script engine and runs PrepareResignAction asynchronously
     * with the sequence number, ticket info and a change flag. The flag is "N" while toStationCode
     * still equals initialToStationCode and "Y" once a different destination was picked. Each of
     * the three callback paths dismisses the dialog.
     */
    private void submitResign()
    {
        showLoadingDialogWithMessage("开始改签");

        TrainJsEngine.initEngine(TFResignTicketsFirstActivity.this);

        TrainJsEngine.getInstance().runAsync("PrepareResignAction", new ResponseCallback()
        {
            @Override
            public void fail(Response response)
            {
                // Both callbacks cast to ResignPrepareResponse, so the action must answer with
                // that type.
                onPrepareFail((ResignPrepareResponse) response);
            }

            @Override
            public void succeed(Response response)
            {
                onPrepareSucceed((ResignPrepareResponse) response);
            }

            public void onPrepareSucceed(ResignPrepareResponse response)
            {
                // Success passes the same station codes the purchase-order path uses in onClick.
                TFTicketListActivity.start3(TFResignTicketsFirstActivity.this, true, fromStationCode, toStationCode);

                dismissLoadingDialog2();
            }

            public void onPrepareFail(ResignPrepareResponse response)
            {
                dismissLoadingDialog2();

                // Any of the three login-related messages clears the stored login and opens the
                // login screen; the toast below shows for every failure.
                if (response.message != null && (response.message.contains("用户未登录") || response.message.contains("登录超时") || response.message.contains("其他地点登录")))
                {
                    TrainOrderSession.clearLoginCredentials();

                    Intent intent = new Intent(TFResignTicketsFirstActivity.this, TFLoginFragActivity.class);
                    intent.putExtra("key_launch_from", "launch_from_ticket_list");
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                }

                ToastUtil.show(TFResignTicketsFirstActivity.this, response.message);
            }

            @Override
            public void occurException(Exception e)
            {
                // Exceptions show a fixed resign-failed message instead of any response text.
                dismissLoadingDialog2();

                ToastUtil.show(TFResignTicketsFirstActivity.this,
                        getResources().getString(R.string.flight_tips_order_detail_resign_fail));
                e.printStackTrace();
            }
        }, new Object[]{sequenceNo, ticketInfo, initialToStationCode.equals(toStationCode) ? "N" : "Y"});

    }

    /**
     * After a successful login the resign is not retried; the order list opens and this screen
     * finishes. Other results leave the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK)
        {
            TFOrderListFragActivity.start(TFResignTicketsFirstActivity.this);
            finish();
        }
    }
}
