package com.jalvetix.trainPlatform.response;

import com.jalvetix.train12306.response.Response;

/**
 * The ticket prices between two cities (GetIkaTicketPriceAction); data is the price list as a JSON string.
 */
public class GetTicketPriceResponse extends Response {
	public String data;
}
