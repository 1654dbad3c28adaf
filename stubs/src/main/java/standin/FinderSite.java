package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the agent platform's user system (api.example), which cannot be reached here. Its
 * users are kept in memory, by mobile number. A registration needs the answer to the captcha the
 * site drew and the SMS code it last sent to that mobile; a login checks the password; a reset needs
 * the SMS code of a registered mobile; an app without a login gets a new temporary user id. Also keeps
 * each user's agent orders: placing one makes it wait for payment (each ticket pays the agent's fee on
 * top of its fare), cancelling an unpaid one takes it away; the pay pages never take money, so orders
 * stay unpaid.
 */
public final class FinderSite {

	private FinderSite() {
	}

	private static final class User {
		final String mobile, sysId;
		String pwd;

		User(String mobile, String pwd, String sysId) {
			this.mobile = mobile;
			this.pwd = pwd;
			this.sysId = sysId;
		}
	}

	private static final Map<String, User> USERS = new ConcurrentHashMap<String, User>();
	/** Captcha key to the code drawn in its picture. */
	private static final Map<String, String> CAPTCHAS = new ConcurrentHashMap<String, String>();
	/** The mobiles whose captcha was answered, waiting to register. */
	private static final Map<String, Boolean> CAPTCHA_PASSED = new ConcurrentHashMap<String, Boolean>();
	/** Per mobile, the SMS code last sent. */
	private static final Map<String, String> SMS = new ConcurrentHashMap<String, String>();
	/** Per user id (sysId or temporary id), the agent orders placed for it. */
	private static final Map<String, List<Object>> ORDERS = new ConcurrentHashMap<String, List<Object>>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static String lastCaptcha;

	static void register() {
		String platform = MakerServer.PLATFORM;
		Exchange.route(platform, "trainfinder2/user/captcha", ex -> {
			String key = Long.toHexString(RANDOM.nextLong()), code = String.format("%04d", RANDOM.nextInt(10000));
			CAPTCHAS.put(key, code);
			lastCaptcha = code;
			return Json.ok(Json.object("captcha", Base64.getEncoder().encodeToString(AccountSite.codeImage(code)),
					"key", key));
		});
		Exchange.route(platform, "trainfinder2/user/captcha/check", ex -> checkCaptcha(ex));
		Exchange.route(platform, "trainfinder2/user/smscode", ex -> sendSms(ex.get("mobile")));
		Exchange.route(platform, "trainfinder2/user/register", ex -> register(ex));
		Exchange.route(platform, "trainfinder2/user/login", ex -> login(ex));
		Exchange.route(platform, "trainfinder2/user/password", ex -> resetPassword(ex));
		// A new temporary user id for an app without an agent login, as XML: <code> and <uid>.
		Exchange.route(platform, "trainfinder2/user/temp_id", ex -> "<response><code>0</code><uid>T"
				+ Long.toHexString(RANDOM.nextLong()) + "</uid></response>");
		Exchange.route(platform, "trainfinder2/order/list",
				ex -> Json.ok(ORDERS.getOrDefault(ex.get("userId"), new ArrayList<Object>())));
		Exchange.route(platform, "trainfinder2/order/place", ex -> placeOrder(ex.get("order")));
		Exchange.route(platform, "trainfinder2/order/cancel", ex -> cancelOrder(ex.get("userId"), ex.get("orderId")));
		Exchange.route(platform, "trainfinder2/order/presaleFee", ex -> Json.ok(preSaleFees(ex.get("prices"))));
	}

	/** The pre-sale fee (booking before sale opens) by the fare: its product number names its price. */
	static final String PRE_SALE_FEE_NAME = "预售服务费";

	public static double preSaleFee(double fare) {
		return fare < 100 ? 10 : fare < 500 ? 20 : 30;
	}

	/** For each fare of the comma-separated list, its pre-sale fee: name, product number and price. */
	static List<Object> preSaleFees(String prices) {
		List<Object> fees = new ArrayList<Object>();
		for (String price : prices.split(",")) {
			String fare = price.replaceAll("[^0-9.]", "");
			double fee = preSaleFee(fare.isEmpty() ? 0 : Double.parseDouble(fare));
			fees.add(Json.object("name", PRE_SALE_FEE_NAME, "no", "YS" + (int) fee, "price", String.valueOf((int) fee)));
		}
		return fees;
	}

	/** The agent's fee for each ticket, and what it is called. */
	public static final double SALE_FEE = 5;
	static final String SALE_FEE_NAME = "代购服务费";
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final String[] ORDER_FIELDS = { "trainNo", "departDate", "departTime", "arriveTime",
			"fromStationName", "fromStationCode", "toStationName", "toStationCode", "customerMobile", "type" };
	private static final String[] TICKET_FIELDS = { "name", "idType", "idTypeName", "idNo", "ticketTypeCode",
			"seatType", "ticketPrice" };

	/**
	 * Keeps the order (as the app sends it, JSON) for its customerId, waiting for payment, and answers
	 * its id. The total is the fares plus the agent's fee per ticket.
	 */
	public static String placeOrder(String orderJson) throws Exception {
		JsonNode sent = MAPPER.readTree(orderJson);
		String userId = sent.path("customerId").asText("");
		if (userId.isEmpty() || !sent.path("tickets").isArray() || sent.path("tickets").size() == 0) {
			return Json.error(1, "订单信息不完整");
		}
		String orderId = "P" + Long.toString(System.currentTimeMillis(), 36).toUpperCase()
				+ String.format("%04d", RANDOM.nextInt(10000));
		Map<String, Object> order = Json.object("orderId", orderId, "payOrderId", orderId, "status", "to_charge",
				"statusDescription", "待支付", "createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		copy(sent, order, ORDER_FIELDS);
		if (sent.path("preSale").asBoolean(false)) {
			order.put("tag", "预售");
			order.put("saleTime", sent.path("saleTime").asText(""));
		}
		List<Object> tickets = new ArrayList<Object>();
		double total = 0;
		for (Iterator<JsonNode> it = sent.path("tickets").elements(); it.hasNext();) {
			JsonNode t = it.next();
			Map<String, Object> ticket = Json.object("orderId", orderId, "status", "to_charge", "statusDescription", "待支付",
					"saleFeeName", SALE_FEE_NAME, "saleFee", SALE_FEE, "extraFees", new ArrayList<Object>());
			copy(sent, ticket, "trainNo", "departDate", "departTime", "arriveTime", "fromStationName", "fromStationCode",
					"toStationName", "toStationCode");
			copy(t, ticket, TICKET_FIELDS);
			String fare = String.valueOf(ticket.get("ticketPrice")).replaceAll("[^0-9.]", "");
			double fee = SALE_FEE;
			// A pre-sale ticket pays the pre-sale fee its product number names instead.
			if (t.path("preSaleNo").asText("").matches("YS\\d+")) {
				fee = Double.parseDouble(t.path("preSaleNo").asText().substring(2));
				ticket.put("saleFeeName", PRE_SALE_FEE_NAME);
				ticket.put("saleFee", fee);
			}
			total += (fare.isEmpty() ? 0 : Double.parseDouble(fare)) + fee;
			tickets.add(ticket);
		}
		order.put("totalCharge", String.format("%.1f", total));
		order.put("tickets", tickets);
		ORDERS.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<Object>()).add(0, order);
		return Json.ok(Json.object("orderId", orderId));
	}

	/** An order waiting for payment (or to be booked) is cancelled: it leaves the user's list. */
	static String cancelOrder(String userId, String orderId) throws Exception {
		for (Object o : ORDERS.getOrDefault(userId, new ArrayList<Object>())) {
			@SuppressWarnings("unchecked")
			Map<String, Object> order = (Map<String, Object>) o;
			if (orderId.equals(order.get("orderId")) || orderId.equals(order.get("payOrderId"))) {
				if (!"to_charge".equals(order.get("status")) && !"to_book".equals(order.get("status"))) {
					return Json.error(1, "该订单不能取消");
				}
				ORDERS.get(userId).remove(o);
				return Json.ok(null);
			}
		}
		return Json.error(1, "订单不存在");
	}

	/** Copies the named text fields that are present; the others are "" (the screens read them as text). */
	private static void copy(JsonNode from, Map<String, Object> to, String... names) {
		for (String name : names) {
			to.put(name, from.path(name).isNull() ? "" : from.path(name).asText(""));
		}
	}

	/** The code in the captcha picture last drawn (what the user reads from it), or null. */
	public static String lastCaptcha() {
		return lastCaptcha;
	}

	/** The SMS code last sent to the mobile (what the user reads on the phone), or null. */
	public static String smsCode(String mobile) {
		return SMS.get(mobile);
	}

	/** A captcha is good for one try. */
	static String checkCaptcha(Exchange ex) throws Exception {
		String code = CAPTCHAS.remove(ex.get("key"));
		if (code == null || !code.equals(ex.get("w").trim())) {
			return Json.error(102, "验证码错误");
		}
		if (USERS.containsKey(ex.get("mobile"))) {
			return Json.error(1, "该手机号已注册");
		}
		CAPTCHA_PASSED.put(ex.get("mobile"), Boolean.TRUE);
		return Json.ok(null);
	}

	/** A code goes to a registered mobile (for a reset) or to one whose captcha was answered. */
	static String sendSms(String mobile) throws Exception {
		if (!USERS.containsKey(mobile) && !CAPTCHA_PASSED.containsKey(mobile)) {
			return Json.error(1, "请先输入图片验证码");
		}
		SMS.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
		return Json.ok(null);
	}

	/** The SMS code is used up by a good try. */
	private static boolean smsMatches(String mobile, String code) {
		return code.equals(SMS.get(mobile)) && SMS.remove(mobile, code);
	}

	static String register(Exchange ex) throws Exception {
		String mobile = ex.get("mobile");
		if (!CAPTCHA_PASSED.containsKey(mobile)) {
			return Json.error(1, "请先输入图片验证码");
		}
		if (!smsMatches(mobile, ex.get("sms"))) {
			return Json.error(102, "短信验证码错误");
		}
		synchronized (FinderSite.class) {
			if (USERS.containsKey(mobile)) {
				return Json.error(1, "该手机号已注册");
			}
			USERS.put(mobile, new User(mobile, ex.get("pwd"), "U" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE)));
		}
		CAPTCHA_PASSED.remove(mobile);
		return Json.ok(null);
	}

	static String login(Exchange ex) throws Exception {
		User user = USERS.get(ex.get("mobile"));
		if (user == null) {
			return Json.error(1, "用户不存在");
		}
		if (!user.pwd.equals(ex.get("pwd"))) {
			return Json.error(1, "密码错误");
		}
		return Json.ok(Json.object("userName", user.mobile, "mobile", user.mobile, "sysId", user.sysId));
	}

	static String resetPassword(Exchange ex) throws Exception {
		User user = USERS.get(ex.get("mobile"));
		if (user == null) {
			return Json.error(1, "用户不存在");
		}
		if (!smsMatches(user.mobile, ex.get("sms"))) {
			return Json.error(102, "短信验证码错误");
		}
		user.pwd = ex.get("pwd");
		return Json.ok(null);
	}
}
