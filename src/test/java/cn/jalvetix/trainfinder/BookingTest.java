package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.train.TFPlaceOrderActivity;
import cn.jalvetix.trainfinder.activity.train.TFSubmitSuccessActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketDetailSelectPassengerActivity;
import cn.jalvetix.trainfinder.widget.TFContactItemView;

import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BookingSite;
import standin.StandInData;
import standin.StandIns;

/**
 * Booking a seat: on the seat-type screen of a searched train pick the second class, tick a passenger
 * of the logged-in account and submit; the submit-success screen opens on the order, and the railway
 * stand-in holds it unpaid with one seat fewer left. With few seats left the site asks for a verify
 * code first; with no passenger ticked the screen refuses to submit.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	private StandInData.Train train;
	private StandInData.SeatClass second;
	private String date;

	/** Logs lily in and finds G1 on the first day from day 3 on whose second-class seats left pass the test. */
	private QueryTicketData searchG1(java.util.function.IntPredicate seatsLeft) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);

		SignIn.screen("lily", "pass456");

		train = StandInData.TRAINS.get("G1");
		for (StandInData.SeatClass c : train.seats) {
			if ("O".equals(c.code)) {
				second = c;
			}
		}
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 3);
		while (!seatsLeft.test(StandInData.seatsLeft(train, DateFormatUtil.format(day), second))) {
			day.add(Calendar.DATE, 1);
		}
		TrainOrderSession.saveTicketDate(app, day);
		date = DateFormatUtil.format(day);

		// The train as the ticket list found it.
		return Tickets.train(date, "G1");
	}

	/** The seat-type screen of the train: pick the second class; the passenger screen it opens. */
	private TFTicketDetailSelectPassengerActivity passengerScreen(QueryTicketData g1) throws Exception {
		final TFTicketDetailSelectPassengerActivity form = Tickets.passengerScreen(g1, false, false);
		Waits.until(() -> !Views.find(form.getWindow().getDecorView(), TFContactItemView.class).isEmpty());
		return form;
	}

	/** Ticks the account's passenger 王丽 and submits; the screen the form opens next. */
	private Intent tickAndSubmit(final TFTicketDetailSelectPassengerActivity form) throws Exception {
		TFContactItemView passenger = Views.find(form.getWindow().getDecorView(), TFContactItemView.class).get(0);
		assertTrue(Views.texts(passenger).contains("王丽"));
		passenger.performClick();
		form.findViewById(R.id.pur_submit_normal).performClick();
		Waits.until(() -> shadowOf(form).peekNextStartedActivity() != null);
		return shadowOf(form).getNextStartedActivity();
	}

	/** The stand-in holds one more unpaid order of lily's with one seat fewer; the success screen shows it. */
	private void assertBooked(Intent done, int unpaidBefore, int before) throws Exception {
		assertEquals(TFSubmitSuccessActivity.class.getName(), done.getComponent().getClassName());
		List<StandInData.Order> unpaid = StandInData.orders("lily", "unpaid");
		assertEquals(unpaidBefore + 1, unpaid.size());
		assertEquals(before - 1, StandInData.seatsLeft(train, date, second));
		TFSubmitSuccessActivity success = Robolectric.buildActivity(TFSubmitSuccessActivity.class, done).setup().get();
		String shown = Views.texts(success.getWindow().getDecorView());
		assertTrue(shown, shown.contains("王丽"));
		assertTrue(shown, shown.contains("G1"));
		// The screen's own requests (insurance, offers) answer on the main looper: let them land here,
		// not in the next test.
		long settled = System.currentTimeMillis() + 1500;
		Waits.until(() -> System.currentTimeMillis() > settled);
	}

	@Test
	public void bookedSeatIsHeldUnpaid() throws Exception {
		// A day with plenty of second-class seats left (with few left the site asks for a verify code).
		QueryTicketData g1 = searchG1(left -> left >= second.seats / 2);
		int before = StandInData.seatsLeft(train, date, second);
		int unpaidBefore = StandInData.orders("lily", "unpaid").size();
		assertBooked(tickAndSubmit(passengerScreen(g1)), unpaidBefore, before);
	}

	@Test
	public void busyTrainTakesTheOrderOnceTheRightCodeIsEntered() throws Exception {
		// A day with less than a tenth of the second-class seats left: the site wants a verify code.
		QueryTicketData g1 = searchG1(left -> left >= 2 && left * 10 < second.seats);
		int before = StandInData.seatsLeft(train, date, second);
		int unpaidBefore = StandInData.orders("lily", "unpaid").size();
		int recordedBefore = BookingSite.RECORDED.size();
		Intent next = tickAndSubmit(passengerScreen(g1));
		assertEquals(TFPlaceOrderActivity.class.getName(), next.getComponent().getClassName());
		final TFPlaceOrderActivity code = Robolectric.buildActivity(TFPlaceOrderActivity.class, next).setup().get();
		Button button = null;
		for (Button b : Views.find(code.getWindow().getDecorView(), Button.class)) {
			button = "提交订单".equals(b.getText().toString()) ? b : button;
		}
		final Button submit = button;
		EditText input = Views.find(code.getWindow().getDecorView(), EditText.class).get(0);
		Waits.until(() -> submit.isEnabled() && BookingSite.verifyCode(SignIn.session()) != null);

		// A wrong code: the site's message, and no order.
		String right = BookingSite.verifyCode(SignIn.session());
		input.setText(right.equals("0000") ? "1111" : "0000");
		submit.performClick();
		Waits.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(unpaidBefore, StandInData.orders("lily", "unpaid").size());

		// A new code is drawn; the right one places the order.
		Waits.until(() -> submit.isEnabled() && !right.equals(BookingSite.verifyCode(SignIn.session()))
				&& input.getText().length() == 0);
		input.setText(BookingSite.verifyCode(SignIn.session()));
		submit.performClick();
		Waits.until(() -> shadowOf(code).peekNextStartedActivity() != null);
		assertBooked(shadowOf(code).getNextStartedActivity(), unpaidBefore, before);

		// Recorded with the platform as the passenger screen records the orders it places.
		Waits.until(() -> BookingSite.RECORDED.size() > recordedBefore);
		java.util.Map<String, Object> recorded = BookingSite.RECORDED.get(recordedBefore);
		assertEquals("lily", recorded.get("username_12306"));
		assertEquals("G1", recorded.get("trainNo"));
		assertEquals(date, recorded.get("departDate"));
		assertTrue(String.valueOf(recorded.get("tickets")).contains("王丽"));
	}

	@Test
	public void noPassengerTickedIsRefused() throws Exception {
		QueryTicketData g1 = searchG1(left -> left >= second.seats / 2);
		int unpaidBefore = StandInData.orders("lily", "unpaid").size();
		TFTicketDetailSelectPassengerActivity form = passengerScreen(g1);
		form.findViewById(R.id.pur_submit_normal).performClick();
		assertEquals(form.getString(R.string.trainfinder2_tips_submit_ticket_fail_input_ticket),
				ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(form).peekNextStartedActivity());
		assertEquals(unpaidBefore, StandInData.orders("lily", "unpaid").size());
	}
}
