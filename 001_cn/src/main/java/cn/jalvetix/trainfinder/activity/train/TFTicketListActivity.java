/*
 * Shows the trains between two stations on one day and lets the user filter, sort, price and pick
 * one. parseIntent resolves the stations and the date from the intent, the order parcel and the
 * session, and then loadTicketList starts the train-list query through the script engine.
 * QueryTicketCallback formats each train's seat strings on a worker thread, and uiHandler hands
 * the finished list to showTickets on the main thread. applyFilters narrows the list by the static
 * filter flags, sorts it with one of three comparators and applies the train-number search text.
 * Prices arrive separately, through PriceFetchThread for the whole route or through
 * fetchPricesAndGo for a tapped train; each callback path of fetchPricesAndGo ends by opening the
 * seat-selection screen.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.AppUtil;
import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.DurationFormatter;
import cn.jalvetix.common.util.FavoriteUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.NetworkUtils;
import cn.jalvetix.common.util.SeatCodeUtil;
import cn.jalvetix.common.util.StationUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.item.Bulletin;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.control.SearchView;
import cn.jalvetix.trainfinder.model.adapter.TicketListAdapter2;
import cn.jalvetix.trainfinder.model.item.AutoSubmitOrderItem;
import cn.jalvetix.trainfinder.model.item.CheckVerisonData;
import cn.jalvetix.trainfinder.model.item.TFStationItem;
import cn.jalvetix.trainfinder.ui.control.SearchPresenter;
import cn.jalvetix.trainfinder.widget.TFFlightInfoView;
import cn.jalvetix.trainfinder.widget.calendarnew.CalendarDialog;
import cn.jalvetix.trainfinder.widget.calendarnew.DatePagination;
import cn.jalvetix.trainfinder.widget.pulldownrefresh.PullDownScrollView;

import com.jalvetix.common.JsonUtils;
import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.domain.Station;
import com.jalvetix.train12306.response.AutoSubmitOrderResponse;
import com.jalvetix.train12306.response.GetOneTicketPriceResponse;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;
import com.jalvetix.train12306.response.QueryTicketNewResponse.SeatInfo;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.trainPlatform.response.GetTicketPriceResponse;
import com.jalvetix.util.DateParser;
import com.jalvetix.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示列车信息列表(已订单票、改签票）
 */
public class TFTicketListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SearchPresenter, DatePagination.DateChangeListener,
		PullDownScrollView.PullDownRefreshListener {

	/**
	 * Tag for every LogUtil call in this class. It is static so the static applyPriceJson can use
	 * it, and onClick also passes it as the source when a favourite is added.
	 */
	private static final String logTag = "TFTicketListActivity";

	/**
	 * The filter flags are static and public, so they outlive any single instance of the screen.
	 * applyFilters reads them, parseIntent may force the high-speed train type for a waiting
	 * order, and resetFilters restores these defaults in onDestroy. While a group's All flag is
	 * true, that group's other flags are ignored.
	 */
	public static boolean seatFilterAll = true;
	public static boolean seatFilterSpecial = false;
	public static boolean seatFilterStandard = false;

	public static boolean trainTypeFilterAll = true;
	public static boolean trainTypeFilterHighSpeed = false;
	public static boolean trainTypeFilterOther = false;

	/**
	 * The departure and arrival flags select the hour bands defined by the HOUR_ constants. A
	 * train passes when its hour falls in any selected band.
	 */
	public static boolean departureTimeFilterAll = true;
	public static boolean departureMorning = false;
	public static boolean departureAfternoon = false;
	public static boolean departureEvening = false;

	public static boolean arrivalTimeFilterAll = true;
	public static boolean arrivalMorning = false;
	public static boolean arrivalAfternoon = false;
	public static boolean arrivalEvening = false;

	private DatePagination datePagination;

	/**
	 * The day being queried. parseIntent reads it from the session, and both the date picker and
	 * the date pagination replace it; each of them also saves the new day back to the session.
	 */
	private Calendar ticketDate;

	private ListView ticketListView;

	private LinearLayout errorLayout;
	private TextView errorText;
	private Button refreshButton;
	private Button costTimeButton;
	private Button startTimeButton;
	private Button endTimeButton;
	private Button sortButton;

	/**
	 * Station codes used for the query and for the price calls. onItemClick overwrites them with
	 * the tapped train's own start and end station codes.
	 */
	private String fromStationCode;

	private String toStationCode;

	private String filterFromName;

	private String filterToName;

	private String filterDate;

	private TFFlightInfoView flightInfoView;

	private EditText searchEdit;

	private TicketListAdapter2 ticketAdapter;

	/**
	 * The full list from the last successful query. The worker thread in onQuerySucceed assigns it
	 * just before posting messageSucceed. Every caller passes this field to applyFilters, so each
	 * filter run starts from the full list and earlier filter runs do not narrow later ones.
	 */
	private List<QueryTicketData> ticketItems;

	/**
	 * gotoDetailAuto acts only while this flag is true, and it clears the flag on every exit path.
	 */
	private boolean isFromFreshList;

	/**
	 * The latest route price JSON: an object keyed by train number, whose values map seat codes to
	 * prices. Price callbacks on other threads write it, and the messagePriceReady branch of
	 * uiHandler reads it.
	 */
	private String priceJson;

	/**
	 * The what codes handled by uiHandler: the train list is ready, or the route prices are ready.
	 */
	final private int messageSucceed = 1;
	final private int messagePriceReady = 2;

	/**
	 * Train number taken from an extra_order parcel. showTickets puts it into the search box, and
	 * any later edit of the search text clears it.
	 */
	String selectedTrainNumber;

	private View priceToggleButton;
	private TextView priceLeftText;
	private TextView priceRightText;

	/**
	 * R.id of the chosen sort button, or -1 until one is chosen. While this value is not positive,
	 * applyFilters falls back to the persisted choice.
	 */
	private int sortId = -1;

	/**
	 * Set by loadTicketList when the chosen day lies after the second resign date. In that case
	 * the query uses that second date, and this flag is passed to the adapter, to the seat-string
	 * builders and to the seat screen.
	 */
	private boolean useIkaPriceSource;

	/**
	 * Bookable dates from CalendarUtil for the ticket kind. onDateChanged treats index 1 as the
	 * last bookable day, so the list is expected to hold at least two entries. The list stays
	 * empty if the dates fail to parse.
	 */
	private List<Calendar> trainDates = new ArrayList<Calendar>(0);
	private boolean isResign = false;

	private TextView titleText;

	/**
	 * The handler is created while the activity is constructed on the main thread, so its messages
	 * run on that thread. This lets the worker threads below hand results back to code that
	 * touches views.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// List ready: draw the list, possibly jump straight to the last chosen train, and only
			// then close the loading dialog that loadTicketList opened.
			if (msg.what == messageSucceed) {
				long startTime = new Date().getTime();
				showTickets(ticketItems);
				LogUtil.log(logTag, "succeed()-- getTicketListDone() takes " + (new Date().getTime() - startTime));

				long detailStartTime = new Date().getTime();
				gotoDetailAuto();
				LogUtil.log(logTag, "succeed() -- goto detail auto takes " + (new Date().getTime() - detailStartTime));

				dismissLoadingDialog2();
			} else if (msg.what == messagePriceReady) {
				// Prices ready: copy them into the seats of the listed trains, and keep the JSON
				// in the session so PriceFetchThread can reuse it for the same route and date.
				applySeatPrices(priceJson);

				TrainOrderSession.setSubmitToken(priceJson);
			}
		}
	};

	/**
	 * Receives the result of the train-list query started by loadTicketList. Every outcome closes
	 * the loading dialog, on success through uiHandler. Failures and empty results show the error
	 * panel.
	 */
	private class QueryTicketCallback extends ResponseCallback<QueryTicketNewResponse> {

		@Override
		public void succeed(QueryTicketNewResponse response) {
			onQuerySucceed(response);
		}

		@Override
		public void occurException(Exception exception) {
			LogUtil.log(logTag, "occurException()");
			exception.printStackTrace();
			dismissLoadingDialog2();
			// This text is longer than three characters, so showError displays it as it stands.
			showError("网络异常，请求车次列表失败！");
		}

		@Override
		public void fail(QueryTicketNewResponse response) {
			onQueryFailed(response);
		}

		private void onQueryFailed(QueryTicketNewResponse response) {
			dismissLoadingDialog2();
			// A null or empty server message makes showError fall back to its default text, which
			// depends on whether a waiting order is open.
			if (StringUtils.isNotEmpty(response.message)) {
				showError(response.message);
			} else {
				showError(null);
			}
		}

		private void onQuerySucceed(QueryTicketNewResponse response) {
			UmengAnalytics.onEvent(TFTicketListActivity.this, "show_train_list");
			LogUtil.log(logTag, "succeed()--success,current time is " + new Date().getTime());

			LogUtil.log(logTag, "succeed() -- response=" + response.toString());
			// A null or empty data list is treated as an error. The empty string is shorter than
			// four characters, so showError shows its default text.
			if (response.data != null && !response.data.isEmpty()) {
				final List<QueryTicketData> responseTickets = response.data;

				final List<QueryTicketData> convertedTickets = new ArrayList<QueryTicketData>();
				// Three display strings are built per train on a plain thread, so a long list does
				// not block the main thread. The result is published by assigning ticketItems and
				// then posting messageSucceed, which runs showTickets back on the main thread.
				new Thread() {
					@Override
					public void run() {
						long startTime = new Date().getTime();
						for (QueryTicketData data : responseTickets) {
							// The price string and two left-count strings are cached on the item
							// for the adapter. The two left strings differ only in the second
							// argument, true for one and false for the other. All three strings
							// depend on useIkaPriceSource.
							data.seatClassPriceStringForAdapter = DurationFormatter.buildSeatClassString(data,
									data.canOrder, false, true, useIkaPriceSource);
							data.seatClassLeftStringForAdapter = DurationFormatter.buildSeatLeftString(data, true,
									false, useIkaPriceSource);
							data.seatClassLeftStringDisableForAdapter = DurationFormatter.buildSeatLeftString(data,
									false, false, useIkaPriceSource);

							convertedTickets.add(data);
						}
						LogUtil.log(logTag, "succeed() -- convert left string takes "
								+ (new Date().getTime() - startTime));

						// The assignment comes before the message, so the handler always sees the
						// new list.
						ticketItems = convertedTickets;
						uiHandler.sendEmptyMessage(messageSucceed);
					}
				}.start();
			} else {
				showError("");
				dismissLoadingDialog2();
			}

			LogUtil.log(logTag, "succeed()--success end,current time is " + new Date().getTime());

		}
	}

	/**
	 * Loads prices for every train on the route and date, off the main thread. The session's check
	 * token records which route and date the JSON held in the submit token belongs to. On a match
	 * the stored JSON is reused; otherwise GetIkaTicketPriceAction runs and its result is stored
	 * under a new key. Both paths post messagePriceReady, whose handler passes the JSON to
	 * applySeatPrices.
	 */
	private class PriceFetchThread extends Thread {

		@Override
		public void run() {
			String date = DateFormatUtil.format(ticketDate, "yyyy-MM-dd", Locale.CHINA);
			// The key is the yyyy-MM-dd date followed by the city names that the script function
			// getCityName returns for both stations, so a change of date or of either city misses
			// the stored JSON.
			if (TrainOrderSession.getCheckToken() != null
					&& TrainOrderSession.getCheckToken().equals(
							date + (String) TrainJsEngine.getInstance().callFunction("getCityName",
									StationUtil.findStation(fromStationCode).getName())
									+ (String) TrainJsEngine.getInstance().callFunction("getCityName",
											StationUtil.findStation(toStationCode).getName()))) {
				priceJson = TrainOrderSession.getSubmitToken();
				uiHandler.sendEmptyMessage(messagePriceReady);
			} else {
				// The key is stored together with the submit token, once the prices for this
				// route and date have arrived.
				final String cacheKey = date
						+ (String) TrainJsEngine.getInstance().callFunction("getCityName",
								StationUtil.findStation(fromStationCode).getName())
						+ (String) TrainJsEngine.getInstance().callFunction("getCityName",
								StationUtil.findStation(toStationCode).getName());
				// Arguments: the from city, the to city, and the date with its dashes removed, so
				// a yyyy-MM-dd date becomes an eight-digit yyyyMMdd string.
				TrainJsEngine.getInstance().runAsync("GetIkaTicketPriceAction", new ResponseCallback<GetTicketPriceResponse>() {

					@Override
					public void succeed(GetTicketPriceResponse response) {
						handleIkaTicketPrice(response);

					}

					@Override
					public void occurException(Exception exception) {
					}

					@Override
					public void fail(GetTicketPriceResponse response) {
						handleIkaTicketPriceFailure(response);
					}

					private void handleIkaTicketPrice(GetTicketPriceResponse response) {

						// The JSON and its key are saved together, so the next PriceFetchThread
						// for this route and date takes the reuse branch instead of making a
						// request.
						priceJson = response.data;

						TrainOrderSession.setSubmitToken(response.data);
						TrainOrderSession.setCheckToken(cacheKey);
						uiHandler.sendEmptyMessage(messagePriceReady);
						LogUtil.log(logTag, "getTrainPriceFrom12306():data=" + response.data);
					}

					private void handleIkaTicketPriceFailure(GetTicketPriceResponse response) {
					}
				}, new Object[] {
						(String) TrainJsEngine.getInstance().callFunction("getCityName",
								StationUtil.findStation(fromStationCode).getName()),
						(String) TrainJsEngine.getInstance().callFunction("getCityName",
								StationUtil.findStation(toStationCode).getName()), date.replaceAll("-", "") });
			}
		}
	}

	/**
	 * Opens the list for the given stations. FLAG_ACTIVITY_CLEAR_TOP closes any activities above
	 * an existing instance of this screen in the task. If either code is null, parseIntent falls
	 * back to the session tokens for a resign, or to the search tab's stations otherwise.
	 */
	public static void start3(Context context, boolean isResign, String fromStationCode2, String toStationCode2) {
		Intent intent = new Intent(context, TFTicketListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra_resign_is_resign", isResign);
		intent.putExtra("extra_resign_from_station_code", fromStationCode2);
		intent.putExtra("extra_resign_to_station_code", toStationCode2);
		context.startActivity(intent);
	}

	/** The search tab's search: its stations (or the chosen favourite's) and date, as CacheUtils holds them. */
	public static void launch(Context context) {
		// The cached search date is copied into the session first, because parseIntent reads the
		// date only from the session.
		if (CacheUtils.getTicketDate() != null) {
			TrainOrderSession.saveTicketDate(context, CacheUtils.getTicketDate());
		}
		TFStationItem from = CacheUtils.getFromCity();
		TFStationItem to = CacheUtils.getToCity();
		start3(context, CacheUtils.getIsResign(), from == null ? null : from.getCode(), to == null ? null : to.getCode());
	}

	/** The trains of a grab-ticket order: its stations, first date and chosen train. */
	public static void launch(Context context, AutoSubmitOrderItem order) {
		// No station extras and no resign flag are put in the intent, so parseIntent first takes
		// the search-tab fallback and then the parcel's own codes override it.
		Intent intent = new Intent(context, TFTicketListActivity.class);
		intent.putExtra("extra_order", order);
		context.startActivity(intent);
	}

	public static void start(Context context, boolean isResign, String fromStationCode2, String toStationCode2) {
		start3(context, isResign, fromStationCode2, toStationCode2);
	}

	@Override
	protected BasePresenter createPresenter() {
		return createSearchView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_ticket_list);

		// parseIntent must run first: the date choice below, initViews and loadTicketList all read
		// the isResign flag, the stations and the ticketDate that it sets.
		parseIntent();

		// The bookable dates depend on the ticket kind, checked in this order: student group, then
		// resign, then normal. A JSON error leaves trainDates as the empty list the field starts
		// with.
		if (TrainOrderSession.isStudentTicketGroup()) {
			try {
				trainDates = CalendarUtil.getStudentDates();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (isResign) {
			try {
				trainDates = CalendarUtil.getResignDates();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				trainDates = CalendarUtil.getDefaultDates();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// initViews must come before loadTicketList, which clears ticketListView's adapter and so
		// needs the view to be bound.
		initViews();

		// The sort, filter and price controls stay disabled until a list is shown; showTickets
		// enables them.
		setSortEnabled(false);

		loadTicketList();

		LogUtil.log(
				logTag,
				"width="
						+ ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
						+ ", delta="
						+ getResources().getDimensionPixelSize(
								R.dimen.tf_delta_ticket_list_seact_class_left)
						+ ", textLeftSize="
						+ getResources()
								.getDimensionPixelSize(R.dimen.tf_text_size_ticket_item_seat_class_item));

		// SortChangedReceiver reapplies the filters when action_sort_changed is broadcast. From
		// API 33 (TIRAMISU) a receiver registered at runtime must declare whether it is exported;
		// this one is registered as not exported.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_sort_changed");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(sortReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(sortReceiver, filter);
		}
	}

	/**
	 * Starts the train-list query for ticketDate and the current stations, and decides
	 * useIkaPriceSource. For a non-student ticket, a day later than the second resign date is
	 * queried as that second date, with the flag set. For example, if the second entry is day D
	 * and the user picks D+5, the query sends D while ticketDate keeps D+5.
	 */
	private void loadTicketList() {

		Calendar cal = ticketDate;
		String date = DateFormatUtil.format(cal, "yyyy-MM-dd", Locale.CHINA);
		boolean isStudentTicket = TrainOrderSession.isStudentTicketGroup();
		if (!isStudentTicket) {
			try {
				Calendar secondDate = CalendarUtil.getResignDates().get(1);

				int dateResult = cal.compareTo(secondDate);
				// 如果点击的日期大于可预订时间的第二天的日期，使用ika的数据源
				if (dateResult != 0 && dateResult >= 0) {
					useIkaPriceSource = true;
					date = DateFormatUtil.format(secondDate, "yyyy-MM-dd", Locale.CHINA);
				} else {
					useIkaPriceSource = false;
					date = DateFormatUtil.format(cal, "yyyy-MM-dd", Locale.CHINA);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			useIkaPriceSource = false;
		}
		// Detaching the adapter empties the visible list while the new query runs.
		ticketListView.setAdapter(null);

		showLoadingDialogWithMessage("正在获取车次列表");

		// The last query argument is Y for a student ticket group and N otherwise.
		String checkFlag = "N";
		if (isStudentTicket) {
			checkFlag = "Y";
		}

		TrainJsEngine.getInstance().runAsync(
				"QueryTicketNewAction",
				new QueryTicketCallback(),
				new Object[] {
						date,
						fromStationCode,
						toStationCode, checkFlag });
	}

	private void gotoDetailAuto() {
		LogUtil.log(logTag, "setSelectedTicketAndGotoDetailAuto():mIsFromFreshTicketList=" + isFromFreshList
				+ ", mTicketItemList=" + ticketItems);
		// Runs only when a fresh-list request is pending and a user is logged in. The flag is
		// cleared on every exit, so the jump happens at most once per request.
		if (!isFromFreshList || !TrainOrderSession.hasLoginUserName()) {
			isFromFreshList = false;
			return;
		}
		QueryTicketData lastSelected = TrainOrderSession.getOutboundQueryData();
		if (lastSelected == null || ticketItems == null) {
			isFromFreshList = false;
			return;
		}
		// Only an orderable train whose number equals the stored outbound train's number is
		// opened, and the first match wins.
		for (QueryTicketData item : ticketItems) {
			if (item.canOrder && item.trainNumber != null && item.trainNumber.equals(lastSelected.trainNumber)) {
				fetchPricesAndGo(item);
				break;
			}
		}
		isFromFreshList = false;
	}

	private void showTickets(List<QueryTicketData> ticketList) {

		if (ticketList != null && ticketList.size() > 0) {
			// A new adapter is built for every list, with the current favourites and the filter
			// names, so sorting and filtering are applied afresh through applyFilters.
			ticketAdapter = new TicketListAdapter2(this, ticketList, FavoriteUtil.getFavorites(),
					filterFromName, filterToName, filterDate, useIkaPriceSource);
			ticketListView.setAdapter(ticketAdapter);
			ticketAdapter.setClickListener(this);

			setSortEnabled(true);

			QueryTicketData lastQuery = null;
			// The search text is restored from the session's last query only outside a resign and
			// only when no parcel train is pending. Setting the text fires the TextWatcher, which
			// clears selectedTrainNumber and runs applyFilters, so applyFilters is called directly
			// only when no text is set.
			if (!isResign && selectedTrainNumber == null) {
				lastQuery = TrainOrderSession.getTicketQueryData();
			}
			if (lastQuery != null && lastQuery.trainNumber != null) {
				searchEdit.setText(lastQuery.trainNumber);
			} else if (selectedTrainNumber != null) {
				searchEdit.setText(selectedTrainNumber);
			} else {
				applyFilters(ticketList);
			}

			// Route prices are fetched only when price display is on and the first seat of the
			// first train has price 0.00, which the code treats as a list that arrived without
			// prices.
			if (AppContext.getBoolean("key_is_show_price", "key_is_show_price")) {
				ticketAdapter.setShowPrice(true);
				if (ticketList.get(0) != null && ticketList.get(0).seatArray != null
						&& ticketList.get(0).seatArray.size() > 0 && ticketList.get(0).seatArray.get(0).price == 0.00) {
					new PriceFetchThread().start();
				}
			} else {
				ticketAdapter.setShowPrice(false);
			}

		} else {
			showError(null);
		}
	}

	protected SearchView createSearchView() {
		// The control is looked up by its id in ControlFactory and cast to SearchView.
		return (SearchView) ControlFactory.create(this).getControl(2, this);
	}

	@Override
	public void onResume() {
		// The route header is refreshed whenever the screen is shown, using the session's current
		// date text. It is skipped if either station code is unknown to StationUtil.
		TFStationItem from = StationUtil.findStation(fromStationCode);
		TFStationItem to = StationUtil.findStation(toStationCode);
		if (from != null && to != null) {
			flightInfoView.setRoute(this, from.getName(), to.getName(), TrainOrderSession.getTicketDateText());
		}

		// Favourites may have changed since the screen was last shown, so the adapter gets the
		// current set and redraws.
		if (ticketAdapter != null) {
			ticketAdapter.setFavorites(FavoriteUtil.getFavorites());
			ticketAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	private void initViews() {
		datePagination = (DatePagination) findViewById(R.id.date_pagination);
		datePagination.setOnDateChangeListener(this);
		// The pagination strip starts on ticketDate, and this activity receives its date changes
		// through onDateChanged.
		datePagination.setDate(ticketDate);

		priceToggleButton = findViewById(R.id.ticket_list_is_with_price_btn);
		priceToggleButton.setOnClickListener(this);
		priceLeftText = (TextView) findViewById(R.id.ticket_list_is_with_price_btn_left);
		priceRightText = (TextView) findViewById(R.id.ticket_list_is_with_price_btn_right);

		// The title bar background is cleared and the title is hidden. The title still opens the
		// date picker through onClick if it is made visible.
		findViewById(R.id.title_bar_layout).setBackgroundDrawable(null);
		titleText = (TextView) findViewById(R.id.head_title);
		titleText.setVisibility(View.GONE);
		titleText.setOnClickListener(this);
		titleText.setText(TrainOrderSession.getTicketDateText());
		titleText.setBackgroundResource(R.drawable.trainfinder_search_main_loginname_bg_with_triangle);
		findViewById(R.id.head_divider).setVisibility(View.GONE);

		flightInfoView = (TFFlightInfoView) findViewById(R.id.flightInfoView);

		ticketListView = (ListView) findViewById(R.id.ticket_list);
		ticketListView.setOnItemClickListener(this);
		ticketListView.requestFocus();

		errorLayout = (LinearLayout) findViewById(R.id.ticket_list_error_layout);
		errorText = (TextView) findViewById(R.id.ticket_list_error);
		refreshButton = (Button) findViewById(R.id.ticket_list_refresh);

		costTimeButton = (Button) findViewById(R.id.sort_cost_time);
		costTimeButton.setOnClickListener(this);
		startTimeButton = (Button) findViewById(R.id.sort_start_time);
		startTimeButton.setOnClickListener(this);
		endTimeButton = (Button) findViewById(R.id.sort_end_time);
		endTimeButton.setOnClickListener(this);
		sortButton = (Button) findViewById(R.id.ticket_list_sort);
		sortButton.setOnClickListener(this);

		((Button) findViewById(R.id.ticket_list_refresh)).setOnClickListener(this);
		((Button) findViewById(R.id.ticket_list_menu_refresh)).setOnClickListener(this);

		searchEdit = (EditText) findViewById(R.id.input_search_train_by_num);
		// The search field starts without focus or cursor; the listener shows the cursor only
		// while the field has focus.
		searchEdit.clearFocus();
		searchEdit.setCursorVisible(false);
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searchEdit.setCursorVisible(true);
				} else {
					searchEdit.setCursorVisible(false);
				}
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, including setText from showTickets, drops the parcel train and
				// refilters the full list with the new text.
				selectedTrainNumber = null;
				applyFilters(ticketItems);
			}
		});

		datePagination.setOnDateSelectListener(new DatePagination.OnDateSelectListener() {

			@Override
			public void onDateSelect() {
				// Tapping the date in the strip opens the same picker as the title.
				showDatePicker();
			}
		});

		// The toggle starts by reflecting the persisted show-price setting.
		setPriceToggle(AppContext.getBoolean("key_is_show_price", "key_is_show_price"));
	}

	/**
	 * When prices are shown the left half is drawn pressed with white text; when they are hidden
	 * the right half is.
	 */
	private void setPriceToggle(boolean b) {
		if (b) {
			priceLeftText.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_left_pressed);
			priceRightText.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_right_normal_pair);

			priceLeftText.setTextColor(getResources().getColor(R.color.white));
			priceRightText.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));
		} else {
			priceLeftText.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_left_normal_pair);
			priceRightText.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_right_pressed);

			priceLeftText.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));
			priceRightText.setTextColor(getResources().getColor(R.color.white));

		}
	}

	/**
	 * Resolves station codes and the date. Intent station codes are used only when both are
	 * present; otherwise a resign uses the session tokens, and a search the search tab's stations.
	 * An "extra_order" parcel overrides both codes and saves its first date. ticketDate is read last
	 * so it reflects that saved date.
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		isResign = intent.getBooleanExtra("extra_resign_is_resign", false);

		// A waiting order starts with only the high-speed train type selected.
		if (TrainOrderSession.isWaitingOrder()) {
			trainTypeFilterHighSpeed = true;
			trainTypeFilterAll = false;
			trainTypeFilterOther = false;
		}

		if (isResign) {
			if (intent.getStringExtra("extra_resign_from_station_code") != null
					&& intent.getStringExtra("extra_resign_to_station_code") != null) {
				fromStationCode = intent.getStringExtra("extra_resign_from_station_code");
				toStationCode = intent.getStringExtra("extra_resign_to_station_code");
			} else {
				fromStationCode = TrainOrderSession.getOrderToken();
				toStationCode = TrainOrderSession.getOrderRequestToken();
			}
		} else {
			if (intent.getStringExtra("extra_resign_from_station_code") != null
					&& intent.getStringExtra("extra_resign_to_station_code") != null) {
				fromStationCode = intent.getStringExtra("extra_resign_from_station_code");
				toStationCode = intent.getStringExtra("extra_resign_to_station_code");
			} else {
				TFStationItem from = CacheUtils.getFromCity();
				TFStationItem to = CacheUtils.getToCity();
				fromStationCode = from == null ? null : from.getCode();
				toStationCode = to == null ? null : to.getCode();
			}
		}

		AutoSubmitOrderItem request = (AutoSubmitOrderItem) intent.getParcelableExtra("extra_order");

		if (request != null) {
			List dates = request.trainDate;
			if (dates != null && !dates.isEmpty()) {
				// Only the first date is used. It must split on dashes into exactly three parts,
				// year, month and day; Calendar months start at zero, hence the minus one.
				String dateStr = (String) dates.get(0);
				if (dateStr != null) {
					String[] dateStrs = dateStr.split("-");
					if (dateStrs != null && dateStrs.length == 3) {
						// getCurrentCalendar supplies the time of day, and only the year, month
						// and day fields are overwritten.
						Calendar calendar = CalendarUtil.getCurrentCalendar();
						calendar.set(Calendar.DATE, Integer.parseInt(dateStrs[2]));
						calendar.set(Calendar.MONTH, Integer.parseInt(dateStrs[1]) - 1);
						calendar.set(Calendar.YEAR, Integer.parseInt(dateStrs[0]));

						TrainOrderSession.saveTicketDate(this, calendar);
					}
				}
			}

			fromStationCode = request.fromCityCode;
			toStationCode = request.toCityCode;

			// The order's chosen train comes from ticketDetails, or from orderDetails when that is
			// null, parsed as an AutoSubmitOrderResponse.
			String ticketInfo = request.ticketDetails;
			if (ticketInfo == null) {
				ticketInfo = request.orderDetails;
			}

			AutoSubmitOrderResponse response = JsonUtils.fromJson(ticketInfo, AutoSubmitOrderResponse.class);
			if (response != null) {
				selectedTrainNumber = response.data.selectTrain.trainNumber;
			}
		}

		ticketDate = TrainOrderSession.getTicketCalendar(this);
	}

	private void filterByTrainNumber(String text) {
		if (ticketAdapter != null && ticketAdapter != null) {
			// Text matching is delegated to the adapter's own filter.
			ticketAdapter.getFilter().filter(text);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The menu refresh falls through into the panel refresh, so it logs both events and then
		// reloads.
		case R.id.ticket_list_menu_refresh:
			UmengAnalytics.onEvent(this, "click_ticket_list_menu_to_refresh");
		case R.id.ticket_list_refresh:
			UmengAnalytics.onEvent(this, "click_ticket_list_to_refresh");

			// The error panel is hidden and the route header redrawn before the list is requested
			// again.
			errorLayout.setVisibility(View.GONE);
			TFStationItem from = StationUtil.findStation(fromStationCode);
			TFStationItem to = StationUtil.findStation(toStationCode);
			if (from != null && to != null) {
				flightInfoView.setRoute(this, from.getName(), to.getName(), TrainOrderSession.getTicketDateText());
			}

			loadTicketList();
			break;
		// The title opens the same picker as the date strip.
		case R.id.head_title:
			UmengAnalytics.onEvent(this, "click_ticket_list_to_select_date");
			showDatePicker();
			break;
		case R.id.ticket_list_is_with_price_btn:
			UmengAnalytics.onEvent(this, "click_ticket_list_to_is_with_price_btn");
			// Flips the persisted show-price setting. Turning it on fetches route prices only if
			// the first train's first seat still has price 0.00, the same test showTickets uses.
			if (AppContext.getBoolean("key_is_show_price", "key_is_show_price")) {
				AppContext.putBoolean("key_is_show_price", "key_is_show_price", false);
				setPriceToggle(false);
				if (ticketAdapter != null) {
					ticketAdapter.setShowPrice(false);
				}
			} else {
				AppContext.putBoolean("key_is_show_price", "key_is_show_price", true);
				setPriceToggle(true);
				ticketAdapter.setShowPrice(true);
				if (ticketItems != null && ticketItems.size() > 0 && ticketItems.get(0) != null
						&& ticketItems.get(0).seatArray != null && ticketItems.get(0).seatArray.size() > 0
						&& ticketItems.get(0).seatArray.get(0).price == 0.00) {
					new PriceFetchThread().start();
				}
			}
			break;
		case R.id.select_marker:
			UmengAnalytics.onEvent(this, "click_ticket_list_to_fav");
			// The marker view carries its train as its tag.
			QueryTicketData data = (QueryTicketData) v.getTag();
			if (data != null && data.trainNumber != null) {
				// For a train that FavoriteUtil already lists, addFavorite is called and the
				// marker shows the save image. Otherwise both stations are saved from
				// StationUtil's records, with the hot index parsed when present. The train is then
				// added with this class's log tag as its source, and the marker shows the delete
				// image.
				if (FavoriteUtil.isFavorite(data.trainNumber)) {
					FavoriteUtil.addFavorite(this, data);
					((ImageView) v).setImageResource(R.drawable.trainfinder_save_fav_button_bg_only_in_ticket_list_bg);
				} else {
					Station station = new Station();
					station.setName(StationUtil.findStation(fromStationCode).getName());
					station.setCode(fromStationCode);
					station.setNamePinyin(StationUtil.findStation(fromStationCode).getPinyin());
					String hotIndex = StationUtil.findStation(fromStationCode).getindex();
					if (hotIndex != null) {
						station.setHotIndex(Integer.parseInt(hotIndex));
					}
					station.setNameShortPinyin(StationUtil.findStation(fromStationCode).getJianPin());
					AppUtil.saveFromStation(this, station);

					Station station1 = new Station();
					station1.setName(StationUtil.findStation(toStationCode).getName());
					station1.setCode(toStationCode);
					station1.setNamePinyin(StationUtil.findStation(toStationCode).getPinyin());
					String toHotIndex = StationUtil.findStation(toStationCode).getindex();
					if (toHotIndex != null) {
						station1.setHotIndex(Integer.parseInt(toHotIndex));
					}
					station1.setNameShortPinyin(StationUtil.findStation(toStationCode).getJianPin());
					AppUtil.saveToStation(this, station1);

					FavoriteUtil.addFavoriteWithSource(logTag, this, data);

					((ImageView) v).setImageResource(R.drawable.trainfinder_delete_fav_button_bg_only_in_ticket_list_bg);
				}
				// Each comparator puts favourite trains first, so a favourite change refilters and
				// resorts the list.
				ticketAdapter.setFavorites(FavoriteUtil.getFavorites());
				applyFilters(ticketItems);
			}
			break;
		case R.id.ticket_list_item_open_ticket_left_notice_stop_list:
			UmengAnalytics.onEvent(this, "click_ticket_list_to__open_ticket_left_notice_stop_list");
			// The tag holds the string the adapter uses to choose which stop list to show.
			ticketAdapter.showStopList((String) v.getTag());
			break;
		case R.id.ticket_list_sort:
			UmengAnalytics.onEvent(this, "click_train_filter");
			// The sort screen receives the current row count. A later action_sort_changed
			// broadcast, handled by SortChangedReceiver, reapplies the static filter flags.
			Intent intent = new Intent(this, TFTicketListSortActivity.class);
			intent.putExtra("sort_result_num", ticketAdapter.getCount());
			startActivity(intent);
			overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_right);
			break;
		case R.id.sort_cost_time:
			UmengAnalytics.onEvent(this, "click_ticket_list_to_sort_cost_time");
			// Each sort button records its id and refilters; applyFilters then sorts through
			// highlightSort.
			sortId = R.id.sort_cost_time;
			applyFilters(ticketItems);
			break;
		case R.id.sort_start_time:
			UmengAnalytics.onEvent(this, "click_ticket_list_to_sort_start_time");
			sortId = R.id.sort_start_time;
			applyFilters(ticketItems);
			break;
		case R.id.sort_end_time:
			UmengAnalytics.onEvent(this, "click_ticket_list_to_sort_end_time");
			sortId = R.id.sort_end_time;
			applyFilters(ticketItems);
			break;
		default:
			break;
		}
	}

	/**
	 * Copies prices from the route JSON into the matching trains of ticketItems. Seat codes F and
	 * A are rewritten in place to 4 and 6 before comparing, and a price key may match either the
	 * seat code or wzCode. Each seat that gets a price also rebuilds its train's price string. Any
	 * parse error ends the copying and keeps the prices already set.
	 */
	private void applySeatPrices(String priceAllJsonString) {
		if (priceAllJsonString != null && priceAllJsonString.length() > 0) {
			try {
				JSONObject jsonObjAll = new JSONObject(priceAllJsonString);
				JSONArray namesAll = jsonObjAll.names();
				for (int i = 0; i < namesAll.length(); i++) {
					String traiNo = (String) namesAll.get(i);
					if (traiNo != null) {
						JSONObject trainPrices = jsonObjAll.getJSONObject(traiNo);
						List<QueryTicketData> ticketItemList = ticketItems;
						for (QueryTicketData temp : ticketItemList) {
							if (traiNo.equals(temp.trainNumber)) {
								JSONArray names = trainPrices.names();
								if (names != null) {
									for (int j = 0; j < names.length(); j++) {
										for (SeatInfo seatInfo : temp.seatArray) {
											if (seatInfo.code.equals("F")) {
												seatInfo.code = "4";
											} else if (seatInfo.code.equals("A")) {
												seatInfo.code = "6";
											}

											if ((((String) names.get(j)).equals(seatInfo.code))
													|| (((String) names.get(j)).equals(seatInfo.wzCode))) {
												seatInfo.price = trainPrices.getDouble((String) names.get(j));
												temp.seatClassPriceStringForAdapter = DurationFormatter
														.buildSeatClassString(temp, temp.canOrder, false, true,
																useIkaPriceSource);
											}
										}
									}
									// Once the matching train has been priced, the scan of
									// ticketItems stops for this train number.
									break;
								}
							}
						}

					}
				}

			} catch (Exception e) {

			}
			// Price display is switched on once JSON has been given, even if no train matched.
			ticketAdapter.setShowPrice(true);

		}
	}

	private void showDatePicker() {

		// The picker opens on the presenter's date, not on ticketDate.
		Calendar calendar = ((SearchView) presenter).getTicketDate();
		CalendarDialog datePicker = new CalendarDialog(this, new CalendarDialog.DateSelectListener() {

			@Override
			public void onDateSelected(Calendar calendar) {
				// A resign by a logged-in student group must stay within the student holiday;
				// otherwise only a toast is shown and nothing changes.
				if (isResign && TrainOrderSession.hasLoginUserName() && TrainOrderSession.isStudentTicketGroup() &&
						!((SearchView) presenter).isWithinStudentHoliday(calendar)) {
					ToastUtil.show(TFTicketListActivity.this, getString(R.string.trainfinder2_tips_selected_date_not_within_student_holiday));
				} else {
					datePagination.setDate(calendar);
					// The date is cloned, so later changes to the dialog's calendar cannot alter
					// ticketDate. It is then saved to the session and the presenter, shown in the
					// title, and the list reloads.
					ticketDate = (Calendar) calendar.clone();
					TrainOrderSession.saveTicketDate(TFTicketListActivity.this, ticketDate);

					((SearchView) presenter).setTicketDate(ticketDate);

					LogUtil.log(logTag, "dateSelected:" + DateFormatUtil.formatDate(calendar));
					titleText.setText(DateFormatUtil.formatDate(calendar));
					TFStationItem from = StationUtil.findStation(fromStationCode);
					TFStationItem to = StationUtil.findStation(toStationCode);

					loadTicketList();
				}
			}
		}, false);

		// The full date range is offered only to ordinary searches; student and resign searches
		// get the restricted range.
		if (!TrainOrderSession.isStudentTicketGroup() && !isResign) {
			datePicker.setShowFullRange(true);
		} else {
			datePicker.setShowFullRange(false);
		}
		
		datePicker.setSelectedDate(calendar);
		datePicker.show();
	}

	@Override
	public void onDateCheckFailed(boolean beforeToday, boolean afterMax, String failMsg) {
		// Date-check failures show a toast for a day before today or beyond the maximum. For any
		// other failure the title is reset to the session's date text.
		if (beforeToday) {
			ToastUtil.show(this, getString(R.string.trainfinder2_tips_submit_ticket_ticket_date_is_before_today));
		} else if (afterMax) {
			ToastUtil.show(this, getString(R.string.trainfinder2_tips_submit_ticket_ticket_date_is_after_max));
		} else {
			titleText.setText(TrainOrderSession.getTicketDateText());
		}
	}

	private void showError(String message) {

		// Any shown list is cleared first, so the error panel never sits over stale rows.
		if (ticketAdapter != null) {
			ticketAdapter.updateTickets((List<QueryTicketData>) null);
			ticketAdapter.notifyDataSetChanged();
		}

		// Messages of three characters or fewer, null and empty included, are replaced by a
		// default text chosen by whether a waiting order is open. For example, the empty string
		// from an empty query result gives the default.
		if (message != null && message.length() > 3) {
			errorText.setText(message);
		} else {
			if (TrainOrderSession.isWaitingOrder()) {
				errorText.setText(R.string.trainfinder2_tips_get_ticket_list_fail_when_only_d_g);
			} else {
				errorText.setText(R.string.trainfinder2_tips_get_ticket_list_fail);
			}
		}
		ticketListView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);

		// The no-trains message comes from applyFilters emptying the list. A count of 0 is
		// broadcast, the sort controls stay usable so the filters can be relaxed, and refresh is
		// hidden. Any other error disables sorting and offers refresh.
		if (message != null && message.equals(getString(R.string.trainfinder2_tips_sort_result_no_trains))) {
			Intent intent = new Intent();
			intent.setAction("action_sort_num_changed");
			intent.putExtra("sort_result_num", 0);
			sendBroadcast(intent);

			setSortEnabled(true);

			refreshButton.setVisibility(View.GONE);
		} else {
			setSortEnabled(false);

			refreshButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Also gates the price toggle, which shares the enabled state of the sort buttons.
	 */
	private void setSortEnabled(boolean b) {
		costTimeButton.setEnabled(b);
		startTimeButton.setEnabled(b);
		endTimeButton.setEnabled(b);
		sortButton.setEnabled(b);

		priceToggleButton.setEnabled(b);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The stations are replaced by the tapped train's own start and end stations, which the
		// price calls and the seat screen then use. In a resign only orderable trains open;
		// otherwise any train does.
		QueryTicketData data = (QueryTicketData) parent.getAdapter().getItem(position);
		fromStationCode = data.startStation.code;
		toStationCode = data.endStation.code;
		if (data != null) {
			// 改签时，只有可预订的车次才可以选
			if ((isResign && data.canOrder) || !isResign) {
				fetchPricesAndGo(data);
			}
		}
	}

	@Override
	public void onBulletin(Bulletin bulletin) {
	}

	@Override
	public void onVersionChecked(CheckVerisonData data) {
	}

	@Override
	protected void onDestroy() {
		// Price display is switched off and the static filters reset, so the next list starts
		// without prices and unfiltered. The receiver is unregistered inside try, so an exception
		// there cannot stop onDestroy from reaching super.
		AppContext.putBoolean("key_is_show_price", "key_is_show_price", false);

		resetFilters();

		try {
			unregisterReceiver(sortReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * Refilters the full list whenever action_sort_changed arrives, picking up the current static
	 * filter flags.
	 */
	private class SortChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_sort_changed".equals(intent.getAction())) {
				applyFilters(ticketItems);
			}
		}

	}

	/**
	 * Orders favourites first, then orderable trains, then shorter trip time parsed from lastTime.
	 * For example, two orderable non-favourite trains with parsed values 90 and 150 compare as -1,
	 * so the 90 one comes first; a favourite precedes a non-favourite whatever its time.
	 */
	final Comparator<QueryTicketData> costTimeComparator = new Comparator<QueryTicketData>() {

		@Override
		public int compare(QueryTicketData lhs, QueryTicketData rhs) {
			return compareByLastTime(lhs, rhs);
		}

		public int compareByLastTime(QueryTicketData data1, QueryTicketData data2) {
			// raw starts at -1, which is the answer when only data1 is a favourite, or when only
			// data1 is orderable.
			int raw = -1;
			if (ticketAdapter.isFavoriteTrain(data1.trainNumber) != ticketAdapter.isFavoriteTrain(data2.trainNumber)) {
				if (!ticketAdapter.isFavoriteTrain(data1.trainNumber)) {
					raw = 1;
				}
			} else if (data1.canOrder != data2.canOrder) {
				if (!data1.canOrder) {
					raw = 1;
				}
			} else if (DurationFormatter.parseTimeValue(data1.lastTime) < DurationFormatter
					.parseTimeValue(data2.lastTime)) {
				raw = -1;
			} else {
				if (DurationFormatter.parseTimeValue(data1.lastTime) > DurationFormatter
						.parseTimeValue(data2.lastTime)) {
					raw = 1;
				} else {
					raw = 0;
				}
			}

			return raw;
		}

	};

	/**
	 * The same tiers as costTimeComparator, favourites then orderable trains, followed by earlier
	 * departure parsed from startTime.
	 */
	final Comparator<QueryTicketData> startTimeComparator = new Comparator<QueryTicketData>() {

		@Override
		public int compare(QueryTicketData lhs, QueryTicketData rhs) {
			return compareByStartTime(lhs, rhs);
		}

		public int compareByStartTime(QueryTicketData data1, QueryTicketData data2) {
			int raw = -1;
			if (ticketAdapter.isFavoriteTrain(data1.trainNumber) != ticketAdapter.isFavoriteTrain(data2.trainNumber)) {
				if (!ticketAdapter.isFavoriteTrain(data1.trainNumber)) {
					raw = 1;
				}
			} else if (data1.canOrder != data2.canOrder) {
				if (!data1.canOrder) {
					raw = 1;
				}
			} else if (DurationFormatter.parseTimeValue(data1.startTime) < DurationFormatter
					.parseTimeValue(data2.startTime)) {
				raw = -1;
			} else {
				if (DurationFormatter.parseTimeValue(data1.startTime) > DurationFormatter
						.parseTimeValue(data2.startTime)) {
					raw = 1;
				} else {
					raw = 0;
				}
			}
			return raw;
		}
	};

	/**
	 * The same tiers again, followed by earlier arrival parsed by parseArriveTimeValue.
	 */
	final Comparator<QueryTicketData> endTimeComparator = new Comparator<QueryTicketData>() {

		@Override
		public int compare(QueryTicketData lhs, QueryTicketData rhs) {
			return compareByArriveTime(lhs, rhs);
		}

		public int compareByArriveTime(QueryTicketData data1, QueryTicketData data2) {
			int raw = -1;
			if (ticketAdapter.isFavoriteTrain(data1.trainNumber) != ticketAdapter.isFavoriteTrain(data2.trainNumber)) {
				if (!ticketAdapter.isFavoriteTrain(data1.trainNumber)) {
					raw = 1;
				}
			} else if (data1.canOrder != data2.canOrder) {
				if (!data1.canOrder) {
					raw = 1;
				}
			} else if (DurationFormatter.parseArriveTimeValue(data1.arriveTime) > DurationFormatter
					.parseArriveTimeValue(data2.arriveTime)) {
				raw = 1;
			} else if (DurationFormatter.parseArriveTimeValue(data1.arriveTime) >= DurationFormatter
					.parseArriveTimeValue(data2.arriveTime)) {
				raw = 0;
			} else {
				raw = -1;
			}

			return raw;
		}

	};

	/**
	 * Marks the chosen sort button and sorts the adapter with its comparator. Any other id shows
	 * and uses the start-time sort while still storing that id. Nothing happens before an adapter
	 * exists. The id is persisted so later lists reuse it.
	 */
	private void highlightSort(int id) {
		if (ticketAdapter != null) {
			sortId = id;
			if (id == R.id.sort_cost_time) {
				costTimeButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_left_pressed);
				startTimeButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_center_normal);
				endTimeButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_right_normal);
				costTimeButton.setTextColor(getResources().getColor(R.color.white));
				startTimeButton.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));
				endTimeButton.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));
				ticketAdapter.sortBy(costTimeComparator);
			} else if (id == R.id.sort_start_time) {
				costTimeButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_left_normal);
				startTimeButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_center_pressed);
				endTimeButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_right_normal);
				costTimeButton.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));
				startTimeButton.setTextColor(getResources().getColor(R.color.white));
				endTimeButton.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));
				ticketAdapter.sortBy(startTimeComparator);
			} else if (id == R.id.sort_end_time) {
				costTimeButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_left_normal);
				startTimeButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_center_normal);
				endTimeButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_right_pressed);
				costTimeButton.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));
				startTimeButton.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));
				endTimeButton.setTextColor(getResources().getColor(R.color.white));
				ticketAdapter.sortBy(endTimeComparator);
			} else {
				costTimeButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_left_normal);
				startTimeButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_center_pressed);
				endTimeButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_right_normal);
				costTimeButton.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));
				startTimeButton.setTextColor(getResources().getColor(R.color.white));
				endTimeButton.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));
				ticketAdapter.sortBy(startTimeComparator);
			}

			AppContext.putInt("key_sort_type_last_selected", "key_sort_type_last_selected", id);
		}
	}

	private SortChangedReceiver sortReceiver = new SortChangedReceiver();

	/**
	 * Hour bands for the time filters, each from its start inclusive to the next start exclusive:
	 * morning covers 6 to 11, afternoon 12 to 17, evening 18 to 23. Hours 0 to 5 match no band.
	 */
	public final int HOUR_MORNING_START = 6;
	public final int HOUR_NOON_START = 12;
	public final int HOUR_EVENING_START = 18;
	public final int HOUR_NIGHT_START = 24;

	@Override
	public void onPullDownRefresh(PullDownScrollView view) {
		// The session's last query data is cleared before a pull-down reload.
		TrainOrderSession.setLastQueryData((QueryTicketData) null);
		loadTicketList();
	}

	/**
	 * Rebuilds the shown list from the given full list in four stages: seat availability, train
	 * type, departure hour and arrival hour, each skipped while its All flag is set. If a stage
	 * leaves nothing, the no-trains error is shown and the method returns. Otherwise the result is
	 * sorted, narrowed by the search text and shown, and its count is broadcast half a second
	 * later. A null or empty input does nothing.
	 */
	private void applyFilters(List<QueryTicketData> ticketItems2) {
		if (ticketItems2 == null || ticketItems2.isEmpty()) {
			return;
		}

		List<QueryTicketData> filteredList = new ArrayList<QueryTicketData>();
		// A train passes if any seat whose count is not 无 has a code in the special set while
		// seatFilterSpecial is on, or in 3456 while seatFilterStandard is on. For example, a train
		// whose only available seats have code 4 passes with the standard flag alone.
		if (!seatFilterAll) {
			for (QueryTicketData data : ticketItems2) {
				for (SeatInfo seat : data.seatArray) {
					String seatCountStr = seat.count;
					if (!seatCountStr.equals("无")
							&& ((seatFilterSpecial && "12789MOPQEH".contains(seat.code)) || (seatFilterStandard && "3456"
									.contains(seat.code)))) {
						filteredList.add(data);
						break;
					}
				}
			}

			if (filteredList.size() == 0) {
				showError(getString(R.string.trainfinder2_tips_sort_result_no_trains));
				return;
			}
		} else {
			filteredList.addAll(ticketItems2);
		}

		List<QueryTicketData> typeFilteredList = new ArrayList<QueryTicketData>();
		if (!trainTypeFilterAll) {
			for (QueryTicketData data : filteredList) {
				// A train number starting with D, G or C counts as high-speed, and every other
				// number counts as other, so with both flags set every train passes.
				if ((trainTypeFilterHighSpeed && (data.trainNumber.startsWith("D") || data.trainNumber.startsWith("G") || data.trainNumber
						.startsWith("C")))
						|| (trainTypeFilterOther && !data.trainNumber.startsWith("D") && !data.trainNumber
								.startsWith("G") && !data.trainNumber.startsWith("C"))) {
					typeFilteredList.add(data);
				}
			}
			if (typeFilteredList.size() == 0) {
				showError(getString(R.string.trainfinder2_tips_sort_result_no_trains));
				return;
			}
			filteredList.clear();
			filteredList.addAll(typeFilteredList);
		}

		// The scratch list is emptied before each time stage reuses it.
		typeFilteredList.clear();
		if (!departureTimeFilterAll) {
			for (QueryTicketData data : filteredList) {
				// The hour is the first two characters of startTime; a start time beginning 08
				// gives 8, which falls in the morning band.
				int hour = Integer.valueOf(data.startTime.substring(0, 2));
				if ((departureMorning && (hour >= HOUR_MORNING_START && hour < HOUR_NOON_START))
						|| (departureAfternoon && (hour >= HOUR_NOON_START && hour < HOUR_EVENING_START))
						|| (departureEvening && (hour >= HOUR_EVENING_START && hour < HOUR_NIGHT_START))) {
					typeFilteredList.add(data);
				}
			}

			if (typeFilteredList.size() == 0) {
				showError(getString(R.string.trainfinder2_tips_sort_result_no_trains));
				return;
			}
			filteredList.clear();
			filteredList.addAll(typeFilteredList);
		}

		typeFilteredList.clear();
		if (!arrivalTimeFilterAll) {
			for (QueryTicketData data : filteredList) {
				// The same banding as departures, applied to the first two characters of
				// arriveTime.
				int hour = Integer.valueOf(data.arriveTime.substring(0, 2));
				if ((arrivalMorning && (hour >= HOUR_MORNING_START && hour < HOUR_NOON_START))
						|| (arrivalAfternoon && (hour >= HOUR_NOON_START && hour < HOUR_EVENING_START))
						|| (arrivalEvening && (hour >= HOUR_EVENING_START && hour < HOUR_NIGHT_START))) {
					typeFilteredList.add(data);
				}
			}

			if (typeFilteredList.size() == 0) {
				showError(getString(R.string.trainfinder2_tips_sort_result_no_trains));
				return;
			}
			filteredList.clear();
			filteredList.addAll(typeFilteredList);
		} else {
			if (filteredList.size() == 0) {
				filteredList.addAll(ticketItems);
			}
		}

		// The adapter receives the filtered list before sorting, so highlightSort sorts exactly
		// these rows.
		ticketAdapter.updateTickets(filteredList);

		// Sort choice precedence: the choice made on this screen, then the persisted one, then
		// start time.
		if (sortId > 0) {
			highlightSort(sortId);
		} else if (AppContext.getInt("key_sort_type_last_selected", "key_sort_type_last_selected") > 0) {
			highlightSort(AppContext.getInt("key_sort_type_last_selected", "key_sort_type_last_selected"));
		} else {
			highlightSort(R.id.sort_start_time);
		}
		// The trimmed search text is applied last, on top of the filtered and sorted rows.
		if (searchEdit.getText() != null && searchEdit.getText().toString().trim().length() > 0) {
			filterByTrainNumber(searchEdit.getText().toString().trim());
		}

		// Shows the list again and hides any error panel left by an earlier no-trains result.
		if (ticketAdapter.getCount() > 0) {
			errorLayout.setVisibility(View.GONE);
			ticketListView.setVisibility(View.VISIBLE);
		}

		// android.widget.Filter filters on a background thread, so the count is read and broadcast
		// 500 ms later rather than at once.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction("action_sort_num_changed");
				intent.putExtra("sort_result_num", ticketAdapter.getCount());
				sendBroadcast(intent);
			}
		}, 500);
	}

	private void resetFilters() {
		// Restores the defaults declared with the flags: every All flag true and every specific
		// flag false.
		seatFilterAll = true;
		seatFilterSpecial = false;
		seatFilterStandard = false;

		trainTypeFilterAll = true;
		trainTypeFilterHighSpeed = false;
		trainTypeFilterOther = false;

		departureTimeFilterAll = true;
		departureMorning = false;
		departureAfternoon = false;
		departureEvening = false;

		arrivalTimeFilterAll = true;
		arrivalMorning = false;
		arrivalAfternoon = false;
		arrivalEvening = false;
	}

	/**
	 * Prices one train and then opens the seat screen. It first calls GetOneTicketPriceAction; if
	 * that yields no non-zero seat price, whether by success, failure or exception, it falls back
	 * to GetIkaTicketPriceAction for the route. A loading dialog stays up until the chosen path
	 * dismisses it just before the seat screen starts.
	 */
	private void fetchPricesAndGo(final QueryTicketData ticSelectedItem) {
		// The token is read once and passed to the seat screen on every path.
		final String thirdToken = TrainOrderSession.getThirdRequestId();
		showLoadingDialogWithMessage("正在更新票价");
		// The price date is the second resign date when useIkaPriceSource is set, otherwise the
		// session ticket date, or the current time plus NetworkUtils.getDelayMillis(6) if the
		// session has none. Only the millis are copied, so the session calendar itself is not
		// changed.
		Calendar gotoDate = CalendarUtil.getCurrentCalendar();
		if (useIkaPriceSource) {
			try {
				gotoDate = CalendarUtil.getResignDates().get(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (TrainOrderSession.getTicketCalendar(this) != null) {
				gotoDate.setTimeInMillis(TrainOrderSession.getTicketCalendar(this).getTimeInMillis());
			} else {
				gotoDate.setTimeInMillis(gotoDate.getTimeInMillis() + NetworkUtils.getDelayMillis(6));
			}
		}

		// GetOneTicketPriceAction takes the train id, the start and end station numbers, the
		// formatted date and the seat-types string, in that order.
		TrainJsEngine.getInstance().runAsync("GetOneTicketPriceAction", new ResponseCallback<GetOneTicketPriceResponse>() {

			@Override
			public void succeed(GetOneTicketPriceResponse response) {
				handleOneTicketPrice(response);
			}

			@Override
			public void occurException(Exception exception) {
				// A transport error still proceeds if any seat already has a non-zero price;
				// otherwise the route price action is tried for this one train.
				boolean priced = false;
				for (SeatInfo seat : ticSelectedItem.seatArray) {
					if (seat.price != 0) {
						priced = true;
						break;
					}
				}
				if (priced) {
					TrainOrderSession.setOutboundQueryData(ticSelectedItem);
					dismissLoadingDialog2();
					TFSelectSeatTypeActivity.start(TFTicketListActivity.this, isResign, fromStationCode,
							toStationCode, ticSelectedItem, thirdToken, flightInfoView.getFromCityName(),
							flightInfoView.getToCityName(), useIkaPriceSource);
				} else {
					// Fallback arguments: the from and to city names from getCityName, the train's
					// start date without dashes, and the train number.
					TrainJsEngine.getInstance().runAsync("GetIkaTicketPriceAction", new ResponseCallback<GetTicketPriceResponse>() {

						@Override
						public void succeed(GetTicketPriceResponse response) {
							handleIkaTicketPrice(response);

						}

						@Override
						public void occurException(Exception exception) {
							// A failure of the fallback still opens the seat screen, with the
							// seats as they are and without storing the train as outbound data.
							dismissLoadingDialog2();
							TFSelectSeatTypeActivity.start(TFTicketListActivity.this, isResign, fromStationCode,
									toStationCode, ticSelectedItem, thirdToken, flightInfoView.getFromCityName(),
									flightInfoView.getToCityName(), useIkaPriceSource);
						}

						@Override
						public void fail(GetTicketPriceResponse response) {
							handleIkaTicketPriceFailure(response);
						}

						private void handleIkaTicketPrice(GetTicketPriceResponse response) {

							// Only the entry keyed by this train's number is used. Seat codes F
							// and A are rewritten to 4 and 6 before matching code or wzCode, as in
							// applySeatPrices. A parse error keeps whatever prices were set.
							priceJson = response.data;

							try {
								JSONObject jsonObjAll = new JSONObject(priceJson);
								JSONArray namesAll = jsonObjAll.names();
								for (int i = 0; i < namesAll.length(); i++) {
									JSONObject trainPrices = jsonObjAll.getJSONObject((String) namesAll.get(i));
									String traiNo = (String) namesAll.get(i);
									if (traiNo != null && traiNo.equals(ticSelectedItem.trainNumber)) {
										JSONArray names = trainPrices.names();
										if (names != null) {
											for (int j = 0; j < names.length(); j++) {
												for (SeatInfo seatInfo : ticSelectedItem.seatArray) {
													if (seatInfo.code.equals("F")) {
														seatInfo.code = "4";
													} else if (seatInfo.code.equals("A")) {
														seatInfo.code = "6";
													}

													if ((((String) names.get(j)).equals(seatInfo.code))
															|| (((String) names.get(j)).equals(seatInfo.wzCode))) {
														seatInfo.price = trainPrices.getDouble((String) names.get(j));
													}
												}
											}
											break;
										}
									}
								}

							} catch (Exception e) {

							}

							// The priced train is stored as the session's outbound query data
							// before the seat screen opens.
							TrainOrderSession.setOutboundQueryData(ticSelectedItem);

							LogUtil.log(logTag, "getTrainPriceFrom12306():data=" + response.data);
							dismissLoadingDialog2();
							TFSelectSeatTypeActivity
							.start(TFTicketListActivity.this, isResign, fromStationCode,
									toStationCode, ticSelectedItem, thirdToken,
									flightInfoView.getFromCityName(), flightInfoView.getToCityName(),
									useIkaPriceSource);
						}

						private void handleIkaTicketPriceFailure(GetTicketPriceResponse response) {
							dismissLoadingDialog2();
							TFSelectSeatTypeActivity.start(TFTicketListActivity.this, isResign, fromStationCode,
									toStationCode, ticSelectedItem, thirdToken, flightInfoView.getFromCityName(),
									flightInfoView.getToCityName(), useIkaPriceSource);
						}
					}, new Object[] {
							(String) TrainJsEngine.getInstance().callFunction("getCityName",
									StationUtil.findStation(fromStationCode).getName()),
							(String) TrainJsEngine.getInstance().callFunction("getCityName",
									StationUtil.findStation(toStationCode).getName()),
							ticSelectedItem.startDate.replaceAll("-", ""), ticSelectedItem.trainNumber });
				}

			}

			@Override
			public void fail(GetOneTicketPriceResponse response) {
				handleOneTicketPriceFailure(response);
			}

			// applyPriceJson fills prices from the response. If any seat is then non-zero, the
			// train is stored as outbound data and the seat screen opens; otherwise the route
			// price fallback is tried.
			private void handleOneTicketPrice(GetOneTicketPriceResponse response) {
				applyPriceJson(response.data, ticSelectedItem);
				boolean priced = false;
				for (SeatInfo seat : ticSelectedItem.seatArray) {
					if (seat.price != 0) {
						priced = true;
						break;
					}
				}

				if (priced) {
					TrainOrderSession.setOutboundQueryData(ticSelectedItem);
					LogUtil.log(logTag, "getTrainPriceFrom12306():data=" + response.data);
					dismissLoadingDialog2();
					TFSelectSeatTypeActivity.start(TFTicketListActivity.this, isResign, fromStationCode,
							toStationCode, ticSelectedItem, thirdToken, flightInfoView.getFromCityName(),
							flightInfoView.getToCityName(), useIkaPriceSource);
				} else {
					TrainJsEngine.getInstance().runAsync("GetIkaTicketPriceAction", new ResponseCallback<GetTicketPriceResponse>() {

						@Override
						public void succeed(GetTicketPriceResponse response) {
							handleIkaTicketPrice(response);

						}

						@Override
						public void occurException(Exception exception) {
							dismissLoadingDialog2();
							TFSelectSeatTypeActivity.start(TFTicketListActivity.this, isResign, fromStationCode,
									toStationCode, ticSelectedItem, thirdToken, flightInfoView.getFromCityName(),
									flightInfoView.getToCityName(), useIkaPriceSource);
						}

						@Override
						public void fail(GetTicketPriceResponse response) {
							handleIkaTicketPriceFailure(response);
						}

						private void handleIkaTicketPrice(GetTicketPriceResponse response) {

							// The fallback's JSON is also kept in priceJson, with no
							// messagePriceReady posted, so the list's seats are not updated from
							// it here.
							priceJson = response.data;

							try {
								JSONObject jsonObjAll = new JSONObject(priceJson);
								JSONArray namesAll = jsonObjAll.names();
								for (int i = 0; i < namesAll.length(); i++) {
									JSONObject trainPrices = jsonObjAll.getJSONObject((String) namesAll.get(i));
									String traiNo = (String) namesAll.get(i);
									if (traiNo != null && traiNo.equals(ticSelectedItem.trainNumber)) {
										JSONArray names = trainPrices.names();
										if (names != null) {
											for (int j = 0; j < names.length(); j++) {
												for (SeatInfo seatInfo : ticSelectedItem.seatArray) {
													if (seatInfo.code.equals("F")) {
														seatInfo.code = "4";
													} else if (seatInfo.code.equals("A")) {
														seatInfo.code = "6";
													}

													if ((((String) names.get(j)).equals(seatInfo.code))
															|| (((String) names.get(j)).equals(seatInfo.wzCode))) {
														seatInfo.price = trainPrices.getDouble((String) names.get(j));
													}
												}
											}
											break;
										}
									}
								}

							} catch (Exception e) {

							}

							TrainOrderSession.setOutboundQueryData(ticSelectedItem);

							LogUtil.log(logTag, "getTrainPriceFrom12306():data=" + response.data);
							dismissLoadingDialog2();
							TFSelectSeatTypeActivity
							.start(TFTicketListActivity.this, isResign, fromStationCode,
									toStationCode, ticSelectedItem, thirdToken,
									flightInfoView.getFromCityName(), flightInfoView.getToCityName(),
									useIkaPriceSource);
						}

						private void handleIkaTicketPriceFailure(GetTicketPriceResponse response) {
							dismissLoadingDialog2();
							TFSelectSeatTypeActivity.start(TFTicketListActivity.this, isResign, fromStationCode,
									toStationCode, ticSelectedItem, thirdToken, flightInfoView.getFromCityName(),
									flightInfoView.getToCityName(), useIkaPriceSource);
						}
					}, new Object[] {
							(String) TrainJsEngine.getInstance().callFunction("getCityName",
									StationUtil.findStation(fromStationCode).getName()),
							(String) TrainJsEngine.getInstance().callFunction("getCityName",
									StationUtil.findStation(toStationCode).getName()),
							ticSelectedItem.startDate.replaceAll("-", ""), ticSelectedItem.trainNumber });
				}

			}

			// A failed response is handled like an exception: proceed if any seat already has a
			// price, otherwise try the route fallback.
			private void handleOneTicketPriceFailure(GetOneTicketPriceResponse response) {
				boolean priced = false;
				for (SeatInfo seat : ticSelectedItem.seatArray) {
					if (seat.price != 0) {
						priced = true;
						break;
					}
				}

				if (priced) {
					TrainOrderSession.setOutboundQueryData(ticSelectedItem);
					dismissLoadingDialog2();
					TFSelectSeatTypeActivity.start(TFTicketListActivity.this, isResign, fromStationCode,
							toStationCode, ticSelectedItem, thirdToken, flightInfoView.getFromCityName(),
							flightInfoView.getToCityName(), useIkaPriceSource);
				} else {
					TrainJsEngine.getInstance().runAsync("GetIkaTicketPriceAction", new ResponseCallback<GetTicketPriceResponse>() {

						@Override
						public void succeed(GetTicketPriceResponse response) {
							handleIkaTicketPrice(response);

						}

						@Override
						public void occurException(Exception exception) {
							dismissLoadingDialog2();
							TFSelectSeatTypeActivity.start(TFTicketListActivity.this, isResign, fromStationCode,
									toStationCode, ticSelectedItem, thirdToken, flightInfoView.getFromCityName(),
									flightInfoView.getToCityName(), useIkaPriceSource);
						}

						@Override
						public void fail(GetTicketPriceResponse response) {
							handleIkaTicketPriceFailure(response);
						}

						private void handleIkaTicketPrice(GetTicketPriceResponse response) {

							priceJson = response.data;

							try {
								JSONObject jsonObjAll = new JSONObject(priceJson);
								JSONArray namesAll = jsonObjAll.names();
								for (int i = 0; i < namesAll.length(); i++) {
									JSONObject trainPrices = jsonObjAll.getJSONObject((String) namesAll.get(i));
									String traiNo = (String) namesAll.get(i);
									if (traiNo != null && traiNo.equals(ticSelectedItem.trainNumber)) {
										JSONArray names = trainPrices.names();
										if (names != null) {
											for (int j = 0; j < names.length(); j++) {
												for (SeatInfo seatInfo : ticSelectedItem.seatArray) {
													if (seatInfo.code.equals("F")) {
														seatInfo.code = "4";
													} else if (seatInfo.code.equals("A")) {
														seatInfo.code = "6";
													}

													if ((((String) names.get(j)).equals(seatInfo.code))
															|| (((String) names.get(j)).equals(seatInfo.wzCode))) {
														seatInfo.price = trainPrices.getDouble((String) names.get(j));
													}
												}
											}
											break;
										}
									}
								}

							} catch (Exception e) {

							}

							TrainOrderSession.setOutboundQueryData(ticSelectedItem);

							LogUtil.log(logTag, "getTrainPriceFrom12306():data=" + response.data);
							dismissLoadingDialog2();
							TFSelectSeatTypeActivity
							.start(TFTicketListActivity.this, isResign, fromStationCode,
									toStationCode, ticSelectedItem, thirdToken,
									flightInfoView.getFromCityName(), flightInfoView.getToCityName(),
									useIkaPriceSource);
						}

						private void handleIkaTicketPriceFailure(GetTicketPriceResponse response) {
							dismissLoadingDialog2();
							TFSelectSeatTypeActivity.start(TFTicketListActivity.this, isResign, fromStationCode,
									toStationCode, ticSelectedItem, thirdToken, flightInfoView.getFromCityName(),
									flightInfoView.getToCityName(), useIkaPriceSource);
						}
					}, new Object[] {
							(String) TrainJsEngine.getInstance().callFunction("getCityName",
									StationUtil.findStation(fromStationCode).getName()),
							(String) TrainJsEngine.getInstance().callFunction("getCityName",
									StationUtil.findStation(toStationCode).getName()),
							ticSelectedItem.startDate.replaceAll("-", ""), ticSelectedItem.trainNumber });
				}

			}
		}, new Object[] { ticSelectedItem.trainId, ticSelectedItem.startStation.no, ticSelectedItem.endStation.no,
				DateFormatUtil.formatDate(gotoDate), ticSelectedItem.seatTypes });
		LogUtil.log(logTag, "trainno3=" + ticSelectedItem.trainId + "," + ticSelectedItem.startStation.no + ", "
				+ ticSelectedItem.endStation.no);
		LogUtil.log(logTag, "date=" + DateFormatUtil.formatDate(gotoDate) + ", seattype_num="
				+ ticSelectedItem.seatTypes);
	}

	/**
	 * Fills the seat prices of one train from a single-train price response: a JSON object whose
	 * status is the string true and whose data object holds the prices. For each seat, code A is
	 * first rewritten to A6; a seat whose code is a key of data takes the value under
	 * SeatCodeUtil.toSeatKey(code), converted by parsePrice. Null or empty input and a non-true
	 * status change nothing, and an exception stops the loop, keeping prices already set.
	 */
	public static void applyPriceJson(String priceAllJsonString, QueryTicketData ticSelectedItem) {
		LogUtil.log(logTag, "getTicketOnePriceDataBack():priceAllJsonString=" + priceAllJsonString);
		if (priceAllJsonString == null || priceAllJsonString.length() <= 0) {
			return;
		}

		try {
			JSONObject jsonObjAll = new JSONObject(priceAllJsonString);
			String message = jsonObjAll.optString("messages");
			String status = jsonObjAll.optString("status");
			if ("true".equals(status)) {
				JSONObject jsonObj = jsonObjAll.getJSONObject("data");
				LogUtil.log(logTag, "getTicketOnePriceDataBack():stringOT=" + jsonObj.optString("OT"));

				if (jsonObj != null && jsonObj.length() > 0
						&& jsonObj != null && ticSelectedItem != null) {

					LogUtil.logList(logTag, "getTicketOnePriceDataBack():ticSelectedItem.seatArray=",
							ticSelectedItem.seatArray);

					for (SeatInfo seat : ticSelectedItem.seatArray) {
						if (seat.code.equals("A")) {
							seat.code = "A6";
						}
						if (seat != null && jsonObj.has(seat.code)) {
							seat.price = parsePrice(jsonObj.optString(SeatCodeUtil.toSeatKey(seat.code)));
						}
					}
				}

			} else if (message != null && message.length() > 0) {
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A price starting with a digit is read as tenths, so 1234 gives 123.4. Otherwise the first
	 * character is dropped and the rest read as it stands, so one leading character before 56.5
	 * gives 56.5. Null or empty gives 0.00.
	 */
	private static double parsePrice(String price) {
		if (price == null || price.equals("")) {
			return 0.00;
		}

		if (Character.isDigit(price.charAt(0))) {
			return Double.parseDouble(price) / 10;
		} else {
			return Double.parseDouble(price.substring(1));
		}
	}

	@Override
	public boolean onDateChanged(Calendar date) {
		Calendar today = Calendar.getInstance();
		// A date on the same day as today passes even if its instant is earlier.
		if (!DateParser.isSameDay(today, date) && date.before(today)) {
			datePagination.setDate(today);
			Toast.makeText(this, "日期不能早于今天", Toast.LENGTH_SHORT).show();
			return false;
		}
		Calendar last = trainDates.get(1);
		Calendar nowCalendar = Calendar.getInstance();
		Calendar calendarBoth = Calendar.getInstance();
		calendarBoth.setTimeInMillis(trainDates.get(1).getTimeInMillis());

		// daysNum subtracts whole days since the epoch, counted in UTC, between now and the last
		// date, and the toast adds one to count today as well. For example, a last date 29 epoch
		// days after now gives 最多提前30天预订.
		long daysNum = (calendarBoth.getTimeInMillis() / (1000 * 60 * 60 * 24))
				- (nowCalendar.getTimeInMillis() / (1000 * 60 * 60 * 24));

		if (!DateParser.isSameDay(last, date) && (last.before(date))) {
			datePagination.setDate(last);
			StringBuilder builder = new StringBuilder();
			builder.append("最多提前").append(daysNum + 1).append("天预订");
			Toast.makeText(this, builder.toString(), Toast.LENGTH_SHORT).show();
			return false;
		}

		ticketDate = (Calendar) date.clone();
		TrainOrderSession.saveTicketDate(this, ticketDate);
		TFStationItem from = StationUtil.findStation(fromStationCode);
		TFStationItem to = StationUtil.findStation(toStationCode);
		if (from != null && to != null) {
			flightInfoView.setRoute(this, from.getName(), to.getName(), TrainOrderSession.getTicketDateText());
		}
		loadTicketList();
		return true;
	}
}
