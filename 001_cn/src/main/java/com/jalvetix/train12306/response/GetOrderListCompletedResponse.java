/*
 * Plain data holder for a list of finished orders, each carrying its own list of tickets with
 * train, seat, passenger and insurance details. There is no logic here, so every value is whatever
 * was put into the public fields.
 */
package com.jalvetix.train12306.response;

import java.util.List;

public class GetOrderListCompletedResponse extends Response {
    /**
     * Null until assigned, so a response without an order list shows up as null and must be
     * checked before iterating.
     */
    public List<OrderItem> data;
    
    public static class OrderItem {
        public String sequenceNo;
        public String orderId;  // 订单号
        public String orderDate;  // 订单申请时间
        public String fromStationName;  // 始发站
        public String toStationName;  // 终到站
        public List<TicketItem> tickets;
        /**
         * Prices are kept as strings, so any sum or comparison has to parse them first.
         */
        public String orderTotalPrice;  // 订单总价
        public String insuranceTotalPrice;  // 其中包含保额
        public String type;
        public boolean isLc;  // 联程单中的一张
    }
    
    /**
     * Has no link back to its OrderItem; sequenceNo is repeated here, so a ticket taken out of the
     * list can still be tied to its order.
     */
    public static class TicketItem {
        public String ticketNo;  // 车票号
        public String insurancePrice;  // 保额
        /**
         * Primitive flags such as this one read false when never set, so false and absent cannot
         * be told apart.
         */
        public boolean isTransition;  // 换乘
        public String returnFlag;
        public String trainCode;  // 车次
        public String trainDate;
        public String startTime;
        public String trainNo;
        public String sequenceNo;
        public String fromStationCode;
        public String toStationCode;
        public String fromStationName;
        public String toStationName;
        public String trainStartDate;
        public String coachNo;  // 车厢号
        public String coachName;
        public String seatNo;  // 座位号
        public String seatName;
        public String seatTypeCode;
        public String seatTypeName;
        public String ticketTypeCode;
        public String ticketTypeName;
        public String passengerName;  // 乘车人姓名
        public String passengerIdNo;  // 证件号码
        public String passengerIdTypeCode;
        public String passengerIdTypeName;
        public String passengerMobile;
        public String batchNo;
        public String insuranceNo; // 保险号
        public String insuranceUrl; // 保险url
        public String resignFlag;  // 是否可改签
        public String fromStationTime;  // 出发时间
        public String toStationTime;
        public String fromCityName;
        public String ticketPrice;  // 车票价格
        public String ticketStatusCode;
        public String ticketStatusName;
    }
}
