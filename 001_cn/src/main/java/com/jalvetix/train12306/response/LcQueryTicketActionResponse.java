package com.jalvetix.train12306.response;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * Connecting trains (联程): each MidItem is one way through a middle station with its two trains.
 */
public class LcQueryTicketActionResponse extends Response {
    public List<MidItem> data;

    public static class MidItem implements Serializable {
        private static final long serialVersionUID = 1L;

        public String fromStationCode;
        public String middleStationCode;
        public String endStationCode;
        public Calendar trainDate;
        public Calendar middleDate;
        public String startTime;
        public String arriveTime;
        public String scretstr;
        public List<TrainItem> trains;
    }

    public static class TrainItem implements Serializable {
        private static final long serialVersionUID = 1L;

        public String trainId;
        public String trainNumber;
        public String startDate;
        public String startTime;
        public String arriveTime;
        public String seatTypes;
        public QueryTicketNewResponse.Station startStation;
        public QueryTicketNewResponse.Station endStation;
        public List<SeatInfo> seatArray;
    }

    /**
     * A seat class of a connecting train, as in QueryTicketNewResponse.
     */
    public static class SeatInfo extends QueryTicketNewResponse.SeatInfo {
        private static final long serialVersionUID = 1L;
    }
}
