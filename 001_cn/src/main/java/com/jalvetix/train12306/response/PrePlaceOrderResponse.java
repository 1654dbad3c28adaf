package com.jalvetix.train12306.response;

/**
 * The check before placing an order (PrePlaceOrderAction): whether a verification code must be typed (ifShowPassCode "Y"), and whether and which seats may be chosen.
 */
public class PrePlaceOrderResponse extends Response {
    public String ifShowPassCode;
    public String canChooseSeats;
    public String chooseSeats;
    public String chooseStr;
}
