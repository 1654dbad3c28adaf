package cn.jalvetix.trainfinder.model.item;

/**
 * A passenger of the ticket order form, with the fields as the rules name them; the codes are the railway codes.
 */
public class TFPassengerItem extends Item {
	public String passenger_name;
	public String passenger_id_type_code;
	public String passenger_id_no;
	public String mobile_no;
	public String passenger_type;
	public String seat_type_code;
	public String ticket_type_code;
	/** "Y" to save the passenger as a contact, "N" not to. */
	public String isSaveContact;
	public String first_letter;
	public String recordCount;
}
