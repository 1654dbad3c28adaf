package cn.jalvetix.trainfinder.model.item;

/**
 * A choice in the seat-type, ticket-type or card-type lists: the railway code and its name.
 */
public class TFTicketCardSeatTypeItem extends Item {
	public String typeCode;
	public String typeName;
}
