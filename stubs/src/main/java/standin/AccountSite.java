package standin;

/**
 * Stand-in for the railway site's accounts: login, verify codes, registration, profile, passengers (kyfw.12306.cn), and the agent platform's contacts, which cannot be reached here. Answers are computed from the request and
 * {@link StandInData}.
 */
final class AccountSite {

	private AccountSite() {
	}

	static void register() {
	}
}
