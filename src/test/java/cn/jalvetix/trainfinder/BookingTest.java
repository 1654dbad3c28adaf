package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.train.TFSelectSeatTypeActivity;
import cn.jalvetix.trainfinder.activity.train.TFSubmitSuccessActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketDetailSelectPassengerActivity;
import cn.jalvetix.trainfinder.widget.TFContactItemView;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.LoginResponse;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;
import com.jalvetix.trainPlatform.domain.TFUserItem;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInData;
import standin.StandIns;

/**
 * Booking a seat: on the seat-type screen of a searched train pick the second class, tick a passenger
 * of the logged-in account and submit; the submit-success screen opens on the order, and the railway
 * stand-in holds it unpaid with one seat fewer left.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	private LoginResponse login;
	private QueryTicketNewResponse found;

	@Test
	public void bookedSeatIsHeldUnpaid() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		TrainJsEngine engine = TrainJsEngine.getInstance();

		// A logged-in session (the login screen is another job's).
		engine.runAsync("LoginAction", new ResponseCallback<LoginResponse>() {
			public void succeed(LoginResponse r) { login = r; }
			public void fail(LoginResponse r) { login = r; }
			public void occurException(Exception e) { throw new AssertionError(e); }
		}, "lily", "pass456", "");
		Waits.until(() -> login != null);
		assertEquals(login.message, 0, login.code);
		TFUserItem user = new TFUserItem();
		user.userName = "lily";
		TrainOrderSession.setLoginUser(user);
		app.getSharedPreferences("sp_user_config", Context.MODE_PRIVATE).edit()
				.putString("tag_user_login_name", "lily").commit();

		// A day with plenty of second-class seats left on G1 (with few left the site asks for a verify code).
		StandInData.Train train = StandInData.TRAINS.get("G1");
		StandInData.SeatClass second = null;
		for (StandInData.SeatClass c : train.seats) {
			if ("O".equals(c.code)) {
				second = c;
			}
		}
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 3);
		while (StandInData.seatsLeft(train, DateFormatUtil.format(day), second) < second.seats / 2) {
			day.add(Calendar.DATE, 1);
		}
		TrainOrderSession.saveTicketDate(app, day);
		String date = DateFormatUtil.format(day);

		// The train as the ticket list found it.
		engine.runAsync("QueryTicketNewAction", new ResponseCallback<QueryTicketNewResponse>() {
			public void succeed(QueryTicketNewResponse r) { found = r; }
			public void fail(QueryTicketNewResponse r) { found = r; }
			public void occurException(Exception e) { throw new AssertionError(e); }
		}, date, "VNP", "AOH", "N", "Y");
		Waits.until(() -> found != null);
		QueryTicketData g1 = null;
		for (QueryTicketData t : found.data) {
			if ("G1".equals(t.trainNumber)) {
				g1 = t;
			}
		}
		assertNotNull(g1);
		int before = StandInData.seatsLeft(train, date, second);
		int unpaidBefore = StandInData.orders("lily", "unpaid").size();

		// The seat-type screen: pick the second class.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		TFSelectSeatTypeActivity.start(list, false, "VNP", "AOH", g1, null, "北京", "上海", false);
		TFSelectSeatTypeActivity seatTypes = Robolectric
				.buildActivity(TFSelectSeatTypeActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		final ListView rows = Views.find(seatTypes.getWindow().getDecorView(), ListView.class).get(0);
		Waits.until(() -> rows.getAdapter().getCount() > 0);
		int pick = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (String.valueOf(rows.getAdapter().getItem(i)).startsWith("二等座")) {
				pick = i;
			}
		}
		assertTrue(pick >= 0);
		rows.performItemClick(rows.getAdapter().getView(pick, null, rows), pick, pick);
		Intent next = shadowOf(seatTypes).getNextStartedActivity();
		assertEquals(TFTicketDetailSelectPassengerActivity.class.getName(), next.getComponent().getClassName());

		// The passenger screen: tick the account's passenger and submit.
		final TFTicketDetailSelectPassengerActivity form = Robolectric
				.buildActivity(TFTicketDetailSelectPassengerActivity.class, next).setup().get();
		Waits.until(() -> !Views.find(form.getWindow().getDecorView(), TFContactItemView.class).isEmpty());
		TFContactItemView passenger = Views.find(form.getWindow().getDecorView(), TFContactItemView.class).get(0);
		assertTrue(Views.texts(passenger).contains("王丽"));
		passenger.performClick();
		form.findViewById(R.id.pur_submit_normal).performClick();
		Waits.until(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent done = shadowOf(form).getNextStartedActivity();
		assertEquals(TFSubmitSuccessActivity.class.getName(), done.getComponent().getClassName());

		// The submit-success screen on the order; the stand-in holds it unpaid with one seat fewer.
		List<StandInData.Order> unpaid = StandInData.orders("lily", "unpaid");
		assertEquals(unpaidBefore + 1, unpaid.size());
		StandInData.Order order = unpaid.get(unpaid.size() - 1);
		assertEquals(before - 1, StandInData.seatsLeft(train, date, second));
		TFSubmitSuccessActivity success = Robolectric.buildActivity(TFSubmitSuccessActivity.class, done).setup().get();
		String shown = Views.texts(success.getWindow().getDecorView());
		assertTrue(shown, shown.contains("王丽"));
		assertTrue(shown, shown.contains("G1"));
	}
}
