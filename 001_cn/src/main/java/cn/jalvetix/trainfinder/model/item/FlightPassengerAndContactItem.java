/*
 * Collects the passengers and saved addresses for a flight booking, the chosen contact with the
 * itinerary-mailing choice, and five flightSubmitSuccess strings. Passenger and Address objects
 * come from the instance methods and are appended with the add methods. The clear methods empty a
 * list so it can be refilled.
 */
package cn.jalvetix.trainfinder.model.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FlightPassengerAndContactItem extends Item implements Serializable{
	private static final long serialVersionUID = 18888L;
	/**
	 * The getters return these lists themselves, so changes made by callers affect this object
	 * directly.
	 */
	private List<Passenger> passengersList = new ArrayList<Passenger>();
	private List<Address> addressList = new ArrayList<Address>();
	public String contactName;
	public String contactPostCode;
	public String contactAddress;
	public String contactMobile;
	public boolean contactIsNeedTravelItinerary;
	
	public String flightSubmitSuccessCode;
	public String flightSubmitSuccessMessage;
	public String flightSubmitSuccessExpireDate;
	public String flightSubmitSuccessTotalPrice;
	public String flightSubmitSuccessOrderId;	
	
	
	public class Passenger implements Serializable {
		
		public String certType; 
		public String certNum;
		public String passengerName;
		public String passengerType;
		public String genderType;
		public String mobile;
		public String birthDate;
	}
	
	public class Address implements Serializable {
		public String contactName;
		public String contactPostCode;
		public String contactAddress;
		public String contactMobile;
	}
	
	/**
	 * Passenger and Address are inner classes needing an enclosing instance, so these methods
	 * create them for outside code.
	 */
	public Passenger getPassengersInstance() {
		return new Passenger();
	}
	
	public void addPassengers(Passenger passengers) {
		this.passengersList.add(passengers);
	}
	
	public List<Passenger> getPassengerList() {
		return this.passengersList;
	}
	
	public void clearPassengerList()
	{
		passengersList.clear();
	}
	
	public Address getAddressInstance() {
		return new Address();
	}
	
	public void addAddress(Address address) {
		this.addressList.add(address);
	}
	
	
	public List<Address> getAddressList() {
		return this.addressList;
	}
	
	public void clearAddressList()
	{
		addressList.clear();
	}
	
}
