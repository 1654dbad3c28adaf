package com.jalvetix.train12306.response;

/**
 * The version of the newest station list (GetStationListVersionAction).
 */
public class GetStationListVersionResponse extends Response {
    public String data;
}
