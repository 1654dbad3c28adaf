package standin;

import cn.jalvetix.common.util.ServerSetting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for paying an order on the railway site (kyfw.12306.cn: the order's pay page and the
 * chosen bank's form) and for its payment gateway (epay.12306.cn) with the banks' card forms
 * (CMB's netpay, UnionPay's for CCB cards), which cannot be reached here.
 * The pay page lists the banks and the order's amount; the bank form posts the order's number,
 * amount and bank to the gateway, which always answers unpaid: no money moves here, so the order
 * stays unpaid. Answers are computed from the request and {@link StandInData}.
 */
public final class PaySite {

	static final String EPAY = "epay.12306.cn";
	static final String GATEWAY = "pay/payGateway";
	/** The gateway's bank ids of the card forms (the older rule file's): CMB's own, and UnionPay's, for CCB cards. */
	static final String CMB_BANK_ID = "03080000", UNIONPAY_BANK_ID = "00011000";
	static final String CMB_NETPAY = "netpay.cmbchina.com", UNIONPAY = "unionpaysecure.com";
	/** Per session, the order the UnionPay form pays (set when the gateway hands the order over). */
	static final Map<String, String> UNIONPAY_ORDERS = new ConcurrentHashMap<String, String>();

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
		Exchange.route(EPAY, "pay/webBusiness", ex -> webBusiness(ex.session(), ex.get("tranData"), ex.get("bankId")));
		Exchange.route(CMB_NETPAY, "netpayment/BaseHttp.dll", ex -> ex.params.containsKey("GetRandomCode") ? verifyPicture()
				: cmbPay(ex.get("Pwd"), ex.get("MobileNo"), ex.get("CardNo")));
		Exchange.route(UNIONPAY, "bank/bank/getVerifyCode", ex -> verifyPicture());
		Exchange.route(UNIONPAY, "bank/bank/cardNo", ex -> unionPayCard(ex.session(), ex.get("cardNumber")));
		Exchange.route(UNIONPAY, "bank/bank/sendSms", ex -> unionPaySms(ex.session(), ex.get("mobileTail")));
		Exchange.route(UNIONPAY, "bank/bank/pay", ex -> unionPayPay(ex.session(), ex.get("smsCode")));
		Exchange.route(MakerServer.PLATFORM, "trainfinder2/insurance/return",
				ex -> returnInsurances(ex.get("prices"), ex.get("departTime")));
		Exchange.route(MakerServer.PLATFORM, "trainfinder2/activity", ex -> activity());
		Exchange.route(MakerServer.PLATFORM, "trainfinder2/pay/sign", ex -> paySign(ex.get("orderId")));
		Exchange.route(MakerServer.PLATFORM, "trainfinder2/pay/wxapp", ex -> wxPrepay(ex.get("orderId"), ex.get("appId")));
	}

	/**
	 * The return-ticket insurance, one per ticket: 3% of the fare, at least 2 yuan; none (price 0)
	 * once the train leaves within two hours, when a ticket can no longer be returned for free.
	 */
	static String returnInsurances(String prices, String departTime) throws Exception {
		if (prices == null || prices.isEmpty()) {
			return Json.error(1, "没有车票");
		}
		boolean tooLate = false;
		try {
			java.util.Date depart = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(departTime);
			tooLate = depart.getTime() - System.currentTimeMillis() < 2 * 3600 * 1000L;
		} catch (Exception e) {
			// no departure time: offered
		}
		List<Object> insurances = new ArrayList<Object>();
		String[] fares = prices.split(",");
		for (int i = 0; i < fares.length; i++) {
			double fare = Double.parseDouble(fares[i].trim());
			double premium = tooLate ? 0 : Math.max(2, Math.ceil(fare * 0.03));
			insurances.add(Json.object("name", "退票险", "no", "RTI" + (i + 1), "price", price(premium)));
		}
		return Json.ok(Json.object("insurances", insurances));
	}

	/** This month's prize draw: 1 yuan a go. */
	static String activity() throws Exception {
		return Json.ok(Json.object("no", "ACT" + new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date()),
				"price", "1"));
	}

	/** The platform order's Alipay order string, signed; the helper that pays it answers unpaid. */
	static String paySign(String orderId) throws Exception {
		if (orderId == null || orderId.isEmpty()) {
			return Json.error(1, "订单不存在");
		}
		String data = "partner=\"stand-in\"&out_trade_no=\"" + orderId + "\"&subject=\"火车票\"";
		return Json.ok(Json.object("signData", data, "sign", Integer.toHexString(data.hashCode())));
	}

	/** The platform order's WeChat prepay for the app id; WeChat is not installed here. */
	static String wxPrepay(String orderId, String appId) throws Exception {
		if (orderId == null || orderId.isEmpty()) {
			return Json.error(1, "订单不存在");
		}
		String nonce = Integer.toHexString((orderId + appId).hashCode());
		String stamp = String.valueOf(System.currentTimeMillis() / 1000);
		return Json.ok(Json.object("appId", appId, "partnerId", "stand-in", "prepayId", "wx" + orderId,
				"packageInfo", "Sign=WXPay", "nonceStr", nonce, "timeStamp", stamp,
				"paySign", Integer.toHexString((appId + orderId + nonce + stamp).hashCode())));
	}

	private static String price(double yuan) {
		return yuan == Math.rint(yuan) ? String.valueOf((long) yuan) : String.valueOf(yuan);
	}

	/** What the whole order costs, in yuan; for the new order of a change, what it costs more than the tickets it replaces. */
	static String amount(StandInData.Order o) {
		StandInData.Order old = OrderSite.REPLACING.get(o.sequenceNo);
		return price(o.price() * o.passengers.size() - (old == null ? 0 : old.price() * old.passengers.size()));
	}

	/** The session's unpaid order with this number, or null. */
	private static StandInData.Order unpaidOrder(StandInData.Account account, String sequenceNo) {
		StandInData.Order o = StandInData.order(sequenceNo);
		if (o == null || !o.loginName.equals(account.loginName) || !"unpaid".equals(o.state)) {
			return null;
		}
		return o;
	}

	/** The order's pay page: its amount and the banks; a changed ticket ("resign") has to be paid when it costs more. */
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
				"resignType", "resign".equals(payType) && OrderSite.resignNeedsPay(o) ? "Y" : "N", "banks", banks));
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

	private static String page(String body) {
		return "<html><head><meta charset=\"utf-8\"></head><body>\n" + body + "\n</body></html>\n";
	}

	/** The order behind a gateway request, or why it cannot be paid. */
	private static String unpayable(StandInData.Order o) {
		return o == null ? "订单不存在" : !"unpaid".equals(o.state) ? "订单无需支付" : null;
	}

	/**
	 * The gateway hands the order (tranData: its number) to a card form: for CMB the command
	 * numbers of the two card types, which name the order; for UnionPay the order, kept for the
	 * session's next steps.
	 */
	static String webBusiness(String session, String tranData, String bankId) {
		StandInData.Order o = StandInData.order(tranData);
		String error = unpayable(o);
		if (error == null && !CMB_BANK_ID.equals(bankId) && !UNIONPAY_BANK_ID.equals(bankId)) {
			error = "不支持该银行";
		}
		if (error != null) {
			return page("<div id=\"error_msg\">" + error + "</div>");
		}
		if (UNIONPAY_BANK_ID.equals(bankId)) {
			UNIONPAY_ORDERS.put(session, o.sequenceNo);
			return page("<form method=\"post\"><input type=\"hidden\" name=\"orderId\" value=\"" + o.sequenceNo
					+ "\"/><input type=\"hidden\" name=\"amount\" value=\"" + amount(o) + "\"/></form>");
		}
		return page("<form method=\"post\"><input id=\"cmd_no_credit_card\" value=\"C" + o.sequenceNo
				+ "\"/><input id=\"cmd_no_net_pay\" value=\"N" + o.sequenceNo + "\"/></form>"
				+ "<div id=\"amount\">" + amount(o) + "</div>");
	}

	/** A bank's verify code picture. */
	static byte[] verifyPicture() throws Exception {
		return BannerSite.picture(0x336699);
	}

	/** CMB's card payment (Pwd: a command number of webBusiness): checks the form, records the attempt, answers unpaid. */
	static String cmbPay(String cmdNo, String mobile, String last4CardNo) {
		StandInData.Order o = cmdNo.length() > 1 ? StandInData.order(cmdNo.substring(1)) : null;
		String message = unpayable(o);
		if (message == null && !last4CardNo.matches("\\d{4}")) {
			message = "卡号后四位有误";
		} else if (message == null) {
			ATTEMPTS.computeIfAbsent(o.sequenceNo, n -> new java.util.concurrent.CopyOnWriteArrayList<String>()).add("cmb");
			message = "支付未完成：订单" + o.sequenceNo + "（" + amount(o) + "元）未从"
					+ (cmdNo.startsWith("C") ? "信用卡" : "借记卡") + "尾号" + last4CardNo + "扣款";
		}
		return page(message);
	}

	/** UnionPay's first step: the card number, shown back with the amount. */
	static String unionPayCard(String session, String cardNo) {
		StandInData.Order o = StandInData.order(UNIONPAY_ORDERS.get(session));
		String error = unpayable(o);
		if (error == null && !cardNo.matches("\\d{16,19}")) {
			error = "卡号有误";
		}
		if (error != null) {
			return page("<div id=\"error_msg\">" + error + "</div>");
		}
		return page("<div id=\"card_no\">" + cardNo.substring(0, 4) + " **** **** " + cardNo.substring(cardNo.length() - 4)
				+ "</div><div id=\"amount\">" + amount(o) + "元</div>");
	}

	/** UnionPay's second step: the SMS code goes to the phone whose last four digits are given. */
	static String unionPaySms(String session, String mobileTail) {
		String message = UNIONPAY_ORDERS.get(session) == null ? "交易已超时" : !mobileTail.matches("\\d{4}") ? "手机号后四位有误"
				: "短信验证码已发送至尾号" + mobileTail + "的手机";
		return page("<div id=\"error_msg\">" + message + "</div>");
	}

	/** UnionPay's last step: records the attempt and answers unpaid. */
	static String unionPayPay(String session, String smsCode) {
		StandInData.Order o = StandInData.order(UNIONPAY_ORDERS.get(session));
		String message = unpayable(o);
		if (message == null) {
			ATTEMPTS.computeIfAbsent(o.sequenceNo, n -> new java.util.concurrent.CopyOnWriteArrayList<String>()).add("ccb");
			message = "支付未完成：订单" + o.sequenceNo + "（" + amount(o) + "元）未扣款";
		}
		return page("<div id=\"result_msg\">" + message + "</div>");
	}
}
