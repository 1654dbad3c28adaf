package com.jalvetix.train12306.request;

import com.jalvetix.train12306.response.QueryPassengersResponse;

import java.util.List;

/**
 * What an automatic order (grabbing tickets) is for: the dates, stations, seat classes, trains and
 * passengers, passed to the script as JSON.
 */
public class AutoSubmitOrderParams {
	public List<String> dateArray;
	public String fromeCity;
	public String toCity;
	public List<String> seatTypeArray;
	public List<String> trainCodeArray;
	public List<QueryPassengersResponse.PassengerInfo> passengers;
}
