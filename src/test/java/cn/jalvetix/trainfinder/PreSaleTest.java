package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.purchasing.PurBankListActivity;
import cn.jalvetix.trainfinder.activity.purchasing.PurOrderDetailedInfoFragActivity;
import cn.jalvetix.trainfinder.activity.purchasing.PurOrderListActivity;
import cn.jalvetix.trainfinder.activity.train.TFSubmitSuccessActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketDetailSelectPassengerActivity;
import cn.jalvetix.trainfinder.widget.TFBankItem;
import cn.jalvetix.trainfinder.widget.TFContactItemView;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.FinderSite;
import standin.StandInData;
import standin.StandIns;

/**
 * A date beyond the booking window goes to the agent as a pre-sale: the seat screen (opened as the
 * ticket list opens it for such a date) leads to the pre-sale form, the success screen shows the
 * platform's pre-sale fee, and paying places the order, listed with the fare and that fee. Paying
 * that order from its detail offers the agent's pay options; Alipay's stand-in answers unpaid, so the
 * order stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PreSaleTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	@After
	public void clearSession() {
		Tickets.forgetPreSale();
	}

	@Test
	public void aDateBeyondTheWindowIsOrderedFromTheAgentWithItsFee() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		SignIn.agent("13900003333", "presale1");
		// A passenger of this (not logged-in) session on G1, a day 40 days on: past the railway's window.
		double fare = Tickets.preSale(40, "G1", "黄忠", "110101198507150010", "13812340001");

		// Listed, unpaid, with the fare and the stand-in's pre-sale fee.
		PurOrderListActivity orders = Robolectric.buildActivity(PurOrderListActivity.class).setup().get();
		View row = firstRow(orders);
		assertEquals("黄忠", ((TextView) row.findViewById(R.id.order_item_passenger_name)).getText().toString());
		String total = "￥" + (fare + FinderSite.preSaleFee(fare));
		assertEquals(total, ((TextView) row.findViewById(R.id.order_item_total_price)).getText().toString().trim());

		// Paying it: its detail leads to the pay options; Alipay's stand-in answers unpaid.
		row.performClick();
		PurOrderDetailedInfoFragActivity detail = Robolectric
				.buildActivity(PurOrderDetailedInfoFragActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		detail.findViewById(R.id.pur_order_detailed_info_pay_button).performClick();
		Intent payNext = shadowOf(detail).getNextStartedActivity();
		assertEquals(PurBankListActivity.class.getName(), payNext.getComponent().getClassName());
		PurBankListActivity banks = Robolectric.buildActivity(PurBankListActivity.class, payNext).setup().get();
		List<TFBankItem> options = Views.find(banks.getWindow().getDecorView(), TFBankItem.class);
		assertEquals(2, options.size());
		assertEquals("支付宝", Views.find(options.get(0), TextView.class).get(0).getText().toString());
		ShadowToast.reset();
		options.get(0).findViewById(R.id.bank_item).performClick();
		final Dialog signing = ShadowDialog.getLatestDialog();
		assertTrue(signing.isShowing());
		Waits.until(() -> !signing.isShowing());
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(banks.isFinishing());

		View again = firstRow(Robolectric.buildActivity(PurOrderListActivity.class).setup().get());
		assertEquals(View.VISIBLE, again.findViewById(R.id.pay_order_button).getVisibility());
		assertEquals(total, ((TextView) again.findViewById(R.id.order_item_total_price)).getText().toString().trim());

		// A railway order booked next in the same run for two passengers, with the insurance (VIP加速提交),
		// is insured for its own two tickets, not for the agent order's one.
		SignIn.screen("test", "test123");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 9);
		String date = Tickets.quietDay(day);
		TrainOrderSession.saveTicketDate(app, day);
		TFTicketDetailSelectPassengerActivity form = Tickets.passengerScreen(Tickets.train(date, "G1"), false, false);
		Waits.until(() -> !Views.find(form.getWindow().getDecorView(), TFContactItemView.class).isEmpty());
		for (TFContactItemView contact : Views.find(form.getWindow().getDecorView(), TFContactItemView.class)) {
			if (Views.texts(contact).contains("张伟") || Views.texts(contact).contains("李娜")) {
				contact.performClick();
			}
		}
		form.findViewById(R.id.pur_submit_vip).performClick();
		Waits.until(() -> shadowOf(form).peekNextStartedActivity() != null);
		TFSubmitSuccessActivity success = Robolectric.buildActivity(TFSubmitSuccessActivity.class,
				shadowOf(form).getNextStartedActivity()).setup().get();
		TextView prizeDraw = (TextView) success.findViewById(R.id.prize_draw_price_txv);
		Waits.until(() -> prizeDraw.getText().length() > 0);
		assertEquals("40.0", ((TextView) success.findViewById(R.id.pur_submit_success_total_insurance_price)).getText().toString());
		for (StandInData.Order o : StandInData.orders("test", "unpaid")) {
			StandInData.release(o, "cancelled");
		}
	}

	private static View firstRow(PurOrderListActivity orders) throws Exception {
		final LinearLayout listed = (LinearLayout) orders.findViewById(R.id.pur_order_completed_list_order_info_parent);
		Waits.until(() -> listed.getChildCount() > 0);
		return listed.getChildAt(0);
	}
}
