package com.jalvetix.train12306.response;

/**
 * The prices of one train (GetOneTicketPriceAction); data is the price object as a JSON string.
 */
public class GetOneTicketPriceResponse extends Response {
    public String data;
}
