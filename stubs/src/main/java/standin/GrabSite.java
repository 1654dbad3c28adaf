package standin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the railway site's automatic order of a grab (kyfw.12306.cn), which cannot be reached
 * here: a signed-in session orders seats of a class on a train for some of its account's passengers
 * through {@link StandInData#placeOrder}, refused while too few seats are left; a verify code, when one is
 * given (the grab's confirm screen), must be the order code last shown to the session, and on a busy day
 * (few seats left) one is wanted. The platform
 * (api.example) counts the trains grabs got seats on.
 */
final class GrabSite {

	private GrabSite() {
	}

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** How often each train was reported by a grab. */
	private static final Map<String, Integer> REPORTS = new ConcurrentHashMap<String, Integer>();

	static void register() {
		Exchange.route(RailwaySite.KYFW, "otn/confirmPassenger/autoSubmitOrderRequest", ex -> submit(ex));
		Exchange.route(MakerServer.PLATFORM, "trainfinder2/grab/report", ex -> Json.ok(REPORTS.merge(ex.get("train_id"), 1, Integer::sum)));
	}

	private static String submit(Exchange ex) throws Exception {
		StandInData.Account account = StandInData.accountOf(ex.session());
		if (account == null) {
			return Json.error(302, "请先登录系统");
		}
		String code = ex.get("randCode");
		if (code != null && !code.isEmpty() && !code.equals(BookingSite.verifyCode(ex.session()))) {
			return Json.error(102, "验证码错误");
		}
		StandInData.Train t = StandInData.TRAINS.get(ex.get("train_code"));
		StandInData.SeatClass c = t == null ? null : BookingSite.seatClass(t, ex.get("seat_type"));
		if ((code == null || code.isEmpty()) && c != null && BookingSite.busy(t, ex.get("train_date"), c)) {
			return Json.error(102, "请输入验证码");
		}
		List<String> names = MAPPER.readValue(ex.get("passengers"), new TypeReference<List<String>>() {
		});
		StandInData.Order o = StandInData.placeOrder(account.loginName, ex.get("train_code"), ex.get("train_date"),
				ex.get("from_station"), ex.get("to_station"), ex.get("seat_type"), names.toArray(new String[0]));
		if (o == null) {
			return Json.error(1, "余票不足");
		}
		return Json.ok(BookingSite.placed(o));
	}
}
