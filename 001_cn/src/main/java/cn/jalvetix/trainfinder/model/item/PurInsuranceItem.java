package cn.jalvetix.trainfinder.model.item;

/**
 * An insurance of a purchase-platform order: its amount and the ticket price it goes with.
 */
public class PurInsuranceItem extends Item {
	public String amount;
	public String ticketPrice;
}
