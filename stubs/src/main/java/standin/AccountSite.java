package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the railway site's accounts: login, verify codes, registration, profile, passengers (kyfw.12306.cn), and the agent platform's contacts, which cannot be reached here. Answers are computed from the request and
 * {@link StandInData}.
 */
public final class AccountSite {

	private AccountSite() {
	}

	/** Per session, the verify code last drawn for it. */
	private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
	/** Per account, the details that can be edited (first taken from StandInData). */
	private static final Map<String, Map<String, Object>> PROFILES = new ConcurrentHashMap<String, Map<String, Object>>();
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register() {
		String kyfw = RailwaySite.KYFW;
		Exchange.route(kyfw, "passport/captcha/captcha-image64", ex -> {
			String code = String.format("%04d", RANDOM.nextInt(10000));
			CODES.put(ex.session(), code);
			return Json.ok(Json.object("image", Base64.getEncoder().encodeToString(codeImage(code))));
		});
		Exchange.route(kyfw, "passport/web/login", ex -> login(ex));
		Exchange.route(kyfw, "otn/login/loginOut", ex -> {
			StandInData.SESSIONS.remove(ex.session());
			CODES.remove(ex.session());
			return Json.ok(null);
		});
		Exchange.route(kyfw, "otn/modifyUser/initQueryUserInfo", ex -> {
			Map<String, Object> profile = profileOf(ex);
			return profile == null ? Json.error(302, "用户未登录") : Json.ok(profile);
		});
		Exchange.route(kyfw, "otn/modifyUser/saveUserInfo", ex -> saveUserInfo(ex));
	}

	/** The code last drawn for the session (what the user reads from the image), or null. */
	public static String verifyCode(String session) {
		return CODES.get(session);
	}

	/** A code is good for one try; the verify code is checked before the password. */
	static String login(Exchange ex) throws Exception {
		String code = CODES.remove(ex.session());
		String answer = ex.get("answer");
		if (!answer.isEmpty() || code != null) {
			if (code == null || !code.equals(answer.trim())) {
				return Json.error(102, "验证码错误");
			}
		}
		StandInData.Account account = StandInData.ACCOUNTS.get(ex.get("username"));
		if (account == null || !account.password.equals(ex.get("password"))) {
			return Json.error(1, "用户名或密码错误");
		}
		StandInData.signIn(ex.session(), account.loginName);
		Map<String, Object> profile = profile(account);
		return Json.ok(Json.object("status", true, "loginName", account.loginName, "realName", account.realName,
				"email", profile.get("email"), "mobile", account.mobile, "mobileVerifyStatus", true));
	}

	static String saveUserInfo(Exchange ex) throws Exception {
		Map<String, Object> profile = profileOf(ex);
		if (profile == null) {
			return Json.error(302, "用户未登录");
		}
		StandInData.Account account = StandInData.ACCOUNTS.get(profile.get("loginName"));
		if (!account.password.equals(ex.get("password"))) {
			return Json.error(1, "密码错误");
		}
		String email = ex.get("email").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return Json.error(2, "邮箱格式不正确");
		}
		profile.put("email", email);
		return Json.ok(null);
	}

	/** The details of the account logged in with the request's session, or null. */
	static Map<String, Object> profileOf(Exchange ex) {
		StandInData.Account account = StandInData.accountOf(ex.session());
		return account == null ? null : profile(account);
	}

	/** The identity document is that of the account's own passenger (the one with its real name). */
	static Map<String, Object> profile(StandInData.Account account) {
		return PROFILES.computeIfAbsent(account.loginName, n -> {
			String idType = "", idNo = "";
			for (StandInData.Passenger p : account.passengers) {
				if (p.name.equals(account.realName)) {
					idType = p.idTypeCode;
					idNo = p.idNo;
				}
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>(Json.object("loginName", account.loginName,
					"realName", account.realName, "idTypeCode", idType, "idTypeName", cardTypeName(idType),
					"idNo", idNo, "email", account.email, "mobile", account.mobile));
			return Collections.synchronizedMap(m);
		});
	}

	@SuppressWarnings("unchecked")
	static String cardTypeName(String code) {
		for (Object o : StandInData.CARD_TYPES) {
			Map<String, Object> type = (Map<String, Object>) o;
			if (type.get("code").equals(code)) {
				return (String) type.get("name");
			}
		}
		return "";
	}

	/** Digits 0-9 as 5x7 dot patterns, one row of 5 bits per entry. */
	private static final int[][] DIGITS = { { 14, 17, 19, 21, 25, 17, 14 }, { 4, 12, 4, 4, 4, 4, 14 },
			{ 14, 17, 1, 2, 4, 8, 31 }, { 31, 2, 4, 2, 1, 17, 14 }, { 2, 6, 10, 18, 31, 2, 2 },
			{ 31, 16, 30, 1, 1, 17, 14 }, { 6, 8, 16, 30, 17, 17, 14 }, { 31, 1, 2, 4, 8, 8, 8 },
			{ 14, 17, 17, 14, 17, 17, 14 }, { 14, 17, 17, 15, 1, 2, 12 } };

	/** The code drawn in dark blue, each dot 3 pixels, on a light ground with random specks. */
	static byte[] codeImage(String code) throws Exception {
		int scale = 3, w = code.length() * 7 * scale + 2 * scale, h = 11 * scale;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, RANDOM.nextInt(8) == 0 ? 0xB0B0B0 : 0xF4F4F4);
			}
		}
		for (int i = 0; i < code.length(); i++) {
			int[] glyph = DIGITS[code.charAt(i) - '0'];
			int left = scale + i * 7 * scale + RANDOM.nextInt(scale), top = 2 * scale + RANDOM.nextInt(scale);
			for (int row = 0; row < 7; row++) {
				for (int col = 0; col < 5; col++) {
					if ((glyph[row] >> (4 - col) & 1) != 0) {
						for (int d = 0; d < scale * scale; d++) {
							img.setRGB(left + col * scale + d % scale, top + row * scale + d / scale, 0x1A237E);
						}
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
