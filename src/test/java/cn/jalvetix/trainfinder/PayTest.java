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

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.domain.Bank;
import com.jalvetix.train12306.response.LoginResponse;
import com.jalvetix.train12306.response.QueryGotoPaymentResponse;
import com.jalvetix.train12306.response.StartPayResponse;
import com.jalvetix.train12306.response.SubmitOrderResponse;
import com.jalvetix.train12306.response.GetTicketDetailResponse;
import com.jalvetix.train12306.response.GetOrderListUncompletedResponse;
import com.jalvetix.trainPlatform.domain.TFUserItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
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

		StandInData.Order order = StandInData.placeOrder("lily", "G1", LocalDate.now().plusDays(6).toString(),
				"VNP", "AOH", "O", "王丽");
		assertNotNull(order);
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

	private GetTicketDetailResponse form;
	private SubmitOrderResponse placed;

	@Test
	public void bookedOrderIsPaidThroughTheChosenBanksPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		TrainJsEngine engine = TrainJsEngine.getInstance();
		SignIn.screen("lily", "pass456");

		// Book G1 on the day searched as the passenger screen does: the order form, then the order.
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DATE, 7);
		TrainOrderSession.saveTicketDate(app, day);
		String date = LocalDate.now().plusDays(7).toString();
		engine.runAsync("InitOrderAction", new ResponseCallback<GetTicketDetailResponse>() {
			public void succeed(GetTicketDetailResponse r) { form = r; }
			public void fail(GetTicketDetailResponse r) { form = r; }
			public void occurException(Exception e) { throw new AssertionError(e); }
		}, date, "VNP", "AOH", "G1", "N", "N");
		Waits.until(() -> form != null);
		assertEquals(form.message, 0, form.code);
		engine.runAsync("PlaceOrderAction", new ResponseCallback<SubmitOrderResponse>() {
			public void succeed(SubmitOrderResponse r) { placed = r; }
			public void fail(SubmitOrderResponse r) { placed = r; }
			public void occurException(Exception e) { throw new AssertionError(e); }
		}, "", "N", "", "[{\"name\":\"王丽\",\"certCode\":\"1\",\"certNo\":\"420101198805060047\","
				+ "\"passengerTypeCode\":\"1\",\"seatCode\":\"O\"}]", "G1", date, "N", "");
		Waits.until(() -> placed != null);
		assertEquals(placed.message, 0, placed.code);
		String sequenceNo = placed.data.sequenceNo;
		TrainOrderSession.setSubmitOrderResponse(placed);
		TrainOrderSession.setTicketInfoList(null);
		TrainOrderSession.pendingRedirectUrl = placed.data.tickets.get(0).price;

		// The submit-success screen offers the return insurance and the prize draw for the order.
		Activity booking = Robolectric.buildActivity(Activity.class).setup().get();
		TFSubmitSuccessActivity.launch(booking);
		final TFSubmitSuccessActivity success = Robolectric
				.buildActivity(TFSubmitSuccessActivity.class, shadowOf(booking).getNextStartedActivity()).setup().get();
		final TextView prizeDraw = (TextView) success.findViewById(R.id.prize_draw_price_txv);
		Waits.until(() -> prizeDraw.getText().length() > 0);
		assertEquals("¥ 1", prizeDraw.getText().toString());
		assertEquals(View.VISIBLE, success.findViewById(R.id.prize_draw_parent_layout).getVisibility());
		assertEquals(View.VISIBLE, success.findViewById(R.id.return_insurance_parent_layout).getVisibility());

		// Without the insurance, pay by bank: the bank list, then the chosen bank's page with the
		// order's number and amount.
		android.widget.Switch insurance = (android.widget.Switch) success.findViewById(R.id.daifu_insurance_switch);
		insurance.performClick();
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

	private GetOrderListUncompletedResponse unpaid;

	@Test
	public void appsOwnPayScreenListsTheInsurancesAndEndsUnpaid() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		TrainJsEngine engine = TrainJsEngine.getInstance();
		SignIn.screen("lily", "pass456");
		assertNotNull(StandInData.placeOrder("lily", "G1", LocalDate.now().plusDays(8).toString(), "VNP", "AOH", "O",
				"王丽"));

		// The unpaid order as the order list pays it: the order, its pay page, the bank list.
		engine.runAsync("QueryIncompleteOrderAction", new ResponseCallback<GetOrderListUncompletedResponse>() {
			public void succeed(GetOrderListUncompletedResponse r) { unpaid = r; }
			public void fail(GetOrderListUncompletedResponse r) { unpaid = r; }
			public void occurException(Exception e) { throw new AssertionError(e); }
		});
		Waits.until(() -> unpaid != null);
		assertEquals(unpaid.message, 0, unpaid.code);
		TrainOrderSession.setUncompletedOrder(unpaid.data);
		String sequenceNo = unpaid.data.sequenceNo;
		prepared = null;
		engine.runAsync("PreparePayAction", new ResponseCallback<QueryGotoPaymentResponse>() {
			public void succeed(QueryGotoPaymentResponse r) { prepared = r; }
			public void fail(QueryGotoPaymentResponse r) { prepared = r; }
			public void occurException(Exception e) { throw new AssertionError(e); }
		}, sequenceNo, "pay");
		Waits.until(() -> prepared != null);
		Activity orders = Robolectric.buildActivity(Activity.class).setup().get();
		TFPayBankListActivity.launch(orders, sequenceNo, false, false, false, "", true);
		TFPayBankListActivity banks = Robolectric
				.buildActivity(TFPayBankListActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
		View ika = null;
		for (View v : Views.find(banks.getWindow().getDecorView(), View.class)) {
			ika = v.getId() == R.id.bank_item && "IKA".equals(v.getTag()) ? v : ika;
		}
		ika.performClick();
		Intent next = shadowOf(banks).getNextStartedActivity();
		assertEquals(TFPayIkaBankActivity.class.getName(), next.getComponent().getClassName());

		// The app's pay screen: one row a ticket with the insurance the maker offers for it.
		final TFPayIkaBankActivity pay = Robolectric.buildActivity(TFPayIkaBankActivity.class, next).setup().get();
		final android.view.ViewGroup rows = (android.view.ViewGroup) pay.findViewById(R.id.ika_pay_insurences_layout);
		Waits.until(() -> rows.getChildCount() > 0);
		String shown = Views.texts(rows);
		assertTrue(shown, shown.contains("王丽") && shown.contains("交通意外险"));

		// Paying goes no further than the screen: the order stays unpaid.
		pay.findViewById(R.id.ika_pay_insurences_pay_button).performClick();
		Waits.until(() -> true);
		assertEquals("unpaid", StandInData.order(sequenceNo).state);
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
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
