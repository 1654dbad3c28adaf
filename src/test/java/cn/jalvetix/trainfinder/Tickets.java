package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.train.TFSelectSeatTypeActivity;
import cn.jalvetix.trainfinder.activity.train.TFSubmitSuccessActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketDetailSelectPassengerActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketListActivity;
import cn.jalvetix.trainfinder.widget.TFContactItemView;
import cn.jalvetix.trainfinder.widget.calendarnew.CalendarView;
import cn.jalvetix.trainfinder.widget.calendarnew.Cell;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.Response;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.Calendar;
import java.util.Objects;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** Takes a train from Beijing South to Shanghai Hongqiao the way the ticket list and its seat-type screen do. */
final class Tickets {

	private Tickets() {
	}

	/** The train of that code as the ticket list found it on the date (yyyy-MM-dd). */
	static QueryTicketData train(String date, String code) throws InterruptedException {
		final QueryTicketNewResponse[] found = new QueryTicketNewResponse[1];
		TrainJsEngine.getInstance().runAsync("QueryTicketNewAction", new ResponseCallback<QueryTicketNewResponse>() {
			public void succeed(QueryTicketNewResponse r) { found[0] = r; }
			public void fail(QueryTicketNewResponse r) { found[0] = r; }
			public void occurException(Exception e) { throw new AssertionError(e); }
		}, date, "VNP", "AOH", "N", "Y");
		Waits.until(() -> found[0] != null);
		QueryTicketData train = null;
		for (QueryTicketData t : found[0].data) {
			if (code.equals(t.trainNumber)) {
				train = t;
			}
		}
		assertNotNull(train);
		return train;
	}

	/** The train's seat-type screen (in resign mode, or past the booking window): second class picked, the passenger screen it opens. */
	static TFTicketDetailSelectPassengerActivity passengerScreen(QueryTicketData train, boolean resign,
			boolean beyondWindow) throws InterruptedException {
		return passengerScreen(train, resign, beyondWindow, "二等座");
	}

	/** The same with the seat class of that name picked. */
	static TFTicketDetailSelectPassengerActivity passengerScreen(QueryTicketData train, boolean resign,
			boolean beyondWindow, String seat) throws InterruptedException {
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		TFSelectSeatTypeActivity.start(list, resign, "VNP", "AOH", train, null, "北京", "上海", beyondWindow);
		return passengerScreen(shadowOf(list).getNextStartedActivity(), seat);
	}

	/** The seat-type screen that the ticket list opened: second class picked, the passenger screen it opens. */
	static TFTicketDetailSelectPassengerActivity passengerScreen(Intent seatTypesOpened) throws InterruptedException {
		return passengerScreen(seatTypesOpened, "二等座");
	}

	private static TFTicketDetailSelectPassengerActivity passengerScreen(Intent seatTypesOpened, String seat)
			throws InterruptedException {
		TFSelectSeatTypeActivity seatTypes = Robolectric.buildActivity(TFSelectSeatTypeActivity.class, seatTypesOpened)
				.setup().get();
		final ListView rows = Views.find(seatTypes.getWindow().getDecorView(), ListView.class).get(0);
		Waits.until(() -> rows.getAdapter().getCount() > 0);
		int pick = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (String.valueOf(rows.getAdapter().getItem(i)).startsWith(seat)) {
				pick = i;
			}
		}
		assertTrue(pick >= 0);
		rows.performItemClick(rows.getAdapter().getView(pick, null, rows), pick, pick);
		Intent next = shadowOf(seatTypes).getNextStartedActivity();
		assertEquals(TFTicketDetailSelectPassengerActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(TFTicketDetailSelectPassengerActivity.class, next).setup().get();
	}

	/**
	 * Books G1 for the passenger of that name as a user does: the day (moved on as {@link #quietDay} moves it)
	 * saved as the ticket list saves the day searched, second class on the seat-type screen, the passenger
	 * ticked on the passenger screen and submitted. The submit-success screen it opens.
	 */
	static Intent book(Calendar day, String passenger) throws Exception {
		String date = quietDay(day);
		TrainOrderSession.saveTicketDate(RuntimeEnvironment.getApplication(), day);
		Intent done = submit(passengerScreen(train(date, "G1"), false, false), passenger);
		assertEquals(TFSubmitSuccessActivity.class.getName(), done.getComponent().getClassName());
		return done;
	}

	/** Ticks the passenger of that name on the passenger screen and submits: the screen that the submit opens. */
	static Intent submit(TFTicketDetailSelectPassengerActivity form, String passenger) throws InterruptedException {
		Waits.until(() -> !Views.find(form.getWindow().getDecorView(), TFContactItemView.class).isEmpty());
		for (TFContactItemView row : Views.find(form.getWindow().getDecorView(), TFContactItemView.class)) {
			if (Views.texts(row).contains(passenger)) {
				row.performClick();
			}
		}
		form.findViewById(R.id.pur_submit_normal).performClick();
		Waits.until(() -> shadowOf(form).peekNextStartedActivity() != null);
		return shadowOf(form).getNextStartedActivity();
	}

	/** Moves the day on to the first with half of G1's second-class seats left (the site asks no verify code); its date. */
	static String quietDay(Calendar day) throws Exception {
		while (seatsLeft(StandIns.start(), DateFormatUtil.format(day)) < 100) {
			day.add(Calendar.DATE, 1);
		}
		return DateFormatUtil.format(day);
	}

	/**
	 * Books from the agent as the ticket list does for a day past the railway's window, so many days on:
	 * the passenger added to this session, that day on the list's calendar (北京南 → 上海虹桥), the train of
	 * that code, second class, the agent's form with its pre-sale fee, the passenger ticked and submitted,
	 * the success screen's pre-sale fee, then its pay button (with the mobile, asked for when nobody is
	 * logged in). Answers the fare, once the app holds the new order's number.
	 */
	static double preSale(int days, String code, String name, String idNo, String mobile) throws Exception {
		// The rules the start screen loads: they set how far on the calendar reaches.
		BundledRules.load();
		String lastOrder = TrainOrderSession.getSubmitOrderSeqNo();
		final Response[] added = new Response[1];
		TrainJsEngine.getInstance().runAsync("AddPassengerAction", new ResponseCallback<Response>() {
			public void succeed(Response r) { added[0] = r; }
			public void fail(Response r) { added[0] = r; }
			public void occurException(Exception e) { throw new AssertionError(e); }
		}, "{\"name\":\"" + name + "\",\"passengerIdTypeCode\":\"1\",\"passengerIdNo\":\"" + idNo
				+ "\",\"passengerTypeCode\":\"1\",\"mobile\":\"" + mobile + "\"}");
		Waits.until(() -> added[0] != null);

		Application app = RuntimeEnvironment.getApplication();
		TrainOrderSession.saveTicketDate(app, Calendar.getInstance());
		Intent search = new Intent(app, TFTicketListActivity.class);
		search.putExtra("extra_resign_from_station_code", "VNP");
		search.putExtra("extra_resign_to_station_code", "AOH");
		TFTicketListActivity list = Robolectric.buildActivity(TFTicketListActivity.class, search).setup().get();
		ListView trains = (ListView) list.findViewById(R.id.ticket_list);
		Waits.until(() -> trains.getAdapter() != null && trains.getAdapter().getCount() > 0);
		list.findViewById(R.id.date_pagination_date).performClick();
		Dialog calendar = ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		CalendarView month = (CalendarView) calendar.findViewById(R.id.tf_new_calendar);
		while (month.getMonth() != day.get(Calendar.MONTH)) {
			calendar.findViewById(R.id.tf_date_widget_btn_next_month).performClick();
		}
		for (Cell cell : Views.find(month, Cell.class)) {
			if (!(cell instanceof CalendarView.GrayCell) && cell.getDayOfMonth() == day.get(Calendar.DAY_OF_MONTH)) {
				cell.performClick();
			}
		}
		assertEquals(DateFormatUtil.format(day), DateFormatUtil.format(TrainOrderSession.getTicketCalendar(app)));

		// The train found on the agent's prices goes to the agent's form.
		Waits.until(() -> trains.getAdapter() != null && trains.getAdapter().getCount() > 0);
		int row = 0;
		while (!code.equals(((QueryTicketData) trains.getAdapter().getItem(row)).trainNumber)) {
			row++;
		}
		trains.performItemClick(trains.getAdapter().getView(row, null, trains), row, row);
		Waits.until(() -> shadowOf(list).peekNextStartedActivity() != null);
		final TFTicketDetailSelectPassengerActivity form = passengerScreen(shadowOf(list).getNextStartedActivity());
		assertEquals(View.GONE, form.findViewById(R.id.pur_submit_normal).getVisibility());
		assertEquals("每张票需加收预售费", ((TextView) form.findViewById(R.id.pur_submit_vip_txt)).getText().toString());
		Waits.until(() -> !Views.find(form.getWindow().getDecorView(), TFContactItemView.class).isEmpty());
		for (TFContactItemView contact : Views.find(form.getWindow().getDecorView(), TFContactItemView.class)) {
			if (Views.texts(contact).startsWith(name)) {
				contact.performClick();
			}
		}
		form.findViewById(R.id.pur_submit_vip).performClick();
		// G trains let the passenger pick seats; none picked is allowed.
		Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_seats_confirm).performClick();
		Waits.until(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent done = shadowOf(form).getNextStartedActivity();
		assertEquals(TFSubmitSuccessActivity.class.getName(), done.getComponent().getClassName());

		// The success screen asks the platform for the pre-sale fee, then places the order with it.
		final TFSubmitSuccessActivity success = Robolectric.buildActivity(TFSubmitSuccessActivity.class, done).setup().get();
		Waits.until(() -> Views.texts(success.getWindow().getDecorView()).contains("预售服务费"));
		// A pre-sale offers no return insurance; the insurance switch, on and off, keeps the tickets and 支付.
		assertEquals(View.GONE, success.findViewById(R.id.return_insurance_parent_layout).getVisibility());
		ViewGroup tickets = (ViewGroup) success.findViewById(R.id.ticket_info_parent);
		int rows = tickets.getChildCount();
		success.findViewById(R.id.daifu_insurance_switch).performClick();
		success.findViewById(R.id.daifu_insurance_switch).performClick();
		assertEquals(rows, tickets.getChildCount());
		assertTrue(success.findViewById(R.id.submit_success_pay_order).isEnabled());
		success.findViewById(R.id.submit_success_pay_order).performClick();
		if (!TrainOrderSession.hasLoginUserName() && !TrainOrderSession.hasPurchaseUserName()) {
			AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(Looper.getMainLooper()).idle();
			Views.find(asked.getWindow().getDecorView(), EditText.class).get(0).setText(mobile);
			asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		Waits.until(() -> !Objects.equals(lastOrder, TrainOrderSession.getSubmitOrderSeqNo()));
		return Double.parseDouble(TrainOrderSession.getTicketInfoList().get(0).price);
	}

	/**
	 * Forgets the agent flow's tickets and passengers, which the app keeps in the session and never clears
	 * (neither does its logout), so that later tests book without them; and logs out on the menu.
	 */
	static void forgetPreSale() {
		TrainOrderSession.setTicketInfoList(null);
		TrainOrderSession.setPassengerCache(null);
		SignIn.logout();
	}

	/** Second-class seats left on G1, as the stand-ins at base answer the ticket query. */
	static int seatsLeft(String base, String date) throws Exception {
		JsonNode answer = new ObjectMapper().readTree(new URL(base + "/kyfw.12306.cn/otn/leftTicket/query?train_date="
				+ date + "&from_station=VNP&to_station=AOH"));
		for (JsonNode train : answer.get("data")) {
			if (train.get("trainCode").asText().equals("G1")) {
				for (JsonNode seat : train.get("seats")) {
					if (seat.get("code").asText().equals("O")) {
						return seat.get("count").asInt();
					}
				}
			}
		}
		throw new AssertionError("G1 not found");
	}
}
