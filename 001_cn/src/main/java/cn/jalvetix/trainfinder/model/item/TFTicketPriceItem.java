package cn.jalvetix.trainfinder.model.item;

/**
 * The prices of one train, one per seat class, in the same seat-class fields that TFTicketItem
 * uses for the ticket counts.
 */
public class TFTicketPriceItem extends TFTicketItem {
}
