package standin;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the railway site (kyfw.12306.cn and dynamic.12306.cn), which cannot be reached here.
 * Answers are computed from the request and {@link StandInData}, as JSON {code, message, data}.
 */
public final class RailwaySite {

	private RailwaySite() {
	}

	static final String KYFW = "kyfw.12306.cn";

	static void register() {
		Exchange.route(KYFW, "otn/init", ex -> Json.ok(Json.object("serverTime",
				ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.RFC_1123_DATE_TIME),
				"userTypes", StandInData.USER_TYPES, "cardTypes", StandInData.CARD_TYPES)));
		Exchange.route(KYFW, "otn/leftTicket/query", ex -> query(ex.get("train_date"), ex.get("from_station"),
				ex.get("to_station")));
	}

	/** The trains that stop at from and later at to, with their times and the seats left on the date. */
	static String query(String date, String from, String to) throws Exception {
		LocalDate day;
		try {
			day = LocalDate.parse(date);
		} catch (Exception e) {
			return Json.error(1, "日期格式错误");
		}
		if (day.isBefore(LocalDate.now()) || StandInData.STATIONS.get(from) == null
				|| StandInData.STATIONS.get(to) == null) {
			return Json.error(1, "查询条件有误");
		}
		List<Object> trains = new ArrayList<Object>();
		for (StandInData.Train t : StandInData.between(from, to)) {
			int a = t.indexOf(from), b = t.indexOf(to);
			StandInData.Stop start = t.stops.get(a), end = t.stops.get(b);
			List<Object> seats = new ArrayList<Object>();
			for (StandInData.SeatClass c : t.seats) {
				seats.add(Json.object("code", c.code, "name", c.name, "price", t.price(c, a, b),
						"count", StandInData.seatsLeft(t, date, c)));
			}
			trains.add(Json.object("trainNo", t.no, "trainCode", t.code,
					"fromStation", station(start, a), "toStation", station(end, b),
					"startStation", station(t.stops.get(0), 0),
					"endStation", station(t.stops.get(t.stops.size() - 1), t.stops.size() - 1),
					"startTime", start.depart, "arriveTime", end.arrive,
					"dayDiff", end.dayOffset - start.dayOffset, "seats", seats));
		}
		return Json.ok(trains);
	}

	static Map<String, Object> station(StandInData.Stop stop, int no) {
		return Json.object("code", stop.station.code, "name", stop.station.name, "no", String.format("%02d", no + 1));
	}
}
