package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.AppUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.train.TFGrabTicketListActivity;
import cn.jalvetix.trainfinder.activity.train.TFGrabTicketsActivity;
import cn.jalvetix.trainfinder.activity.train.TFGrabTicketsSeatTypeActivity;
import cn.jalvetix.trainfinder.activity.train.TFGrabTicketsTrainNoActivity;
import cn.jalvetix.trainfinder.activity.train.TFPassengerShowActivity;
import cn.jalvetix.trainfinder.provider.DatabaseHelper;
import cn.jalvetix.trainfinder.model.item.AutoSubmitOrderItem;
import cn.jalvetix.trainfinder.service.train.IGrabTicketService;
import cn.jalvetix.trainfinder.service.train.TFGrabTicketService;

import com.jalvetix.train12306.domain.Station;
import com.jalvetix.train12306.response.QueryPassengersResponse.PassengerInfo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.AlarmManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import cn.jalvetix.trainfinder.activity.train.TFGrabTicketsConfirmActivity;
import cn.jalvetix.trainfinder.activity.train.TFSubmitSuccessActivity;
import com.j256.ormlite.dao.Dao;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import standin.BookingSite;
import standin.StandInData;
import standin.StandIns;

/**
 * Grabbing a ticket: the grab service polls a train whose second-class seats are all sold and submits
 * nothing; once the stand-in frees the seats it submits the order and broadcasts it with the order number.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	private AutoSubmitOrderItem broadcast;

	/**
	 * The grab list with no grabs opens the setup screen; stations, date, train (G1), seat (二等座) and
	 * passenger chosen on their screens are saved, listed and grabbed by the service, which places the order.
	 */
	@Test
	public void grabSetUpOnScreensIsSavedListedAndPlaced() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		SignIn.screen("test", "test123");
		StandInData.Train g1 = StandInData.TRAINS.get("G1");
		StandInData.SeatClass second = g1.seats.get(2);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 12);
		while (StandInData.seatsLeft(g1, DateFormatUtil.format(day), second) * 10 < second.seats) {
			day.add(Calendar.DATE, 1);
		}
		TrainOrderSession.saveTicketDate(app, day);
		int unpaidBefore = StandInData.orders("test", "unpaid").size();

		TFGrabTicketService service = Robolectric.buildService(TFGrabTicketService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TFGrabTicketService.class),
				service.onBind(new Intent(app, TFGrabTicketService.class)));
		ActivityController<TFGrabTicketListActivity> listController = Robolectric
				.buildActivity(TFGrabTicketListActivity.class).setup();
		TFGrabTicketListActivity list = listController.get();
		AppUtil.saveFromStation(list, station("北京南", "VNP"));
		AppUtil.saveToStation(list, station("上海虹桥", "AOH"));
		assertEquals(TFGrabTicketService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent setupIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		TFGrabTicketsActivity setup = Robolectric.buildActivity(TFGrabTicketsActivity.class, setupIntent).setup().get();

		// the train
		setup.findViewById(R.id.grab_train_type_parent).performClick();
		Intent trainIntent = shadowOf(setup).getNextStartedActivityForResult().intent;
		TFGrabTicketsTrainNoActivity trains = Robolectric.buildActivity(TFGrabTicketsTrainNoActivity.class,
				trainIntent).setup().get();
		ListView trainList = (ListView) trains.findViewById(R.id.grab_tickets_train_no_list_view);
		Waits.until(() -> trainList.getAdapter() != null && trainList.getAdapter().getCount() > 0);
		for (int i = 0; i < trainList.getAdapter().getCount(); i++) {
			View row = trainList.getAdapter().getView(i, null, trainList);
			if ("G1".equals(((TextView) row.findViewById(R.id.grab_tickets_train_no_train_no)).getText().toString())) {
				row.findViewById(R.id.grab_tickets_train_no_check_view).performClick();
			}
		}
		trains.findViewById(R.id.grab_tickets_train_no_selected_btn).performClick();
		shadowOf(setup).receiveResult(trainIntent, Activity.RESULT_OK, null);
		assertEquals("G1", ((TextView) setup.findViewById(R.id.grab_train_type)).getText().toString());

		// the seat
		setup.findViewById(R.id.grab_seat_type_parent).performClick();
		Intent seatIntent = shadowOf(setup).getNextStartedActivityForResult().intent;
		TFGrabTicketsSeatTypeActivity seats = Robolectric.buildActivity(TFGrabTicketsSeatTypeActivity.class,
				seatIntent).setup().get();
		ListView seatList = (ListView) seats.findViewById(R.id.grab_tickets_seat_type_list_view);
		for (int i = 0; i < seatList.getAdapter().getCount(); i++) {
			View row = seatList.getAdapter().getView(i, null, seatList);
			if (Views.texts(row).contains("二等座")) {
				row.performClick();
			}
		}
		seats.findViewById(R.id.grab_tickets_seat_type_selected_btn).performClick();
		shadowOf(setup).receiveResult(seatIntent, Activity.RESULT_OK, null);
		assertEquals("二等座", ((TextView) setup.findViewById(R.id.grab_seat_type)).getText().toString());

		// the passenger
		setup.findViewById(R.id.grab_add_passenger_btn).performClick();
		Intent passengerIntent = shadowOf(setup).getNextStartedActivityForResult().intent;
		TFPassengerShowActivity passengers = Robolectric.buildActivity(TFPassengerShowActivity.class,
				passengerIntent).setup().get();
		ListView passengerList = (ListView) passengers.findViewById(R.id.passenger_show_list_view);
		Waits.until(() -> passengerList.getAdapter() != null && passengerList.getAdapter().getCount() > 0);
		for (int i = 0; i < passengerList.getAdapter().getCount(); i++) {
			View row = passengerList.getAdapter().getView(i, null, passengerList);
			if (Views.texts(row).contains("李娜")) {
				row.findViewById(R.id.passenger_show_item_passenger_check_view).performClick();
			}
		}
		passengers.findViewById(R.id.head_back_btn_parent_layout).performClick();
		shadowOf(setup).receiveResult(passengerIntent, Activity.RESULT_OK, null);

		// start: saved, back on the list, grabbed
		setup.findViewById(R.id.grab_ticket_start_auto_grab_btn).performClick();
		assertTrue(setup.isFinishing());
		List<AutoSubmitOrderItem> saved = DatabaseHelper.getInstance(app).getAutoSubmitOrderDao().queryForAll();
		AutoSubmitOrderItem order = saved.get(saved.size() - 1);
		assertEquals(Arrays.asList("G1"), order.trainCode);
		assertEquals(Arrays.asList("O"), order.seatType);
		assertEquals("李娜", order.passengerName);
		shadowOf(list).receiveResult(setupIntent, Activity.RESULT_OK, shadowOf(setup).getResultIntent());
		listController.pause().resume();
		ListView listView = (ListView) list.findViewById(R.id.grab_ticket_list);
		Waits.until(() -> StandInData.orders("test", "unpaid").size() > unpaidBefore);
		assertEquals(1, listView.getAdapter().getCount());
		assertTrue(Views.texts(listView.getAdapter().getView(0, null, listView)).contains("北京南"));
		StandInData.Order placed = StandInData.orders("test", "unpaid").get(unpaidBefore);
		assertEquals("G1", placed.train.code);
		assertEquals(DateFormatUtil.format(day), placed.date);
		StandInData.release(placed, "cancelled");

		// A new grab set up next, with no train or seat chosen, asks for the seat, not the last grab's seats.
		list.findViewById(R.id.grab_ticket_add_new).performClick();
		TFGrabTicketsActivity another = Robolectric.buildActivity(TFGrabTicketsActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		another.findViewById(R.id.grab_ticket_start_auto_grab_btn).performClick();
		assertEquals("请选择席别", ShadowToast.getTextOfLatestToast());

		// Opened again from the list while the search is elsewhere, the grab shows its own route, train, seat
		// and passenger, and started again keeps them and its day.
		AppUtil.saveFromStation(list, station("北京西", "BXP"));
		TrainOrderSession.saveTicketDate(app, Calendar.getInstance());
		listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
		TFGrabTicketsActivity edit = Robolectric.buildActivity(TFGrabTicketsActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("北京南", ((TextView) edit.findViewById(R.id.grab_tickets_station_from_title)).getText().toString());
		assertEquals("G1", ((TextView) edit.findViewById(R.id.grab_train_type)).getText().toString());
		assertEquals("二等座", ((TextView) edit.findViewById(R.id.grab_seat_type)).getText().toString());
		assertTrue(Views.texts(edit.findViewById(R.id.grab_passenger_forms_parent_layout)).contains("李娜"));
		edit.findViewById(R.id.grab_ticket_start_auto_grab_btn).performClick();
		AutoSubmitOrderItem edited = DatabaseHelper.getInstance(app).getAutoSubmitOrderDao().queryForId(order.orderId);
		assertEquals(Arrays.asList("G1"), edited.trainCode);
		assertEquals(Arrays.asList("O"), edited.seatType);
		assertEquals(Arrays.asList(DateFormatUtil.format(day)), edited.trainDate);
		assertEquals("VNP", edited.fromCityCode);
		assertEquals("李娜", edited.passengerName);
		listController.pause().stop().destroy();
		service.onDestroy();
	}

	/** The setup screen started for a chosen train grabs only that train. */
	@Test
	public void grabStartedForATrainKeepsThatTrain() throws Exception {
		loggedIn();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		TFGrabTicketsActivity.startGrabWithSelection(from, "G1", null);
		TFGrabTicketsActivity setup = Robolectric.buildActivity(TFGrabTicketsActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		assertEquals("G1", ((TextView) setup.findViewById(R.id.grab_train_type)).getText().toString());
	}

	private static Station station(String name, String code) {
		Station s = new Station();
		s.setName(name);
		s.setCode(code);
		return s;
	}

	@Test
	public void grabSubmitsOnceSeatsAreFreed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		SignIn.screen("test", "test123");

		// G1's second class sold out on the day.
		StandInData.Train train = StandInData.TRAINS.get("G1");
		StandInData.SeatClass second = null;
		for (StandInData.SeatClass c : train.seats) {
			if ("O".equals(c.code)) {
				second = c;
			}
		}
		String date = dayWithSeats(9, false), key = "G1|" + date + "|O";
		StandInData.SOLD.put(key, second.seats);
		assertEquals(0, StandInData.seatsLeft(train, date, second));
		int unpaidBefore = StandInData.orders("test", "unpaid").size();

		AutoSubmitOrderItem order = new AutoSubmitOrderItem();
		order.owner = "test";
		order.fromCityCode = "VNP";
		order.toCityCode = "AOH";
		order.trainDate = new ArrayList<String>(Arrays.asList(date));
		order.trainCode = new ArrayList<String>(Arrays.asList("G1"));
		order.seatType = new ArrayList<String>(Arrays.asList("O"));
		PassengerInfo passenger = new PassengerInfo();
		passenger.name = "李娜";
		order.passenger = new ArrayList<PassengerInfo>(Arrays.asList(passenger));

		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcast = intent.getParcelableExtra("order");
			}
		}, new IntentFilter("cn.jalvetix.trainfinder.receiver.train.grab_ticket_action"));
		TFGrabTicketService service = Robolectric.buildService(TFGrabTicketService.class).create().get();
		IGrabTicketService grab = IGrabTicketService.GrabTicketStub
				.asInterface(service.onBind(new Intent(app, TFGrabTicketService.class)));
		grab.startGrab(order);

		// Polling a sold-out train submits nothing.
		Waits.until(() -> order.triedTimes >= 2);
		assertNull(broadcast);
		assertEquals(unpaidBefore, StandInData.orders("test", "unpaid").size());

		// Seats freed: the service submits and broadcasts the order.
		StandInData.SOLD.put(key, 0);
		Waits.until(() -> broadcast != null);
		List<StandInData.Order> unpaid = StandInData.orders("test", "unpaid");
		assertEquals(unpaidBefore + 1, unpaid.size());
		StandInData.Order placed = unpaid.get(unpaid.size() - 1);
		assertEquals(AutoSubmitOrderItem.STATE_SUCCESS, broadcast.state);
		assertEquals(placed.sequenceNo, broadcast.orderNo);
		assertEquals("G1", placed.train.code);
		assertEquals(date, placed.date);
		assertTrue(placed.passengers.get(0).name.equals("李娜"));
		StandInData.release(placed, "cancelled");
		service.onDestroy();
	}

	@Test
	public void stoppedGrabPollsNoMore() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 10);
		AutoSubmitOrderItem order = new AutoSubmitOrderItem();
		order.fromCityCode = "VNP";
		order.toCityCode = "AOH";
		order.trainDate = new ArrayList<String>(Arrays.asList(DateFormatUtil.format(day)));
		order.trainCode = new ArrayList<String>(Arrays.asList("NONE"));
		order.seatType = new ArrayList<String>(Arrays.asList("O"));
		order.passenger = new ArrayList<PassengerInfo>();
		TFGrabTicketService service = Robolectric.buildService(TFGrabTicketService.class).create().get();
		IGrabTicketService grab = IGrabTicketService.GrabTicketStub
				.asInterface(service.onBind(new Intent(app, TFGrabTicketService.class)));
		grab.startGrab(order);
		Waits.until(() -> order.triedTimes >= 1);
		grab.stopGrab(order);
		Thread.sleep(500);
		int tried = order.triedTimes;
		Thread.sleep(4000);
		assertEquals(tried, order.triedTimes);
		service.onDestroy();
	}

	/** The service of the test below, stopped even when it fails, so that it grabs nothing for later tests. */
	private TFGrabTicketService grabService;

	@After
	public void stopGrabService() {
		if (grabService != null) {
			grabService.onDestroy();
		}
	}

	/**
	 * A grab the service placed shows "pay" on the grab list: it opens the placed order's payment while the
	 * site still has it unpaid, and once paid the row tells the ticket is issued.
	 */
	@Test
	public void placedGrabOpensItsPaymentAndOnceIssuedSaysSo() throws Exception {
		Application app = loggedIn();
		BundledRules.load();
		String date = dayWithSeats(14, false);
		Dao<AutoSubmitOrderItem, Integer> dao = DatabaseHelper.getInstance(app).getAutoSubmitOrderDao();
		AutoSubmitOrderItem order = grabOrder(date);
		dao.create(order);
		TFGrabTicketService service = grabService = Robolectric.buildService(TFGrabTicketService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TFGrabTicketService.class),
				service.onBind(new Intent(app, TFGrabTicketService.class)));
		IGrabTicketService.GrabTicketStub.asInterface(service.onBind(new Intent(app, TFGrabTicketService.class)))
				.startGrab(order);
		Waits.until(() -> !saved(dao, order.orderId).orderNo.isEmpty());
		StandInData.Order placed = placedOrder(order.orderNo = saved(dao, order.orderId).orderNo);

		TFGrabTicketListActivity list = Robolectric.buildActivity(TFGrabTicketListActivity.class).setup().get();
		TextView pay = (TextView) grabRow(list, order).findViewById(R.id.grab_ticket_grab_button);
		assertEquals(list.getString(R.string.trainfinder_grab_action_pay), pay.getText().toString());
		pay.performClick();
		Waits.until(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(TFSubmitSuccessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(order.orderNo, ((AutoSubmitOrderItem) next.getParcelableExtra("order")).orderNo);
		TFSubmitSuccessActivity success = Robolectric.buildActivity(TFSubmitSuccessActivity.class, next).setup().get();
		TextView prizeDraw = (TextView) success.findViewById(R.id.prize_draw_price_txv);
		Waits.until(() -> prizeDraw.getText().length() > 0);
		assertTrue(Views.texts(success.getWindow().getDecorView()).contains("赵敏"));
		assertEquals(placed.price(), Double.parseDouble(
				((TextView) success.findViewById(R.id.submit_success_total_price)).getText().toString()), 0.01);
		assertEquals(date, ((TextView) success.findViewById(R.id.submit_success_cost_time)).getText().toString());
		// With the insurance, 去支付 places the order with the platform, the ticket with its card and seat type.
		success.findViewById(R.id.submit_success_pay_order).performClick();
		View choices = success.findViewById(R.id.pur_pay_bank_list_scroll_view);
		Waits.until(() -> choices.getVisibility() == View.VISIBLE);
		JsonNode daifu = new ObjectMapper().readTree(new URL(StandIns.start() + "/api.example/trainfinder2/order/list?userId=grabber")).get("data").get(0);
		assertEquals("1", daifu.get("tickets").get(0).get("idType").asText());
		assertEquals("O", daifu.get("tickets").get(0).get("seatType").asText());

		placed.state = "paid";
		TFGrabTicketListActivity again = Robolectric.buildActivity(TFGrabTicketListActivity.class).setup().get();
		grabRow(again, order).findViewById(R.id.grab_ticket_grab_button).performClick();
		Waits.until(() -> saved(dao, order.orderId).state == AutoSubmitOrderItem.STATE_CLOSE);
		assertEquals("抢票结束，已出票", saved(dao, order.orderId).message);
		StandInData.release(placed, "refunded");
	}

	/**
	 * A grab on a busy day, when the site wants a verify code, stops with no order, and the grab list opens the
	 * confirm screen; the order goes in with the code of the picture shown (a wrong one is refused).
	 */
	@Test
	public void grabOnABusyDayIsConfirmedWithTheCodeShown() throws Exception {
		Application app = loggedIn();
		String date = dayWithSeats(16, true);
		AutoSubmitOrderItem order = grabOrder(date);
		Dao<AutoSubmitOrderItem, Integer> dao = DatabaseHelper.getInstance(app).getAutoSubmitOrderDao();
		dao.create(order);
		int unpaidBefore = StandInData.orders("grabber", "unpaid").size();
		TFGrabTicketService service = grabService = Robolectric.buildService(TFGrabTicketService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TFGrabTicketService.class),
				service.onBind(new Intent(app, TFGrabTicketService.class)));

		TFGrabTicketListActivity list = Robolectric.buildActivity(TFGrabTicketListActivity.class).setup().get();
		IGrabTicketService.GrabTicketStub.asInterface(service.onBind(new Intent(app, TFGrabTicketService.class)))
				.startGrab(order);
		Waits.until(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals(unpaidBefore, StandInData.orders("grabber", "unpaid").size());
		Intent confirmIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(TFGrabTicketsConfirmActivity.class.getName(), confirmIntent.getComponent().getClassName());
		TFGrabTicketsConfirmActivity confirm = Robolectric.buildActivity(TFGrabTicketsConfirmActivity.class,
				confirmIntent).setup().get();
		// The passenger's row tells the seat class grabbed and its price.
		assertEquals("二等座(￥606.5)", ((TextView) confirm.findViewById(R.id.grab_passenger_info_cert_no)).getText().toString());
		Button submit = (Button) confirm.findViewById(R.id.submit_ticket_detail);
		EditText code = (EditText) confirm.findViewById(R.id.verify_code);
		Waits.until(() -> submit.isEnabled() && BookingSite.verifyCode(SignIn.session()) != null);

		code.setText("x" + BookingSite.verifyCode(SignIn.session()));
		submit.performClick();
		Waits.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(unpaidBefore, StandInData.orders("grabber", "unpaid").size());

		code.setText(BookingSite.verifyCode(SignIn.session()));
		submit.performClick();
		Waits.until(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		assertEquals(TFSubmitSuccessActivity.class.getName(),
				shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		StandInData.Order placed = placedOrder(saved(dao, order.orderId).orderNo);
		assertEquals("北京南", TrainOrderSession.getLatestSubmitOrderResponse().data.tickets.get(0).startStationName);
		assertEquals("G1", placed.train.code);
		assertEquals(date, placed.date);
		StandInData.release(placed, "cancelled");
	}

	/** On boot the alarms of the account's saved pre-orders whose sale is still ahead are set again. */
	@Test
	public void bootSetsTheAlarmsOfSavedPreOrdersAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		SignIn.screen("lily", "pass456");
		Dao<AutoSubmitOrderItem, Integer> dao = DatabaseHelper.getInstance(app).getAutoSubmitOrderDao();
		long now = System.currentTimeMillis();
		AutoSubmitOrderItem ahead = grabOrder("2030-01-01"), passed = grabOrder("2030-01-02");
		ahead.owner = passed.owner = "lily";
		ahead.sealTime = now + 2 * 3600 * 1000L;
		passed.sealTime = now - 3600 * 1000L;
		dao.create(ahead);
		dao.create(passed);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(ahead.sealTime - 15 * 60 * 1000L, alarms.get(0).triggerAtTime);
		Intent grab = shadowOf(alarms.get(0).operation).getSavedIntent();
		assertEquals(TFGrabTicketService.class.getName(), grab.getComponent().getClassName());
		assertEquals(ahead.orderId, ((AutoSubmitOrderItem) grab.getParcelableExtra("order")).orderId);
	}

	/** Signed in as the stand-in's "grabber" (no other test's account), also as the grab list's account. */
	private Application loggedIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		SignIn.screen("grabber", "grab789");
		return app;
	}

	/**
	 * The first day from `from` days on with G1's second class free for one, busy (less than a tenth left: an
	 * order wants a verify code) or not.
	 */
	private static String dayWithSeats(int from, boolean busy) {
		StandInData.Train g1 = StandInData.TRAINS.get("G1");
		StandInData.SeatClass second = g1.seats.get(2);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, from);
		while (StandInData.seatsLeft(g1, DateFormatUtil.format(day), second) < 1
				|| StandInData.seatsLeft(g1, DateFormatUtil.format(day), second) * 10 < second.seats != busy) {
			day.add(Calendar.DATE, 1);
		}
		return DateFormatUtil.format(day);
	}

	/** grabber's grab of G1's second class from 北京南 to 上海虹桥 on the date for 赵敏. */
	private static AutoSubmitOrderItem grabOrder(String date) {
		AutoSubmitOrderItem order = new AutoSubmitOrderItem();
		order.owner = "grabber";
		order.fromCity = "北京南";
		order.toCity = "上海虹桥";
		order.fromCityCode = "VNP";
		order.toCityCode = "AOH";
		order.trainDate = new ArrayList<String>(Arrays.asList(date));
		order.trainCode = new ArrayList<String>(Arrays.asList("G1"));
		order.seatType = new ArrayList<String>(Arrays.asList("O"));
		PassengerInfo passenger = new PassengerInfo();
		passenger.name = "赵敏";
		passenger.passengerIdNo = "330102199507080026";
		order.passenger = new ArrayList<PassengerInfo>(Arrays.asList(passenger));
		order.passengerName = "赵敏";
		return order;
	}

	/** The grab list's row of the grab. */
	private static View grabRow(TFGrabTicketListActivity list, AutoSubmitOrderItem order) {
		ListView rows = (ListView) list.findViewById(R.id.grab_ticket_list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((AutoSubmitOrderItem) rows.getAdapter().getItem(i)).orderId == order.orderId) {
				return rows.getAdapter().getView(i, null, rows);
			}
		}
		throw new AssertionError("no row for grab " + order.orderId);
	}

	private static AutoSubmitOrderItem saved(Dao<AutoSubmitOrderItem, Integer> dao, int id) {
		try {
			return dao.queryForId(id);
		} catch (java.sql.SQLException e) {
			throw new AssertionError(e);
		}
	}

	private static StandInData.Order placedOrder(String sequenceNo) {
		StandInData.Order o = StandInData.order(sequenceNo);
		assertTrue("no order " + sequenceNo, o != null);
		return o;
	}
}
