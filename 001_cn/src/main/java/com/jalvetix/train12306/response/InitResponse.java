package com.jalvetix.train12306.response;

import java.util.List;

public class InitResponse extends Response {
    public List<GetTicketDetailResponse.Item> userTypeList;
    public List<GetTicketDetailResponse.Item> cardTypeList;
    public String serverTime;
    
    /**
     * Declares its own code and name, which hide the ones inherited from Item; the two-argument
     * constructor sets both, so the values are also read through an Item reference.
     */
    public static class UserType extends GetTicketDetailResponse.Item {        
        public String code;
        public String name;
        
        public UserType(String code, String name) {
            this.code = code;
            this.name = name;
            super.code = code;
            super.name = name;
        }
        
        public UserType() {
        }
        
        @Override
        public String toString() {
            return "UserType [code=" + code + ", name=" + name + "]";
        }
    }
    
    public static class CardType extends GetTicketDetailResponse.Item {
        public CardType(String code, String name) {
            // Passes name before code to the Item constructor.
            super(name, code);
        }
        
        public CardType() {
        }
        
        @Override
        public String toString() {
            return "CardType [code=" + code + ", name=" + name + "]";
        }
    }
}
