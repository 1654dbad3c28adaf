package cn.jalvetix.trainfinder.model.item;

/**
 * A push message as stored and listed: title, content and the time it came.
 */
public class BDPushDataItem extends Item {
	public String title;
	public String content;
	public String dateTime;
}
