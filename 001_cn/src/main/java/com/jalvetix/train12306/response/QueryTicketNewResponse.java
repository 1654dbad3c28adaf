/*
 * Holds train search results and picks the arrival day shared by the most bookable trains.
 * addAllArriveDate walks data and counts, in dateMap, the yyyy-MM-dd arrival day of each train
 * with canOrder set and a non-null arriveDateTime. getDayOfMaxCount then reads that map and
 * returns the most frequent day, taking the earliest on a tie. The map lives with the response
 * object and is never cleared, so addAllArriveDate should run once, after data is filled and
 * before getDayOfMaxCount. The nested classes carry one train, its two stations and its seat
 * classes.
 */
package com.jalvetix.train12306.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.jalvetix.util.AppLogger;
import com.jalvetix.util.DateFormatter;
import com.jalvetix.util.DateParser;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryTicketNewResponse extends Response {
    public List<QueryTicketData> data;
    /**
     * Keyed by day text; each value is one less than the number of trains arriving that day,
     * because addDate stores 0 the first time it sees a day.
     */
    private final Map<String, Integer> dateMap = new HashMap<String, Integer>();

    /**
     * With null data the map is left unchanged and only the log line runs; a second call counts
     * every train again.
     */
    public void addAllArriveDate() {
        if (data != null) {
            for (QueryTicketData qtData : data) {
                if (qtData.canOrder) {
                    addDate(qtData.arriveDateTime);
                }
            }
        }
        AppLogger.log("addAllArriveDate()--dateMap is " + dateMap);
    }

    /**
     * Example: the first train for a day stores 0, the second 1 and the third 2. Every day is
     * shifted by the same one, so the ranking in getDayOfMaxCount is unaffected. Null dates are
     * skipped.
     */
    private void addDate(Calendar date) {
        if (date != null) {
            // Only the day part is kept, so trains arriving at different hours of the same day
            // share one key.
            String formatDate = DateFormatter.format(date, "yyyy-MM-dd");
            Integer count = dateMap.get(formatDate);
            if (count == null) {
                dateMap.put(formatDate, 0);
            } else {
                count = Integer.valueOf(count.intValue() + 1);
                dateMap.put(formatDate, count);
            }
        }
    }

    // Earliest arrival day among those with the highest count
    public Calendar getDayOfMaxCount() {
        // Every stored count is at least 0, so the first key read always takes the count > max
        // branch.
        int max = -1;
        Calendar result = null;

        // HashMap order is unspecified, so ties are settled by comparing dates rather than by the
        // order of iteration.
        for (String key : dateMap.keySet()) {
            try {
                int count = dateMap.get(key).intValue();
                if (count > max) {
                    max = count;
                    Date date = DateParser.parse(key, "yyyy-MM-dd");
                    result = Calendar.getInstance();
                    result.setTime(date);
                } else if (count == max) {
                    Date date = DateParser.parse(key, "yyyy-MM-dd");
                    Calendar tmp = Calendar.getInstance();
                    tmp.setTime(date);
                    // Keeps the earlier of two days with the same count; for example, counts 1, 2
                    // and 2 end with the earlier of the two days holding 2.
                    if (tmp.before(result)) {
                        result = (Calendar) tmp.clone();
                    }
                }
            } catch (ParseException e) {
                // A parse failure is only printed; the loop goes on with the next key.
                e.printStackTrace();
            }
        }

        // Null when the map is empty, that is, before addAllArriveDate runs or when no bookable
        // train had an arrival time.
        return result;
    }
    
    public static class QueryTicketData implements Serializable {
        private static final long serialVersionUID = -1805410151585749442L;
        
        public String startDate;
        public String secretStr;
        /**
         * Created eagerly, so a train built without station data still has non-null stations to
         * read and print.
         */
        public Station startStation = new Station();
        public Station endStation = new Station();
        public String trainId;
        public String trainNumber;
        public String locationCode;
        
        public String saleTime;
        public long saleTimeInMilliseconds;
        
        public boolean canOrder;
        public boolean transitCanOrder;
        
        public List<SeatInfo> seatArray; 
        public String seatClassLeftStringForAdapter;
        public String seatClassLeftStringDisableForAdapter;
        public String seatClassPriceStringForAdapter;
        public String seatTypes;
        public String startTime;
        public String lastTime;
        public String arriveTime; 
        
        public String buttonTextInfo;

        public Calendar startDateTime;
        public Calendar arriveDateTime;
        
        @JsonIgnore
        public boolean isUnderSales() {
            return (saleTime == null || saleTime.trim().length() == 0);
        }
        
        /**
         * Both calendars are printed as yyyy-MM-dd HH:mm when set, and as null otherwise.
         */
        @Override
        public String toString() {
            return "QueryTicketData [secretStr=" + secretStr + ", trainId=" + trainId + ", trainNumber=" + trainNumber
                    + ", locationCode=" + locationCode + ", canOrder=" + canOrder + ", startStation=" + startStation
                    + ", endStation=" + endStation + ", seatArray=" + seatArray + ", startTime=" + startTime
                    + ", arriveTime=" + arriveTime + ", lastTime=" + lastTime + ", seatTypes=" + seatTypes
                    + ", saleTime=" + saleTime + ", saleTimeInMilliseconds=" + saleTimeInMilliseconds
                    + ", seatClassLeftStringForAdapter=" + seatClassLeftStringForAdapter
                    + ", seatClassLeftStringDisableForAdapter=" + seatClassLeftStringDisableForAdapter
                    + ", seatClassPriceStringForAdapter=" + seatClassPriceStringForAdapter + ", startDate=" + startDate
                    + ", startDateTime=" + (startDateTime != null ? DateFormatter.format(startDateTime, "yyyy-MM-dd HH:mm") : null) 
                    + ", arriveDateTime=" + (arriveDateTime != null ? DateFormatter.format(arriveDateTime, "yyyy-MM-dd HH:mm") : null) 
                    + "]";
        }
    }
    
    public static class Station implements Serializable {
        private static final long serialVersionUID = 1263918628962617141L;
        
        public String no;
        public String stationNumber;
        public String code;
        public String name;
        public int stationType;
        
        @Override
        public String toString() {
            return "Station [name=" + name + ", stationNumber=" + stationNumber + ", code=" + code + ", stationType="
                    + stationType + "]";
        }
    }
    
    public static class SeatInfo implements Serializable {
        private static final long serialVersionUID = 3301707874121921546L;
        
        public double price;
        public String wzCode;
        public String code;
        public String name;
        public String shortName;
        /**
         * Kept as text, so callers must parse it before any numeric check.
         */
        public String count;
        
        @Override
        public String toString() {
            return "SeatInfo [price=" + price + ", code=" + code + ", name=" + name + ", shortName=" + shortName + ", count=" + count + "]";
        }
        
    }
}
