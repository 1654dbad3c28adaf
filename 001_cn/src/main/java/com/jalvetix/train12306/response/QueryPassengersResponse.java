/*
 * Holds the account's passenger list. Each PassengerInfo maps JSON certCode and certNo onto its id
 * fields and keeps @JsonIgnore fields as local-only state. It is Serializable and Cloneable, so it
 * can be stored or copied. getUsedPassengerTypeCode and its setter layer an override,
 * changedPassengerTypeCode, over the JSON passengerTypeCode without ever overwriting it.
 */
package com.jalvetix.train12306.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class QueryPassengersResponse extends Response {
    public List<PassengerInfo> data;
    
    public static class PassengerInfo implements Serializable, Cloneable {
        /**
         * An explicit value stops Java serialization from computing its own id, which would change
         * with any edit to the class.
         */
        private static final long serialVersionUID = -9158517780461711380L;
        
        public String code;
        public String name;
        /**
         * The JSON names certCode and certNo are read into and written from these two fields.
         */
        @JsonProperty("certCode")
        public String passengerIdTypeCode;
        @JsonProperty("certNo")
        public String passengerIdNo;
        public String passengerIdTypeName;
        public String passengerTypeCode;
        public String mobile;
        @JsonIgnore
        public String isSaveContact;
        @JsonIgnore
        public String seatTypeCode;
        @JsonIgnore
        public String seatTypeName;
        /**
         * Not transient, so when a passenger is serialized it must hold null or a Serializable
         * object.
         */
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
        
        public String allEncStr;
        public String bornDate;
        public String countryCode;
        /**
         * Set through setUsedPassengerTypeCode; it is not ignored, so it is still read from and
         * written to JSON like the other plain fields.
         */
        public String changedPassengerTypeCode;
        public String id;
        public String isUserSelf;
        public String sexCode;
        public String totalTimes;
        public String validDateEnd;
        public String status;
        public String email;
        @JsonIgnore
        public String hint;

        @Override
        public String toString() {
            return "PassengerInfo [code=" + code + ", name=" + name + ", passengerIdTypeCode=" + passengerIdTypeCode
                    + ", passengerIdNo=" + passengerIdNo + ", passengerIdTypeName=" + passengerIdTypeName
                    + ", passengerTypeCode=" + passengerTypeCode + ", mobile=" + mobile + ", isSaveContact="
                    + isSaveContact + ", seatTypeCode=" + seatTypeCode + ", passengerFormViewTag="
                    + passengerFormViewTag + ", passengerTypeInitStatus=" + passengerTypeInitStatus
                    + ", selectedSeatPrice=" + selectedSeatPrice + ", indexForInsurance=" + indexForInsurance + "]";
        }
        
        /**
         * Shallow copy; because changedPassengerTypeCode is a String, a clone can take a different
         * used type without affecting the original.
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

        @JsonIgnore
        public String getUsedPassengerTypeCode() {
            if (changedPassengerTypeCode != null)
                return changedPassengerTypeCode;
            else
                return passengerTypeCode;
        }
        
        /**
         * Writes only the override, so passengerTypeCode keeps the value that came with the
         * response.
         */
        @JsonIgnore
        public void setUsedPassengerTypeCode(String usedPassengerTypeCode) {
            this.changedPassengerTypeCode = usedPassengerTypeCode;
        }
    }
}
