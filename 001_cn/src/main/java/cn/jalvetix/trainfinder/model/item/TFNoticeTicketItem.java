package cn.jalvetix.trainfinder.model.item;

/**
 * A train watched for left tickets (余票提醒), as stored in the notice table; is_noticed is "Y" once a notice was shown, "Over" when the watch has ended.
 */
public class TFNoticeTicketItem extends Item {
	public String id_from_create_time;
	public String station_train_code;
	public String train_no;
	public String seat_type;
	public String from_station_name;
	public String from_station_telecode;
	public String to_station_name;
	public String to_station_telecode;
	public String start_time;
	public String arrive_time;
	public String notice_start_date;
	public String notice_end_date;
	public String notice_history_date_time;
	public String is_noticed;
	/** "Y" when the from station is where the train starts. */
	public String isFirstStation;
	/** "Y" when the to station is where the train ends. */
	public String isLastStation;

	public boolean isNoticed() {
		return "Y".equals(is_noticed);
	}
}
