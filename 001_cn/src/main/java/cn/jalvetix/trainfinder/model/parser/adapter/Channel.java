package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * A payment channel the server offers ("0" cash on delivery, "1" net bank, "2" Tenpay, "3"
 * Alipay) and its priority: the smallest non-negative value is preferred.
 */
public class Channel {
	private String channel;
	private String priority;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}
}
