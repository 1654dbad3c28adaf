package standin;

/**
 * Stand-in for the railway site's orders: booking, paying, cancelling, refunding and changing tickets (kyfw.12306.cn), which cannot be reached here. Answers are computed from the request and
 * {@link StandInData}.
 */
final class OrderSite {

	private OrderSite() {
	}

	static void register() {
	}
}
