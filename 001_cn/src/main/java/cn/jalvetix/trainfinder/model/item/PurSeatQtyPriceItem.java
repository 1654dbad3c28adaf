package cn.jalvetix.trainfinder.model.item;

/**
 * One seat class of a purchase-platform train: its name, code, price, and whether tickets are
 * left (a quantity other than empty, "0", "无" or "--").
 */
public class PurSeatQtyPriceItem extends Item {
	public String name;
	public String code;
	public String price;
	public boolean isHasTicket;

	public PurSeatQtyPriceItem(String name, String quantity, String price, String priceDiscount) {
		this.name = name;
		this.price = price;
		isHasTicket = quantity != null && quantity.trim().length() > 0 && !"0".equals(quantity.trim())
				&& !"无".equals(quantity.trim()) && !"--".equals(quantity.trim());
	}
}
