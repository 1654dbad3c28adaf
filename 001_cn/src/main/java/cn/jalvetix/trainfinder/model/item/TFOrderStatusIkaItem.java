/*
 * Holds an order's number, type, status and insurance fields together with its tickets. The ticket
 * list grows only through putTicket.
 */
package cn.jalvetix.trainfinder.model.item;

import java.util.ArrayList;
import java.util.List;

public class TFOrderStatusIkaItem extends Item{
	
	public String orderNumber;
	public String type;
	public String status;
	public String statusCode;
	public String isInstead;
	
	public String insurenceNo;
	public String insurenceName;
	
	private List<TFTicketInfoItem> 			tickets 		    	    = new ArrayList<TFTicketInfoItem>();
	
	/**
	 * Builds a TFTicketInfoItem from the arguments, storing the ticket argument as seatNumber. All
	 * other fields of the new item keep their defaults.
	 */
	public void putTicket(String ticketKey, String ticket, String passengerName, String insurenceNo, String orderStatus,String insurenceName,String insurencePrice ,String insurenceUrl) {
		TFTicketInfoItem temp = new TFTicketInfoItem();
		
		temp.ticketKey = ticketKey;
		temp.passengerName = passengerName;
		temp.seatNumber = ticket;
		temp.insurenceNo = insurenceNo;
		temp.orderStatus = orderStatus;
		temp.insurenceName = insurenceName;
		temp.insurencePrice = insurencePrice;
		temp.insurenceUrl = insurenceUrl;
		tickets.add(temp);
	}
	
	public List<TFTicketInfoItem> getTicketList() { 
		return tickets; 
	}
}
