package cn.jalvetix.trainfinder.model.item;

/**
 * An insurance offered for a ticket (insurances>insurance{ticketKey,name,amount}).
 */
public class TFPayIkaInsuranceItem extends Item {
	public String ticketKey;
	public String name;
	public String amount;
}
