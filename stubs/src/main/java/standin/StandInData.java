package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in servers' data set: stations, trains with their stops, seat classes and prices, the
 * seats each train has per date, and the railway accounts with their passengers. Orders placed are
 * kept in memory and take their seats from what is left.
 */
public final class StandInData {

	public static final class Station {
		public final String name, code, pinyin, shortPinyin, city;

		Station(String name, String code, String pinyin, String shortPinyin, String city) {
			this.name = name;
			this.code = code;
			this.pinyin = pinyin;
			this.shortPinyin = shortPinyin;
			this.city = city;
		}
	}

	/** A stop of a train: station, arrival and departure (HH:mm), kilometres from the start. */
	public static final class Stop {
		public final Station station;
		public final String arrive, depart;
		public final int km, dayOffset;

		Stop(Station station, String arrive, String depart, int km, int dayOffset) {
			this.station = station;
			this.arrive = arrive;
			this.depart = depart;
			this.km = km;
			this.dayOffset = dayOffset;
		}
	}

	/** Seat class: railway code, name, yuan per kilometre and seats per train per day. */
	public static final class SeatClass {
		public final String code, name;
		public final double perKm;
		public final int seats;

		SeatClass(String code, String name, double perKm, int seats) {
			this.code = code;
			this.name = name;
			this.perKm = perKm;
			this.seats = seats;
		}
	}

	public static final class Train {
		public final String no, code;
		public final List<Stop> stops = new ArrayList<Stop>();
		public final List<SeatClass> seats = new ArrayList<SeatClass>();

		Train(String no, String code) {
			this.no = no;
			this.code = code;
		}

		public int indexOf(String stationCode) {
			for (int i = 0; i < stops.size(); i++) {
				if (stops.get(i).station.code.equals(stationCode)) {
					return i;
				}
			}
			return -1;
		}

		/** Price in yuan of one seat of class c from stop a to stop b. */
		public double price(SeatClass c, int a, int b) {
			return Math.round(c.perKm * (stops.get(b).km - stops.get(a).km) * 2) / 2.0;
		}
	}

	public static final class Passenger {
		public String name, idTypeCode, idNo, mobile, typeCode;

		public Passenger(String name, String idTypeCode, String idNo, String mobile, String typeCode) {
			this.name = name;
			this.idTypeCode = idTypeCode;
			this.idNo = idNo;
			this.mobile = mobile;
			this.typeCode = typeCode;
		}
	}

	public static final class Account {
		public final String loginName, password, realName, email, mobile;
		public final List<Passenger> passengers = new ArrayList<Passenger>();

		Account(String loginName, String password, String realName, String email, String mobile) {
			this.loginName = loginName;
			this.password = password;
			this.realName = realName;
			this.email = email;
			this.mobile = mobile;
		}
	}

	public static final Map<String, Station> STATIONS = new LinkedHashMap<String, Station>();
	public static final Map<String, Train> TRAINS = new LinkedHashMap<String, Train>();
	public static final Map<String, Account> ACCOUNTS = new LinkedHashMap<String, Account>();
	public static final String STATION_VERSION = "20261201";
	/** Ticket types and identity documents, as {code, name}. */
	public static final Object[] USER_TYPES = { Json.object("code", "1", "name", "成人票"),
			Json.object("code", "2", "name", "儿童票"), Json.object("code", "3", "name", "学生票"),
			Json.object("code", "4", "name", "残军票") };
	public static final Object[] CARD_TYPES = { Json.object("code", "1", "name", "中国居民身份证"),
			Json.object("code", "C", "name", "港澳居民来往内地通行证"),
			Json.object("code", "G", "name", "台湾居民来往大陆通行证"), Json.object("code", "B", "name", "护照") };

	static final SeatClass BUSINESS = new SeatClass("9", "商务座", 1.55, 10);
	static final SeatClass FIRST = new SeatClass("M", "一等座", 0.75, 40);
	static final SeatClass SECOND = new SeatClass("O", "二等座", 0.46, 200);
	static final SeatClass SOFT_SLEEPER = new SeatClass("4", "软卧", 0.55, 24);
	static final SeatClass HARD_SLEEPER = new SeatClass("3", "硬卧", 0.36, 60);
	static final SeatClass HARD_SEAT = new SeatClass("1", "硬座", 0.16, 100);

	static {
		station("北京南", "VNP", "beijingnan", "bjn", "北京");
		station("北京西", "BXP", "beijingxi", "bjx", "北京");
		station("天津南", "TIP", "tianjinnan", "tjn", "天津");
		station("济南西", "JGK", "jinanxi", "jnx", "济南");
		station("南京南", "NKH", "nanjingnan", "njn", "南京");
		station("上海虹桥", "AOH", "shanghaihongqiao", "shhq", "上海");
		station("石家庄", "SJP", "shijiazhuang", "sjz", "石家庄");
		station("郑州东", "ZAF", "zhengzhoudong", "zzd", "郑州");
		station("武汉", "WHN", "wuhan", "wh", "武汉");
		station("长沙南", "CWQ", "changshanan", "csn", "长沙");
		station("广州南", "IZQ", "guangzhounan", "gzn", "广州");

		train("G1", "24000000G10A", new SeatClass[] { BUSINESS, FIRST, SECOND },
				"VNP", "----", "09:00", 0, "JGK", "10:22", "10:24", 406,
				"NKH", "12:24", "12:26", 1023, "AOH", "13:28", "----", 1318);
		train("G3", "24000000G30C", new SeatClass[] { BUSINESS, FIRST, SECOND },
				"VNP", "----", "14:00", 0, "TIP", "14:30", "14:32", 122,
				"NKH", "17:25", "17:27", 1023, "AOH", "18:30", "----", 1318);
		train("G79", "24000000G79B", new SeatClass[] { BUSINESS, FIRST, SECOND },
				"BXP", "----", "10:00", 0, "SJP", "11:07", "11:09", 281,
				"ZAF", "12:25", "12:28", 693, "WHN", "14:20", "14:23", 1229,
				"CWQ", "15:50", "15:53", 1591, "IZQ", "18:08", "----", 2298);
		train("D5", "240000000D50", new SeatClass[] { FIRST, SECOND },
				"BXP", "----", "07:30", 0, "SJP", "09:10", "09:13", 281,
				"ZAF", "11:40", "11:45", 693, "WHN", "14:50", "----", 1229);
		train("Z35", "2400000Z3500", new SeatClass[] { SOFT_SLEEPER, HARD_SLEEPER, HARD_SEAT },
				"BXP", "----", "20:00", 0, "ZAF", "02:10", "02:20", 693,
				"WHN", "06:30", "06:40", 1229, "IZQ", "16:30", "----", 2298);

		Account a = new Account("test", "test123", "张伟", "zhangwei@mail.example", "13800000001");
		a.passengers.add(new Passenger("张伟", "1", "110101199001011237", "13800000001", "1"));
		a.passengers.add(new Passenger("李娜", "1", "310101199203040025", "13800000002", "1"));
		ACCOUNTS.put(a.loginName, a);
		Account b = new Account("lily", "pass456", "王丽", "wangli@mail.example", "13900000003");
		b.passengers.add(new Passenger("王丽", "1", "420101198805060047", "13900000003", "1"));
		ACCOUNTS.put(b.loginName, b);

		// H29 (grab tests): an account of its own, so that its grabs and orders are no other test's.
		Account g = new Account("grabber", "grab789", "赵敏", "zhaomin@mail.example", "13700000005");
		g.passengers.add(new Passenger("赵敏", "1", "330102199507080026", "13700000005", "1"));
		ACCOUNTS.put(g.loginName, g);

		// ResignTest: an account of its own, so that a change waiting for payment is its only unpaid order.
		Account r = new Account("changer", "change321", "陈刚", "chengang@mail.example", "13600000007");
		r.passengers.add(new Passenger("陈刚", "1", "110105198503150035", "13600000007", "1"));
		ACCOUNTS.put(r.loginName, r);
	}

	private StandInData() {
	}

	private static void station(String name, String code, String pinyin, String shortPinyin, String city) {
		STATIONS.put(code, new Station(name, code, pinyin, shortPinyin, city));
	}

	/** Stops as quads: station code, arrival, departure, kilometres. A stop past midnight is a day later. */
	private static void train(String code, String no, SeatClass[] seats, Object... stops) {
		Train t = new Train(no, code);
		int day = 0;
		String last = "00:00";
		for (int i = 0; i < stops.length; i += 4) {
			String arrive = (String) stops[i + 1];
			String depart = (String) stops[i + 2];
			String time = arrive.equals("----") ? depart : arrive;
			if (time.compareTo(last) < 0) {
				day++;
			}
			last = depart.equals("----") ? arrive : depart;
			t.stops.add(new Stop(STATIONS.get(stops[i]), arrive, depart, (Integer) stops[i + 3], day));
		}
		for (SeatClass c : seats) {
			t.seats.add(c);
		}
		TRAINS.put(code, t);
	}

	/** The trains that stop at from and, later, at to. */
	public static List<Train> between(String from, String to) {
		List<Train> list = new ArrayList<Train>();
		for (Train t : TRAINS.values()) {
			int a = t.indexOf(from), b = t.indexOf(to);
			if (a >= 0 && b > a) {
				list.add(t);
			}
		}
		return list;
	}

	/** Seats sold per train, date and seat class ("G1|2026-12-20|O") by the orders placed here. */
	public static final Map<String, Integer> SOLD = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

	/**
	 * Seats of class c left on train t on the date: the class's seats, less those sold elsewhere
	 * before (a share that depends on the train, the date and the class), less the orders placed here.
	 */
	public static int seatsLeft(Train t, String date, SeatClass c) {
		String key = t.code + "|" + date + "|" + c.code;
		int soldElsewhere = Math.floorMod(key.hashCode(), c.seats + 1);
		Integer sold = SOLD.get(key);
		return Math.max(0, c.seats - soldElsewhere - (sold == null ? 0 : sold));
	}

	/** The station whose name, code or pinyin is given, or null. */
	public static Station station(String key) {
		for (Station s : STATIONS.values()) {
			if (s.code.equals(key) || s.name.equals(key) || s.pinyin.equals(key)) {
				return s;
			}
		}
		return null;
	}

	// Each account's orders and the sessions signed in to an account.

	/** An order on one train, date and seat class for some of the account's passengers. */
	public static final class Order {
		public final String sequenceNo, loginName, date, from, to, seatClass;
		public final Train train;
		public final List<Passenger> passengers = new ArrayList<Passenger>();
		/** "unpaid", "paid", "cancelled" or "refunded". */
		public String state = "unpaid";
		public final long placedAt = System.currentTimeMillis();

		Order(String sequenceNo, String loginName, Train train, String date, String from, String to, String seatClass) {
			this.sequenceNo = sequenceNo;
			this.loginName = loginName;
			this.train = train;
			this.date = date;
			this.from = from;
			this.to = to;
			this.seatClass = seatClass;
		}

		public SeatClass seatClass() {
			for (SeatClass c : train.seats) {
				if (c.code.equals(seatClass)) {
					return c;
				}
			}
			return null;
		}

		/** Price in yuan of one seat of this order. */
		public double price() {
			return train.price(seatClass(), train.indexOf(from), train.indexOf(to));
		}

		/** Carriage and seat of the i-th passenger: carriage 1 onwards, 20 seats a carriage. */
		public String carriage(int i) {
			return String.format("%02d", 1 + (int) (Math.abs(sequenceNo.hashCode() % 5)) + i / 20);
		}

		public String seat(int i) {
			return String.format("%02dA", 1 + i % 20);
		}
	}

	/** Each account's orders (login name to its orders, oldest first). */
	public static final Map<String, List<Order>> ORDERS = new java.util.concurrent.ConcurrentHashMap<String, List<Order>>();
	/** Sessions signed in: session id to login name. */
	public static final Map<String, String> SESSIONS = new java.util.concurrent.ConcurrentHashMap<String, String>();
	private static int orderCount = 0;

	/** Signs a session in to the account; a login route calls this when the password is right. */
	public static void signIn(String session, String loginName) {
		SESSIONS.put(session, loginName);
	}

	/** The account the session is signed in to, or null. */
	public static Account accountOf(String session) {
		String name = session == null ? null : SESSIONS.get(session);
		return name == null ? null : ACCOUNTS.get(name);
	}

	/**
	 * Places an unpaid order for the named passengers of the account, taking their seats from what
	 * is left; null when the train, stations, class or passengers are unknown or too few seats are left.
	 */
	public static synchronized Order placeOrder(String loginName, String trainCode, String date, String from, String to,
			String seatClass, String... passengerNames) {
		Account account = ACCOUNTS.get(loginName);
		Train t = TRAINS.get(trainCode);
		if (account == null || t == null || t.indexOf(from) < 0 || t.indexOf(to) <= t.indexOf(from)) {
			return null;
		}
		Order o = new Order(String.format("E%09d", 380000000 + ++orderCount), loginName, t, date, from, to, seatClass);
		if (o.seatClass() == null) {
			return null;
		}
		for (String name : passengerNames) {
			for (Passenger p : account.passengers) {
				if (p.name.equals(name)) {
					o.passengers.add(p);
				}
			}
		}
		if (o.passengers.isEmpty() || seatsLeft(t, date, o.seatClass()) < o.passengers.size()) {
			return null;
		}
		SOLD.merge(t.code + "|" + date + "|" + seatClass, o.passengers.size(), Integer::sum);
		ORDERS.computeIfAbsent(loginName, n -> new java.util.concurrent.CopyOnWriteArrayList<Order>()).add(o);
		return o;
	}

	/** The account's orders in the given state, oldest first. */
	public static List<Order> orders(String loginName, String state) {
		List<Order> list = new ArrayList<Order>();
		List<Order> all = ORDERS.get(loginName);
		if (all != null) {
			for (Order o : all) {
				if (o.state.equals(state)) {
					list.add(o);
				}
			}
		}
		return list;
	}

	/** The order with this number, or null. */
	public static Order order(String sequenceNo) {
		for (List<Order> list : ORDERS.values()) {
			for (Order o : list) {
				if (o.sequenceNo.equals(sequenceNo)) {
					return o;
				}
			}
		}
		return null;
	}

	/** Cancels an unpaid order (or refunds a paid one) and gives its seats back; false when it is neither. */
	public static synchronized boolean release(Order o, String newState) {
		if (!("unpaid".equals(o.state) && "cancelled".equals(newState)) && !("paid".equals(o.state) && "refunded".equals(newState))) {
			return false;
		}
		o.state = newState;
		SOLD.merge(o.train.code + "|" + o.date + "|" + o.seatClass, -o.passengers.size(), Integer::sum);
		return true;
	}

	// H23 (orders): what the maker's platform knows of railway tickets.

	/** Insurance policies sold with tickets: ticket key ("order number-n") to name, policy number and price. */
	public static final Map<String, String[]> POLICIES = new java.util.concurrent.ConcurrentHashMap<String, String[]>();
	/** Refunds the app told the maker of: order number to the refund notice (JSON) it sent. */
	public static final Map<String, String> REFUND_NOTICES = new java.util.concurrent.ConcurrentHashMap<String, String>();
}
