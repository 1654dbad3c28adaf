package standin;

import cn.jalvetix.common.util.ServerSetting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for paying an order on the railway site (kyfw.12306.cn: the order's pay page and the
 * chosen bank's form) and for its payment gateway (epay.12306.cn), which cannot be reached here.
 * The pay page lists the banks and the order's amount; the bank form posts the order's number,
 * amount and bank to the gateway, which always answers unpaid: no money moves here, so the order
 * stays unpaid. Answers are computed from the request and {@link StandInData}.
 */
public final class PaySite {

	static final String EPAY = "epay.12306.cn";
	static final String GATEWAY = "pay/payGateway";

	/** The banks of the pay page: code to name. */
	static final Map<String, String> BANKS = new LinkedHashMap<String, String>();

	static {
		BANKS.put("icbc", "工商银行");
		BANKS.put("abc", "农业银行");
		BANKS.put("boc", "中国银行");
		BANKS.put("ccb", "建设银行");
		BANKS.put("boco", "交通银行");
		BANKS.put("cmb", "招商银行");
		BANKS.put("ecitic", "中信银行");
		BANKS.put("cmbc", "民生银行");
		BANKS.put("ceb", "光大银行");
		BANKS.put("spdb", "浦发银行");
		BANKS.put("ali", "支付宝");
	}

	/** Per order, the payments the gateway was asked for (bank codes, oldest first). */
	public static final Map<String, List<String>> ATTEMPTS = new ConcurrentHashMap<String, List<String>>();

	private PaySite() {
	}

	static void register() {
		Exchange.route(RailwaySite.KYFW, "otn/payOrder/init",
				ex -> payPage(ex.session(), ex.get("sequence_no"), ex.get("pay_type")));
		Exchange.route(RailwaySite.KYFW, "otn/payOrder/bankForm",
				ex -> bankForm(ex.session(), ex.get("sequence_no"), ex.get("bank_code")));
		Exchange.route(EPAY, GATEWAY, ex -> gateway(ex.get("sequence_no"), ex.get("amount"), ex.get("bank_code")));
	}

	private static String price(double yuan) {
		return yuan == Math.rint(yuan) ? String.valueOf((long) yuan) : String.valueOf(yuan);
	}

	/** What the whole order costs, in yuan. */
	static String amount(StandInData.Order o) {
		return price(o.price() * o.passengers.size());
	}

	/** The session's unpaid order with this number, or null. */
	private static StandInData.Order unpaidOrder(StandInData.Account account, String sequenceNo) {
		StandInData.Order o = StandInData.order(sequenceNo);
		if (o == null || !o.loginName.equals(account.loginName) || !"unpaid".equals(o.state)) {
			return null;
		}
		return o;
	}

	/** The order's pay page: its amount and the banks; a changed ticket ("resign") has to be paid. */
	static String payPage(String session, String sequenceNo, String payType) throws Exception {
		StandInData.Account account = StandInData.accountOf(session);
		if (account == null) {
			return Json.error(302, "用户未登录");
		}
		StandInData.Order o = unpaidOrder(account, sequenceNo);
		if (o == null) {
			return Json.error(1, "没有需要支付的订单");
		}
		List<Object> banks = new ArrayList<Object>();
		for (Map.Entry<String, String> b : BANKS.entrySet()) {
			banks.add(Json.object("code", b.getKey(), "name", b.getValue(), "hidden", false));
		}
		return Json.ok(Json.object("sequenceNo", o.sequenceNo, "amount", amount(o),
				"resignType", "resign".equals(payType) ? "Y" : "N", "banks", banks));
	}

	/** The chosen bank's form for the session's unpaid order, posting to the gateway. */
	static String bankForm(String session, String sequenceNo, String bankCode) throws Exception {
		StandInData.Account account = StandInData.accountOf(session);
		if (account == null) {
			return Json.error(302, "用户未登录");
		}
		StandInData.Order o = unpaidOrder(account, sequenceNo);
		if (o == null) {
			return Json.error(1, "没有需要支付的订单");
		}
		String bank = BANKS.get(bankCode);
		if (bank == null) {
			return Json.error(2, "不支持该银行");
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>" + bank + "</title></head><body>\n"
				+ "<form id=\"pay_form\" method=\"post\" action=\"" + ServerSetting.url("https://" + EPAY + "/" + GATEWAY) + "\">\n"
				+ "<input type=\"hidden\" name=\"sequence_no\" value=\"" + o.sequenceNo + "\"/>\n"
				+ "<input type=\"hidden\" name=\"amount\" value=\"" + amount(o) + "\"/>\n"
				+ "<input type=\"hidden\" name=\"bank_code\" value=\"" + bankCode + "\"/>\n"
				+ "<div id=\"bank\">" + bank + "</div>\n"
				+ "<div id=\"sequence_no\">订单号：" + o.sequenceNo + "</div>\n"
				+ "<div id=\"amount\">支付金额：" + amount(o) + "元</div>\n"
				+ "<input type=\"submit\" value=\"确认支付\"/>\n"
				+ "</form>\n</body></html>\n";
		return Json.ok(Json.object("html", html));
	}

	/** The gateway: checks the order and amount, records the attempt, and answers unpaid. */
	static String gateway(String sequenceNo, String amount, String bankCode) {
		StandInData.Order o = StandInData.order(sequenceNo);
		String message;
		if (o == null) {
			message = "订单不存在";
		} else if (!"unpaid".equals(o.state)) {
			message = "订单无需支付";
		} else if (!amount(o).equals(amount)) {
			message = "支付金额不符";
		} else if (BANKS.get(bankCode) == null) {
			message = "不支持该银行";
		} else {
			ATTEMPTS.computeIfAbsent(o.sequenceNo, n -> new java.util.concurrent.CopyOnWriteArrayList<String>()).add(bankCode);
			message = "支付未完成";
		}
		return "<html><head><meta charset=\"utf-8\"></head><body>\n<div id=\"message\">" + message + "</div>\n"
				+ "<div id=\"sequence_no\">" + sequenceNo + "</div>\n</body></html>\n";
	}
}
