package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * Stand-in for the maker's own servers (the *.example hosts) and the file host that serves the rule,
 * splash and question files, which cannot be reached here. The rule file is the one that ships in the
 * app's assets, naming the core version the maker publishes; its version is computed from its content.
 * The core jar at the rules' download URL is built as the build builds assets/ika_core_147.jar.
 */
public final class MakerServer {

	/** The file host, the app's server (Constants.TF_IKA_SERVER_URL) and its platform (CoreConstants.TRAIN_PAY_IKA_URL). */
	static final String FILES = "dl.dropboxusercontent.com", APP = "server.example", PLATFORM = "api.example";
	static final File RULES = new File("001_cn/src/main/assets/rules.xml");
	/** The newest release of the app, and the oldest that may still be used without updating. */
	static final String LATEST_VERSION = "1.4.8", OLDEST_SUPPORTED = "1.4.0";
	/** The compiled classes that the core jar is made of (the build's target/classes). */
	static final File CLASSES = new File("target/classes");
	/** The core version the maker publishes in the rules it serves; 0 keeps the bundled file's. */
	public static volatile int publishedCoreVersion;

	private MakerServer() {
	}

	static void register() {
		Exchange.route(FILES, "s/iwulo3taiid00rj/train_rules_version_147.xml",
				ex -> RULES.exists() ? "<template version=\"" + rulesVersion() + "\"/>" : null);
		Exchange.route(FILES, "s/p1httwk13jjpz6h/train_rules_147.xml", ex -> RULES.exists() ? rules() : null);
		Exchange.route(FILES, "s/ika_core_147.jar", ex -> coreJar());
		Exchange.route("dl.example", "s/train_splash_img.xml", ex -> "<splash><imgUrl>https://dl.example/s/splash.png</imgUrl></splash>");
		Exchange.route("dl.example", "s/splash.png", ex -> splashImage());
		Exchange.route(APP, "app/client/update", ex -> "<result><code>0</code><data><version value=\"" + LATEST_VERSION
				+ "\"/><desc>新版本" + LATEST_VERSION + "：修复问题，提升稳定性</desc><url>http://server.example/app/trainfinder-"
				+ LATEST_VERSION + ".apk</url><forceUpdate>"
				+ (compareVersions(ex.get("client_version"), OLDEST_SUPPORTED) < 0 ? "Y" : "N")
				+ "</forceUpdate></data></result>");
		// The offered release's package, served as the more-apps tab's are.
		Exchange.route(APP, "app/trainfinder-" + LATEST_VERSION + ".apk", ex -> MoreSite.apk("trainfinder-" + LATEST_VERSION));
		Exchange.route(PLATFORM, "trainfinder2/station/version", ex -> Json.ok(StandInData.STATION_VERSION));
		Exchange.route(PLATFORM, "trainfinder2/station/list", ex -> Json.ok(stationsNewerThan(ex.get("version"))));
	}

	/** The station list when the client's version is older than the server's, else nothing. */
	static List<Object> stationsNewerThan(String version) {
		List<Object> list = new ArrayList<Object>();
		if (version.compareTo(StandInData.STATION_VERSION) < 0) {
			int hot = 0;
			for (StandInData.Station s : StandInData.STATIONS.values()) {
				list.add(Json.object("code", s.code, "name", s.name, "namePinyin", s.pinyin,
						"nameShortPinyin", s.shortPinyin, "hotIndex", hot < 6 ? ++hot : -1));
			}
		}
		return list;
	}

	static long rulesVersion() throws Exception {
		CRC32 crc = new CRC32();
		crc.update(rules());
		return crc.getValue();
	}

	static byte[] rules() throws Exception {
		String xml = new String(Files.readAllBytes(RULES.toPath()), StandardCharsets.UTF_8);
		if (publishedCoreVersion > 0) {
			xml = xml.replaceFirst("(key=\"train_finder_core_version\" value=\")\\d+", "$1" + publishedCoreVersion);
		}
		return xml.getBytes(StandardCharsets.UTF_8);
	}

	/** The compiled controllers in a jar, each entry dated as its class file, so the same classes give the same jar. */
	public static byte[] coreJar() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(out);
				Stream<Path> walk = Files.walk(new File(CLASSES, "cn/jalvetix/trainfinder/controller").toPath())) {
			for (Path p : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
				JarEntry entry = new JarEntry(CLASSES.toPath().relativize(p).toString().replace(File.separatorChar, '/'));
				entry.setTime(Files.getLastModifiedTime(p).toMillis());
				jar.putNextEntry(entry);
				Files.copy(p, jar);
				jar.closeEntry();
			}
		}
		return out.toByteArray();
	}

	/** The splash picture: the app's blue, lighter towards the bottom. */
	static byte[] splashImage() throws Exception {
		BufferedImage img = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 160; y++) {
			for (int x = 0; x < 90; x++) {
				img.setRGB(x, y, 0x1E88E5 + (y / 4) * 0x010100);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Compares dotted versions number by number: negative when a is older than b. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p - q;
			}
		}
		return 0;
	}
}
