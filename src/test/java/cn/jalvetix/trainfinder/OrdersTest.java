package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.trainfinder.controller.train.OrderListIkaControl;
import cn.jalvetix.trainfinder.controller.train.OrderListUncompleteControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IOrderListIkaControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IOrderListUncompleteControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.TFOrderStatusIkaItem;
import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;


import java.time.LocalDate;
import java.util.List;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInData;
import standin.StandIns;

/**
 * An unpaid order of the signed-in account is listed by the uncompleted-order controller (rule list
 * list_action_uncomplete_order_list) with the maker's status; cancelling it gives its seats back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrdersTest {

	private static String base;

	@BeforeClass
	public static void startStandIns() throws Exception {
		base = StandIns.start();
	}

	private List<TFTicketInfoItem> listed;
	private String noOrder, cancelled;
	private List<TFOrderStatusIkaItem> status;

	@Test
	public void unpaidOrderIsListedAndCancellingFreesItsSeats() throws Exception {
		AppContext.init(RuntimeEnvironment.getApplication());
		BundledRules.load();
		BasicClientCookie cookie = new BasicClientCookie("SESSION", "orders-test");
		cookie.setDomain("127.0.0.1");
		cookie.setPath("/");
		NetworkManager.instance().get12306Cookie().addCookie(cookie);
		StandInData.signIn("orders-test", "lily");
		// Only this test's order is left unpaid on the account, so that it is the one listed.
		for (StandInData.Order o : StandInData.orders("lily", "unpaid")) {
			StandInData.release(o, "cancelled");
		}

		String date = LocalDate.now().plusDays(5).toString();
		int before = Tickets.seatsLeft(base, date);
		StandInData.Order order = StandInData.placeOrder("lily", "G1", date, "VNP", "AOH", "O", "王丽");
		assertNotNull(order);
		assertEquals(before - 1, Tickets.seatsLeft(base, date));

		OrderListUncompleteControl control = new OrderListUncompleteControl(new Back());
		control.getUncompleteOrders();
		Waits.until(() -> listed != null || noOrder != null);
		assertNotNull("no order listed: " + noOrder, listed);
		assertEquals(1, listed.size());
		assertEquals("G1", listed.get(0).trainNo);
		assertEquals("王丽", listed.get(0).passengerName);
		assertEquals(order.sequenceNo, listed.get(0).orderNumber);

		new OrderListIkaControl(new Back()).getOrderStatus(listed);
		Waits.until(() -> status != null && !status.isEmpty());
		assertEquals("0", status.get(0).isInstead);

		control.cancelUncompleteOrder(false);
		Waits.until(() -> cancelled != null);
		assertEquals("取消订单成功", cancelled);
		assertEquals("cancelled", order.state);
		assertEquals(before, Tickets.seatsLeft(base, date));

		listed = null;
		control.getUncompleteOrders();
		Waits.until(() -> listed != null || noOrder != null && noOrder.contains("没有"));
		assertTrue(listed == null);
	}

	private class Back implements IOrderListUncompleteControlBack, IOrderListIkaControlBack {
		@Override
		public void getUncompleteOrdersDoneNoOrder(String errMsg) {
			noOrder = errMsg;
		}

		@Override
		public void getUncompleteOrdersDoneWaitComplete(List<TFTicketInfoItem> nopayTicket, String errMsg) {
			listed = nopayTicket;
		}

		@Override
		public void cancelOrderDone(String errMsg) {
			cancelled = errMsg;
		}

		@Override
		public void payOrderDone(boolean result, String errMsg) {
		}

		@Override
		public void refreshWaitTimeDone(boolean result, String errMsg) {
		}

		@Override
		public void cancelResignOrderDone(String errMsg) {
		}

		@Override
		public void payResignOrderDone(boolean result, String errMsg) {
		}

		@Override
		public void getUncompleteOrdersDoneWait(List<TFParamItem> waitTime, String errMsg, String flag) {
		}

		@Override
		public void getOrderStatusBack(List<TFOrderStatusIkaItem> items) {
			status = items;
		}
	}
}
