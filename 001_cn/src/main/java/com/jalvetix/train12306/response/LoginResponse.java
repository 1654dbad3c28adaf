/*
 * Login result: account details in data plus the saved passengers. PassengerInfo maps the JSON
 * names certCode and certNo onto its id-type and id-number fields. Many fields are @JsonIgnore, so
 * Jackson neither reads them from JSON nor writes them out, and they hold only local state. clone
 * returns a shallow copy whose own field values can be changed without touching the original.
 */
package com.jalvetix.train12306.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LoginResponse extends Response {
    public Data data;
    public List<PassengerInfo> passengers;
    
    /**
     * Each passenger from the login payload; the same field layout is filled from JSON and then
     * extended locally through the ignored fields.
     */
    public static class PassengerInfo implements Cloneable {
        public String code;
        public String name;
        /**
         * The JSON name certCode is read into and written from this field.
         */
        @JsonProperty("certCode")
        public String passengerIdTypeCode;
        /**
         * The JSON name certNo is read into and written from this field.
         */
        @JsonProperty("certNo")
        public String passengerIdNo;
        public String passengerIdTypeName;
        public String passengerTypeCode;
        public String mobile;
        /**
         * Ignored fields keep their initial values after parsing: indexForInsurance stays an empty
         * string, isTempAddedChildrenPassenger stays false and the rest stay null.
         */
        @JsonIgnore
        public String isSaveContact;
        @JsonIgnore
        public String seatTypeCode;
        @JsonIgnore
        public String seatTypeName;
        @JsonIgnore
        public String ticketTypeCode;
        @JsonIgnore
        public Object passengerFormViewTag = null;
        @JsonIgnore
        public String passengerTypeInitStatus;
        @JsonIgnore
        public String selectedSeatPrice;
        @JsonIgnore
        public String indexForInsurance = "";
        @JsonIgnore
        public String tempAddedChildrenPassengerId;
        @JsonIgnore
        public boolean isTempAddedChildrenPassenger = false;
        
        public String isUserSelf;
        public String totalTimes;
        public String status;
        @JsonIgnore
        public String hint;

        /**
         * Leaves out seatTypeName, the children fields, isUserSelf, totalTimes, status and hint.
         */
        @Override
        public String toString() {
            return "PassengerInfo [code=" + code + ", name=" + name + ", passengerIdTypeCode="
                    + passengerIdTypeCode + ", passengerIdNo=" + passengerIdNo + ", passengerIdTypeName="
                    + passengerIdTypeName + ", passengerTypeCode=" + passengerTypeCode + ", mobile=" + mobile
                    + ", isSaveContact=" + isSaveContact + ", seatTypeCode=" + seatTypeCode + ", ticketTypeCode="
                    + ticketTypeCode + ", passengerFormViewTag=" + passengerFormViewTag + ", passengerTypeInitStatus="
                    + passengerTypeInitStatus + ", selectedSeatPrice=" + selectedSeatPrice + ", indexForInsurance="
                    + indexForInsurance + "]";
        }

        /**
         * Field-by-field copy from Object.clone. Strings are shared but immutable, while
         * passengerFormViewTag points to the same object in both copies. The class implements
         * Cloneable, so the catch is not expected to run; if it did, null would be returned.
         */
        @Override
        public PassengerInfo clone() {
            PassengerInfo passengerInfo = null;
            try {
                passengerInfo = (PassengerInfo)super.clone();
            } catch (Exception e) {
            }
            return passengerInfo;
        }
        
    }
    
    public static class Data {
        public boolean status;
        public String email;
        public String loginName;
        public String mobile;
        public boolean mobileVerifyStatus;
        public String realName;
    }
}
