/*
 * Holds one flight order: flight, times, prices and fees, contact and mailing data, and two
 * passenger lists, one for the order and one for its refund order. Passengers are created with
 * getPassengerInstance and appended through the add methods. The two check methods compare the
 * refund list against the order list, matching passengers by certificate number.
 */
package cn.jalvetix.trainfinder.model.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 机票订单详情item
 *
 */
public class FlightOrderItem extends Item implements Serializable{
	
	
	private static final long serialVersionUID = 1L;

	public String orderId;
	public String flightNum; // 航班号
	public String flightDate;  //起飞日期
	public String flightStartTime; //起飞时间
	public String flightArriveTime; //降落时间
	public String unitPrice;  // 共单价
	public String applyDate; 
	public String nowStamp;
	public String updateTime;
	public String totalPrice; //总价
	public String changeRule; 
	public String airCompany; //航空公司
	public String cabin; //舱位
	public String cabinName; //舱位名字
	public String status;
	public String statusValue;
	public String discount; // 折扣
	public String airCompanyCode; // 航空公司 code
	public String depTerminal; // 起飞 （航站楼）
	public String arrTerminal; // 降落 （航站楼）
	public String startAirport; 
	public String startAddress;
	public String arriveAirport;
	public String arriveAddress;
	public String oilFee;
	public String airPortBuildFee;
	public String contactMobile;
	public String contactName;
	public String insuranceFee; //保险
	public String postCode;
	public String isItineraryAddress; // 是否要求邮递行程单
	public String itineraryAddress; 
	public List<Passenger> passengerList = new ArrayList<Passenger>();
	public List<Passenger> refundOrderPassengerList = new ArrayList<Passenger>();
	
	/**
	 * As a non-static inner class, each Passenger holds a reference to its FlightOrderItem, which
	 * is serialized along with it.
	 */
	public class Passenger implements Serializable{

		public String passengerType; // 乘机人种类
		public String passengerName; // 乘机人姓名
		public String certType; // 证件类型
		public String certNum; //证件号码
		public String birthday; //出生日期
		public String gender; //性别
		public String insurance; // 保险
		public String mobile; //手机号码
	}
	
	public String getPirceOilAriport()
	{
		String price = "";
		try {
			// Adds unit price, oil fee and airport build fee; e.g. "1000", "0" and "50" give
			// "1050". A null or non-numeric field leaves the result as the empty string.
			int unit = Integer.valueOf(unitPrice);
			int oil = Integer.valueOf(oilFee);
			int air = Integer.valueOf(airPortBuildFee);
			price = String.valueOf(unit + oil  + air);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} 
		return price;
	}
	
	/**
	 * Passenger needs an enclosing order, so outside code creates passengers through this method.
	 */
	public Passenger getPassengerInstance() {
		return new Passenger();
	}
	
	public void addPassengerToList(Passenger item)
	{
		passengerList.add(item);
	}
	
	public List<Passenger> getPassengerList()
	{
		return passengerList;
	}
	
	
	public void addRefundOrderPassengerToList(Passenger item)
	{
		refundOrderPassengerList.add(item);
	}
	
	public List<Passenger> getRefundOrderPassengerList()
	{
		return refundOrderPassengerList;
	}
	
	/*
	 * 判断退票的订单中的乘机人的数目与当前的订单乘机人数目匹配
	 */
	public boolean isPassengerCountEqualRefundPasCount()
	{
		// Compares sizes only; two lists of equal length holding different passengers still give
		// true.
		int count = passengerList.size();
		int count2 = refundOrderPassengerList.size();
		boolean b = false;
		if(count == count2)
		{
			b = true;
		}
		return b;
	}
	
	/*
	 * 判断退票的订单中，当前乘机人是否存在
	 */
	public boolean isPassengerContainInRefund(Passenger passenger)
	{
		// Gives false for a null passenger or one without certNum. Refund entries that are null or
		// lack certNum are skipped, and names are not compared.
		if(passenger != null && passenger.certNum != null)
		{
			Iterator<Passenger> iterator = refundOrderPassengerList.iterator();
			while(iterator.hasNext())
			{
				Passenger p = iterator.next();
				if(p != null && p.certNum != null && p.certNum.equals(passenger.certNum))
				{
					return true;
				}
			}
		}
		
		return false;
	}

	
}
