package com.jalvetix.train12306.response;

import java.util.List;

/**
 * The order form of one train (InitOrderAction): the seat classes with their prices, which seat
 * classes each ticket type may take, and the values the place-order action sends back.
 */
public class GetTicketDetailResponse extends Response {
    public TicketDetail data;

    public static class TicketDetail {
        public SeatMap seatMap;
        public List<PriceItem> seatTypeArray;
        public String key;
        public String leftTicketStr;
        public String ticketLocation;
        public String token;
    }

    /**
     * The seat classes open to each ticket type: 1 adult, 2 child, 4 disabled soldier.
     */
    public static class SeatMap {
        public List<Item> seatsForTicketOne;
        public List<Item> seatsForTicketTwo;
        public List<Item> seatsForTicketFour;
    }

    /**
     * A code with its name (seat class, ticket type, card type).
     */
    public static class Item {
        public String code;
        public String name;

        public Item() {
        }

        public Item(String name, String code) {
            this.name = name;
            this.code = code;
        }

        @Override
        public String toString() {
            return "Item [code=" + code + ", name=" + name + "]";
        }
    }

    /**
     * A seat class with its price.
     */
    public static class PriceItem extends Item {
        public String price;

        public PriceItem() {
        }

        public PriceItem(String name, String code) {
            super(name, code);
        }

        public PriceItem(String name, String code, String price) {
            super(name, code);
            this.price = price;
        }

        /**
         * The name followed by the price, as HTML for the seat-class field.
         */
        public String desc() {
            if (price == null || price.length() == 0) {
                return name;
            }
            return name + " <font color=\"#ff7200\">¥" + price + "</font>";
        }
    }
}
