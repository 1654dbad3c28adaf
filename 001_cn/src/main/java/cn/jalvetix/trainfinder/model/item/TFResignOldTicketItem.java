package cn.jalvetix.trainfinder.model.item;

/**
 * The ticket being changed (改签): what it was booked for.
 */
public class TFResignOldTicketItem extends Item {
	public String passenger_name;
	public String passenger_id_type_name;
	public String passenger_id_no;
	public String ticket_type;
	public String train_no;
	public String start_station;
	public String end_station;
	public String start_date;
	public String start_time;
	public String end_time;
	public String seat_type;
	public String carrage_num;
	public String seat_num;
	public String price;
}
