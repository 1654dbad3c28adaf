package cn.jalvetix.trainfinder.model.item;

/**
 * Base of the data items that the parsers, adapters and services pass around.
 */
public class Item {
	public String seatType;

	public Item() {
	}
}
