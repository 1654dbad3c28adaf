package standin;

/**
 * Stand-in for the railway site's older ticket pages (dynamic.12306.cn) that the legacy booking path reads, which cannot be reached here. Answers are computed from the request and {@link StandInData}.
 */
final class TicketDetailSite {

	private TicketDetailSite() {
	}

	static void register() {
	}
}
