package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.trainfinder.model.item.AutoSubmitOrderItem;
import cn.jalvetix.trainfinder.service.train.IGrabTicketService;
import cn.jalvetix.trainfinder.service.train.TFGrabTicketService;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.LoginResponse;
import com.jalvetix.train12306.response.QueryPassengersResponse.PassengerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInData;
import standin.StandIns;

/**
 * Grabbing a ticket: the grab service polls a train whose second-class seats are all sold and submits
 * nothing; once the stand-in frees the seats it submits the order and broadcasts it with the order number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GrabTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	private LoginResponse login;
	private AutoSubmitOrderItem broadcast;

	@Test
	public void grabSubmitsOnceSeatsAreFreed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		TrainJsEngine.getInstance().runAsync("LoginAction", new ResponseCallback<LoginResponse>() {
			public void succeed(LoginResponse r) { login = r; }
			public void fail(LoginResponse r) { login = r; }
			public void occurException(Exception e) { throw new AssertionError(e); }
		}, "test", "test123", "");
		Waits.until(() -> login != null);
		assertEquals(login.message, 0, login.code);

		// G1's second class sold out on the day.
		StandInData.Train train = StandInData.TRAINS.get("G1");
		StandInData.SeatClass second = null;
		for (StandInData.SeatClass c : train.seats) {
			if ("O".equals(c.code)) {
				second = c;
			}
		}
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 9);
		String date = DateFormatUtil.format(day), key = "G1|" + date + "|O";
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
}
