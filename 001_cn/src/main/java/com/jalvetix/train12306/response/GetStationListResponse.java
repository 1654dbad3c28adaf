package com.jalvetix.train12306.response;

import com.jalvetix.train12306.domain.Station;

import java.util.List;

/**
 * The stations newer than the local list (GetStationListAction).
 */
public class GetStationListResponse extends Response {
    public List<Station> data;
}
