package standin;

/**
 * Stand-in for the railway site's older pages (dynamic.12306.cn) that the rule-driven controllers read, which cannot be reached here. Answers are computed from the request and
 * {@link StandInData}.
 */
final class LegacySite {

	private LegacySite() {
	}

	static void register() {
	}
}
