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
import cn.jalvetix.trainfinder.activity.train.TFResignMultiSelectPassengersAcitivity;
import cn.jalvetix.trainfinder.activity.train.TFResignSubmitSuccessActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketDetailSelectPassengerActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketListActivity;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.widget.TFContactItemView;

import com.jalvetix.train12306.response.LoginResponse;

import java.util.Calendar;

import org.apache.http.impl.cookie.BasicClientCookie;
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
		Tickets.book(day, "王丽");
		String date = DateFormatUtil.format(day);
		java.util.List<StandInData.Order> unpaid = StandInData.orders("lily", "unpaid");
		StandInData.Order old = unpaid.get(unpaid.size() - 1);
		old.state = "paid";
		int g1Before = StandInData.seatsLeft(StandInData.TRAINS.get("G1"), date, second);

		// The completed tab: the order's resign button opens the passenger selection.
		TFOrderListFragActivity orderList = Robolectric.buildActivity(TFOrderListFragActivity.class).setup().get();
		orderList.findViewById(R.id.order_list_frag_tab_completed).performClick();
		Waits.until(() -> orderList.findViewById(R.id.order_completed_list_order_info_parent) != null);
		LinearLayout orders = (LinearLayout) orderList.findViewById(R.id.order_completed_list_order_info_parent);
		Waits.until(() -> orderView(orders, old.sequenceNo) != null);
		View resign = orderView(orders, old.sequenceNo).findViewById(R.id.order_complete_list_item_resign_muti_btn);
		assertEquals(View.VISIBLE, resign.getVisibility());
		resign.performClick();
		Intent next = shadowOf(orderList).getNextStartedActivity();
		assertEquals(TFResignMultiSelectPassengersAcitivity.class.getName(), next.getComponent().getClassName());

		// Tick the passenger and start the change: the ticket list opens in resign mode on the ticket's stations.
		TFResignMultiSelectPassengersAcitivity select = Robolectric
				.buildActivity(TFResignMultiSelectPassengersAcitivity.class, next).setup().get();
		ViewGroup passengers = (ViewGroup) select.findViewById(R.id.resign_multi_passenger_layout);
		assertEquals(1, passengers.getChildCount());
		TextView name = (TextView) passengers.getChildAt(0).findViewById(R.id.resign_multi_passenger_item_passenger_name);
		assertEquals("王丽", name.getText().toString());
		passengers.getChildAt(0).findViewById(R.id.resign_multi_passenger_item_check).performClick();
		select.findViewById(R.id.resign_multi_passenger_sure_resign).performClick();
		Waits.until(() -> shadowOf(select).peekNextStartedActivity() != null);
		Intent list = shadowOf(select).getNextStartedActivity();
		assertEquals(TFTicketListActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getBooleanExtra("extra_resign_is_resign", false));

		// G3 as the ticket list found it; its seat types, then the passenger screen, in resign mode.
		TFTicketDetailSelectPassengerActivity form = Tickets.passengerScreen(Tickets.train(date, "G3"), true, false);
		Waits.until(() -> !Views.find(form.getWindow().getDecorView(), TFContactItemView.class).isEmpty());
		Views.find(form.getWindow().getDecorView(), TFContactItemView.class).get(0).performClick();
		form.findViewById(R.id.pur_submit_normal).performClick();
		Waits.until(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent done = shadowOf(form).getNextStartedActivity();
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
