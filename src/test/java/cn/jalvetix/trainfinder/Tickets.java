package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.jalvetix.trainfinder.activity.train.TFSelectSeatTypeActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketDetailSelectPassengerActivity;
import cn.jalvetix.trainfinder.widget.TFContactItemView;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;
import com.jalvetix.train12306.response.QueryTicketNewResponse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;

import org.robolectric.Robolectric;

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

	/** Ticks the passenger screen's first passenger and submits: the screen that the submit opens. */
	static Intent submit(TFTicketDetailSelectPassengerActivity form) throws InterruptedException {
		Waits.until(() -> !Views.find(form.getWindow().getDecorView(), TFContactItemView.class).isEmpty());
		Views.find(form.getWindow().getDecorView(), TFContactItemView.class).get(0).performClick();
		form.findViewById(R.id.pur_submit_normal).performClick();
		Waits.until(() -> shadowOf(form).peekNextStartedActivity() != null);
		return shadowOf(form).getNextStartedActivity();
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
