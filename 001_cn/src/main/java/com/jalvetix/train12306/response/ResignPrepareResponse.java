package com.jalvetix.train12306.response;

/**
 * The ticket change being prepared (PrepareResignAction): the stations of the ticket.
 */
public class ResignPrepareResponse extends Response {
    public ResignData data;

    public static class ResignData {
        public String fromStationCode;
        public String toStationCode;
    }
}
