package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.trainfinder.activity.train.TFInsuranceDetailInfoAcitivity;
import cn.jalvetix.trainfinder.activity.train.TFOrderListFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFMainFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFPayBankListActivity;
import cn.jalvetix.trainfinder.activity.train.TFRefundConfirmActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInData;
import standin.StandIns;

/**
 * The unpaid tab of the order list screen shows the order placed for the signed-in account;
 * cancelling it from the screen gives its seats back and leaves the tab empty. A paid order shows on the completed tab with
 * the policy of its insurance, and refunding it there gives its seats back.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

	private static String base;

	@BeforeClass
	public static void startStandIns() throws Exception {
		base = StandIns.start();
	}

	private void signIn() throws Exception {
		AppContext.init(RuntimeEnvironment.getApplication());
		TrainJsEngine.initEngine(RuntimeEnvironment.getApplication());
		BundledRules.load();
		SignIn.screen("test", "test123");
	}

	/**
	 * Logged in on the login screen, the menu's 我的订单 lists the order just booked; 支付 opens the bank list
	 * for it, and a bank its page with the order's number and amount. After logout the list says 用户未登录.
	 */
	@Test
	public void orderBookedAfterLoginIsListedAndPaidUntilLogout() throws Exception {
		signIn();
		for (StandInData.Order o : StandInData.orders("test", "unpaid")) {
			StandInData.release(o, "cancelled");
		}
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 13);
		Tickets.book(day, "张伟");
		assertEquals(1, StandInData.orders("test", "unpaid").size());
		StandInData.Order order = StandInData.orders("test", "unpaid").get(0);

		TFMainFragActivity main = Robolectric.buildActivity(TFMainFragActivity.class).setup().get();
		main.findViewById(R.id.main_group_btn_orders).performClick();
		TFOrderListFragActivity list = Robolectric.buildActivity(TFOrderListFragActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		LinearLayout orders = (LinearLayout) list.findViewById(R.id.order_list_uncomplete_order_info_parent);
		Button pay = (Button) list.findViewById(R.id.order_list_uncomplete_order_list_pay_order);
		Waits.until(() -> orders.getChildCount() > 0 && pay.isShown());
		assertTrue(Views.texts(orders), Views.texts(orders).contains("G1"));
		// The time the order has left to be paid (45 minutes from booking) counts down on the button.
		assertTrue(pay.getText().toString(), pay.getText().toString().matches("去支付 \\(剩余(29|30)分\\d+秒\\)"));
		pay.performClick();
		Waits.until(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent bankList = shadowOf(list).getNextStartedActivity();
		assertEquals(TFPayBankListActivity.class.getName(), bankList.getComponent().getClassName());
		assertEquals(order.sequenceNo, bankList.getStringExtra("SEQUENCE_NO"));

		TFPayBankListActivity banks = Robolectric.buildActivity(TFPayBankListActivity.class, bankList).setup().get();
		View icbc = null;
		for (View v : Views.find(banks.getWindow().getDecorView(), View.class)) {
			icbc = v.getId() == R.id.bank_item && "icbc".equals(v.getTag()) ? v : icbc;
		}
		icbc.performClick();
		Waits.until(() -> shadowOf(banks).peekNextStartedActivity() != null);
		String html = shadowOf(banks).getNextStartedActivity().getStringExtra("key_bank_html");
		String amount = String.valueOf(order.price()).replaceAll("\\.0$", "");
		assertTrue(html, html.contains("订单号：" + order.sequenceNo) && html.contains("支付金额：" + amount + "元"));

		main.findViewById(R.id.main_group_btn_logout).performClick();
		TFOrderListFragActivity after = Robolectric.buildActivity(TFOrderListFragActivity.class).setup().get();
		TextView message = (TextView) after.findViewById(R.id.order_list_uncomplete_no_content_or_errors_text);
		Waits.until(() -> "用户未登录".equals(message.getText().toString()));
		StandInData.release(order, "cancelled");
	}

	@Test
	public void unpaidTabListsTheOrderAndCancelFreesItsSeats() throws Exception {
		signIn();
		// Only this test's order is left unpaid on the account, so that it is the one listed.
		for (StandInData.Order o : StandInData.orders("test", "unpaid")) {
			StandInData.release(o, "cancelled");
		}

		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 9);
		String date = Tickets.quietDay(day);
		int before = Tickets.seatsLeft(base, date);
		Tickets.book(day, "李娜");
		StandInData.Order order = StandInData.orders("test", "unpaid").get(0);
		assertEquals(before - 1, Tickets.seatsLeft(base, date));

		TFOrderListFragActivity activity = Robolectric.buildActivity(TFOrderListFragActivity.class).setup().get();
		LinearLayout orders = (LinearLayout) activity.findViewById(R.id.order_list_uncomplete_order_info_parent);
		Waits.until(() -> orders.getChildCount() > 0);
		TextView trainNo = (TextView) orders.getChildAt(0).findViewById(R.id.order_uncomplete_list_item_train_no);
		assertTrue(trainNo.getText().toString(), trainNo.getText().toString().contains("G1"));
		TextView passenger = (TextView) orders.getChildAt(0).findViewById(R.id.order_uncomplete_list_item_passenger_name);
		assertTrue(passenger.getText().toString(), passenger.getText().toString().contains("李娜"));

		View cancel = activity.findViewById(R.id.order_list_uncomplete_order_list_cancel_order);
		Waits.until(() -> cancel.isShown());
		cancel.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until(() -> "cancelled".equals(order.state) && orders.getChildCount() == 0);
		assertEquals(before, Tickets.seatsLeft(base, date));
		// Opened again, the tab lists no unpaid order.
		TextView none = (TextView) Robolectric.buildActivity(TFOrderListFragActivity.class).setup().get()
				.findViewById(R.id.order_list_uncomplete_no_content_or_errors_text);
		Waits.until(() -> none.getText().toString().contains("没有"));
	}

	@Test
	public void paidOrderIsListedAsCompletedAndRefundFreesItsSeats() throws Exception {
		signIn();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 11);
		String date = Tickets.quietDay(day);
		int before = Tickets.seatsLeft(base, date);
		Tickets.book(day, "张伟");
		List<StandInData.Order> unpaid = StandInData.orders("test", "unpaid");
		StandInData.Order order = unpaid.get(unpaid.size() - 1);
		order.state = "paid";
		StandInData.POLICIES.put(order.sequenceNo + "-1", new String[] { "交通意外险", "PA" + order.sequenceNo, "20" });

		TFOrderListFragActivity activity = Robolectric.buildActivity(TFOrderListFragActivity.class).setup().get();
		activity.findViewById(R.id.order_list_frag_tab_completed).performClick();
		Waits.until(() -> activity.findViewById(R.id.order_completed_list_order_info_parent) != null);
		LinearLayout orders = (LinearLayout) activity.findViewById(R.id.order_completed_list_order_info_parent);
		Waits.until(() -> orderView(orders, order.sequenceNo) != null);
		View item = orderView(orders, order.sequenceNo);
		TextView passenger = (TextView) item.findViewById(R.id.order_completed_list_item_passenger_name);
		assertTrue(passenger.getText().toString(), passenger.getText().toString().contains("张伟"));

		// The maker's order status tells of the ticket's insurance; its policy opens.
		TextView insurance = (TextView) item.findViewById(R.id.order_completed_list_item_ticket_insurence);
		Waits.until(() -> insurance.getText().toString().contains("交通意外险"));
		View policy = item.findViewById(R.id.order_completed_list_item_goto_insurence_detail_info);
		policy.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(TFInsuranceDetailInfoAcitivity.class.getName(), detail.getComponent().getClassName());
		TFInsuranceDetailInfoAcitivity shown = Robolectric.buildActivity(TFInsuranceDetailInfoAcitivity.class, detail)
				.setup().get();
		String texts = Views.texts(shown.getWindow().getDecorView());
		assertTrue(texts, texts.contains("PA" + order.sequenceNo));

		View refund = item.findViewById(R.id.order_list_refund_order);
		assertEquals(View.VISIBLE, refund.getVisibility());
		assertEquals(View.VISIBLE, item.findViewById(R.id.order_complete_list_item_resign_muti_btn).getVisibility());
		refund.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TFRefundConfirmActivity.class.getName(), next.getComponent().getClassName());

		TFRefundConfirmActivity confirm = Robolectric.buildActivity(TFRefundConfirmActivity.class, next).setup().get();
		View sure = confirm.findViewById(R.id.refund_confirm_ticket_sure);
		Waits.until(() -> sure.isEnabled());
		sure.performClick();
		Waits.until(() -> "refunded".equals(order.state)
				&& ((TextView) confirm.findViewById(R.id.cancel_success_text)).getText().toString().contains("退票成功"));
		assertEquals(before, Tickets.seatsLeft(base, date));
		// The refund is told to the maker, whose services the next tests share.
		Waits.until(() -> StandInData.REFUND_NOTICES.containsKey(order.sequenceNo));
		// Listed again, the refunded ticket offers no change, nor does its order.
		TFOrderListFragActivity again = Robolectric.buildActivity(TFOrderListFragActivity.class).setup().get();
		again.findViewById(R.id.order_list_frag_tab_completed).performClick();
		Waits.until(() -> again.findViewById(R.id.order_completed_list_order_info_parent) != null
				&& orderView((LinearLayout) again.findViewById(R.id.order_completed_list_order_info_parent), order.sequenceNo) != null);
		View refunded = orderView((LinearLayout) again.findViewById(R.id.order_completed_list_order_info_parent), order.sequenceNo);
		assertEquals(View.GONE, refunded.findViewById(R.id.order_complete_list_item_resign_muti_btn).getVisibility());
		assertEquals(View.GONE, refunded.findViewById(R.id.order_list_resign_order).getVisibility());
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
