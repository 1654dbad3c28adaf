/*
 * Plain data holder for one unfinished order: data is a single order rather than a list, and each
 * of its tickets nests one passenger record. No method reads or changes the fields.
 */
package com.jalvetix.train12306.response;

import java.util.List;

public class GetOrderListUncompletedResponse extends Response {
    /**
     * Null until assigned, so a missing order shows up as null rather than as an empty object.
     */
    public UncompleteOrderItem data;
    
    public static class UncompleteOrderItem {
        public String sequenceNo;
        public String loseTime;
        public String fromStationName;
        public String toStationName;
        public List<UncompleteTicketItem> orderTickets;
        public String totalOrderPrice;
        public String insuranceTotalPrice;
        public String orderTime;
        public String type;
        public boolean canResign;
        public boolean isLc;
        /**
         * Primitive int, so an unset pay type reads 0; the boolean flags here likewise read false
         * when unset.
         */
        public int payType;
        public String status;
    }
    
    public static class UncompleteTicketItem {
        public boolean canRefund;
        public String insurancePrice;
        public String trainNumber;
        public String key;
        public String date;
        public String startStation;
        public String endStation;
        public String endTime;
        public String startTime;
        public String seatType;
        public String seatTypeCode;
        /**
         * Nested object that stays null unless assigned, so guard before reading name or
         * certificate fields.
         */
        public UncompletePassenger passenger;
        public String price;
        public String carriageNumber;
        public String seatNumber;
        public String type;
        public String typeCode;
        public boolean needPay;
        public String fromCityName;
        public String status;
        public boolean canResign;
        public String insuranceNo;
        public String insuranceUrl;
    }
    
    public static class UncompletePassenger {
        public String name;
        public String certCode;
        public String mobile;
        public String certNo;
        public String certName;
        public String allEncStr;
    }
}
