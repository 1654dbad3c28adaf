package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.purchasing.PurOrderDetailedInfoFragActivity;
import cn.jalvetix.trainfinder.activity.purchasing.PurOrderListActivity;
import cn.jalvetix.trainfinder.activity.train.TFMainFragActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.FinderSite;
import standin.StandIns;

/**
 * A platform user's agent order, booked on the agent's pre-sale form, is listed on the agent-order screen
 * and shown on its detail screen with the agent's fee; cancelling it there takes it off the list.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentOrdersTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	/** Logs out on the menu, and forgets the agent flow's tickets and passengers. */
	@After
	public void clearSession() {
		Tickets.forgetPreSale();
	}

	@Test
	public void placedOrderIsListedShownAndCancelled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		SignIn.agent("13900001111", "orders1");

		// Booked through the agent's pre-sale form: 王丽 on G1, 40 days on.
		double fare = Tickets.preSale(40, "G1", "王丽", "110101199203050023", "13900001111");
		assertTrue(TrainOrderSession.getSubmitOrderSeqNo().length() > 0);

		// The list shows the order, with the fare and the agent's pre-sale fee in its total.
		PurOrderListActivity list = Robolectric.buildActivity(PurOrderListActivity.class).setup().get();
		final LinearLayout rows = (LinearLayout) list.findViewById(R.id.pur_order_completed_list_order_info_parent);
		Waits.until(() -> rows.getChildCount() > 0);
		assertEquals(1, rows.getChildCount());
		View row = rows.getChildAt(0);
		assertEquals("G1", ((TextView) row.findViewById(R.id.order_item_train_no)).getText().toString());
		assertEquals("王丽", ((TextView) row.findViewById(R.id.order_item_passenger_name)).getText().toString());
		assertEquals("￥" + (fare + FinderSite.preSaleFee(fare)), ((TextView) row.findViewById(R.id.order_item_total_price))
				.getText().toString().trim());

		// Its detail: an unpaid order, with pay and cancel.
		row.performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(PurOrderDetailedInfoFragActivity.class.getName(), next.getComponent().getClassName());
		PurOrderDetailedInfoFragActivity detail = Robolectric.buildActivity(PurOrderDetailedInfoFragActivity.class, next)
				.setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("G1", ((TextView) detail.findViewById(R.id.pur_train_number_text_view)).getText().toString());
		assertEquals("￥" + (float) (fare + FinderSite.preSaleFee(fare)),
				((TextView) detail.findViewById(R.id.pur_order_detailed_info_total_price)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pur_order_detailed_info_cancel_button).getVisibility());

		// Cancelling it, confirmed: the detail closes and the list no longer has it.
		detail.findViewById(R.id.pur_order_detailed_info_cancel_button).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertNotNull(confirm);
		button(confirm.getWindow().getDecorView(), list.getString(R.string.trainfinder2_sure)).performClick();
		Waits.until(detail::isFinishing);

		PurOrderListActivity again = Robolectric.buildActivity(PurOrderListActivity.class).setup().get();
		final View noContent = again.findViewById(R.id.pur_order_list_no_content_parent_layout);
		Waits.until(() -> noContent.getVisibility() == View.VISIBLE);
		assertEquals(0, ((ViewGroup) again.findViewById(R.id.pur_order_completed_list_order_info_parent)).getChildCount());
	}

	/**
	 * Without any login the menu gets a temporary user id from the platform and keeps it when shown again;
	 * 我的订单 there lists that user's agent orders.
	 */
	@Test
	public void withoutLoginMyOrdersListsTheTemporaryUsersOrders() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		ActivityController<TFMainFragActivity> shown = Robolectric.buildActivity(TFMainFragActivity.class).setup();
		Waits.until(() -> TrainOrderSession.getTempUserId() != null);
		String tempUser = TrainOrderSession.getTempUserId();
		TFMainFragActivity main = shown.pause().resume().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Booked through the agent's pre-sale form with no login: the app places it for the temporary user.
		Tickets.preSale(41, "G3", "孙悦", "110101198808120034", "13900002222");

		assertEquals(tempUser, TrainOrderSession.getTempUserId());
		main.findViewById(R.id.main_group_btn_orders).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PurOrderListActivity.class.getName(), next.getComponent().getClassName());
		PurOrderListActivity list = Robolectric.buildActivity(PurOrderListActivity.class, next).setup().get();
		final LinearLayout rows = (LinearLayout) list.findViewById(R.id.pur_order_completed_list_order_info_parent);
		Waits.until(() -> rows.getChildCount() > 0);
		assertEquals("孙悦", ((TextView) rows.getChildAt(0).findViewById(R.id.order_item_passenger_name)).getText()
				.toString());
	}

	private static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
