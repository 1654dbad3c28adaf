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
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.purchasing.PurBankListActivity;
import cn.jalvetix.trainfinder.activity.purchasing.PurOrderDetailedInfoFragActivity;
import cn.jalvetix.trainfinder.activity.purchasing.PurOrderListActivity;
import cn.jalvetix.trainfinder.activity.train.TFSubmitSuccessActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketDetailSelectPassengerActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketListActivity;
import cn.jalvetix.trainfinder.widget.calendarnew.Cell;
import cn.jalvetix.trainfinder.widget.calendarnew.CalendarView;
import cn.jalvetix.trainfinder.widget.TFBankItem;
import cn.jalvetix.trainfinder.widget.TFContactItemView;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;
import com.jalvetix.train12306.response.Response;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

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

	private Response added;

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	/**
	 * Later tests book without the agent account, logged out on the menu, or the agent flow's tickets and
	 * passengers, which the app keeps in the session and never clears (neither does its logout).
	 */
	@After
	public void clearSession() {
		TrainOrderSession.setTicketInfoList(null);
		TrainOrderSession.setPassengerCache(null);
		SignIn.logout();
	}

	@Test
	public void aDateBeyondTheWindowIsOrderedFromTheAgentWithItsFee() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		BundledRules.load();
		TrainJsEngine.initEngine(app);
		TrainJsEngine engine = TrainJsEngine.getInstance();
		SignIn.agent("13900003333", "presale1");
		String lastOrder = TrainOrderSession.getSubmitOrderSeqNo();

		// A passenger of this (not logged-in) session, as the form lists them.
		engine.runAsync("AddPassengerAction", new ResponseCallback<Response>() {
			public void succeed(Response r) { added = r; }
			public void fail(Response r) { added = r; }
			public void occurException(Exception e) { throw new AssertionError(e); }
		}, "{\"name\":\"黄忠\",\"passengerIdTypeCode\":\"1\",\"passengerIdNo\":\"110101198507150010\","
				+ "\"passengerTypeCode\":\"1\",\"mobile\":\"13812340001\"}");
		Waits.until(() -> added != null);

		// The ticket list (北京南 → 上海虹桥); on its calendar a day 40 days on, past the railway's window.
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
		day.add(Calendar.DATE, 40);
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

		// G1 found on the agent's prices goes to the agent's form.
		Waits.until(() -> trains.getAdapter() != null && trains.getAdapter().getCount() > 0);
		int g1 = 0;
		while (!"G1".equals(((QueryTicketData) trains.getAdapter().getItem(g1)).trainNumber)) {
			g1++;
		}
		trains.performItemClick(trains.getAdapter().getView(g1, null, trains), g1, g1);
		Waits.until(() -> shadowOf(list).peekNextStartedActivity() != null);
		final TFTicketDetailSelectPassengerActivity form = Tickets.passengerScreen(shadowOf(list).getNextStartedActivity());
		assertEquals(View.GONE, form.findViewById(R.id.pur_submit_normal).getVisibility());
		assertEquals("每张票需加收预售费", ((TextView) form.findViewById(R.id.pur_submit_vip_txt)).getText().toString());
		Waits.until(() -> !Views.find(form.getWindow().getDecorView(), TFContactItemView.class).isEmpty());
		for (TFContactItemView contact : Views.find(form.getWindow().getDecorView(), TFContactItemView.class)) {
			if (Views.texts(contact).startsWith("黄忠")) {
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
		success.findViewById(R.id.submit_success_pay_order).performClick();
		Waits.until(() -> !Objects.equals(lastOrder, TrainOrderSession.getSubmitOrderSeqNo()));
		double fare = Double.parseDouble(TrainOrderSession.getTicketInfoList().get(0).price);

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
	}

	private static View firstRow(PurOrderListActivity orders) throws Exception {
		final LinearLayout listed = (LinearLayout) orders.findViewById(R.id.pur_order_completed_list_order_info_parent);
		Waits.until(() -> listed.getChildCount() > 0);
		return listed.getChildAt(0);
	}
}
