/*
 * Holds one train from a ticket query: codes, stations, times, the availability string for each
 * seat class, and prepared Spanned texts for a list adapter. Some query fields start with fixed
 * defaults and the rest start null, 0 or false. Price details live in a TFTicketPriceItem that is
 * set from outside or created lazily by getPriceList. isWithPrices reports only whether that
 * object exists.
 */
package cn.jalvetix.trainfinder.model.item;

import android.text.Spanned;

import com.jalvetix.train12306.response.QueryTicketResponse;

import java.util.List;

public class TFTicketItem extends Item {
	public long                   arrive_time_long;
	public String                 arrive_time;
	public String                 end_station_name;
	public String                 end_station_telecode;
	public String                 from_station_backup_1;
	public String                 from_station_name;

	public String                 from_station_no;
	public String                 from_station_telecode;
	public String                 from_station_telecode_name;
	public String                 principalSeat;
	/**
	 * Seat entries from QueryTicketResponse; null until assigned.
	 */
	public List<QueryTicketResponse.SeatInfo> seatArray;

	public String                 include_student  = "00";
	public String                 lishi;
	public long                   lishiInMills;
	public String                 location_code;
	public String                 mmStr;
	public String                 new_yp_info;
	public String                 control_day;
	/**
	 * Default time window covering the whole day.
	 */
	public String                 round_start_time_str = "00:00--24:00";
	public String                 round_train_date;
	public String                 seattype_num;
	public String                 sale_time;
	public String                 secretStr;
	public String                 single_round_type = "1";
	public String                 start_station_name;
	public String                 start_station_telecode;
	public String                 start_time_str;
	public String                 station_train_code;
	public String                 ticket_backup_2;
	public String                 ticket_backup_3;
	public String                 ticket_backup_4;
	public String                 to_station_backup_1;
	public String                 to_station_name;
	public String                 to_station_no;
	public String                 to_station_telecode;
	public String                 to_station_telecode_name;

	/**
	 * A #-separated list of six codes with a trailing separator.
	 */
	public String                 train_class_arr  = "QB#D#Z#T#K#QT#";
	public String                 train_date;
	public String                 train_pass_type  = "QB";
	public String                 train_start_time;
	public long                   train_start_time_long;
	public String                 trainno3;

	public String                 ypInfoDetail;

	public String                 ticketSaleDateTime = null;

	public String                 advancedSoftSleeper;         // 高级软卧

	public String                 businessSeat;                // 商务座
	public String                 firstClassSeat;              // 一等座
	public String                 hardSeat;                    // 硬座
	public String                 hardSleeper;                 // 硬卧
	public boolean                isEnabled        = true;     // 是否可用
	public boolean                isUnderSales;                // 是否正在售票
	public String                 noSeat;                      // 无座
	public String                 otherSeat;                   // 其他
	public String                 secondClassSeat;             // 二等座
	public String                 softSeat;                    // 软座
	public String                 softSleeper;                 // 软卧

	/**
	 * Stays null until setPriceList or getPriceList runs; isWithPrices tests exactly this.
	 */
	private TFTicketPriceItem     mPriceList       = null;

	public boolean                isFirstStation   = false;
	public boolean                isLastStation    = false;

	public int                    arriveTimeInMinutes = 0;

	/**
	 * 带格式的票价信息
	 */
	public Spanned                seatClassPriceStringForAdapter;
	/**
	 * 带格式的余票信息
	 */
	public Spanned                seatClassLeftStringForAdapter;
	
	/**
	 * 查询当前座位余票信息
	 */
	public Spanned				  seatClassLeftStringDisableForAdapter;	  

	// ------------------------------
	
	public void setPriceList(TFTicketPriceItem pPriceList){
		mPriceList = pPriceList;
	}
	
	/**
	 * 获取线路价格明细列表
	 * 
	 * @return
	 */
	public TFTicketPriceItem getPriceList() {
		// getPriceList never returns null, but calling it makes isWithPrices true even if no
		// prices were ever filled in.
		if (mPriceList == null){
			mPriceList =  new TFTicketPriceItem(); 
		}
		return mPriceList;
	}


	public boolean isWithPrices() {
		// Checks only that a price object exists, not that it holds any prices, unlike
		// PurTicketItem.isWithPrices, which requires a non-empty list.
		return mPriceList != null;
	}

}
