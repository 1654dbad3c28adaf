/*
 * Holds one ticket's passenger, train, station, seat, price, insurance and order data, including
 * fields describing a changed ticket. It also carries flags for which actions apply. The two
 * setters turn a string flag into a boolean.
 */
package cn.jalvetix.trainfinder.model.item;

public class TFTicketInfoItem extends Item{

	public String ticketKey;
	public long departureDateTimeInMills; //起始出发时间的毫秒数
	public String passengerName;
	/**
	 * Every new ticket starts with this value until a caller overwrites it.
	 */
	public String passengerMobile = "114"; //114是默认值
	public String seatNumber;
	public String ticketStatus;
	public String orderNumber;
	public String orderStatus;
	public String orderStatusCode;
	public String trainNo;
	public String fromStationName;
	public String fromStationCode;
	public String toStationName;
	public String toStationCode;
	public String fromStationTime;
	public String toStationTime;
	public String insurenceNo;
	public String insurenceName;
	public String insurencePrice;
	public String insurenceUrl;
	public String totalPrice;
	public String price;
	public String priceForIka;
	
	public String seqNo;
	public String carriageNumber; //车厢号
	public String orderAction;
	
	public String newTrain_date;  //二代格式的日期字符串（出发日期）
	public String new_ticket_type_code; //车票类型代码（二代）
	public String newStart_time; //新的出发时间
	public String newCoach_name; //新车厢名
	public String newCoach_no; //新车厢号
	public String newSeat_name; //新座位名
	public String newSeat_no; //新座位号
	public String newSeat_type_code; //新座位代码
	public String balance;
	public String new_batch_no; //新的批次号
	
	public String cardType; //二代证件类型名
	public String cardTypeCode; //二代证件类型
	public String ticketType; //车票类型名字（二代）
	public String seatTypeName;
	public String seatTypeCode;
	public String mobile;
	public String cardId; //二代证件号码
	public String trainStartDate;
	public String newTrain_dateForResign; //二代格式的日期字符串（出发日期）

	// 是否正在改签（12306 原始状态）
	public boolean isResignOrderInUnComplete = false;
	// 支付完成状态的订单是否可以退票
	public boolean isCanRefundInCompleted = false;
	// 支付完成状态的订单是否可以改签
	public boolean isCanResignInCompleted = false;
	// 未完成状态的订单是否能够支付并取消
	public boolean isCanPayCancelOrderInUncomplete = true;
	
	// 是否可退
	public boolean isRefundable = false;
	// 是否可改签
	public boolean isResignable = false;
	
	// 用来给买保险查询使用的index
	public String indexForInsurance = null;
	
	/**
	 * Only the exact string "Y" sets isRefundable; null, "N" or anything else clears it,
	 * overwriting an earlier true.
	 */
	public void setRefundable(String pStr) {
		if ("Y".equals(pStr)) {
			isRefundable = true;
		}
		else {
			isRefundable = false;
		}
	}
	
	/**
	 * Same rule as setRefundable, applied to isResignable.
	 */
	public void setResignable(String pStr) {
		if ("Y".equals(pStr)) {
			isResignable = true;
		}
		else {
			isResignable = false;
		}
	}
}
