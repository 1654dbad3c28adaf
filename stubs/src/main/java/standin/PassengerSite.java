package standin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the railway site's passenger list (kyfw.12306.cn) and the agent platform's contacts
 * (api.example), which cannot be reached here. A logged-in session works on its account's passengers
 * in {@link StandInData#ACCOUNTS}; a session not logged in keeps its own list. Contacts are kept per
 * customer id. Both refuse what the app's own form lets through: a malformed resident ID number and an
 * ID number already on the list.
 */
final class PassengerSite {

	private PassengerSite() {
	}

	/** The fields a passenger has beyond {@link StandInData.Passenger}'s. */
	private static final Map<StandInData.Passenger, Map<String, String>> EXTRA = new ConcurrentHashMap<StandInData.Passenger, Map<String, String>>();
	/** The passengers of sessions that are not logged in. */
	private static final Map<String, List<StandInData.Passenger>> BY_SESSION = new ConcurrentHashMap<String, List<StandInData.Passenger>>();
	/** The platform's contacts per customer id, each a map of its JSON fields. */
	private static final Map<String, List<Map<String, Object>>> CONTACTS = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	private static int nextContactId = 1;
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final String[] EXTRA_FIELDS = { "email", "sex_code", "born_date", "gat_valid_date_end", "country_code" };

	static void register() {
		String kyfw = RailwaySite.KYFW, platform = MakerServer.PLATFORM;
		Exchange.route(kyfw, "otn/passengers/query", ex -> query(ex));
		Exchange.route(kyfw, "otn/passengers/add", ex -> add(ex));
		Exchange.route(kyfw, "otn/passengers/edit", ex -> edit(ex));
		Exchange.route(kyfw, "otn/passengers/delete", ex -> delete(ex));
		Exchange.route(platform, "trainfinder2/contact/list", ex -> Json.ok(contacts(ex)));
		Exchange.route(platform, "trainfinder2/contact/add", ex -> addContact(ex, contact(ex.get("contact"))));
		Exchange.route(platform, "trainfinder2/contact/edit", ex -> editContact(ex));
		Exchange.route(platform, "trainfinder2/contact/delete", ex -> deleteContact(ex));
		Exchange.route(platform, "trainfinder2/contact/addMulti", ex -> addContacts(ex));
	}

	// ---- the railway account's passengers

	private static StandInData.Account account(Exchange ex) {
		return StandInData.accountOf(ex.session());
	}

	private static List<StandInData.Passenger> passengers(Exchange ex) {
		StandInData.Account account = account(ex);
		if (account != null) {
			return account.passengers;
		}
		return BY_SESSION.computeIfAbsent(ex.session(), s -> new ArrayList<StandInData.Passenger>());
	}

	private static String query(Exchange ex) throws Exception {
		StandInData.Account account = account(ex);
		List<Object> list = new ArrayList<Object>();
		synchronized (PassengerSite.class) {
			for (StandInData.Passenger p : passengers(ex)) {
				Map<String, Object> json = Json.object("passenger_name", p.name, "passenger_id_type_code", p.idTypeCode,
						"passenger_id_no", p.idNo, "passenger_id_type_name", idTypeName(p.idTypeCode),
						"passenger_type", p.typeCode, "mobile_no", p.mobile, "check_status", status(p.idTypeCode, p.idNo),
						"is_user_self", account != null && p.name.equals(account.realName) ? "Y" : "N");
				Map<String, String> extra = EXTRA.get(p);
				for (String f : EXTRA_FIELDS) {
					json.put(f, extra == null || extra.get(f) == null ? "" : extra.get(f));
				}
				list.add(json);
			}
		}
		return Json.ok(list);
	}

	private static String add(Exchange ex) throws Exception {
		String refused = check(ex.get("passenger_name"), ex.get("passenger_id_type_code"), ex.get("passenger_id_no"));
		if (refused != null) {
			return Json.error(1, refused);
		}
		synchronized (PassengerSite.class) {
			List<StandInData.Passenger> list = passengers(ex);
			if (find(list, ex.get("passenger_id_type_code"), ex.get("passenger_id_no")) != null) {
				return Json.error(1, "证件号码为" + ex.get("passenger_id_no") + "的乘客已存在，请勿重复添加");
			}
			StandInData.Passenger p = new StandInData.Passenger(ex.get("passenger_name"), ex.get("passenger_id_type_code"),
					ex.get("passenger_id_no"), ex.get("mobile_no"), ex.get("passenger_type"));
			list.add(p);
			EXTRA.put(p, extra(ex));
		}
		return Json.ok(null);
	}

	private static String edit(Exchange ex) throws Exception {
		String refused = check(ex.get("passenger_name"), ex.get("passenger_id_type_code"), ex.get("passenger_id_no"));
		if (refused != null) {
			return Json.error(1, refused);
		}
		synchronized (PassengerSite.class) {
			List<StandInData.Passenger> list = passengers(ex);
			StandInData.Passenger p = find(list, ex.get("old_passenger_id_type_code"), ex.get("old_passenger_id_no"));
			if (p == null) {
				return Json.error(1, "乘客不存在");
			}
			StandInData.Passenger other = find(list, ex.get("passenger_id_type_code"), ex.get("passenger_id_no"));
			if (other != null && other != p) {
				return Json.error(1, "证件号码为" + ex.get("passenger_id_no") + "的乘客已存在，请勿重复添加");
			}
			p.name = ex.get("passenger_name");
			p.idTypeCode = ex.get("passenger_id_type_code");
			p.idNo = ex.get("passenger_id_no");
			p.mobile = ex.get("mobile_no");
			p.typeCode = ex.get("passenger_type");
			EXTRA.put(p, extra(ex));
		}
		return Json.ok(null);
	}

	private static String delete(Exchange ex) throws Exception {
		StandInData.Account account = account(ex);
		synchronized (PassengerSite.class) {
			List<StandInData.Passenger> list = passengers(ex);
			StandInData.Passenger p = find(list, ex.get("passenger_id_type_code"), ex.get("passenger_id_no"));
			if (p == null || !p.name.equals(ex.get("passenger_name"))) {
				return Json.error(1, "乘客不存在");
			}
			if (account != null && p.name.equals(account.realName)) {
				return Json.error(1, "不能删除本人");
			}
			list.remove(p);
			EXTRA.remove(p);
		}
		return Json.ok(null);
	}

	private static Map<String, String> extra(Exchange ex) {
		Map<String, String> extra = new LinkedHashMap<String, String>();
		for (String f : EXTRA_FIELDS) {
			extra.put(f, ex.get(f));
		}
		return extra;
	}

	private static StandInData.Passenger find(List<StandInData.Passenger> list, String idTypeCode, String idNo) {
		for (StandInData.Passenger p : list) {
			if (p.idTypeCode.equals(idTypeCode) && p.idNo.equalsIgnoreCase(idNo)) {
				return p;
			}
		}
		return null;
	}

	// ---- checks and names

	/** The site's own refusal of a name or ID number, or null. */
	static String check(String name, String idTypeCode, String idNo) {
		if (name == null || name.trim().isEmpty()) {
			return "请输入乘客姓名";
		}
		if (idNo == null || idNo.trim().isEmpty()) {
			return "请输入证件号码";
		}
		if ("1".equals(idTypeCode) && !isResidentIdNo(idNo)) {
			return "请正确输入18位的证件号码";
		}
		return null;
	}

	/** 18 characters, a date of birth, and the check character of GB 11643. */
	static boolean isResidentIdNo(String no) {
		if (no == null || !no.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		try {
			java.time.LocalDate.parse(no.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
		} catch (Exception e) {
			return false;
		}
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (no.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(no.charAt(17));
	}

	/** Resident ID numbers that pass the check are verified; other documents await verification at a station. */
	static String status(String idTypeCode, String idNo) {
		return "1".equals(idTypeCode) && isResidentIdNo(idNo) ? "已通过" : "请报验";
	}

	static String idTypeName(String code) {
		for (Object t : StandInData.CARD_TYPES) {
			@SuppressWarnings("unchecked")
			Map<String, Object> type = (Map<String, Object>) t;
			if (type.get("code").equals(code)) {
				return (String) type.get("name");
			}
		}
		return "";
	}

	// ---- the platform's contacts

	/** The customer the request names, or the session when it names none. */
	private static List<Map<String, Object>> contactsOf(Exchange ex, Object customerId) {
		String key = customerId == null || customerId.toString().isEmpty() ? "session:" + ex.session() : customerId.toString();
		return CONTACTS.computeIfAbsent(key, k -> new ArrayList<Map<String, Object>>());
	}

	private static List<Map<String, Object>> contacts(Exchange ex) {
		synchronized (PassengerSite.class) {
			return new ArrayList<Map<String, Object>>(contactsOf(ex, ex.get("customerId")));
		}
	}

	private static Map<String, Object> contact(String json) throws Exception {
		return json == null || json.isEmpty() ? null : MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {
		});
	}

	private static String str(Map<String, Object> c, String key) {
		Object v = c.get(key);
		return v == null ? null : v.toString();
	}

	private static Map<String, Object> findContact(List<Map<String, Object>> list, String idType, String idNo) {
		for (Map<String, Object> c : list) {
			if (String.valueOf(str(c, "idType")).equals(idType) && String.valueOf(str(c, "idNo")).equalsIgnoreCase(idNo)) {
				return c;
			}
		}
		return null;
	}

	private static String addContact(Exchange ex, Map<String, Object> c) throws Exception {
		if (c == null) {
			return Json.error(1, "联系人信息有误");
		}
		String refused = check(str(c, "name"), str(c, "idType"), str(c, "idNo"));
		if (refused != null) {
			return Json.error(1, refused);
		}
		synchronized (PassengerSite.class) {
			List<Map<String, Object>> list = contactsOf(ex, c.get("customerId"));
			if (findContact(list, str(c, "idType"), str(c, "idNo")) != null) {
				return Json.error(1, "证件号码为" + str(c, "idNo") + "的联系人已存在，请勿重复添加");
			}
			c.put("id", String.valueOf(nextContactId++));
			c.put("idTypeName", idTypeName(str(c, "idType")));
			list.add(c);
		}
		return Json.ok(c);
	}

	private static String editContact(Exchange ex) throws Exception {
		Map<String, Object> c = contact(ex.get("contact"));
		if (c == null) {
			return Json.error(1, "联系人信息有误");
		}
		String refused = check(str(c, "name"), str(c, "idType"), str(c, "idNo"));
		if (refused != null) {
			return Json.error(1, refused);
		}
		synchronized (PassengerSite.class) {
			List<Map<String, Object>> list = contactsOf(ex, c.get("customerId"));
			for (int i = 0; i < list.size(); i++) {
				if (ex.get("id").equals(str(list.get(i), "id"))) {
					Map<String, Object> other = findContact(list, str(c, "idType"), str(c, "idNo"));
					if (other != null && other != list.get(i)) {
						return Json.error(1, "证件号码为" + str(c, "idNo") + "的联系人已存在，请勿重复添加");
					}
					c.put("id", ex.get("id"));
					c.put("idTypeName", idTypeName(str(c, "idType")));
					list.set(i, c);
					return Json.ok(c);
				}
			}
		}
		return Json.error(1, "联系人不存在");
	}

	private static String deleteContact(Exchange ex) throws Exception {
		synchronized (PassengerSite.class) {
			List<Map<String, Object>> list = contactsOf(ex, ex.get("customerId"));
			for (Map<String, Object> c : list) {
				if (ex.get("id").equals(str(c, "id"))) {
					list.remove(c);
					return Json.ok(null);
				}
			}
		}
		return Json.error(1, "联系人不存在");
	}

	/** Adds each contact not yet on its customer's list; answers the whole list of the first one's customer. */
	private static String addContacts(Exchange ex) throws Exception {
		List<Map<String, Object>> given = ex.get("contactList").isEmpty() ? new ArrayList<Map<String, Object>>()
				: MAPPER.readValue(ex.get("contactList"), new TypeReference<List<Map<String, Object>>>() {
				});
		Object customerId = given.isEmpty() ? null : given.get(0).get("customerId");
		for (Map<String, Object> c : given) {
			addContact(ex, c);
		}
		synchronized (PassengerSite.class) {
			return Json.ok(new ArrayList<Map<String, Object>>(contactsOf(ex, customerId)));
		}
	}
}
