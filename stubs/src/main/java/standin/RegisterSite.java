package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the railway site's older account pages (dynamic.12306.cn): registering an account and the profile, which cannot be reached here. Answers are computed from the request and {@link StandInData}.
 * The register form's code picture is LegacySite's passCodeNewAction.do (module regist), whose code
 * the submit checks; a new account goes into StandInData.ACCOUNTS, so that it can log in at once.
 */
public final class RegisterSite {

	/** Provinces of the student form, code to name. */
	static final Map<String, String> PROVINCES = new LinkedHashMap<String, String>();
	/** Schools per province: {code, short pinyin, name}. */
	static final Map<String, String[][]> SCHOOLS = new LinkedHashMap<String, String[][]>();

	static {
		PROVINCES.put("11", "北京");
		PROVINCES.put("31", "上海");
		PROVINCES.put("42", "湖北");
		SCHOOLS.put("11", new String[][] { { "10001", "bjdx", "北京大学" }, { "10003", "qhdx", "清华大学" } });
		SCHOOLS.put("31", new String[][] { { "10246", "fddx", "复旦大学" }, { "10248", "sjtu", "上海交通大学" } });
		SCHOOLS.put("42", new String[][] { { "10486", "whdx", "武汉大学" } });
	}

	private RegisterSite() {
	}

	static void register() {
		String host = LegacySite.HOST;
		Exchange.route(host, "otsweb/regist/init", ex -> form());
		Exchange.route(host, "otsweb/regist/getAllCity", ex -> cities(ex.get("pinyin")));
		Exchange.route(host, "otsweb/regist/getSchoolByProvinceCode", ex -> schools(ex.get("provinceCode")));
		Exchange.route(host, "otsweb/regist/subDetailInfo", ex -> submit(ex));
	}

	/** The login or register code that LegacySite last drew for the session (what the user reads), or null. */
	public static String legacyCode(String session) {
		return session == null ? null : LegacySite.LOGIN_CODES.get(session);
	}

	/** The register form: document types, passenger types, genders and the student form's provinces. */
	@SuppressWarnings("unchecked")
	static String form() {
		StringBuilder out = new StringBuilder("<form id=\"registForm\"><select name=\"userDTO.card_type\">");
		for (Object o : StandInData.CARD_TYPES) {
			Map<String, Object> t = (Map<String, Object>) o;
			out.append("<option value=\"").append(t.get("code")).append("\">").append(t.get("name")).append("</option>");
		}
		out.append("</select><select name=\"userDTO.passenger_type\">");
		for (Object o : StandInData.USER_TYPES) {
			Map<String, Object> t = (Map<String, Object>) o;
			out.append("<option label=\"").append(t.get("name")).append("\" value=\"").append(t.get("code"))
					.append("\">").append(t.get("name")).append("</option>");
		}
		out.append("</select><input type=\"radio\" name=\"userDTO.sex_code\" value=\"M\"/>男")
				.append("<input type=\"radio\" name=\"userDTO.sex_code\" value=\"F\"/>女")
				.append("<select name=\"studentInfoDTO.province_code\">");
		for (Map.Entry<String, String> p : PROVINCES.entrySet()) {
			out.append("<option value=\"").append(p.getKey()).append("\">").append(p.getValue()).append("</option>");
		}
		return LegacySite.page(out.append("</select></form>").toString());
	}

	/** The stations whose pinyin, short pinyin or name starts with what was typed, as JSON rows. */
	static String cities(String typed) {
		String t = typed.trim().toLowerCase();
		StringBuilder out = new StringBuilder("[");
		for (StandInData.Station s : StandInData.STATIONS.values()) {
			if (!t.isEmpty() && (s.pinyin.startsWith(t) || s.shortPinyin.startsWith(t) || s.name.startsWith(t))) {
				out.append(out.length() > 1 ? "," : "").append("{\"stationTelecode\":\"").append(s.code)
						.append("\",\"allPin\":\"").append(s.pinyin).append("\",\"chineseName\":\"").append(s.name)
						.append("\"}");
			}
		}
		return out.append("]").toString();
	}

	/** The schools of the province (the first province when none is given), as JSON rows. */
	static String schools(String provinceCode) {
		String[][] list = SCHOOLS.get(provinceCode.isEmpty() ? PROVINCES.keySet().iterator().next() : provinceCode);
		StringBuilder out = new StringBuilder("[");
		for (int i = 0; list != null && i < list.length; i++) {
			out.append(i > 0 ? "," : "").append("{\"id\":\"").append(list[i][0]).append("\",\"simplePin\":\"")
					.append(list[i][1]).append("\",\"chineseName\":\"").append(list[i][2]).append("\"}");
		}
		return out.append("]").toString();
	}

	/** Registers the account when the code is right, the name given and free and the two passwords the same. */
	static String submit(Exchange ex) {
		String code = LegacySite.LOGIN_CODES.remove(ex.session());
		String name = ex.get("userDTO.user_name").trim();
		String error = null;
		if (code == null || !code.equals(ex.get("randCode"))) {
			error = "请输入正确的验证码";
		} else if (name.isEmpty() || !ex.get("userDTO.password").equals(ex.get("passwordRe"))) {
			error = "请填写用户名，两次输入的密码须一致";
		}
		if (error == null) {
			synchronized (StandInData.ACCOUNTS) {
				if (StandInData.ACCOUNTS.containsKey(name)) {
					error = "该用户名已被注册，请更换";
				} else {
					StandInData.Account a = new StandInData.Account(name, ex.get("userDTO.password"),
							ex.get("userDTO.name"), ex.get("userDTO.email"), ex.get("userDTO.mobile_no"));
					a.passengers.add(new StandInData.Passenger(a.realName, ex.get("userDTO.card_type"),
							ex.get("userDTO.card_no"), a.mobile, ex.get("userDTO.passenger_type")));
					StandInData.ACCOUNTS.put(name, a);
				}
			}
		}
		return LegacySite.page(error != null ? "<div id=\"error_msg\">" + error + "</div>"
				: "<div id=\"regist_ok\">" + name + "，您已注册成功</div>");
	}
}
