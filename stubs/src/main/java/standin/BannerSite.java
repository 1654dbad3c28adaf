package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the maker's banner server (the banner list on its platform, the pictures on
 * banner.example and the pages or package files they open) and the partner pages the app opens in
 * its web screens (hotels near a city, taxi), which cannot be reached here. The list is computed from
 * {@link #BANNERS}, filtered by the request's platform, app version and channel.
 */
final class BannerSite {

	static final String PICTURES = "banner.example";

	/** One banner: where it shows (platform, oldest version, channel; null for any) and what it opens. */
	static final class Banner {
		final String title, description, picture, linkType, url, shareText, platform, minVersion, channel;
		final int color;

		Banner(String title, String description, String picture, int color, String linkType, String url,
				String shareText, String platform, String minVersion, String channel) {
			this.title = title;
			this.description = description;
			this.picture = picture;
			this.color = color;
			this.linkType = linkType;
			this.url = url;
			this.shareText = shareText;
			this.platform = platform;
			this.minVersion = minVersion;
			this.channel = channel;
		}

		boolean showsTo(String platform, String version, String channel) {
			return (this.platform == null || this.platform.equalsIgnoreCase(platform))
					&& (minVersion == null || !version.isEmpty() && MakerServer.compareVersions(version, minVersion) >= 0)
					&& (this.channel == null || this.channel.equals(channel));
		}
	}

	static final List<Banner> BANNERS = new ArrayList<Banner>();

	static {
		BANNERS.add(new Banner("春运购票指南", "放票时间、候补和改签", "/img/guide.png", 0x1E88E5, "1",
				"http://server.example/app/banner/guide.html", "春运购票指南，一看就懂", null, null, null));
		BANNERS.add(new Banner("酒店预订", "出行住宿一站订好", "/img/hotel.png", 0x43A047, "2",
				"http://server.example/app/hotel-1.0.apk", null, "Android", "1.4.0", null));
		BANNERS.add(new Banner("iPhone 版上线", "在 App Store 搜索下载", "/img/iphone.png", 0x757575, "1",
				"http://server.example/app/banner/iphone.html", null, "iOS", null, null));
		BANNERS.add(new Banner("应用商店专享", "新用户购票立减", "/img/market.png", 0xF4511E, "1",
				"http://server.example/app/banner/market.html", null, null, null, "market"));
	}

	/** The partners' hotels: city, name, price from (yuan). */
	static final String[][] HOTELS = { { "北京", "前门快捷酒店", "268" }, { "北京", "西站商务宾馆", "199" },
			{ "上海", "虹桥站酒店", "329" }, { "广州", "南站假日酒店", "288" }, { "深圳", "北站公寓", "238" } };

	private BannerSite() {
	}

	static void register() {
		Exchange.route(MakerServer.PLATFORM, "trainfinder2/banner/list", ex -> Json.ok(banners(ex.get("platform"),
				ex.get("version"), ex.get("channel"))));
		for (final Banner b : BANNERS) {
			Exchange.route(PICTURES, b.picture.substring(1), ex -> picture(b.color));
			final String path = b.url.substring(b.url.indexOf(MakerServer.APP) + MakerServer.APP.length() + 1);
			if (b.linkType.equals("1")) {
				Exchange.route(MakerServer.APP, path,
						ex -> "<html><head><meta charset=\"utf-8\"><title>" + b.title + "</title></head><body><h1>" + b.title
								+ "</h1><p>" + b.description + "</p></body></html>");
			} else if (b.linkType.equals("2")) {
				// A download: the package file, served as the more-apps tab's are.
				Exchange.route(MakerServer.APP, path, ex -> MoreSite.apk(path));
			}
		}
		Exchange.route("m.elong.com", "Hotel/", ex -> hotelPage(ex.get("cityname")));
		Exchange.route("m.ctrip.com", "webapp/car/index", ex -> "<html><head><meta charset=\"utf-8\"><title>用车</title>"
				+ "</head><body><h1>接送火车站</h1><p>合作编号 " + ex.get("allianceid") + "</p></body></html>");
	}

	/** The hotel search page: the partner's hotels in the city asked for, or a note that it has none. */
	static String hotelPage(String city) {
		StringBuilder rows = new StringBuilder();
		for (String[] h : HOTELS) {
			if (h[0].equals(city)) {
				rows.append("<li>").append(h[1]).append(" ￥").append(h[2]).append("起</li>");
			}
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + city + "酒店</title></head><body><h1>" + city
				+ "附近酒店</h1>" + (rows.length() == 0 ? "<p>该城市暂无可预订酒店</p>" : "<ul>" + rows + "</ul>")
				+ "</body></html>";
	}

	static List<Object> banners(String platform, String version, String channel) {
		List<Object> list = new ArrayList<Object>();
		for (Banner b : BANNERS) {
			if (b.showsTo(platform, version, channel)) {
				list.add(Json.object("title", b.title, "description", b.description, "picture_url", b.picture,
						"picture_width", 640, "picture_height", 160, "linkType", b.linkType, "content_url", b.url,
						"shareText", b.shareText));
			}
		}
		return list;
	}

	/** A banner picture: the banner's colour, darker towards the right. */
	static byte[] picture(int color) throws Exception {
		BufferedImage img = new BufferedImage(64, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			int shade = x / 8;
			int r = Math.max(0, (color >> 16 & 0xFF) - shade * 8), g = Math.max(0, (color >> 8 & 0xFF) - shade * 8),
					bl = Math.max(0, (color & 0xFF) - shade * 8);
			for (int y = 0; y < 16; y++) {
				img.setRGB(x, y, r << 16 | g << 8 | bl);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
