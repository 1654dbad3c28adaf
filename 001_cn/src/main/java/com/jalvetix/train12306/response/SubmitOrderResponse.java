/*
 * Result of submitting an order: one order with its tickets, each ticket nesting a passenger, plus
 * resign fee details. Every nested class is Serializable, so an order can be kept with Java
 * serialization.
 */
package com.jalvetix.train12306.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class SubmitOrderResponse extends Response implements Serializable {
    public Order data;
    
    public static class Order implements Serializable {
        public String sequenceNo;
        public String orderTime;
        public String totalPrice;
        public boolean isResign;  // 改签
        /**
         * Primitive flags, so values missing from the response read as false.
         */
        public boolean isResignNeedPay;  // 是否需要支付改签费
        public String beginTime;
        /**
         * Null unless the response includes fee details; check it before reading cashBack or
         * cashPay.
         */
        public ResignFeeInfo resignFeeInfo;
        public List<OrderTicket> tickets;
    }
    
    public static class OrderTicket implements Serializable {
        public String key;
        public String date;
        /**
         * Maps the JSON name type onto ticketType, both when reading and when writing.
         */
        @JsonProperty("type")
        public String ticketType;
        public String trainNumber;
        public String startStationName;
        public String endStationName;
        public String startTime;
        public String endTime;
        public String carriageNumber;
        public String seatNumber;
        public String price;
        public String seatType;
        public String typeCode;
        /**
         * Null unless assigned, so guard before reading the passenger's fields.
         */
        public TicketPassenger passenger;
    }
    
    public static class TicketPassenger implements Serializable {
        public String name;
        public String certName;
        public String certNo;
        public String allEncStr;
        public String mobile;
        public String passengerTypeCode;
    }
    
    public static class ResignFeeInfo implements Serializable {
        public String cashBack;
        public String cashPay;
    }
}
