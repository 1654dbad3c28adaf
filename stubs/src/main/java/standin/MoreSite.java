package standin;

/**
 * Stand-in for the maker's servers behind the "more" tab, the agencies and the more-apps lists (*.example), which cannot be reached here. Answers are computed from the request and
 * {@link StandInData}.
 */
final class MoreSite {

	private MoreSite() {
	}

	static void register() {
	}
}
