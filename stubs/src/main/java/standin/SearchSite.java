package standin;

/**
 * Stand-in for the railway site's train search: stations, trains, stops and prices (kyfw.12306.cn), which cannot be reached here. Answers are computed from the request and
 * {@link StandInData}.
 */
final class SearchSite {

	private SearchSite() {
	}

	static void register() {
	}
}
