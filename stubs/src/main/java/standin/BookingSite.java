package standin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the railway site's booking (kyfw.12306.cn) and the agent platform's order record and
 * insurance offer (api.example), which cannot be reached here. The order form of a train gives its
 * seat classes, prices and seats left for the date and is kept for the session; the check before the
 * order wants a logged-in session and the account's own passengers, and asks for a verify code when
 * few seats are left; the order takes the seats through {@link StandInData#placeOrder}, so it is then
 * among the account's unpaid orders.
 */
public final class BookingSite {

	private BookingSite() {
	}

	/** The order form a session opened last: train, date and stations. */
	private static final class Form {
		StandInData.Train train;
		String date, from, to;
		boolean codeAsked;
	}

	private static final Map<String, Form> FORMS = new ConcurrentHashMap<String, Form>();
	/** The verify code last shown to each session. */
	private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
	/** The orders recorded with the platform. */
	public static final List<Map<String, Object>> RECORDED = new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>();
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final double INSURANCE_PRICE = 20;

	static void register() {
		String kyfw = RailwaySite.KYFW, platform = MakerServer.PLATFORM;
		Exchange.route(kyfw, "otn/confirmPassenger/initDc", ex -> initOrder(ex));
		Exchange.route(kyfw, "otn/confirmPassenger/checkOrderInfo", ex -> check(ex));
		Exchange.route(kyfw, "otn/confirmPassenger/confirmSingle", ex -> place(ex));
		Exchange.route(kyfw, "otn/passcode/order", ex -> passCode(ex));
		Exchange.route(platform, "trainfinder2/order/record12306", ex -> record(ex));
		Exchange.route(platform, "trainfinder2/insurance/new", ex -> insurance(ex));
	}

	private static String initOrder(Exchange ex) throws Exception {
		StandInData.Train t = SearchSite.train(ex.get("train_no"));
		String from = ex.get("from_station"), to = ex.get("to_station"), date = ex.get("train_date");
		if (t == null || t.indexOf(from) < 0 || t.indexOf(to) <= t.indexOf(from) || date == null) {
			return Json.error(1, "车次信息有误，请重新查询");
		}
		Form form = new Form();
		form.train = t;
		form.date = date;
		form.from = from;
		form.to = to;
		FORMS.put(ex.session(), form);
		List<Object> seats = new ArrayList<Object>();
		for (StandInData.SeatClass c : t.seats) {
			seats.add(Json.object("code", c.code, "name", c.name, "price", t.price(c, t.indexOf(from), t.indexOf(to)),
					"count", StandInData.seatsLeft(t, date, c)));
		}
		String token = Long.toHexString((ex.session() + t.no + date).hashCode() & 0xffffffffL);
		return Json.ok(Json.object("seats", seats, "token", token, "key", t.no + "|" + date,
				"leftTicketStr", t.code + from + to, "location", "P1"));
	}

	private static List<Map<String, String>> passengers(Exchange ex) throws Exception {
		return MAPPER.readValue(ex.get("passengers"), new TypeReference<List<Map<String, String>>>() {
		});
	}

	/** The error of an order the site refuses, or null when the session may place it. */
	private static String refusal(Exchange ex, Form form, StandInData.Account account, List<Map<String, String>> list)
			throws Exception {
		if (account == null) {
			return Json.error(302, "用户未登录");
		}
		if (form == null || !form.train.no.equals(ex.get("train_no")) && !form.train.code.equals(ex.get("train_no"))) {
			return Json.error(1, "请重新查询车次后再提交订单");
		}
		if (list.isEmpty()) {
			return Json.error(1, "请选择乘车人");
		}
		String seat = list.get(0).get("seatCode");
		for (Map<String, String> p : list) {
			boolean known = false;
			for (StandInData.Passenger q : account.passengers) {
				known |= q.name.equals(p.get("name")) && q.idNo.equals(p.get("idNo"));
			}
			if (!known) {
				return Json.error(1, "乘车人" + p.get("name") + "不在常用联系人中");
			}
			if (seat == null || !seat.equals(p.get("seatCode"))) {
				return Json.error(1, "同一订单请选择相同席别");
			}
		}
		StandInData.SeatClass c = seatClass(form.train, seat);
		if (c == null || StandInData.seatsLeft(form.train, form.date, c) < list.size()) {
			return Json.error(1, "余票不足");
		}
		return null;
	}

	/** Busy: less than a tenth of the class's seats left on the day; an order then wants a verify code. */
	static boolean busy(StandInData.Train t, String date, StandInData.SeatClass c) {
		return StandInData.seatsLeft(t, date, c) * 10 < c.seats;
	}

	static StandInData.SeatClass seatClass(StandInData.Train t, String code) {
		for (StandInData.SeatClass c : t.seats) {
			if (c.code.equals(code)) {
				return c;
			}
		}
		return null;
	}

	private static String check(Exchange ex) throws Exception {
		Form form = FORMS.get(ex.session());
		List<Map<String, String>> list = passengers(ex);
		String refused = refusal(ex, form, StandInData.accountOf(ex.session()), list);
		if (refused != null) {
			return refused;
		}
		form.codeAsked = busy(form.train, form.date, seatClass(form.train, list.get(0).get("seatCode")));
		return Json.ok(Json.object("ifShowPassCode", form.codeAsked ? "Y" : "N", "canChooseSeats", "N", "chooseSeats", ""));
	}

	/** The order code last shown to the session (what the user reads from the picture), or null. */
	public static String verifyCode(String session) {
		return CODES.get(session);
	}

	private static String passCode(Exchange ex) throws Exception {
		String code = String.format("%04d", Math.floorMod((ex.session() + System.nanoTime()).hashCode(), 10000));
		CODES.put(ex.session(), code);
		// The picture is the code's digits as text; the app only shows it.
		return Json.ok(java.util.Base64.getEncoder().encodeToString(code.getBytes("UTF-8")));
	}

	private static String place(Exchange ex) throws Exception {
		Form form = FORMS.get(ex.session());
		StandInData.Account account = StandInData.accountOf(ex.session());
		List<Map<String, String>> list = passengers(ex);
		String refused = refusal(ex, form, account, list);
		if (refused != null) {
			return refused;
		}
		if (form.codeAsked && !ex.get("randCode").equals(CODES.get(ex.session()))) {
			return Json.error(102, "验证码错误");
		}
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).get("name");
		}
		StandInData.Order o = StandInData.placeOrder(account.loginName, form.train.code, form.date, form.from, form.to,
				list.get(0).get("seatCode"), names);
		if (o == null) {
			return Json.error(1, "余票不足");
		}
		FORMS.remove(ex.session());
		Map<String, Object> answer = placed(o);
		OrderSite.addResignFee(ex.session(), o, answer);
		return Json.ok(answer);
	}

	/** A placed order as the booking answer gives it: its number, times, train and one ticket a passenger. */
	static Map<String, Object> placed(StandInData.Order o) {
		StandInData.SeatClass c = o.seatClass();
		List<Object> tickets = new ArrayList<Object>();
		for (int i = 0; i < o.passengers.size(); i++) {
			StandInData.Passenger p = o.passengers.get(i);
			tickets.add(Json.object("ticketNo", o.sequenceNo + (i + 1), "name", p.name, "idTypeCode", p.idTypeCode,
					"idTypeName", OrderSite.cardName(p.idTypeCode), "idNo", p.idNo, "mobile", p.mobile,
					"ticketType", p.typeCode, "ticketTypeName", OrderSite.ticketType(p.typeCode), "coach", o.carriage(i),
					"seat", o.seat(i), "price", o.price(), "seatType", c.code, "seatTypeName", c.name));
		}
		StandInData.Stop a = o.train.stops.get(o.train.indexOf(o.from)), b = o.train.stops.get(o.train.indexOf(o.to));
		return Json.object("sequenceNo", o.sequenceNo,
				"orderTime", String.valueOf(o.placedAt), "loseTime", String.valueOf(o.placedAt + 30 * 60 * 1000L),
				"totalPrice", o.price() * o.passengers.size(), "date", o.date, "trainCode", o.train.code,
				"fromName", a.station.name, "toName", b.station.name, "startTime", a.depart, "arriveTime", b.arrive,
				"tickets", tickets);
	}

	private static String record(Exchange ex) throws Exception {
		Map<String, Object> order = MAPPER.readValue(ex.get("order"), new TypeReference<Map<String, Object>>() {
		});
		RECORDED.add(order);
		return Json.ok(Json.object("count", RECORDED.size()));
	}

	/** One accident insurance per ticket, and an extra service fee of nothing per ticket (the app reads both by ticket). */
	private static String insurance(Exchange ex) throws Exception {
		String prices = ex.get("prices");
		int tickets = prices == null || prices.isEmpty() ? 0 : prices.split(",").length;
		List<Object> insurances = new ArrayList<Object>();
		List<Object> fees = new ArrayList<Object>();
		for (int i = 0; i < tickets; i++) {
			insurances.add(Json.object("name", "交通意外险", "no", "INS" + (i + 1), "price", INSURANCE_PRICE));
			fees.add(Json.object("name", "服务费", "no", "FEE" + (i + 1), "price", "0"));
		}
		return Json.ok(Json.object("insurances", insurances, "extraServiceFee", fees));
	}
}
