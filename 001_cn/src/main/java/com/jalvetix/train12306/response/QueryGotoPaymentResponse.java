package com.jalvetix.train12306.response;

/**
 * The check before paying an order (PreparePayAction); data.resignType is "Y" when the order is a ticket change.
 */
public class QueryGotoPaymentResponse extends Response {
    public PaymentData data;

    public static class PaymentData {
        public String resignType;
    }
}
