/*
 * Holds one flight from a search result: airline, aircraft type, dates and times, terminals, both
 * airports with their cities, the parts of the lowest adult fare, and the cabins with their
 * prices. Each cabin is created through getNewEntrySeat. Its Prices are filled by calling the
 * setters and then addToList once per price entry. The cabin is then passed to addEntrySeat, which
 * keeps cabins sorted by ascending total and selects the cheapest. Totals are computed by parsing
 * string fields as integers, falling back to 0 or an empty string when parsing fails.
 */
package cn.jalvetix.trainfinder.model.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FlightItem extends Item {
	public String								id;
	public AirlineCompany						airlineCompany			= new AirlineCompany();
	public AirplaneType							airplaneType			= new AirplaneType();
	public String								flightTime;
	public String								depDate;
	public String								depDateTime;
	public String								arrDate;
	public String								arrDateTime;
	
	public int									lowestAdultTicketPrice;				// 最低成人经济舱价格
	public String								lowestAdultTicketPriceDiscount;		// 最低成人经济舱折扣
	public String								adultFuelSurcharges;				// 成人燃油费
	public String								adultAirportConstructionFee;		// 成人机建费
	
	public String								depTerminal;
	public String								arrTerminal;
	public String   stopNum; // 经停数
	public String	code; // 航班号
	
	public DepArrAirport						depAirport				= new DepArrAirport();
	public DepArrAirport						arrAirport				= new DepArrAirport();
	/**
	 * Kept in ascending order of EntrySeat.getTotalPrice by addEntrySeat; adding to this list
	 * directly skips both the sort and the selection update.
	 */
	public List<FlightItem.EntrySeat>			cabins					= new ArrayList<FlightItem.EntrySeat>();
	/**
	 * Reset to the cheapest cabin on every addEntrySeat call, so a choice made with
	 * setSelectedEntrySeat is lost if more cabins are added afterwards.
	 */
	public FlightItem.EntrySeat					mSelectedEntrySeat		= null;							// 选中的舱位
	public FlightItem.EntryPrice				mLowestAdultCabinPrice	= new FlightItem.EntryPrice();
	
	public class AirlineCompany {
		public String	id;
		public String	code;
		public String	name;
		public String	shortName;
		public String	serviceLine;
	}
	
	public class DepArrAirport {
		public String	id;
		public String	code;
		public String	shortName;
		public String	shortNamePinyin;
		public String	fullName;
		public BelongCity	belongCity	= new BelongCity();
		public class BelongCity {
			public String	id;
			public String	name;
			public String	namePinyin;
			public String	flightCityCode;
			public String	flightCityHotIndex;
		}
	}
	
	public class AirplaneType {
		public String	id;
		public String	code;
		public String	description;
	}
	
	public class EntrySeat {
		public String			code;
		public String			name;
		public String			changeRule;
		public String			canAutoIssue;
		public String			adultTicketPriceDiscount;
		public String			adultTicketPrice;
		public String			avaiTicketNum;
		public Prices			prices					= new Prices();
		
		// 以第一个价格项的总价为准
		public int getTotalPrice() {
			int price = 0;
			// getListItem returns null when nothing has been committed, so a cabin with no price
			// entry totals 0.
			FlightItem.EntryPrice entryPrice =  prices.getListItem(0);
			if(entryPrice != null){
				price = entryPrice.getTotalPrice();
			}
			
			return price;
		}
		
		public class Prices {
			private List<EntryPrice>			list	= new ArrayList<EntryPrice>();
			/**
			 * Staging entry that the setters write into; it reaches list only when addToList is
			 * called, and addToList then swaps in a fresh one so later setter calls start the next
			 * entry.
			 */
			private EntryPrice					entryPrice	= new EntryPrice();
			
			public void setTicketPrice(String ticketPrice) {
				entryPrice.ticketPrice = ticketPrice;
			}
			
			public void setTicketParPrice(String ticketParPrice) {
				entryPrice.ticketParPrice = ticketParPrice;
			}
			
			public void setTicketParPriceDiscount(String ticketParPriceDiscount) {
				entryPrice.ticketParPriceDiscount = ticketParPriceDiscount;
			}
			
			public void setRefundPercent(String refundPercent) {
				entryPrice.refundPercent = refundPercent;
			}
			
			public void setRefund(String refund) {
				entryPrice.refund = refund;
			}
			
			public void setAirportConstructionFee(String airportConstructionFee) {
				entryPrice.airportConstructionFee = airportConstructionFee;
			}
			
			public void setFuelSurcharges(String fuelSurcharges) {
				entryPrice.fuelSurcharges = fuelSurcharges;
			}
			
			public void setPassengerType(String passengerType) {
				entryPrice.passengerType = passengerType;
			}
			
			public void addToList() {
				list.add(entryPrice);
				entryPrice = new EntryPrice();
			}
			
			public List<EntryPrice> getList() {
				return list;
			}
			
			public int getListSize() {
				return list.size();
			}
			
			public EntryPrice getListItem(int index) {
				// Returns null instead of throwing for a negative index or one at or past the end
				// of the list.
				return (list != null && index < list.size() && index >= 0) ? list.get(index) : null;
			}
		}
		
	}
	
	public class EntryPrice {
		public String				ticketPrice;
		public String				ticketParPriceDiscount;
		public String				ticketParPrice;
		public String				refundPercent;
		public String				refund;
		public String				airportConstructionFee;
		public String				fuelSurcharges;
		public String				passengerType;
		
		public int	getTotalPrice() {
			int price = 0;
			try {
				// Integer.valueOf throws NumberFormatException on null or non-numeric text, and
				// the catch leaves price at 0 because it is assigned only after all three parses
				// succeed; e.g. ticket "1200", airport "50", fuel "0" give 1250.
				int ticket = Integer.valueOf(ticketPrice);
				int airport = Integer.valueOf(airportConstructionFee);
				price = Integer.valueOf(fuelSurcharges) + (ticket + airport);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return price;
		}
		
	}
	
	// -------------------------成人的最低全价（机票，机建费，燃油费全部算在内）--------------------------
	public String getLowsetTotalPrice() {
		String price = "";
			try {
				// Sums the airport construction fee, lowestAdultTicketPrice and the fuel
				// surcharge; e.g. "50", 800 and "0" give "850". If either string fails to parse,
				// the empty string is returned.
				int adultPrice = Integer.valueOf(adultAirportConstructionFee);
				int childrenPrice = Integer.valueOf(adultFuelSurcharges);
			
				price  = String.valueOf(adultPrice  + lowestAdultTicketPrice + childrenPrice);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return price;
	}
	
	/**
	 * EntrySeat is an inner class that needs an enclosing FlightItem, so code outside this class
	 * creates cabins here.
	 */
	public FlightItem.EntrySeat getNewEntrySeat() {
		return new FlightItem.EntrySeat();
	}
	

	public void addEntrySeat(FlightItem.EntrySeat item) {
		cabins.add(item);
		// Compares by total price only. Equal totals return 0, and Collections.sort is stable, so
		// such cabins keep their insertion order. Cabins whose prices fail to parse total 0 and
		// sort first.
		Comparator comparator = new Comparator() {
			
			public int compare(Object arg0, Object arg1) {
				FlightItem.EntrySeat seat0 = (FlightItem.EntrySeat)arg0;
				FlightItem.EntrySeat seat1 = (FlightItem.EntrySeat)arg1;
				return compareEntrySeats(seat0,seat1);  
			}

			public int compareEntrySeats(EntrySeat arg0, EntrySeat arg1) {
				int result = 0;
				if(arg0.getTotalPrice() > arg1.getTotalPrice()){
					result = 1;
				}
				else if(arg0.getTotalPrice() < arg1.getTotalPrice()){
					result = -1;
				}
				return result;
			}
		};
		// The whole list is re-sorted on every add, then the selection moves to the first,
		// cheapest cabin.
		java.util.Collections.sort(cabins, comparator);
		if (cabins.size() > 0) {
			mSelectedEntrySeat = cabins.get(0); 				
		}
	}

	public void setSelectedEntrySeat(int index){
		// index must lie within cabins, otherwise List.get throws IndexOutOfBoundsException.
		mSelectedEntrySeat = cabins.get(index);
	}

	
}
