package cn.jalvetix.trainfinder.model.item;

/**
 * An order of the purchase platform, by its sequence number.
 */
public class PurOrderItem extends Item {
	public String seq_no;
}
