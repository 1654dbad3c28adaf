package cn.jalvetix.trainfinder.item;

/**
 * The ticket the order is placed for, written as JSON for the place-order action: the ticket
 * detail's key, token, location and leftTicketStr.
 */
public class TicketJson {
	public String key;
	public String token;
	public String location;
	public String leftTicketStr;
}
