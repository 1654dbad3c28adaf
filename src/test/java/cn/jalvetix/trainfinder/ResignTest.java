package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.train.TFOrderListFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFPayBankListActivity;
import cn.jalvetix.trainfinder.activity.train.TFResignMultiSelectPassengersAcitivity;
import cn.jalvetix.trainfinder.activity.train.TFResignSubmitSuccessActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketListActivity;


import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInData;
import standin.StandIns;

/**
 * A paid ticket is changed to another train from the completed order list: the passenger is picked,
 * the ticket list opens in resign mode, the new train is booked and the change confirmed; the
 * railway stand-in then holds the ticket on the new train and has freed the old seat.
 */
@RunWith(RobolectricTestRunner.class)
public class ResignTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}


	@Test
	public void paidTicketIsChangedToAnotherTrain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		BundledRules.load();
		TrainJsEngine.initEngine(app);
		SignIn.screen("lily", "pass456");

		// A paid second-class ticket on G1, on a day with plenty of seats left on G3.
		StandInData.Train g3Train = StandInData.TRAINS.get("G3");
		StandInData.SeatClass second = null;
		for (StandInData.SeatClass c : g3Train.seats) {
			if ("O".equals(c.code)) {
				second = c;
			}
		}
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 13);
		while (StandInData.seatsLeft(g3Train, Tickets.quietDay(day), second) * 10 < second.seats) {
			day.add(Calendar.DATE, 1);
		}
		Tickets.book(day, "王丽");
		String date = DateFormatUtil.format(day);
		java.util.List<StandInData.Order> unpaid = StandInData.orders("lily", "unpaid");
		StandInData.Order old = unpaid.get(unpaid.size() - 1);
		old.state = "paid";
		int g1Before = StandInData.seatsLeft(StandInData.TRAINS.get("G1"), date, second);

		// The completed tab: the order's resign button, the passenger ticked, the ticket list in resign mode;
		// G3 as the ticket list found it, its seat types, then the passenger screen, in resign mode.
		startResign(old.sequenceNo, "王丽");
		Intent done = Tickets.submit(Tickets.passengerScreen(Tickets.train(date, "G3"), true, false), "王丽");
		assertEquals(TFResignSubmitSuccessActivity.class.getName(), done.getComponent().getClassName());

		// Same price, so the change is confirmed without paying; the order list opens again.
		TFResignSubmitSuccessActivity success = Robolectric.buildActivity(TFResignSubmitSuccessActivity.class, done)
				.setup().get();
		String shown = Views.texts(success.getWindow().getDecorView());
		assertTrue(shown, shown.contains("G3"));
		success.findViewById(R.id.resign_submit_success_confirm_resign_or_finish_resign).performClick();
		Waits.until(() -> shadowOf(success).peekNextStartedActivity() != null);
		assertEquals(TFOrderListFragActivity.class.getName(),
				shadowOf(success).getNextStartedActivity().getComponent().getClassName());

		// The stand-in holds the ticket on G3 and has given the G1 seat back.
		assertEquals("resigned", old.state);
		StandInData.Order changed = null;
		for (StandInData.Order o : StandInData.orders("lily", "paid")) {
			if ("G3".equals(o.train.code) && date.equals(o.date)) {
				changed = o;
			}
		}
		assertNotNull(changed);
		assertEquals("王丽", changed.passengers.get(0).name);
		assertEquals(g1Before + 1, StandInData.seatsLeft(StandInData.TRAINS.get("G1"), date, second));
	}

	@Test
	public void ticketChangedToDearerTrainIsListedUnpaidAndPaidFromTheList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		BundledRules.load();
		TrainJsEngine.initEngine(app);
		SignIn.screen("changer", "change321");

		// A second-class ticket on G1, booked and paid, is changed to first class on G3, which costs more.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 12);
		TrainOrderSession.saveTicketDate(app, day);
		String date = DateFormatUtil.format(day);
		Tickets.submit(Tickets.passengerScreen(Tickets.train(date, "G1"), false, false), "陈刚");
		StandInData.Order old = StandInData.orders("changer", "unpaid").get(0);
		old.state = "paid";
		startResign(old.sequenceNo, "陈刚");
		Intent done = Tickets.submit(Tickets.passengerScreen(Tickets.train(date, "G3"), true, false, "一等座"), "陈刚");
		assertEquals(TFResignSubmitSuccessActivity.class.getName(), done.getComponent().getClassName());
		StandInData.Order changed = StandInData.orders("changer", "unpaid").get(0);
		String difference = String.valueOf(changed.price() - old.price()).replaceAll("\\.0$", "");

		// Left unpaid, the change is listed on the unpaid tab as waiting for payment.
		TFOrderListFragActivity list = Robolectric.buildActivity(TFOrderListFragActivity.class).setup().get();
		LinearLayout orders = (LinearLayout) list.findViewById(R.id.order_list_uncomplete_order_info_parent);
		View pay = list.findViewById(R.id.order_list_uncomplete_order_list_pay_order);
		Waits.until(() -> orders.getChildCount() > 0 && pay.isShown());
		String shown = Views.texts(orders);
		assertTrue(shown, shown.contains("G3") && shown.contains("改签待支付"));

		// 支付 opens the change's pay screen; its 去支付 the bank list for the order; a bank its page with the difference.
		pay.performClick();
		Waits.until(() -> shadowOf(list).peekNextStartedActivity() != null);
		TFResignSubmitSuccessActivity success = Robolectric.buildActivity(TFResignSubmitSuccessActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		success.findViewById(R.id.resign_submit_success_confirm_resign_or_finish_resign).performClick();
		Waits.until(() -> shadowOf(success).peekNextStartedActivity() != null);
		Intent bankList = shadowOf(success).getNextStartedActivity();
		assertEquals(TFPayBankListActivity.class.getName(), bankList.getComponent().getClassName());
		assertEquals(changed.sequenceNo, bankList.getStringExtra("SEQUENCE_NO"));
		TFPayBankListActivity banks = Robolectric.buildActivity(TFPayBankListActivity.class, bankList).setup().get();
		for (View v : Views.find(banks.getWindow().getDecorView(), View.class)) {
			if (v.getId() == R.id.bank_item && "icbc".equals(v.getTag())) {
				v.performClick();
			}
		}
		Waits.until(() -> shadowOf(banks).peekNextStartedActivity() != null);
		String html = shadowOf(banks).getNextStartedActivity().getStringExtra("key_bank_html");
		assertTrue(html, html.contains("订单号：" + changed.sequenceNo) && html.contains("支付金额：" + difference + "元"));
	}

	/** From the completed tab, the paid order's resign button with its one passenger ticked, as far as the ticket list. */
	private static void startResign(String sequenceNo, String passenger) throws Exception {
		TFOrderListFragActivity orderList = Robolectric.buildActivity(TFOrderListFragActivity.class).setup().get();
		orderList.findViewById(R.id.order_list_frag_tab_completed).performClick();
		Waits.until(() -> orderList.findViewById(R.id.order_completed_list_order_info_parent) != null);
		LinearLayout orders = (LinearLayout) orderList.findViewById(R.id.order_completed_list_order_info_parent);
		Waits.until(() -> orderView(orders, sequenceNo) != null);
		View resign = orderView(orders, sequenceNo).findViewById(R.id.order_complete_list_item_resign_muti_btn);
		assertEquals(View.VISIBLE, resign.getVisibility());
		resign.performClick();
		Intent next = shadowOf(orderList).getNextStartedActivity();
		assertEquals(TFResignMultiSelectPassengersAcitivity.class.getName(), next.getComponent().getClassName());
		TFResignMultiSelectPassengersAcitivity select = Robolectric
				.buildActivity(TFResignMultiSelectPassengersAcitivity.class, next).setup().get();
		ViewGroup passengers = (ViewGroup) select.findViewById(R.id.resign_multi_passenger_layout);
		assertEquals(1, passengers.getChildCount());
		TextView name = (TextView) passengers.getChildAt(0).findViewById(R.id.resign_multi_passenger_item_passenger_name);
		assertEquals(passenger, name.getText().toString());
		passengers.getChildAt(0).findViewById(R.id.resign_multi_passenger_item_check).performClick();
		select.findViewById(R.id.resign_multi_passenger_sure_resign).performClick();
		Waits.until(() -> shadowOf(select).peekNextStartedActivity() != null);
		Intent list = shadowOf(select).getNextStartedActivity();
		assertEquals(TFTicketListActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getBooleanExtra("extra_resign_is_resign", false));
	}

	/** The order group whose number is this order's, or null. */
	private static View orderView(LinearLayout orders, String sequenceNo) {
		for (int i = 0; i < orders.getChildCount(); i++) {
			TextView no = (TextView) orders.getChildAt(i).findViewById(R.id.order_completed_list_train_order_number);
			if (no != null && sequenceNo.equals(no.getText().toString())) {
				return orders.getChildAt(i);
			}
		}
		return null;
	}
}
