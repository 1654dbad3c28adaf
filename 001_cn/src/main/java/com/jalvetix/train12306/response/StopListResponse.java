package com.jalvetix.train12306.response;

import java.util.List;

/** The stops of a train (QueryTrainStationAction). */
public class StopListResponse extends Response {
    public List<Stop> data;

    public static class Stop {
        public String stationNo;
        public String stationName;
        public String arriveTime;
        public String startTime;
        public String stopoverTime;
        public String isEnabled;
    }
}
