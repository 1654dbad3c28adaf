package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.train.TFOrderListFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFPayBankListActivity;
import cn.jalvetix.trainfinder.activity.train.TFPayIkaBankActivity;
import cn.jalvetix.trainfinder.activity.train.TFSubmitSuccessActivity;
import cn.jalvetix.trainfinder.activity.train.TFPayWebActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketDetailSelectPassengerActivity;
import cn.jalvetix.trainfinder.widget.TFContactItemView;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.domain.Bank;
import com.jalvetix.train12306.response.QueryGotoPaymentResponse;
import com.jalvetix.train12306.response.StartPayResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInData;
import standin.StandIns;

/**
 * Paying an unpaid order by bank: the order's pay page lists the banks (the script's bankList), the
 * chosen bank's form carries the order's number and amount and opens on the web pay screen, and the
 * payment gateway answers unpaid, so the order stays unpaid. Back leaves for the order list.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	private QueryGotoPaymentResponse prepared;
	private StartPayResponse started;

	@Test
	public void bankFormOfAnUnpaidOrderEndsUnpaid() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		TrainJsEngine engine = TrainJsEngine.getInstance();

		SignIn.screen("lily", "pass456");

		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DATE, 6);
		Tickets.book(day, "王丽");
		List<StandInData.Order> unpaid = StandInData.orders("lily", "unpaid");
		StandInData.Order order = unpaid.get(unpaid.size() - 1);
		String amount = String.valueOf(order.price());
		amount = amount.endsWith(".0") ? amount.substring(0, amount.length() - 2) : amount;

		engine.runAsync("PreparePayAction", new ResponseCallback<QueryGotoPaymentResponse>() {
			public void succeed(QueryGotoPaymentResponse r) { prepared = r; }
			public void fail(QueryGotoPaymentResponse r) { prepared = r; }
			public void occurException(Exception e) { throw new AssertionError(e); }
		}, order.sequenceNo, "pay");
		Waits.until(() -> prepared != null);
		assertEquals(prepared.message, 0, prepared.code);
		List<Bank> banks = engine.readGlobalList("bankList", Bank.class);
		assertTrue(banks.size() > 3);
		assertEquals("icbc", banks.get(0).code);
		assertEquals("工商银行", banks.get(0).name);

		engine.runAsync("StartPayAction", new ResponseCallback<StartPayResponse>() {
			public void succeed(StartPayResponse r) { started = r; }
			public void fail(StartPayResponse r) { started = r; }
			public void occurException(Exception e) { throw new AssertionError(e); }
		}, order.sequenceNo, "cmb");
		Waits.until(() -> started != null);
		assertEquals(started.message, 0, started.code);
		String html = started.data.html;
		assertTrue(html, html.contains(order.sequenceNo) && html.contains("支付金额：" + amount + "元"));

		// The web pay screen as the bank list opens it shows the form.
		Activity bankList = Robolectric.buildActivity(Activity.class).setup().get();
		TFPayWebActivity.start(bankList, html, true, order.sequenceNo, "cmb");
		TFPayWebActivity web = Robolectric
				.buildActivity(TFPayWebActivity.class, shadowOf(bankList).getNextStartedActivity()).setup().get();
		WebView view = (WebView) web.findViewById(R.id.pay_web_web_view);
		assertEquals(html, shadowOf(view).getLastLoadDataWithBaseURL().data);

		// Submitting the form, as the page does, reaches the gateway, which answers unpaid.
		Element form = Jsoup.parse(html).getElementById("pay_form");
		StringBuilder body = new StringBuilder();
		for (Element input : form.select("input[type=hidden]")) {
			body.append(body.length() == 0 ? "" : "&").append(input.attr("name")).append('=')
					.append(URLEncoder.encode(input.attr("value"), "UTF-8"));
		}
		String answer = post(form.attr("action"), body.toString());
		assertTrue(answer, answer.contains("支付未完成"));
		assertEquals("unpaid", StandInData.order(order.sequenceNo).state);

		web.onBackPressed();
		Intent next = shadowOf(web).getNextStartedActivity();
		assertEquals(TFOrderListFragActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(web.isFinishing());
	}

	@Test
	public void bookedOrderIsPaidThroughTheChosenBanksPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		SignIn.screen("lily", "pass456");

		// Book G1 for 王丽 through the passenger screen: the submit-success screen offers the return
		// insurance and the prize draw for the order.
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DATE, 7);
		Intent done = Tickets.book(day, "王丽");
		List<StandInData.Order> unpaid = StandInData.orders("lily", "unpaid");
		String sequenceNo = unpaid.get(unpaid.size() - 1).sequenceNo;
		final TFSubmitSuccessActivity success = Robolectric.buildActivity(TFSubmitSuccessActivity.class, done).setup().get();
		final TextView prizeDraw = (TextView) success.findViewById(R.id.prize_draw_price_txv);
		Waits.until(() -> prizeDraw.getText().length() > 0);
		assertEquals("¥ 1", prizeDraw.getText().toString());
		assertEquals(View.VISIBLE, success.findViewById(R.id.prize_draw_parent_layout).getVisibility());
		assertEquals(View.VISIBLE, success.findViewById(R.id.return_insurance_parent_layout).getVisibility());

		// Booked with 提交订单 (not VIP加速提交), without the insurance, pay by bank: the bank list, then
		// the chosen bank's page with the order's number and amount.
		android.widget.Switch insurance = (android.widget.Switch) success.findViewById(R.id.daifu_insurance_switch);
		assertTrue(!insurance.isChecked());
		success.findViewById(R.id.submit_success_pay_order).performClick();
		Waits.until(() -> shadowOf(success).peekNextStartedActivity() != null);
		Intent next = shadowOf(success).getNextStartedActivity();
		assertEquals(TFPayBankListActivity.class.getName(), next.getComponent().getClassName());
		final TFPayBankListActivity banks = Robolectric.buildActivity(TFPayBankListActivity.class, next).setup().get();
		View icbc = null;
		for (View v : Views.find(banks.getWindow().getDecorView(), View.class)) {
			icbc = v.getId() == R.id.bank_item && "icbc".equals(v.getTag()) ? v : icbc;
		}
		assertNotNull(icbc);
		icbc.performClick();
		Waits.until(() -> shadowOf(banks).peekNextStartedActivity() != null);
		next = shadowOf(banks).getNextStartedActivity();
		assertEquals(TFPayWebActivity.class.getName(), next.getComponent().getClassName());
		TFPayWebActivity web = Robolectric.buildActivity(TFPayWebActivity.class, next).setup().get();
		String page = shadowOf((WebView) web.findViewById(R.id.pay_web_web_view)).getLastLoadDataWithBaseURL().data;
		String amount = String.valueOf(StandInData.order(sequenceNo).price());
		amount = amount.endsWith(".0") ? amount.substring(0, amount.length() - 2) : amount;
		assertTrue(page, page.contains("订单号：" + sequenceNo) && page.contains("支付金额：" + amount + "元"));
		assertEquals("unpaid", StandInData.order(sequenceNo).state);
	}

	/**
	 * Booked with the insurance (代付), 去支付 places the order with the platform and offers the pay choices. The
	 * app's own pay screen lists the ticket with its insurance; 支付 asks to confirm the phone, then places the
	 * order with the platform and pays by Alipay, which answers unpaid.
	 */
	@Test
	public void bookedWithTheInsuranceIsPaidOnTheAppsOwnScreenAndEndsUnpaid() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		BundledRules.load();
		SignIn.screen("lily", "pass456");
		String base = StandIns.start();

		// Only this test's order is left unpaid on the account, so that the unpaid tab lists it.
		for (StandInData.Order o : StandInData.orders("lily", "unpaid")) {
			StandInData.release(o, "cancelled");
		}

		// Book G1 for 王丽 with the insurance, on a day with plenty of seats (no verify code).
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DATE, 9);
		String date = Tickets.quietDay(day);
		TrainOrderSession.saveTicketDate(app, day);
		final TFTicketDetailSelectPassengerActivity form = Tickets.passengerScreen(Tickets.train(date, "G1"), false, false);
		Waits.until(() -> !Views.find(form.getWindow().getDecorView(), TFContactItemView.class).isEmpty());
		Views.find(form.getWindow().getDecorView(), TFContactItemView.class).get(0).performClick();
		form.findViewById(R.id.pur_submit_vip).performClick();
		Waits.until(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent done = shadowOf(form).getNextStartedActivity();
		List<StandInData.Order> unpaid = StandInData.orders("lily", "unpaid");
		StandInData.Order booked = unpaid.get(unpaid.size() - 1);
		int platformBefore = platformOrders(base).size();

		// With the insurance: the platform takes the order, and Alipay and WeChat are offered.
		assertEquals(TFSubmitSuccessActivity.class.getName(), done.getComponent().getClassName());
		final TFSubmitSuccessActivity success = Robolectric.buildActivity(TFSubmitSuccessActivity.class, done).setup().get();
		final TextView prizeDraw = (TextView) success.findViewById(R.id.prize_draw_price_txv);
		Waits.until(() -> prizeDraw.getText().length() > 0);
		assertTrue(((android.widget.Switch) success.findViewById(R.id.daifu_insurance_switch)).isChecked());
		success.findViewById(R.id.submit_success_pay_order).performClick();
		final View choices = success.findViewById(R.id.pur_pay_bank_list_scroll_view);
		Waits.until(() -> choices.getVisibility() == View.VISIBLE);
		assertTrue(Views.texts(choices).contains("支付宝"));
		JsonNode daifu = platformOrders(base).get(0);
		assertEquals(platformBefore + 1, platformOrders(base).size());
		assertEquals("daifu", daifu.get("type").asText());
		assertEquals(date, daifu.get("departDate").asText());
		assertEquals("王丽", daifu.get("tickets").get(0).get("name").asText());

		// The app's own pay screen, as the unpaid tab's 支付 and the bank list's 支付宝代付 open it for the
		// order: the ticket and its insurance.
		TFOrderListFragActivity list = Robolectric.buildActivity(TFOrderListFragActivity.class).setup().get();
		View payOrder = list.findViewById(R.id.order_list_uncomplete_order_list_pay_order);
		Waits.until(payOrder::isShown);
		payOrder.performClick();
		Waits.until(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(booked.sequenceNo, next.getStringExtra("SEQUENCE_NO"));
		TFPayBankListActivity banks = Robolectric.buildActivity(TFPayBankListActivity.class, next).setup().get();
		View ika = null;
		for (View v : Views.find(banks.getWindow().getDecorView(), View.class)) {
			ika = v.getId() == R.id.bank_item && "IKA".equals(v.getTag()) ? v : ika;
		}
		ika.performClick();
		next = shadowOf(banks).getNextStartedActivity();
		assertEquals(TFPayIkaBankActivity.class.getName(), next.getComponent().getClassName());
		final TFPayIkaBankActivity pay = Robolectric.buildActivity(TFPayIkaBankActivity.class, next).setup().get();
		final android.view.ViewGroup rows = (android.view.ViewGroup) pay.findViewById(R.id.ika_pay_insurences_layout);
		Waits.until(() -> rows.getChildCount() > 0);
		String shown = Views.texts(rows);
		assertTrue(shown, shown.contains("王丽") && shown.contains("交通意外险"));

		// 支付: the phone is confirmed, the platform takes the order, and Alipay leaves it unpaid.
		pay.findViewById(R.id.ika_pay_insurences_pay_button).performClick();
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("13900000003", ((TextView) confirm.findViewById(R.id.phone_confirm_dlg_input_phone)).getText().toString());
		confirm.findViewById(R.id.phone_confirm_dlg_add_new_phone_btn).performClick();
		assertTrue(!confirm.isShowing());
		Waits.until(() -> platformOrders(base).size() == platformBefore + 2);
		assertEquals("13900000003", platformOrders(base).get(0).get("customerMobile").asText());
		long answered = System.currentTimeMillis() + 1500;
		Waits.until(() -> System.currentTimeMillis() > answered);
		assertEquals("unpaid", booked.state);
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
		StandInData.release(booked, "cancelled");
	}

	/** lily's orders with the agent platform, newest first. */
	private static JsonNode platformOrders(String base) {
		try {
			return new ObjectMapper().readTree(new URL(base + "/api.example/trainfinder2/order/list?userId=lily")).get("data");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
