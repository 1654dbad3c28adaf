package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the railway site's train search: stations, trains, stops and prices (kyfw.12306.cn), which cannot be reached here. Answers are computed from the request and
 * {@link StandInData}.
 */
final class SearchSite {

	private SearchSite() {
	}

	static void register() {
		Exchange.route(RailwaySite.KYFW, "otn/czxx/queryByTrainNo", ex -> stops(ex.get("train_no"),
				ex.get("from_station_telecode"), ex.get("to_station_telecode")));
		Exchange.route(RailwaySite.KYFW, "otn/leftTicket/queryTicketPrice", ex -> prices(ex.get("train_no"),
				ex.get("from_station_no"), ex.get("to_station_no")));
		Exchange.route(MakerServer.PLATFORM, "trainfinder2/ticket/price", ex -> cityPrices(ex.get("from_city"),
				ex.get("to_city"), ex.get("date"), ex.get("train_number")));
	}

	static StandInData.Train train(String trainNo) {
		for (StandInData.Train t : StandInData.TRAINS.values()) {
			if (t.no.equals(trainNo) || t.code.equals(trainNo)) {
				return t;
			}
		}
		return null;
	}

	/** Every stop of the train; those from the from station to the to station are enabled. */
	static String stops(String trainNo, String from, String to) throws Exception {
		StandInData.Train t = train(trainNo);
		if (t == null) {
			return Json.error(1, "没有该车次");
		}
		int a = t.indexOf(from), b = t.indexOf(to);
		List<Object> stops = new ArrayList<Object>();
		for (int i = 0; i < t.stops.size(); i++) {
			StandInData.Stop s = t.stops.get(i);
			String stay = "----";
			if (!s.arrive.equals("----") && !s.depart.equals("----")) {
				int m = minutes(s.depart) - minutes(s.arrive);
				stay = (m < 0 ? m + 1440 : m) + "分钟";
			}
			stops.add(Json.object("stationNo", String.format("%02d", i + 1), "stationName", s.station.name,
					"arriveTime", s.arrive, "startTime", s.depart, "stopoverTime", stay,
					"isEnabled", a >= 0 && b > a ? i >= a && i <= b : true));
		}
		return Json.ok(stops);
	}

	/**
	 * Prices of each seat class from stop number fromNo to toNo: a class with a digit code has its price in tenths
	 * of a yuan under the code, and in yuan ("¥129.5") under "A" + code; any other class in yuan under its code.
	 */
	static String prices(String trainNo, String fromNo, String toNo) throws Exception {
		StandInData.Train t = train(trainNo);
		int a, b;
		try {
			a = Integer.parseInt(fromNo) - 1;
			b = Integer.parseInt(toNo) - 1;
		} catch (NumberFormatException e) {
			return Json.error(1, "查询条件有误");
		}
		if (t == null || a < 0 || b <= a || b >= t.stops.size()) {
			return Json.error(1, "查询条件有误");
		}
		Map<String, Object> prices = new LinkedHashMap<String, Object>();
		for (StandInData.SeatClass c : t.seats) {
			long tenths = Math.round(t.price(c, a, b) * 10);
			String yuan = "¥" + tenths / 10.0;
			prices.put(c.code, Character.isDigit(c.code.charAt(0)) ? String.valueOf(tenths) : yuan);
			if (Character.isDigit(c.code.charAt(0))) {
				prices.put("A" + c.code, yuan);
			}
		}
		return Json.ok(prices);
	}

	/**
	 * The maker's prices (dates beyond the railway's window): per train from a station of fromCity to a later
	 * station of toCity, each seat class's price in yuan; only trainNumber's when it is given.
	 */
	static String cityPrices(String fromCity, String toCity, String date, String trainNumber) throws Exception {
		if (!date.matches("\\d{8}") || fromCity.isEmpty() || toCity.isEmpty()) {
			return Json.error(1, "查询条件有误");
		}
		Map<String, Object> trains = new LinkedHashMap<String, Object>();
		for (StandInData.Train t : StandInData.TRAINS.values()) {
			if (!trainNumber.isEmpty() && !t.code.equals(trainNumber)) {
				continue;
			}
			int a = -1, b = -1;
			for (int i = 0; i < t.stops.size(); i++) {
				String city = t.stops.get(i).station.city;
				if (a < 0 && city.equals(fromCity)) {
					a = i;
				} else if (a >= 0 && city.equals(toCity)) {
					b = i;
					break;
				}
			}
			if (b > a && a >= 0) {
				Map<String, Object> prices = new LinkedHashMap<String, Object>();
				for (StandInData.SeatClass c : t.seats) {
					prices.put(c.code, t.price(c, a, b));
				}
				trains.put(t.code, prices);
			}
		}
		return Json.ok(trains);
	}

	private static int minutes(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}
}
