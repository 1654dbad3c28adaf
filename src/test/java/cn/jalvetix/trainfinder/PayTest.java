package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.trainfinder.activity.train.TFOrderListFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFPayWebActivity;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.domain.Bank;
import com.jalvetix.train12306.response.LoginResponse;
import com.jalvetix.train12306.response.QueryGotoPaymentResponse;
import com.jalvetix.train12306.response.StartPayResponse;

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

	private LoginResponse login;
	private QueryGotoPaymentResponse prepared;
	private StartPayResponse started;

	@Test
	public void bankFormOfAnUnpaidOrderEndsUnpaid() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		TrainJsEngine engine = TrainJsEngine.getInstance();

		engine.runAsync("LoginAction", new ResponseCallback<LoginResponse>() {
			public void succeed(LoginResponse r) { login = r; }
			public void fail(LoginResponse r) { login = r; }
			public void occurException(Exception e) { throw new AssertionError(e); }
		}, "lily", "pass456", "");
		Waits.until(() -> login != null);
		assertEquals(login.message, 0, login.code);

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
