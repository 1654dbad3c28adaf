package cn.jalvetix.trainfinder.model.item;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A planned journey with a change of trains, stored in the "transit" table: the stations, the two
 * (or three) trains, and for each part its order state (0 none, 1 ordered and unpaid, 2 paid) with
 * the order's sequence number.
 */
@DatabaseTable(tableName = "transit")
public class TransitItem {

	@DatabaseField(generatedId = true, columnName = "id")
	public int mTransitId;
	@DatabaseField(columnName = "user_name")
	public String mUserName;
	@DatabaseField(columnName = "from_station_name")
	public String mFromStationName;
	@DatabaseField(columnName = "from_station_code")
	public String mFromStationCode;
	@DatabaseField(columnName = "transit_station_name1")
	public String mTransitStationName1;
	@DatabaseField(columnName = "transit_station_code1")
	public String mTransitStationCode1;
	@DatabaseField(columnName = "transit_station_name2")
	public String mTransitStationName2;
	@DatabaseField(columnName = "transit_station_code2")
	public String mTransitStationCode2;
	@DatabaseField(columnName = "transit_station2_code1")
	public String mTransitStation2Code1;
	@DatabaseField(columnName = "to_station_name")
	public String mToStationName;
	@DatabaseField(columnName = "to_station_code")
	public String mToStationCode;
	@DatabaseField(columnName = "first_train_code")
	public String mFirstTrainCode;
	@DatabaseField(columnName = "first_train_no")
	public String mFirstTrainNo;
	@DatabaseField(columnName = "first_running_time")
	public String mFirstRunningTime;
	@DatabaseField(columnName = "second_train_code")
	public String mSecondTrainCode;
	@DatabaseField(columnName = "second_train_no")
	public String mSecondTrainNo;
	@DatabaseField(columnName = "second_running_time")
	public String mSecondRunningTime;
	@DatabaseField(columnName = "start_date")
	public String mStartDate;
	@DatabaseField(columnName = "start_time")
	public String mStartTime;
	@DatabaseField(columnName = "transit_arrive_date")
	public String mTransitArriveDate;
	@DatabaseField(columnName = "transit_arrive_time")
	public String mTransitArriveTime;
	@DatabaseField(columnName = "transit_time_stop")
	public String mTransitTimeStop;
	@DatabaseField(columnName = "transit_start_date")
	public String mTransitStartDate;
	@DatabaseField(columnName = "transit_start_time")
	public String mTransitStartTime;
	@DatabaseField(columnName = "arrive_date")
	public String mArriveDate;
	@DatabaseField(columnName = "arrive_time")
	public String mArriveTime;
	@DatabaseField(columnName = "sequence_no1")
	public String mSequenceNo1;
	@DatabaseField(columnName = "sequence_no2")
	public String mSequenceNo2;
	@DatabaseField(columnName = "sequence_no3")
	public String mSequenceNo3;
	@DatabaseField(columnName = "first_order_status")
	public int mFirstOrderStatus;
	@DatabaseField(columnName = "second_order_status")
	public int mSecondOrderStatus;
	@DatabaseField(columnName = "third_order_status")
	public int mThirdOrderStatus;

	public TransitItem() {
	}
}
