/*
 * Carries the result of an order-list query as public mutable fields with no logic: a list of
 * Order entries, each holding one RefundInfo and a list of Ticket entries, and each Ticket holding
 * a list of ExtraFee entries. Nothing here fills or checks the fields, so any list or nested
 * object left unset stays null.
 */
package com.jalvetix.trainPlatform.response;

import com.jalvetix.train12306.response.Response;

import java.util.List;

/**
 * 出行订单列表查询
 *
 */
public class GetTrainPlatformOrderListResponse extends Response {

    public List<Order> orderArray;

    public static class Order {
        public String orderId;
        public String type;
        public String status;
        public String statusDescription;
        /**
         * Return and reschedule rights are booleans here, while deletable and cancelable below are
         * strings, so each flag must be tested in its own type.
         */
        public boolean canReturn;
        public boolean canResign;
        public String sequenceNo;
        public String trainNo;
        public String departTime;
        public String arriveTime;
        public String departDate;
        public String fromStationName;
        public String fromStationCode;
        public String toStationName;
        public String toStationCode;
        /**
         * Money amounts on orders and tickets are strings, unlike the doubles in RefundInfo, so
         * they must be parsed before any arithmetic.
         */
        public String totalCharge;
        public int grabCount;
        public String createdAt;
        public String payOrderId;
        public String customerMobile;
        public String deletable;
        public RefundInfo refundInfo;
        public List<Ticket> tickets;
        public String tag;  // "预售" for an order booked before sale opens
        public String saleTime;
        public String cancelable;  // "Y" when the order can still be cancelled
        public String activityCost;
    }

    /**
     * Refund figures for one order are held as double, so sums of them can carry binary rounding
     * error.
     */
    public static class RefundInfo {
        public double totalRefund;
        public double ticketRefund;
        public double extraRefund;
        public double orderFailRefund;
        public double hasRefunded;
        public String channel;
        public String accountNo;
    }

    /**
     * A ticket repeats the order id, train, stations and times of its order, so it can be read
     * without its parent Order.
     */
    public static class Ticket {
        public String orderId;
        public String status;
        public String statusDescription;
        public boolean canReturn;
        public boolean canResign;
        public String ticketTypeCode;
        public String ticketTypeName;
        public String name;
        public String seatType;
        public String seatTypeName;
        public String ticketPrice;
        public String fee;
        public String seatNo;
        public String idType;
        public String idTypeName;
        public String idNo;
        public String customerMobile;
        public String ticketNo;
        public String insuranceStatus;
        public String insuranceType;
        public String insurancePrice;
        public String insuranceNo;
        public String policyNo;
        public String departDate;
        public String trainNo;
        public String fromStationName;
        public String toStationName;
        public String refundAmount;
        public String fromStationCode;
        public String toStationCode;
        public String departTime;
        public String arriveTime;
        public String saleFeeName;
        /**
         * The sale fee is a float, while the other ticket amounts are strings.
         */
        public float saleFee;
        public List<ExtraFee> extraFees;
    }

    /**
     * An extra service bought with a ticket, such as an insurance.
     */
    public static class ExtraFee {
        public String insuranceType;
        public String insuranceName;
        public String insurancePrice;
    }

}
