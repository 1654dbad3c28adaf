package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.model.item.FlightItem;

public class FlightAdapter extends BasicAdapter<FlightItem> {

	/**
	 * The id of the flight list, read from an id element outside any flight.
	 */
	public String mFlightListId;
}
