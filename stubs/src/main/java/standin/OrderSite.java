package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the railway site's orders: booking, paying, cancelling, refunding and changing tickets (kyfw.12306.cn), which cannot be reached here. Answers are computed from the request and
 * {@link StandInData}.
 * <p>
 * The order pages of the older site (dynamic.12306.cn) that the rule lists of rules.xml read are
 * small HTML pages whose parts carry ids: "message", "sequence_no", "title", "total", "ticket_keys" and
 * "tickets" (thirteen columns a ticket, joined by "|": date, train, from, to, departure, carriage,
 * seat, seat class, ticket type, price, passenger, document type, state). The maker's order status
 * (api.example) answers in XML, with the insurance policies it sold; it also takes refund notices and
 * shows its policy pages. The scripts' pages (kyfw) answer JSON. Every page works on the
 * account the session is signed in to.
 */
final class OrderSite {

	static final String DYNAMIC = "dynamic.12306.cn";
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private OrderSite() {
	}

	static void register() {
		Exchange.route(DYNAMIC, "otsweb/order/myOrderListAction.do", ex -> uncompletePage(ex.session()));
		Exchange.route(DYNAMIC, "otsweb/order/orderManagerAction.do", ex -> cancelPage(ex.session(), ex.get("sequence_no")));
		Exchange.route(DYNAMIC, "otsweb/order/orderAction.do", ex -> "returnTicket".equals(ex.get("method"))
				? refundPage(ex.session(), ex.get("ticket_key")) : refundConfirmPage(ex.session(), ex.get("sequence_no")));
		Exchange.route(MakerServer.PLATFORM, "trainfinder2/order/status", ex -> status(ex.get("orders")));
		Exchange.route(MakerServer.PLATFORM, "trainfinder2/order/refund", ex -> refundNotice(ex.get("tickets")));
		Exchange.route(MakerServer.PLATFORM, "trainfinder2/insurance/policy", ex -> policyPage(ex.get("no")));
		Exchange.route(RailwaySite.KYFW, "otn/queryOrder/queryMyOrderNoComplete", ex -> noComplete(ex.session()));
		Exchange.route(RailwaySite.KYFW, "otn/queryOrder/queryMyOrder", ex -> completed(ex.session()));
		Exchange.route(RailwaySite.KYFW, "otn/queryOrder/cancelNoCompleteMyOrder",
				ex -> cancel(ex.session(), ex.get("sequence_no")));
		Exchange.route(RailwaySite.KYFW, "otn/queryOrder/resignTicket",
				ex -> prepareResign(ex.session(), ex.get("sequence_no")));
		Exchange.route(RailwaySite.KYFW, "otn/queryOrder/confirmResignTicket",
				ex -> confirmResign(ex.session(), ex.get("sequence_no")));
	}

	/** Per session, the paid order whose tickets are being changed. */
	private static final Map<String, StandInData.Order> RESIGNING = new java.util.concurrent.ConcurrentHashMap<String, StandInData.Order>();
	/** Per new order of a change, until it is confirmed, the paid order whose tickets it replaces. */
	static final Map<String, StandInData.Order> REPLACING = new java.util.concurrent.ConcurrentHashMap<String, StandInData.Order>();
	/** Per changed order, what the change cost in yuan (negative: money back). */
	static final Map<String, Double> PRICE_DIFFERENCE = new java.util.concurrent.ConcurrentHashMap<String, Double>();

	/** The account the session signed in to. */
	private static StandInData.Account account(String session) {
		return StandInData.accountOf(session);
	}

	private static String page(String... idsAndTexts) {
		StringBuilder sb = new StringBuilder("<html><body>\n");
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			sb.append("<div id=\"").append(idsAndTexts[i]).append("\">").append(idsAndTexts[i + 1]).append("</div>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	private static String price(double yuan) {
		return yuan == Math.rint(yuan) ? String.valueOf((long) yuan) : String.valueOf(yuan);
	}

	static String cardName(String code) {
		for (Object o : StandInData.CARD_TYPES) {
			Map<?, ?> m = (Map<?, ?>) o;
			if (code.equals(m.get("code"))) {
				return (String) m.get("name");
			}
		}
		return code;
	}

	static String ticketType(String code) {
		for (Object o : StandInData.USER_TYPES) {
			Map<?, ?> m = (Map<?, ?>) o;
			if (code.equals(m.get("code"))) {
				return (String) m.get("name");
			}
		}
		return code;
	}

	private static String stateName(String state) {
		return "unpaid".equals(state) ? "待支付" : "paid".equals(state) ? "已支付" : "cancelled".equals(state) ? "已取消" : "已退票";
	}

	/** The oldest unpaid order of the session's account as the older site's page. */
	static String uncompletePage(String session) {
		StandInData.Account account = account(session);
		if (account == null) {
			return page("message", "用户未登录");
		}
		List<StandInData.Order> unpaid = StandInData.orders(account.loginName, "unpaid");
		if (unpaid.isEmpty()) {
			return page("message", "您没有未完成的订单");
		}
		StandInData.Order o = unpaid.get(0);
		StandInData.Stop start = o.train.stops.get(o.train.indexOf(o.from));
		List<String> keys = new ArrayList<String>(), cells = new ArrayList<String>();
		for (int i = 0; i < o.passengers.size(); i++) {
			StandInData.Passenger p = o.passengers.get(i);
			keys.add(o.sequenceNo + "-" + (i + 1));
			String[] row = { o.date, o.train.code, start.station.name,
					StandInData.STATIONS.get(o.to).name, start.depart, o.carriage(i) + "车厢", o.seat(i),
					o.seatClass().name, ticketType(p.typeCode), price(o.price()), p.name, cardName(p.idTypeCode),
					REPLACING.containsKey(o.sequenceNo) && resignNeedsPay(o) ? "改签待支付" : stateName(o.state) };
			for (String c : row) {
				cells.add(c);
			}
		}
		return page("sequence_no", o.sequenceNo, "title", "订单号|乘车人|席别",
				"total", "共" + o.passengers.size() + "张票,总票价" + price(o.price() * o.passengers.size()) + "元",
				"ticket_keys", String.join(",", keys), "tickets", String.join("|", cells));
	}

	/** Cancels the session's unpaid order with this number and gives its seats back. */
	static String cancelPage(String session, String sequenceNo) {
		StandInData.Account account = account(session);
		StandInData.Order o = StandInData.order(sequenceNo);
		if (account == null) {
			return page("message", "用户未登录");
		}
		if (o == null || !o.loginName.equals(account.loginName) || !StandInData.release(o, "cancelled")) {
			return page("message", "取消订单失败：没有这个未完成的订单");
		}
		return page("message", "取消订单成功");
	}

	/** The older site's completed-order page (myOrderAction.do, which LegacySite serves): its token, or the list. */
	static String myOrderPage(Exchange ex) {
		return "init".equals(ex.get("method")) ? page("token", Long.toHexString(ex.session().hashCode()))
				: completedPage(ex.session());
	}

	/**
	 * The paid and refunded orders of the session's account as the older site's page: "tickets" (fourteen
	 * columns a ticket: the thirteen of the unpaid page, the date as 月日 and the departure as "HH:mm开",
	 * then the action, 退票 for a paid ticket), "ticket_keys", and per ticket "ticket_infos" (key, carriage,
	 * seat, passenger, train), "order_forms" (date, train, seat, passenger, state) and "order_nos", joined by ";".
	 */
	static String completedPage(String session) {
		StandInData.Account account = account(session);
		if (account == null) {
			return page("no_order", "用户未登录");
		}
		List<StandInData.Order> done = StandInData.orders(account.loginName, "paid");
		done.addAll(StandInData.orders(account.loginName, "refunded"));
		if (done.isEmpty()) {
			return page("no_order", "您没有已完成的订单");
		}
		List<String> keys = new ArrayList<String>(), cells = new ArrayList<String>(), infos = new ArrayList<String>(),
				forms = new ArrayList<String>(), nos = new ArrayList<String>();
		for (StandInData.Order o : done) {
			StandInData.Stop start = o.train.stops.get(o.train.indexOf(o.from));
			String day = o.date.substring(5, 7) + "月" + o.date.substring(8, 10) + "日";
			for (int i = 0; i < o.passengers.size(); i++) {
				StandInData.Passenger p = o.passengers.get(i);
				String key = o.sequenceNo + "-" + (i + 1), carriage = o.carriage(i) + "车厢";
				keys.add(key);
				String[] row = { day, o.train.code, start.station.name, StandInData.STATIONS.get(o.to).name,
						start.depart + "开", carriage, o.seat(i), o.seatClass().name, ticketType(p.typeCode),
						price(o.price()), p.name, cardName(p.idTypeCode), stateName(o.state),
						"paid".equals(o.state) ? "退票" : "--" };
				for (String c : row) {
					cells.add(c);
				}
				infos.add(key + " " + carriage + " " + o.seat(i) + " " + p.name + " " + o.train.code);
				forms.add(day + " " + o.train.code + " " + o.seat(i) + " " + p.name + " " + stateName(o.state));
				nos.add("订单号：" + o.sequenceNo + "，共" + o.passengers.size() + "张票");
			}
		}
		return page("tickets", String.join("|", cells), "ticket_keys", String.join(",", keys),
				"ticket_infos", String.join(";", infos), "order_forms", String.join(";", forms),
				"order_nos", String.join(";", nos));
	}

	/** The paid order holding this ticket key ("number-n") of the session's account, or null. */
	private static StandInData.Order paidOrder(String session, String ticketKey) {
		StandInData.Account account = account(session);
		int dash = ticketKey.lastIndexOf('-');
		StandInData.Order o = dash < 0 ? null : StandInData.order(ticketKey.substring(0, dash));
		return account == null || o == null || !o.loginName.equals(account.loginName) || !"paid".equals(o.state) ? null : o;
	}

	/**
	 * What refunding the ticket would give back: "ticket" (name, document type, document number,
	 * ticket type, date, train, from-to, seat class, price, joined by "|"), "refund_info" (the fee of
	 * 5% and the money back) and the order's "sequence_no". The stand-in refunds the whole order.
	 */
	static String refundPage(String session, String ticketKey) {
		StandInData.Order o = paidOrder(session, ticketKey);
		if (o == null) {
			return page("message", "没有可退的车票");
		}
		StandInData.Passenger p = o.passengers.get(Integer.parseInt(ticketKey.substring(ticketKey.lastIndexOf('-') + 1)) - 1);
		double total = o.price() * o.passengers.size(), fee = Math.round(total * 0.05 * 10) / 10.0;
		return page("ticket", String.join("|", p.name, cardName(p.idTypeCode), p.idNo, ticketType(p.typeCode), o.date,
				o.train.code, StandInData.STATIONS.get(o.from).name + "-" + StandInData.STATIONS.get(o.to).name,
				o.seatClass().name, price(o.price())),
				"refund_info", String.format("应收退票手续费%.1f元，应退票款%.1f元", fee, total - fee),
				"sequence_no", o.sequenceNo);
	}

	/** Refunds the session's paid order with this number and gives its seats back. */
	static String refundConfirmPage(String session, String sequenceNo) {
		StandInData.Account account = account(session);
		StandInData.Order o = StandInData.order(sequenceNo);
		if (account == null || o == null || !o.loginName.equals(account.loginName) || !StandInData.release(o, "refunded")) {
			return page("message", "退票失败：没有这个已支付的订单");
		}
		return page("refund_ok", "退票成功");
	}

	/** The app tells the maker of a refunded ticket ({"number", "tickets":[{key, fee, amount}]}); the maker keeps it. */
	static String refundNotice(String ticketsJson) throws Exception {
		JsonNode notice = MAPPER.readTree(ticketsJson.isEmpty() ? "{}" : ticketsJson);
		if (!notice.hasNonNull("number")) {
			return Json.error(1, "缺少订单号");
		}
		StandInData.REFUND_NOTICES.put(notice.get("number").asText(), ticketsJson);
		return Json.ok(null);
	}

	/** The policy page of an insurance the maker sold. */
	static String policyPage(String no) {
		for (Map.Entry<String, String[]> e : StandInData.POLICIES.entrySet()) {
			if (e.getValue()[1].equals(no)) {
				return "<html><body><h1>" + e.getValue()[0] + "</h1><p>保单号：" + no + "</p><p>车票：" + e.getKey()
						+ "</p><p>保费：" + e.getValue()[2] + "元</p></body></html>";
			}
		}
		return "<html><body><p>没有这个保单</p></body></html>";
	}

	/** The maker's view of the orders asked for ({"orders":[number…]}): state, and whether it bought them itself. */
	static String status(String ordersJson) throws Exception {
		StringBuilder sb = new StringBuilder("<orders>");
		JsonNode numbers = ordersJson.isEmpty() ? null : MAPPER.readTree(ordersJson).get("orders");
		if (numbers != null) {
			for (JsonNode n : numbers) {
				StandInData.Order o = StandInData.order(n.asText());
				if (o == null) {
					continue;
				}
				sb.append("<order number=\"").append(o.sequenceNo).append("\" statusCode=\"")
						.append("unpaid".equals(o.state) ? "N" : "Y").append("\" isInstead=\"0\" type=\"0\" status=\"")
						.append(stateName(o.state)).append("\"><tickets>");
				for (int i = 0; i < o.passengers.size(); i++) {
					sb.append("<ticket key=\"").append(o.sequenceNo).append('-').append(i + 1).append("\" seatNo=\"")
							.append(o.seat(i)).append("\" name=\"").append(o.passengers.get(i).name).append("\" status=\"")
							.append(stateName(o.state)).append('"');
					String[] policy = StandInData.POLICIES.get(o.sequenceNo + "-" + (i + 1));
					if (policy != null) {
						sb.append(" insuranceName=\"").append(policy[0]).append("\" insuranceNo=\"").append(policy[1])
								.append("\" price=\"").append(policy[2]).append("\" insuranceUrl=\"https://")
								.append(MakerServer.PLATFORM).append("/trainfinder2/insurance/policy?no=").append(policy[1])
								.append('"');
					}
					sb.append("/>");
				}
				sb.append("</tickets></order>");
			}
		}
		return sb.append("</orders>").toString();
	}

	private static Map<String, Object> ticket(StandInData.Order o, int i) {
		StandInData.Passenger p = o.passengers.get(i);
		StandInData.Stop start = o.train.stops.get(o.train.indexOf(o.from)), end = o.train.stops.get(o.train.indexOf(o.to));
		Map<String, Object> t = Json.object("key", o.sequenceNo + "-" + (i + 1), "sequenceNo", o.sequenceNo,
				"trainNumber", o.train.code, "trainCode", o.train.code, "trainNo", o.train.no, "date", o.date,
				"trainDate", o.date, "startStation", start.station.name, "endStation", end.station.name,
				"fromStationName", start.station.name, "toStationName", end.station.name,
				"fromStationCode", o.from, "toStationCode", o.to, "startTime", start.depart, "endTime", end.arrive,
				"fromStationTime", start.depart, "toStationTime", end.arrive,
				"seatType", o.seatClass().name, "seatTypeCode", o.seatClass, "seatTypeName", o.seatClass().name,
				"carriageNumber", o.carriage(i), "coachNo", o.carriage(i), "seatNumber", o.seat(i), "seatNo", o.seat(i),
				"price", price(o.price()), "ticketPrice", price(o.price()),
				"type", ticketType(p.typeCode), "typeCode", p.typeCode, "ticketTypeName", ticketType(p.typeCode),
				"ticketTypeCode", p.typeCode, "passengerName", p.name, "passengerIdNo", p.idNo,
				"passengerIdTypeCode", p.idTypeCode, "status", stateName(o.state), "ticketStatusName", stateName(o.state),
				"needPay", "unpaid".equals(o.state), "canRefund", "paid".equals(o.state));
		t.put("passenger", Json.object("name", p.name, "certCode", p.idTypeCode, "certNo", p.idNo,
				"certName", cardName(p.idTypeCode), "mobile", p.mobile));
		return t;
	}

	private static Map<String, Object> order(StandInData.Order o) {
		List<Object> tickets = new ArrayList<Object>();
		for (int i = 0; i < o.passengers.size(); i++) {
			tickets.add(ticket(o, i));
		}
		return Json.object("sequenceNo", o.sequenceNo, "orderId", o.sequenceNo,
				"fromStationName", StandInData.STATIONS.get(o.from).name, "toStationName", StandInData.STATIONS.get(o.to).name,
				"orderTickets", tickets, "tickets", tickets,
				"totalOrderPrice", price(o.price() * o.passengers.size()),
				"orderTotalPrice", price(o.price() * o.passengers.size()),
				"orderTime", String.valueOf(o.placedAt), "orderDate", String.valueOf(o.placedAt),
				"loseTime", String.valueOf(o.placedAt + 30 * 60 * 1000L), "status", stateName(o.state));
	}

	/** The session's oldest unpaid order, or no data. */
	static String noComplete(String session) throws Exception {
		StandInData.Account account = account(session);
		if (account == null) {
			return Json.error(302, "用户未登录");
		}
		List<StandInData.Order> unpaid = StandInData.orders(account.loginName, "unpaid");
		return Json.ok(unpaid.isEmpty() ? null : order(unpaid.get(0)));
	}

	/** The session's paid and refunded orders. */
	static String completed(String session) throws Exception {
		StandInData.Account account = account(session);
		if (account == null) {
			return Json.error(302, "用户未登录");
		}
		List<Object> list = new ArrayList<Object>();
		for (String state : new String[] { "paid", "refunded" }) {
			for (StandInData.Order o : StandInData.orders(account.loginName, state)) {
				list.add(order(o));
			}
		}
		return Json.ok(list);
	}

	/** Cancels the session's unpaid order with this number. */
	static String cancel(String session, String sequenceNo) throws Exception {
		StandInData.Account account = account(session);
		StandInData.Order o = StandInData.order(sequenceNo);
		if (account == null) {
			return Json.error(302, "用户未登录");
		}
		if (o == null || !o.loginName.equals(account.loginName) || !StandInData.release(o, "cancelled")) {
			return Json.error(1, "取消订单失败：没有这个未完成的订单");
		}
		return Json.ok(Json.object("sequenceNo", o.sequenceNo));
	}

	/**
	 * Starts changing the tickets of the session's paid order: the stand-in changes the whole order.
	 * Answers the stations of its tickets; the next order the session places is the new tickets.
	 */
	static String prepareResign(String session, String sequenceNo) throws Exception {
		StandInData.Account account = account(session);
		StandInData.Order o = StandInData.order(sequenceNo);
		if (account == null) {
			return Json.error(302, "用户未登录");
		}
		if (o == null || !o.loginName.equals(account.loginName) || !"paid".equals(o.state)) {
			return Json.error(1, "改签失败：没有这个已支付的订单");
		}
		RESIGNING.put(session, o);
		return Json.ok(Json.object("sequenceNo", o.sequenceNo, "fromStationCode", o.from, "toStationCode", o.to));
	}

	/**
	 * The change fee part of a newly placed order, when the session is changing tickets: the old
	 * tickets' price (cashBack), the new ones' (cashPay), and whether the new order costs more.
	 * The change is then the new order's.
	 */
	static void addResignFee(String session, StandInData.Order placed, Map<String, Object> answer) {
		StandInData.Order old = RESIGNING.remove(session);
		if (old == null) {
			return;
		}
		REPLACING.put(placed.sequenceNo, old);
		double back = old.price() * old.passengers.size(), pay = placed.price() * placed.passengers.size();
		answer.put("isResignNeedPay", pay > back);
		answer.put("resignFeeInfo", Json.object("cashBack", price(back), "cashPay", price(pay)));
	}

	/** Whether the new order for a change costs more than the tickets it replaces. */
	static boolean resignNeedsPay(StandInData.Order placed) {
		StandInData.Order old = REPLACING.get(placed.sequenceNo);
		return old == null || placed.price() * placed.passengers.size() > old.price() * old.passengers.size();
	}

	/**
	 * Confirms the change to the session's unpaid order with this number: the old order's seats are
	 * freed (its state "resigned"), the new order is paid, and the price difference is kept.
	 */
	static synchronized String confirmResign(String session, String sequenceNo) throws Exception {
		StandInData.Account account = account(session);
		StandInData.Order placed = StandInData.order(sequenceNo), old = REPLACING.get(sequenceNo);
		if (account == null) {
			return Json.error(302, "用户未登录");
		}
		if (old == null || placed == null || !placed.loginName.equals(account.loginName) || !"unpaid".equals(placed.state)) {
			return Json.error(1, "改签失败：没有待确认的改签订单");
		}
		if (resignNeedsPay(placed)) {
			return Json.error(1, "改签失败：新票价高于原票价，请先支付");
		}
		if (!StandInData.release(old, "refunded")) {
			return Json.error(1, "改签失败：原订单已不可改签");
		}
		old.state = "resigned";
		placed.state = "paid";
		REPLACING.remove(sequenceNo);
		double difference = placed.price() * placed.passengers.size() - old.price() * old.passengers.size();
		PRICE_DIFFERENCE.put(old.sequenceNo, difference);
		return Json.ok(Json.object("sequenceNo", placed.sequenceNo, "oldSequenceNo", old.sequenceNo,
				"priceDifference", price(difference)));
	}
}
