package standin;

/**
 * Stand-in for the railway site's older account pages (dynamic.12306.cn): registering an account and the profile, which cannot be reached here. Answers are computed from the request and {@link StandInData}.
 */
final class RegisterSite {

	private RegisterSite() {
	}

	static void register() {
	}
}
