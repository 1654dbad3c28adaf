package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the maker's servers behind the "more" tab, the agencies and the more-apps lists (*.example), which cannot be reached here. Answers are computed from the request and
 * {@link StandInData}.
 * Also stands in for the Google geocoding service (ditu.google.cn) that the agencies tab asks for
 * the position of a typed address. (The places, agencies, apps and questions below are this
 * site's data.)
 */
public final class MoreSite {

	static final String HELP = "help.example", SERVICE = "service.example", FILES = "files.example",
			GEO = "ditu.google.cn";

	/** A place the geocoder knows: its name, province, city, road and position. */
	static final class Place {
		final String name, province, city, road;
		final double lat, lng;

		Place(String name, String province, String city, String road, double lat, double lng) {
			this.name = name;
			this.province = province;
			this.city = city;
			this.road = road;
			this.lat = lat;
			this.lng = lng;
		}
	}

	/** A ticket agency: name, address, opening hours and position. */
	static final class Agency {
		final String name, address, hours;
		final double lat, lng;

		Agency(String name, String address, String hours, double lat, double lng) {
			this.name = name;
			this.address = address;
			this.hours = hours;
			this.lat = lat;
			this.lng = lng;
		}
	}

	/** A recommended app: name, package, description, price and the platforms it is offered on. */
	static final class App {
		final String name, identifier, desc, price, type, platforms;

		App(String name, String identifier, String desc, String price, String type, String platforms) {
			this.name = name;
			this.identifier = identifier;
			this.desc = desc;
			this.price = price;
			this.type = type;
			this.platforms = platforms;
		}
	}

	static final List<Place> PLACES = new ArrayList<Place>();
	static final List<Agency> AGENCIES = new ArrayList<Agency>();
	static final List<App> APPS = new ArrayList<App>();
	/** Common questions: title, answer. */
	static final String[][] QUESTIONS = {
			{ "为什么查不到车票？", "车票每天放票时间不同，请在起售时间后刷新；所选日期超过预售期时也查不到车票。" },
			{ "下单后多久需要支付？", "订单提交后请在45分钟内完成支付，超时订单会被自动取消，座位释放给其他旅客。" },
			{ "如何退票或改签？", "在“我的订单”中选择已支付的车票，按提示办理退票或改签；开车前办理不收或少收手续费。" },
			{ "出发提醒如何设置？", "在“更多”中打开出发提醒，点击设置选择提前提醒的小时和分钟。" },
			{ "电话订票打不通怎么办？", "电话订票页面支持自动重拨，占线时会每隔两秒重拨一次，接通后停止。" } };
	/** The feedback received, oldest first: contact, feedback. */
	static final List<Map<String, String>> FEEDBACK = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	static {
		place("北京南站", "北京市", "北京市", "永外大街车站路12号", 39.865195, 116.378545);
		place("北京西站", "北京市", "北京市", "莲花池东路118号", 39.894896, 116.321874);
		place("天安门", "北京市", "北京市", "东长安街", 39.908722, 116.397496);
		place("上海虹桥站", "上海市", "上海市", "申贵路1500号", 31.194062, 121.317771);
		place("南京南站", "江苏省", "南京市", "玉兰路98号", 31.968789, 118.797501);

		agency("永定门外大街代售点", "北京市丰台区永定门外大街101号", "08:00-20:00", 39.861820, 116.399311);
		agency("马家堡东路代售点", "北京市丰台区马家堡东路168号", "08:30-19:00", 39.853972, 116.375870);
		agency("前门大街代售点", "北京市东城区前门大街28号", "09:00-21:00", 39.896450, 116.398100);
		agency("西客站北广场代售点", "北京市丰台区莲花池东路120号", "07:00-22:00", 39.897610, 116.321320);
		agency("公主坟代售点", "北京市海淀区复兴路33号", "08:00-18:00", 39.907260, 116.310900);
		agency("王府井代售点", "北京市东城区王府井大街255号", "09:00-20:00", 39.914300, 116.411000);
		agency("虹桥枢纽代售点", "上海市闵行区申虹路9号", "07:00-21:00", 31.196600, 121.322100);
		agency("吴中路代售点", "上海市闵行区吴中路1189号", "08:00-18:30", 31.177400, 121.376800);
		agency("南京南站北广场代售点", "南京市雨花台区玉兰路100号", "07:30-20:30", 31.972600, 118.797900);

		app("旅途天气", "cn.example.tripweather", "出发前查看沿途城市的天气预报", "0", "tool", "Android,iOS");
		app("站内导航", "cn.example.stationguide", "大型车站的候车室、检票口和出站口导航", "0", "travel", "Android");
		app("行程记账", "cn.example.tripbook", "记录旅途中的每一笔花销", "6", "finance", "Android,iOS");
		app("酒店预订", "cn.example.hotelbooking", "车站附近的酒店比价和预订", "0", "travel", "iOS");
	}

	private MoreSite() {
	}

	private static void place(String name, String province, String city, String road, double lat, double lng) {
		PLACES.add(new Place(name, province, city, road, lat, lng));
	}

	private static void agency(String name, String address, String hours, double lat, double lng) {
		AGENCIES.add(new Agency(name, address, hours, lat, lng));
	}

	private static void app(String name, String identifier, String desc, String price, String type, String platforms) {
		APPS.add(new App(name, identifier, desc, price, type, platforms));
	}

	static void register() {
		Exchange.route(MakerServer.APP, "app/client/apps", ex -> apps(ex.get("client_agent")));
		for (final App a : APPS) {
			Exchange.route(MakerServer.APP, "app/apps/" + a.identifier + ".apk", ex -> apk(a.identifier));
			Exchange.route(MakerServer.APP, "app/apps/" + a.identifier + ".png", ex -> logo(a));
		}
		Exchange.route(MakerServer.APP, "app/client/agencies", ex -> agencies(ex.get("lat"), ex.get("lng"), ex.get("radius")));
		Exchange.route(MakerServer.APP, "app/client/feedback", ex -> feedback(ex.get("contact"), ex.get("feedback")));
		Exchange.route(FILES, "s/train_common_questions.xml", ex -> questions());
		Exchange.route(SERVICE, "client/disclaimer", ex -> disclaimer(ex.get("req_source")));
		Exchange.route(HELP, "trainfinder/help/tip", ex -> help(ex.get("client_agent"), ex.get("market")));
		Exchange.route(GEO, "maps/api/geocode/json", ex -> geocode(ex.get("address"), ex.get("latlng")));
	}

	/** The feedback received so far (contact, feedback), oldest first. */
	public static List<Map<String, String>> feedback() {
		synchronized (FEEDBACK) {
			return new ArrayList<Map<String, String>>(FEEDBACK);
		}
	}

	/** The apps offered on the client's platform. */
	static String apps(String agent) {
		if (agent.isEmpty()) {
			return "<result><code>1</code><message>缺少客户端类型</message></result>";
		}
		StringBuilder sb = new StringBuilder("<result><code>0</code><apps>");
		for (App a : APPS) {
			if (("," + a.platforms + ",").toLowerCase().contains("," + agent.toLowerCase() + ",")) {
				String base = "http://" + MakerServer.APP + "/app/apps/" + a.identifier;
				sb.append("<app type=\"").append(a.type).append("\"><name>").append(a.name).append("</name><identifier>")
						.append(a.identifier).append("</identifier><logo>").append(base).append(".png</logo><url>")
						.append(base).append(".apk</url><price>").append(a.price).append("</price><desc>")
						.append(a.desc).append("</desc></app>");
			}
		}
		return sb.append("</apps></result>").toString();
	}

	/** An app's package file: a zip header, then bytes that follow from its package (or file) name. */
	static byte[] apk(String identifier) {
		byte[] out = new byte[48 * 1024 + identifier.length() * 512];
		out[0] = 'P';
		out[1] = 'K';
		out[2] = 3;
		out[3] = 4;
		int h = identifier.hashCode();
		for (int i = 4; i < out.length; i++) {
			h = h * 1103515245 + 12345;
			out[i] = (byte) (h >>> 16);
		}
		return out;
	}

	/** The app's icon: a square in a colour that follows from its package name, with a light border. */
	static byte[] logo(App a) throws Exception {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int colour = a.identifier.hashCode() & 0xFFFFFF;
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				img.setRGB(x, y, x < 3 || y < 3 || x > 44 || y > 44 ? 0xEEEEEE : colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The agencies within radius metres of the position, nearest first, with their distance in metres. */
	static String agencies(String lat, String lng, String radius) {
		double la, ln, r;
		try {
			la = Double.parseDouble(lat);
			ln = Double.parseDouble(lng);
			r = Double.parseDouble(radius);
		} catch (NumberFormatException e) {
			return "<result><code>1</code><message>位置或半径有误</message></result>";
		}
		List<Object[]> near = new ArrayList<Object[]>();
		for (Agency a : AGENCIES) {
			long d = Math.round(distance(la, ln, a.lat, a.lng));
			if (d <= r) {
				near.add(new Object[] { a, d });
			}
		}
		near.sort((x, y) -> Long.compare((Long) x[1], (Long) y[1]));
		StringBuilder sb = new StringBuilder("<result><code>0</code><agencies>");
		for (Object[] n : near) {
			Agency a = (Agency) n[0];
			sb.append("<agency><name>").append(a.name).append("</name><address>").append(a.address)
					.append("</address><lat>").append(a.lat).append("</lat><lng>").append(a.lng).append("</lng><wkhours>")
					.append(a.hours).append("</wkhours><distance>").append(n[1]).append("</distance></agency>");
		}
		return sb.append("</agencies></result>").toString();
	}

	/** Keeps the feedback; feedback without text is refused. */
	static String feedback(String contact, String text) {
		if (text.trim().isEmpty()) {
			return "<result><code>1</code><message>反馈内容为空</message></result>";
		}
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("contact", contact);
		f.put("feedback", text);
		FEEDBACK.add(f);
		return "<result><code>0</code><message>感谢您的反馈（第" + FEEDBACK.size() + "条）</message></result>";
	}

	static String questions() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><questionList>");
		for (String[] q : QUESTIONS) {
			sb.append("<question><title>").append(q[0]).append("</title><answer>").append(q[1]).append("</answer></question>");
		}
		return sb.append("</questionList>").toString();
	}

	static String disclaimer(String source) {
		return "<html><head><meta charset=\"utf-8\"><title>法律声明</title></head><body><h3>法律声明</h3><p>"
				+ (source.isEmpty() ? "本应用" : source)
				+ "提供的车次、余票和票价信息来自铁路客户服务中心，仅供参考，以车站公布为准。</p><p>购票、退票和改签须遵守铁路客运规章。</p></body></html>";
	}

	static String help(String agent, String market) {
		return "<html><head><meta charset=\"utf-8\"><title>帮助</title></head><body><h3>使用帮助（"
				+ (agent.isEmpty() ? "客户端" : agent) + (market.isEmpty() ? "" : "，" + market + "渠道")
				+ "）</h3><ol>" + questionItems() + "</ol></body></html>";
	}

	private static String questionItems() {
		StringBuilder sb = new StringBuilder();
		for (String[] q : QUESTIONS) {
			sb.append("<li><b>").append(q[0]).append("</b><br>").append(q[1]).append("</li>");
		}
		return sb.toString();
	}

	/**
	 * The geocoder: an address gives the known places whose name it contains (or that contain it),
	 * a position "lat,lng" gives the nearest known place.
	 */
	static String geocode(String address, String latlng) throws Exception {
		List<Place> found = new ArrayList<Place>();
		String a = address.trim();
		if (!a.isEmpty()) {
			for (Place p : PLACES) {
				if (a.contains(p.name) || p.name.contains(a) || a.contains(p.road)) {
					found.add(p);
				}
			}
		} else if (latlng.contains(",")) {
			String[] ll = latlng.split(",");
			double la = Double.parseDouble(ll[0].trim()), ln = Double.parseDouble(ll[1].trim());
			Place best = null;
			for (Place p : PLACES) {
				if (best == null || distance(la, ln, p.lat, p.lng) < distance(la, ln, best.lat, best.lng)) {
					best = p;
				}
			}
			if (best != null) {
				found.add(best);
			}
		}
		List<Object> results = new ArrayList<Object>();
		for (Place p : found) {
			List<Object> components = new ArrayList<Object>();
			components.add(Json.object("long_name", p.road, "short_name", p.road, "types", new String[] { "route" }));
			components.add(Json.object("long_name", p.city, "short_name", p.city, "types", new String[] { "locality", "political" }));
			components.add(Json.object("long_name", p.province, "short_name", p.province,
					"types", new String[] { "administrative_area_level_1", "political" }));
			components.add(Json.object("long_name", "中国", "short_name", "CN", "types", new String[] { "country", "political" }));
			results.add(Json.object("address_components", components,
					"formatted_address", "中国" + (p.province.equals(p.city) ? "" : p.province) + p.city + p.road + p.name,
					"geometry", Json.object("location", Json.object("lat", p.lat, "lng", p.lng)),
					"types", new String[] { "establishment" }));
		}
		return new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(
				Json.object("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results));
	}

	/** Distance in metres between two positions on the earth. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
