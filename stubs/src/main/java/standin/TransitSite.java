package standin;

import java.time.LocalDate;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the railway site's connecting-train query (联程, kyfw.12306.cn), which cannot be reached here.
 * The journeys are computed from {@link StandInData}: a first train from the from station to a middle station
 * and a second train from there to the to station, leaving the same day at least 20 minutes after the first arrives.
 * A connecting order wants a logged-in session and the account's own passengers, and places both legs through
 * {@link StandInData#placeOrder} (the first is cancelled again when the second cannot be had).
 * Also stands in for AMap's geocoding web service (restapi.amap.com), which the transfer map screens ask for the
 * position of each station ("name站" in its city): it knows the positions of {@link StandInData}'s stations.
 */
final class TransitSite {

	/** Least minutes between the first train's arrival and the second train's departure. */
	static final int MIN_CHANGE_MINUTES = 20;

	static final String AMAP = "restapi.amap.com";

	/** The stations' positions: telecode, latitude, longitude. */
	static final Object[][] POSITIONS = { { "VNP", 39.865195, 116.378545 }, { "BXP", 39.894896, 116.321874 },
			{ "TIP", 39.059430, 117.059070 }, { "JGK", 36.669760, 116.891630 }, { "NKH", 31.968789, 118.797501 },
			{ "AOH", 31.194062, 121.317771 }, { "SJP", 38.010190, 114.481500 }, { "ZAF", 34.757690, 113.779540 },
			{ "WHN", 30.607070, 114.424720 }, { "CWQ", 28.147250, 113.064880 }, { "IZQ", 22.988650, 113.269480 } };

	private TransitSite() {
	}

	static void register() {
		Exchange.route(RailwaySite.KYFW, "lcquery/queryG", ex -> connections(ex.get("train_date"),
				ex.get("from_station_telecode"), ex.get("to_station_telecode")));
		Exchange.route(RailwaySite.KYFW, "lcquery/checkOrder", ex -> order(ex, false));
		Exchange.route(RailwaySite.KYFW, "lcquery/confirm", ex -> order(ex, true));
		Exchange.route(MakerServer.PLATFORM, "trainfinder2/insurance/category", ex -> insurances(ex.get("price")));
		Exchange.route(AMAP, "v3/geocode/geo", ex -> geocode(ex.get("address"), ex.get("city")));
	}

	/**
	 * The places named address ("北京西站") in the city (empty for anywhere), as the geocoding service answers:
	 * status "1" and the list "geocodes", each with its "location" "longitude,latitude".
	 */
	static String geocode(String address, String city) throws Exception {
		List<Object> found = new ArrayList<Object>();
		for (Object[] p : POSITIONS) {
			StandInData.Station s = StandInData.STATIONS.get(p[0]);
			if (address.equals(s.name + "站") && (city.isEmpty() || city.equals(s.city))) {
				found.add(Json.object("formatted_address", s.city + s.name + "站", "city", s.city,
						"location", p[2] + "," + p[1], "level", "火车站"));
			}
		}
		return MAPPER.writeValueAsString(Json.object("status", "1", "info", "OK", "infocode", "10000",
				"count", String.valueOf(found.size()), "geocodes", found));
	}

	/** The insurances the agent platform offers per passenger for tickets of a price: travel accident, and for dearer tickets also a delay cover. */
	static String insurances(String price) throws Exception {
		double p;
		try {
			p = Double.parseDouble(price);
		} catch (Exception e) {
			return Json.error(1, "票价有误");
		}
		List<Object> list = new ArrayList<Object>();
		list.add(Json.object("name", "交通意外险", "no", "INS1", "price", "20"));
		if (p >= 300) {
			list.add(Json.object("name", "行程延误险", "no", "INS2", "price", "30"));
		}
		return Json.ok(list);
	}

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Checks (place false) or places (place true) a two-leg order: "passengers" a JSON list of {name, idNo} and
	 * "trains" a JSON list of the two legs {trianNo, seatTypeCode, startDate (yyyyMMdd), startStationCode,
	 * endStationCode}.
	 */
	static String order(Exchange ex, boolean place) throws Exception {
		StandInData.Account account = StandInData.accountOf(ex.session());
		if (account == null) {
			return Json.error(302, "用户未登录");
		}
		List<Map<String, String>> passengers = MAPPER.readValue(ex.get("passengers"),
				new TypeReference<List<Map<String, String>>>() {
				});
		List<Map<String, String>> legs = MAPPER.readValue(ex.get("trains"),
				new TypeReference<List<Map<String, String>>>() {
				});
		if (passengers.isEmpty()) {
			return Json.error(1, "请选择乘车人");
		}
		String[] names = new String[passengers.size()];
		for (int i = 0; i < names.length; i++) {
			Map<String, String> p = passengers.get(i);
			boolean known = false;
			for (StandInData.Passenger q : account.passengers) {
				known |= q.name.equals(p.get("name")) && q.idNo.equals(p.get("idNo"));
			}
			if (!known) {
				return Json.error(1, "乘车人" + p.get("name") + "不在常用联系人中");
			}
			names[i] = p.get("name");
		}
		if (legs.size() != 2) {
			return Json.error(1, "请重新查询车次后再提交订单");
		}
		StringBuilder chooseStr = new StringBuilder();
		for (Map<String, String> leg : legs) {
			StandInData.Train t = StandInData.TRAINS.get(leg.get("trianNo"));
			StandInData.SeatClass c = null;
			for (StandInData.SeatClass k : t == null ? new ArrayList<StandInData.SeatClass>() : t.seats) {
				c = k.code.equals(leg.get("seatTypeCode")) ? k : c;
			}
			if (c == null || t.indexOf(leg.get("startStationCode")) < 0
					|| t.indexOf(leg.get("endStationCode")) <= t.indexOf(leg.get("startStationCode"))) {
				return Json.error(1, "请重新查询车次后再提交订单");
			}
			if (StandInData.seatsLeft(t, day(leg), c) < names.length) {
				return Json.error(1, t.code + "余票不足");
			}
			// No seat of a connecting order can be chosen.
			chooseStr.append(chooseStr.length() == 0 ? "" : "#").append(t.code).append("_N_");
		}
		if (!place) {
			return Json.ok(Json.object("ifShowPassCode", "N", "chooseStr", chooseStr.toString()));
		}
		List<Object> placed = new ArrayList<Object>();
		StandInData.Order first = null;
		for (Map<String, String> leg : legs) {
			StandInData.Order o = StandInData.placeOrder(account.loginName, leg.get("trianNo"), day(leg),
					leg.get("startStationCode"), leg.get("endStationCode"), leg.get("seatTypeCode"), names);
			if (o == null) {
				if (first != null) {
					StandInData.release(first, "cancelled");
				}
				return Json.error(1, "余票不足");
			}
			first = first == null ? o : first;
			placed.add(BookingSite.placed(o));
		}
		return Json.ok(placed);
	}

	private static String day(Map<String, String> leg) {
		String d = leg.get("startDate");
		return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8);
	}

	/** The two-leg journeys from one station to another leaving on the date (yyyy-MM-dd), earliest first. */
	static String connections(String date, String from, String to) throws Exception {
		LocalDate day;
		try {
			day = LocalDate.parse(date);
		} catch (Exception e) {
			return Json.error(1, "日期格式错误");
		}
		if (day.isBefore(LocalDate.now()) || StandInData.STATIONS.get(from) == null
				|| StandInData.STATIONS.get(to) == null || from.equals(to)) {
			return Json.error(1, "查询条件有误");
		}
		List<Object> journeys = new ArrayList<Object>();
		for (StandInData.Train first : StandInData.TRAINS.values()) {
			int a = first.indexOf(from);
			if (a < 0) {
				continue;
			}
			for (int m = a + 1; m < first.stops.size(); m++) {
				StandInData.Stop change = first.stops.get(m);
				String middle = change.station.code;
				if (middle.equals(to)) {
					break;
				}
				LocalDate middleDay = day.plusDays(change.dayOffset - first.stops.get(a).dayOffset);
				for (StandInData.Train second : StandInData.TRAINS.values()) {
					int m2 = second.indexOf(middle), b = second.indexOf(to);
					if (second == first || m2 < 0 || b <= m2
							|| minutes(second.stops.get(m2).depart) < minutes(change.arrive) + MIN_CHANGE_MINUTES) {
						continue;
					}
					journeys.add(Json.object("middleStation", RailwaySite.station(change, m),
							"legs", new Object[] { leg(first, a, m, day.toString()), leg(second, m2, b, middleDay.toString()) }));
				}
			}
		}
		return Json.ok(journeys);
	}

	/** One train from stop a to stop b leaving on the date, with its seats left and prices, as the ticket query gives it. */
	private static Map<String, Object> leg(StandInData.Train t, int a, int b, String date) {
		StandInData.Stop start = t.stops.get(a), end = t.stops.get(b);
		List<Object> seats = new ArrayList<Object>();
		for (StandInData.SeatClass c : t.seats) {
			seats.add(Json.object("code", c.code, "name", c.name, "price", t.price(c, a, b),
					"count", StandInData.seatsLeft(t, date, c)));
		}
		return Json.object("trainNo", t.no, "trainCode", t.code, "date", date,
				"fromStation", RailwaySite.station(start, a), "toStation", RailwaySite.station(end, b),
				"startStation", RailwaySite.station(t.stops.get(0), 0),
				"endStation", RailwaySite.station(t.stops.get(t.stops.size() - 1), t.stops.size() - 1),
				"startTime", start.depart, "arriveTime", end.arrive, "dayDiff", end.dayOffset - start.dayOffset,
				"seats", seats);
	}

	private static int minutes(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}
}
