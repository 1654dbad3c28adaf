package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the railway site's connecting-train query (联程, kyfw.12306.cn), which cannot be reached here.
 * The journeys are computed from {@link StandInData}: a first train from the from station to a middle station
 * and a second train from there to the to station, leaving the same day at least 20 minutes after the first arrives.
 */
final class TransitSite {

	/** Least minutes between the first train's arrival and the second train's departure. */
	static final int MIN_CHANGE_MINUTES = 20;

	private TransitSite() {
	}

	static void register() {
		Exchange.route(RailwaySite.KYFW, "lcquery/queryG", ex -> connections(ex.get("train_date"),
				ex.get("from_station_telecode"), ex.get("to_station_telecode")));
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
