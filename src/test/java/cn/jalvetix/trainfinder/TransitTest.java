package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.AppUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.train.TFMyTransitActivity;
import cn.jalvetix.trainfinder.activity.train.TFMyTransitProgressActivity;
import cn.jalvetix.trainfinder.activity.train.TFSelectTransitActivity;
import cn.jalvetix.trainfinder.activity.train.TFSubmitSuccessActivity;
import cn.jalvetix.trainfinder.activity.train.TFSubmitTransSuccessActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketDetailSelectPassengerActivity;
import cn.jalvetix.trainfinder.activity.train.TransPreOrderActivity;
import cn.jalvetix.trainfinder.model.item.TransitItem;
import cn.jalvetix.trainfinder.transit.TransitManager;
import cn.jalvetix.trainfinder.widget.TFContactItemView;

import com.jalvetix.train12306.domain.Station;

import java.util.ArrayList;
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
 * Connecting trains: the list for 北京西 → 广州南 on a date shows the stand-in's two-leg journeys (D5 to 郑州东
 * then G79 on to 广州南 among them); booking that one for a passenger of the account places both legs, unpaid,
 * and the success screen shows both trains. A transfer plan saved in "my transit" shows its progress and books a leg.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}


	@Test
	public void connectionIsListedAndBookedOnBothLegs() throws Exception {
		Application app = login();

		// A day with seats on both legs, the stations as the search tab saves them.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 4);
		StandInData.Train d5 = StandInData.TRAINS.get("D5"), g79 = StandInData.TRAINS.get("G79");
		while (StandInData.seatsLeft(d5, DateFormatUtil.format(day), d5.seats.get(0)) < 1
				|| StandInData.seatsLeft(g79, DateFormatUtil.format(day), g79.seats.get(0)) < 1) {
			day.add(Calendar.DATE, 1);
		}
		String date = DateFormatUtil.format(day);
		TrainOrderSession.saveTicketDate(app, day);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AppUtil.saveFromStation(host, station("北京西", "BXP"));
		AppUtil.saveToStation(host, station("广州南", "IZQ"));

		// The connecting list.
		final TFSelectTransitActivity list = Robolectric.buildActivity(TFSelectTransitActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.select_transit_list);
		Waits.until(() -> rows.getAdapter() != null);
		int pick = -1;
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			String line = String.valueOf(rows.getAdapter().getItem(i));
			lines.add(line);
			if (line.equals("D5 北京西 07:30 - 郑州东 11:40\nG79 郑州东 12:28 - 广州南 18:08")) {
				pick = i;
			}
		}
		assertTrue(lines.toString(), pick >= 0);
		assertTrue(lines.toString(), lines.contains("D5 北京西 07:30 - 石家庄 09:10\nG79 石家庄 11:09 - 广州南 18:08"));
		assertTrue(lines.toString(), lines.contains("Z35 北京西 20:00 - 武汉 06:30\nG79 武汉 14:23 - 广州南 18:08"));
		for (String line : lines) {
			assertTrue(line, line.startsWith("D5 ") || line.startsWith("Z35 ") || line.startsWith("G79 "));
		}

		// Book it: a seat on each leg is picked by default; tick the account's first passenger and submit.
		rows.performItemClick(rows.getAdapter().getView(pick, null, rows), pick, pick);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(TransPreOrderActivity.class.getName(), next.getComponent().getClassName());
		final TransPreOrderActivity form = Robolectric.buildActivity(TransPreOrderActivity.class, next).setup().get();
		Waits.until(() -> !Views.find(form.getWindow().getDecorView(), TFContactItemView.class).isEmpty()
				&& ((ViewGroup) form.findViewById(R.id.trans_order_seats_layout1)).getChildCount() > 0
				&& ((ViewGroup) form.findViewById(R.id.trans_order_seats_layout2)).getChildCount() > 0);
		// Seat prices in yuan, as the ticket list shows them.
		StandInData.SeatClass d5Second = d5.seats.get(1);
		String seats1 = Views.texts(form.findViewById(R.id.trans_order_seats_layout1));
		assertTrue(seats1, seats1.contains("二等座\n¥" + d5.price(d5Second, d5.indexOf("BXP"), d5.indexOf("ZAF")) + "\n"));
		TFContactItemView passenger = Views.find(form.getWindow().getDecorView(), TFContactItemView.class).get(0);
		assertTrue(Views.texts(passenger).contains("张伟"));
		int unpaidBefore = StandInData.orders("test", "unpaid").size();
		passenger.performClick();
		final TextView vip = (TextView) form.findViewById(R.id.trans_submit_vip_txt);
		Waits.until(() -> vip.getText().toString().contains("交通意外险"));
		form.findViewById(R.id.trans_submit_normal).performClick();
		Waits.until(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent done = shadowOf(form).getNextStartedActivity();
		assertEquals(TFSubmitTransSuccessActivity.class.getName(), done.getComponent().getClassName());

		// Both legs are held unpaid for the passenger, on their own days and stations.
		List<StandInData.Order> unpaid = StandInData.orders("test", "unpaid");
		assertEquals(unpaidBefore + 2, unpaid.size());
		StandInData.Order first = unpaid.get(unpaid.size() - 2), second = unpaid.get(unpaid.size() - 1);
		assertEquals("D5", first.train.code);
		assertEquals("BXP", first.from);
		assertEquals("ZAF", first.to);
		assertEquals(date, first.date);
		assertEquals("G79", second.train.code);
		assertEquals("ZAF", second.from);
		assertEquals("IZQ", second.to);
		assertEquals(date, second.date);
		assertEquals("张伟", first.passengers.get(0).name);
		assertEquals("张伟", second.passengers.get(0).name);
		TFSubmitTransSuccessActivity success = Robolectric.buildActivity(TFSubmitTransSuccessActivity.class, done)
				.setup().get();
		String shown = Views.texts(success.getWindow().getDecorView());
		assertTrue(shown, shown.contains("D5"));
		assertTrue(shown, shown.contains("G79"));
		assertNotNull(first.sequenceNo);
	}

	/**
	 * A transfer plan saved through TransitManager opens its progress screen with both legs not yet ordered;
	 * booking the first leg there opens the order form of that train.
	 */
	@Test
	public void savedTransitShowsProgressAndBooksALeg() throws Exception {
		login();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 5);
		String date = DateFormatUtil.format(day);
		TransitItem item = new TransitItem();
		item.mFromStationName = "北京西";
		item.mFromStationCode = "BXP";
		item.mTransitStationName1 = "郑州东";
		item.mTransitStationCode1 = "ZAF";
		item.mTransitStationName2 = "郑州东";
		item.mTransitStationCode2 = "ZAF";
		item.mToStationName = "广州南";
		item.mToStationCode = "IZQ";
		item.mFirstTrainCode = "D5";
		item.mFirstTrainNo = StandInData.TRAINS.get("D5").no;
		item.mSecondTrainCode = "G79";
		item.mSecondTrainNo = StandInData.TRAINS.get("G79").no;
		item.mStartDate = date;
		item.mStartTime = "07:30";
		item.mTransitStartDate = date;
		item.mTransitStartTime = "12:28";
		TFMyTransitActivity mine = Robolectric.buildActivity(TFMyTransitActivity.class).setup().get();
		TransitManager.getInstance(mine).addTransit(item);
		Intent next = shadowOf(mine).getNextStartedActivity();
		assertEquals(TFMyTransitProgressActivity.class.getName(), next.getComponent().getClassName());

		final TFMyTransitProgressActivity progress = Robolectric.buildActivity(TFMyTransitProgressActivity.class, next)
				.setup().get();
		Waits.until(() -> Views.texts(progress.getWindow().getDecorView()).contains("第二程"));
		String shown = Views.texts(progress.getWindow().getDecorView());
		assertTrue(shown, shown.contains("第一程 D5 " + date + " 07:30 北京西 - 郑州东 未下单"));
		assertTrue(shown, shown.contains("第二程 G79 " + date + " 12:28 郑州东 - 广州南 未下单"));
		List<android.widget.Button> buttons = Views.find(progress.getWindow().getDecorView(), android.widget.Button.class);
		assertEquals(2, buttons.size());
		buttons.get(0).performClick();
		Waits.until(() -> shadowOf(progress).peekNextStartedActivity() != null);
		Intent order = shadowOf(progress).getNextStartedActivity();
		assertEquals(TFTicketDetailSelectPassengerActivity.class.getName(), order.getComponent().getClassName());

		// Booked for 张伟 there, the success screen shows the leg's ticket and its total.
		final TFTicketDetailSelectPassengerActivity form = Robolectric
				.buildActivity(TFTicketDetailSelectPassengerActivity.class, order).setup().get();
		Waits.until(() -> !Views.find(form.getWindow().getDecorView(), TFContactItemView.class).isEmpty());
		Views.find(form.getWindow().getDecorView(), TFContactItemView.class).get(0).performClick();
		form.findViewById(R.id.pur_submit_normal).performClick();
		Waits.until(() -> shadowOf(form).peekNextStartedActivity() != null);
		List<StandInData.Order> unpaid = StandInData.orders("test", "unpaid");
		StandInData.Order placed = unpaid.get(unpaid.size() - 1);
		TFSubmitSuccessActivity success = Robolectric
				.buildActivity(TFSubmitSuccessActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
		TextView prizeDraw = (TextView) success.findViewById(R.id.prize_draw_price_txv);
		Waits.until(() -> prizeDraw.getText().length() > 0);
		shown = Views.texts(success.getWindow().getDecorView());
		assertTrue(shown, shown.contains("张伟") && shown.contains("D5"));
		assertEquals(placed.price(), Double.parseDouble(
				((TextView) success.findViewById(R.id.submit_success_total_price)).getText().toString()), 0.01);
		StandInData.release(placed, "cancelled");
	}

	/** The account "test" logged in on the login screen. */
	private Application login() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		SignIn.screen("test", "test123");
		return app;
	}

	private static Station station(String name, String code) {
		Station s = new Station();
		s.setName(name);
		s.setCode(code);
		return s;
	}
}
