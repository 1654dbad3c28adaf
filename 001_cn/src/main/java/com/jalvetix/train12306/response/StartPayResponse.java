package com.jalvetix.train12306.response;

/**
 * The bank pay page of an order (StartPayAction): data.html is the form to open.
 */
public class StartPayResponse extends Response {
    public PayData data;

    public static class PayData {
        public String html;
    }
}
