package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the railway site's older pages (dynamic.12306.cn) that the rule-driven controllers read, which cannot be reached here. Answers are computed from the request and
 * {@link StandInData}. The actions that ask for them are in the app's assets/rules.xml; a session
 * logs in with the login action; its account's unpaid orders are those of StandInData.
 */
final class LegacySite {

	static final String HOST = "dynamic.12306.cn";

	/** The login code per session. */
	static final Map<String, String> LOGIN_CODES = new ConcurrentHashMap<String, String>();

	private LegacySite() {
	}

	static void register() {
		Exchange.route(HOST, "otsweb/passCodeNewAction.do", ex -> loginCode(ex));
		Exchange.route(HOST, "otsweb/loginAction.do", ex -> "loginAysnSuggest".equals(ex.get("method"))
				? "{\"loginRand\":\"" + (Math.floorMod(ex.session().hashCode(), 900) + 100) + "\",\"randError\":\"Y\"}"
				: login(ex));
		Exchange.route(HOST, "otsweb/order/myOrderAction.do", ex -> "queryMyOrderNotComplete".equals(ex.get("method"))
				? unpaidOrders(ex) : OrderSite.myOrderPage(ex));
		Exchange.route(HOST, "otsweb/sysuser/editMemberAction.do", ex -> memberInfo(ex));
		Exchange.route(HOST, "otsweb/order/querySingleAction.do", ex -> "queryaTrainStopTimeByTrainNo"
				.equals(ex.get("method")) ? stops(ex.get("train_no"))
				: "queryLeftTicket".equals(ex.get("method")) ? leftTickets(ex.get("orderRequest.train_date"),
						ex.get("orderRequest.from_station_telecode"), ex.get("orderRequest.to_station_telecode"),
						ex.get("orderRequest.train_no")) : null);
		Exchange.route(HOST, "otsweb/js/common/station_name.js", ex -> stationNames());
	}

	/** The login code as a picture: four digits made per session, remembered for the login. */
	static byte[] loginCode(Exchange ex) throws Exception {
		String code = String.format("%04d", Math.floorMod((ex.session() + System.nanoTime()).hashCode(), 10000));
		LOGIN_CODES.put(ex.session(), code);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(60, 24,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.fillRect(0, 0, 60, 24);
		g.setColor(java.awt.Color.BLACK);
		g.drawString(code, 10, 17);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The login page's answer: the user's name when name, password and code are right, else the field in error. */
	static String login(Exchange ex) {
		StandInData.Account a = StandInData.ACCOUNTS.get(ex.get("loginUser.user_name"));
		String code = LOGIN_CODES.get(ex.session());
		String error;
		if (a == null) {
			error = "<div id=\"login_error_user\">登录名不存在</div>";
		} else if (!a.password.equals(ex.get("user.password"))) {
			error = "<div id=\"login_error_password\">密码输入错误</div>";
		} else if (code == null || !code.equals(ex.get("randCode"))) {
			error = "<div id=\"login_error_rand_code\">请输入正确的验证码</div>";
		} else {
			StandInData.signIn(ex.session(), a.loginName);
			LOGIN_CODES.remove(ex.session());
			return page("<span id=\"login_user_name\">" + a.realName + "</span>，欢迎您登录");
		}
		return page(error);
	}

	/** The unpaid orders of the session's account: a table, one order per row, with its sequence number. */
	static String unpaidOrders(Exchange ex) {
		StandInData.Account a = StandInData.accountOf(ex.session());
		if (a == null) {
			return page("<div id=\"login_timeout\">登录超时，请重新登录</div>");
		}
		List<StandInData.Order> orders = StandInData.orders(a.loginName, "unpaid");
		if (orders.isEmpty()) {
			return page("<div id=\"no_order\">您没有未完成的订单</div>");
		}
		StringBuilder rows = new StringBuilder("<table class=\"order\"><tr><th>订单号</th><th>车次</th><th>日期</th><th>乘客</th></tr>");
		for (StandInData.Order o : orders) {
			rows.append("<tr><td><input type=\"hidden\" name=\"orderSequence_no\" value=\"").append(o.sequenceNo)
					.append("\"/>").append(o.sequenceNo).append("</td><td>").append(o.train.code).append("</td><td>")
					.append(o.date).append("</td><td>").append(names(o)).append("</td></tr>");
		}
		return page(rows.append("</table>").toString());
	}

	private static String names(StandInData.Order o) {
		StringBuilder names = new StringBuilder();
		for (StandInData.Passenger p : o.passengers) {
			names.append(names.length() > 0 ? "," : "").append(p.name);
		}
		return names.toString();
	}

	/** The account page of the session's user, with the mobile number bound to the account. */
	static String memberInfo(Exchange ex) {
		StandInData.Account a = StandInData.accountOf(ex.session());
		if (a == null) {
			return page("<div id=\"login_timeout\">登录超时，请重新登录</div>");
		}
		return page("<form><input name=\"userDTO.user_name\" value=\"" + a.loginName
				+ "\"/><input name=\"userDTO.name\" value=\"" + a.realName
				+ "\"/><input name=\"userDTO.email\" value=\"" + a.email
				+ "\"/><input name=\"userDTO.mobile_no\" value=\"" + a.mobile + "\"/></form>");
	}

	/** The stops of the train whose number (train_no) is given, as the site's JSON. */
	static String stops(String trainNo) {
		StandInData.Train t = null;
		for (StandInData.Train x : StandInData.TRAINS.values()) {
			if (x.no.equals(trainNo) || x.code.equals(trainNo)) {
				t = x;
			}
		}
		if (t == null) {
			return "{\"data\":{\"data\":[]},\"status\":true}";
		}
		StringBuilder out = new StringBuilder("{\"data\":{\"data\":[");
		for (int i = 0; i < t.stops.size(); i++) {
			StandInData.Stop s = t.stops.get(i);
			out.append(i > 0 ? "," : "").append("{\"station_no\":\"").append(String.format("%02d", i + 1))
					.append("\",\"station_name\":\"").append(s.station.name).append("\",\"arrive_time\":\"")
					.append(s.arrive).append("\",\"start_time\":\"").append(s.depart).append("\",\"stopover_time\":\"")
					.append(stay(s)).append("\",\"isEnabled\":true}");
		}
		return out.append("]},\"status\":true}").toString();
	}

	/** Seat classes in the order of the page's seat columns. */
	static final String[] SEAT_COLUMNS = { "商务座", "特等座", "一等座", "二等座", "高级软卧", "软卧", "硬卧", "软座", "硬座",
			"无座", "其它" };

	/**
	 * The trains from one station to another on the date (only the one numbered trainNo, when given), each as
	 * a base row (train number, station codes, code, names, times, duration, date) and a left row (seats left
	 * per seat column, "--" for a class the train lacks, "无" when sold out; then code, duration, departure,
	 * from name, arrival, to name).
	 */
	static String leftTickets(String date, String from, String to, String trainNo) {
		StringBuilder out = new StringBuilder();
		for (StandInData.Train t : StandInData.between(from, to)) {
			if (trainNo != null && trainNo.length() > 0 && !trainNo.equals(t.no) && !trainNo.equals(t.code)) {
				continue;
			}
			StandInData.Stop a = t.stops.get(t.indexOf(from)), b = t.stops.get(t.indexOf(to));
			int minutes = minutes(b.arrive) - minutes(a.depart) + (b.dayOffset - a.dayOffset) * 24 * 60;
			String lishi = String.format("%02d:%02d", minutes / 60, minutes % 60);
			out.append("<base>").append(String.join("#", t.no, from, to, t.code, a.station.name, b.station.name,
					a.depart, b.arrive, lishi, date, "Y")).append("</base><left>");
			for (String column : SEAT_COLUMNS) {
				String left = "--";
				for (StandInData.SeatClass c : t.seats) {
					if (c.name.equals(column)) {
						int n = StandInData.seatsLeft(t, date, c);
						left = n > 0 ? String.valueOf(n) : "无";
					}
				}
				out.append(left).append('#');
			}
			out.append(String.join("#", t.code, lishi, a.depart, a.station.name, b.arrive, b.station.name))
					.append("</left>");
		}
		return page(out.toString());
	}

	static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	/** Minutes the train stays, "----" at the first and last stop. */
	static String stay(StandInData.Stop s) {
		if (s.arrive.equals("----") || s.depart.equals("----")) {
			return "----";
		}
		int a = Integer.parseInt(s.arrive.substring(0, 2)) * 60 + Integer.parseInt(s.arrive.substring(3));
		int d = Integer.parseInt(s.depart.substring(0, 2)) * 60 + Integer.parseInt(s.depart.substring(3));
		return Math.floorMod(d - a, 24 * 60) + "分钟";
	}

	/** The site's station script: @short|name|code|pinyin|short|index for each station. */
	static String stationNames() {
		StringBuilder out = new StringBuilder("var station_names ='");
		int i = 0;
		for (StandInData.Station s : StandInData.STATIONS.values()) {
			out.append('@').append(s.shortPinyin).append('|').append(s.name).append('|').append(s.code).append('|')
					.append(s.pinyin).append('|').append(s.shortPinyin).append('|').append(i++);
		}
		return out.append("';").toString();
	}

	static String page(String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/></head><body>" + body + "</body></html>";
	}
}
